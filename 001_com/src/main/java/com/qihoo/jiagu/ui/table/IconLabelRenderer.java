/*
 * Shows a cell's String value as label text beside one of three preloaded icons, with the
 * background chosen by selection state. The icon comes from stateOf: 0 picks the blank icon, 1 the
 * warning icon, and any other value the default icon. The base stateOf always returns 0, so only a
 * subclass that overrides it gets the other icons.
 */
package com.qihoo.jiagu.ui.table;

import com.torsara.common.text.ResourceDecoder;
import com.qihoo.jiagu.bean.account.AccountPhoneBoundInfo;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.util.SvgIcons;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * 表格渲染器,处理选中显示效果
 */
public class IconLabelRenderer extends JLabel implements TableCellRenderer {

	private static final long serialVersionUID = 1L;
	
    private ImageIcon defaultIcon;
    private ImageIcon blankIcon;
    private ImageIcon warnIcon;

	public IconLabelRenderer() {
        // Each mask passed as the second argument evaluates to 14, for example 0x7E & 0xF = 0x0E.
        blankIcon = SvgIcons.createSvgIcon(ResourceDecoder.decode(""), 0X7E & 0XF);
        defaultIcon = SvgIcons.createSvgIcon(ResourceDecoder.decode(""), 0X5F & 0X2E);
        warnIcon = SvgIcons.createSvgIcon(AccountPhoneBoundInfo.decodeString(""), 0X6E & 0X1F);
        
        // The gap evaluates to 6 pixels, and the border below to top 0, left 14, bottom 0, right
        // 0.
        this.setIconTextGap(0X27 & 0X5E);
        this.setForeground(Theme.TEXT_COLOR);
        // The label must be opaque to paint the background that is set for each cell.
        this.setOpaque(true);
        this.setBorder(BorderFactory.createEmptyBorder(4 & 3, 0X7F & 0XE, 5 >> 3, 5 >> 3));
    }
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    
	    if(isSelected) {
	        setBackground(Theme.SELECTED_BACKGROUND);
	    } else {
	        setBackground(Theme.NORMAL_BACKGROUND);
	    }
	    
	    // A non-String value throws ClassCastException here. A null value gives empty text and,
	    // with the base stateOf, the blank icon.
	    String text = (String) value;
	    this.setIcon(iconFor(text));
	    this.setText(text);
	    return this;
	}
	
	protected String textFor(int state) {
	    return AccountPhoneBoundInfo.decodeString("");
	}
	
	/**
	 * Protected hook that maps an integer state to the same three icons as the String overload.
	 */
	protected ImageIcon iconFor(int state) {
	    ImageIcon icon;
	    switch(stateOf(state)) {
	    case 0:
	        icon = blankIcon;
	        break;
	    case 1:
	        icon = warnIcon;
	        break;
	    default:
	        icon = defaultIcon;
	    }
        return icon;
	}

	private ImageIcon iconFor(String text) {
        ImageIcon icon;
	    switch(stateOf(text)) {
        case 0:
            icon = blankIcon;
            break;
        case 1:
            icon = warnIcon;
            break;
        default:
            icon = defaultIcon;
        }
        return icon;
	}
	
	protected int stateOf(int i) {
	    return 0;
	}
    
    protected int stateOf(String str) {
        return 0;
    }
}
