package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Helps edge routers with the orientation of edge labels: it turns the label boxes according to
 * the angle of their {@link PreferredPlacementDescriptor preferred placement} and the direction of
 * the edge segment they are placed at, and it replaces ambiguous placements (for example "left or
 * right of the edge") by unambiguous ones for the time of the layout.
 */
public class EdgeLabelOrientationSupport {

  /**
   * The original descriptors of the labels whose descriptor was replaced.
   */
  private final Map<LabelLayoutData, PreferredPlacementDescriptor> replaced =
      new IdentityHashMap<LabelLayoutData, PreferredPlacementDescriptor>();

  public EdgeLabelOrientationSupport() {
  }

  /**
   * Whether the mirror modes mirror a layout of the given orientation.
   */
  public static boolean isOrientationMirrored(LayoutOrientation orientation, MirrorModes mirrorModes) {
    // Every orientation other than the three named ones falls to TOP_TO_BOTTOM, so each
    // orientation checks exactly one flag.
    int flag;
    switch (orientation) {
      case LEFT_TO_RIGHT:
        flag = MirrorModes.LEFT_TO_RIGHT.value();
        break;
      case RIGHT_TO_LEFT:
        flag = MirrorModes.RIGHT_TO_LEFT.value();
        break;
      case BOTTOM_TO_TOP:
        flag = MirrorModes.BOTTOM_TO_TOP.value();
        break;
      default:
        flag = MirrorModes.TOP_TO_BOTTOM.value();
        break;
    }
    // The mirror modes are a bit set. A mode that combines the LEFT_TO_RIGHT and TOP_TO_BOTTOM
    // flags mirrors both of those orientations.
    return (mirrorModes.value() & flag) != 0;
  }

  /**
   * Turns the box of the label so that it has the angle its preferred placement asks for at an
   * edge segment that points in the given direction. The center of the box stays.
   */
  public void preProcessLabel(LayoutGraph graph, LabelLayoutData label, Direction segmentDirection) {
    PreferredPlacementDescriptor descriptor = label.getPreferredPlacementDescriptor();
    if (descriptor == null) {
      return;
    }
    double labelAngle = descriptor.getAngle();
    // A label counts as right of the edge only if right is its sole allowed side. Any mix of sides
    // is turned like a label on the left side.
    boolean rightSide = descriptor.isRightOfEdge() && !descriptor.isLeftOfEdge() && !descriptor.isOnEdge();
    if (rightSide && descriptor.isAngleOnRightSideCounterRotating()) {
      // labels right of the edge turn the other way round
      labelAngle = -labelAngle;
    }
    double angle = labelAngle;
    // Without a segment direction the angle stays absolute, even for a placement relative to the
    // edge flow.
    if (descriptor.isAngleRelativeToEdgeFlow() && segmentDirection != null) {
      // For example, angle 0 on a segment pointing DOWN gives PI/2, which is an up vector of (1,
      // 0).
      angle += directionAngle(segmentDirection);
    }
    // The 180 degree offset is added after the direction, so it applies whatever way the segment
    // points.
    if (rightSide && descriptor.isAngleOffsetOnRightSide180()) {
      angle += Math.PI;
    }
    // The center is read before the turn and set again afterwards, so the box turns about its
    // center.
    YOrientedRectangle box = label.getBounds();
    YPoint center = box.getCenter();
    // the up vector (0, -1) turned clockwise by the angle
    box.setUpVector(Math.sin(angle), -Math.cos(angle));
    box.setCenter(center);
  }

  /**
   * Turns a box whose text would be upside down by 180 degrees, so it reads upright.
   */
  public void postProcessLabel(LayoutGraph graph, LabelLayoutData label) {
    LayoutGraphUtilities.autoFlipBox(label.getBounds());
  }

  /**
   * Turns a box whose text would be upside down by 180 degrees, so it reads upright.
   */
  public void postProcessLabel(LayoutGraph graph, IEdgeLabelLayout label) {
    LayoutGraphUtilities.autoFlipBox(label.getOrientedBox());
  }

  /**
   * The angle of a segment direction, measured clockwise from the x axis.
   */
  private static double directionAngle(Direction direction) {
    // The y axis points down, so DOWN is a quarter turn clockwise. RIGHT and every unlisted
    // direction give 0.
    switch (direction) {
      case DOWN:
        return Math.PI * 0.5;
      case LEFT:
        return Math.PI;
      case UP:
        return Math.PI * 1.5;
      default:
        return 0;
    }
  }

  /**
   * Replaces the ambiguous preferred placements of the edge labels of the graph (registered under
   * {@link LabelLayoutKeys#EDGE_LABEL_LAYOUT_DPKEY}) by the ones {@link #createNonAmbiguous} creates.
   */
  public void replaceAmbiguousLabelDescriptors(LayoutGraph graph) {
    IDataProvider dp = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY);
    if (dp == null) {
      return;
    }
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Object value = dp.get(ec.edge());
      // Edges without label data, or with a value of another type, keep their labels unchanged.
      if (!(value instanceof LabelLayoutData[])) {
        continue;
      }
      for (LabelLayoutData data : (LabelLayoutData[]) value) {
        PreferredPlacementDescriptor old = data.getPreferredPlacementDescriptor();
        // A label that is already recorded keeps its first original. Calling this twice therefore
        // does not store the unambiguous copy as the original.
        if (old != null && !replaced.containsKey(data)) {
          PreferredPlacementDescriptor unambiguous = createNonAmbiguous(old);
          // Only labels whose descriptor really changes are recorded and later reset; this relies
          // on equals comparing the settings.
          if (!unambiguous.equals(old)) {
            replaced.put(data, old);
            data.setPreferredPlacementDescriptor(unambiguous);
          }
        }
      }
    }
  }

  /**
   * Gives the labels changed by {@link #replaceAmbiguousLabelDescriptors} their original
   * descriptors back.
   */
  public void resetAmbiguousLabelDescriptors(LayoutGraph graph) {
    // Restores every label recorded since the last reset, whatever graph is passed in.
    for (Map.Entry<LabelLayoutData, PreferredPlacementDescriptor> entry : replaced.entrySet()) {
      entry.getKey().setPreferredPlacementDescriptor(entry.getValue());
    }
    // Clearing the map makes a second reset do nothing.
    replaced.clear();
  }

  /**
   * Returns a copy of the descriptor with one placement along the edge (the center if allowed,
   * else the source, else the target) and one side (on the edge if allowed, else left, else right).
   */
  protected PreferredPlacementDescriptor createNonAmbiguous(PreferredPlacementDescriptor old) {
    // The descriptor is copied so that the original object, kept for the reset, stays unchanged.
    PreferredPlacementDescriptor result = new PreferredPlacementDescriptor(old);
    // The first allowed placement wins. A descriptor that allows source and target but not center
    // gets AT_SOURCE.
    if (old.isAtCenter()) {
      result.setPlaceAlongEdge(LabelPlacements.AT_CENTER);
    } else if (old.isAtSource()) {
      result.setPlaceAlongEdge(LabelPlacements.AT_SOURCE);
    } else if (old.isAtTarget()) {
      result.setPlaceAlongEdge(LabelPlacements.AT_TARGET);
    } else {
      // A descriptor that allows no placement along the edge falls back to the center.
      result.setPlaceAlongEdge(LabelPlacements.AT_CENTER);
    }
    if (old.isOnEdge()) {
      result.setSideOfEdge(LabelPlacements.ON_EDGE);
    } else if (old.isLeftOfEdge()) {
      result.setSideOfEdge(LabelPlacements.LEFT_OF_EDGE);
    } else if (old.isRightOfEdge()) {
      result.setSideOfEdge(LabelPlacements.RIGHT_OF_EDGE);
    } else {
      // A descriptor that allows no side falls back to on the edge.
      result.setSideOfEdge(LabelPlacements.ON_EDGE);
    }
    return result;
  }
}
