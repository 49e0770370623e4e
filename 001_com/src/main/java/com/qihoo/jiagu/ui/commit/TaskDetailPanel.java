package com.qihoo.jiagu.ui.commit;

import com.qihoo.jiagu.ui.StyledTextField;
import com.qihoo.jiagu.ui.ThemedScrollBarUI;
import com.qihoo.jiagu.ui.border.Borders;
import com.qihoo.jiagu.network.task2.DownloadTask;
import com.qihoo.jiagu.ui2.BaseDialog;
import com.base.query.QueryNames;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import lombok.Generated;

public abstract class TaskDetailPanel extends BaseDialog
{
    protected StyledTextField ownerField;
    protected StyledTextField nameField;
    protected StyledTextField timeField;

    protected Insets panelInsets;
    protected JTextArea logArea;

    protected static final long serialVersionUID = 1L;
    protected JPanel mainPanel2;
    protected JLabel ownerLabel;

    protected JLabel timeLabel;

    protected JPanel infoPanel;
    protected LayoutConfig layoutConfig;
    protected JLabel nameLabel;
    protected String title;

    // Hook run before the window is shown.
    protected void raiseOnOpen()
    {
    }


    protected void confirmAndClose()
    {

        mainPanel2 = new JPanel();
        mainPanel2.setOpaque(true & false);
        GridBagConstraints gbc_mainPanel2 = new GridBagConstraints();
        gbc_mainPanel2.fill = GridBagConstraints.BOTH;
        gbc_mainPanel2.gridx = 3 >> 2;
        gbc_mainPanel2.gridy = 4 ^ 5;
        bodyPanel.add(mainPanel2, gbc_mainPanel2);
        GridBagLayout gbl_mainPanel0 = new GridBagLayout();
        gbl_mainPanel0.columnWidths = layoutConfig.detailPanelColumnWidths();
        gbl_mainPanel0.rowHeights = layoutConfig.detailPanelRowHeights();
        gbl_mainPanel0.columnWeights = layoutConfig.detailPanelColumnWeights();
        gbl_mainPanel0.rowWeights = layoutConfig.detailPanelRowWeights();
        mainPanel2.setLayout(gbl_mainPanel0);

        logArea = new JTextArea();
        logArea.setBorder(BorderFactory.createEmptyBorder(16, 20, 16, 20));
        logArea.setEditable(false);

        JScrollPane scrollPane = new JScrollPane();
        JScrollPane scrollPaneAlias = scrollPane;
        scrollPane.setBorder(Borders.accentLine);
        scrollPane.getVerticalScrollBar().setUI(new ThemedScrollBarUI(logArea.getBackground()));
        scrollPane.getVerticalScrollBar().setUnitIncrement(50);
        scrollPane.getHorizontalScrollBar().setUI(new ThemedScrollBarUI(logArea.getBackground()));
        scrollPane.getHorizontalScrollBar().setUnitIncrement(50);

        GridBagConstraints gbc_logAreaScroll = new GridBagConstraints();
        gbc_logAreaScroll.fill = GridBagConstraints.BOTH;
        gbc_logAreaScroll.insets = new Insets(10, 20, 20, 20);
        gbc_logAreaScroll.gridx = 0;
        gbc_logAreaScroll.gridy = 0;
        scrollPane.setViewportView(logArea);
        mainPanel2.add(scrollPaneAlias, gbc_logAreaScroll);
    }

    @Override
    protected void init()
    {

        width = 790;
        height = 610;
        contentHeight = height - 50;
        super.init();
        bodyPanel.setBackground(Color.WHITE);
        GridBagLayout gbl_mainPanel = new GridBagLayout();
        gbl_mainPanel.columnWidths = layoutConfig.mainPanelColumnWidths();
        gbl_mainPanel.rowHeights = layoutConfig.mainPanelRowHeights();
        gbl_mainPanel.columnWeights = layoutConfig.mainPanelColumnWeights();
        gbl_mainPanel.rowWeights = layoutConfig.mainPanelRowWeights();
        bodyPanel.setLayout(gbl_mainPanel);
    }

    protected void initInfoPanel()
    {
        infoPanel = new JPanel();
        infoPanel.setOpaque(false);
        GridBagConstraints gbc_infoPanel = new GridBagConstraints();
        gbc_infoPanel.fill = GridBagConstraints.BOTH;
        gbc_infoPanel.gridx = 0;
        gbc_infoPanel.gridy = 0;
        bodyPanel.add(infoPanel, gbc_infoPanel);
        GridBagLayout gbl_infoPanel = new GridBagLayout();
        gbl_infoPanel.columnWidths = layoutConfig.infoPanelColumnWidths();
        gbl_infoPanel.rowHeights = layoutConfig.infoPanelRowHeights();
        gbl_infoPanel.columnWeights = layoutConfig.infoPanelColumnWeights();
        gbl_infoPanel.rowWeights = layoutConfig.infoPanelRowWeights();
        infoPanel.setLayout(gbl_infoPanel);

        nameLabel = new JLabel(QueryNames.lookup(""));
        GridBagConstraints gbc_nameLabel = new GridBagConstraints();
        gbc_nameLabel.fill = GridBagConstraints.BOTH;
        gbc_nameLabel.insets = panelInsets;
        gbc_nameLabel.gridx = 1;
        gbc_nameLabel.gridy = 1;
        infoPanel.add(nameLabel, gbc_nameLabel);

        nameField = new StyledTextField();
        nameField.setEditable(false & true);
        nameField.setBackground(Color.white);
        GridBagConstraints gbc_nameField = new GridBagConstraints();
        gbc_nameField.fill = GridBagConstraints.BOTH;
        gbc_nameField.insets = panelInsets;
        gbc_nameField.gridx = 2;
        gbc_nameField.gridy = 1;
        infoPanel.add(nameField, gbc_nameField);

        timeLabel = new JLabel(DownloadTask.reverseXorString((Object) ""));
        GridBagConstraints gbc_timeLabel = new GridBagConstraints();
        gbc_timeLabel.fill = GridBagConstraints.BOTH;
        gbc_timeLabel.insets = panelInsets;
        gbc_timeLabel.gridx = -(-0x10 >> 2);
        gbc_timeLabel.gridy = 1;
        infoPanel.add(timeLabel, gbc_timeLabel);

        ownerField = new StyledTextField();
        ownerField.setEditable(true & false);
        ownerField.setBackground(Color.white);
        GridBagConstraints gbc_ownerField = new GridBagConstraints();
        gbc_ownerField.fill = GridBagConstraints.BOTH;
        gbc_ownerField.insets = panelInsets;
        gbc_ownerField.gridx = 5;
        gbc_ownerField.gridy = 0x03 & 0x5c | 0x00 | 0x01;
        infoPanel.add(ownerField, gbc_ownerField);

        ownerLabel = new JLabel(QueryNames.lookup(""));
        GridBagConstraints gbc_ownerLabel = new GridBagConstraints();
        gbc_ownerLabel.fill = GridBagConstraints.BOTH;
        gbc_ownerLabel.insets = panelInsets;
        gbc_ownerLabel.gridx = 1;
        gbc_ownerLabel.gridy = 2;
        infoPanel.add(ownerLabel, gbc_ownerLabel);

        timeField = new StyledTextField();
        timeField.setEditable(false);
        timeField.setBackground(Color.white);
        GridBagConstraints gbc_timeField = new GridBagConstraints();
        gbc_timeField.fill = GridBagConstraints.BOTH;
        gbc_timeField.insets = panelInsets;
        gbc_timeField.gridx = 2;
        gbc_timeField.gridy = 0x1 & 0x0 | 0x02 | 0x0 | 0x00;
        infoPanel.add(timeField, gbc_timeField);
    }

    protected void showDetail(String title)
    {
        this.title = title;
        raiseOnOpen();
        this.setVisible(true);
    }

    {
        panelInsets = new Insets(5, 0, 5, 0);

        layoutConfig = new LayoutConfig()
        {
            private int[] mainPanelRowHeights;
            private double[] infoPanelColumnWeights;
            private int[] detailPanelRowHeights;
            private double[] detailPanelRowWeights;
            private double[] infoPanelRowWeights;
            private int[] mainPanelColumnWidths;
            private int[] infoPanelRowHeights;
            private int[] detailPanelColumnWidths;
            private double[] mainPanelColumnWeights;
            private int[] infoPanelColumnWidths;
            private double[] mainPanelRowWeights;
            private double[] detailPanelColumnWeights;

            {
                this.mainPanelColumnWidths = new int[1];
                this.mainPanelColumnWidths[0] = 709;

                this.mainPanelColumnWeights = new double[1];
                this.mainPanelColumnWeights[0] = 1.0;

                this.mainPanelRowHeights = new int[2];
                this.mainPanelRowHeights[0] = 130;
                this.mainPanelRowHeights[1] = 430;

                this.mainPanelRowWeights = new double[2];
                this.mainPanelRowWeights[0] = 0.0;
                this.mainPanelRowWeights[1] = 1.0;

                this.infoPanelColumnWidths = new int[7];

                this.infoPanelColumnWidths[0] = 20;
                this.infoPanelColumnWidths[1] = 59;
                this.infoPanelColumnWidths[2] = 296;
                this.infoPanelColumnWidths[3] = 40;
                this.infoPanelColumnWidths[4] = 59;
                this.infoPanelColumnWidths[5] = 296;
                this.infoPanelColumnWidths[6] = 20;

                this.infoPanelColumnWeights = new double[7];
                this.infoPanelColumnWeights[0] = 0.0;
                this.infoPanelColumnWeights[1] = 0.0;
                this.infoPanelColumnWeights[2] = 0.0;
                this.infoPanelColumnWeights[3] = 0.0;
                this.infoPanelColumnWeights[4] = 0.0;
                this.infoPanelColumnWeights[5] = 0.0;
                this.infoPanelColumnWeights[6] = 0.0;

                this.infoPanelRowHeights = new int[4];
                this.infoPanelRowHeights[0] = 10;
                this.infoPanelRowHeights[1] = 40;
                this.infoPanelRowHeights[2] = 40;
                this.infoPanelRowHeights[3] = 40;

                this.infoPanelRowWeights = new double[4];
                this.infoPanelRowWeights[0] = 0.0;
                this.infoPanelRowWeights[1] = 0.0;
                this.infoPanelRowWeights[2] = 0.0;
                this.infoPanelRowWeights[3] = 0.0;

                this.detailPanelColumnWidths = new int[1];
                this.detailPanelColumnWidths[0] = 790;

                this.detailPanelColumnWeights = new double[1];
                this.detailPanelColumnWeights[0] = 1.0;

                this.detailPanelRowHeights = new int[1];
                this.detailPanelRowHeights[0] = 430;

                this.detailPanelRowWeights = new double[1];
                this.detailPanelRowWeights[0] = 1.0;
            }

            @Generated public int[] mainPanelRowHeights() { return mainPanelRowHeights; }

            @Generated public double[] infoPanelColumnWeights() { return infoPanelColumnWeights; }

            @Generated public int[] detailPanelRowHeights() { return detailPanelRowHeights; }

            @Generated public double[] detailPanelRowWeights() { return detailPanelRowWeights; }

            @Generated public double[] infoPanelRowWeights() { return infoPanelRowWeights; }

            @Generated public int[] mainPanelColumnWidths() { return mainPanelColumnWidths; }

            @Generated public int[] infoPanelRowHeights() { return infoPanelRowHeights; }

            @Generated public int[] detailPanelColumnWidths() { return detailPanelColumnWidths; }

            @Generated public double[] mainPanelColumnWeights() { return mainPanelColumnWeights; }

            @Generated public int[] infoPanelColumnWidths() { return infoPanelColumnWidths; }

            @Generated public double[] mainPanelRowWeights() { return mainPanelRowWeights; }

            @Generated public double[] detailPanelColumnWeights() { return detailPanelColumnWeights; }

            /**
             * @param mainPanelRowHeights the value to be set
             */
            @Generated public void setMainPanelRowHeights(int[] mainPanelRowHeights) { this.mainPanelRowHeights = mainPanelRowHeights; }

            /**
             * @param infoPanelColumnWeights the value to be set
             */
            @Generated public void setInfoPanelColumnWeights(double[] infoPanelColumnWeights) { this.infoPanelColumnWeights = infoPanelColumnWeights; }

            /**
             * @param detailPanelRowHeights the value to be set
             */
            @Generated public void setDetailPanelRowHeights(int[] detailPanelRowHeights) { this.detailPanelRowHeights = detailPanelRowHeights; }

            /**
             * @param detailPanelRowWeights the value to be set
             */
            @Generated public void setDetailPanelRowWeights(double[] detailPanelRowWeights) { this.detailPanelRowWeights = detailPanelRowWeights; }

            /**
             * @param infoPanelRowWeights the value to be set
             */
            @Generated public void setInfoPanelRowWeights(double[] infoPanelRowWeights) { this.infoPanelRowWeights = infoPanelRowWeights; }

            /**
             * @param mainPanelColumnWidths the value to be set
             */
            @Generated public void setMainPanelColumnWidths(int[] mainPanelColumnWidths) { this.mainPanelColumnWidths = mainPanelColumnWidths; }

            /**
             * @param infoPanelRowHeights the value to be set
             */
            @Generated public void setInfoPanelRowHeights(int[] infoPanelRowHeights) { this.infoPanelRowHeights = infoPanelRowHeights; }

            /**
             * @param detailPanelColumnWidths the value to be set
             */
            @Generated public void setDetailPanelColumnWidths(int[] detailPanelColumnWidths) { this.detailPanelColumnWidths = detailPanelColumnWidths; }

            /**
             * @param mainPanelColumnWeights the value to be set
             */
            @Generated public void setMainPanelColumnWeights(double[] mainPanelColumnWeights) { this.mainPanelColumnWeights = mainPanelColumnWeights; }

            /**
             * @param infoPanelColumnWidths the value to be set
             */
            @Generated public void setInfoPanelColumnWidths(int[] infoPanelColumnWidths) { this.infoPanelColumnWidths = infoPanelColumnWidths; }

            /**
             * @param mainPanelRowWeights the value to be set
             */
            @Generated public void setMainPanelRowWeights(double[] mainPanelRowWeights) { this.mainPanelRowWeights = mainPanelRowWeights; }

            /**
             * @param detailPanelColumnWeights the value to be set
             */
            @Generated public void setDetailPanelColumnWeights(double[] detailPanelColumnWeights) { this.detailPanelColumnWeights = detailPanelColumnWeights; }

            @Override
            @Generated
            public boolean equals(final Object o) {
                if (o == this) return true;
                if (!(o instanceof LayoutConfig)) return false;
                final LayoutConfig other = (LayoutConfig)o;
                if (!other.canEqual((Object)this)) return false;
                if (!java.util.Arrays.equals(this.mainPanelColumnWidths(), other.mainPanelColumnWidths())) return false;
                if (!java.util.Arrays.equals(this.mainPanelColumnWeights(), other.mainPanelColumnWeights())) return false;
                if (!java.util.Arrays.equals(this.mainPanelRowHeights(), other.mainPanelRowHeights())) return false;
                if (!java.util.Arrays.equals(this.mainPanelRowWeights(), other.mainPanelRowWeights())) return false;
                if (!java.util.Arrays.equals(this.infoPanelColumnWidths(), other.infoPanelColumnWidths())) return false;
                if (!java.util.Arrays.equals(this.infoPanelColumnWeights(), other.infoPanelColumnWeights())) return false;
                if (!java.util.Arrays.equals(this.infoPanelRowHeights(), other.infoPanelRowHeights())) return false;
                if (!java.util.Arrays.equals(this.infoPanelRowWeights(), other.infoPanelRowWeights())) return false;
                if (!java.util.Arrays.equals(this.detailPanelColumnWidths(), other.detailPanelColumnWidths())) return false;
                if (!java.util.Arrays.equals(this.detailPanelColumnWeights(), other.detailPanelColumnWeights())) return false;
                if (!java.util.Arrays.equals(this.detailPanelRowHeights(), other.detailPanelRowHeights())) return false;
                if (!java.util.Arrays.equals(this.detailPanelRowWeights(), other.detailPanelRowWeights())) return false;
                return true;
            }

            @Generated
            protected boolean canEqual(final Object other) {
                return other instanceof LayoutConfig;
            }

            @Override
            @Generated
            public int hashCode() {
                final int PRIME = 59;
                int result = 1;
                result = result * PRIME + java.util.Arrays.hashCode(this.mainPanelColumnWidths());
                result = result * PRIME + java.util.Arrays.hashCode(this.mainPanelColumnWeights());
                result = result * PRIME + java.util.Arrays.hashCode(this.mainPanelRowHeights());
                result = result * PRIME + java.util.Arrays.hashCode(this.mainPanelRowWeights());
                result = result * PRIME + java.util.Arrays.hashCode(this.infoPanelColumnWidths());
                result = result * PRIME + java.util.Arrays.hashCode(this.infoPanelColumnWeights());
                result = result * PRIME + java.util.Arrays.hashCode(this.infoPanelRowHeights());
                result = result * PRIME + java.util.Arrays.hashCode(this.infoPanelRowWeights());
                result = result * PRIME + java.util.Arrays.hashCode(this.detailPanelColumnWidths());
                result = result * PRIME + java.util.Arrays.hashCode(this.detailPanelColumnWeights());
                result = result * PRIME + java.util.Arrays.hashCode(this.detailPanelRowHeights());
                result = result * PRIME + java.util.Arrays.hashCode(this.detailPanelRowWeights());
                return result;
            }

            @Override
            @Generated
            public String toString() {
                return "TaskDetailWindow.TDWConfig(mainPanelColumnWidths=" + java.util.Arrays.toString(this.mainPanelColumnWidths()) + ", mainPanelColumnWeights=" + java.util.Arrays.toString(this.mainPanelColumnWeights()) + ", mainPanelRowHeights=" + java.util.Arrays.toString(this.mainPanelRowHeights()) + ", mainPanelRowWeights=" + java.util.Arrays.toString(this.mainPanelRowWeights()) + ", infoPanelColumnWidths=" + java.util.Arrays.toString(this.infoPanelColumnWidths()) + ", infoPanelColumnWeights=" + java.util.Arrays.toString(this.infoPanelColumnWeights()) + ", infoPanelRowHeights=" + java.util.Arrays.toString(this.infoPanelRowHeights()) + ", infoPanelRowWeights=" + java.util.Arrays.toString(this.infoPanelRowWeights()) + ", detailPanelColumnWidths=" + java.util.Arrays.toString(this.detailPanelColumnWidths()) + ", detailPanelColumnWeights=" + java.util.Arrays.toString(this.detailPanelColumnWeights()) + ", detailPanelRowHeights=" + java.util.Arrays.toString(this.detailPanelRowHeights()) + ", detailPanelRowWeights=" + java.util.Arrays.toString(this.detailPanelRowWeights()) + ")";
            }
        };
    }
}
