/*
 * Handles the result of a download that yields a File holding an image. It shows a cropped part of
 * that image in the frame's icon label and reads a response header into the frame's vipLevel.
 * Download errors are shown in an error message box over the frame instead.
 */
package com.qihoo.jiagu.ui;

import com.qihoo.jiagu.bean.account.VipInfo;
import com.qihoo.jiagu.net.error.ErrorHandler;
import com.qihoo.jiagu.http2.HttpResponseHolder;
import com.qihoo.jiagu.net.http.BaseTask;
import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.util.Log;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.io.File;
import java.net.MalformedURLException;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

class ImageLoadTask extends BaseTask<File> {
  final ConfigFrame frame;
  
  ImageLoadTask(ConfigFrame mainFrame) {
    this.frame = mainFrame;
  }
  
  @Override
  public void execute(HttpResponseHolder<File> response) {
    // All work is posted to the Swing event thread, because it updates Swing components and frame
    // fields.
    SwingUtilities.invokeLater(() -> {
          try {
            // Keeps an 80 by 30 pixel area whose top-left corner is at (10, 5) in the source
            // image.
            CropImageFilter filter = new CropImageFilter(10, 5, 80, 30);
            
            Image img = Toolkit.getDefaultToolkit().createImage(((File)response.getBody()).toURI().toURL());
            img = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(img.getSource(), filter));
            
            ImageIcon imageIcon = new ImageIcon();
            imageIcon.setImage(img);
            // flush discards cached pixel data, so the icon is rebuilt from the filtered source.
            imageIcon.getImage().flush();
            
            this.frame.iconLabel.setIcon(imageIcon);
            ((File)response.getBody()).deleteOnExit();
          } catch (MalformedURLException e) {
            Log.error(e.toString());
          } 
          
          // This runs outside the try block, so vipLevel is set even when turning the file into a
          // URL failed.
          this.frame.vipLevel = response.getFirstHeader(VipInfo.xorDecode("")).getValue();
        });
  }
  
  @Override
  public void dispatch(ErrorHandler h, String msg) {
    // Concatenating with "" turns a null msg into the text "null" instead of passing null.
    MessageBox.showErrorMessage(this.frame, "" + msg);
  }
}
