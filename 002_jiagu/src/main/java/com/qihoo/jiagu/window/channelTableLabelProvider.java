/*
 * Gives the text for a table of ChannelInfo rows: columns 0, 1 and 2 show the channel key, name
 * and value.
 */
package com.qihoo.jiagu.window;

import com.qihoo.jiagu.db.ChannelInfo;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class channelTableLabelProvider extends LabelProvider implements ITableLabelProvider  
{
	//对table中每一列的内容进行控制，columnIndex指定列  
	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof ChannelInfo){
			ChannelInfo p = (ChannelInfo)element;
			if (columnIndex == 0){
				return p.getChannelKey();
			}else if(columnIndex == 1){
				return p.getChannelName();
			}else if (columnIndex == 2){
				return p.getChannelValue();
			}
		}
		// Other element types and column indexes beyond 2 return null.
		return null;
	}

	//对table的每一列的图像进行控制，columnIndex指定列
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}
}
