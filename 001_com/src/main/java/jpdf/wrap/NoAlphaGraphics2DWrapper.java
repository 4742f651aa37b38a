package jpdf.wrap;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

/*
 *  A Type 2 (wrapper) Graphics2D instance that paints without transparency: colors are set
 *  fully opaque and alpha composites are replaced by their opaque counterparts. This is used for
 *  printers which do not render translucent drawing correctly.
 */

public class NoAlphaGraphics2DWrapper extends Graphics2DWrapper
{
   /*
    *  Create a NoAlphaGraphics2DWrapper which draws to the passed Graphics2D instance.
    */
   public NoAlphaGraphics2DWrapper(Graphics2D theTargetGraphics)
   { super(theTargetGraphics); }

   /**
    * Children created from this wrapper also strip alpha, so components painting through create()
    * stay opaque.
    */
   public Graphics create()
   { return new NoAlphaGraphics2DWrapper((Graphics2D) TARGET_GRAPHICS.create()); }

   public Graphics create(int theX, int theY, int theWidth, int theHeight)
   { return new NoAlphaGraphics2DWrapper((Graphics2D) TARGET_GRAPHICS.create(theX, theY, theWidth, theHeight)); }

   public void setBackground(Color theColor)
   { TARGET_GRAPHICS.setBackground(toOpaqueColor(theColor)); }

   public void setColor(Color theColor)
   { TARGET_GRAPHICS.setColor(toOpaqueColor(theColor)); }

   /*
    *  An alpha composite keeps its rule but loses its extra alpha; other composites are passed
    *  on as they are.
    */
   public void setComposite(Composite comp)
   {
      // getInstance with only the rule yields alpha 1.0, so SRC_OVER at 0.5 becomes plain
      // SRC_OVER.
      if (comp instanceof AlphaComposite)
         comp= AlphaComposite.getInstance(((AlphaComposite) comp).getRule());
      TARGET_GRAPHICS.setComposite(comp);
   }

   /*
    *  A color paint is made opaque; gradient and texture paints are passed on as they are.
    */
   public void setPaint(Paint paint)
   {
      // Only Color paints are converted. Translucent colors inside a gradient or texture reach the
      // target as they are.
      if (paint instanceof Color)
         paint= toOpaqueColor((Color) paint);
      TARGET_GRAPHICS.setPaint(paint);
   }

   /*
    *  Returns the color with an alpha of 255; null and opaque colors are returned unchanged.
    */
   protected static Color toOpaqueColor(Color theColor)
   {
      // For example, (255, 0, 0, 128) becomes (255, 0, 0) with alpha 255. The RGB values are kept
      // rather than blended with the background, so a faint overlay prints at full strength.
      if ((theColor == null) || (theColor.getAlpha() == 255))
         return theColor;
      return new Color(theColor.getRed(), theColor.getGreen(), theColor.getBlue());
   }
}
