package com.drarator.aurora.ui.plugins.plot.legend;

import com.drarator.aurora.ui.plugins.plot.component.FillPattern;
import com.drarator.aurora.ui.plugins.plot.component.PlotElementRectanglePainter;
import com.drarator.aurora.ui.plugins.plot.component.ShapeEnum;
import com.drarator.aurora.ui.plugins.plot.component.TagPainter;
import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * Represents an {@link A_Key}, which adheres to the {@link PlotElementAppearance} specifications.
 * Exposes basic functionality for creating the components representing the plot element rectangle
 * and its corresponding descriptive text.
 *
 */
public abstract class A_PlotElementAppearanceKey extends A_Key
{
	// CHECKSTYLE:OFF
	protected Color _defaultBgColor;
	protected Color _defaultBorderColor;
	protected int _defaultBorderWidth;
	protected boolean _defaultRoundedCorners;
	protected ShapeEnum _defaultShape;
	protected Font _defaultTextFont;
	protected Color _defaultTextColor;
	protected boolean _grayscaleMode;
	protected boolean _defaultSemicircleSides;
	// CHECKSTYLE:ON
	
	/**
	 * Background color of the plot representing this key.
	 */
	protected final Color _plotBgColor;
	
	/**
	 * Manages the zoom level and scaling of Swing components representing plot keys and keyGroups.
	 */
	protected final PlotLegendZoomManager _zoomManager;
	
	/**
	 * Creates a {@link A_PlotElementAppearanceKey} type object, which represents a plot element with
	 * certain appearance attributes, representing most of the {@link PlotElementAppearance} attributes.
	 * 
	 * @param uniqueIdentifier unique identifier of the {@link A_Key} associated with the plot element.
	 * @param defaultAppearance default {@link PlotElementAppearance} whose attributes are stored as
	 * 				the default attributes of this key.
	 * @param plotBgColor the background color of the plot in which this {@link A_Key} is used.
	 * @param zoomManager the associated {@link PlotLegendZoomManager} object used to track
	 * 				when different GUI components are added to the legend.
	 */
	public A_PlotElementAppearanceKey(String uniqueIdentifier, PlotElementAppearance defaultAppearance,
					Color plotBgColor, PlotLegendZoomManager zoomManager)
	{
		super(uniqueIdentifier);
		
		_defaultBgColor = defaultAppearance._bgColor;
		_defaultBorderColor = defaultAppearance._borderColor;
		_defaultBorderWidth = defaultAppearance._borderWidth;
		_defaultRoundedCorners = defaultAppearance._roundedCorners;
		_defaultShape = defaultAppearance._shape;
		_defaultTextFont = defaultAppearance._textFont;
		_defaultTextColor = defaultAppearance._textColor;
		_grayscaleMode = defaultAppearance._grayscaleMode;
		_defaultSemicircleSides = defaultAppearance._semicircleSides;
		
		_plotBgColor = plotBgColor;
		_zoomManager = zoomManager;
	}
	
	/**
	 * Adds a Swing {@link JLabel} which looks like the plot element and is drawn with its bg color
	 * and fill pattern. Also adds additional properties of the element, including border, color, shape,
	 * text font and color, tag, center line and semicircular sides. See {@link PlotElementAppearance} for
	 * additional information.
	 * 
	 */
	protected void addVisualizationLabel(Color bgColor, FillPattern fillPattern, Color borderColor,
			int borderWidth, boolean roundedCorners, ShapeEnum shape, Font textFont, Color textColor,
			Color tagColor, Color centerLineColor, boolean grayscaleMode, boolean semicircleSides,
			Color completedXColor, GridBagConstraints gbc, JPanel sectionPanel)
	{
		PlotElementRectanglePainter.RectangleStyle rStyle = new PlotElementRectanglePainter.RectangleStyle()
				.setBackgroundColor(bgColor)
				.setFillPattern(fillPattern).setBorderColor(borderColor)
				.setBorderWidth(borderWidth).setRoundedCorners(roundedCorners).setShape(shape)
				.setCenterLineColor(centerLineColor).setSemicircleSides(semicircleSides)
				.setCompletedXColor(completedXColor);
		// The key's default font and color go in alongside the per-call ones; painting uses the
		// defaults only where the per-call values are null.
		TextStyle textStyle = new TextStyle(_defaultTextFont, textFont, _defaultTextColor, textColor);
		JLabel label = new CriteriaTransformLabel(rStyle, textStyle, tagColor, grayscaleMode);
		
		// The label paints itself, so its size comes from the zoom manager.
		label.setPreferredSize(_zoomManager.getScaledKeySize());
		_zoomManager.trackKeyComponent(label);
		
		// RELATIVE puts the sample next to the description that follows, which then closes the row
		// with REMAINDER; the shared gbc is changed in place for the caller.
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.insets = PlotLegendConstants.LAYOUT_INSETS_1;
		sectionPanel.add(label, gbc);
	}
	
	/**
	 * Adds the component describing the key and its role, modified to fit within a certain width
	 * (see <code>GuiUtil.getPackableMultilineLabelComponent()</code>), and possibly using multiple
	 * lines.
	 * 
	 */
	protected void addDescriptionLabel(String desc, GridBagConstraints gbc, JPanel sectionPanel)
	{
		// The description is wrapped to a width of 175 before its font is set; the scaled font set
		// afterwards comes from the zoom manager, which also tracks the component for later
		// rescaling.
		JTextComponent label = GuiUtil.getPackableMultilineLabelComponent(desc, 175);
		label.setFont(_zoomManager.getScaledDescriptionFont());
		label.setBackground(_plotBgColor);
		_zoomManager.trackDescriptionComponent(label);
		
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = PlotLegendConstants.LAYOUT_INSETS_2;
		sectionPanel.add(label, gbc);
	}
	
	
	/**
	 * Represents a text style object which contains both default font and color
	 * attributes, and the custom font and color for the text. The defaults are used
	 * where the custom font or color is null.
	 *
	 */
	@SuppressWarnings("synthetic-access")
	private static class TextStyle
	{
		private final Font _defaultFont;
		private final Font _font;
		private final Color _defaultColor;
		private final Color _color;
		
		private TextStyle(Font defaultFont, Font font, Color defaultColor, Color color)
		{
			_defaultFont = defaultFont;
			_font = font;
			_defaultColor = defaultColor;
			_color = color;
		}
	}
	
	/**
	 * Represents a {@link JLabel} whose {@link #paintComponent} method is overridden in order
	 * to paint the element rectangle, an optional tag and an optional sample letter over it.
	 *
	 */
	@SuppressWarnings("synthetic-access")
	private static class CriteriaTransformLabel extends JLabel
	{
		private static final long serialVersionUID = -4194432641825336299L;
		private final PlotElementRectanglePainter.RectangleStyle _rStyle;
		private final TextStyle _textStyle;
		private final Color _tagColor;
		private final boolean _grayscaleMode;
		
		private CriteriaTransformLabel(PlotElementRectanglePainter.RectangleStyle rStyle, TextStyle textStyle,
				Color tagColor, boolean grayscaleMode)
		{
			_rStyle = rStyle;
			_textStyle = textStyle;
			_tagColor = tagColor;
			_grayscaleMode = grayscaleMode;
		}
		
		@Override
		public void paintComponent(Graphics g)
		{
			int width = getWidth();
			int height = getHeight();
			
			// Rectangle for x, y, width and height use.
			Rectangle r = new Rectangle(0, 0, width, height);
			
			// First off, paint the rectangle
			PlotElementRectanglePainter.paintRectangle(g, r, _rStyle, _grayscaleMode);
			
			// Now apply tag if needed
			if (_tagColor != null)
			{
				TagPainter tp = new TagPainter();
				// An empty tag text with the key's tag color draws only the colored tag marker
				// over the rectangle.
				tp.addCustomTag("", _tagColor);
				tp.drawTags(g, r);
			}
			
			// Lastly paint the letter
			if ((_textStyle._font != null) || (_textStyle._color != null))
			{
				String text = "A";
				g.setFont((_textStyle._font != null) ? _textStyle._font : _textStyle._defaultFont);
				g.setColor((_textStyle._color != null) ? _textStyle._color : _textStyle._defaultColor);

				Point pt = getTextLocation(g, text);
				g.drawString(text, pt.x, pt.y);
			}
		}
		
		private Point getTextLocation(Graphics g, String text)
		{
			Rectangle2D rect = g.getFontMetrics().getStringBounds(text, g);
			// Truncates the measured bounds to whole pixels before centering.
			int textWidth = Double.valueOf(rect.getWidth()).intValue();
			int textHeight = Double.valueOf(rect.getHeight()).intValue();

			// find the positions to draw the text
			int x = (int)Math.round((getWidth() - textWidth) / 2.0);
			// Baseline is the vertical center of the text box shifted 2 pixels up; e.g. height 20
			// and text height 14 gives 20 - 3 - 2 = 15.
			int y = getHeight() - (int)Math.round((getHeight() - textHeight) / 2.0) - 2;
			
			return new Point(x, y);
		}
	}
}
