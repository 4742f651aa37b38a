/*
 * Builds lasso hit tests: each private class answers isInPath for a GeneralPath lasso, using the
 * context's hit-test radius as tolerance. The two constant variants ignore their arguments; the
 * point variant tests containment, and both rectangle variants test area intersection.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointExtensions;

import javax.annotation.Nonnull;

final class LassoTestables {

  private LassoTestables() {
  }

  @Nonnull
  final static ILassoTestable createAlwaysTrue() {
    return new ConstantLassoTestable(true);
  }

  @Nonnull
  final static ILassoTestable createAlwaysFalse() {
    return new ConstantLassoTestable(false);
  }

  @Nonnull
  final static ILassoTestable createPointTestable(@Nonnull IPoint point) {
    return new PointLassoTestable(point);
  }

  @Nonnull
  final static ILassoTestable createRectangleTestable(@Nonnull IRectangle rectangle) {
    return new RectangleLassoTestable(rectangle);
  }

  @Nonnull
  final static ILassoTestable createOrientedRectangleTestable(@Nonnull IOrientedRectangle rectangle) {
    return new OrientedRectangleLassoTestable(rectangle);
  }

  private static class OrientedRectangleLassoTestable implements ILassoTestable {
    private final IOrientedRectangle rectangle;

    public OrientedRectangleLassoTestable(IOrientedRectangle rectangle) {
      this.rectangle = rectangle;
    }

    /**
     * The possibly rotated rectangle is first turned into an outline path, so the
     * path-against-path intersection test can be used.
     */
    public final boolean isInPath(IInputModeContext context, GeneralPath path) {
      GeneralPath outline = new GeneralPath(5);
      outline.appendOrientedRectangle(this.rectangle, false);
      return path.areaIntersects(outline, context.getHitTestRadius());
    }
  }

  private static class RectangleLassoTestable implements ILassoTestable {
    private final IRectangle rectangle;

    public RectangleLassoTestable(IRectangle rectangle) {
      this.rectangle = rectangle;
    }

    public final boolean isInPath(IInputModeContext context, GeneralPath path) {
      // An axis-aligned rectangle is tested directly; any overlap with the lasso area counts, not
      // only full containment.
      return path.areaIntersects(this.rectangle, context.getHitTestRadius());
    }
  }

  private static class PointLassoTestable implements ILassoTestable {
    private final IPoint point;

    public PointLassoTestable(IPoint point) {
      this.point = point;
    }

    public final boolean isInPath(IInputModeContext context, GeneralPath path) {
      // The point is converted to a PointD and must lie inside the lasso area, within the hit-test
      // radius.
      return path.areaContains(PointExtensions.toPointD(this.point), context.getHitTestRadius());
    }
  }

  private static class ConstantLassoTestable implements ILassoTestable {
    private final boolean value;

    public ConstantLassoTestable(boolean value) {
      this.value = value;
    }

    /**
     * Reads neither context nor path, so the answer is fixed at construction.
     */
    public final boolean isInPath(IInputModeContext context, GeneralPath path) {
      return this.value;
    }
  }
}
