package y.J;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * A node realizer that draws the node as a geometric shape. Shape types: 0 rectangle, 1 rounded
 * rectangle, 2 ellipse, 3 parallelogram, 4 hexagon, 5 triangle, 6 raised rectangle, 7 octagon,
 * 8 diamond, 9 and 10 trapezoids, 11 downward triangle, 12 mirrored parallelogram, 13 to 15 stars
 * with 5, 6 and 8 points, 16 and 17 fat arrows to the right and to the left. A drop shadow is
 * painted behind the shape when it has a color and an offset.
 */
public class f extends LA {
  /**
   * Rendering hint key telling how the outlines of the shapes are drawn; not set, they are drawn
   * with the stroke control of the graphics.
   */
  public static final RenderingHints.Key Ű = new RenderingHints.Key(0x5f) {
    // Only ř, or null, is a valid value for this key.
    public boolean isCompatibleValue(Object value) {
      return value == null || value == ř;
    }

    public String toString() {
      return "ShapeOutlinePainting";
    }
  };
  /** Value of {@link #Ű}: outlines are drawn with pure stroke geometry, not normalized. */
  public static final Object ř = new Object() {
    public String toString() {
      return "ShapeOutlinePainting.pure";
    }
  };

  /**
   * 0, and any value without a case below, is drawn as a plain rectangle. Type 6 has no case of
   * its own: it is a rectangle whose raised border comes from paintNode.
   */
  private byte shapeType;
  private Color dropShadowColor;
  /**
   * The offsets are bytes, so the shadow moves between -128 and 127 units on each axis.
   */
  private byte dropShadowOffsetX;
  private byte dropShadowOffsetY;
  private boolean raisedBorder = true;

  /** Creates a rectangle realizer. */
  public f() {
  }

  /** Creates a realizer with the settings of the given one (and its shape, if it is an f). */
  public f(LA prototype) {
    super(prototype);
    if (prototype instanceof f) {
      f other = (f) prototype;
      shapeType = other.shapeType;
      dropShadowColor = other.dropShadowColor;
      dropShadowOffsetX = other.dropShadowOffsetX;
      dropShadowOffsetY = other.dropShadowOffsetY;
      raisedBorder = other.raisedBorder;
    }
  }

  public LA createCopy(LA prototype) {
    return new f(prototype);
  }

  public byte getShapeType() {
    return shapeType;
  }

  public void setShapeType(byte type) {
    shapeType = type;
  }

  public Color getDropShadowColor() {
    return dropShadowColor;
  }

  public void setDropShadowColor(Color color) {
    dropShadowColor = color;
  }

  public byte getDropShadowOffsetX() {
    return dropShadowOffsetX;
  }

  public byte getDropShadowOffsetY() {
    return dropShadowOffsetY;
  }

  public void setDropShadowOffsetX(byte offset) {
    dropShadowOffsetX = offset;
  }

  public void setDropShadowOffsetY(byte offset) {
    dropShadowOffsetY = offset;
  }

  /** Returns whether the raised rectangle (type 6) is painted with a raised border. */
  public boolean isRaisedBorderEnabled() {
    return raisedBorder;
  }

  public void setRaisedBorderEnabled(boolean enabled) {
    raisedBorder = enabled;
  }

  /** Returns whether the point lies in the shape. */
  public boolean contains(double px, double py) {
    return shape().contains(px, py);
  }

  protected void paintNode(Graphics2D g) {
    Shape s = shape();
    // The shadow is painted first so that the fill covers it. With a zero offset it would lie
    // fully hidden, so it is skipped.
    if (dropShadowColor != null && (dropShadowOffsetX != 0 || dropShadowOffsetY != 0)) {
      g.setColor(dropShadowColor);
      g.fill(AffineTransform.getTranslateInstance(dropShadowOffsetX, dropShadowOffsetY).createTransformedShape(s));
    }
    // A transparent node skips only the fill; its outline is still drawn.
    if (getFillColor() != null && !isTransparent()) {
      g.setColor(getFillColor());
      g.fill(s);
    }
    if (getLineColor() != null) {
      g.setColor(getLineColor());
      g.setStroke(getLineType());
      // draw3DRect takes ints, so the box is truncated. For type 6 the raised border replaces the
      // stroked shape.
      if (shapeType == 6 && raisedBorder) {
        g.draw3DRect((int) getX(), (int) getY(), (int) getWidth(), (int) getHeight(), true);
      } else if (ř == g.getRenderingHint(Ű)) {
        Object strokeControl = g.getRenderingHint(RenderingHints.KEY_STROKE_CONTROL);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        g.draw(s);
        if (strokeControl != null) {
          g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, strokeControl);
        }
      } else {
        g.draw(s);
      }
    }
  }

  /** Returns the outline of the node for its shape type. */
  Shape shape() {
    return shape(shapeType, getX(), getY(), getWidth(), getHeight());
  }

  /** Returns the outline of the given shape type (see the class description) for the given box. */
  static Shape shape(byte shapeType, double x, double y, double w, double h) {
    switch (shapeType) {
      case 1:
        // The corner arcs are a quarter of the shorter side, so a 100x40 box gets arcs of 10.
        return new RoundRectangle2D.Double(x, y, w, h, Math.min(w, h) / 4, Math.min(w, h) / 4);
      case 2:
        return new Ellipse2D.Double(x, y, w, h);
      case 3:
        // The parallelogram leans right by a quarter of the width, top edge from x+w/4 to x+w.
        return polygon(new double[] {x + w / 4, y, x + w, y, x + 3 * w / 4, y + h, x, y + h});
      case 4:
        return polygon(new double[] {x + w / 4, y, x + 3 * w / 4, y, x + w, y + h / 2,
            x + 3 * w / 4, y + h, x + w / 4, y + h, x, y + h / 2});
      case 5:
        return polygon(new double[] {x + w / 2, y, x + w, y + h, x, y + h});
      case 7:
        return polygon(new double[] {x + w / 4, y, x + 3 * w / 4, y, x + w, y + h / 4, x + w,
            y + 3 * h / 4, x + 3 * w / 4, y + h, x + w / 4, y + h, x, y + 3 * h / 4, x, y + h / 4});
      case 8:
        return polygon(new double[] {x + w / 2, y, x + w, y + h / 2, x + w / 2, y + h, x, y + h / 2});
      case 9:
        return polygon(new double[] {x, y, x + w, y, x + 3 * w / 4, y + h, x + w / 4, y + h});
      case 10:
        return polygon(new double[] {x + w / 4, y, x + 3 * w / 4, y, x + w, y + h, x, y + h});
      case 11:
        return polygon(new double[] {x, y, x + w, y, x + w / 2, y + h});
      case 12:
        return polygon(new double[] {x, y, x + 3 * w / 4, y, x + w, y + h, x + w / 4, y + h});
      case 13:
        return star(x, y, w, h, 5);
      case 14:
        return star(x, y, w, h, 6);
      case 15:
        return star(x, y, w, h, 8);
      case 16:
        return polygon(new double[] {x, y + h / 4, x + 2 * w / 3, y + h / 4, x + 2 * w / 3, y,
            x + w, y + h / 2, x + 2 * w / 3, y + h, x + 2 * w / 3, y + 3 * h / 4, x, y + 3 * h / 4});
      case 17:
        return polygon(new double[] {x + w, y + h / 4, x + w / 3, y + h / 4, x + w / 3, y, x,
            y + h / 2, x + w / 3, y + h, x + w / 3, y + 3 * h / 4, x + w, y + 3 * h / 4});
      default:
        return new Rectangle2D.Double(x, y, w, h);
    }
  }

  /**
   * The array holds x,y pairs in order around the outline, so it needs an even length of at least
   * 2.
   */
  private static Shape polygon(double[] xy) {
    GeneralPath p = new GeneralPath();
    // GeneralPath takes floats, so the coordinates are rounded to float precision.
    p.moveTo((float) xy[0], (float) xy[1]);
    for (int i = 2; i < xy.length; i += 2) {
      p.lineTo((float) xy[i], (float) xy[i + 1]);
    }
    p.closePath();
    return p;
  }

  private static Shape star(double x, double y, double w, double h, int points) {
    // A star has 2*points vertices, alternating outer and inner, and each vertex takes two array
    // slots.
    double[] xy = new double[4 * points];
    double cx = x + w / 2;
    double cy = y + h / 2;
    for (int i = 0; i < 2 * points; i++) {
      // The first vertex is at the top (-π/2), and each step turns π/points. With 5 points that is
      // 36°.
      double angle = -Math.PI / 2 + i * Math.PI / points;
      // Inner vertices lie at 0.45 of the outer radius. Both radii scale with half the width and
      // half the height, so the star fills the box.
      double r = i % 2 == 0 ? 1.0 : 0.45;
      xy[2 * i] = cx + Math.cos(angle) * r * w / 2;
      xy[2 * i + 1] = cy + Math.sin(angle) * r * h / 2;
    }
    return polygon(xy);
  }
}
