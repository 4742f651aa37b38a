package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortDirections;

import java.util.Iterator;

/**
 *  Helper methods for determining port directions.
 */
class PortDirectionHelper
{
  /**
   * The four direction flags combined. Returned whenever a point or side cannot be narrowed to a
   * single direction.
   */
  private static final byte ALL_DIRECTIONS = (byte)(PortDirections.NORTH.value()
      | PortDirections.WEST.value() | PortDirections.EAST.value()
      | PortDirections.SOUTH.value());
  /**
   *  Returns the direction of the given point relative to the given node.
   *  It is possible that the point is inside the node. Since several port constraints
   *  can be true at the same time in this case we need to send back all of them.
   *  @return Direction of point relative to node
   */
  public static final PortDirections directionOfPoint(LayoutGraph graph, Node node,
                                                      YPoint point)
  {
    final INodeLayout sourceLayout = graph.getLayout(node);
    final double sourceX = sourceLayout.getX(), sourceY = sourceLayout.getY();
    final double sourceX2 = sourceX + sourceLayout.getWidth();
    final double sourceY2 = sourceY + sourceLayout.getHeight();
    
    // The tests run west, east, north, south, so a point beyond a corner reports the horizontal
    // side. Example: node (0,0) of size 10x10 and point (-5,-5) give WEST, not NORTH.
    if (point.x < sourceX) {
      return PortDirections.WEST;
    }
    else if (point.x > sourceX2) {
      return PortDirections.EAST;
    }
    else if (point.y < sourceY) {
      return PortDirections.NORTH;
    }
    else if (point.y > sourceY2) {
      return PortDirections.SOUTH;
    }
    else {
      // The comparisons are strict, so a point on the border also counts as inside and gets all
      // four flags.
      return PortDirections.fromOrdinal(ALL_DIRECTIONS);
    }
  }
  /**
   *  Returns the direction from a given node to another node for a point given (probably on the border of the first node).
   *  This is a classification with respect to the bounding box of the second node.
   *  @return Direction of node 2 relative to node 1 for the point
   */
  public static final PortDirections directionOfPointRelativeTo(LayoutGraph graph,
      Node node1, YPoint point, Node node2)
  {
    // Only node2's box is compared with the point. node1 only picks which axis is tested first.
    final INodeLayout n1Layout = graph.getLayout(node2);
    final double n1X = n1Layout.getX(), n1Y = n1Layout.getY();
    final double n1X2 = n1X + n1Layout.getWidth();
    final double n1Y2 = n1Y + n1Layout.getHeight();
    
    // Cases 1 and 2 test horizontal separation first and cases 8 and 4 test vertical separation
    // first. A combined flag value goes to the default.
    switch (directionOfPoint(graph, node1, point).value()) {
    case 1:
    case 2:
      // node2 lies wholly to one side only if both of its x edges are on that side of the point.
      // Example: box x 0..10 and point x 15 give WEST.
      if ((n1X < point.x) && (n1X2 < point.x)) {
        return PortDirections.WEST;
      }
      else if ((n1X > point.x) && (n1X2 > point.x)) {
        return PortDirections.EAST;
      }
      else if (n1Y2 < point.y) {
        return PortDirections.NORTH;
      }
      else if (n1Y > point.y) {
        return PortDirections.SOUTH;
      }
    // If no test above returned, control falls through into this group's tests and then into the
    // default.
    case 8:
    case 4:
      if ((n1Y < point.y) && (n1Y2 < point.y)) {
        return PortDirections.NORTH;
      }
      else if ((n1Y > point.y) && (n1Y2 > point.y)) {
        return PortDirections.SOUTH;
      }
      else if (n1X2 < point.x) {
        return PortDirections.WEST;
      }
      else if (n1X > point.x) {
        return PortDirections.EAST;
      }
    default:
      return PortDirections.fromOrdinal(ALL_DIRECTIONS);
    }
  }
  /**
   *  Returns the rectangle that lies on a given side
   *  between node and all nodes given.
   */
  public static final Rectangle2D getGapRectangle(LayoutGraph graph, Node node,
                                                  NodeList nodesIn, byte side)
  {
    // One bounding box covers every node in nodesIn. The gap is measured from that box, not from
    // the single nodes.
    final Rectangle2D nodesBB = LayoutGraphUtilities.getBoundingBox(graph,
                                                                    nodesIn.nodes());
    final Rectangle2D result = new Rectangle2D();
    
    switch (side) {
    // Side 1 spans from the bottom of the box to the node's top, with a width that covers both.
    // Example: node y 100 and box y 0..40 give y 40 and height 60. Heights are not clamped, so
    // overlapping boxes give a negative height.
    case 1:
      {
        final double x = Math.min(graph.getX(node), nodesBB.getX());
        final double y = nodesBB.getY() + nodesBB.getHeight();
        final double width = Math.max(graph.getX(node) + graph.getWidth(node)
            , nodesBB.getX() + nodesBB.getWidth()) - x;
        result.setFrame(x, y, width, graph.getY(node) - y);
      }
      return result;
    // Side 2 spans from the node's bottom to the top of the box.
    case 2:
      {
        final double x = Math.min(graph.getX(node), nodesBB.getX());
        final double y = graph.getY(node) + graph.getHeight(node);
        final double width = Math.max(graph.getX(node) + graph.getWidth(node)
            , nodesBB.getX() + nodesBB.getWidth()) - x;
        result.setFrame(x, y, width, nodesBB.getY() - y);
      }
      return result;
    // Side 4 spans from the node's right edge to the left edge of the box.
    case 4:
      {
        final double y = Math.min(graph.getY(node), nodesBB.getY());
        final double x = graph.getX(node) + graph.getWidth(node);
        final double height = Math.max(graph.getY(node) + graph.getHeight(node)
            , nodesBB.getY() + nodesBB.getHeight()) - y;
        result.setFrame(x, y, nodesBB.getX() - x, height);
      }
      return result;
    // Side 8 spans from the right edge of the box to the node's left edge.
    case 8:
      {
        final double x = nodesBB.getX() + nodesBB.getWidth();
        final double y = Math.min(nodesBB.getY(), graph.getY(node));
        final double height = Math.max(graph.getY(node) + graph.getHeight(node),
                                       nodesBB.getY() + nodesBB.getHeight()) - y;
        result.setFrame(x, y, graph.getX(node) - x, height);
      }
      return result;
    // Any other side value returns the rectangle exactly as constructed.
    default:
      return result;
    }
  }
  /**
   *  Returns the nodes on the given <code>side</code>
   * of <code>node</code>, within the given distance
   */
  public static final NodeList getNodesOnSide(LayoutGraph graph, Node node,
                                              NodeList nodesIn, byte side,
                                              double distance)
  {
    final INodeLayout sourceLayout = graph.getLayout(node);
    final double sourceX = sourceLayout.getX(), sourceY = sourceLayout.getY();
    final double sourceX2 = sourceX + sourceLayout.getWidth();
    final double sourceY2 = sourceY + sourceLayout.getHeight();
    final NodeList result = new NodeList();
    
    
    // A node is taken only if it lies wholly beyond the node plus the distance; touching the limit
    // counts. Example for side 1: top 100 and distance 10 accept a target whose bottom is 90 but
    // not one whose bottom is 91.
    for (INodeCursor inc = nodesIn.nodes(); inc.ok(); inc.next()) {
      final Node targetNode = inc.node();
      final INodeLayout targetLayout = graph.getLayout(targetNode);
      
      
      switch (side) {
      case 1:
        if (sourceY - distance >= targetLayout.getY() + targetLayout.getHeight()) {
          result.add(targetNode);
        }
        break;
      case 2:
        if (sourceY2 + distance <= targetLayout.getY()) {
          result.add(targetNode);
        }
        break;
      case 4:
        if (sourceX2 + distance <= targetLayout.getX()) {
          result.add(targetNode);
        }
        break;
      case 8:
        if (sourceX - distance >= targetLayout.getX() + targetLayout.getWidth()) {
          result.add(targetNode);
        }
        break;
      // Side values other than 1, 2, 4 and 8 select nothing.
      default:
      
      }
    }
    return result;
  }
  /**
   * Returns NORTH, SOUTH, WEST or EAST
   * to indicate the most frequently used direction by edges that have
   * <code>node</code> as one endpoint, measured towards their
   * source endpoints ( <b>true</b> ) or
   * target endpoints ( <b>false</b> ).
   * @return the predominant direction from the edges argument.
   */
  public static final PortDirections getPredominantEdgeDirection(
      LayoutGraph graph, Node node, EdgeList edges, boolean sourceEndpoints)
  {
    final INodeLayout nodeLayout = graph.getLayout(node);
    final double nodeX = nodeLayout.getX(), nodeY = nodeLayout.getY();
    final double nodeX2 = nodeX + nodeLayout.getWidth();
    final double nodeY2 = nodeY + nodeLayout.getHeight();
    // Votes are kept as index 0 north, 1 south, 2 west, 3 east.
    final double[] sum = new double[4];
    for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      // Each endpoint box is classified as a whole. A diagonal endpoint votes twice, and an
      // endpoint that overlaps the node on both axes votes for nothing.
      INodeLayout layout = graph.getLayout(sourceEndpoints?edge.source() : edge.target());
      if (layout.getY() + layout.getHeight() < nodeY) {
        sum[0] ++;
      }
      if (layout.getY() > nodeY2) {
        sum[1] ++;
      }
      if (layout.getX() + layout.getWidth() < nodeX) {
        sum[2] ++;
      }
      if (layout.getX() > nodeX2) {
        sum[3] ++;
      }
    }
    // Only a strictly greater sum replaces the leader, so ties go to the earlier of N, S, W, E. An
    // empty edge list yields NORTH.
    double bestSum = sum[0];
    PortDirections dir = PortDirections.NORTH;
    if (sum[1] > bestSum) {
      bestSum = sum[1];
      dir = PortDirections.SOUTH;
    }
    if (sum[2] > bestSum) {
      bestSum = sum[2];
      dir = PortDirections.WEST;
    }
    if (sum[3] > bestSum) {
      bestSum = sum[3];
      dir = PortDirections.EAST;
    }
    return dir;
  }
  /**
   * Obtains the port candidate for a given edge, or null if there is none.
   * A candidate that is not fixed is preferred, otherwise the first one is used.
   */
  private static PortCandidate findPortCandidate(Edge edge, boolean source,
                                                 Graph graph)
  {
    final IDataProvider dp = graph.getDataProvider(
        source?com.syvoto.yfiles.layout.PortCandidate.SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY
        :com.syvoto.yfiles.layout.PortCandidate.TARGET_PORT_CANDIDATE_COLLECTION_DPKEY);
    // Returns null when there is no provider or no entry, and also when the collection is empty.
    if ((dp != null) && (dp.get(edge) != null)) {
      final Iterable candidates = (Iterable)dp.get(edge);
      PortCandidate result = null;
      for (final Iterator iterator = candidates.iterator(); iterator.hasNext(); ) {
        final PortCandidate candidate = (PortCandidate)iterator.next();
        // The first candidate is kept as a fallback, and the first non-fixed candidate ends the
        // search.
        if (result == null) {
          result = candidate;
        }
        if (!candidate.isFixed()) {
          result = candidate;
          break;
        }
      }
      return result;
    }
    return null;
  }
  /**
   * Return whether the given port candidate is still unconstrained.
   */
  private static boolean isUnconstrained(PortCandidate candidate)
  {
    // A candidate counts as unconstrained only when all four directions are allowed.
    return (candidate.isInDirection(PortDirections.EAST)
            && candidate.isInDirection(PortDirections.WEST))
           && (candidate.isInDirection(PortDirections.NORTH)
               && candidate.isInDirection(PortDirections.SOUTH));
  }
  /**
   * Returns NORTH, SOUTH, WEST or EAST
   * to indicate the most frequently occuring direction towards which given edges
   * leave or enter <code>node</code> .
   * This method tries to take into account existing port constraints at the edges
   * to find a global best solution.
   */
  public static final PortDirections getDirectionForEdges(LayoutGraph graph,
                                                          Node node,
                                                          EdgeList edges)
  {
    final INodeLayout nodeLayout = graph.getLayout(node);
    final double nodeX = nodeLayout.getX(), nodeY = nodeLayout.getY();
    final double nodeX2 = nodeX + nodeLayout.getWidth();
    final double nodeY2 = nodeY + nodeLayout.getHeight();
    final double[] sum = new double[4];
    
    // Only the first edge's target-side candidate is read here. When it is constrained, each
    // direction it allows adds one vote.
    PortCandidate singleCandidate = findPortCandidate(edges.firstEdge(),false,graph);
    if (singleCandidate != null && !isUnconstrained(singleCandidate)) {
      if (singleCandidate.isInDirection(PortDirections.NORTH)) {
        sum[0] ++;
      }
      if (singleCandidate.isInDirection(PortDirections.SOUTH)) {
        sum[1] ++;
      }
      if (singleCandidate.isInDirection(PortDirections.WEST)) {
        sum[2] ++;
      }
      if (singleCandidate.isInDirection(PortDirections.EAST)) {
        sum[3] ++;
      }
    }
    
    for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      final Edge edge = ec.edge();
      // test for source port candidate of the given edge
      PortCandidate currentCandidate = findPortCandidate(edge, true, graph);
      // A source candidate votes for the opposite side. For example, a SOUTH source port adds to
      // the north sum.
      if (currentCandidate != null && !isUnconstrained(currentCandidate)) {
        if (currentCandidate.isInDirection(PortDirections.SOUTH)) {
          sum[0] ++;
        }
        if (currentCandidate.isInDirection(PortDirections.NORTH)) {
          sum[1] ++;
        }
        if (currentCandidate.isInDirection(PortDirections.EAST)) {
          sum[2] ++;
        }
        if (currentCandidate.isInDirection(PortDirections.WEST)) {
          sum[3] ++;
        }
      }
      // add weight for source of edges
      final INodeLayout targetLayout = graph.getLayout(edge.source());
      if (targetLayout.getY() + targetLayout.getHeight() < nodeY) {
        sum[0]++;
      }
      if (targetLayout.getY() > nodeY2) {
        sum[1]++;
      }
      if (targetLayout.getX() + targetLayout.getWidth() < nodeX) {
        sum[2]++;
      }
      if (targetLayout.getX() > nodeX2) {
        sum[3]++;
      }
    }
    // The half vote breaks ties toward the axis across the spread. Example: with all sums at 2 and
    // vertical spread, west and east become 2.5 and WEST wins by order.
    if (isVerticallySpread(graph, edges)) {
      sum[2] += 0.5;
      sum[3] += 0.5;
    } else {
      sum[0] += 0.5;
      sum[1] += 0.5;
    }
    
    double bestSum = sum[0];
    PortDirections dir = PortDirections.NORTH;
    if (sum[1] > bestSum) {
      bestSum = sum[1];
      dir = PortDirections.SOUTH;
    }
    if (sum[2] > bestSum) {
      bestSum = sum[2];
      dir = PortDirections.WEST;
    }
    if (sum[3] > bestSum) {
      bestSum = sum[3];
      dir = PortDirections.EAST;
    }
    return dir;
  }
  /**
   * Determines if the edges' source centers are distributed more vertically than horizontally.
   */
  static final boolean isVerticallySpread(LayoutGraph graph, EdgeList edges)
  {
    // Uses the centers of the source nodes. The average divides by edges.size().
    double avgX = 0, avgY = 0;
    {
      for (IEdgeCursor ic = edges.edges(); ic.ok(); ic.next()) {
        Edge e = ic.edge();
        avgX += graph.getCenterX(e.source());
        avgY += graph.getCenterY(e.source());
      }
      avgX = avgX / edges.size();
      avgY = avgY / edges.size();
    }
    
    double varX = 0, varY = 0;
    {
      for (IEdgeCursor ic = edges.edges(); ic.ok(); ic.next()) {
        varX += (avgX - graph.getCenterX(ic.edge().source()))
                * (avgX - graph.getCenterX(ic.edge().source()));
        varY += (avgY - graph.getCenterY(ic.edge().source()))
                * (avgY - graph.getCenterY(ic.edge().source()));
      }
    }
    // Equal spread returns false and so counts as horizontal.
    return (varY > varX);
  }
  /**
   *  Converts a side type to the corresponding set of PortDirections flags. 
   */
  public static final PortDirections directionFromSide(byte side)
  {
    // Maps a side to a direction: 1 to SOUTH, 2 to NORTH, 4 to WEST and 8 to EAST. Any other value
    // gives all flags.
    switch (side) {
    case 1:
      return PortDirections.SOUTH;
    case 2:
      return PortDirections.NORTH;
    case 4:
      return PortDirections.WEST;
    case 8:
      return PortDirections.EAST;
    default:
      return PortDirections.fromOrdinal(ALL_DIRECTIONS);
    }
  }
  /**
   *  Returns true iff the given points have the same x coordinate. 
   */
  public static final boolean haveSameX(YPoint pt1, YPoint pt2)
  {
    // Uses exact double equality, with no tolerance.
    return pt1.x == pt2.x;
  }
  /**
   *  Returns true iff the given points have the same y coordinate. 
   */
  public static final boolean haveSameY(YPoint pt1, YPoint pt2)
  {
    return pt1.y == pt2.y;
  }
  /**
   *  Returns the side of an edge (horizontal or vertical) by analyzing its endpoint
   * coordinates. 
   */
  public static final PortDirections getDirectionOfBends(LayoutGraph graph,
                                                         Node node, YList bends)
  {
    // Reads only the first two bends, so the list must hold at least two. Equal x means a vertical
    // segment, which is then placed by comparing its y with the node center.
    final YPoint firstBend = (YPoint)bends.elementAt(0);
    final YPoint secondBend = (YPoint)bends.elementAt(1);
    
    if (haveSameX(firstBend, secondBend)) {
      if (firstBend.y < graph.getCenterY(node)) {
        return PortDirections.NORTH;
      }
      else {
        return PortDirections.SOUTH;
      }
    }
    else if (firstBend.x < graph.getCenterX(node)) {
      return PortDirections.WEST;
    }
    else {
      return PortDirections.EAST;
    }
  }
}
