package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisual;
import com.syvoto.yfiles.view.Pen;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * The base class for all snap result visualizers.
 * <p>
 * Use {@link IVisual#paint(IRenderContext, Graphics2D)} to render your visualization.
 * </p>
 * <p>
 * In order to visualize snap related information follow these steps:
 * </p>
 * <ol>
 *   <li>Implement {@link #updateValues(IRenderContext, SnapResult)} and update your properties.</li>
 *   <li>Call {@link #getPen(IRenderContext)} to get the pen that should be used for rendering lines.
 *     This pen is defined via <a href="#setPen(com.syvoto.yfiles.view.Pen)">setPen</a>
 *     or obtained from the {@link IRenderContext#getCanvasComponent()} client property {@link SnapLine#SNAP_LINE_PEN_KEY}.
 *   </li>
 * </ol>
 */
@Deprecated
@Internal
public abstract class SnapResultVisual implements IVisual {
  /**
   * Updates the visual properties of this instance.
   * @param context The context that provides access to coordinate transformations.
   * @param snapResult The result instance that encapsulates all snap related information.
   */
  public abstract void updateValues(@Nonnull IRenderContext context, @Nonnull SnapResult snapResult);

  /**
   * Transforms a point from world coordinates to intermediate coordinates.
   * @param context The context that provides the coordinate transform.
   * @param x X value in world space coordinates.
   * @param y Y value in world space coordinates.
   * @return The transformed coordinates.
   */
  @Nonnull
  final PointD toIntermediatePoint(@Nonnull IRenderContext context, double x, double y) {
    // Intermediate coordinates come from the context's transform, so the result depends on the
    // current zoom and view.
    return context.worldToIntermediateCoordinates(new PointD(x, y));
  }

  /**
   * Gets the snap line of a snap line result, or null for other results.
   */
  static SnapLine getSnapLine(SnapResult snapResult) {
    if (snapResult instanceof SnapLineCandidate) {
      return ((SnapLineCandidate) snapResult).getSnapLine();
    }
    return snapResult instanceof SnapLineResult2 ? ((SnapLineResult2) snapResult).getSnapLine() : null;
  }

  /**
   * Gets the point a snap line result snaps to, or null for other results.
   */
  static PointD getSnapPoint(SnapResult snapResult) {
    if (snapResult instanceof SnapLineCandidate) {
      return ((SnapLineCandidate) snapResult).getSnapPoint();
    }
    return snapResult instanceof SnapLineResult2 ? ((SnapLineResult2) snapResult).getSnapPoint() : null;
  }

  /**
   * Gets the end points of <code>line</code> in world coordinates, with infinite ends cut at the
   * clip bounds of <code>context</code>.
   */
  static PointD[] getVisibleEnds(IRenderContext context, SnapLine line) {
    RectD clip = context.getClip();
    PointD from = line.getFrom();
    PointD to = line.getTo();
    return new PointD[] {
        new PointD(clamp(from.x, clip.getMinX(), clip.getMaxX()), clamp(from.y, clip.getMinY(), clip.getMaxY())),
        new PointD(clamp(to.x, clip.getMinX(), clip.getMaxX()), clamp(to.y, clip.getMinY(), clip.getMaxY()))};
  }

  private static double clamp(double value, double min, double max) {
    // Only infinite ends are cut; a finite end outside the clip stays where it is.
    if (value == Double.NEGATIVE_INFINITY) {
      return min;
    }
    return value == Double.POSITIVE_INFINITY ? max : value;
  }

  /**
   * Gets the pen used to draw the snap lines.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final Pen getPen() {
    return pen;
  }

  /**
   * Sets the pen that should be used to render the visual.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setPen(Pen value) {
    pen = value;
  }
  private Pen pen;

  /**
   * Gets the pen used to draw the snap lines.
   * <p>
   * If {@link #getPen()} is <code>null</code>, the snap line pen client property of the {@link IRenderContext#getCanvasComponent()} is returned.
   * </p>
   * @param context The current render context.
   * @return The pen to use.
   */
  public Pen getPen(IRenderContext context) {
    // An explicitly set pen takes precedence over the canvas client property.
    if (getPen() != null) {
      return getPen();
    }

    Object property = context.getCanvasComponent().getClientProperty(SnapLine.SNAP_LINE_PEN_KEY);
    // A missing property or a value of another type falls through to null, and paint then draws
    // nothing.
    if (property instanceof Pen) {
      return (Pen)property;
    }

    // Fallback
    return null;
  }

  /**
   * Creates a new line between the given points.
   * @param upperLeft The first point.
   * @param lowerRight The second point.
   * @return Returns a new line shape.
   */
  public static Shape createLine(PointD upperLeft, PointD lowerRight) {
    return new Line2D.Double(upperLeft.getX(), upperLeft.getY(), lowerRight.getX(), lowerRight.getY());
  }

  /**
   * Creates a new diagonal cross shape.
   * @param center The center of the cross.
   * @param size The size of the cross.
   * @return A new cross shape.
   */
  public static Shape createXCross(PointD center, double size) {
    // Each arm reaches half the size from the center, so a size of 10 spans from -5 to +5 around
    // the center.
    double half = 0.5 * size;

    Path2D.Double shape = new Path2D.Double();
    shape.moveTo(center.getX() - half, center.getY() - half);
    shape.lineTo(center.getX() + half, center.getY() + half);
    // The moveTo starts a separate stroke, so the two diagonals are not joined at their ends.
    shape.moveTo(center.getX() + half, center.getY() - half);
    shape.lineTo(center.getX() - half, center.getY() + half);
    return shape;
  }

  /**
   * Creates a new vertical and horizontal cross shape.
   * @param center The center of the cross.
   * @param size The size of the cross.
   * @return A new cross shape.
   */
  public static Shape createCross(PointD center, double size) {
    double half = 0.5 * size;

    Path2D.Double shape = new Path2D.Double();
    shape.moveTo(center.getX() - half, center.getY());
    shape.lineTo(center.getX() + half, center.getY());
    // The second stroke starts fresh at the top so that it does not connect to the end of the
    // horizontal bar.
    shape.moveTo(center.getX(), center.getY() - half);
    shape.lineTo(center.getX(), center.getY() + half);
    return shape;
  }

  /**
   * Gets or sets the size that should be used for drawing special shapes.
   */
  public final double getShapeSize() {
    return shapeSize;
  }

  /**
   * Gets or sets the size that should be used for drawing special shapes.
   */
  public final void setShapeSize(double value) {
    shapeSize = value;
  }

  /**
   * The default size of 10 is in whatever coordinates the subclass uses when building its shapes.
   */
  private double shapeSize = 10;

  /**
   * Creates an arrow shape pointing to the given point into the direction of the other point.
   * @param fixedPoint The point to which the arrow should point.
   * @param movingPoint The point that is used to calculate the direction of the arrow.
   * @param size The size of the resulting shape.
   * @return A new arrow shape.
   */
  public static Shape createArrow(PointD fixedPoint, PointD movingPoint, double size) {
    // Only exact equality of x selects the vertical arrow. With any other x, the y of movingPoint
    // is ignored. Note that the vertical helper takes y first and x second.
    if (fixedPoint.x == movingPoint.x) {
      // this is a vertical snap line
      return createVerticalArrow(fixedPoint.y, fixedPoint.x, movingPoint.y, size);
    } else {
      // this is a horizontal snap line
      return createHorizontalArrow(fixedPoint.x, fixedPoint.y, movingPoint.x, size);
    }
  }

  /**
   * Creates a horizontal arrow pointing to the given x value.
   * @param x X-value that the arrow should point to.
   * @param y The y-position of the center of the arrow.
   * @param movingX The x-value that indicates the direction of the arrow.
   * @param size The size of the shape.
   * @return A new arrow shape.
   */
  private static Shape createHorizontalArrow(double x, double y, double movingX, double size) {
    // Example with x = 0, y = 0, movingX = 20 and size = 10: there is a bar from (0,-5) to (0,5),
    // a head from (0,0) to (5,±5), a shaft to (20,0), a head from (20,0) to (15,±5), and a bar at
    // x = 20.
    double halfSize = size / 2d;
    Path2D.Double shape = new Path2D.Double();
    shape.moveTo(x, y - halfSize);
    shape.lineTo(x, y + halfSize);
    shape.moveTo(x, y);
    shape.lineTo(x + halfSize, y - halfSize);
    shape.moveTo(x, y);
    shape.lineTo(x + halfSize, y + halfSize);
    shape.moveTo(x, y);
    shape.lineTo(movingX, y);
    // This continues from the end of the shaft without a moveTo, so the shaft and the first head
    // stroke form one connected path.
    shape.lineTo(movingX - halfSize, y - halfSize);
    shape.moveTo(movingX, y);
    shape.lineTo(movingX - halfSize, y + halfSize);
    shape.moveTo(movingX, y - halfSize);
    shape.lineTo(movingX, y + halfSize);

    return shape;
  }

  /**
   * Creates a vertical arrow pointing to the given y value.
   * @param y The y-position where the arrow should point to.
   * @param x The x-position where the arrow is located.
   * @param movingY The y-value used to indicate the direction of the arrow.
   * @param size The size of the shape.
   * @return A new arrow shape.
   */
  private static Shape createVerticalArrow(double y, double x, double movingY, double size) {
    // This is the horizontal arrow with the axes swapped: a bar and a head at y, a shaft to
    // movingY, and a head and a bar at movingY.
    double halfSize = size / 2d;
    Path2D.Double shape = new Path2D.Double();
    shape.moveTo(x - halfSize, y);
    shape.lineTo(x + halfSize, y);
    shape.moveTo(x, y);
    shape.lineTo(x - halfSize, y + halfSize);
    shape.moveTo(x, y);
    shape.lineTo(x + halfSize, y + halfSize);
    shape.moveTo(x, y);
    shape.lineTo(x, movingY);
    shape.lineTo(x - halfSize, movingY - halfSize);
    shape.moveTo(x, movingY);
    shape.lineTo(x + halfSize, movingY - halfSize);
    shape.moveTo(x - halfSize, movingY);
    shape.lineTo(x + halfSize, movingY);
    return shape;
  }


  /**
   * This class never clears the list. Subclasses fill it through getShapes, and paint draws every
   * entry with one pen.
   */
  private List<Shape> shapes = new ArrayList<>();

  protected final List<Shape> getShapes() {
    return shapes;
  }

  /**
   * Paints this instance on the given graphics context.
   * @param context The context that provides information about the current canvas control and context dependent coordinate system.
   * @param gc The {@link Graphics2D} used to render this instance.
   */
  @Override
  public void paint(IRenderContext context, Graphics2D gc) {
    // store the previous stroke so that it can be restored afterwards.
    Stroke previousStroke = gc.getStroke();
    // The finally block restores the stroke even if drawing throws. Only the stroke is restored
    // here; any other Graphics2D state changed while drawing is left as is.
    try {
      Pen pen = getPen(context);
      if (pen != null) {
        pen.commit(gc);
        shapes.forEach(gc::draw);
      }
    } finally {
      // restore the previous stroke.
      gc.setStroke(previousStroke);
    }
  }

  /**
   * Creates a snap result visual that visualizes edge segment snap results.
   * @return A new visual instance.
   */
  public static SnapResultVisual createEdgeSegmentSnapResultVisual(){
    // Each factory call returns a new, independent instance.
    return new EdgeSegmentSnapResultVisual();
  }

  /**
   * Creates a snap result visual that visualizes fixed distance snap results.
   * @return A new visual instance.
   */
  public static SnapResultVisual createFixedDistanceSnapResultVisual(){
    return new FixedDistanceSnapResultVisual();
  }

  /**
   * Creates a snap result visual that visualizes in-between snap results.
   * @return A new visual instance.
   */
  public static SnapResultVisual createInBetweenSnapResultVisual(){
    return new InBetweenSnapResultVisual();
  }

  /**
   * Creates a snap result visual that visualizes single line snap results.
   * @return A new visual instance.
   */
  public static SnapResultVisual createSingleLineSnapResultVisual(){
    return new SingleLineSnapResultVisual();
  }
}
