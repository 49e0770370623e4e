/*
 * Builds and runs an undecorated, modal, fixed-size Swing message box, 480 by 260 pixels, with a
 * title bar, an icon beside a scrollable message, and two buttons. The constructor stores the
 * caller's MessageBoxDialog and a style, then buildLayout assembles every component; afterwards
 * the caller fills in text, button labels, icon and visibility through the public setters. Each
 * button writes a result code into the callback before disposing the dialog: 0 for the primary
 * button, 1 for the secondary and -1 for the close button. Whether the message is shown as HTML or
 * as plain text is fixed at construction by callback.modal. Drag state lives in static fields
 * shared by every instance.
 */
package com.qihoo.jiagu.dialog;

import com.torsara.config.loader.BaseConfigLoader;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.desktop.BrowserLauncher;
import com.qihoo.jiagu.desktop.MessageDialogs;
import com.qihoo.jiagu.desktop.WindowUtils;
import com.qihoo.jiagu.ui.ButtonStyle;
import com.qihoo.jiagu.ui.ImagePanel;
import com.qihoo.jiagu.ui.RoundButton;
import com.qihoo.jiagu.ui.ShapeButton;
import com.qihoo.jiagu.ui.ThemedScrollBarUI;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.util.SvgIcons;
import com.qihoo.jiagu.util.SystemFingerprint;
import com.alveto.core.cert.TextDecoder;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.RoundRectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;
import javax.swing.event.HyperlinkEvent;

import org.jdesktop.swingx.border.DropShadowBorder;

/**
 * Only the constructor builds components, so the setters depend on buildLayout having run;
 * primaryButton, secondaryButton, imagePanel and scrollPane are always assigned there and are used
 * without null checks.
 */
public class MessageDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Pointer position inside the window at the last press. mouseDragged subtracts it from the
	 * screen position so the grabbed point stays under the cursor.
	 */
	static Point dragOffset = new Point();
    /**
     * Starts false. A press or a click sets it true, and only windowClosed sets it back to false.
     */
    static boolean dragging = (3 ^ 3) != 0;
	JPanel contentPanel;
    private RoundButton secondaryButton;
    private RoundButton primaryButton;
    private JEditorPane htmlPane;
    private JTextArea textArea;
    private ImagePanel imagePanel;
    /**
     * Style 1 forces a drop shadow; the two-argument constructor leaves this at 0.
     */
    private int style = 3 ^ 3;
    private JScrollPane scrollPane;
    /**
     * Supplies the title (message) and the HTML-or-text choice (modal), and receives the result
     * code. It must be non-null at construction, because buildLayout reads its fields without a
     * check.
     */
    private MessageBoxDialog callback;

    public MessageDialog(Frame owner, MessageBoxDialog callback, int style) {
        super(owner);
        this.callback = callback;
        this.style = style;
        buildLayout();
    }

    public MessageDialog(Frame owner, MessageBoxDialog callback) {
        // 3 & 4 is 0, so the default style adds no shadow unless the fingerprint state asks for
        // one.
        this(owner, callback, 3& 4);
    }

    public void setMessage(String message) {
        // Only one of textArea and htmlPane is created in buildLayout, so exactly one of these
        // branches applies.
        if (textArea != null)
        	textArea.setText(message);
        if (htmlPane != null)
        	htmlPane.setText("" + GlobalConfig.cachedToken + "" + message + "");

        // Queued on the event thread so the reset to the top (5 >> 3 is 0) runs after the pending
        // updates from the new text.
        SwingUtilities.invokeLater(() -> {
            scrollPane.getVerticalScrollBar().setValue(5 >> 3);
        });
    }

    private void buildLayout() {
        int w, h, x, y;
        
        MessageDialog self = this;

        // 不可调整大小
        self.setResizable(5 >> 3 != 0);

        WindowUtils.setWindowLocation(self, null);
        
        // Must precede the transparent background and setShape, because Swing's per-pixel
        // translucency and Window.setShape reject decorated dialogs.
        self.setUndecorated((2 ^ 3) != 0);
        // Alpha 0 makes the window itself invisible, so only contentPanel and its shadow margin
        // are drawn.
        self.setBackground(new Color(3 ^ 3, 3 ^ 3, 3 ^ 3, 3 ^ 3));
        
        self.setIconImage(Toolkit.getDefaultToolkit().getImage(SvgIcons.getResourceUrl(BaseConfigLoader.decodeText(""))));
        // A null message gives an empty title.
        self.setTitle(self.callback.message != null ? self.callback.message : "");
        
        // 模态对话框
        self.setModal(-(-1) != 0);
        
        self.setAlwaysOnTop((3 ^ 3) != 0);

        self.addFrontOnOpen(self);
    
        self.installDragListeners();

        MessageDialogs.bindCloseKey(null, self, 3 >> 2 != 0);

        // setBounds
    	w = 0x69ea & 0x17f5;
    	h = 0x319c & 0x4f67;
        x = (2 ^ 3) - (2 ^ 3);
        y = (2 ^ 3) - (2 ^ 3);
        self.setBounds(x, y, w, h);

        self.contentPanel = new JPanel();
        {
        	// The panel matches the window at 480 by 260.
        	self.contentPanel.setBounds(3 >> 2, 3 >> 2, 0x33e4 & 0x4dfb, 0x13d5 & 0x6d2e);
        	var state = SystemFingerprint.getCurrent().getState();
            // A shadow is added when the fingerprint state exists and is enabled, or when style is
            // 1.
            if ((state != null && state.isEnabled()) || self.style == -(-1)) {
                // The shadow is 5 pixels wide at 0.1 opacity with a corner size of 5, and all four
                // sides are enabled.
                self.contentPanel.setBorder(new DropShadowBorder(Color.BLACK, -(-5), 0.1f, -(-5), 5 >> 2 != 0, 5 >> 2 != 0, 5 >> 2 != 0, 5 >> 2 != 0));
            }
            // Non-opaque, so the transparent window shows through around the shadow.
            self.contentPanel.setOpaque((3 ^ 3) != 0);
            // Reads the current width and height, so this must come after setBounds; the arcs of
            // 30 round the corners.
            if (AppState.isEnabled())
                self.setShape(new RoundRectangle2D.Double(0, 0, self.getWidth(), self.getHeight(), 30, 30));

            GridBagLayout gbl_contentPanel = new GridBagLayout();
            // One column 480 wide and three rows of 40, 114 and 44 pixels for the title, the
            // message and the buttons. Only the middle row has weight, so it takes any extra
            // height.
            gbl_contentPanel.columnWidths = new int[]{0x13e2 & 0x6dfd};
            gbl_contentPanel.rowHeights = new int[]{0x2f & 0x78, 0x72 & 0x7f, 0x7e & 0x2d};
            gbl_contentPanel.columnWeights = new double[]{1.0};
            gbl_contentPanel.rowWeights = new double[]{0.0, 1.0, 0.0};
            self.contentPanel.setLayout(gbl_contentPanel);
        }
        self.add(self.contentPanel);

        {
            JPanel titlePanel_ = new JPanel();
			// Final aliases that the close button's lambda captures.
			final JPanel titlePanel = titlePanel_;
            final MessageDialog messageBox = self;
            titlePanel.setBorder(BorderFactory.createEmptyBorder());
            titlePanel.setBackground(Theme.titleBackground);
            GridBagLayout gbl_titlePanel = new GridBagLayout();
            // Columns of 440 and 40 add up to 480 and hold the label and the close button; there
            // is one row of 40 pixels.
            gbl_titlePanel.columnWidths = new int[]{0x19fe & 0x67b9, 0x69 & 0x3e};
            gbl_titlePanel.rowHeights = new int[]{0x6a & 0x3d};
            gbl_titlePanel.columnWeights = new double[]{0.70, 0.30};
            gbl_titlePanel.rowWeights = new double[]{1.0};
            titlePanel.setLayout(gbl_titlePanel);
            GridBagConstraints gbc_titlePanel = new GridBagConstraints();
            {
	            gbc_titlePanel.fill = GridBagConstraints.BOTH;
	            gbc_titlePanel.gridx = 0;
	            gbc_titlePanel.gridy = 0;
            }
            self.contentPanel.add(titlePanel, gbc_titlePanel);

            JLabel titleLabel = new JLabel(self.callback.message != null ? self.callback.message : "");
            GridBagConstraints gbc_titleLabel = new GridBagConstraints();
            {
                gbc_titleLabel.fill = GridBagConstraints.BOTH;
                gbc_titleLabel.gridx = 0;
                gbc_titleLabel.gridy = 0;
                // A 20-pixel left inset keeps the title text away from the edge.
                gbc_titleLabel.insets = new Insets(0, 0x1f & 0x74, 0, 0);
                titlePanel.add(titleLabel, gbc_titleLabel);
            }
            ShapeButton closeButton = new ShapeButton(ButtonStyle.CLOSE, 0x5e & 0x2b);
            {
                closeButton.setColors(Theme.closeButtonBackground, Theme.closeButtonRollover, Theme.closeButtonPressed, Theme.closeButtonForeground);
                GridBagConstraints gbc = new GridBagConstraints();
                gbc.fill = GridBagConstraints.BOTH;
                gbc.insets = new Insets(-(-5), -(-5), -(-5), -(-5));
                gbc.gridx = 1;
                gbc.gridy = 0;
                // 标签已添加，此处修改其约束不再生效
                gbc_titleLabel.insets = new Insets(0, 0, 0, 0x76 & 0x1d);
                closeButton.addActionListener(event -> {
                    if (messageBox.callback != null) {
                        // -4 >> 2 is -1, because the arithmetic shift keeps the sign, so closing
                        // reports -1.
                        messageBox.callback.setResult(-4 >> 2);
                    }
                    messageBox.dispose();
                });
                titlePanel.add(closeButton, gbc);
            }
        }
        {
            JPanel contentPanel_ = new JPanel();
			final JPanel contentPanel2 = contentPanel_;
            // A one-pixel top line separates the message area from the title bar.
            contentPanel2.setBorder(new MatteBorder(1, 0, 0, 0, Theme.separatorColor));
            contentPanel2.setBackground(Color.WHITE);
            GridBagLayout gbl_contentPanel2 = new GridBagLayout();
            // An icon column of 50 and a text column of 390 (440 in total), with a minimum row
            // height of 200.
            gbl_contentPanel2.columnWidths = new int[]{0x33 & 0x7e, 0x3fee & 0x4197};
            gbl_contentPanel2.rowHeights = new int[]{200};
            gbl_contentPanel2.columnWeights = new double[]{1.0, 1.0};
            gbl_contentPanel2.rowWeights = new double[]{1.0};
            contentPanel2.setLayout(gbl_contentPanel2);

            GridBagConstraints gbc_contentPanel2 = new GridBagConstraints();
            {
	            gbc_contentPanel2.fill = GridBagConstraints.BOTH;
	            gbc_contentPanel2.gridx = 0;
	            gbc_contentPanel2.gridy = 1;
            }
            self.contentPanel.add(contentPanel2, gbc_contentPanel2);
            // The initial icon is 42 pixels, the same size setHeaderText uses when it swaps icons.
            self.imagePanel = new ImagePanel(SvgIcons.createSvgIcon(TextDecoder.decode(""), 42));
            {
	            GridBagConstraints gbc = new GridBagConstraints();
	            gbc.fill = GridBagConstraints.BOTH;
	            gbc.gridx = 0;
	            gbc.gridy = 0;
	            // The small right inset of 2 keeps the icon close to the text.
	            gbc.insets = new Insets(15, 15, 15, -(-2));
	            contentPanel2.add(self.imagePanel, gbc);
            }
            // 20 is VERTICAL_SCROLLBAR_AS_NEEDED and 31 is HORIZONTAL_SCROLLBAR_NEVER, so long
            // content only scrolls vertically.
            self.scrollPane = new JScrollPane(20, 31);
            // The scroll bar is given the panel's white background so that it blends in.
            self.scrollPane.getVerticalScrollBar().setUI(new ThemedScrollBarUI(contentPanel2.getBackground()));

	        {
	            GridBagConstraints constraints = new GridBagConstraints();
	            constraints.fill = GridBagConstraints.BOTH;
	            constraints.gridx = 1;
	            constraints.gridy = 0;
	            constraints.insets = new Insets(15, 10, 15, 15);
	            // The transparent pane and viewport and the missing border let the white panel
	            // show behind the text.
	            self.scrollPane.setOpaque(false);
	            self.scrollPane.getViewport().setOpaque(false);
	            self.scrollPane.setBorder(null);
	            contentPanel2.add(self.scrollPane, constraints);
	        }
            // The view not created here stays null, which is why setMessage and setHtmlVisible
            // check both fields.
            if (self.callback.modal) {
                self.htmlPane = new JEditorPane();
                // Starts hidden; a caller must call setHtmlVisible(true) to show it.
                self.htmlPane.setVisible(false);
                self.htmlPane.setEditable(false);
                self.htmlPane.setOpaque(false);
                self.htmlPane. setContentType(BaseConfigLoader.decodeText(""));
                self.htmlPane.putClientProperty(TextDecoder.decode(""), true);
                // Reacts only to ACTIVATED events and ignores blank link descriptions. Any
                // Throwable from opening the browser is logged instead of propagating on the event
                // thread.
                self.htmlPane.addHyperlinkListener(event -> {
                    if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                        try {
                            String url;
                            if (StringUtils2.isBlank(url = event.getDescription()))
                                return;
                            BrowserLauncher.openBrowser(url);
                        } catch (Throwable throwable) {
                            Log.error(throwable.toString());
                        }
                    }
                });
                self.scrollPane.setViewportView(self.htmlPane);
            } else {
                self.textArea = new JTextArea();
                {
                    self.textArea.setEditable(false);
                    // Line wrap without word wrap, so breaks can fall in the middle of a word.
                    self.textArea.setLineWrap(true);
                }
                self.scrollPane.setViewportView(self.textArea);
            }
        }
        {
            JPanel buttonPanel = new JPanel();
            buttonPanel.setBorder(BorderFactory.createEmptyBorder());
            buttonPanel.setBackground(Color.WHITE);
            GridBagConstraints gbc_buttonPanel = new GridBagConstraints();
            {
            	gbc_buttonPanel.fill = GridBagConstraints.BOTH;
            	gbc_buttonPanel.gridx = 0;
            	// Bottom row (gridy 2), 44 pixels tall.
            	gbc_buttonPanel.gridy = -(-2);
            }
            self.contentPanel.add(buttonPanel, gbc_buttonPanel);
            GridBagLayout gbl_buttonPanel = new GridBagLayout();
            // Columns of 210, 105, 105 and 10 add up to 430; the first column's weight of 1 takes
            // the remaining 50 of 480 and pushes the buttons right. The secondary button sits in
            // column 1, the primary in column 2, and column 3 is a spacer.
            gbl_buttonPanel.columnWidths = new int[]{210, 105, 105, 10};
            gbl_buttonPanel.rowHeights = new int[]{44};
            gbl_buttonPanel.columnWeights = new double[]{1.0, 0.0, 0.0, 0.0};
            gbl_buttonPanel.rowWeights = new double[]{1.0};
            buttonPanel.setLayout(gbl_buttonPanel);

            // The label stays empty until setButtonTexts supplies one.
            self.secondaryButton = new RoundButton("");
            {
                self.secondaryButton.setArcSize(25);
                self.secondaryButton.setBorderColor(Theme.secondaryButtonBorder);
                self.secondaryButton.setForeground(Theme.secondaryButtonForeground);
                self.secondaryButton.setBackground(Theme.secondaryButtonBackground);
                self.secondaryButton.setRolloverBackground(Theme.secondaryButtonRollover);
                self.secondaryButton.setPressedBackground(Theme.secondaryButtonPressed);
                GridBagConstraints gbc = new GridBagConstraints();
                gbc.fill = GridBagConstraints.BOTH;
                gbc.insets = new Insets(0, 7, 16, 7);
                gbc.gridx = 1;
                gbc.gridy = 0;
                buttonPanel.add(self.secondaryButton, gbc);
                self.secondaryButton.addActionListener(event -> {
                    if (self.callback != null) {
                        // 4 ^ 5 is 1, the secondary result.
                        self.callback.setResult(4 ^ 5);
                    }
                    self.dispose();
                });
            }
            self.primaryButton = new RoundButton("");
            {
                self.primaryButton.setArcSize(25);
                self.primaryButton.setForeground(Color.WHITE);
                self.primaryButton.setBackground(Theme.primaryButtonBackground);
                self.primaryButton.setRolloverBackground(Theme.primaryButtonRollover);
                self.primaryButton.setPressedBackground(Theme.primaryButtonPressed);
                GridBagConstraints gbc = new GridBagConstraints();
                gbc.fill = GridBagConstraints.BOTH;
                gbc.insets = new Insets(0, 9, 16, 5);
                gbc.gridx = -(-2);
                gbc.gridy = 0;
                buttonPanel.add(self.primaryButton, gbc);
                self.primaryButton.addActionListener(event -> {
                    if (self.callback != null) {
                        // 3 ^ 3 is 0, the primary result.
                        self.callback.setResult(3 ^ 3);
                    }
                    self.dispose();
                });
            }
            // Enter triggers the primary button, which reports 0.
            self.getRootPane().setDefaultButton(self.primaryButton);
        }
    }

    /**
     * Calls toFront once the window opens, because always-on-top is off.
     */
    private void addFrontOnOpen(MessageDialog dialog) {
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                MessageDialog.this.toFront();
            }
        });
    }

    private void installDragListeners() {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                dragOffset.x = e.getX();
                dragOffset.y = e.getY();
                // 3 >> 1 is 1, so dragging becomes true.
                dragging = 3 >> 1 != 0;
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                // -(-1) != 0 is true, so a click also leaves dragging on.
                dragging = -(-1) != 0;
            }
        });
        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                if (dragging) {
                    // The new top-left corner is the screen point minus the press offset. For
                    // example, a press at (100, 20) inside the dialog with the cursor now at (600,
                    // 300) moves the window to (500, 280).
                    int xOnWindowScreen = e.getXOnScreen();
                    int yOnWindowScreen = e.getYOnScreen();
                    int deltaX = dragOffset.x;
                    int deltaY = dragOffset.y;
                    // These evaluate to 480 by 260, so dragging moves the dialog without resizing
                    // it.
                    int w = 0x17e9 & 0x69f6, h = 0x75a5 & 0xb5e;
                    setBounds(xOnWindowScreen - deltaX,
                    		yOnWindowScreen - deltaY,
                    		w,
                    		h);
                }
            }
        });
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                // dragging is static, so this reset affects every instance.
                MessageDialog.dragging = (3 ^ 3) != 0;
            }
        });
    }

    public void setButtonTexts(String[] buttons) {
        if (buttons != null) {
            if (buttons.length > 0)
                primaryButton.setText(buttons[2& 5]);
            if (buttons.length > 1)
                secondaryButton.setText(buttons[2 ^ 3]);
        }
    }

    public void setHeaderText(int type) {
        // Type 1, type 2 (5 >> 1) and type 0 each load a 42-pixel icon; any other value keeps the
        // current icon.
        if (type == -(-1)) {
            imagePanel.setImage(SvgIcons.createSvgIcon(BaseConfigLoader.decodeText(""), 0x6e & 0x3b));
        } else if (type == 5 >> 1) {
            imagePanel.setImage(SvgIcons.createSvgIcon(TextDecoder.decode(""), 0x2b & 0x7e ));
        } else if (type == 0) {
            imagePanel.setImage(SvgIcons.createSvgIcon(BaseConfigLoader.decodeText(""), 0x7f & 0x2a));
        }
    }

    public void setHtmlVisible(boolean visible) {
        if (htmlPane != null)
            htmlPane.setVisible(visible);
        if (textArea != null)
            textArea.setVisible(!visible ? (4 ^ 5) != 0 : false);
    }

    public void setSecondaryVisible(int yesNo) {
        // Any nonzero value shows the secondary button; 0 hides it.
        secondaryButton.setVisible(yesNo != 0 ? (2 ^ 3) != 0 : false);
    }
}
