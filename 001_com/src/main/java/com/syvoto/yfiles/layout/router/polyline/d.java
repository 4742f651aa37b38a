package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * Places the tap nodes of routing groups: it finds a location for a tap node when the edges of
 * the group give none, and puts the tap nodes into the partition of the router once all group
 * edges have been set up.
 */
class d {
  /**
   * Distance of a tap node from the border of its node if the edges ask for no minimum length.
   */
  private static final double MIN_DISTANCE = 5.0;

  private final GroupingSupport grouping;
  private final EdgeRouter router;
  private final List<Node> tapNodes = new ArrayList<Node>();
  /**
   * Parallel to tapNodes: entry i belongs to tap node i, and null is allowed.
   */
  private final List<DynamicObstacleDecomposition> decompositions = new ArrayList<DynamicObstacleDecomposition>();

  d(final LayoutGraph graph, final GroupingSupport grouping, final EdgeRouter router) {
    this.grouping = grouping;
    this.router = router;
  }

  /**
   * Returns a location for the tap node of the group: outside the node of the group, on the side
   * that faces the other ends of the group's edges, <code>minLength</code> (at least
   * {@link #MIN_DISTANCE}) away from the border. If the node is a group node that contains the
   * other ends, the location lies inside the node instead.
   */
  YPoint c(final ec group, final LayoutGraph graph, final x layout, final double minLength) {
    final Node anchor = group.e();
    final YRectangle box = graph.getBoundingBox(anchor);
    final double cx = box.getX() + box.getWidth() * 0.5;
    final double cy = box.getY() + box.getHeight() * 0.5;
    double sx = 0;
    double sy = 0;
    int count = 0;
    boolean inside = false;
    for (IEdgeCursor ec = group.j().edges(); ec.ok(); ec.next()) {
      final Edge edge = ec.edge();
      final Node other = edge.opposite(anchor);
      // A self-loop has no other end and does not steer the direction.
      if (other == anchor) {
        continue;
      }
      final YPoint center = graph.getCenter(other);
      sx += center.getX();
      sy += center.getY();
      count++;
      // One descendant at the other end is enough to put the tap node inside the group node.
      if (grouping != null && grouping.isGroupNode(anchor) && grouping.isDescendant(other, anchor)) {
        inside = true;
      }
    }
    final double dx = count > 0 ? sx / count - cx : 0;
    // With no other ends, dx=0 and dy=-1, so the tap node goes toward negative y.
    final double dy = count > 0 ? sy / count - cy : -1;
    // A minLength below 5 is raised to 5.
    final double distance = Math.max(MIN_DISTANCE, minLength);
    // The dominant axis decides the side; a tie goes to the horizontal side.
    if (Math.abs(dx) >= Math.abs(dy)) {
      final double sign = dx >= 0 ? 1 : -1;
      final double border = box.getWidth() * 0.5;
      // Example: a box 40 wide with distance 5 gives cx+25 outside and cx+15 inside. Inside, the
      // offset stops at 0, which is the center.
      return new YPoint(cx + sign * (inside ? Math.max(0, border - distance) : border + distance), cy);
    } else {
      final double sign = dy >= 0 ? 1 : -1;
      final double border = box.getHeight() * 0.5;
      return new YPoint(cx, cy + sign * (inside ? Math.max(0, border - distance) : border + distance));
    }
  }

  /**
   * Registers the tap node; it is put into the decomposition by {@link #b(LayoutGraph)}.
   *
   * @param tapNode the tap node
   * @param graph the graph
   * @param decomposition the decomposition of the router's partition, or <code>null</code> if the
   *                      partition is not dynamic
   */
  void b(final Node tapNode, final LayoutGraph graph, final DynamicObstacleDecomposition decomposition) {
    tapNodes.add(tapNode);
    decompositions.add(decomposition);
  }

  /**
   * Puts the registered tap nodes as obstacles into the partition of the router, so that their
   * cells can be found when the edges are routed.
   */
  void b(final LayoutGraph graph) {
    final GraphPartition partition = router.getPartition();
    for (int i = 0; i < tapNodes.size(); i++) {
      final Node tapNode = tapNodes.get(i);
      final DynamicObstacleDecomposition decomposition = decompositions.get(i);
      // Skips entries without a decomposition or partition, tap nodes removed from the graph, and
      // tap nodes already holding an obstacle, so none is inserted twice.
      if (decomposition == null || partition == null || !graph.contains(tapNode)
          || partition.getObstacle(tapNode) != null) {
        continue;
      }
      final Obstacle obstacle = partition.createObstacle(graph.getBoundingBox(tapNode), tapNode);
      decomposition.insertObstacle(obstacle, 0.0);
    }
    // Cleared even for skipped entries, so each registration is handled only once.
    tapNodes.clear();
    decompositions.clear();
  }
}
