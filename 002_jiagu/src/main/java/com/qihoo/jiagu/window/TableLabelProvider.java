/*
 * Gives the text for a table of ApkInfo rows: columns 0 to 5 show package, file name, version,
 * size, date and status.
 */
package com.qihoo.jiagu.window;

import com.qihoo.jiagu.db.ApkInfo;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class TableLabelProvider extends LabelProvider implements ITableLabelProvider  
{
	//对table中每一列的内容进行控制，columnIndex指定列  
	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof ApkInfo){
			ApkInfo p = (ApkInfo)element;
			if (columnIndex == 0){
				return p.getFilePackage();
			}else if(columnIndex == 1){
				return p.getFileName();
			}else if(columnIndex == 2){
				return p.getVersion();
			}else if(columnIndex == 3){
				return p.getFileSize();
			}else if(columnIndex == 4){
				return p.getFileDate();
			}else if(columnIndex == 5){
				return p.getStatus();
			}	
		}
		// Other element types and other column indexes return null.
		return null;
	}

	//对table的每一列的图像进行控制，columnIndex指定列
	public Image getColumnImage(Object element, int columnIndex) {
		// No column shows an icon.
		return null;
	}
}
