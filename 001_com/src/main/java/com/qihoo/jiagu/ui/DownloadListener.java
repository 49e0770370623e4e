/*
 * Drives a LinkLabel3 through a file download: it shows the percentage on the label while bytes
 * arrive, then restores the link text and shows a dialog on completion or error. On success it
 * offers to open the saved file, falling back to the browser, and it toggles the label's enabled
 * state as each outcome is reached.
 */
package com.qihoo.jiagu.ui;

import com.qihoo.jiagu.bean.upload.ObjectRequestResult;
import com.qihoo.jiagu.db.dao2.BaseRepository;
import com.qihoo.jiagu.http2.HttpResponseHolder;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.desktop.BrowserLauncher;
import com.qihoo.jiagu.desktop.FileOpener;
import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.util.Log;

import java.io.File;
import java.nio.file.Paths;

class DownloadListener extends TransferNotifier {
    @Override
    public void updateProgress(String url, long total, long current, boolean complete) {
        // Worked example: 512 of 2048 bytes gives 25. With total 0 the double division yields NaN
        // (cast to 0) or Infinity (cast to Integer.MAX_VALUE), which the clamp below turns into 0
        // or 100.
        this.percent = (int) (1.0 * current / total * 100.0);
        // clamp to 0..100
        if (this.percent < 0) {
            this.percent = 0;
        } else {
            if (this.percent > 100) {
                this.percent = 100;
            }
        }

        this.label.setText("<html>" + this.percent + "%</html>");
    }

    @Override
    public void reportResult(String url, int code, String simpleResults, boolean error) {
        // Replaces the percentage text with the original link text kept in the label.
        this.label.setLink(this.label.url, this.label.text);
        Log.error("SDK示例下载失败：" + code + " " + simpleResults);
        MessageBox.showMessageWithTitle(this.label.parent, "SDK示例下载失败：", code + " " + simpleResults);
        // (3 & 5) is 1, so this passes true and re-enables the label.
        this.label.setEnabled((3 & 5) != 0);
        int option = MessageBox.showMessageWithType2(this.label.parent,
                ObjectRequestResult.xorString(""),
                2 ^ 3);
        if ((3 ^ 3) == option) {
            BrowserLauncher.openBrowser(this.label.url);
        }
    }

    @Override
    public void reportFailure(String url) {
        Log.info(BaseRepository.decodeString(""));
        // (3 & 4) is 0, so the label stays disabled after this outcome.
        this.label.setEnabled((3 & 4) != 0);
    }

    @Override
    public void reportComplete(String url, HttpResponseHolder<File> httpResponseHolder) {
        Log.info("配置文件模板下载完成。");
        this.label.setLink(this.label.url, this.label.text);
        int result = MessageBox.showMessageWithType(this.label.parent,
                ObjectRequestResult.xorString(""),
                2 ^ 3);
        // 5 >> 3 is 0, so the file is opened only when the dialog returns 0.
        if (5 >> 3 == result) {
            String filenames = Paths.get(this.label.localPath).toString();
            // If the system cannot open the file, the user is offered the page in the browser
            // instead.
            if (!FileOpener.openFile(filenames)) {
                int button = MessageBox.showMessageWithType2(this.label.parent,
                        BaseRepository.decodeString(""),
                        5 >> 2);
                if ((3 ^ 3) == button) {
                    BrowserLauncher.openBrowser(this.label.url);
                }
            }
        }
        // (4 ^ 5) is 1, re-enabling the label once the completion dialogs close.
        this.label.setEnabled((4 ^ 5) != 0);
    }

    DownloadListener(LinkLabel3 linkLabel3) {
        this.label = linkLabel3;
    }

    final LinkLabel3 label;
}
