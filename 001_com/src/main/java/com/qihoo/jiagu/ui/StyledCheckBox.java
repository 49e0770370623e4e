/*
 * A check box that paints itself: a 16 px box (a circle for DOT, a rounded square otherwise), a
 * coloured border, a mark when selected, and its text to the right. Colours depend on whether it
 * is enabled and selected, on the hovered flag that HoverListener sets, and on the hidden flag.
 * setStyle and setHidden repaint at once. Size comes from the text's font metrics, and the minimum
 * size equals the preferred size.
 */
package com.qihoo.jiagu.ui;

import com.qihoo.jiagu.util.StringUtils2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JCheckBox;

import lombok.Getter;

/**
 * Check box painted with its own box and a check, square or dot mark.
 */
public class StyledCheckBox extends JCheckBox {
	
	private static final int defaultStyleId = 10 >> 3;
	
	private static final int iconSize = 16;
	private static final int cornerRadius = 3;

	
	private static final Color
	disabledColor  = new Color(0xdadada),
	fillColor 	   = new Color(240, 240, 240),
	whiteColor  	= Color.WHITE,
	hoverFill		  = new Color(74, 222, 128),
	checkedFill   = new Color(34, 197, 94),
	focusBorder   = new Color(180, 180, 180),
	idleBorder    = new Color(200, 200, 200),
	checkedBorder = new Color(34, 197, 94),
	dimBorder = new Color(100, 100, 100);
	
	@Getter private CheckStyle			style			= CheckStyle.CHECK;
	/**
	 * Written by HoverListener on mouse enter and exit, and read when choosing fill and border
	 * colours.
	 */
	boolean				hovered			= false;

	public StyledCheckBox() {
		this("");
	}

	/**
	 * Returning the preferred size keeps layouts from shrinking the component below what the box
	 * and text need.
	 */
	@Override public Dimension getMinimumSize() {
		return this.getPreferredSize();
	}

	public void setStyle(CheckStyle s) {
		this.style = s;
		this.repaint();
	}
	
	/**
	 * When true, the fill is skipped and a selected box uses the focus/dim border pair instead of
	 * the checked green.
	 */
	@Getter private boolean       hidden        = false;

	@Override public Dimension getPreferredSize() {

		int width, height;

		if( StringUtils2.isBlank( getText() ) ) {

			// With blank text the result is a 26 x 26 square: the icon plus a 10 px margin.
			width = height = iconSize + 10;

		} else {
			FontMetrics fm = getFontMetrics( getFont() );
			// For example, text 40 px wide with a font height of 15 gives 16+10+40+10 = 76 wide by
			// max(16,15)+10 = 26 high.
			width = iconSize + 10 + fm.stringWidth( getText() ) + 10;
			height = Math.max( iconSize, fm.getHeight() ) + 10;
		}

		return new Dimension( width, height );

	}

	@Override protected void paintComponent(Graphics graphics) {

		// Paints on a copy so the hints and strokes set below do not leak into the caller's
		// Graphics; the copy is disposed at the end.
		Graphics2D g = (Graphics2D) graphics.create();

		g.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
		g.setRenderingHint( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY );

		// The box is centred when there is no text, otherwise it sits 5 px from the left; the text
		// starts 5 px after the box.
		int x = StringUtils2.isBlank( getText() ) ? ( getWidth() - iconSize ) / 2 : 5;
		int y = ( getHeight() - iconSize ) / 2;

		// The fill comes first so the border is drawn over its edge, and the mark is drawn last,
		// on top of both.
		drawBackground( g, x, y );
		drawBorder( g, x, y );
		if( isSelected() )
			drawIndicator( g, x, y );
		drawText( g, x + iconSize + 5, y );

		g.dispose();
	}

	private void drawBackground(Graphics2D g, int x, int y) {

		if( hidden )
			return;

		Color th;
		if( !isEnabled() )
			th = disabledColor;
		else if( isSelected() )
			th = hovered ? hoverFill : checkedFill;
		else
			th = hovered ? whiteColor : fillColor;
		g.setColor( th );

		switch( style ) {
		case DOT :
			Ellipse2D.Float circle = new Ellipse2D.Float( x, y, iconSize, iconSize );
			g.fill( circle );
			break;
		case CHECK :
		// SQUARE, and any style other than DOT, share the rounded-square background.
		default :
			RoundRectangle2D.Float rect = new RoundRectangle2D.Float( x, y, iconSize, iconSize, cornerRadius, cornerRadius );
			g.fill( rect );
		}
	}

	private void drawBorder(Graphics2D g, int x, int y) {
		Color th;

		if( !isEnabled() )
			th = disabledColor;
		else if( isSelected() )
			if( hidden )
				th = hovered ? focusBorder : dimBorder;
			else
				th = hovered ? hoverFill : checkedBorder;
		else
			th = hovered ? idleBorder : dimBorder;
		g.setColor( th );

		g.setStroke( new BasicStroke( 1.0F ) );
		switch( style ) {
		case DOT :
			// Offsetting by half a pixel and shrinking by one keeps the 1 px stroke inside the 16
			// px area that drawBackground fills.
			Ellipse2D.Float circle = new Ellipse2D.Float( x + 0.5F,
					y + 0.5F,
					iconSize - 1,
					iconSize - 1 );
			g.draw( circle );
			break;
		case CHECK :
		default :
			RoundRectangle2D.Float rect = new RoundRectangle2D.Float( x, y, iconSize - 1,
					iconSize - 1, cornerRadius, cornerRadius );
			g.draw( rect );
			break;
		}
	}

	private void drawIndicator(Graphics2D g, int x, int y) {

		// paintComponent calls this only for a selected box, and only DOT, CHECK and SQUARE draw a
		// mark.
		switch( style ) {
		case DOT :
			drawDotMark( g, x, y );
			break;
		case CHECK :
			drawCheckMark( g, x, y );
			break;
		case SQUARE :
			drawSquareMark( g, x, y );
			break;
		}
	}

	private void drawCheckMark(Graphics2D g, int x, int y) {

		g.setColor( whiteColor );

		g.setStroke( new BasicStroke( 2.0F, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND ) );

		// The polyline points, relative to the box, go from (3,8) down to (6,11) and then up to
		// (12,5), drawn white with a 2 px rounded stroke.
		int[] px = { x + 3, x + 6, x + 12 };
		int[] py = { y + 8, y + 11, y + 5 };
		g.drawPolyline( px, py, 3 );
	}

	private void drawSquareMark(Graphics2D g, int x, int y) {
		g.setColor( whiteColor );
		// An 8 px mark inset 4 px on each side sits centred in the 16 px box (4+8+4); drawDotMark
		// uses the same geometry.
		int s = 8;
		int x2 = x + 4;
		int y2 = y + 4;
		g.fill( new Rectangle2D.Float( x2, y2, s, s ) );
	}

	private void drawDotMark(Graphics2D g, int x, int y) {
		g.setColor( whiteColor );
		int s = 8;
		int x2 = x + 4;
		int y2 = y + 4;
		g.fill( new Ellipse2D.Float( x2, y2, s, s ) );
	}

	private void drawText(Graphics2D g, int x, int y) {

		g.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
		g.setRenderingHint( RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON );
		g.setRenderingHint( RenderingHints.KEY_TEXT_LCD_CONTRAST, 140 );

		if( !isEnabled() )
			g.setColor( disabledColor );
		else
			g.setColor( getForeground() );
		g.setFont( getFont() );
		// center the string, then minus compensation for centering text
		y = y + 8 + g.getFontMetrics().getAscent() / 2 - 2;
		g.drawString( getText(), x, y );

	}

	private void initComponent() {
		setOpaque( false );

		setPreferredSize( new Dimension( iconSize + 10 + getFontMetrics( getFont() ).stringWidth( getText() ),
				Math.max( iconSize, getFontMetrics( getFont() ).getHeight() ) + 10 ) );

		// Hover colours change only through this listener, which every constructor registers via
		// initComponent.
		this.addMouseListener( new HoverListener( this ) );

	}

	public StyledCheckBox(String text) {
		super( text );
		initComponent();
	}
	public StyledCheckBox(String text,CheckStyle style) {
		super( text );
		this.style = style;
		initComponent();
	}

	public StyledCheckBox(String text, boolean selected) {
		super( text, selected );
		initComponent();
	}
	public StyledCheckBox(String text, boolean selected,CheckStyle style) {
		super( text, selected );
		this.style = style;
		initComponent();
	}

	/**
	 * Repaints at once, because the flag changes both the fill and the selected border colour.
	 */
	public void setHidden(boolean hiddenCheck) {
		hidden = hiddenCheck;
		repaint();
	}

}
