/*
 * Shows an introduction area with a column of five toggle buttons and a card panel holding five
 * scrollable views, one for each button. The components are created lazily: the first
 * setPanelIndex call runs buildLayout, which adds the buttons to the inherited contentPanel in
 * grid rows 1 to 5. It also adds each view, wrapped in a scroll pane, to the inherited cardPanel
 * under a card name. setPanelIndex then shows the matching card and leaves only its button
 * selected, and each button's listener calls setPanelIndex with that button's index.
 */
package com.qihoo.jiagu.ui.intro;

import com.formdev.flatlaf.extras.FlatSVGIcon;
import com.qihoo.jiagu.bean.account.VipInfo;
import com.qihoo.jiagu.ui.ThemedScrollBarUI;
import com.qihoo.jiagu.ui.StyledToggleButton;
import com.qihoo.jiagu.ui2.MainFrame;
import com.qihoo.jiagu.ui.filedrop.LayoutPanel;
import com.qihoo.jiagu.upload.task.AbstractTaskHandler;
import com.qihoo.jiagu.util.SvgIcons;

import java.awt.GridBagConstraints;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class IntroPanel extends LayoutPanel {
    /**
     * These card names are used both when adding views to cardPanel and in cardLayout.show, so
     * each pair must match or show changes nothing.
     */
    private static final String ANDROID_CARD = "IntroAndroidPanel";
    private static final String CROSS_SOURCE_CARD = "IntroCrossSourcePanel";
    private static final String HARMONY_CARD = "IntroHarmonyPanel";
    private static final String IOS_CARD = "IntroIosPanel";
    private static final String SDK_CARD = "IntroSdkPanel";
    /**
     * Set at the end of buildLayout, so setPanelIndex builds the components only once. If
     * buildLayout throws before that point, the flag stays false and the next call builds again.
     */
    private boolean built = false;
    private StyledToggleButton androidButton;
    private AndroidIntroView androidView;
    private StyledToggleButton crossSourceButton;
    private CrossSourceIntroView crossSourceView;
    private HarmonyPanel harmonyView;
    private StyledToggleButton harmonyButton;
    private IosIntroView iosView;
    private StyledToggleButton iosButton;
    private SdkIntroView sdkView;
    private StyledToggleButton sdkButton;

    /**
     * Stores the frame in the inherited model field, which buildLayout later passes to every view.
     * It then replaces two inherited layoutParams entries with nine-element arrays; the only
     * nonzero weight, 1.0, sits at index 7.
     */
    public IntroPanel(MainFrame model) {
        this.model = model;
        
        layoutParams.replace(AbstractTaskHandler.decode(""), new int[]{10, 42, 42, 42, 42, 42, 42, 242, 10});
        layoutParams.replace(VipInfo.decode(""), new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0});
    }

    // Shows the card for the given index and selects only its button, building the layout first if needed.
    @Override
    public void setPanelIndex(int index) {
        // Building here, rather than in the constructor, creates the views only when an index is
        // first requested.
        if (!built) {
            buildLayout();
        }
        // Indices 0 to 4 map to Android, SDK, Harmony, iOS and cross-source, the same order as the
        // button rows. Any other index still builds the layout, but changes neither the card nor
        // the selection.
        switch (index) {
            case 0: {
                cardLayout.show(cardPanel, ANDROID_CARD);
                // Each case sets all five buttons explicitly, so the previous selection is always
                // cleared, and calling again with the current index keeps its button selected.
                androidButton.setSelected(true);
                sdkButton.setSelected(false);
                harmonyButton.setSelected(false);
                iosButton.setSelected(false);
                crossSourceButton.setSelected(false);
            }
                break;
            case 1: {
                cardLayout.show(cardPanel, SDK_CARD);
                androidButton.setSelected(false);
                sdkButton.setSelected(true);
                harmonyButton.setSelected(false);
                iosButton.setSelected(false);
                crossSourceButton.setSelected(false);
            }
                break;
            case 2: {
                cardLayout.show(cardPanel, HARMONY_CARD);
                androidButton.setSelected(false);
                sdkButton.setSelected(false);
                harmonyButton.setSelected(true);
                iosButton.setSelected(false);
                crossSourceButton.setSelected(false);
            }
                break;
            case 3: {
                cardLayout.show(cardPanel, IOS_CARD);
                androidButton.setSelected(false);
                sdkButton.setSelected(false);
                harmonyButton.setSelected(false);
                iosButton.setSelected(true);
                crossSourceButton.setSelected(false);
            }
                break;
            case 4: {
                cardLayout.show(cardPanel, CROSS_SOURCE_CARD);
                androidButton.setSelected(false);
                sdkButton.setSelected(false);
                harmonyButton.setSelected(false);
                iosButton.setSelected(false);
                crossSourceButton.setSelected(true);
            }
        }
    }

    @Override
    protected void buildLayout() {
        // The inherited build runs first, and the buttons and cards below are then added to the
        // inherited contentPanel and cardPanel.
        super.buildLayout();
        
        // Icons are requested at size 28, except the cross-source icon, which uses the
        // single-argument createSvgIcon.
        FlatSVGIcon icon = SvgIcons.createSvgIcon(AbstractTaskHandler.decode(""), 28);
        androidButton = new StyledToggleButton("", icon, true, true);
        // Each button gets its own constraints: column 0, fill BOTH, and a row from 1 to 5 that
        // follows the card index order.
        GridBagConstraints col1Constraints = new GridBagConstraints();
        col1Constraints.fill = GridBagConstraints.BOTH;
        col1Constraints.gridx = 0;
        col1Constraints.gridy = 1;
        contentPanel.add(androidButton, col1Constraints);
        // Listeners go through setPanelIndex, so a click gets the same card switch and selection
        // reset as a call made from code.
        androidButton.addActionListener((event) -> {
            setPanelIndex(0);
        });
        sdkButton = new StyledToggleButton("", SvgIcons.createSvgIcon(VipInfo.decode(""), 28), false, true);
        GridBagConstraints col1Constraints2 = new GridBagConstraints();
        col1Constraints2.fill = GridBagConstraints.BOTH;
        col1Constraints2.gridx = 0;
        col1Constraints2.gridy = 2;
        contentPanel.add(sdkButton, col1Constraints2);
        sdkButton.addActionListener((event) -> {
            setPanelIndex(1);
        });
        harmonyButton = new StyledToggleButton("", SvgIcons.createSvgIcon(AbstractTaskHandler.decode(""), 28), false, true);
        GridBagConstraints col1Constraints3 = new GridBagConstraints();
        col1Constraints3.fill = GridBagConstraints.BOTH;
        col1Constraints3.gridx = 0;
        col1Constraints3.gridy = 3;
        contentPanel.add(harmonyButton, col1Constraints3);
        harmonyButton.addActionListener((event) -> {
            setPanelIndex(2);
        });
        iosButton = new StyledToggleButton("", SvgIcons.createSvgIcon(VipInfo.decode(""), 28), false, true);
        GridBagConstraints col1Constraints4 = new GridBagConstraints();
        col1Constraints4.fill = GridBagConstraints.BOTH;
        col1Constraints4.gridx = 0;
        col1Constraints4.gridy = 4;
        contentPanel.add(iosButton, col1Constraints4);
        iosButton.addActionListener((event) -> {
            setPanelIndex(3);
        });
        crossSourceButton = new StyledToggleButton("", SvgIcons.createSvgIcon(AbstractTaskHandler.decode("")), false, true);
        GridBagConstraints col1Constraints5 = new GridBagConstraints();
        col1Constraints5.fill = GridBagConstraints.BOTH;
        col1Constraints5.gridx = 0;
        col1Constraints5.gridy = 5;
        contentPanel.add(crossSourceButton, col1Constraints5);
        crossSourceButton.addActionListener((event) -> {
            setPanelIndex(4);
        });
        androidView = new AndroidIntroView(model);
        // Each view is wrapped the same way: scroll steps of 50 units, no horizontal bar so
        // content must fit the width, a vertical bar painted with the view's own background color,
        // and no border.
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.getVerticalScrollBar().setUnitIncrement(50);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.getVerticalScrollBar().setUI(new ThemedScrollBarUI(androidView.getBackground()));
        scrollPane.setViewportView(androidView);
        
        scrollPane.setBorder(null);
        // This card name is the one setPanelIndex passes to cardLayout.show for index 0.
        cardPanel.add(scrollPane, ANDROID_CARD);
        sdkView = new SdkIntroView(model);
        JScrollPane scrollPane2 = new JScrollPane();
        scrollPane2.getVerticalScrollBar().setUnitIncrement(50);
        scrollPane2.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane2.getVerticalScrollBar().setUI(new ThemedScrollBarUI(sdkView.getBackground()));
        scrollPane2.setViewportView(sdkView);
        
        scrollPane2.setBorder(null);
        cardPanel.add(scrollPane2, SDK_CARD);
        harmonyView = new HarmonyPanel(model);
        JScrollPane scrollPane3 = new JScrollPane();
        scrollPane3.getVerticalScrollBar().setUnitIncrement(50);
        scrollPane3.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane3.getVerticalScrollBar().setUI(new ThemedScrollBarUI(harmonyView.getBackground()));
        scrollPane3.setViewportView(harmonyView);
        
        scrollPane3.setBorder(null);
        cardPanel.add(scrollPane3, HARMONY_CARD);
        iosView = new IosIntroView(model);
        JScrollPane scrollPane4 = new JScrollPane();
        scrollPane4.getVerticalScrollBar().setUnitIncrement(50);
        scrollPane4.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane4.getVerticalScrollBar().setUI(new ThemedScrollBarUI(iosView.getBackground()));
        scrollPane4.setViewportView(iosView);
        scrollPane4.setBorder(null);
        cardPanel.add(scrollPane4, IOS_CARD);
        crossSourceView = new CrossSourceIntroView(model);
        JScrollPane scrollPane5 = new JScrollPane();
        scrollPane5.getVerticalScrollBar().setUnitIncrement(50);
        scrollPane5.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane5.getVerticalScrollBar().setUI(new ThemedScrollBarUI(crossSourceView.getBackground()));
        scrollPane5.setViewportView(crossSourceView);
        scrollPane5.setBorder(null);
        cardPanel.add(scrollPane5, CROSS_SOURCE_CARD);
        
        built = true;
    }

}
