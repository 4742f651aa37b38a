package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IPointCursor;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.EdgeLabelOrientationSupport;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutOrientation;
import com.syvoto.yfiles.layout.MirrorModes;

import javax.annotation.Nonnull;

/**
 * Utility class that transforms the alternative group bounds and edge paths of a layout graph
 * according to the specified layout orientation and mirror mode.
 */
class xb {
  private IDataProvider c;
  private IDataProvider b;

  /**
   * Applies orientation to the alternative group bounds and edge paths of the argument graph.
   * It does so by adding proxy data providers to the graph that transform the values
   * using {@link #b(double,double,com.syvoto.yfiles.layout.LayoutOrientation,com.syvoto.yfiles.layout.MirrorModes)}.
   * @param graph the layout graph to apply the modification to
   * @param orientation the target orientation
   * @param mirrorModes the target mirror mode
   */
  void b(final LayoutGraph graph, @Nonnull final LayoutOrientation orientation, @Nonnull final MirrorModes mirrorModes) {
    // Orientation values are compared as bytes because the proxies store them as bytes.
    if ((byte) orientation.value() == (byte) LayoutOrientation.TOP_TO_BOTTOM.value() && !b(orientation, mirrorModes)) {
      // top-to-bottom without mirroring needs no transformation
      return;
    }

    // The originals are kept in fields so the parameterless b can put them back; restoring depends
    // on this method having been called first on the same instance.
    c = graph.getDataProvider(HierarchicLayout.ALTERNATIVE_GROUP_BOUNDS_DPKEY);
    if (c != null) {
      graph.addDataProvider(HierarchicLayout.ALTERNATIVE_GROUP_BOUNDS_DPKEY, new _c(c, (byte) orientation.value(), mirrorModes.value()));
    }
    b = graph.getDataProvider(HierarchicLayout.ALTERNATIVE_EDGE_PATH_DPKEY);
    if (b != null) {
      // The proxies read the originals kept in the fields, so the original providers are still
      // used after being replaced in the graph.
      graph.addDataProvider(HierarchicLayout.ALTERNATIVE_EDGE_PATH_DPKEY, new _b(b, (byte) orientation.value(), mirrorModes.value()));
    }
  }

  /**
   * Restores the original data providers of the graph.
   * @param graph the graph to restore the original data providers of
   */
  void b(final LayoutGraph graph) {
      // If the transformation was skipped for top-to-bottom, the fields are still null or from an
      // earlier call.
      if (c != null) {
        graph.addDataProvider(HierarchicLayout.ALTERNATIVE_GROUP_BOUNDS_DPKEY, c);
      }
      if (b != null) {
        graph.addDataProvider(HierarchicLayout.ALTERNATIVE_EDGE_PATH_DPKEY, b);
      }
  }

  /**
   * Transforms a point to orientation and mirror setting according to the given parameters.
   * @param x the x coordinate to transform
   * @param y the y coordinate to transform
   * @param orientation the target orientation
   * @param mirrorModes the target mirror mode
   * @return the transformed point
   */
  static final YPoint b(double x, double y, @Nonnull final LayoutOrientation orientation, @Nonnull final MirrorModes mirrorModes) {
     // The mirrored cases differ from the plain ones by negating x before the rotation, for
     // example (2, 3) left-to-right becomes (-3, 2) plain and (3, 2) mirrored.
     if (b(orientation, mirrorModes)) {
      switch(orientation) {
        case TOP_TO_BOTTOM:
          // Top-to-bottom mirrored only flips x, so (2, 3) becomes (-2, 3).
          return new YPoint(-x, y);
        case BOTTOM_TO_TOP:
          return new YPoint(x, -y);
        case LEFT_TO_RIGHT:
          return new YPoint(y, x);
        case RIGHT_TO_LEFT:
          return new YPoint(-y, -x);
        default:
          throw new IllegalStateException("Illegal orientation");
      }
    } else {
      switch (orientation) {
        case TOP_TO_BOTTOM:
          return new YPoint(x, y);
        case LEFT_TO_RIGHT:
          return new YPoint(-y, x);
        case RIGHT_TO_LEFT:
          return new YPoint(y, -x);
        case BOTTOM_TO_TOP:
          return new YPoint(-x, -y);
        default:
          throw new IllegalStateException("Illegal orientation");
      }
    }
  }

  private static boolean b(@Nonnull LayoutOrientation orientation, @Nonnull MirrorModes mirrorModes) {
    return EdgeLabelOrientationSupport.isOrientationMirrored(orientation, mirrorModes);
  }

  /**
   * Proxy bounds provider for orientation support.
   */
  private static class _c extends DataProviderAdapter {
    private final IDataProvider uh;
    private final byte th;
    private final int sh;

    _c(final IDataProvider boundsProvider, final byte orientation, final int mirrorModes) {
      this.uh = boundsProvider;
      this.th = orientation;
      this.sh = mirrorModes;
    }

    @Override
    public Object get(final Object dataHolder) {
      // Any value that is not a rectangle, including null, yields null, so a missing entry stays
      // missing.
      if (uh.get(dataHolder) instanceof YRectangle) {
        return b((YRectangle) uh.get(dataHolder));
      } else {
        return null;
      }
    }

    /**
     * Transforms the given rectangle according to mirrorMode and orientation.
     * This is different from {@link com.syvoto.yfiles.layout.hierarchic.xb#b(double,double,com.syvoto.yfiles.layout.LayoutOrientation,com.syvoto.yfiles.layout.MirrorModes)}
     * in that the width and height of the resulting rectangle are taken into account as well.
     */
    private YRectangle b(YRectangle r) {
      // The center is transformed instead of the corner because a rotation or mirror would
      // otherwise move the rectangle away from its place.
      final YPoint center = xb.b(
          r.getX() + 0.5 * r.getWidth(),
          r.getY() + 0.5 * r.getHeight(),
          LayoutOrientation.fromOrdinal(th),
          MirrorModes.fromOrdinal(sh)
      );

      final double width, height;
      // A 10 by 4 rectangle becomes 4 by 10 for left-to-right and right-to-left.
      if (th == (byte) LayoutOrientation.LEFT_TO_RIGHT.value() || th == (byte) LayoutOrientation.RIGHT_TO_LEFT.value()) {
        // rotated orientations swap width and height
        width = r.getHeight();
        height = r.getWidth();
      } else {
        // vertical orientations keep width and height
        width = r.getWidth();
        height = r.getHeight();
      }

      return new YRectangle(
          center.getX() - 0.5 * width,
          center.getY() - 0.5 * height,
          width,
          height
      );
    }
  }

  /**
   * Proxy path provider for orientation support.
   */
  private static class _b extends DataProviderAdapter {
    private final IDataProvider rh;
    private final byte qh;
    private final int ph;

    _b(final IDataProvider pathProvider, final byte orientation, final int mirrorModes) {
      this.rh = pathProvider;
      this.qh = orientation;
      this.ph = mirrorModes;
    }

    @Override
    public Object get(final Object dataHolder) {
      // Any value that is not a path yields null.
      if (rh.get(dataHolder) instanceof YPointPath) {
        return b((YPointPath) rh.get(dataHolder));
      } else {
        return null;
      }
    }

    private YPointPath b(final YPointPath path) {
      final YPoint[] points = new YPoint[path.length()];
      int index = 0;
      for(IPointCursor pc = path.points(); pc.ok(); pc.next()) {
        final YPoint p = pc.point();
        // Each point is transformed on its own, so the order of points in the path stays the same.
        points[index++] = xb.b(p.getX(), p.getY(), LayoutOrientation.fromOrdinal(qh), MirrorModes.fromOrdinal(ph));
      }
      return new YPointPath(points);
    }
  }
}
