package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisual;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.Pen;
import com.syvoto.yfiles.view.ShapeVisual;

import java.awt.Color;
import java.awt.geom.Path2D;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A grid point that an item snaps to, as found by a grid constraint provider ({@link PA}). It
 * identifies the snap and shows it as a small cross at the point.
 * @param <T> The type of the items the provider snaps.
 */
public class UB<T> implements IVisualCreator {
  // half the size of the cross, in view pixels
  private static final double CROSS_RADIUS = 4;

  private final PA<T> provider;
  private final PointD location;

  /**
   * Creates the grid point <code>location</code> found by <code>provider</code>.
   */
  public UB(@Nonnull PA<T> provider, @Nonnull PointD location) {
    this.provider = provider;
    this.location = location;
  }

  @Nullable
  @Override
  public IVisual createVisual(@Nonnull IRenderContext context) {
    // Dividing by the zoom keeps the cross the same size on screen: at zoom 2, r is 2 world units,
    // which is still 4 pixels.
    double r = CROSS_RADIUS / context.getZoom();
    Path2D.Double cross = new Path2D.Double();
    cross.moveTo(location.x - r, location.y - r);
    cross.lineTo(location.x + r, location.y + r);
    cross.moveTo(location.x - r, location.y + r);
    cross.lineTo(location.x + r, location.y - r);
    // The pen width is scaled the same way, which gives a 1 pixel line at any zoom.
    return new ShapeVisual(cross, new Pen(Color.GRAY, 1 / context.getZoom()), null);
  }

  @Nullable
  @Override
  public IVisual updateVisual(@Nonnull IRenderContext context, @Nullable IVisual oldVisual) {
    // A new cross is built on every update, because its size depends on the current zoom.
    return createVisual(context);
  }

  /**
   * Two grid points are the same snap if they are at the same location for the same provider.
   */
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof UB)) {
      return false;
    }
    UB<?> other = (UB<?>) obj;
    // Providers are compared by identity, not by equals, to match the identityHashCode used in
    // hashCode.
    return other.provider == provider && other.location.equals(location);
  }

  @Override
  public int hashCode() {
    // This must stay consistent with equals: the identity of the provider plus the value of the
    // location.
    return Objects.hash(System.identityHashCode(provider), location);
  }
}
