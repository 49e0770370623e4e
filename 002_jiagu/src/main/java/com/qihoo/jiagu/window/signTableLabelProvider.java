/*
 * Gives the text for the signature table of SignInfo rows: keystore path, alias, and whether the
 * row is the default signature.
 */
package com.qihoo.jiagu.window;

import com.qihoo.jiagu.db.SignInfo;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class signTableLabelProvider extends LabelProvider implements ITableLabelProvider  
{
	//对table中每一列的内容进行控制，columnIndex指定列  
	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof SignInfo){
			SignInfo p = (SignInfo)element;
			if (columnIndex == 0){
				return p.getKeyPath();
			}else if(columnIndex == 1){
				return p.getAlias();
			}else if(columnIndex == 2){
				// Curkey 1 shows "Y"; any other value shows "N".
				if (p.getCurkey().intValue() == 1){
					return "Y";
				}else{
					return "N";
				}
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
