/*
 * Wraps a Graphics2D so that each overridden call optionally writes a one-line description to a
 * PrintStream and then forwards the same arguments to TARGET_GRAPHICS, returning any result
 * unchanged. Eleven static switches, each covering one kind of operation, decide which calls are
 * logged. Because the switches are static, changing one affects every instance at once, while each
 * instance keeps its own log stream. Every message goes through log(), which can also append a
 * slice of the current call stack through logWithTrace(). The create() methods pass the log stream
 * to a new wrapper around the target's child graphics, so nested contexts log to the same place.
 */
package jpdf.wrap;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/*
 *  A Type 2 (wrapper) Graphics2D instance that simply logs each method call 
 *  before delegating. This can be extremely handy during debugging, especially when 
 *  trying to examine the drawing order of complex images/containers or the commands
 *  that are being delivered to a Graphics2D instance by a third-party application/
 *  component.
 *
 *  Each of the log[Message] methods of this class must stop and, at least, 
 *  convert its binary arguments into a string. When this is the case, a 
 *  DebugGraphics2DWrapper should never be used in a production environment.
 */

public class DebugGraphics2DWrapper extends Graphics2DWrapper
{
   /**
    * Class-wide switches shared by all instances, one per category of Graphics2D call; with these
    * defaults only text drawing and graphics creation are logged until a static setter changes
    * them.
    */
   private static boolean toLogDrawData= false;
   private static boolean toLogDrawText= true;
   private static boolean toLogDrawGeometry= false;
   private static boolean toLogDrawImage= false;
   private static boolean toLogFillGeometry= false;
   private static boolean toLogCreateGraphics= true;
   private static boolean toLogFontSetting= false;
   private static boolean toLogColorSetting= false;
   private static boolean toLogClipping= false;
   private static boolean toLogTransforms= false;
   private static boolean toLogMiscellaneousOps= false;
   /**
    * When true, log() routes each message through logWithTrace, printing stack frames after the
    * message line.
    */
   private static boolean toIncludeTrace= false;
   /**
    * Upper bound on the stack frames printed per message; logWithTrace clamps it to the real stack
    * length, so large values are harmless.
    */
   private static int maxTraceDepth= 9;

   /**
    * Per-instance destination for messages, unlike the static switches; setLogStream keeps it
    * non-null by falling back to System.out.
    */
   private PrintStream logStream= System.out;

   /*
    *  Create a DebugGraphics2DWrapper which draws to the passed Graphics2D instance and 
    *  prints its log messages to the default stream (System.out). 
    */
   public DebugGraphics2DWrapper(Graphics2D theTargetGraphics)
   { super(theTargetGraphics); }

   /*
    *  Create a DebugGraphics2DWrapper which draws to the passed Graphics2D instance and 
    *  prints its log messages to the named log file. 
    *  A null filename (or a file that cannot be opened) will be interpreted as "standard out".
    */
   public DebugGraphics2DWrapper(Graphics2D theTargetGraphics,
                                 String theLogFile)
   { this(theTargetGraphics, theLogFile, false); }

   /*
    *  Create a DebugGraphics2DWrapper which draws to the passed Graphics2D instance and 
    *  prints its log messages to the named log file.
    *  Specifying isToAppend as true will cause the log messages to be appended to an 
    *  existing file (if possible).
    *  A null filename (or a file that cannot be opened) will be interpreted as "standard out".
    */
   public DebugGraphics2DWrapper(Graphics2D theTargetGraphics,
                                 String logFile,
                                 boolean isToAppend)
   {
      // The superclass must be built first; only afterwards can the log stream be replaced on this
      // instance.
      super(theTargetGraphics);
      // buildLogStream returns null when the file cannot be opened, including a null name, and
      // setLogStream turns that null into System.out.
      setLogStream(buildLogStream(logFile, isToAppend));
   }

   /*
    *  Construct a new DebugGraphics2DWrapper to draw to the specified target graphics 
    *  and share the log stream of an existing DebugGraphics2DWrapper. This method is
    *  invoked exclusively by create().
    */
   private DebugGraphics2DWrapper(Graphics2D theTargetGraphics,
                                  DebugGraphics2DWrapper theOldWrapper)
   {
      super(theTargetGraphics);
      // Reads the old wrapper's stream instead of reopening the file, so parent and child write to
      // one PrintStream; the logging switches need no copying because they are static.
      this.logStream= theOldWrapper.getLogStream();
   }

   public PrintStream getLogStream()
   { return logStream; }

   /**
    * An instance accessor over the static depth, so every instance reports the same value.
    */
   public int getMaxTraceDepth()
   { return maxTraceDepth; }

   /**
    * The static getters below are what each delegating method checks before building its message,
    * so no message string is built while its category is off.
    */
   public static boolean isToIncludeTrace()
   { return toIncludeTrace; }

   public static boolean isToLogClipping()
   { return toLogClipping; }

   public static boolean isToLogColorSetting()
   { return toLogColorSetting; }

   public static boolean isToLogCreateGraphics()
   { return toLogCreateGraphics; }

   public static boolean isToLogDrawData()
   { return toLogDrawData; }

   public static boolean isToLogDrawGeometry()
   { return toLogDrawGeometry; }

   public static boolean isToLogDrawImage()
   { return toLogDrawImage; }

   public static boolean isToLogDrawText()
   { return toLogDrawText; }

   public static boolean isToLogFillGeometry()
   { return toLogFillGeometry; }

   public static boolean isToLogFontSetting()
   { return toLogFontSetting; }

   public static boolean isToLogMiscellaneousOps()
   { return toLogMiscellaneousOps; }

   public static boolean isToLogTransforms()
   { return toLogTransforms; }

   /**
    * Null is replaced by System.out, so log() and logWithTrace can print without a null check.
    */
   public void setLogStream(PrintStream theLogStream)
   {
      if (theLogStream == null)
         theLogStream= System.out;
      this.logStream= theLogStream;
   }

   /*
    *  Set the maximum number of stack levels to include if trace logging is enabled.
    *  See setToIncludeTrace().
    */
   public static void setMaxTraceDepth(int theMaxDepth)
   { maxTraceDepth= theMaxDepth; }

   /*
    *  Indicate whether messages should be appended with an exception trace. This option 
    *  (if set true) will make the log files particularly large.
    */
   public static void setToIncludeTrace(boolean isToInclude)
   { toIncludeTrace= isToInclude; }

   /**
    * Sets the clipping switch read by clipRect, both setClip overloads and clip; it overloads the
    * name of the getter above by taking a boolean parameter.
    */
   public static void isToLogClipping(boolean isToLog)
   { toLogClipping= isToLog; }

   public static void setToLogColorSetting(boolean isToLog)
   { toLogColorSetting= isToLog; }

   public static void setToLogCreateGraphics(boolean isToLog)
   { toLogCreateGraphics= isToLog; }

   public static void setToLogDrawData(boolean isToLog)
   { toLogDrawData= isToLog; }

   public static void setToLogDrawGeometry(boolean isToLog)
   { toLogDrawGeometry= isToLog; }

   public static void setToLogDrawImage(boolean isToLog)
   { toLogDrawImage= isToLog; }

   public static void setToLogDrawText(boolean isToLog)
   { toLogDrawText= isToLog; }

   public static void setToLogFillGeometry(boolean isToLog)
   { toLogFillGeometry= isToLog; }

   public static void setToLogFontSetting(boolean isToLog)
   { toLogFontSetting= isToLog; }

   public static void setToLogMiscellaneousOps(boolean isToLog)
   { toLogMiscellaneousOps= isToLog; }

   public static void setToLogTransforms(boolean isToLog)
   { toLogTransforms= isToLog; }

   public void clearRect(int x,
                         int y,
                         int width,
                         int height)
   {
      // Most methods log before delegating, so the message is printed even if the target call then
      // throws.
      if (isToLogMiscellaneousOps())
         log(" Clearing rect: "
             + buildRectangleString(x, y, width, height));
      TARGET_GRAPHICS.clearRect(x, y, width, height); }

   public void clipRect(int x,
                        int y,
                        int width,
                        int height)
   {
      // Here the target is updated first, so that getClip() in the message reports the clip after
      // intersection rather than the one before it.
      TARGET_GRAPHICS.clipRect(x, y, width, height);
      if (isToLogClipping())
         log(" Intersecting clipRect: "
             + buildRectangleString(x, y, width, height)
             + " New clipRect: " + TARGET_GRAPHICS.getClip()); }

   public void copyArea(int x,
                        int y,
                        int width,
                        int height,
                        int destX,
                        int destY)
   {
      if (isToLogMiscellaneousOps())
         log(" Copying area from: "
             + buildRectangleString(x, y, width, height)
             + " to: "
             + buildPointString(destX, destY));
      TARGET_GRAPHICS.copyArea(x, y, width, height, destX, destY); }

   public Graphics create()
   {
      // Both create() overloads are gated by the create-graphics switch, which is on by default.
      if (isToLogCreateGraphics())
         log(" Creating Graphics");
      // The cast requires the target's create() to return a Graphics2D; otherwise a
      // ClassCastException is thrown before any wrapper exists, and the child is wrapped so its
      // own calls are logged too.
      return new DebugGraphics2DWrapper((Graphics2D) TARGET_GRAPHICS.create(),
                                        this);
   }

   public Graphics create(int theX,
                          int theY,
                          int theWidth,
                          int theHeight)
   {
      if (isToLogCreateGraphics())
         log(" Creating Graphics: "
             + buildRectangleString(theX, theY, theWidth, theHeight));
      // The rectangle variant logs its bounds; the child wrapper still shares this instance's
      // stream through the private constructor.
      return new DebugGraphics2DWrapper((Graphics2D) TARGET_GRAPHICS.create(theX, theY, theWidth, theHeight),
                                        this);
   }

   public void drawArc(int x,
                       int y,
                       int width,
                       int height,
                       int startAngle,
                       int arcAngle)
   {
      if (isToLogDrawGeometry())
         log(" Drawing arc: "
             + buildRectangleString(x, y, width, height)
             + " startAngle: " + startAngle + " arcAngle: " + arcAngle);
      TARGET_GRAPHICS.drawArc(x, y, width, height, startAngle, arcAngle); }

   public void drawBytes(byte[] data,
                         int offset,
                         int length,
                         int x,
                         int y)
   {
      // Only the position is logged, not the byte contents, offset or length; drawChars below does
      // the same.
      if (isToLogDrawData())
         log(" Drawing bytes at: " + buildPointString(x, y));
      TARGET_GRAPHICS.drawBytes(data, offset, length, x, y); }

   public void drawChars(char[] data,
                         int offset,
                         int length,
                         int x,
                         int y)
   {
      if (isToLogDrawData())
         log(" Drawing chars at: " + buildPointString(x, y));
      TARGET_GRAPHICS.drawChars(data, offset, length, x, y); }

   public boolean drawImage(Image img,
                            int x,
                            int y,
                            ImageObserver observer)
   {
      // The numeric tag in each image message tells the drawImage overloads apart in the log; only
      // the image's class name is printed, never its pixels or size.
      if (isToLogDrawImage())
         log(" Drawing image (1): " + img.getClass().getName()
             + "\n     at: " + buildPointString(x, y));
      return TARGET_GRAPHICS.drawImage(img, x, y, observer);
   }

   public boolean drawImage(Image img,
                            int x,
                            int y,
                            int width,
                            int height,
                            ImageObserver observer)
   {
      if (isToLogDrawImage())
         log(" Drawing image (2): " + img.getClass().getName()
             + "\n     at: "
             + buildRectangleString(x, y, width, height));
      return TARGET_GRAPHICS.drawImage(img, x, y, width, height, observer);
   }

   public boolean drawImage(Image img,
                            int x,
                            int y,
                            Color bgcolor,
                            ImageObserver observer)
   {
      // A null background color is written as "null" because buildColorString calls getAlpha() on
      // its argument.
      if (isToLogDrawImage())
         log(" Drawing image (3): " + img.getClass().getName()
             + "\n     at: " + buildPointString(x, y)
             + ", bgcolor: " + (bgcolor == null ? "null" : buildColorString(bgcolor)));
      return TARGET_GRAPHICS.drawImage(img, x, y, bgcolor, observer);
   }

   public boolean drawImage(Image img,
                            int x,
                            int y,
                            int width,
                            int height,
                            Color bgcolor,
                            ImageObserver observer)
   {
      if (isToLogDrawImage())
         log(" Drawing image (4): " + img.getClass().getName()
             + "\n     at: "
             + buildRectangleString(x, y, width, height)
             + ", bgcolor: " + (bgcolor == null ? "null" : buildColorString(bgcolor)));
      return TARGET_GRAPHICS.drawImage(img,
                                       x,
                                       y,
                                       width,
                                       height,
                                       bgcolor,
                                       observer); }

   public boolean drawImage(Image img,
                            int dx1,
                            int dy1,
                            int dx2,
                            int dy2,
                            int sx1,
                            int sy1,
                            int sx2,
                            int sy2,
                            ImageObserver observer)
   {
      // Destination and source corners are logged as two-point pairs, e.g. dx1=0, dy1=0, dx2=10,
      // dy2=20 gives "[(x1=0,y1=0), (x2=10,y2=20)]".
      if (isToLogDrawImage())
         log(" Drawing image (5): " + img.getClass().getName()
             + "\n     destination: "
             + buildTwoPointString(dx1, dy1, dx2, dy2) + " source: "
             + buildTwoPointString(sx1, sy1, sx2, sy2));
      return TARGET_GRAPHICS.drawImage(img,
                                       dx1,
                                       dy1,
                                       dx2,
                                       dy2,
                                       sx1,
                                       sy1,
                                       sx2,
                                       sy2,
                                       observer);
   }

   public boolean drawImage(Image img,
                            int dx1,
                            int dy1,
                            int dx2,
                            int dy2,
                            int sx1,
                            int sy1,
                            int sx2,
                            int sy2,
                            Color bgcolor,
                            ImageObserver observer)
   {
      if (isToLogDrawImage())
         log(" Drawing image (6): " + img.getClass().getName()
             + "\n     destination: "
             + buildTwoPointString(dx1, dy1, dx2, dy2) + " source: "
             + buildTwoPointString(sx1, sy1, sx2, sy2) + ", bgcolor: "
             + (bgcolor == null ? "null" : buildColorString(bgcolor)));
      return TARGET_GRAPHICS.drawImage(img,
                                       dx1,
                                       dy1,
                                       dx2,
                                       dy2,
                                       sx1,
                                       sy1,
                                       sx2,
                                       sy2,
                                       bgcolor,
                                       observer); }

   public void drawLine(int x1,
                        int y1,
                        int x2,
                        int y2)
   {
      if (isToLogDrawGeometry())
         log(" Drawing line: from " + buildPointString(x1, y1)
             + " to " + buildPointString(x2, y2));
      TARGET_GRAPHICS.drawLine(x1, y1, x2, y2); }

   public void drawOval(int x,
                        int y,
                        int width,
                        int height)
   {
      if (isToLogDrawGeometry())
         log(" Drawing oval: "
             + buildRectangleString(x, y, width, height));
      TARGET_GRAPHICS.drawOval(x, y, width, height); }

   public void drawPolygon(int[] xPoints,
                           int[] yPoints,
                           int nPoints)
   {
      // Only the point count is logged for array-based polygons; the coordinate arrays themselves
      // are not printed.
      if (isToLogDrawGeometry())
         log(" Drawing polygon: nPoints: " + nPoints);
      TARGET_GRAPHICS.drawPolygon(xPoints, yPoints, nPoints); }

   public void drawPolygon(Polygon p)
   {
      // The Polygon is concatenated directly, so the text depends on its toString().
      if (isToLogDrawGeometry())
         log(" Drawing polygon: " + p);
      TARGET_GRAPHICS.drawPolygon(p); }

   public void drawPolyline(int[] xPoints,
                            int[] yPoints,
                            int nPoints)
   {
      if (isToLogDrawGeometry())
         log(" Drawing Polyline: nPoints: " + nPoints);
      TARGET_GRAPHICS.drawPolyline(xPoints, yPoints, nPoints); }

   public void drawRect(int x,
                        int y,
                        int width,
                        int height)
   {
      if (isToLogDrawGeometry())
         log(" Drawing rect: "
             + buildRectangleString(x, y, width, height));
      TARGET_GRAPHICS.drawRect(x, y, width, height); }

   public void drawRoundRect(int x,
                             int y,
                             int width,
                             int height,
                             int arcWidth,
                             int arcHeight)
   {
      if (isToLogDrawGeometry())
         log(" Drawing round rect: "
             + buildRectangleString(x, y, width, height)
             + " arcWidth: " + arcWidth + " archHeight: "
             + arcHeight);
      TARGET_GRAPHICS.drawRoundRect(x,
                                    y,
                                    width,
                                    height,
                                    arcWidth,
                                    arcHeight);
   }

   public void drawString(AttributedCharacterIterator iterator,
                          int x,
                          int y)
   {
      // The iterator object itself is concatenated, so the message shows its toString() rather
      // than the characters it would iterate.
      if (isToLogDrawText())
         log(" Drawing string: \"" + iterator + "\" at: "
             + buildPointString(x, y));
      TARGET_GRAPHICS.drawString(iterator, x, y); }

   public void drawString(String str,
                          int x,
                          int y)
   {
      if (isToLogDrawText())
         log(" Drawing string: \"" + str + "\" at: "
             + buildPointString(x, y));
      TARGET_GRAPHICS.drawString(str, x, y); }

   public void fillArc(int x,
                       int y,
                       int width,
                       int height,
                       int startAngle,
                       int arcAngle)
   {
      if (isToLogFillGeometry())
         log(" Filling arc: "
             + buildRectangleString(x, y, width, height)
             + " startAngle: " + startAngle + " arcAngle: " + arcAngle);
      TARGET_GRAPHICS.fillArc(x, y, width, height, startAngle, arcAngle); }

   public void fillOval(int x,
                        int y,
                        int width,
                        int height)
   {
      if (isToLogFillGeometry())
         log(" Filling oval: "
             + buildRectangleString(x, y, width, height));
      TARGET_GRAPHICS.fillOval(x, y, width, height); }

   public void fillPolygon(int[] xPoints,
                           int[] yPoints,
                           int nPoints)
   {
      if (isToLogFillGeometry())
         log(" Filling polygon: nPoints: " + nPoints);
      TARGET_GRAPHICS.fillPolygon(xPoints, yPoints, nPoints); }

   public void fillPolygon(Polygon p)
   {
      if (isToLogFillGeometry())
         log(" Filling polygon: " + p);
      TARGET_GRAPHICS.fillPolygon(p); }

   public void fillRect(int x,
                        int y,
                        int width,
                        int height)
   {
      if (isToLogFillGeometry())
         log(" Filling rect: "
             + buildRectangleString(x, y, width, height));
      TARGET_GRAPHICS.fillRect(x, y, width, height); }

   public void fillRoundRect(int x,
                             int y,
                             int width,
                             int height,
                             int arcWidth,
                             int arcHeight)
   {
      if (isToLogFillGeometry())
         log(" Filling round rect: "
             + buildRectangleString(x, y, width, height)
             + " arcWidth: " + arcWidth + " archHeight: "
             + arcHeight);
      TARGET_GRAPHICS.fillRoundRect(x,
                                    y,
                                    width,
                                    height,
                                    arcWidth,
                                    arcHeight);
   }

   public void setClip(Shape clip)
   {
      // As in clipRect, the target is updated before logging so the message shows the clip that is
      // actually in force.
      TARGET_GRAPHICS.setClip(clip);
      if (isToLogClipping())
         log(" Setting new clipRect: " + TARGET_GRAPHICS.getClip()); }

   public void setClip(int x,
                       int y,
                       int width,
                       int height)
   {
      TARGET_GRAPHICS.setClip(x, y, width, height);
      if (isToLogClipping())
         log(" Setting new clipRect: " + TARGET_GRAPHICS.getClip()); }

   public void setColor(Color theColor)
   {
      // The color is formatted by buildColorString, which adds an alpha field only for non-opaque
      // colors.
      if (isToLogColorSetting())
         log(" Setting Color: " + buildColorString(theColor));
      TARGET_GRAPHICS.setColor(theColor); }

   public void setFont(Font font)
   {
      if (isToLogFontSetting())
         log(" Setting Font: " + font);
      TARGET_GRAPHICS.setFont(font); }

   public void setPaintMode()
   {
      if (isToLogMiscellaneousOps())
         log(" Setting Paint Mode");
      TARGET_GRAPHICS.setPaintMode(); }

   public void setXORMode(Color theColor)
   {
      if (isToLogMiscellaneousOps())
         log(" Setting XOR Mode: " + buildColorString(theColor));
      TARGET_GRAPHICS.setXORMode(theColor); }

   public void translate(int x,
                         int y)
   {
      // This integer overload is gated by the miscellaneous switch, while the double overload
      // below is gated by the transforms switch.
      if (isToLogMiscellaneousOps())
         log(" Translating by: " + buildPointString(x, y));
      TARGET_GRAPHICS.translate(x, y); }

   /**
    * The hint map is concatenated whole, so every key and value appears through the map's
    * toString().
    */
   public void addRenderingHints(Map theHints)
   {
      if (isToLogMiscellaneousOps())
         log(" Adding Rendering Hints: " + theHints);
      TARGET_GRAPHICS.addRenderingHints(theHints); }

   public void clip(Shape theShape)
   {
      // Unlike clipRect and setClip, this logs the shape being intersected before delegating, not
      // the resulting clip.
      if (isToLogClipping())
         log(" Clipping: " + theShape);
      TARGET_GRAPHICS.clip(theShape); }

   public void draw(Shape theShape)
   {
      if (isToLogDrawGeometry())
         log(" Drawing Shape: " + theShape);
      TARGET_GRAPHICS.draw(theShape); }

   public void draw3DRect(int theX,
                          int theY,
                          int theWidth,
                          int theHeight,
                          boolean isRaised)
   {
      // Only the fact of the call is logged; bounds and the raised flag are not included, and
      // fill3DRect does the same.
      if (isToLogDrawGeometry())
         log(" Drawing 3D Rectangle");
      TARGET_GRAPHICS.draw3DRect(theX,
                                 theY,
                                 theWidth,
                                 theHeight,
                                 isRaised);
   }

   public void drawGlyphVector(GlyphVector theGlyphVector,
                               float theX,
                               float theY)
   {
      // Glyph vectors are logged by float position only, through the float buildPointString
      // overload.
      if (isToLogDrawText())
         log(" Drawing Glyph Vector at: "
             + buildPointString(theX, theY));
      TARGET_GRAPHICS.drawGlyphVector(theGlyphVector, theX, theY); }

   public boolean drawImage(Image img,
                            AffineTransform xform,
                            ImageObserver obs)
   {
      // This overload logs no position, because placement comes entirely from the AffineTransform.
      if (isToLogDrawImage())
         log(" Drawing image (7): " + img.getClass().getName());
      return TARGET_GRAPHICS.drawImage(img, xform, obs); }

   public void drawImage(BufferedImage img,
                         BufferedImageOp op,
                         int theX,
                         int theY)
   {
      if (isToLogDrawImage())
         log(" Drawing image (8): " + img.getClass().getName()
             + " at: " + buildPointString(theX, theY));
      TARGET_GRAPHICS.drawImage(img, op, theX, theY); }

   public void drawRenderedImage(RenderedImage img,
                                 AffineTransform xform)
   {
      if (isToLogDrawImage())
         log(" Drawing rendered image: " + img.getClass().getName());
      TARGET_GRAPHICS.drawRenderedImage(img, xform); }

   public void drawRenderableImage(RenderableImage img,
                                   AffineTransform xform)
   {
      if (isToLogDrawImage())
         log(" Drawing renderable image: " + img.getClass().getName());
      TARGET_GRAPHICS.drawRenderableImage(img, xform); }

   public void drawString(String str,
                          float x,
                          float y)
   {
      if (isToLogDrawText())
         log(" Drawing string: \"" + str + "\" at: "
             + buildPointString(x, y));
      TARGET_GRAPHICS.drawString(str, x, y); }

   public void drawString(AttributedCharacterIterator iterator,
                          float x,
                          float y)
   {
      if (isToLogDrawText())
         log(" Drawing string: \"" + iterator + "\" at: "
             + buildPointString(x, y));
      TARGET_GRAPHICS.drawString(iterator, x, y); }

   public void fill(Shape s)
   {
      if (isToLogFillGeometry())
         log(" Filling Shape: " + s);
      TARGET_GRAPHICS.fill(s); }

   public void fill3DRect(int x,
                          int y,
                          int width,
                          int height,
                          boolean raised)
   {
      if (isToLogFillGeometry())
         log(" Filling 3D Rectangle");
      TARGET_GRAPHICS.fill3DRect(x, y, width, height, raised); }

   public void rotate(double theta)
   {
      // Theta is printed as the raw double, in radians as Graphics2D.rotate takes it.
      if (isToLogTransforms())
         log(" Rotating: " + theta);
      TARGET_GRAPHICS.rotate(theta); }

   public void rotate(double theta,
                      double x,
                      double y)
   {
      // The pivot point goes through the double buildPointString overload, e.g. (1.5, 2.0) gives
      // "(x=1.5,y=2.0)".
      if (isToLogTransforms())
         log(" Rotating: " + theta + " at " + buildPointString(x, y));
      TARGET_GRAPHICS.rotate(theta, x, y); }

   public void scale(double sx,
                     double sy)
   {
      if (isToLogTransforms())
         log(" Scaling: " + sx + " x " + sy);
      TARGET_GRAPHICS.scale(sx, sy); }

   public void setBackground(Color theColor)
   {
      if (isToLogColorSetting())
         log(" Setting Background: " + buildColorString(theColor));
      TARGET_GRAPHICS.setBackground(theColor); }

   public void setComposite(Composite comp)
   {
      if (isToLogMiscellaneousOps())
         log(" Setting Composite: " + comp);
      TARGET_GRAPHICS.setComposite(comp); }

   public void setPaint(Paint paint)
   {
      // Paint changes are grouped with color settings, so one switch covers setColor,
      // setBackground and setPaint.
      if (isToLogColorSetting())
         log(" Setting Paint: " + paint);
      TARGET_GRAPHICS.setPaint(paint); }

   public void setRenderingHint(RenderingHints.Key hintKey,
                                Object hintValue)
   {
      if (isToLogMiscellaneousOps())
         log(" Setting Rendering Hint: " + hintKey + " -> "
             + hintValue);
      TARGET_GRAPHICS.setRenderingHint(hintKey, hintValue); }

   public void setRenderingHints(Map hints)
   {
      // Unlike addRenderingHints, the replacement map's contents are not printed.
      if (isToLogMiscellaneousOps())
         log(" Setting Rendering Hints");
      TARGET_GRAPHICS.setRenderingHints(hints); }

   public void setStroke(Stroke s)
   {
      if (isToLogMiscellaneousOps())
         log(" Setting Stroke: " + s);
      TARGET_GRAPHICS.setStroke(s); }

   public void setTransform(AffineTransform Tx)
   {
      if (isToLogTransforms())
         log(" Setting Transform: " + Tx);
      TARGET_GRAPHICS.setTransform(Tx); }

   public void shear(double shx,
                     double shy)
   {
      if (isToLogTransforms())
         log(" Shearing: " + shx + " x " + shy);
      TARGET_GRAPHICS.shear(shx, shy); }

   public void transform(AffineTransform Tx)
   {
      if (isToLogTransforms())
         log(" Transforming: " + Tx);
      TARGET_GRAPHICS.transform(Tx); }

   public void translate(double tx,
                         double ty)
   {
      // The double translate is logged under the transforms switch, separately from the integer
      // translate gated by miscellaneous ops.
      if (isToLogTransforms())
         log(" Translating: " + tx + " x " + ty);
      TARGET_GRAPHICS.translate(tx, ty); }

   protected String buildColorString(Color theColor)
   {
      String theString= null;

      // Alpha decides the format: 255 means fully opaque and the alpha field is left out.
      int theAlpha= theColor.getAlpha();

      // For example, new Color(10, 20, 30, 128) gives "java.awt.Color[r=10,g=20,b=30, alpha=128]",
      // while an opaque color ends after the blue component.
      if (theAlpha < 255)
         theString= (theColor.getClass().getName() + "[r=" + theColor.getRed()
                     + ",g=" + theColor.getGreen() + ",b=" + theColor.getBlue()
                     + ", alpha=" + theAlpha + "]");
      else
         theString= (theColor.getClass().getName() + "[r=" + theColor.getRed()
                     + ",g=" + theColor.getGreen() + ",b=" + theColor.getBlue()
                     + "]");

      return theString;
   }

   /**
    * For example, (3, 4) gives "(x=3,y=4)".
    */
   protected String buildPointString(int theX,
                                     int theY)
   { return ("(x=" + theX + ",y=" + theY + ")"); }

   /**
    * Float coordinates keep Java's float formatting, so 3 is shown as "3.0".
    */
   protected String buildPointString(float theX,
                                     float theY)
   { return ("(x=" + theX + ",y=" + theY + ")"); }

   protected String buildPointString(double theX,
                                     double theY)
   { return ("(x=" + theX + ",y=" + theY + ")"); }

   protected String buildRectangleString(int theX,
                                         int theY,
                                         int theWidth,
                                         int theHeight)
   {
      // For example, (5, 6, 100, 50) gives "[x=5,y=6,width=100,height=50]".
      return ("[x=" + theX + ",y=" + theY + ",width=" + theWidth
              + ",height=" + theHeight + "]");
   }

   protected String buildTwoPointString(int theX1,
                                        int theY1,
                                        int theX2,
                                        int theY2)
   {
      // Both corner pairs are kept as given; no ordering or normalization is applied.
      return ("[(x1=" + theX1 + ",y1=" + theY1 + "), (x2=" + theX2 + ",y2="
               + theY2 + ")]");
   }

   protected void log(String theLogString)
   {
      // A start step of 2 skips the frames for logWithTrace and log, so the first printed frame is
      // the wrapper method that logged, such as drawString, followed by its callers.
      if (isToIncludeTrace())
         logWithTrace(theLogString, getMaxTraceDepth(), 2);
      else
         getLogStream().println(theLogString);
   }

   protected void logWithTrace(String theLogString,
                               int theMaxTraceDepth,
                               int theStartStep)
   {
      // The trace is taken from a fresh Exception purely to read the current call stack; it is
      // never thrown.
      StackTraceElement[] theTrace= null;
      PrintStream theLogStream= getLogStream();

      // The end index is exclusive: with the default depth 9 and start 2 it is 11, so frames 2
      // through 10 are candidates.
      int theEndStep= theStartStep + theMaxTraceDepth;

      // The message is always printed before any trace lines, so each frame listing follows its
      // own message.
      theLogStream.println(theLogString);

      theTrace= (new Exception()).getStackTrace();
      // Clamping keeps the loop inside the array; with a 6-frame stack and end 11, only frames 2
      // through 5 are printed.
      if (theEndStep > theTrace.length)
         theEndStep= theTrace.length;

      // A depth of zero or less gives an end at or before the start, so the loop prints nothing
      // and only the message appears.
      for (int i= theStartStep; i < theEndStep; i++)
         theLogStream.println("   >" + theTrace[i]);
   }

   /**
    * Returns null rather than throwing when the stream cannot be built, leaving the fallback to
    * setLogStream.
    */
   private static PrintStream buildLogStream(String theFileName,
                                             boolean isToAppend)
   {
      PrintStream theLogStream= null;

      try
      {
         // Append mode adds to an existing file; otherwise the file is truncated. A null name
         // makes FileOutputStream throw, which the catch swallows.
         theLogStream=
            new PrintStream(new FileOutputStream(theFileName,
                                                 isToAppend));
      } catch (Exception e)
      {
      }

      // Null here means the file could not be opened; the constructor then gets System.out through
      // setLogStream.
      return theLogStream;
   }
}
