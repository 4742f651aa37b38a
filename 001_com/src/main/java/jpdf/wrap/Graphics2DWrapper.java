/*
 * Graphics2DWrapper delegates every Graphics and Graphics2D call straight to one target Graphics2D
 * and keeps no drawing state of its own. Color, font, clip, transform, hints and composite all
 * live in the target, so each getter reports what earlier setters passed through this wrapper or
 * through the target directly. Each overload goes to the target on its own and never to another
 * overload of this class. A subclass that changes one call must therefore override every overload
 * and every composite call that draws the same way, as well as both create methods so that child
 * graphics keep its behavior. EllipsisEliminatorGraphics2DWrapper, NoAlphaGraphics2DWrapper and
 * NoDrawGraphics2DWrapper are such subclasses.
 */
package jpdf.wrap;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/*
 *  A Type 2 (wrapper) Graphics2D instance that delegates every method call to a target
 *  Graphics2D instance. Subclasses override the calls whose effect they change, for example to
 *  suppress drawing or to log the calls.
 */

public class Graphics2DWrapper extends Graphics2D
{
   /**
    * The Graphics2D that all calls are delegated to.
    */
   protected final Graphics2D TARGET_GRAPHICS;

   /*
    *  Create a Graphics2DWrapper which draws to the passed Graphics2D instance.
    */
   public Graphics2DWrapper(Graphics2D theTargetGraphics)
   {
      // Rejecting null here makes a missing target fail when the wrapper is built rather than at
      // its first delegated call.
      if (theTargetGraphics == null)
         throw new IllegalArgumentException("The target graphics must not be null.");
      // The target is final, so a wrapper draws to the same Graphics2D for its whole life; a
      // different target needs a new wrapper.
      TARGET_GRAPHICS= theTargetGraphics;
   }

   //  Graphics methods

   public void clearRect(int x, int y, int width, int height)
   { TARGET_GRAPHICS.clearRect(x, y, width, height); }

   /**
    * The target intersects this rectangle with its current clip, so the clip can only shrink here;
    * setClip replaces it instead.
    */
   public void clipRect(int x, int y, int width, int height)
   { TARGET_GRAPHICS.clipRect(x, y, width, height); }

   /**
    * The target copies its own pixels, so in a subclass that drops drawing, pixels painted before
    * the wrapper was applied are still copied.
    */
   public void copyArea(int x, int y, int width, int height, int destX, int destY)
   { TARGET_GRAPHICS.copyArea(x, y, width, height, destX, destY); }

   /*
    *  The created Graphics is wrapped again, so drawing through it is delegated the same way.
    */
   public Graphics create()
   { return new Graphics2DWrapper((Graphics2D) TARGET_GRAPHICS.create()); }

   /**
    * The child's origin is moved to theX, theY and it is clipped to the given size by the target,
    * and it is wrapped as a plain Graphics2DWrapper. A subclass that does not override this method
    * hands out children without its own behavior.
    */
   public Graphics create(int theX, int theY, int theWidth, int theHeight)
   { return new Graphics2DWrapper((Graphics2D) TARGET_GRAPHICS.create(theX, theY, theWidth, theHeight)); }

   /**
    * This releases the target itself, so neither the wrapper nor the target may be used
    * afterwards. A child from create has its own target, and disposing it leaves this one usable.
    */
   public void dispose()
   { TARGET_GRAPHICS.dispose(); }

   public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle)
   { TARGET_GRAPHICS.drawArc(x, y, width, height, startAngle, arcAngle); }

   public void drawBytes(byte[] data, int offset, int length, int x, int y)
   { TARGET_GRAPHICS.drawBytes(data, offset, length, x, y); }

   public void drawChars(char[] data, int offset, int length, int x, int y)
   { TARGET_GRAPHICS.drawChars(data, offset, length, x, y); }

   /**
    * Each drawImage variant returns the target's answer, which is false while the image is still
    * loading and the observer will be called back.
    */
   public boolean drawImage(Image img, int x, int y, ImageObserver observer)
   { return TARGET_GRAPHICS.drawImage(img, x, y, observer); }

   public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer)
   { return TARGET_GRAPHICS.drawImage(img, x, y, width, height, observer); }

   public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer)
   { return TARGET_GRAPHICS.drawImage(img, x, y, bgcolor, observer); }

   public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor,
                            ImageObserver observer)
   { return TARGET_GRAPHICS.drawImage(img, x, y, width, height, bgcolor, observer); }

   public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
                            int sx1, int sy1, int sx2, int sy2, ImageObserver observer)
   { return TARGET_GRAPHICS.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer); }

   public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
                            int sx1, int sy1, int sx2, int sy2, Color bgcolor,
                            ImageObserver observer)
   { return TARGET_GRAPHICS.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer); }

   public void drawLine(int x1, int y1, int x2, int y2)
   { TARGET_GRAPHICS.drawLine(x1, y1, x2, y2); }

   public void drawOval(int x, int y, int width, int height)
   { TARGET_GRAPHICS.drawOval(x, y, width, height); }

   public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints)
   { TARGET_GRAPHICS.drawPolygon(xPoints, yPoints, nPoints); }

   public void drawPolygon(Polygon p)
   { TARGET_GRAPHICS.drawPolygon(p); }

   public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints)
   { TARGET_GRAPHICS.drawPolyline(xPoints, yPoints, nPoints); }

   public void drawRect(int x, int y, int width, int height)
   { TARGET_GRAPHICS.drawRect(x, y, width, height); }

   public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
   { TARGET_GRAPHICS.drawRoundRect(x, y, width, height, arcWidth, arcHeight); }

   /**
    * The AttributedCharacterIterator overloads are separate from the String overloads, so
    * overriding only the String forms leaves styled text drawn unchanged.
    */
   public void drawString(AttributedCharacterIterator iterator, int x, int y)
   { TARGET_GRAPHICS.drawString(iterator, x, y); }

   /**
    * A subclass overriding this int form must also override the float form at its own declaration,
    * because neither calls the other.
    */
   public void drawString(String str, int x, int y)
   { TARGET_GRAPHICS.drawString(str, x, y); }

   public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle)
   { TARGET_GRAPHICS.fillArc(x, y, width, height, startAngle, arcAngle); }

   public void fillOval(int x, int y, int width, int height)
   { TARGET_GRAPHICS.fillOval(x, y, width, height); }

   public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints)
   { TARGET_GRAPHICS.fillPolygon(xPoints, yPoints, nPoints); }

   public void fillPolygon(Polygon p)
   { TARGET_GRAPHICS.fillPolygon(p); }

   public void fillRect(int x, int y, int width, int height)
   { TARGET_GRAPHICS.fillRect(x, y, width, height); }

   public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
   { TARGET_GRAPHICS.fillRoundRect(x, y, width, height, arcWidth, arcHeight); }

   public Shape getClip()
   { return TARGET_GRAPHICS.getClip(); }

   public Rectangle getClipBounds()
   { return TARGET_GRAPHICS.getClipBounds(); }

   /**
    * The target fills the passed rectangle with the clip bounds and returns it.
    */
   public Rectangle getClipBounds(Rectangle r)
   { return TARGET_GRAPHICS.getClipBounds(r); }

   public Color getColor()
   { return TARGET_GRAPHICS.getColor(); }

   public Font getFont()
   { return TARGET_GRAPHICS.getFont(); }

   /**
    * Font metrics come from the target, so text measured through any subclass measures exactly as
    * on the target.
    */
   public FontMetrics getFontMetrics()
   { return TARGET_GRAPHICS.getFontMetrics(); }

   public FontMetrics getFontMetrics(Font f)
   { return TARGET_GRAPHICS.getFontMetrics(f); }

   /**
    * The test runs against the target's clip in user space, which includes every translate or
    * scale made through this wrapper.
    */
   public boolean hitClip(int x, int y, int width, int height)
   { return TARGET_GRAPHICS.hitClip(x, y, width, height); }

   public void setClip(Shape clip)
   { TARGET_GRAPHICS.setClip(clip); }

   public void setClip(int x, int y, int width, int height)
   { TARGET_GRAPHICS.setClip(x, y, width, height); }

   public void setColor(Color theColor)
   { TARGET_GRAPHICS.setColor(theColor); }

   public void setFont(Font font)
   { TARGET_GRAPHICS.setFont(font); }

   public void setPaintMode()
   { TARGET_GRAPHICS.setPaintMode(); }

   /**
    * XOR mode and paint mode are switched on the target and stay in effect for every later call
    * through any wrapper around it.
    */
   public void setXORMode(Color theColor)
   { TARGET_GRAPHICS.setXORMode(theColor); }

   /**
    * This shifts the target's transform, so later calls and getTransform see the moved origin,
    * whether they come through this wrapper or the target.
    */
   public void translate(int x, int y)
   { TARGET_GRAPHICS.translate(x, y); }

   //  Graphics2D methods

   public void addRenderingHints(Map theHints)
   { TARGET_GRAPHICS.addRenderingHints(theHints); }

   /**
    * Like clipRect, this intersects the target's clip with the shape rather than replacing it.
    */
   public void clip(Shape theShape)
   { TARGET_GRAPHICS.clip(theShape); }

   public void draw(Shape theShape)
   { TARGET_GRAPHICS.draw(theShape); }

   /**
    * The target draws the whole 3D rectangle itself, so it does not pass through this wrapper's
    * setColor or fillRect; fill3DRect behaves the same way.
    */
   public void draw3DRect(int theX, int theY, int theWidth, int theHeight, boolean isRaised)
   { TARGET_GRAPHICS.draw3DRect(theX, theY, theWidth, theHeight, isRaised); }

   public void drawGlyphVector(GlyphVector theGlyphVector, float theX, float theY)
   { TARGET_GRAPHICS.drawGlyphVector(theGlyphVector, theX, theY); }

   public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs)
   { return TARGET_GRAPHICS.drawImage(img, xform, obs); }

   public void drawImage(BufferedImage img, BufferedImageOp op, int theX, int theY)
   { TARGET_GRAPHICS.drawImage(img, op, theX, theY); }

   public void drawRenderableImage(RenderableImage img, AffineTransform xform)
   { TARGET_GRAPHICS.drawRenderableImage(img, xform); }

   public void drawRenderedImage(RenderedImage img, AffineTransform xform)
   { TARGET_GRAPHICS.drawRenderedImage(img, xform); }

   /**
    * This is the float counterpart of the int drawString and must be overridden together with it.
    */
   public void drawString(String str, float x, float y)
   { TARGET_GRAPHICS.drawString(str, x, y); }

   public void drawString(AttributedCharacterIterator iterator, float x, float y)
   { TARGET_GRAPHICS.drawString(iterator, x, y); }

   public void fill(Shape s)
   { TARGET_GRAPHICS.fill(s); }

   public void fill3DRect(int x, int y, int width, int height, boolean raised)
   { TARGET_GRAPHICS.fill3DRect(x, y, width, height, raised); }

   public Color getBackground()
   { return TARGET_GRAPHICS.getBackground(); }

   public Composite getComposite()
   { return TARGET_GRAPHICS.getComposite(); }

   public GraphicsConfiguration getDeviceConfiguration()
   { return TARGET_GRAPHICS.getDeviceConfiguration(); }

   public FontRenderContext getFontRenderContext()
   { return TARGET_GRAPHICS.getFontRenderContext(); }

   public Paint getPaint()
   { return TARGET_GRAPHICS.getPaint(); }

   /**
    * Hints are read from the target, so hints set through addRenderingHints or setRenderingHints
    * are visible here.
    */
   public Object getRenderingHint(RenderingHints.Key hintKey)
   { return TARGET_GRAPHICS.getRenderingHint(hintKey); }

   public RenderingHints getRenderingHints()
   { return TARGET_GRAPHICS.getRenderingHints(); }

   public Stroke getStroke()
   { return TARGET_GRAPHICS.getStroke(); }

   /**
    * The transform reported is the target's full current transform, including any scaling the
    * print system set up before the wrapper was built.
    */
   public AffineTransform getTransform()
   { return TARGET_GRAPHICS.getTransform(); }

   /**
    * The test uses the target's transform, clip and stroke, as the target holds all of them.
    */
   public boolean hit(Rectangle rect, Shape s, boolean onStroke)
   { return TARGET_GRAPHICS.hit(rect, s, onStroke); }

   public void rotate(double theta)
   { TARGET_GRAPHICS.rotate(theta); }

   public void rotate(double theta, double x, double y)
   { TARGET_GRAPHICS.rotate(theta, x, y); }

   public void scale(double sx, double sy)
   { TARGET_GRAPHICS.scale(sx, sy); }

   public void setBackground(Color theColor)
   { TARGET_GRAPHICS.setBackground(theColor); }

   public void setComposite(Composite comp)
   { TARGET_GRAPHICS.setComposite(comp); }

   public void setPaint(Paint paint)
   { TARGET_GRAPHICS.setPaint(paint); }

   public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue)
   { TARGET_GRAPHICS.setRenderingHint(hintKey, hintValue); }

   /**
    * Unlike addRenderingHints, which merges the given hints into the current ones, this replaces
    * all of the target's hints with the given map.
    */
   public void setRenderingHints(Map hints)
   { TARGET_GRAPHICS.setRenderingHints(hints); }

   public void setStroke(Stroke s)
   { TARGET_GRAPHICS.setStroke(s); }

   /**
    * This overwrites the target's transform, so every translate, scale, rotate or shear made
    * earlier through this wrapper is lost.
    */
   public void setTransform(AffineTransform Tx)
   { TARGET_GRAPHICS.setTransform(Tx); }

   public void shear(double shx, double shy)
   { TARGET_GRAPHICS.shear(shx, shy); }

   public void transform(AffineTransform Tx)
   { TARGET_GRAPHICS.transform(Tx); }

   /**
    * This double form changes the same target transform as the int translate above.
    */
   public void translate(double tx, double ty)
   { TARGET_GRAPHICS.translate(tx, ty); }
}
