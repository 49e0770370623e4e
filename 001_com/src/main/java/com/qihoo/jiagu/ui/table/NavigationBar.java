/*
 * Builds a row of four icon buttons (info, edit, delete, save) that serves as a table cell panel
 * whose integer value is a status code. Each button fires a different IntEventBus event tagged
 * with the bar's mode, so listeners can tell which table the click came from. setValue stores the
 * code and toggles save and delete so that exactly one of them is enabled. updateTooltip picks a
 * tooltip by hit-testing the pointer against each button's bounds.
 */
package com.qihoo.jiagu.ui.table;

import com.torsara.core.codec.ObjectDecoder;
import com.app.migration.loader.ApkStatusCodes;
import com.alveto.core.cert.TextDecoder;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.events.IntEventBus;
import com.qihoo.jiagu.ui.IconButton;
import com.qihoo.jiagu.util.SvgIcons;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

public class NavigationBar extends ValuePanel implements MouseMotionListener {
    
	private static final long serialVersionUID = 1L;
	/**
	 * Selects which status-code table setValue checks; it is also passed with every event the
	 * buttons fire.
	 */
	private int mode;
	private int value;
    
    private JButton saveButton = new IconButton();
    private JButton editButton = new IconButton();
    private JButton deleteButton = new IconButton();
    private JButton infoButton = new IconButton();
    
    public NavigationBar(int mode) {
        super();
        // This changes the shared ToolTipManager, so tooltips appear with no delay across the
        // whole application.
        ToolTipManager.sharedInstance().setInitialDelay(0);
        this.setOpaque(true);
    
        this.mode = mode;
        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        // Every icon mask in these calls evaluates to 16, for example 0x19 & 0x76 = 0x10.
        saveButton.setIcon(SvgIcons.createSvgIcon(TextDecoder.decode(""), 0X19 & 0X76, Theme.colorOf(ObjectDecoder.decode((Object) ""))));
        deleteButton.setIcon(SvgIcons.createSvgIcon(TextDecoder.decode(""), 0X1E & 0X71, Theme.colorOf(ObjectDecoder.decode((Object) ""))));
        infoButton.setIcon(SvgIcons.createSvgIcon(TextDecoder.decode(""), 0X16 & 0X79, Theme.colorOf(ObjectDecoder.decode((Object) ""))));
        editButton.setIcon(SvgIcons.createSvgIcon(TextDecoder.decode(""), 0X57 & 0X38, Theme.colorOf(ObjectDecoder.decode((Object) ""))));
        
        saveButton.setFocusPainted(false);
        deleteButton.setFocusPainted(false);
        infoButton.setFocusPainted(false);
        editButton.setFocusPainted(false);
        saveButton.setContentAreaFilled(false);
        deleteButton.setContentAreaFilled(false);
        infoButton.setContentAreaFilled(false);
        editButton.setContentAreaFilled(false);
        saveButton.setToolTipText(TextDecoder.decode(""));
        deleteButton.setToolTipText(ObjectDecoder.decode((Object) ""));
        infoButton.setToolTipText("");
        editButton.setToolTipText(TextDecoder.decode(""));
        saveButton.setBorder(BorderFactory.createEmptyBorder());
        deleteButton.setBorder(BorderFactory.createEmptyBorder());
        infoButton.setBorder(BorderFactory.createEmptyBorder());
        editButton.setBorder(BorderFactory.createEmptyBorder());

        saveButton.setDisabledIcon(SvgIcons.createSvgIcon(ObjectDecoder.decode((Object) ""), 0X1D & 0X72, Theme.colorOf(TextDecoder.decode(""))));
        deleteButton.setDisabledIcon(SvgIcons.createSvgIcon(ObjectDecoder.decode((Object) ""), 0X1E & 0X71, Theme.colorOf(TextDecoder.decode(""))));
        infoButton.setDisabledIcon(SvgIcons.createSvgIcon(ObjectDecoder.decode((Object) ""), 0X1E & 0X71, Theme.colorOf(TextDecoder.decode(""))));
        editButton.setDisabledIcon(SvgIcons.createSvgIcon(ObjectDecoder.decode((Object) ""), 0X33 & 0X5C, Theme.colorOf(TextDecoder.decode(""))));

        // Stopping the enclosing table's editor first commits the edited value through
        // getCellEditorValue, before listeners react to the update event.
        saveButton.addActionListener((ActionEvent e) -> {
            JTable parent = (JTable) SwingUtilities.getAncestorOfClass(JTable.class, (Component) e.getSource());
            if (parent != null) {
                parent.getCellEditor().stopCellEditing();
            }
            IntEventBus.getInstance().fireUpdated(mode);
        });

        deleteButton.addActionListener(e -> IntEventBus.getInstance().fireFinished(mode));

        // The info button reacts to mouse release rather than an action event, so it fires
        // whenever a press on it is released, even if the pointer has moved off the button.
        infoButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                IntEventBus.getInstance().fireStarted(mode);
            }
        });

        editButton.addActionListener(e -> IntEventBus.getInstance().firePaused(mode));
        
        // Each strut evaluates to 12 pixels (0x4F & 0x3C = 0x0C). The buttons run left to right as
        // info, edit, delete, save.
        this.add(Box.createHorizontalStrut(0X4F & 0X3C));
        this.add(infoButton);
        this.add(Box.createHorizontalStrut(0X7F & 0XC));
        this.add(editButton);
        this.add(Box.createHorizontalStrut(0X4D & 0X3E));
        this.add(deleteButton);
        this.add(Box.createHorizontalStrut(0X7F & 0XC));
        this.add(saveButton);
    }

    /**
     * Tests the buttons in the order info, save, delete, edit. The first whose bounds contain the
     * point, edges included, sets the bar's tooltip; a point outside all four clears it with null.
     * The bounds are in the bar's coordinate space, so callers must convert the point first.
     */
    private void updateTooltip(int mouseX, int mouseY) {
        Rectangle bounds = infoButton.getBounds();
        if(mouseX >= bounds.getX() && mouseX <= bounds.getX() + bounds.getWidth() && 
                mouseY >= bounds.getY() && mouseY <= bounds.getY() + bounds.getHeight()) {
            this.setToolTipText("");
            return;
        }
        
        bounds = saveButton.getBounds();
        if(mouseX >= bounds.getX() && mouseX <= bounds.getX() + bounds.getWidth() && 
                mouseY >= bounds.getY() && mouseY <= bounds.getY() + bounds.getHeight()) {
            this.setToolTipText(ObjectDecoder.decode((Object) ""));
            return;
        }
        
        bounds = deleteButton.getBounds();
        if(mouseX >= bounds.getX() && mouseX <= bounds.getX() + bounds.getWidth() && 
                mouseY >= bounds.getY() && mouseY <= bounds.getY() + bounds.getHeight()) {
            this.setToolTipText(TextDecoder.decode(""));
            return;
        }
        
        bounds = editButton.getBounds();
        if(mouseX >= bounds.getX() && mouseX <= bounds.getX() + bounds.getWidth() && 
                mouseY >= bounds.getY() && mouseY <= bounds.getY() + bounds.getHeight()) {
            this.setToolTipText(ObjectDecoder.decode((Object) ""));
            return;
        }
        
        this.setToolTipText(null);
    }
    
    @Override
    public void mouseDragged(MouseEvent e) {
        
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        
        int mouseX = e.getX();
        int mouseY = e.getY();
        
        // The offset is 1107 (0x2F7F & 0x54D3) plus the bar's own x, so a mouse x of 1200 with a
        // bar x of 50 becomes 43. The y is taken modulo 40 (0x7E & 0x29), so 95 becomes 15.
        int x = (0x2F7F & 0x54D3) + this.getBounds().x;
        
        mouseX -= x;
        mouseY = mouseY % (0x7E & 0x29);
        
        updateTooltip(mouseX, mouseY);
    }
    
    @Override
    void setValue(int value) {
        this.value = value;

    	boolean disableSaveButton = false;

    	// 不同模式使用不同的状态码表判断保存按钮是否可用
    	switch (mode) {
			case 1:
			case 6:
				disableSaveButton = !ApkStatusCodes.isKnown(value) || value == ApkStatusCodes.NONE.getCode();
				break;
			case 3:
			case 4:
			case 5:
				disableSaveButton = !TableStatusCodes.isInRange(value) || value == TableStatusCodes.NONE.getCode();
				break;
			default:
    			disableSaveButton = false;
    			break;
    	}

    	// Save and delete are kept in opposite states. For example, mode 3 with the NONE code
    	// turns save off and delete on.
    	if (disableSaveButton) {
			saveButton.setEnabled(false);
			deleteButton.setEnabled(true);
    	} else {
    		saveButton.setEnabled(true);
    		deleteButton.setEnabled(false);
    	}
    }

    @Override
    int getValue() {
    	return value;
    }

}
