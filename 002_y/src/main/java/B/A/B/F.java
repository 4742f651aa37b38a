/*
 * Holds an SVG image as a URL, as document text, or both. It builds the image with Batik into a
 * graphics tree and a size rectangle, then paints or hit-tests that tree scaled into a rectangle
 * the caller gives. Both readers go through load, which builds the tree and derives the size; when
 * no text was given, load also writes the document back out as text, so every loaded model can be
 * written out and cloned from its text. The tree, size and raster cache are transient and are
 * reset together by clear; serialization and cloning rebuild them by parsing the text again, or
 * the URL when no text was stored. Painting chooses vector or cached raster output from the Đ hint
 * of the target graphics.
 */
package B.A.B;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.BridgeException;
import org.apache.batik.bridge.DocumentLoader;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.svg.SVGDocument;

/**
 * The model of an SVG image: the SVG document, read from a URL ({@link #ą(URL)}) or from its text
 * ({@link #Ă(String)}), built into a graphics tree that paints the image scaled into a rectangle
 * ({@link #ā(Graphics2D, double, double, double, double)}) and tells which points the image covers.
 * A model without a document ({@link #Ą()} false) paints nothing.
 * <p>
 * On screen the image is painted from a raster copy made for the size it is painted at; with the
 * rendering hint {@link #Đ} set to {@link #č} (as for printing and vector exports) it is painted as
 * vector graphics.
 * </p>
 */
public class F implements Cloneable {
  /** The rendering hint that tells how the image is painted. */
  public static final RenderingHints.Key Đ = new RenderingHints.Key(0x5347) {
    // Only the two constants č and ď are accepted, compared by identity, so RenderingHints rejects
    // an equal string that is a different object.
    public boolean isCompatibleValue(final Object value) {
      return value == č || value == ď;
    }

    public String toString() {
      return "SVG painting";
    }
  };
  /** Value of {@link #Đ}: the image is painted as vector graphics. */
  public static final Object č = "vector";
  /** Value of {@link #Đ}: the image is painted from a raster copy (the default). */
  public static final Object ď = "raster";

  /**
   * Kept even after a failed read, and used as the base for relative references when Ă reads text.
   */
  private URL url;
  /**
   * Set by Ă to the given text, or filled by load from a document read through ą; null when there
   * is no document. Together with url it is the only state that serialization keeps.
   */
  private String content;
  /**
   * Null means the model has nothing to paint and no point is covered.
   */
  private transient GraphicsNode root;
  private transient Rectangle2D bounds;
  /**
   * Raster of the tree at the last on-screen pixel size; it is replaced when that size changes and
   * dropped by clear.
   */
  private transient BufferedImage cache;

  /** Creates a model without a document. */
  public F() {
  }

  /** Creates a model of the SVG image at the given URL. */
  public F(final URL url) {
    ą(url);
  }

  /** Returns the URL the image was read from, or null. */
  public URL getUrl() {
    return url;
  }

  /**
   * Reads the SVG image at the given URL. If it cannot be read, the model has no document and the
   * failure is logged.
   */
  public void ą(final URL url) {
    this.url = url;
    // Text is reset first so that load writes out the newly read document instead of keeping the
    // old text.
    this.content = null;
    // Dropping the old tree and cache first means a failed read never leaves the previous image
    // visible.
    clear();
    if (url != null) {
      try {
        load(new SAXSVGDocumentFactory(XMLResourceDescriptor.getXMLParserClassName())
            .createSVGDocument(url.toString()));
      } catch (IOException | BridgeException e) {
        // IOExceptions raised by load while building or writing out the document also end up here;
        // the failure is only logged, and the URL stays set while clear makes Ą report no
        // document.
        y.E.R.ā((Object) ("Cannot read SVG image " + url + ": " + e.getMessage()));
        clear();
      }
    }
  }

  /**
   * Reads the SVG image from its text; relative references in it are resolved against the URL of
   * the model, if it has one.
   */
  public void Ă(final String svg) throws IOException {
    clear();
    // During load content is still null, so load writes the parsed document out as text, and the
    // assignment after load then replaces it with the exact text given.
    content = null;
    if (svg == null) {
      return;
    }
    // A fixed file URI is the base when the model has no URL.
    final String base = url != null ? url.toString() : "file:/svg-image.svg";
    try {
      load(new SAXSVGDocumentFactory(XMLResourceDescriptor.getXMLParserClassName())
          .createSVGDocument(base, new StringReader(svg)));
      content = svg;
    } catch (BridgeException e) {
      // A BridgeException from building the tree clears the partial result and is rethrown as
      // IOException; a parse IOException passes through unchanged, with the model already cleared
      // at the start.
      clear();
      throw new IOException("Invalid SVG image: " + e.getMessage(), e);
    }
  }

  /** Returns the text of the SVG document, or null if the model has none. */
  public String getContent() {
    return content;
  }

  private void clear() {
    root = null;
    bounds = null;
    cache = null;
  }

  /**
   * Builds the tree in static mode and derives the size: the declared document size when both
   * sides are positive, otherwise a rectangle from the origin to the far corner of the painted
   * shapes, which keeps empty space left of or above the drawing. For example, shapes spanning x
   * 10..50 and y 20..80 give a size of 50 by 80.
   */
  private void load(final SVGDocument document) throws IOException {
    final UserAgentAdapter agent = new UserAgentAdapter();
    final BridgeContext context = new BridgeContext(agent, new DocumentLoader(agent));
    context.setDynamicState(BridgeContext.STATIC);
    root = new GVTBuilder().build(context, document);
    final Dimension2D size = context.getDocumentSize();
    if (size != null && size.getWidth() > 0 && size.getHeight() > 0) {
      bounds = new Rectangle2D.Double(0, 0, size.getWidth(), size.getHeight());
    } else {
      final Rectangle2D painted = root.getPrimitiveBounds();
      bounds = painted != null ? new Rectangle2D.Double(0, 0, painted.getMaxX(), painted.getMaxY()) : null;
    }
    // Text given by Ă is kept as it is; a document read from a URL is written out so the model can
    // later be serialized and cloned without fetching the URL again.
    if (content == null) {
      content = text(document);
    }
  }

  private static String text(final SVGDocument document) throws IOException {
    try {
      final Transformer transformer = TransformerFactory.newInstance().newTransformer();
      // Without the declaration, the text starts directly with the root element.
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      final StringWriter out = new StringWriter();
      transformer.transform(new DOMSource(document), new StreamResult(out));
      return out.toString();
    } catch (TransformerException e) {
      throw new IOException("Cannot write SVG image: " + e.getMessage(), e);
    }
  }

  /** Returns whether the model has a document to paint. */
  public boolean Ą() {
    return root != null;
  }

  /** Returns the size of the image as the document gives it (at the origin), or null without document. */
  public Rectangle2D Ċ() {
    // Returns a copy, so callers cannot change the stored size.
    return bounds == null ? null : (Rectangle2D) bounds.clone();
  }

  /** Returns the transform that maps the image onto the given rectangle. */
  private AffineTransform transform(final double x, final double y, final double w, final double h) {
    // Translating before scaling puts the image origin at (x, y) and stretches the size to w by h
    // without keeping the aspect ratio; a 100 by 50 image in a 200 by 200 rectangle is scaled by 2
    // and 4. Without a positive size, only the translation applies.
    final AffineTransform transform = AffineTransform.getTranslateInstance(x, y);
    if (bounds != null && bounds.getWidth() > 0 && bounds.getHeight() > 0) {
      transform.scale(w / bounds.getWidth(), h / bounds.getHeight());
    }
    return transform;
  }

  /** Paints the image scaled into the given rectangle. */
  public void ā(final Graphics2D g, final double x, final double y, final double w, final double h) {
    // An empty or negative rectangle paints nothing.
    if (root == null || w <= 0 || h <= 0) {
      return;
    }
    // All transforms are applied to a copy of the graphics, which is disposed in finally, so the
    // caller's graphics state is unchanged.
    final Graphics2D gfx = (Graphics2D) g.create();
    try {
      // Vector output happens only when the hint is exactly č; a missing hint or ď takes the
      // raster path.
      if (č.equals(g.getRenderingHint(Đ))) {
        gfx.transform(transform(x, y, w, h));
        root.paint(gfx);
      } else {
        final AffineTransform device = g.getTransform();
        // Pixel size is the width times the length of the device transform's x-axis vector,
        // rounded up and at least 1; for example, w 40.3 at scale 2 gives ceil(80.6) = 81 pixels.
        final int pw = Math.max(1, (int) Math.ceil(w * Math.hypot(device.getScaleX(), device.getShearY())));
        final int ph = Math.max(1, (int) Math.ceil(h * Math.hypot(device.getShearX(), device.getScaleY())));
        // The cache is keyed by pixel size alone, so painting again at the same pixel size reuses
        // it wherever the rectangle lies.
        if (cache == null || cache.getWidth() != pw || cache.getHeight() != ph) {
          final BufferedImage image = new BufferedImage(pw, ph, BufferedImage.TYPE_INT_ARGB);
          final Graphics2D ig = image.createGraphics();
          try {
            ig.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Maps the image onto the whole raster, so the raster holds exactly the target
            // rectangle.
            ig.transform(transform(0, 0, pw, ph));
            root.paint(ig);
          } finally {
            ig.dispose();
          }
          cache = image;
        }
        gfx.translate(x, y);
        // Scaling by w/pw and h/ph draws the raster back into the rectangle, so its pixels match
        // device pixels; for example, 81 pixels go into 40.3 units.
        gfx.scale(w / pw, h / ph);
        gfx.drawImage(cache, 0, 0, null);
      }
    } finally {
      gfx.dispose();
    }
  }

  /**
   * Returns whether the image, scaled into the given rectangle, covers the point (px, py).
   */
  public boolean ā(final double px, final double py, final double x, final double y, final double w,
      final double h) {
    // An empty rectangle covers no point.
    if (root == null || w <= 0 || h <= 0) {
      return false;
    }
    try {
      // The point is mapped back into image coordinates through the inverse of the transform used
      // for vector painting, so a hit matches what is drawn for the same rectangle.
      final Point2D p = transform(x, y, w, h).inverseTransform(new Point2D.Double(px, py), null);
      return root.contains(p);
    } catch (java.awt.geom.NoninvertibleTransformException e) {
      // A transform that cannot be inverted counts as a miss.
      return false;
    }
  }

  /** Writes the URL and the text of the image. */
  public void ā(final ObjectOutputStream out) throws IOException {
    // Only URL and text are written; the transient tree is rebuilt when reading.
    out.writeObject(url);
    out.writeObject(content);
  }

  /** Reads the URL and the text of an image written by {@link #ā(ObjectOutputStream)}. */
  public void ā(final ObjectInputStream in) throws IOException, ClassNotFoundException {
    // Values are read in the order they were written: URL first, then text.
    final URL source = (URL) in.readObject();
    final String svg = (String) in.readObject();
    // The URL is set before the text is read so that relative references resolve against it;
    // stored text is preferred, so the URL is fetched again only when no text was written. Any
    // IOException from Ă propagates.
    url = source;
    if (svg != null) {
      Ă(svg);
    } else {
      ą(source);
    }
  }

  /** Returns a model of the same image; the graphics tree is built again for the copy. */
  public Object clone() {
    final F copy;
    try {
      // Object.clone copies the fields as references, including the transient tree, size and
      // raster.
      copy = (F) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e.getMessage());
    }
    // Dropping the shared tree, size and raster keeps the copy from painting from this model's
    // objects.
    copy.clear();
    if (content != null) {
      try {
        copy.content = null;
        // If parsing fails again, the copy keeps the shared URL but has no document and no text.
        copy.Ă(content);
      } catch (IOException e) {
        copy.clear();
      }
    }
    return copy;
  }
}
