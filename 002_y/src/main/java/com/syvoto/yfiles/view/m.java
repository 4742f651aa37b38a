package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

import javax.annotation.Nonnull;

/**
 * Renders an area into an image of its own: it makes the render context that maps the area, at a
 * zoom of its own, to an image whose top left corner is the top left corner of the area. The area
 * is given in world coordinates, or by its projected corners when a projection is set.
 */
final class m {
  // the area in the coordinates after the projection
  private final RectD area;
  private AffineTransform projection = new AffineTransform();
  private double zoom = 1;

  /**
   * Creates the renderer for the world area <code>bounds</code>.
   */
  m(@Nonnull RectD bounds) {
    this.area = bounds;
  }

  /**
   * Creates the renderer for the area whose corners, after the projection, are the given points.
   */
  m(@Nonnull PointD topLeft, @Nonnull PointD topRight, @Nonnull PointD bottomLeft, @Nonnull PointD bottomRight) {
    // The area is the bounding box of the four corners. For example, corners at x 0, 10, -5 and 5
    // give minX -5 and a width of 15.
    double minX = Math.min(Math.min(topLeft.x, topRight.x), Math.min(bottomLeft.x, bottomRight.x));
    double minY = Math.min(Math.min(topLeft.y, topRight.y), Math.min(bottomLeft.y, bottomRight.y));
    double maxX = Math.max(Math.max(topLeft.x, topRight.x), Math.max(bottomLeft.x, bottomRight.x));
    double maxY = Math.max(Math.max(topLeft.y, topRight.y), Math.max(bottomLeft.y, bottomRight.y));
    this.area = new RectD(minX, minY, maxX - minX, maxY - minY);
  }

  /**
   * Sets the projection that is applied to the world coordinates before the zoom; a copy is kept.
   */
  void ā(@Nonnull AffineTransform projection) {
    // A copy is kept, so later changes to the caller's transform do not move the image.
    this.projection = new AffineTransform(projection);
  }

  /**
   * Sets the zoom: the number of image pixels per unit of the area.
   */
  void Ą(double zoom) {
    this.zoom = zoom;
  }

  /**
   * Gets the width of the image, in pixels.
   */
  double Č() {
    // For example, an area 200 wide at zoom 1.5 gives an image 300 pixels wide.
    return area.width * zoom;
  }

  /**
   * Gets the height of the image, in pixels.
   */
  double ċ() {
    return area.height * zoom;
  }

  /**
   * Creates the render context for painting the content of <code>canvas</code> into the image.
   */
  @Nonnull
  IRenderContext ā(@Nonnull CanvasComponent canvas) {
    // The transforms are applied right to left: project the point, shift the area's top left to
    // the origin, then scale. For example, x 150 with area x 100 at zoom 2 becomes pixel 100.
    final AffineTransform worldToImage = AffineTransform.getScaleInstance(zoom, zoom);
    worldToImage.translate(-area.x, -area.y);
    worldToImage.concatenate(projection);
    // The clip is computed once here, not on each call to getClip.
    final RectD clip = worldClip();
    final double contextZoom = zoom;
    return new SimpleRenderContext(canvas) {
      @Override
      public double getZoom() {
        return contextZoom;
      }

      @Nonnull
      @Override
      public AffineTransform getToWorldTransform() {
        // A copy is returned, so callers cannot change the transform the context holds.
        return new AffineTransform(worldToImage);
      }

      @Nonnull
      @Override
      public RectD getClip() {
        return clip;
      }
    };
  }

  // the area in world coordinates: the bounds of its corners mapped back through the projection
  private RectD worldClip() {
    // Without a projection, the area is already in world coordinates.
    if (projection.isIdentity()) {
      return area;
    }
    try {
      AffineTransform inverse = projection.createInverse();
      double minX = Double.POSITIVE_INFINITY;
      double minY = Double.POSITIVE_INFINITY;
      double maxX = Double.NEGATIVE_INFINITY;
      double maxY = Double.NEGATIVE_INFINITY;
      double[][] corners = {{area.x, area.y}, {area.x + area.width, area.y},
          {area.x, area.y + area.height}, {area.x + area.width, area.y + area.height}};
      for (double[] corner : corners) {
        Point2D p = inverse.transform(new Point2D.Double(corner[0], corner[1]), null);
        minX = Math.min(minX, p.getX());
        minY = Math.min(minY, p.getY());
        maxX = Math.max(maxX, p.getX());
        maxY = Math.max(maxY, p.getY());
      }
      return new RectD(minX, minY, maxX - minX, maxY - minY);
    } catch (NoninvertibleTransformException e) {
      // A projection that cannot be inverted gives no usable clip. The infinite rectangle then
      // clips nothing away.
      return RectD.INFINITE;
    }
  }
}
