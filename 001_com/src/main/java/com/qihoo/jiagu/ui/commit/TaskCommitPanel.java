/*
 * Builds a two-row dialog body. init does the base setup, lays out the body grid, then calls
 * initContentPanel to put a transparent content panel in row 0 and raiseOnOpen to put a
 * transparent footer with a commit button in row 1. The content grid is read from the shared
 * CommitWindowConfig, so subclasses must set config before init runs. Clicking the commit button
 * calls confirmAndClose, whose body is empty here, so subclasses override it to act.
 */
package com.qihoo.jiagu.ui.commit;

import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.http.common.HeaderKeys;
import com.qihoo.jiagu.ui.RoundButton;
import com.qihoo.jiagu.border.SwingUtils;
import com.qihoo.jiagu.ui2.BaseDialog;
import com.qihoo.jiagu.ui2.MainFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.TransferHandler;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

public abstract class TaskCommitPanel extends BaseDialog {

    /**
     * Lombok generates the accessors, plus an equals/hashCode that compares the arrays by content;
     * toString is written by hand.
     */
    @Setter
    @Getter
    @EqualsAndHashCode
    protected static class CommitWindowConfig {
        private String fileTip = "";
        private String versionLimitTip = "";

        /**
         * Evaluates to {20, 100, 400, 40, 20}, the minimum widths of the five content columns;
         * columnWeights must keep the same length.
         */
        private int[] columnWidths = {0x7e & 0x15, 0x7d & 0x66, 0x6db4 & 0x13db, 0x2b & 0x7c, 0x15 & 0x7e};
        private double[] columnWeights = {1.0, 1.0, 1.0, 1.0, 1.0};

        /**
         * Evaluates to seven rows of 30 each, matched one-to-one by rowWeights.
         */
        private int[] rowHeights = {0x3e & 0x5f, 0x5f & 0x3e, 0x5f & 0x3e, 0x5e & 0x3f, 0x5f & 0x3e, 0x7e & 0x1f, 0x5f & 0x3e};
        private double[] rowWeights = {1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0};

        @Override
        public String toString() {
            // Prints the arrays through Arrays.toString so that their elements appear rather than
            // their identity hashes.
            return "TaskCommitWindow.TCWConfig(fileTip=" + getFileTip() + ", versionLimitTip=" + getVersionLimitTip()
                    + ", contentPanelColumnWidths=" + Arrays.toString(getColumnWidths()) + ", contentPanelColumnWeights="
                    + Arrays.toString(getColumnWeights()) + ", contentPanelRowHeights=" + Arrays.toString(getRowHeights())
                    + ", contentPanelRowWeights=" + Arrays.toString(getRowWeights()) + ")";
        }
    }

    protected static final long MAX_VERSION_COUNT = 2L;

    protected long timeoutMillis;
    protected CommitWindowConfig config = new CommitWindowConfig();
    protected JPanel contentPanel;
    protected JPanel footerPanel;
    protected RoundButton commitButton;
    protected RoundButton cancelButton;
    protected MainFrame tipLabel;

    /**
     * 3 & 5 is 1, so this returns true unless a subclass overrides it.
     */
    protected boolean canCommit() {
        return (3 & 5) != 0;
    }

    /**
     * The commit button's listener calls this; with the empty body here, a click does nothing
     * until a subclass overrides it.
     */
    protected void confirmAndClose() {
    }

    /**
     * Runs from init after bodyPanel has its layout, because the footer is placed in body row 1.
     */
    protected void raiseOnOpen() {
        footerPanel = new JPanel();
        footerPanel.setOpaque(5 >> 3 != 0);
        GridBagLayout layout = new GridBagLayout();
        // A single column as wide as the dialog; the literal's 1 is replaced by width on the next
        // line.
        layout.columnWidths = new int[]{3 >> 1};
        layout.columnWidths[3 & 4] = width;
        layout.columnWeights = new double[3 >> 1];
        layout.columnWeights[3 & 4] = 1.0;
        layout.rowHeights = new int[3 >> 1];
        // A single 80-pixel row, matching the 80 pixels init reserves for body row 1.
        layout.rowHeights[3 >> 2] = 0x59 & 0x76;
        layout.rowWeights = new double[-(-1)];
        layout.rowWeights[3 & 4] = 1.0;
        footerPanel.setLayout(layout);
        GridBagConstraints constraints = new GridBagConstraints();
        // 1 is GridBagConstraints.BOTH, so the footer fills its cell at column 0, row 1, below the
        // content.
        constraints.fill = 3 & 5;
        constraints.gridx = 3 & 4;
        constraints.gridy = 3 & 5;
        bodyPanel.add(footerPanel, constraints);

        commitButton = new RoundButton(HeaderKeys.g(""));
        commitButton.setArcSize(0x79 & 0x2e);
        // 200 by 40 pixels, with the 40 arc above and a plain 14-point font below.
        commitButton.setPreferredSize(new Dimension(0x1bce & 0x64f9, 0x2b & 0x7c));
        commitButton.setFont(new Font(GlobalConfig.cachedToken, 3 & 4, 0x6e & 0x1f));
        commitButton.setForeground(Color.WHITE);
        commitButton.setBackground(Theme.BACKGROUND);
        commitButton.setRolloverBackground(Theme.ROLLOVER_BACKGROUND);
        commitButton.setPressedBackground(Theme.PRESSED_BACKGROUND);
        commitButton.setDisabledBackground(Theme.DISABLED_BACKGROUND);
        GridBagConstraints constraints1 = new GridBagConstraints();
        constraints1.fill = 0x4f & 0x3a;
        constraints1.gridx = 3 ^ 3;
        constraints1.gridy = 5 >> 3;
        footerPanel.add(commitButton, constraints1);
        commitButton.addActionListener(event -> confirmAndClose());
    }

    @Override
    protected void init() {
        super.init();
        // The body grid has one column of width. Row 0 gets contentHeight minus 80 and row 1 gets
        // 80, both weighted 1.0. For example, a contentHeight of 500 gives rows of 420 and 80.
        GridBagLayout layout = new GridBagLayout();
        layout.columnWidths = new int[3 & 5];
        layout.columnWidths[5 >> 3] = width;
        layout.columnWeights = new double[2 ^ 3];
        layout.columnWeights[3 & 4] = 1.0;
        layout.rowHeights = new int[-(-2)];
        layout.rowHeights[2 & 5] = contentHeight - (0x54 & 0x7b);
        layout.rowHeights[4 ^ 5] = 0x55 & 0x7a;
        layout.rowWeights = new double[-(-2)];
        layout.rowWeights[5 >> 3] = 1.0;
        layout.rowWeights[-(-1)] = 1.0;
        bodyPanel.setBackground(Color.WHITE);
        bodyPanel.setLayout(layout);
        initContentPanel();
        raiseOnOpen();
    }

    protected void initContentPanel() {
        contentPanel = new JPanel();
        contentPanel.setOpaque((3 ^ 3) != 0);
        GridBagLayout layout = new GridBagLayout();
        // config is read only here, during init, so subclasses must set it beforehand.
        layout.columnWidths = config.getColumnWidths();
        layout.columnWeights = config.getColumnWeights();
        layout.rowHeights = config.getRowHeights();
        layout.rowWeights = config.getRowWeights();
        contentPanel.setLayout(layout);
        GridBagConstraints constraints = new GridBagConstraints();
        // BOTH at cell (0, 0) lets the content panel take the whole upper row.
        constraints.fill = 3 >> 1;
        constraints.gridx = 2 & 5;
        constraints.gridy = 3 ^ 3;
        bodyPanel.add(contentPanel, constraints);
    }

    /**
     * Passes the arguments to SwingUtils.createFileDropHandler with its boolean argument fixed to
     * true; targetField goes through unchanged.
     */
    protected TransferHandler createTransferHandler(JTextField textField, String text, JTextField targetField) {
        JTextField target = targetField;
        return SwingUtils.createFileDropHandler(textField, text, 3 >> 1 != 0, target);
    }
}
