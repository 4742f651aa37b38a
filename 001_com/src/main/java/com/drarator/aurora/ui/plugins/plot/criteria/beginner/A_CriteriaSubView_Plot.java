/*
 * Builds the 32 by 32 preview icon for a plot criteria rule, and adds an auto-rule action to the
 * bottom toolbar when a subclass supplies a customizer. buildIcon reads every styling value from
 * the rule once, through the fill, border, tag and font subview helpers and the shape, centered
 * vertical line and completed x transforms. The returned icon paints only from those captured
 * values, so later edits to the rule are not reflected until a new icon is built.
 */
package com.drarator.aurora.ui.plugins.plot.criteria.beginner;

import com.drarator.aurora.ui.plugins.plot.component.FillPattern;
import com.drarator.aurora.ui.plugins.plot.component.PlotElementRectanglePainter;
import com.drarator.aurora.ui.plugins.plot.component.ShapeEnum;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.JToolBar;

/**
 * Shared code between criteria subviews that relate to Plot elements, thus all having the same preview icon.
 */
public abstract class A_CriteriaSubView_Plot extends A_CriteriaSubView
{
	private static final long serialVersionUID = -4397202690287425955L;
	/**
	 * Fallback handed to CriteriaSubView_Fill.getBackgroundColor when the icon's background is
	 * computed.
	 */
	private Color _defaultBgColor;

	public A_CriteriaSubView_Plot(TabbedCriteriaView mainView, CriteriaModel criteriaModel, Color defaultBgColor)
	{
		super(mainView, criteriaModel);
		_defaultBgColor = defaultBgColor;
	}

	@SuppressWarnings({ "synthetic-access" })
	@Override
	protected Icon buildIcon(CriteriaRule rule)
	{
		Color bgColor = CriteriaSubView_Fill.getBackgroundColor(rule, _defaultBgColor);
		FillPattern fill = CriteriaSubView_Fill.getFillPattern(rule);
		Color borderColor = CriteriaSubView_Border.getBorderColor(rule);
		int borderWidth = CriteriaSubView_Border.getBorderWidth(rule);
		boolean borderRounded = CriteriaSubView_Border.isBorderRounded(rule);
		// Desaturation is on whenever a desaturate transform exists. Its value is never read.
		boolean desaturate = rule.getFirstApplicableTransform("desaturate") != null;
		
		Color tagColor = CriteriaSubView_Tag.getTagColor(rule);
		
		Color fgColor = CriteriaSubView_Font.getForegroundColor(rule);
		Font font = CriteriaSubView_Font.getFont(rule); 
		
		String filtrationType = rule.getFiltrationType();
		
		CriteriaTransform shapeTransform = rule.getFirstApplicableTransform("shape");
		// The shape, center line and completed x values are cast straight from the transform
		// value, so those transforms must hold a ShapeEnum or a Color. A missing transform gives
		// null.
		ShapeEnum shape = shapeTransform != null ? (ShapeEnum)shapeTransform.getValue() : null;
		
		CriteriaTransform centerLineTransform = rule.getFirstApplicableTransform("centered vertical line");
		Color centerLineColor = centerLineTransform != null ? (Color)centerLineTransform.getValue() : null;
		
		boolean semicircleSides = CriteriaSubView_Border.isSidesSemicircles(rule);
		
		CriteriaTransform completedXTransform = rule.getFirstApplicableTransform("completed x");
		Color completedXColor = completedXTransform != null ? (Color)completedXTransform.getValue() : null;
		
		return new Icon()
		{
			@Override
			public void paintIcon(Component c, Graphics g, int x, int y)
			{
				int thumbWidth = 24;
				// The 24-pixel swatch is centered horizontally: (32 - 24) / 2 = 4 pixels on each
				// side. It sits at the top of the icon, leaving 8 pixels below it.
				int xOffset = (this.getIconWidth() - thumbWidth) / 2;
				
				// Rectangle
				PlotElementRectanglePainter.RectangleStyle rs = new PlotElementRectanglePainter.RectangleStyle()
					.setBackgroundColor(bgColor)
					.setFillPattern(fill)
					.setShouldDesaturatePattern(desaturate)
					.setBorderColor(borderColor)
					.setBorderWidth(borderWidth)
					.setRoundedCorners(borderRounded)
					.setShape(shape)
					.setCenterLineColor(centerLineColor)
					.setSemicircleSides(semicircleSides)
					.setCompletedXColor(completedXColor);
				Rectangle boundingRect = new Rectangle(x + xOffset, y, thumbWidth, thumbWidth);
				PlotElementRectanglePainter.paintRectangle(g, boundingRect, rs, false);
				
				// Tag
				if (tagColor != null)
				{
					int tagWidth = 5;
					g.setColor(tagColor);
					// The tag is a right triangle in the swatch's top-right corner with 5-pixel
					// legs. With the swatch starting at x+4, its points are (x+23, y), (x+28, y)
					// and (x+28, y+5).
					g.fillPolygon(
							new int[] {boundingRect.x+boundingRect.width-tagWidth, boundingRect.x+boundingRect.width, boundingRect.x+boundingRect.width},
							new int[] {boundingRect.y, boundingRect.y, boundingRect.y+tagWidth}, 3);
				}
				
				// Text
				Rectangle textRect = new Rectangle(x + xOffset+4, y+4, thumbWidth-8, thumbWidth-8); // center label in the middle of the rectangle, rather than the full image
				// The text box is inset 4 pixels on every side, giving a 16 by 16 area at (x+8,
				// y+4). The sample "Aa" is drawn there in the rule's font and foreground color.
				CriteriaSubView_Font.paintText(font, fgColor, "Aa", g, textRect);
				
				// Filter icon in the bottom right corner
				Icon filterIcon = null;
				// Inclusion types get a plus badge and exclusion types a minus badge. A filtration
				// type in neither set gets no badge.
				if (CriteriaSubView_Filter.INCLUSION_TYPES.contains(filtrationType))
					filterIcon = TabbedCriteriaView.ICON_LIBRARY.getIcon("plus");
				else if (CriteriaSubView_Filter.EXCLUSION_TYPES.contains(filtrationType))
					filterIcon = TabbedCriteriaView.ICON_LIBRARY.getIcon("minus");
				// The badge is placed by its own size at the icon's bottom-right corner, so a
				// 16-pixel badge would start at (x+16, y+16), overlapping the swatch's lower-right
				// area.
				if (filterIcon != null)
					filterIcon.paintIcon(c, g, x + getIconWidth()-filterIcon.getIconWidth(), y+this.getIconHeight()-filterIcon.getIconHeight());
			}
			@Override
			public int getIconWidth()
			{
				return 32;
			}
			@Override
			public int getIconHeight()
			{
				return 32;
			}
		};
	}
	
	@Override
	protected JToolBar buildBottomToolBar()
	{
		JToolBar toolBar = super.buildBottomToolBar();
		
		// Subclasses opt in by overriding getAutoRulesCustomizer. The default null leaves the
		// parent's toolbar unchanged.
		Consumer<List<CriteriaRule>> autoRulesCustomizer = getAutoRulesCustomizer();
		if (autoRulesCustomizer != null)
		{
			toolBar.addSeparator();
			toolBar.add(new AutoRuleAction(this, autoRulesCustomizer));
		}
		
		return toolBar;
	}

	protected Consumer<List<CriteriaRule>> getAutoRulesCustomizer()
	{
		return null;
	}
}
