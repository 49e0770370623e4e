/*
 * Builds a two-column Swing layout: a fixed-width content panel on the left and a stretching panel
 * on the right whose CardLayout switches between views. The sizing arrays for the content panel's
 * inner grid come from layoutParams, which buildLayout reads by key. The contentPanel, cardPanel
 * and cardLayout fields stay null until buildLayout has run.
 */
package com.qihoo.jiagu.ui.filedrop;

import com.common.text.names.ProviderNames;
import com.qihoo.jiagu.bean.AssetsInfo;
import com.qihoo.jiagu.bean.states.ProtectState;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.network.task2.UploadTask;
import com.qihoo.jiagu.ui2.MainFrame;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.border.MatteBorder;

public abstract class LayoutPanel extends JPanel {
    /**
     * Each entry maps a decoded key to a sizing array: the int arrays hold pixel sizes and the
     * double arrays hold weights, which buildLayout casts by key.
     */
    protected HashMap<String, Object> layoutParams = new HashMap<String, Object>() {
        {
            this.put(ProviderNames.decode(""), new int[]{169});
            this.put(UploadTask.reverseXorString((Object) ""), new int[]{10, 42, 42, 42, 368, 10});
            this.put(ProviderNames.decode(""), new double[]{1.0});
            // With six weights and only the fifth set to 1.0, all spare space along that axis goes
            // to the fifth track.
            this.put(UploadTask.reverseXorString((Object) ""), new double[]{0.0, 0.0, 0.0, 0.0, 1.0, 0.0});
        }
    };
    protected MainFrame model;
    protected static final long serialVersionUID = 1L;
    protected JPanel contentPanel;
    protected JPanel cardPanel;
    protected CardLayout cardLayout;

    protected void setPanelIndex(int panelIndex) {
    }


    protected void buildLayout() {
        GridBagLayout gridBagLayout;
        (gridBagLayout = new GridBagLayout()).columnWidths = new int[]{169, 910};
        gridBagLayout.rowHeights = new int[]{600};
        // A weight of 0.0 keeps the left column at its width as the window grows, while column 1
        // takes all extra width.
        gridBagLayout.columnWeights = new double[]{0.0, 1.0};
        gridBagLayout.rowWeights = new double[]{1.0};
        this.setLayout(gridBagLayout);
        // Create the panel
        this.contentPanel = new JPanel();
        this.contentPanel.setBackground(Theme.contentBackground);
        this.contentPanel.setBorder(null);


        GridBagConstraints layoutPanelGbc_1;
        (layoutPanelGbc_1 = new GridBagConstraints()).fill = 1;
        layoutPanelGbc_1.gridx = 0;
        layoutPanelGbc_1.gridy = 0;
        this.add(this.contentPanel, layoutPanelGbc_1);
        // Create layout and apply it to the panel
        GridBagLayout moveColumnsGridBagLayout = new GridBagLayout();
        // Each cast assumes its key holds an array of the matching type.
        moveColumnsGridBagLayout.columnWidths = (int[]) this.layoutParams.get(AssetsInfo.decodeString(""));
        moveColumnsGridBagLayout.columnWeights = (double[]) this.layoutParams.get(ProtectState.decodeText(""));
        moveColumnsGridBagLayout.rowHeights = (int[]) this.layoutParams.get(AssetsInfo.decodeString(""));
        moveColumnsGridBagLayout.rowWeights = (double[]) this.layoutParams.get(ProtectState.decodeText(""));
        this.contentPanel.setLayout(moveColumnsGridBagLayout);
        // Create the panel
        this.cardPanel = new JPanel();
        // Only the left edge gets a 1-pixel line, which draws the divider between the two columns.
        this.cardPanel.setBorder(new MatteBorder(0, 1, 0, 0, Theme.dividerColor));
        this.cardPanel.setBackground(Theme.cardBackground);
        // Create layout and apply it to the panel
        this.cardLayout = new CardLayout(0, 0);
        this.cardPanel.setLayout(this.cardLayout);
        // Add panel
        GridBagConstraints cardPanelGbc;
        (cardPanelGbc = new GridBagConstraints()).gridx = cardPanelGbc.fill = 1;
        cardPanelGbc.gridy = 0;
        this.add(this.cardPanel, cardPanelGbc);
    }

}
