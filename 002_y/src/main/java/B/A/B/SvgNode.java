package B.A.B;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;

import y.H.K;
import y.J.LA;
import y.J.wB;

/**
 * Another node implementation that displays vector graphics (scalable vector graphics (SVG)).
 */
public class SvgNode extends LA {

  F model;
  boolean usingVisualBounds;

  /**
   * Creates a new node and initializes the default values.
   */
  public SvgNode() {
    initDefaults();
  }

  /**
   * Creates a new node that uses the given image model instance.
   */
  public SvgNode(final F model) {
    // this() installs a default model and label settings first; the given model then replaces that
    // default before sizing.
    this();
    this.model = model;
    setToOriginalSize();
  }

  /**
   * Initializes a new node with a SVG image loaded from the
   * given location.
   */
  public SvgNode(final URL source) {
    // Loads into the default model created by this().
    this();
    setSVGURL(source);
    setToOriginalSize();
  }

  /**
   * Initializes the node from the given node data provider.
   */
  public SvgNode(final LA prototype) {
    super(prototype);
    if (prototype instanceof SvgNode) {
      final SvgNode pt = (SvgNode) prototype;
      // Takes a clone of the prototype's model, so the two nodes hold different model references.
      this.model = (F) pt.model.clone();
      this.usingVisualBounds = pt.usingVisualBounds;
    } else {
      // Other node kinds carry no SVG state, so defaults are used.
      initDefaults();
    }
  }

  private void initDefaults() {
    this.model = new F();
    getLabel().setModel((byte) 5);
    getLabel().setPosition((byte) 109);
  }

  public LA createCopy(final LA g) {
    // create a new instance of this class as the
    // concrete class to support subclass this one
    return new SvgNode(g);
  }

  public boolean findIntersection(final double p1x, final double p1y,
                                  final double p2x, final double p2y,
                                  final Point2D result) {
    // A zero-length segment never intersects.
    if (p1x == p2x && p1y == p2y) {
      return false;
    }

    // if startPoint inside visual bounds and endPoint outside, use default odd winding
    // rule algorithm to determine the intersection
    if (contains(p1x, p1y) && !contains(p2x, p2y)) {
      super.findIntersection(p1x, p1y, p2x, p2y, result);
      // Reports true whenever the start is inside and the end outside.
      return true;
    }
    return false;
  }

  /**
   * Returns the source location of the SVG image.
   */
  public URL getSVGURL() {
    return model.getUrl();
  }

  /**
   * Sets the source of the SVG image.
   */
  public void setSVGURL(final URL url) {
    model.ą(url);
  }

  /**
   * Returns the model that  stores the current SVG image.
   */
  public F getModel() {
    return model;
  }

  /**
   * Specifies a new model for this vector graphic.
   */
  public void setModel(final F newModel) {
    model = newModel;
  }

  /**
   * Resizes the node to the original vector graphic's size.
   */
  public void setToOriginalSize() {
    // Size stays unchanged unless Ą is true and a dimension is available.
    if (model.Ą()) {
      final Rectangle2D r = model.Ċ();
      if (r != null) {
        setSize(r.getWidth(), r.getHeight());
      }
    }
  }

  public boolean isUsingVisualBounds() {
    return usingVisualBounds;
  }

  public void setUsingVisualBounds(final boolean usingVisualBounds) {
    this.usingVisualBounds = usingVisualBounds;
    // The shape mode changes what contains reports, and so where edges meet the node; attached
    // edges are marked dirty.
    ċ();
    setEdgesDirty();
  }

  public boolean contains(final double x, final double y) {
    if (isUsingVisualBounds() && model.Ą()) {
      return model.ā(x, y, getX(), getY(),
          getWidth(), getHeight());
    } else {
      return super.contains(x, y);
    }
  }

  public void paintNode(final Graphics2D gfx) {
    // paint the svg 
    if (model.Ą()) {
      model.ā(gfx, getX(), getY(), getWidth(), getHeight());
    }

    if (isSelected() && wB.ą(gfx)) {
      paintHotSpots(gfx);
    }

    if (!wB.ċ
        .equals(gfx.getRenderingHint(wB.Ĝ))) {
      paintPorts(gfx);
    }

    if (!wB.Č
        .equals(gfx.getRenderingHint(wB.Đ))) {
      paintText(gfx);
    }
  }

  /**
   * The version byte leads the serialized data so read can pick the matching layout.
   */
  private static final byte VERSION_0 = (byte) 0;
  private static final byte VERSION_1 = (byte) 1;

  /**
   * Serializes this instance to the specified stream in a specific data format.
   */
  public void write(final ObjectOutputStream out)
      throws IOException {
    // serialize data format
    final byte version = VERSION_1;
    // Always writes VERSION_1; version 0 data can still be read but is never written.
    out.writeByte(version);

    // serialize node information
    super.write(out);
    // serialize G specific data
    getModel().ā(out);
  }

  /**
   * Restores an instance of this class from the specified stream.
   */
  public void read(final ObjectInputStream in)
      throws IOException, ClassNotFoundException {
    // deserialize data format
    byte version = in.readByte();
    // Version 0 holds a bare URL object after the node data, version 1 the model's own format. Any
    // other byte throws K.
    switch (version) {
      case VERSION_0:
        // deserialize node information
        super.read(in);
        // deserialize G specific data
        setSVGURL((URL) in.readObject());
        break;
      case VERSION_1:
        // deserialize node information
        super.read(in);
        // deserialize G specific data
        getModel().ā(in);
        break;
      default:
        throw new K();
    }
  }

}
