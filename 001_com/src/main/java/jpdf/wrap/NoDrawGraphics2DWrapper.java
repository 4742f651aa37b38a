/*
 * NoDrawGraphics2DWrapper builds on Graphics2DWrapper and overrides each drawing and filling
 * method with an empty body, while every state, query and dispose call stays inherited and reaches
 * the target. Both create methods are overridden so that child graphics also draw nothing.
 */
package jpdf.wrap;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;

/*
 *  A Type 2 (wrapper) Graphics2D instance that draws nothing. All drawing and filling calls are
 *  dropped, while the state calls (transform, clip, font, color, hints ...) and the queries are
 *  delegated, so code run through it computes and measures exactly as it would when drawing.
 *  Image drawing reports the image as completely drawn.
 */

public class NoDrawGraphics2DWrapper extends Graphics2DWrapper
{
   /*
    *  Create a NoDrawGraphics2DWrapper around the passed Graphics2D instance.
    */
   public NoDrawGraphics2DWrapper(Graphics2D theTargetGraphics)
   { super(theTargetGraphics); }

   /**
    * clearRect paints the background color, so it counts as drawing and is dropped, while
    * setBackground still reaches the target.
    */
   public void clearRect(int x, int y, int width, int height)
   { }

   /**
    * Copying an area changes pixels, so it is dropped along with the other drawing calls.
    */
   public void copyArea(int x, int y, int width, int height, int destX, int destY)
   { }

   /**
    * Without this override the inherited create would return a plain Graphics2DWrapper, and
    * anything painted through the child would reach the target. Dispose is not overridden, so
    * disposing a child still releases its own target.
    */
   public Graphics create()
   { return new NoDrawGraphics2DWrapper((Graphics2D) TARGET_GRAPHICS.create()); }

   public Graphics create(int theX, int theY, int theWidth, int theHeight)
   { return new NoDrawGraphics2DWrapper((Graphics2D) TARGET_GRAPHICS.create(theX, theY, theWidth, theHeight)); }

   public void draw(Shape theShape)
   { }

   /**
    * This must be dropped here because the base class hands the whole call to the target instead
    * of composing it from fillRect.
    */
   public void draw3DRect(int theX, int theY, int theWidth, int theHeight, boolean isRaised)
   { }

   public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle)
   { }

   public void drawBytes(byte[] data, int offset, int length, int x, int y)
   { }

   public void drawChars(char[] data, int offset, int length, int x, int y)
   { }

   public void drawGlyphVector(GlyphVector theGlyphVector, float theX, float theY)
   { }

   /**
    * Returning true tells callers the image is fully drawn, so none waits for loading; the
    * observer is never called.
    */
   public boolean drawImage(Image img, int x, int y, ImageObserver observer)
   { return true; }

   public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer)
   { return true; }

   public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer)
   { return true; }

   public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor,
                            ImageObserver observer)
   { return true; }

   public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
                            int sx1, int sy1, int sx2, int sy2, ImageObserver observer)
   { return true; }

   public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
                            int sx1, int sy1, int sx2, int sy2, Color bgcolor,
                            ImageObserver observer)
   { return true; }

   public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs)
   { return true; }

   /**
    * This variant returns nothing, so dropping it needs no answer for callers.
    */
   public void drawImage(BufferedImage img, BufferedImageOp op, int theX, int theY)
   { }

   public void drawLine(int x1, int y1, int x2, int y2)
   { }

   public void drawOval(int x, int y, int width, int height)
   { }

   public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints)
   { }

   public void drawPolygon(Polygon p)
   { }

   public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints)
   { }

   public void drawRect(int x, int y, int width, int height)
   { }

   public void drawRenderableImage(RenderableImage img, AffineTransform xform)
   { }

   public void drawRenderedImage(RenderedImage img, AffineTransform xform)
   { }

   public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
   { }

   /**
    * The styled-text overloads are dropped as well, so no form of drawString reaches the target.
    */
   public void drawString(AttributedCharacterIterator iterator, int x, int y)
   { }

   public void drawString(AttributedCharacterIterator iterator, float x, float y)
   { }

   public void drawString(String str, int x, int y)
   { }

   public void drawString(String str, float x, float y)
   { }

   /**
    * Filling a shape is dropped, but setPaint and setComposite before it still change the target's
    * state.
    */
   public void fill(Shape s)
   { }

   public void fill3DRect(int x, int y, int width, int height, boolean raised)
   { }

   public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle)
   { }

   public void fillOval(int x, int y, int width, int height)
   { }

   public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints)
   { }

   public void fillPolygon(Polygon p)
   { }

   public void fillRect(int x, int y, int width, int height)
   { }

   /**
    * Every fill and draw variant inherited from Graphics2DWrapper is overridden in this class, so
    * the target receives only state changes and queries.
    */
   public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
   { }
}
