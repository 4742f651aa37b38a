package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

import javax.annotation.Nonnull;

/**
 * The context of a rendering pass of a {@link CanvasComponent}.
 * <p>
 * Visuals are painted into a graphics whose transform maps world coordinates to view coordinates
 * (the pixels of the component); that transform is {@link #getToWorldTransform()}. A visual that
 * wants to draw in another coordinate system applies one of the other transforms on top of it:
 * {@link #getToViewTransform()} for view coordinates, or {@link #getToIntermediateTransform()} for
 * intermediate coordinates, which are world coordinates multiplied by the zoom level (scaled like
 * the view, but not moved with the view point).
 * </p>
 */
public interface IRenderContext extends ICanvasContext, EB {
  /**
   * Gets the transform of the graphics for painting in world coordinates: it maps world to view
   * coordinates.
   */
  @Nonnull
  AffineTransform getToWorldTransform();

  /**
   * Gets the visible area, in world coordinates.
   */
  @Nonnull
  RectD getClip();

  /**
   * Registers a callback that is called when <code>visual</code> is removed from the canvas.
   */
  void setDisposeCallback(@Nonnull IVisual visual, @Nonnull IDisposeVisualCallback callback);

  /**
   * Tells the context that <code>visual</code> was removed from the canvas: its dispose callback, if
   * one was registered, is called and then forgotten.
   */
  void childVisualRemoved(@Nonnull IVisual visual);

  /**
   * Gets the transform that, applied on top of the {@link #getToWorldTransform() world transform},
   * lets a visual paint in view coordinates.
   */
  @Nonnull
  default AffineTransform getToViewTransform() {
    // The inverse maps view back to world coordinates. Applied on top of the graphics transform it
    // cancels that transform, so the visual paints in pixels. For example, world transform scale 2
    // and move (10, 0) inverts to scale 0.5 and move (-5, 0).
    try {
      return getToWorldTransform().createInverse();
    } catch (NoninvertibleTransformException e) {
      // A singular transform, such as one with zoom 0, has no inverse. The unchecked exception
      // keeps checked exceptions out of the signature of this default method.
      throw new IllegalStateException("The world transform cannot be inverted.", e);
    }
  }

  /**
   * Gets the transform that, applied on top of the {@link #getToWorldTransform() world transform},
   * lets a visual paint in intermediate coordinates.
   */
  @Nonnull
  default AffineTransform getToIntermediateTransform() {
    double zoom = getZoom();
    // Scaling by 1/zoom on top of the world transform turns intermediate coordinates back into
    // world ones before they reach the view. At zoom 4, intermediate (8, 8) is world (2, 2).
    return AffineTransform.getScaleInstance(1 / zoom, 1 / zoom);
  }

  /**
   * Converts a point from world to view coordinates.
   */
  @Nonnull
  default PointD toViewCoordinates(@Nonnull PointD worldPoint) {
    // Passing null as the destination makes the transform return a new point.
    Point2D result = getToWorldTransform().transform(new Point2D.Double(worldPoint.getX(), worldPoint.getY()), null);
    return new PointD(result.getX(), result.getY());
  }

  /**
   * Converts a point from world to intermediate coordinates.
   */
  @Nonnull
  default PointD worldToIntermediateCoordinates(@Nonnull PointD worldPoint) {
    double zoom = getZoom();
    return new PointD(worldPoint.getX() * zoom, worldPoint.getY() * zoom);
  }

  /**
   * Converts a point from intermediate to view coordinates.
   */
  @Nonnull
  default PointD intermediateToViewCoordinates(@Nonnull PointD intermediatePoint) {
    double zoom = getZoom();
    // Dividing by the zoom gives world coordinates again, and the world transform then takes them
    // to the view. This is the inverse of worldToIntermediateCoordinates.
    return toViewCoordinates(new PointD(intermediatePoint.getX() / zoom, intermediatePoint.getY() / zoom));
  }

  /**
   * Same as {@link #getToIntermediateTransform()}.
   */
  @Override
  @Nonnull
  default AffineTransform ग़() {
    // Both ग़ and ज़ delegate here, so an override of getToIntermediateTransform changes what they
    // return too.
    return getToIntermediateTransform();
  }

  /**
   * Same as {@link #getToViewTransform()}.
   */
  @Override
  @Nonnull
  default AffineTransform ड़() {
    // Delegates, so an override of getToViewTransform also covers ड़.
    return getToViewTransform();
  }

  /**
   * Same as {@link #getToIntermediateTransform()}.
   */
  @Override
  @Nonnull
  default AffineTransform ज़() {
    return getToIntermediateTransform();
  }

  /**
   * Same as {@link #getToWorldTransform()}.
   */
  @Override
  @Nonnull
  default AffineTransform फ़() {
    // Delegates, so an override of getToWorldTransform also covers फ़.
    return getToWorldTransform();
  }

  /**
   * Same as {@link #toViewCoordinates(PointD)}.
   */
  @Override
  @Nonnull
  default PointD Ł(@Nonnull PointD world) {
    return toViewCoordinates(world);
  }

  /**
   * Same as {@link #worldToIntermediateCoordinates(PointD)}.
   */
  @Override
  @Nonnull
  default PointD Ń(@Nonnull PointD world) {
    return worldToIntermediateCoordinates(world);
  }

  /**
   * Same as {@link #intermediateToViewCoordinates(PointD)}.
   */
  @Override
  @Nonnull
  default PointD ł(@Nonnull PointD intermediate) {
    return intermediateToViewCoordinates(intermediate);
  }
}
