/*
 * Draws stroke lines on any chosen set of the four sides, with insets that match: a side that is
 * drawn reserves the inherited thickness, and one that is not reserves zero. Every constructor
 * without side flags draws only the bottom edge, in black unless a color is given. Painting sets
 * the stroke and color, draws the chosen lines, then restores the previous graphics state.
 */
package jpdf.report.border;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Stroke;

public class SideStrokeBorder extends AbstractStrokeBorder
{
	/**
	 * Side flags are fixed at construction. Both inset methods and painting read them, so they
	 * always agree on which edges exist.
	 */
	private final boolean ON_TOP;
	private final boolean ON_LEFT;
	private final boolean ON_BOTTOM;
	private final boolean ON_RIGHT;
	
	public SideStrokeBorder()
	{
		this(new BasicStroke(), Color.BLACK, false, false, true, false);
	}
	
	public SideStrokeBorder(float theStrokeThickness)
	{
		this(new BasicStroke(theStrokeThickness), Color.BLACK, false, false, true, false);
	}
	
	public SideStrokeBorder(float theStrokeThickness, Color theBorderColor)
	{
		this(new BasicStroke(theStrokeThickness), theBorderColor, false, false, true, false);
	}
	
	public SideStrokeBorder(float theStrokeThickness, Color theBorderColor, boolean isOnTop, boolean isOnLeft,
				boolean isOnBottom, boolean isOnRight)
	{
		this(new BasicStroke(theStrokeThickness), theBorderColor, isOnTop, isOnLeft, isOnBottom, isOnRight);
	}
	
	public SideStrokeBorder(BasicStroke theBorderStroke)
	{
		this(theBorderStroke, Color.BLACK, false, false, true, false);
	}
	
	public SideStrokeBorder(BasicStroke theBorderStroke, Color theBorderColor)
	{
		this(theBorderStroke, theBorderColor, false, false, true, false);
	}
	
	public SideStrokeBorder(float theStrokeThickness, boolean isOnTop, boolean isOnLeft, boolean isOnBottom,
			boolean isOnRight)
	{
		this(new BasicStroke(theStrokeThickness), Color.BLACK, isOnTop, isOnLeft, isOnBottom, isOnRight);
	}
	
	public SideStrokeBorder(BasicStroke theBorderStroke, Color theBorderColor, boolean isOnTop, boolean isOnLeft,
			boolean isOnBottom, boolean isOnRight)
	{
		super(theBorderStroke, theBorderColor);
		
		ON_TOP = isOnTop;
		ON_LEFT = isOnLeft;
		ON_BOTTOM = isOnBottom;
		ON_RIGHT = isOnRight;
	}
	
	@Override
	public Insets getBorderInsets(Component theComponent)
	{
		int theTopThickness = ON_TOP ? BORDER_THICKNESS : 0;
		int theLeftThickness = ON_LEFT ? BORDER_THICKNESS : 0;
		int theBottomThickness = ON_BOTTOM ? BORDER_THICKNESS : 0;
		int theRightThickness = ON_RIGHT ? BORDER_THICKNESS : 0;
		
		return new Insets(theTopThickness, theLeftThickness, theBottomThickness, theRightThickness);
	}
	
	@Override
	public Insets getBorderInsets(Component theComponent, Insets theInsets)
	{
		// Fills in and returns the caller's Insets object instead of creating a new one, as the
		// one-argument form does.
		theInsets.top = ON_TOP ? BORDER_THICKNESS : 0;
		theInsets.left = ON_LEFT ? BORDER_THICKNESS : 0;
		theInsets.bottom = ON_BOTTOM ? BORDER_THICKNESS : 0;
		theInsets.right = ON_RIGHT ? BORDER_THICKNESS : 0;
		return theInsets;
	}
	
	@Override
	public void paintBorder(Component theComponent, Graphics theGraphics,
				int theX, int theY, int theWidth, int theHeight)
	{
		Graphics2D the2DGraphics = (Graphics2D) theGraphics;
		
		Stroke theOldStroke = the2DGraphics.getStroke();
		Color theOldColor = the2DGraphics.getColor();
		
		// Line endpoints sit one pixel inside the left and top, and two pixels short of the width
		// and height. For x 0 and width 100, lines run from x 1 to x 98.
		int theX_1 = theX + 1;
		int theX_2 = theX + theWidth - 2;
		int theY_1 = theY + 1;
		int theY_2 = theY + theHeight - 2;
		
		the2DGraphics.setColor(BORDER_COLOR);
		the2DGraphics.setStroke(BORDER_STROKE);
		
		// Each side is drawn on its own, so adjacent lines share a corner point: top and left both
		// start at (theX_1, theY_1).
		if(ON_TOP)
		{
			the2DGraphics.drawLine(theX_1, theY_1, theX_2, theY_1);
		}
		
		if(ON_LEFT)
		{
			the2DGraphics.drawLine(theX_1, theY_1, theX_1, theY_2);
		}
			
		if(ON_BOTTOM)
		{
			the2DGraphics.drawLine(theX_1, theY_2, theX_2, theY_2);
		}
		
		if(ON_RIGHT)
		{
			the2DGraphics.drawLine(theX_2, theY_1, theX_2, theY_2);
		}
		
		// Restoring color and stroke keeps this border's settings from carrying into later
		// painting on the same Graphics.
		the2DGraphics.setColor(theOldColor);
		the2DGraphics.setStroke(theOldStroke);
	}
}
