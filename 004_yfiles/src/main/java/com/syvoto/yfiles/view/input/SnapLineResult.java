package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.MutablePoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.view.IRectanglePainter;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisual;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.RectanglePainterVisual;
import com.syvoto.yfiles.view.ResourceKey;
import com.syvoto.yfiles.view.VisualGroup;

import java.awt.geom.AffineTransform;

/**
 * Result that represents a snapped line with one or more rectangles relevant to the snap process.
 */
final class SnapLineResult extends SnapResult {
  private final Iterable<IRectangle> rectangles;
  private final double coordinate;
  private final SnapLineOrientation orientation;
  private final ResourceKey resourceKey;

  private SnapLineVisualCreator visualCreator;

  /**
   * One creator is reused per result. The owner is set again on each call.
   */
  @Override
  public IVisualCreator getVisualCreator(IRenderContext context) {
    if (visualCreator == null) {
      visualCreator = new SnapLineVisualCreator();
    }
    visualCreator.setOwner(this);
    return visualCreator;
  }

  static class SnapLineVisualCreator implements IVisualCreator {
    private SnapLineResult owner;

    public final SnapLineResult getOwner() {
      return owner;
    }

    public final void setOwner(SnapLineResult value) {
      owner = value;
    }

    @Override
    public final IVisual createVisual(IRenderContext context) {
      VisualGroup group = new VisualGroup();

      // Creates one child visual per rectangle, in iteration order. updateVisual relies on that
      // order.
      for (IRectangle rectangle : owner.getRectangles()) {
        group.add(createRectangleVisual(context, rectangle));
      }
      AffineTransform viewTransform = context.getToViewTransform();
      if (viewTransform != null) {
        group.setTransform(viewTransform);
      }
      return group;
    }

    private final IVisual createRectangleVisual(IRenderContext context, IRectangle rectangle) {
      IRectanglePainter painter = (IRectanglePainter) context.getCanvasComponent().getClientProperty(owner.resourceKey);
      // Size is computed in view coordinates, so it follows the zoom. For example, a 10-wide
      // rectangle at zoom 2 gives a width of 20.
      PointD topLeft = context.toViewCoordinates(RectangleExtensions.getTopLeft(rectangle));
      PointD bottomRight = context.toViewCoordinates(RectangleExtensions.getBottomRight(rectangle));
      double width = bottomRight.getX() - topLeft.getX();
      double height = bottomRight.getY() - topLeft.getY();
      RectanglePainterVisual visual = new RectanglePainterVisual(painter);
      visual.setSize(new SizeD(width, height));
      updateRectangleVisual(visual, context, rectangle);
      return visual;
    }

    /**
     * Matches rectangles to children by position. This assumes the rectangle count has not grown
     * since createVisual; otherwise get throws.
     */
    @Override
    public final IVisual updateVisual(IRenderContext context, IVisual oldVisual) {
      if (oldVisual instanceof VisualGroup) {
        VisualGroup group = (VisualGroup) oldVisual;
        int visualIndex = 0;
        for (IRectangle rectangle : owner.getRectangles()) {
          IVisual visual = group.getChildren().get(visualIndex);
          if (visual instanceof RectanglePainterVisual) {
            updateRectangleVisual((RectanglePainterVisual) visual, context, rectangle);
          }
          visualIndex++;
        }
        return group;
      }
      return createVisual(context);
    }

    private void updateRectangleVisual(RectanglePainterVisual rectanglePainterVisual, IRenderContext context, IRectangle rectangle) {
      MutablePoint location = toViewPoint(context, RectangleExtensions.getTopLeft(rectangle));
      rectanglePainterVisual.setLocation(new PointD(location.getX(), location.getY()));
    }

    protected MutablePoint toViewPoint(IRenderContext context, PointD location) {
      return PointD.convertToMutablePoint(PointExtensions.toPointD(context.toViewCoordinates(location)));
    }

  }

  /**
   * Gets the rectangles this result represents
   */
  public final Iterable<IRectangle> getRectangles() {
    return rectangles;
  }

  /**
   * Gets the orientation of the line.
   */
  public final SnapLineOrientation getOrientation() {
    return orientation;
  }

  /**
   * Gets the coordinate of the snap line.
   */
  public final double getCoordinate() {
    return coordinate;
  }

  /**
   * Gets the resource key defining the visual aspect of the line.
   */
  public final ResourceKey getResourceKey() {
    return resourceKey;
  }

  /**
   * Gets the offset that has been used to snap the coordinates.
   */
  public final double getOffset() {
    return offset;
  }

  private double offset;

  /**
   * Sets the offset that has been used to snap the coordinates.
   */
  protected final void setOffset(double value) {
    offset = value;
  }

  /**
   * Creates a new instance.
   * @param weight weight of the snap target.
   * @param targetValue offset used to snap the coordinates.
   * @param tag domain specific tag for the snap target.
   * @param rectangles rectangles relevant to the snap target.
   * @param coordinate value of the snap line.
   * @param orientation orientation of the snap line.
   * @param resourceKey resource key defining the visual aspect of the line.
   */
  public SnapLineResult(double weight, double targetValue, Object tag, Iterable<IRectangle> rectangles, double coordinate, SnapLineOrientation orientation, ResourceKey resourceKey
          ) {
    setWeight(weight);
    setOffset(targetValue);
    setTag(tag);
    this.rectangles = rectangles;
    this.coordinate = coordinate;
    this.orientation = orientation;
    this.resourceKey = resourceKey;
  }

  /**
   * Snaps the location passed.
   * This method modifies {@code state} so that it represents the new snap location.
   * @param unsnappedPosition The unsnapped position.
   * @param state The state that contains information about the current snap status.
   */
  @Override
  public void snap(PointD unsnappedPosition, SnapState state) {
    // A HORIZONTAL line moves x and a VERTICAL line moves y. The target is the unsnapped
    // coordinate plus the offset. For example, x 10 with an offset of 5 snaps to 15.
    if (getOrientation() == SnapLineOrientation.HORIZONTAL) {
      state.snapX(unsnappedPosition.x + getOffset());
    } else {
      state.snapY(unsnappedPosition.y + getOffset());
    }
  }

  /**
   * Determines whether this snap result affects the current snap coordinate.
   * @param unsnappedPosition The unsnapped position.
   * @param state The state that contains information about the current snap status.
   * @return True if the current calculated new location coordinates are identical to the snap result created by this instance.
   */
  @Override
  public boolean isSnapped(PointD unsnappedPosition, SnapState state) {
    // Reports snapped only if the state carries the matching axis flag and its coordinate equals
    // exactly the value snap would have written.
    if (getOrientation() == SnapLineOrientation.VERTICAL) {
      return !SnapTypes.NOT_SNAPPED.equals(state.getSnapType().and(SnapTypes.SNAPPED_Y)) && state.getLocation().y == unsnappedPosition.y + getOffset();
    } else {
      return !SnapTypes.NOT_SNAPPED.equals(state.getSnapType().and(SnapTypes.SNAPPED_X)) && state.getLocation().x == unsnappedPosition.x + getOffset();
    }
  }
}
