package jpdf.wrap;

import java.awt.Graphics;
import java.awt.Graphics2D;

/*
 *  A Type 2 (wrapper) Graphics2D instance that draws strings without a trailing ellipsis.
 *  When a component is printed scaled, its text can measure a little wider than on the screen,
 *  so that Swing shortens it and appends "...". This wrapper drops such an ellipsis, so that
 *  the text is printed without it.
 */

public class EllipsisEliminatorGraphics2DWrapper extends Graphics2DWrapper
{
   /**
    * The ellipsis that Swing appends to shortened text.
    */
   private static final String ELLIPSIS= "...";

   /*
    *  Create an EllipsisEliminatorGraphics2DWrapper which draws to the passed Graphics2D
    *  instance.
    */
   public EllipsisEliminatorGraphics2DWrapper(Graphics2D theTargetGraphics)
   { super(theTargetGraphics); }

   /**
    * Both create methods are overridden so that child graphics keep dropping the ellipsis. The
    * inherited ones would return a plain Graphics2DWrapper.
    */
   public Graphics create()
   { return new EllipsisEliminatorGraphics2DWrapper((Graphics2D) TARGET_GRAPHICS.create()); }

   public Graphics create(int theX, int theY, int theWidth, int theHeight)
   { return new EllipsisEliminatorGraphics2DWrapper((Graphics2D) TARGET_GRAPHICS.create(theX, theY, theWidth, theHeight)); }

   /**
    * Only the two String overloads strip the ellipsis. drawChars, attributed text and glyph
    * vectors reach the target unchanged.
    */
   public void drawString(String str, int x, int y)
   { TARGET_GRAPHICS.drawString(eliminateEllipsis(str), x, y); }

   public void drawString(String str, float x, float y)
   { TARGET_GRAPHICS.drawString(eliminateEllipsis(str), x, y); }

   /*
    *  Returns the string without a trailing ellipsis. A string that is nothing but the ellipsis
    *  is returned unchanged, as it is not shortened text.
    */
   protected static String eliminateEllipsis(String theString)
   {
      // The length check keeps "..." alone intact, and null passes through to the target. For
      // example, "Total..." becomes "Total".
      if ((theString != null) && (theString.length() > ELLIPSIS.length()) && theString.endsWith(ELLIPSIS))
         return theString.substring(0, theString.length() - ELLIPSIS.length());
      return theString;
   }
}
