/*
 * Swaps the graph's alternative group bounds and alternative edge path data providers for wrappers
 * that pass every looked-up value through transformPoint for the chosen orientation and mirror
 * mode. applyOrientation keeps the original providers in fields, and restoreDataProviders puts
 * them back, so the two are meant to be called as a pair on the same graph. transformPoint is also
 * static and can be used on its own.
 */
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
 * Helper class that performs orientation transformations of group bounds and edge paths.
 */
class OrientationTransformer {


  /**
   * Original providers saved by applyOrientation; restoreDataProviders reinstalls them.
   */
  private IDataProvider groupBoundsProvider;
  private IDataProvider edgePathProvider;

  /**
   * Sets data into the input graph through data provider wrappers.
   *
   * @param graph the graph to apply the orientation on
   * @param orientation the orientation to be used
   * @param mirrorModes the mirror mode to be used
   */
  void applyOrientation(final LayoutGraph graph, @Nonnull LayoutOrientation orientation, @Nonnull MirrorModes mirrorModes) {
    // For top-to-bottom, no wrappers are installed, whatever the mirror mode is.
    if ((byte) orientation.value() == (byte) LayoutOrientation.TOP_TO_BOTTOM.value()) {
      return;
    }
    // The graph may lack either key, so each wrapper is installed only when a provider already
    // exists.
    groupBoundsProvider = graph.getDataProvider(HierarchicLayout.ALTERNATIVE_GROUP_BOUNDS_DPKEY);
    if (groupBoundsProvider != null) {
      graph.addDataProvider(HierarchicLayout.ALTERNATIVE_GROUP_BOUNDS_DPKEY, new GroupBoundsOrientationProvider(groupBoundsProvider, (byte) orientation.value(), mirrorModes.value()));
    }
    edgePathProvider = graph.getDataProvider(HierarchicLayout.ALTERNATIVE_EDGE_PATH_DPKEY);
    if (edgePathProvider != null) {
      graph.addDataProvider(HierarchicLayout.ALTERNATIVE_EDGE_PATH_DPKEY, new EdgePathOrientationProvider(edgePathProvider, (byte) orientation.value(), mirrorModes.value()));
    }
  }

  /**
   * Re-registers the saved originals under their keys, replacing the wrappers installed by
   * applyOrientation.
   */
  void restoreDataProviders(LayoutGraph graph) {
    if (groupBoundsProvider != null) {
      graph.addDataProvider(HierarchicLayout.ALTERNATIVE_GROUP_BOUNDS_DPKEY, groupBoundsProvider);
    }
    if (edgePathProvider != null) {
      graph.addDataProvider(HierarchicLayout.ALTERNATIVE_EDGE_PATH_DPKEY, edgePathProvider);
    }
  }

  /**
   * Maps one point by swapping and/or negating coordinates. For example, unmirrored LEFT_TO_RIGHT
   * turns (3, 5) into (-5, 3), and mirrored LEFT_TO_RIGHT turns it into (5, 3). Unmirrored
   * TOP_TO_BOTTOM returns the point unchanged.
   */
  static final YPoint transformPoint(final double oldX, final double oldY, @Nonnull LayoutOrientation orientation, @Nonnull final MirrorModes mirrorModes) {
    if (isMirrored(orientation, mirrorModes)) {
      switch (orientation) {
        case LEFT_TO_RIGHT:
          return new YPoint(oldY, oldX);
        case RIGHT_TO_LEFT:
          return new YPoint(-oldY, -oldX);
        case BOTTOM_TO_TOP:
          return new YPoint(oldX, -oldY);
        case TOP_TO_BOTTOM:
          return new YPoint(-oldX, oldY);
        default:
          throw new IllegalStateException("Illegal orientation");
      }
    } else {
      switch (orientation) {
        case LEFT_TO_RIGHT:
          return new YPoint(-oldY, oldX);
        case RIGHT_TO_LEFT:
          return new YPoint(oldY, -oldX);
        case BOTTOM_TO_TOP:
          return new YPoint(-oldX, -oldY);
        case TOP_TO_BOTTOM:
          return new YPoint(oldX, oldY);
        default:
          throw new IllegalStateException("Illegal orientation");
      }
    }
  }

  /**
   * Whether a mirror applies to a given orientation is decided by EdgeLabelOrientationSupport, not
   * by this class.
   */
  private static boolean isMirrored(@Nonnull LayoutOrientation orientation, @Nonnull MirrorModes mirrorModes) {
    return EdgeLabelOrientationSupport.isOrientationMirrored(orientation, mirrorModes);
  }

  /**
   * Holds the orientation and mirror modes as raw values and converts them back to enums for each
   * lookup.
   */
  private static class GroupBoundsOrientationProvider extends DataProviderAdapter {

    private final IDataProvider delegate;
    private final byte orientation;
    private final int mirrorModes;

    GroupBoundsOrientationProvider(final IDataProvider delegate, final byte orientation, final int mirrorModes) {
      this.delegate = delegate;
      this.orientation = orientation;
      this.mirrorModes = mirrorModes;
    }

    /**
     * Returns null when the delegate's value is not a YRectangle, including when it is null.
     */
    @Override
    public Object get(final Object dataHolder) {
      //transform return value
      if (delegate.get(dataHolder) instanceof YRectangle) {
        YRectangle bounds = (YRectangle) delegate.get(dataHolder);
        return transformBounds(bounds);
      }
      return null;
    }

    /**
     * Transforms the rectangle's center and swaps width and height for horizontal orientations.
     * For example, (x 0, y 0, w 10, h 4) with unmirrored LEFT_TO_RIGHT has its center (5, 2)
     * mapped to (-2, 5) and becomes (-4, 0, 4, 10).
     */
    private YRectangle transformBounds(final YRectangle newBounds) {
      final double w, h;
      final YPoint center = transformPoint(newBounds.getX() + newBounds.getWidth() * .5, newBounds.getY() + newBounds.getHeight() * .5, LayoutOrientation.fromOrdinal(orientation), MirrorModes.fromOrdinal(mirrorModes));
      if (orientation == (byte) LayoutOrientation.LEFT_TO_RIGHT.value() || orientation == (byte) LayoutOrientation.RIGHT_TO_LEFT.value()) {
        w = newBounds.getHeight();
        h = newBounds.getWidth();
      } else {
        w = newBounds.getWidth();
        h = newBounds.getHeight();
      }
      // The rectangle is rebuilt around the transformed center, so its corners are never
      // transformed one by one.
      return new YRectangle(center.getX() - w * .5, center.getY() - h * .5, w, h);
    }
  }

  private static class EdgePathOrientationProvider extends DataProviderAdapter {

    private final IDataProvider delegate;
    private final byte orientation;
    private final int mirrorModes;

    EdgePathOrientationProvider(final IDataProvider delegate, final byte orientation, final int mirrorModes) {
      this.delegate = delegate;
      this.orientation = orientation;
      this.mirrorModes = mirrorModes;
    }

    /**
     * As with group bounds, any value that is not a YPointPath yields null.
     */
    @Override
    public Object get(final Object dataHolder) {
      //transform return value
      if (delegate.get(dataHolder) instanceof YPointPath) {
        YPointPath path = (YPointPath) delegate.get(dataHolder);
        return transformPath(path);
      }
      return null;
    }

    /**
     * Transforms each point in path order into an array sized from path.length(), so the new path
     * has the same number of points.
     */
    private YPointPath transformPath(final YPointPath path) {
      YPoint[] newPoints = new YPoint[path.length()];
      int index = 0;
      for (IPointCursor ipc = path.points(); ipc.ok(); ipc.next()) {
        YPoint yP = ipc.point();
        YPoint newPoint = transformPoint(yP.getX(), yP.getY(), LayoutOrientation.fromOrdinal(orientation), MirrorModes.fromOrdinal(mirrorModes));
        newPoints[index++] = newPoint;
      }
      return new YPointPath(newPoints);
    }
  }
}
