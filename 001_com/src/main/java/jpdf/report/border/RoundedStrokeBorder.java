/*
 * Paints one rounded rectangle in the inherited stroke and color. The no-argument form uses a
 * black 1-pixel stroke and a corner arc diameter of 10.
 */
package jpdf.report.border;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

public class RoundedStrokeBorder extends AbstractStrokeBorder
{
	private final int CORNER_ARC_DIAMETER;
	
	public RoundedStrokeBorder()
	{
		this(new BasicStroke(), Color.BLACK, 10);
	}
	
	public RoundedStrokeBorder(int theCornerArcDiameter)
	{
		this(new BasicStroke(), Color.BLACK, theCornerArcDiameter);
	}
	
	public RoundedStrokeBorder(BasicStroke theBorderStroke, Color theBorderColor, int theCornerArcDiameter)
	{
		super(theBorderStroke, theBorderColor);
		CORNER_ARC_DIAMETER = theCornerArcDiameter;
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
		
		// The box starts one pixel in from the left, is two pixels narrower and one pixel shorter.
		// The same diameter is used for arc width and height, so the corners are circular.
		the2DGraphics.drawRoundRect(theX + 1, theY, theWidth - 2, theHeight - 1, CORNER_ARC_DIAMETER,
				CORNER_ARC_DIAMETER);
		
		the2DGraphics.setColor(theOldColor);
		the2DGraphics.setStroke(theOldStroke);
	}
}
