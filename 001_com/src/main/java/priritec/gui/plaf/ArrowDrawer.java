/*
 * Paints small arrows pointing down, left, right or up, each built from one-pixel lines on a
 * Graphics. The public drawBasic methods translate the Graphics to an anchor, either given
 * directly or worked out from the button's size. They then call a protected triangle routine that
 * draws relative to the origin, and translate back by the same amount. Solid triangles use one
 * colour. The tricolor ones draw a light edge and a dark edge, optionally over a body filled first
 * in a third colour.
 */
package priritec.gui.plaf;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.AbstractButton;

public class ArrowDrawer
{
    /**
     * For a height of 6, the rows run from theArrowY to theArrowY + 5, and the widest row runs
     * from theArrowX - 3 to theArrowX + 7.
     */
    public static void drawBasicDownArrow(Graphics theGraphics,
        Color theColor, int theArrowHeight,
        int theArrowX, int theArrowY)
    {
        // Graphics.translate accumulates, so the reverse translate below must mirror this one
        // exactly, or everything the caller paints afterwards is shifted.
        theGraphics.translate(theArrowX, theArrowY);
        drawDownTriangle(theGraphics, theColor, theArrowHeight);
        theGraphics.translate(-theArrowX, -theArrowY);
    }
    
    public static void drawBasicDownArrow(Graphics theGraphics,
        AbstractButton theButton, Color theColor, int theArrowHeight)
    {
        int theArrowX = 0;
        int theArrowY = 0;
        
        // Example: a 20 by 20 button with height 6 gives the anchor (7, 7). The rows fill y 7 to
        // 12, and the widest runs from x 4 to 14.
        theArrowX = (theButton.getWidth() - theArrowHeight) / 2;
        theArrowY = (theButton.getHeight() - theArrowHeight) / 2;
        theGraphics.translate(theArrowX, theArrowY);
        drawDownTriangle(theGraphics, theColor, theArrowHeight);
        theGraphics.translate(-theArrowX, -theArrowY);
    }
    
    /**
     * Columns run leftward from theArrowX: the tallest is at theArrowX and the point is
     * theArrowHeight - 1 pixels to its left.
     */
    public static void drawBasicLeftArrow(Graphics theGraphics,
        Color theColor, int theArrowHeight, int theArrowX, int theArrowY)
    {
        theGraphics.translate(theArrowX, theArrowY);
        drawLeftTriangle(theGraphics, theColor, theArrowHeight);
        theGraphics.translate(-theArrowX, -theArrowY);
    }
    
    public static void drawBasicLeftArrow(Graphics theGraphics,
        AbstractButton theButton, Color theColor, int theArrowHeight)
    {
        int theArrowX = 0;
        int theArrowY = 0;
        
        // Here x is the button's centre line itself, because the left triangle grows toward
        // negative x. Example: a 20 by 20 button with height 6 gives the anchor (10, 9), columns
        // from x 10 down to 5, the tallest spanning y 6 to 16, and the point at y 11.
        theArrowX = theButton.getWidth() / 2;
        theArrowY = theButton.getHeight() / 2 - 1;
        theGraphics.translate(theArrowX, theArrowY);
        drawLeftTriangle(theGraphics, theColor, theArrowHeight);
        theGraphics.translate(-theArrowX, -theArrowY);
    }
    
    public static void drawBasicRightArrow(Graphics theGraphics,
        Color theColor, int theArrowHeight, int theArrowX, int theArrowY)
    {
        theGraphics.translate(theArrowX, theArrowY);
        drawRightTriangle(theGraphics, theColor, theArrowHeight);
        theGraphics.translate(-theArrowX, -theArrowY);
    }
    
    public static void drawBasicRightArrow(Graphics theGraphics,
        AbstractButton theButton, Color theColor, int theArrowHeight)
    {
        int theArrowX = 0;
        int theArrowY = 0;
        
        // Example: a 20 by 20 button with height 6 gives the anchor (7, 9), columns from x 7 to
        // 12, and the point at (12, 11).
        theArrowX = (theButton.getWidth() - theArrowHeight) / 2;
        theArrowY = theButton.getHeight() / 2 - 1;
        theGraphics.translate(theArrowX, theArrowY);
        drawRightTriangle(theGraphics, theColor, theArrowHeight);
        theGraphics.translate(-theArrowX, -theArrowY);
    }
    
    public static void drawBasicUpArrow(Graphics theGraphics,
        Color theColor, int theArrowHeight, int theArrowX, int theArrowY)
    {        
        // The base row sits theArrowHeight / 2 below theArrowY and the rows climb from there. For
        // a height of 6, the base is at theArrowY + 3 and the point at theArrowY - 2.
        theGraphics.translate(theArrowX, theArrowY + theArrowHeight / 2);
        drawUpTriangle(theGraphics, theColor, theArrowHeight);
        theGraphics.translate(-theArrowX, -(theArrowY + theArrowHeight / 2));
    }
    
    public static void drawBasicUpArrow(Graphics theGraphics,
        AbstractButton theButton, Color theColor, int theArrowHeight)
    {
        int theArrowX = 0;
        int theArrowY = 0;
        
        theArrowX = (theButton.getWidth() - theArrowHeight) / 2;
        // Up triangles grow toward negative y, so the base row sits at the bottom of the centred
        // band of rows that the down arrow fills.
        theArrowY = (theButton.getHeight() - theArrowHeight) / 2 + theArrowHeight - 1;
        // Example: a 20 by 20 button with height 6 gives the anchor (7, 12), with rows from y 12
        // up to 7.
        theGraphics.translate(theArrowX, theArrowY);
        drawUpTriangle(theGraphics, theColor, theArrowHeight);
        theGraphics.translate(-theArrowX, -theArrowY);
    }
    
    protected static void drawDownTriangle(Graphics theGraphics,
        Color theTriangleBodyColor, int theTriangleHeight)
    {
        // Fills theHeight rows downward from y = 0, each row one pixel
        // narrower on both sides, ending in a point at theMidpointX.
        int theMidpointX = theTriangleHeight / 2 - 1;
        int theTriangleY = 0;
                
        theGraphics.setColor(theTriangleBodyColor);
        // Example: a height of 6 gives midpoint 2. The first row spans x -3 to 7 (11 pixels), and
        // each later row is 2 pixels shorter until row 5 holds the single point at x 2, so the
        // shape reaches left of the origin.
        for (int ii = theTriangleHeight - 1; ii >= 0; ii--)
        {
            theGraphics.drawLine(theMidpointX - ii, theTriangleY,
                theMidpointX + ii, theTriangleY);
            theTriangleY++;
        }
    }
    
    protected static void drawDownTricolorTriangle(Graphics theGraphics,
        Color theLightEdgeColor, Color theDarkEdgeColor,
        int theTriangleHalfHeight)
    {
        // Only the edges are drawn; the interior is left unpainted.
        int theMidpointX = theTriangleHalfHeight / 2 - 1;
        // Example with a half height of 4: the midpoint is 1, the point is at y 8, and the top
        // edge runs from x -4 to 4. Light covers the two top rows and the left slant from (-4, 0)
        // to (1, 8). Dark covers the right slant from (4, 1) to that same point.
        int theTriangleY = 2 * theTriangleHalfHeight;
        int theTriangleX1 = theMidpointX - theTriangleHalfHeight - 1;
        int theTriangleX2 = theMidpointX + theTriangleHalfHeight - 1;
                
        // Draw the light edge of the triangle.
        theGraphics.setColor(theLightEdgeColor);
        theGraphics.drawLine(theTriangleX1, 0, theTriangleX2, 0);
        theGraphics.drawLine(theTriangleX1, 1, theTriangleX2, 1);
        theGraphics.drawLine(theTriangleX1, 0, theMidpointX,
            theTriangleY);
        theGraphics.drawLine(theTriangleX1 + 1, 1, theMidpointX,
            theTriangleY - 1);

        // Draw the dark edge of the triangle.
        theGraphics.setColor(theDarkEdgeColor);
        // These lines are drawn after the light ones, so the pixels they share, such as the point
        // and (4, 1), end up dark.
        theGraphics.drawLine(theMidpointX, theTriangleY - 1,
            theTriangleX2 - 1, 1);        
        theGraphics.drawLine(theMidpointX, theTriangleY,
            theTriangleX2, 1);
    }

    protected static void drawDownTricolorTriangle(Graphics theGraphics,
        Color theTriangleBodyColor, Color theLightEdgeColor,
        Color theDarkEdgeColor, int theTriangleHalfHeight)
    {
        // Fills the body two rows at a time, then draws the edges around it.
        int theMidpointX = theTriangleHalfHeight / 2 - 1;
        int theTriangleY = 0;
        int theTriangleX1 = 0;
        int theTriangleX2 = 0;
                
        theGraphics.setColor(theTriangleBodyColor);
        // Each pass paints two rows of the same width. With a half height of 4 and midpoint 1,
        // rows 0 and 1 span x -2 to 4, rows 2 and 3 span -1 to 3, and rows 4 and 5 span 0 to 2.
        for (int ii = theTriangleHalfHeight - 1; ii >= 1; ii--)
        {
            theTriangleX1 = theMidpointX - ii;
            theTriangleX2 = theMidpointX + ii;
            theGraphics.drawLine(theTriangleX1, theTriangleY,
                theTriangleX2, theTriangleY);
            theTriangleY++;
            theGraphics.drawLine(theTriangleX1, theTriangleY,
                theTriangleX2, theTriangleY);
            theTriangleY++;
        }
        // The loop leaves theTriangleY at 2 * halfHeight - 2. Adding 2 puts the point at 2 *
        // halfHeight, the same spot the edges-only version uses, so both give the same outline.
        theTriangleY += 2;
        theTriangleX1 = theMidpointX - theTriangleHalfHeight - 1;
        theTriangleX2 = theMidpointX + theTriangleHalfHeight - 1;
        
        // Draw the light edge of the triangle.
        theGraphics.setColor(theLightEdgeColor);
        // The edges come after the body, so they overwrite its outer pixels, including the two top
        // rows the body also filled.
        theGraphics.drawLine(theTriangleX1, 0, theTriangleX2, 0);
        theGraphics.drawLine(theTriangleX1, 1, theTriangleX2, 1);
        theGraphics.drawLine(theTriangleX1, 0, theMidpointX,
            theTriangleY);
        theGraphics.drawLine(theTriangleX1 + 1, 1, theMidpointX,
            theTriangleY - 1);

        // Draw the dark edge of the triangle.
        theGraphics.setColor(theDarkEdgeColor);
        theGraphics.drawLine(theMidpointX, theTriangleY - 1,
            theTriangleX2 - 1, 1);        
        theGraphics.drawLine(theMidpointX, theTriangleY,
            theTriangleX2, 1);
    }
        
    protected static void drawLeftTriangle(Graphics theGraphics,
        Color theTriangleBodyColor, int theTriangleHeight)
    {    
        // Fills theHeight columns leftward from x = 0, each column one pixel
        // shorter at both ends, ending in a point at theMidpointY.
        int theMidpointY = theTriangleHeight / 2 - 1;
        int theTriangleX = 0;
                
        theGraphics.setColor(theTriangleBodyColor);
        for (int ii = theTriangleHeight - 1; ii >= 0; ii--)
        {
            theGraphics.drawLine(theTriangleX, theMidpointY - ii,
                theTriangleX, theMidpointY + ii);
            theTriangleX--;
        }
    }

    protected static void drawLeftTricolorTriangle(Graphics theGraphics,
        Color theLightEdgeColor, Color theDarkEdgeColor,
        int theTriangleHalfHeight)
    {    
        // Only the edges are drawn; the interior is left unpainted.
        int theMidpointY = theTriangleHalfHeight / 2 + 1;
        // Example with a half height of 4: the midpoint is y 3, the point is at (-8, 3),
        // theTriangleY1 is -2 and theTriangleY2 is 6. Light is the upper slant from (0, -2) to the
        // point. Dark is the base at x 0 and -1 plus the lower slant from (0, 6). Dark is drawn
        // last, so shared pixels such as (0, -1) and the point end up dark.
        int theTriangleX = -(2 * theTriangleHalfHeight);
        int theTriangleY1 = theMidpointY - theTriangleHalfHeight - 1;
        int theTriangleY2 = theMidpointY + theTriangleHalfHeight - 1;
        
        // Draw the light edge of the triangle.
        theGraphics.setColor(theLightEdgeColor);
        theGraphics.drawLine(0, theTriangleY1, theTriangleX, theMidpointY);
        theGraphics.drawLine(0, theTriangleY1 + 1, theTriangleX + 1,
            theMidpointY);
        
        // Draw the dark edge of the triangle.
        theGraphics.setColor(theDarkEdgeColor);
        theGraphics.drawLine(0, theTriangleY1 + 1, 0, theTriangleY2);
        theGraphics.drawLine(-1, theTriangleY1 + 2, -1, theTriangleY2);
        theGraphics.drawLine(0, theTriangleY2, theTriangleX, theMidpointY);
        theGraphics.drawLine(0, theTriangleY2 - 1, theTriangleX + 1,
            theMidpointY);
    }
    
    protected static void drawLeftTricolorTriangle(Graphics theGraphics,
        Color theTriangleBodyColor, Color theLightEdgeColor,
        Color theDarkEdgeColor, int theTriangleHalfHeight)
    {    
        // Fills the body two columns at a time, then draws the edges around it.
        int theMidpointY = theTriangleHalfHeight / 2 + 1;
        int theTriangleX = 0;
        int theTriangleY1 = 0;
        int theTriangleY2 = 0;
                
        theGraphics.setColor(theTriangleBodyColor);
        // With a half height of 4 and midpoint 3, columns 0 and -1 span y 0 to 6, columns -2 and
        // -3 span 1 to 5, and columns -4 and -5 span 2 to 4.
        for (int ii = theTriangleHalfHeight - 1; ii >= 1; ii--)
        {
            theTriangleY1 = theMidpointY - ii;
            theTriangleY2 = theMidpointY + ii;
            theGraphics.drawLine(theTriangleX, theTriangleY1,
                theTriangleX, theTriangleY2);
            theTriangleX--;
            theGraphics.drawLine(theTriangleX, theTriangleY1,
                theTriangleX, theTriangleY2);
            theTriangleX--;
        }
        // The loop leaves x at -6. This step moves it to -8, the point used by the edges-only
        // version.
        theTriangleX -= 2;
        theTriangleY1 = theMidpointY - theTriangleHalfHeight - 1;
        theTriangleY2 = theMidpointY + theTriangleHalfHeight - 1;
        
        // Draw the light edge of the triangle.
        theGraphics.setColor(theLightEdgeColor);
        theGraphics.drawLine(0, theTriangleY1, theTriangleX, theMidpointY);
        theGraphics.drawLine(0, theTriangleY1 + 1, theTriangleX + 1,
            theMidpointY);
        
        // Draw the dark edge of the triangle.
        theGraphics.setColor(theDarkEdgeColor);
        theGraphics.drawLine(0, theTriangleY1 + 1, 0, theTriangleY2);
        theGraphics.drawLine(-1, theTriangleY1 + 2, -1, theTriangleY2);
        theGraphics.drawLine(0, theTriangleY2, theTriangleX, theMidpointY);
        theGraphics.drawLine(0, theTriangleY2 - 1, theTriangleX + 1,
            theMidpointY);
    }

    protected static void drawRightTriangle(Graphics theGraphics,
        Color theTriangleBodyColor, int theTriangleHeight)
    {
        // Fills theHeight columns rightward from x = 0, each column one pixel
        // shorter at both ends, ending in a point at theMidpointY.
        int theMidpointY = theTriangleHeight / 2 - 1;
        int theTriangleX = 0;
        
        theGraphics.setColor(theTriangleBodyColor);
        // Example: a height of 6 fills columns x 0 to 5. The first spans y -3 to 7, and the last
        // is the single pixel at (5, 2).
        for (int ii = theTriangleHeight - 1; ii >= 0; ii--)
        {
            theGraphics.drawLine(theTriangleX, theMidpointY - ii,
                theTriangleX, theMidpointY + ii);
            theTriangleX++;
        }
    }
    
    protected static void drawRightTricolorTriangle(Graphics theGraphics,
        Color theLightEdgeColor, Color theDarkEdgeColor,
        int theTriangleHalfHeight)
    {
        // Only the edges are drawn; the interior is left unpainted.
        int theMidpointY = theTriangleHalfHeight / 2 + 1;
        // Example with a half height of 4: the midpoint is y 3, the point is at x 8, theTriangleY1
        // is -1 and theTriangleY2 is 6. The dark lower slant is drawn first, then the light upper
        // slant and the base at x 0 and 1, so any pixel both colours touch ends up light.
        int theTriangleX = 2 * theTriangleHalfHeight;
        int theTriangleY1 = theMidpointY - theTriangleHalfHeight;
        int theTriangleY2 = theMidpointY + theTriangleHalfHeight - 1;
        
        // Draw the dark edge of the triangle.
        theGraphics.setColor(theDarkEdgeColor);
        theGraphics.drawLine(2, theTriangleY2 - 1, theTriangleX - 1,
            theMidpointY);
        theGraphics.drawLine(1, theTriangleY2, theTriangleX, theMidpointY);
        
        // Draw the light edge of the triangle.
        theGraphics.setColor(theLightEdgeColor);
        theGraphics.drawLine(0, theTriangleY1, theTriangleX - 1,
            theMidpointY - 1);
        theGraphics.drawLine(0, theTriangleY1 + 1, theTriangleX - 2,
            theMidpointY - 1);
        theGraphics.drawLine(0, theTriangleY1 + 1, 0, theTriangleY2);
        theGraphics.drawLine(1, theTriangleY1 + 2, 1, theTriangleY2 - 1);
    }
    
    protected static void drawRightTricolorTriangle(Graphics theGraphics,
        Color theTriangleBodyColor, Color theLightEdgeColor,
        Color theDarkEdgeColor, int theTriangleHalfHeight)
    {
        // Fills the body two columns at a time, then draws the edges around it.
        int theMidpointY = theTriangleHalfHeight / 2 + 1;
        int theTriangleX = 0;
        int theTriangleY1 = 0;
        int theTriangleY2 = 0;
                
        theGraphics.setColor(theTriangleBodyColor);
        // With a half height of 4 and midpoint 3, columns 0 and 1 span y 0 to 6, columns 2 and 3
        // span 1 to 5, and columns 4 and 5 span 2 to 4.
        for (int ii = theTriangleHalfHeight - 1; ii >= 1; ii--)
        {
            theTriangleY1 = theMidpointY - ii;
            theTriangleY2 = theMidpointY + ii;
            theGraphics.drawLine(theTriangleX, theTriangleY1,
                theTriangleX, theTriangleY2);
            theTriangleX++;
            theGraphics.drawLine(theTriangleX, theTriangleY1,
                theTriangleX, theTriangleY2);
            theTriangleX++;
        }
        // The loop leaves x at 6. This step moves it to 8, the point used by the edges-only
        // version.
        theTriangleX += 2;
        theTriangleY1 = theMidpointY - theTriangleHalfHeight;
        theTriangleY2 = theMidpointY + theTriangleHalfHeight - 1;
        
        // Draw the dark edge of the triangle.
        theGraphics.setColor(theDarkEdgeColor);
        theGraphics.drawLine(2, theTriangleY2 - 1, theTriangleX - 1,
            theMidpointY);
        theGraphics.drawLine(1, theTriangleY2, theTriangleX, theMidpointY);
        
        // Draw the light edge of the triangle.
        theGraphics.setColor(theLightEdgeColor);
        theGraphics.drawLine(0, theTriangleY1, theTriangleX - 1,
            theMidpointY - 1);
        theGraphics.drawLine(0, theTriangleY1 + 1, theTriangleX - 2,
            theMidpointY - 1);
        theGraphics.drawLine(0, theTriangleY1 + 1, 0, theTriangleY2);
        theGraphics.drawLine(1, theTriangleY1 + 2, 1, theTriangleY2 - 1);
    }
    
    protected static void drawUpTriangle(Graphics theGraphics,
        Color theTriangleBodyColor, int theTriangleHeight)
    {
        // Fills theHeight rows upward from y = 0, each row one pixel
        // narrower on both sides, ending in a point at theMidpointX.
        int theMidpointX = theTriangleHeight / 2 - 1;
        int theTriangleY = 0;
                
        theGraphics.setColor(theTriangleBodyColor);
        // Example: a height of 6 puts the base row at y 0, from x -3 to 7, and the point at (2,
        // -5).
        for (int ii = theTriangleHeight - 1; ii >= 0; ii--)
        {
            theGraphics.drawLine(theMidpointX - ii, theTriangleY,
                theMidpointX + ii, theTriangleY);
            theTriangleY--;
        }
    }
    
    protected static void drawUpTricolorTriangle(Graphics theGraphics,
        Color theLightEdgeColor, Color theDarkEdgeColor,
        int theTriangleHalfHeight)
    {
        // Only the edges are drawn; the interior is left unpainted.
        int theMidpointX = theTriangleHalfHeight / 2 - 1;
        // Example with a half height of 4: the midpoint is 1, theTriangleY is -8, and the base
        // runs from x -4 to 4. Light is the left slant from (-4, 0) up to (0, -8). Dark covers the
        // base rows y 0 and -1 and the right slant up to (1, -8).
        int theTriangleY = -(2 * theTriangleHalfHeight);
        int theTriangleX1 = theMidpointX - theTriangleHalfHeight - 1;
        int theTriangleX2 = theMidpointX + theTriangleHalfHeight - 1;
                
        // Draw the light edge of the triangle.
        theGraphics.setColor(theLightEdgeColor);
        theGraphics.drawLine(theTriangleX1, 0, theMidpointX - 1,
            theTriangleY);
        theGraphics.drawLine(theTriangleX1 + 1, -1, theMidpointX,
            theTriangleY - 1);

        // Draw the dark edge of the triangle.
        theGraphics.setColor(theDarkEdgeColor);
        // The dark base rows start one pixel right of the light lines' lower ends, (-4, 0) and
        // (-3, -1), so those light pixels stay uncovered.
        theGraphics.drawLine(theTriangleX1 + 1, 0, theTriangleX2, 0);
        theGraphics.drawLine(theTriangleX1 + 2, -1, theTriangleX2 - 1, -1);        
        theGraphics.drawLine(theMidpointX, theTriangleY - 1,
            theTriangleX2 - 1, -1);
        theGraphics.drawLine(theMidpointX, theTriangleY,
            theTriangleX2, -1);
    }
    
    protected static void drawUpTricolorTriangle(Graphics theGraphics,
        Color theTriangleBodyColor, Color theLightEdgeColor,
        Color theDarkEdgeColor, int theTriangleHalfHeight)
    {
        // Fills the body two rows at a time, then draws the edges around it.
        int theMidpointX = theTriangleHalfHeight / 2 - 1;
        int theTriangleY = 0;
        int theTriangleX1 = 0;
        int theTriangleX2 = 0;
                
        theGraphics.setColor(theTriangleBodyColor);
        // With a half height of 4 and midpoint 1, rows 0 and -1 span x -2 to 4, rows -2 and -3
        // span -1 to 3, and rows -4 and -5 span 0 to 2.
        for (int ii = theTriangleHalfHeight - 1; ii >= 1; ii--)
        {
            theTriangleX1 = theMidpointX - ii;
            theTriangleX2 = theMidpointX + ii;
            theGraphics.drawLine(theTriangleX1, theTriangleY,
                theTriangleX2, theTriangleY);
            theTriangleY--;
            theGraphics.drawLine(theTriangleX1, theTriangleY,
                theTriangleX2, theTriangleY);
            theTriangleY--;
        }
        // The loop leaves theTriangleY at -6. This step moves it to -8, the point used by the
        // edges-only version.
        theTriangleY -= 2;
        theTriangleX1 = theMidpointX - theTriangleHalfHeight - 1;
        theTriangleX2 = theMidpointX + theTriangleHalfHeight - 1;
        
        // Draw the light edge of the triangle.
        theGraphics.setColor(theLightEdgeColor);
        theGraphics.drawLine(theTriangleX1, 0, theMidpointX - 1,
            theTriangleY);
        theGraphics.drawLine(theTriangleX1 + 1, -1, theMidpointX,
            theTriangleY - 1);

        // Draw the dark edge of the triangle.
        theGraphics.setColor(theDarkEdgeColor);
        theGraphics.drawLine(theTriangleX1 + 1, 0, theTriangleX2, 0);
        theGraphics.drawLine(theTriangleX1 + 2, -1, theTriangleX2 - 1, -1);        
        theGraphics.drawLine(theMidpointX, theTriangleY - 1,
            theTriangleX2 - 1, -1);
        theGraphics.drawLine(theMidpointX, theTriangleY,
            theTriangleX2, -1);
    }
}
