/*
 * Outlines the whole component with one rectangle in the inherited stroke and color. When these
 * are not given, it uses black and a 1-pixel stroke.
 */
package jpdf.report.border;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

public class StrokeBorder extends AbstractStrokeBorder
{
	public StrokeBorder()
	{
		super(new BasicStroke(), Color.BLACK);
	}
	
	public StrokeBorder(float theStrokeThickness)
	{
		super(theStrokeThickness, Color.BLACK);
	}
	
	public StrokeBorder(float theStrokeThickness, Color theBorderColor)
	{
		super(theStrokeThickness, theBorderColor);
	}
	
	public StrokeBorder(BasicStroke theBorderStroke)
	{
		super(theBorderStroke, Color.BLACK);
	}
	
	public StrokeBorder(BasicStroke theBorderStroke, Color theBorderColor)
	{
		super(theBorderStroke, theBorderColor);
	}
	
	@Override
	public void paintBorder(Component theComponent, Graphics theGraphics,
				int theX, int theY, int theWidth, int theHeight)
	{
		Graphics2D the2DGraphics = (Graphics2D) theGraphics;
		
		Stroke theOldStroke = the2DGraphics.getStroke();
		Color theOldColor = the2DGraphics.getColor();
		
		the2DGraphics.setColor(BORDER_COLOR);
		the2DGraphics.setStroke(BORDER_STROKE);
		// Inset by one pixel at top and left and shrunk by two. Because drawRect covers width plus
		// one pixels, x 0 with width 100 gives an outline from x 1 to x 99.
		the2DGraphics.drawRect(theX + 1, theY + 1, theWidth - 2, theHeight - 2);
		
		the2DGraphics.setColor(theOldColor);
		the2DGraphics.setStroke(theOldStroke);
	}
}
