/*
 * Holds the settings shared by report decoration builders: whether the decoration is a header, a
 * background color, and a bottom margin with an optional painter for that gap. Subclasses read
 * these when building components. The defaults are a null color, a null painter and a zero margin.
 */
package jpdf.report.decoration;

import java.awt.Color;

import jpdf.printer.GapPainter;

public abstract class AbstractReportDecorationBuilder implements ReportDecorationBuilder
{
	public final boolean HEADER_BUILDER;
	
	private GapPainter bottomMarginPainter = null;
	private Color backgroundColor = null;
	private int bottomMargin = 0;
	
	public AbstractReportDecorationBuilder(boolean isHeaderBuilder)
	{
		HEADER_BUILDER = isHeaderBuilder;
	}
	
	public Color getBackgroundColor()
	{
		return backgroundColor;
	}
	
	public int getBottomMargin()
	{
		return bottomMargin;
	}
	
	public GapPainter getBottomMarginPainter()
	{
		return bottomMarginPainter;
	}

	@Override
	public void setBackgroundColor(Color theColor)
	{
		backgroundColor = theColor;
	}

	@Override
	public void setBottomMargin(int theBottomMargin)
	{
		bottomMargin = theBottomMargin;
	}
	
	@Override
	public void setBottomMarginPainter(GapPainter theBottomMarginPainter)
	{
		bottomMarginPainter = theBottomMarginPainter;
	}
}
