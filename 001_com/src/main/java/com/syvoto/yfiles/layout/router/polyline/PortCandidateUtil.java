package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortCandidate;

/**
 * Helper methods for {@link PortCandidate}s used by the path search extensions.
 */
final class PortCandidateUtil {

  /**
   * Tolerance for rounding, so a port on the border still counts as inside.
   */
  private static final double EPSILON = 1e-6;

  private PortCandidateUtil() {
  }

  /**
   * Checks whether the candidate can be used at the node: a free candidate always can, a fixed
   * candidate only if its port location (the offset from the node center) lies within the bounds
   * of the node, borders included.
   *
   * @param graph the graph that contains the node
   * @param node the node the candidate belongs to
   * @param candidate the candidate to check
   * @return <code>true</code> if the candidate can be used at the node
   */
  static boolean isValidCandidate(final LayoutGraph graph, final Node node, final PortCandidate candidate) {
    // A missing candidate is never valid.
    if (candidate == null) {
      return false;
    }
    if (!candidate.isFixed()) {
      return true;
    }
    final YRectangle bounds = graph.getBoundingBox(node);
    // The offset is taken from the node center. For a node 40 wide at x=0, an x offset of 20 lands
    // on the border (valid); 21 lies outside.
    final double x = bounds.getX() + bounds.getWidth() * 0.5 + candidate.getXOffset();
    final double y = bounds.getY() + bounds.getHeight() * 0.5 + candidate.getYOffset();
    return x >= bounds.getX() - EPSILON && x <= bounds.getX() + bounds.getWidth() + EPSILON
        && y >= bounds.getY() - EPSILON && y <= bounds.getY() + bounds.getHeight() + EPSILON;
  }

  /**
   * Checks whether the bounds block the candidate: the bounds are empty, or the port location of
   * the candidate, taken as the offset from the center of the bounds, lies outside them.
   *
   * @param bounds the bounds, e.g. of the group node that holds the node of the candidate
   * @param candidate the candidate to check
   * @return <code>true</code> if the candidate cannot be placed within the bounds
   */
  static boolean isBlocked(final YRectangle bounds, final PortCandidate candidate) {
    // Empty or degenerate bounds block every candidate, even free ones.
    if (bounds == null || bounds.getWidth() <= 0 || bounds.getHeight() <= 0) {
      return true;
    }
    // Only the offset against half the extent counts, wherever the bounds lie. For bounds 40 wide,
    // |xOffset| may be up to 20 (plus EPSILON).
    return Math.abs(candidate.getXOffset()) > bounds.getWidth() * 0.5 + EPSILON
        || Math.abs(candidate.getYOffset()) > bounds.getHeight() * 0.5 + EPSILON;
  }
}
