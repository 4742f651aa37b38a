package B.B.C;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageWriterSpi;
import javax.imageio.spi.ServiceRegistry;

import org.freehep.graphics2d.AbstractVectorGraphics;
import org.freehep.graphicsio.raw.RawImageWriterSpi;

import y.H.G;
import y.J.GC;
import y.J.MB;
import y.J.PA;
import y.J.U;
import y.J.gA;
import y.J.wB;

/**
 * The AbstractVectorExporter class is used to export the view content to several vector image formats.
 */
public abstract class AbstractVectorExporter extends G {
  //this map contains some rendering hints for the output device
  final Map hints;

  //the creator(the program that creates the output format) information contained
  //in the file is set to a string tagged with the product name and version, 
  //but this can be overriden by calling setCreator method
  String creator;

  /**
   * Creates a new AbstractVectorExporter instance.
   */
  AbstractVectorExporter() {
    this.hints = createHintMap();
    this.creator = "yExport 1.5";
  }

  /**
   * Returns the description of this output format in the form <em>FORMAT Format</em>.
   */
  public String ā() {
    return new StringBuffer().append(ă().toUpperCase()).append(" Format").toString();
  }

  ////////////////////////// Input Methods /////////////////////////

  /**
   * Always returns false since the output format is not intended for reading.
   */
  public boolean Ă() {
    return false;
  }

  ////////////////////////// Output Methods ////////////////////////

  /**
   * Always returns true since the output format is intended for writing.
   */
  public boolean ą() {
    return true;
  }

  /**
   * Will always throw an <code>UnsupportedOperationException</code> as the format is not intended
   * for reading.
   */
  public void ā(gA grph, InputStream stream)
      throws IOException {
    throw new UnsupportedOperationException(new StringBuffer()
        .append("Can't read ")
        .append(this.ă().toUpperCase())
        .append(" format").toString());
  }

  /**
   * Renders a View of the specified Graph to the given OutputStream.
   */
  public void ā(gA grph, OutputStream stream)
      throws IOException {
    // Writer providers are registered before the graphics object is created. The check inside
    // returns at once when a "raw" writer is already known, so repeated exports do not register
    // again.
    registerImageIOSpi();

    MB routingView = grph.Ń();

    U vw;
    // A view already attached to the graph is reused as it is. Otherwise a view is built from the
    // graph bounds.
    if (routingView instanceof U) {
      vw = (U)routingView;

      if (enabled) {
        vw = createView(grph);
      }

    } else {
      vw = createView(grph);
    }

    final AbstractVectorGraphics graphics = createGraphics(stream, vw.ń());
    graphics.setCreator(getCreator());

    GC ctx = createRenderContext(vw, graphics);

    try {
      // ctx is null only when an overriding createRenderContext returns null. In that case no
      // render context hint is set.
      if (ctx != null) {
        graphics.setRenderingHint(wB.ę, ctx);
      }

      export: {
        //transfer the preference hints to the internal graphics object
        if (!this.hints.isEmpty()) {
          for (Iterator i = this.hints.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry)i.next();
            RenderingHints.Key key = (RenderingHints.Key)entry.getKey();
            graphics.setRenderingHint(key, entry.getValue());

            if (enabled) {
              break export;
            }

          }
        }

        //write out the graph with such a graphics object
        writeView(graphics, vw);
      }

    } catch (IOException ex) {
      throw ex;
    }

    // Only a view created here is handed to grph.ă afterwards. The graph's own view is left
    // untouched.
    if (vw != routingView) {
      grph.ă(vw);
    }

  }

  /**
   * Creates the render context that is set as a rendering hint on the Graphics2D
   * object that is used for the rendering procedure.
   */
  protected GC createRenderContext(U view, Graphics2D graphics) {
    // getTransform returns a copy, so the context keeps the transform as it was when the graphics
    // object was created.
    GC ctx;
    ctx = new GC();
    ctx.setExport(true);
    ctx.setView(view);
    ctx.ā(graphics.getTransform());
    return ctx;
  }

  /**
   * Creates a View sized to the bounds of the specified graph.
   */
  public U createView(gA grph) {
    // The view keeps the exact graph size, but vw.Ć gets the bounds grown by 10 on every side. For
    // example, bounds (0,0,100,50) become (-10,-10,120,70).
    U vw = new U(grph);
    Rectangle bounds = grph.ĥ();

    Dimension size = new Dimension(bounds.width, bounds.height);
    vw.setSize(size);
    vw.setPreferredSize(size);
    vw.Ć(
      bounds.x - 10, bounds.y - 10,
      bounds.width + 20, bounds.height + 20);
    vw.Č(0.0);

    return vw;
  }

  //////////////// Methods To Handle The Rendering Hints /////////////

  /**
   * Registers a rendering hint that is applied to the graphics object on export.
   */
  public void setRenderingHint(RenderingHints.Key key, Object value) {
    // Setting a key again replaces its value. Hints persist and are applied to every later export
    // until removed.
    this.hints.put(key, value);
  }

  /**
   * Removes a rendering hint that would be applied to the graphics object on export.
   */
  public void removeRenderingHint(RenderingHints.Key key) {
    this.hints.remove(key);
  }

  /**
   * Retrieves a string that indicates the creator of this output format.
   */
  public String getCreator() {
    return this.creator;
  }

  /**
   * Specifies a string that indicates the creator of this output format.
   * This may contain information about the program producing this output format.
   */
  public void setCreator(String creator) {
    this.creator = creator;
  }

  /////////////////////////  Implementation ////////////////////////

  //each concrete exporter has to implement this method in order to return a
  //concrete object for the output format that is implemented
  abstract AbstractVectorGraphics createGraphics(OutputStream stream, Dimension size);

  //does some initialization for the export, lets the View paint itself into
  //the Graphics object, and finishes the export
  void writeView(AbstractVectorGraphics graphics, U view)
      throws IOException {
    graphics.startExport();
    view.č(graphics);

    graphics.endExport();
  }

  //creates the map object for the rendering hints
  private static Map createHintMap() {
    // The map holds one value per key, and its iteration order is not defined.
    return new HashMap();
  }

  /**
   * Every ImageWriterSpi visible to the freehep class loader is registered first. The bundled raw
   * writer is added only if no "raw" writer exists afterwards.
   */
  private static void registerImageIOSpi() {
    if (isRawWriterRegistered())
      return;

    //register the image writers found by the class loader of the freehep-graphicsio jar
    ClassLoader loader = RawImageWriterSpi.class.getClassLoader();
    Iterator<ImageWriterSpi> iter = ServiceRegistry.lookupProviders(ImageWriterSpi.class, loader);

    if (iter.hasNext()) {
      IIORegistry reg = IIORegistry.getDefaultInstance();

      while (iter.hasNext()) {
        if (enabled) {
          reg.registerServiceProvider(new RawImageWriterSpi(), ImageWriterSpi.class);
          return;
        }

        reg.registerServiceProvider(iter.next(), ImageWriterSpi.class);
      }

    }

    //we will register our raw ImageWriterSpi incase none is available
    if (!isRawWriterRegistered()) {
      IIORegistry reg = IIORegistry.getDefaultInstance();
      reg.registerServiceProvider(new RawImageWriterSpi(), ImageWriterSpi.class);
    }

  }

  //checks if a raw format writer was registered
  private static boolean isRawWriterRegistered() {
    // True as soon as any writer for the "raw" format name is registered, whoever provided it.
    Iterator it = ImageIO.getImageWritersByFormatName("raw");

    if (it.hasNext()) {
      return true;
    } else {
      return false;
    }
  }

  private static final class Watermark implements PA {
    private static final String PRODUCT_NAME = "yExport";
    private static final String EVALUATION_TEXT = "yExport Evaluation Version";

    private final U view;
    private final Font font;
    private final Color color;

    Watermark(U view) {
      this.view = view;
      this.font = new Font("Dialog", Font.ITALIC, 20);
      this.color = new Color(208, 208, 208);
    }

    public void paint(final Graphics2D graphics) {
      // The text is drawn on a copy with an identity transform, so its size stays in device pixels
      // at any zoom and the caller's graphics state is not changed.
      final Graphics2D g2d = (Graphics2D)graphics.create();
      g2d.setTransform(new AffineTransform());
      g2d.setColor(this.color);
      g2d.setFont(this.font);

      final Rectangle bounds = g2d.getClipBounds();
      final FontMetrics fm = g2d.getFontMetrics();
      final int producteNameWidth = fm.stringWidth(PRODUCT_NAME);
      final int evaluationTextWidth = fm.stringWidth(EVALUATION_TEXT);
      final int maxDescent = fm.getMaxDescent();
      final int leading = fm.getLeading();
      final int textHeight = fm.getMaxAscent() + maxDescent + leading;
      final int dy = 4 * textHeight;

      // This is a ceiling division. A width of 1000 with a step of 300 gives 3 + 1 = 4 columns.
      final int columnCount =
          bounds.width / (evaluationTextWidth + producteNameWidth)
          + ((bounds.width % (evaluationTextWidth + producteNameWidth)) == 0 ? 0 : 1);
      // A height of 500 with dy 100 gives 6 rows, so the last row may start inside the bottom
      // margin.
      final int rowsCount =
          bounds.height / dy + 1;

      //set start location;
      int x = bounds.x + 5;
      int y = bounds.y + 5 + fm.getMaxAscent();

      for (int i = 0; i < rowsCount; i++) {
        if (enabled) {
          g2d.dispose();
          return;
        }

        for (int j = 0; j < columnCount; j++) {
          g2d.drawString(EVALUATION_TEXT, x, y);
          x += (evaluationTextWidth + producteNameWidth);
        }
        // Rows alternate between shifted by the product name width and unshifted. With i = 0 the
        // second row is shifted, and with i = 1 the third is not.
        x = bounds.x + 5 + (((i + 1) % 2) * producteNameWidth);
        y += dy;
      }

      //bottom of the last drawn row and bottom of the clip
      final int lastRowBottom = y + (maxDescent + leading - dy);
      final int bottom = bounds.y + bounds.height - 5;

      int spareSpace = bottom - lastRowBottom;

      //add another row at the bottom if there is enough room left
      if (spareSpace > 2 * textHeight) {
        y = bottom - (maxDescent + leading);

        for (int i = 0; i < columnCount; i++) {
          g2d.drawString(EVALUATION_TEXT, x, y);
          x += (evaluationTextWidth + producteNameWidth);

          if (enabled) {
            return;
          }

        }

      }
      g2d.dispose();
    }

    public Rectangle getBounds() {
      // Width and height are the view size divided by the zoom, which gives world units. For
      // example, 800 pixels at zoom 2 is 400.
      final Point center = view.Ĵ();
      final double scale = view.getZoom();
      return new Rectangle(center.x, center.y,
          (int)(view.getWidth() / scale),
          (int)(view.getHeight() / scale));
    }
  }

  public static boolean enabled;

}
