/*
 * Base for borders drawn with one stroke and one color. Subclasses do the painting, while this
 * class turns the stroke's width into the whole-pixel inset it reports on every side.
 */
package jpdf.report.border;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

public abstract class AbstractStrokeBorder extends AbstractBorder
{
	final BasicStroke BORDER_STROKE;
	final Color BORDER_COLOR;
	
	final int BORDER_THICKNESS;
	
	public AbstractStrokeBorder(float theStrokeThickness, Color theBorderColor)
	{
		this(new BasicStroke(theStrokeThickness), theBorderColor);
	}
	
	public AbstractStrokeBorder(BasicStroke theBorderStroke, Color theBorderColor)
	{
		BORDER_STROKE = theBorderStroke;
		BORDER_COLOR = theBorderColor;
		// Rounds the line width up unless the fraction is below 0.1: a width of 1.5 gives (int)
		// 2.4 = 2, while 1.05 gives (int) 1.95 = 1.
		BORDER_THICKNESS = (int) (theBorderStroke.getLineWidth() + 0.9f);
	}
	
	@Override
	public Insets getBorderInsets(Component theComponent)
	{
		return new Insets(BORDER_THICKNESS, BORDER_THICKNESS, BORDER_THICKNESS, BORDER_THICKNESS);
	}
	
	@Override
	public Insets getBorderInsets(Component theComponent, Insets theInsets)
	{
		int theThickness = BORDER_THICKNESS;
		theInsets.bottom = theThickness;
		theInsets.right = theThickness;
		theInsets.top = theThickness;
		theInsets.left = theThickness;
		return theInsets;
	}
}
