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

/**
 * Utility class for calculation of port candidate directions
 */
class PortDirectionUtils {

  /**
   * Bitwise union of the four side flags, used as the "no single side" answer when a point or
   * candidate cannot be tied to one side.
   */
  private static final byte ALL_DIRECTIONS = (byte) (PortDirections.NORTH.value() | PortDirections.WEST.value() | PortDirections.EAST.value() | PortDirections.SOUTH.value());

  /**
   * Retrieves the absolute direction of point relative to node.
   * @param graph The graph to be layouted.
   * @param node The node.
   * @param point The point.
   * @return The direction of point relative to node.
   */
  public static final PortDirections getPointDirection(LayoutGraph graph, Node node, YPoint point) {
    INodeLayout layout = graph.getLayout(node);
    double x = layout.getX();
    double y = layout.getY();
    double w = layout.getWidth();
    double h = layout.getHeight();
    double rx = x + w;
    double by = y + h;

    // West and east are tested before north and south, so a point off a corner (left and above,
    // say) is reported as WEST.
    if(point.x < x) {
      return PortDirections.WEST;
    } else if(point.x > rx) {
      return PortDirections.EAST;
    } else if(point.y < y) {
      return PortDirections.NORTH;
    } else if(point.y > by) {
      return PortDirections.SOUTH;
    }

    // Reached only when the point lies inside or on the border of the node box, so no single side
    // applies.
    return PortDirections.fromOrdinal(ALL_DIRECTIONS);
  }

  /**
   * Retrieves the relative direction of point relative to node with respect to the distance to the other node.
   * @param graph The graph to be layouted.
   * @param node The node.
   * @param point The point.
   * @param otherNode The node to which distance is measured.
   * @return The direction of point relative to node.
   */
  public static final PortDirections getDirectionBetweenNodes(LayoutGraph graph, Node node, YPoint point, Node otherNode) {
    INodeLayout layout = graph.getLayout(otherNode);
    double x = layout.getX();
    double y = layout.getY();
    double w = layout.getWidth();
    double h = layout.getHeight();
    double rx = x + w;
    double by = y + h;

    // Case labels are the numeric side values (1 and 2 vertical, 8 and 4 horizontal, matching the
    // flags used elsewhere in this class); the combined flag from an inside point matches no case
    // and falls to the final return.
    switch(getPointDirection(graph, node, point).value()) {
      case 1: // fall-through
      case 2:
        // Both edges of the other node lying left of the point means the other node is fully to
        // the west; the result names the side of the point facing it.
        if((x < point.x) && (rx < point.x)) {
          return PortDirections.WEST;
        } else if((x > point.x) && (rx > point.x)) {
          return PortDirections.EAST;
        } else if(by < point.y) {
          return PortDirections.NORTH;
        } else if(y > point.y) {
          return PortDirections.SOUTH;
        }
        // fall-through
      case 8: // fall-through
      case 4:
        if((y < point.y) && (by < point.y)) {
          return PortDirections.NORTH;
        } else if((y > point.y) && (by > point.y)) {
          return PortDirections.SOUTH;
        } else if(rx < point.x) {
          return PortDirections.WEST;
        } else if(x > point.x) {
          return PortDirections.EAST;
        }
    }
    // Reached when the point lies inside the other node's box on both axes, or for the combined
    // flag.
    return PortDirections.fromOrdinal(ALL_DIRECTIONS);
  }

  /**
   * Retrieves a rectangle which represents the side of a node where the specified nodes lie on.
   *
   * @param graph The graph structure.
   * @param node The node.
   * @param nodes The set of nodes in order to compute the side on which these nodes lie.
   * @param nwseDirection The side to compute (1 above, 2 below, 8 left of, 4 right of the node).
   * @return The rectangular region where the specified nodes lie.
   */
  public static final Rectangle2D getSideRegion(LayoutGraph graph, Node node, NodeList nodes, byte nwseDirection) {
    // The region spans between the node and the bounding box of nodes; if the nodes are not
    // actually on the requested side, width or height comes out negative.
    Rectangle2D rect = LayoutGraphUtilities.getBoundingBox(graph, nodes.nodes());
    Rectangle2D sideRegion = new Rectangle2D();
    switch(nwseDirection) {
      case 1:
        {
          double minX = Math.min(graph.getX(node), rect.getX());
          // For case 1 the region runs from the bottom of the nodes' box down to the top of node,
          // e.g. nodes box ending at y=40 and node at y=100 gives minY 40, height 60.
          double minY = rect.getY() + rect.getHeight();
          double w = (Math.max(graph.getX(node) + graph.getWidth(node), rect.getX() + rect.getWidth())) - minX;
          double h = (graph.getY(node)) - minY;
          sideRegion.setFrame(minX, minY, w, h);
        }
        break;
      case 2:
        {
          double minX = Math.min(graph.getX(node), rect.getX());
          double minY = (graph.getY(node)) + graph.getHeight(node);
          double w = (Math.max(graph.getX(node) + graph.getWidth(node), rect.getX() + rect.getWidth())) - minX;
          double h = (rect.getY()) - minY;
          sideRegion.setFrame(minX, minY, w, h);
        }
        break;
      case 8:
        {
          double minX = rect.getX() + rect.getWidth();
          double minY = Math.min(rect.getY(), graph.getY(node));
          double w = (graph.getX(node)) - minX;
          double h = (Math.max(graph.getY(node) + graph.getHeight(node), rect.getY() + rect.getHeight())) - minY;
          sideRegion.setFrame(minX, minY, w, h);
        }
        break;
      case 4:
        {
          double minX = graph.getX(node) + graph.getWidth(node);
          double minY = Math.min(rect.getY(), graph.getY(node));
          double w = (rect.getX()) - minX;
          double h = (Math.max(graph.getY(node) + graph.getHeight(node), rect.getY() + rect.getHeight())) - minY;
          sideRegion.setFrame(minX, minY, w, h);
        }
        break;
    }
    // An unknown direction value leaves the region as a fresh, unset rectangle.
    return sideRegion;
  }

  /**
   * Calculates all nodes of the specified graph which are in a certain direction of the specified node.
   * @param graph The graph to be layouted.
   * @param node The node.
   * @param nodes The nodes to be filtered.
   * @param pdir The direction (1 above, 2 below, 8 left of, 4 right of the node).
   * @param dist The distance that must be between the nodes.
   * @return The nodes which are in the specified direction and have distance dist to node.
   */
  public static final NodeList getNodesInDirection(LayoutGraph graph, Node node, NodeList nodes, byte pdir, double dist) {
    INodeLayout layout = graph.getLayout(node);

    double x = layout.getX();
    double y = layout.getY();
    double w = layout.getWidth();
    double h = layout.getHeight();
    double rx = x + w;
    double by = y + h;
    NodeList contained = new NodeList();

    for(INodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      Node current = nc.node();
      layout = graph.getLayout(current);
      switch(pdir) {
        case 1 : 
          // A node counts only if it ends at least dist before node's border; touching at exactly
          // dist is included by the >= comparison.
          if((y - dist >= layout.getY() + layout.getHeight())) {
            contained.add(current);
            // continue skips the break below; behaviour is the same either way since the switch is
            // the last statement of the loop.
            continue;
          }
          break;
        case 2 :
          if((by + dist <= layout.getY())) {
            contained.add(current);
            continue;
          }
          break;
        case 8:
          if((x - dist >= layout.getX() + layout.getWidth())) {
            contained.add(current);
            continue;
          }
          break;
        case 4:
          if((rx + dist <= layout.getX())) {
            contained.add(current);
          }
          break;
      }
    }
    return contained;
  }

  /**
   * Returns the direction which has the most intersections in <em>edges</em>.
   * @param graph The graph to be layouted.
   * @param node The node.
   * @param edges The edges to be taken into account.
   * @param source <code>true</code> if the source nodes of the edges are compared with <code>node</code>, <code>false</code> if the target nodes are.
   * @return  The direction which has the most intersections in edges.
   */
  public static final PortDirections getMajorityDirection(LayoutGraph graph, Node node, EdgeList edges, boolean source) {
    INodeLayout layout = graph.getLayout(node);
    double x = layout.getX();
    double y = layout.getY();
    double w = layout.getWidth();
    double h = layout.getHeight();
    double rx = x + w;
    double by = y + h;
    // Counters per side in the order north, south, west, east; a node that is diagonal increments
    // two counters.
    double[] numVerticalIntersections = new double[4];
    double max;

    for(IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      layout = graph.getLayout(source ? ec.edge().source() : ec.edge().target());

      // Strict comparisons: a node overlapping node's band on an axis adds nothing for that axis.
      if(layout.getY() + layout.getHeight() < y) {
        ++(numVerticalIntersections[0]);
      }
      if(layout.getY() > by) {
        ++(numVerticalIntersections[1]);
      }

      if(layout.getX() + layout.getWidth() < x) {
        ++(numVerticalIntersections[2]);
      }
      if(layout.getX() > rx) {
        ++(numVerticalIntersections[3]);
      }
    }

    // Ties keep the earlier side in the order north, south, west, east, so with no edges or no
    // separated nodes the result is NORTH.
    PortDirections dir = PortDirections.NORTH;
    max = numVerticalIntersections[0];

    if(numVerticalIntersections[1] > max) {
      dir = PortDirections.SOUTH;
      max = numVerticalIntersections[1];
    }
    if(numVerticalIntersections[2] > max) {
      dir = PortDirections.WEST;
      max = numVerticalIntersections[2];
    }
    if(numVerticalIntersections[3] > max) {
      dir = PortDirections.EAST;
      max = numVerticalIntersections[3];
    }

    return dir;
  }

  // Returns the first non-fixed port candidate of the edge end, or the first candidate if all are fixed.
  private static PortCandidate getPortCandidate(Edge e, boolean source, Graph g) {
    // Returns null when no candidate collection is registered or the edge has none; an empty
    // collection also yields null.
    IDataProvider collectionDp = g.getDataProvider(source ? PortCandidate.SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY : PortCandidate.TARGET_PORT_CANDIDATE_COLLECTION_DPKEY);
    if(collectionDp == null || collectionDp.get(e) == null) {
      return null;
    }

    Iterable<PortCandidate> pcIt = ((Iterable<PortCandidate>) collectionDp.get(e));
    PortCandidate pc = null;

    for(PortCandidate cc : pcIt) {
      if(pc == null) {
        pc = cc;
      }
      if(!cc.isFixed()) {
        pc = cc;
        break;
      }
    }

    return pc;
  }
  
  /**
   * A candidate open to every side carries no preference and is excluded from the vote.
   */
  private static boolean isInAllDirections(PortCandidate pc) {
    return pc.isInDirection(PortDirections.EAST)
        && pc.isInDirection(PortDirections.WEST)
        && pc.isInDirection(PortDirections.NORTH)
        && pc.isInDirection(PortDirections.SOUTH);
  }
  
  /**
   * Returns the direction which has the most intersections in <em>edges</em>.
   * @param graph The graph to lay out.
   * @param node The node.
   * @param edges The edges to be taken into account.
   * @return  The direction which has the most intersections in edges.
   */
  public static final PortDirections getPortDirectionForEdges(LayoutGraph graph, Node node, EdgeList edges) {
    INodeLayout layout = graph.getLayout(node);
    double x = layout.getX();
    double y = layout.getY();
    double w = layout.getWidth();
    double h = layout.getHeight();
    double rx = x + w;
    double by = y + h;
    PortCandidate pc;
    double[] numVerticalIntersections = new double[4];
    double max;

    // Target port candidate of the first edge
    pc = getPortCandidate(edges.firstEdge(), false, graph);
    if(pc != null && !isInAllDirections(pc)) {
      if(pc.isInDirection(PortDirections.NORTH)) {
        ++(numVerticalIntersections[0]);
      }
      if(pc.isInDirection(PortDirections.SOUTH)) {
        ++(numVerticalIntersections[1]);
      }
      if(pc.isInDirection(PortDirections.WEST)) {
        ++(numVerticalIntersections[2]);
      }
      if(pc.isInDirection(PortDirections.EAST)) {
        ++(numVerticalIntersections[3]);
      }
    }

    // Source port candidates and positions of the source nodes
    IEdgeCursor ec = edges.edges();
    while (true) {
      if (!ec.ok()) {
        // tie-breaker depending on how the source nodes are spread
        if (isVerticallySpread(graph, edges)) {
          numVerticalIntersections[2] += 0.5;
          numVerticalIntersections[3] += 0.5;
        } else {
          numVerticalIntersections[0] += 0.5;
          numVerticalIntersections[1] += 0.5;
        }
        break;
      }
      Edge e = ec.edge();
      pc = getPortCandidate(e, true, graph);
      if (pc != null && !isInAllDirections(pc)) {
        // Source candidates are flipped: a source port leaving southward points toward node's
        // north side, so it votes north.
        if(pc.isInDirection(PortDirections.SOUTH)) {
          ++(numVerticalIntersections[0]);
        }
        if(pc.isInDirection(PortDirections.NORTH)) {
          ++(numVerticalIntersections[1]);
        }
        if(pc.isInDirection(PortDirections.EAST)) {
          ++(numVerticalIntersections[2]);
        }
        if(pc.isInDirection(PortDirections.WEST)) {
          ++(numVerticalIntersections[3]);
        }
      }

      Node other = e.source();
      layout = graph.getLayout(other);
      // Each source node also votes for the side of node it lies beyond, as in
      // getMajorityDirection.
      if(layout.getY() + layout.getHeight() < y) {
        ++(numVerticalIntersections[0]);
      }
      if(layout.getY() > by) {
        ++(numVerticalIntersections[1]);
      }

      if(layout.getX() + layout.getWidth() < x) {
        ++(numVerticalIntersections[2]);
      }
      if(layout.getX() > rx) {
        ++(numVerticalIntersections[3]);
      }
      ec.next();
    }

    // Ties resolve in the order north, south, west, east.
    PortDirections dir = PortDirections.NORTH;
    max = numVerticalIntersections[0];

    if(numVerticalIntersections[1] > max) {
      dir = PortDirections.SOUTH;
      max = numVerticalIntersections[1];
    }
    if(numVerticalIntersections[2] > max) {
      dir = PortDirections.WEST;
      max = numVerticalIntersections[2];
    }
    if(numVerticalIntersections[3] > max) {
      dir = PortDirections.EAST;
    }

    return dir;
  }

  /**
   * Compares the summed squared spread of source centers on each axis; equal spread returns false.
   * An empty list divides by zero and gives NaN sums, which also returns false.
   */
  static final boolean isVerticallySpread(LayoutGraph graph, EdgeList edges) {
    double mx = 0;
    double my = 0;
    for(IEdgeCursor it = edges.edges(); it.ok(); it.next()) {
      Edge e = it.edge();
      mx += graph.getCenterX(e.source());
      my += graph.getCenterY(e.source());
      
    }
    mx = mx / edges.size();
    my = my / edges.size();
    
    double varianceX = 0;
    double varianceY = 0;
    for(IEdgeCursor it = edges.edges(); it.ok(); it.next()) {
      double dx = mx - graph.getCenterX(it.edge().source());
      varianceX += dx*dx;
      double dy = my - graph.getCenterY(it.edge().source());
      varianceY += dy*dy;
    }
    
    if (varianceY > varianceX) return true;
    return false;
  }

  /**
   * Convenience method which returns the absolute direction for the given side flag.
   * @param flag The flag.
   * @return The absolute direction.
   */
  public static final PortDirections getDirectionFromFlag(byte flag) {
    // The flag names where the other object lies, so the result is the opposite side: 1 (above)
    // maps to SOUTH.
    switch(flag) {
      case 1 :
        return PortDirections.SOUTH;
      case 2 :
        return PortDirections.NORTH;
      case 4 :
        return PortDirections.WEST;
      case 8:
        return PortDirections.EAST;
    }
    return PortDirections.fromOrdinal(ALL_DIRECTIONS);
  }

  /**
   * Convenience method which returns whether p1 and p2 have the same x-value
   * @param p1 The first point.
   * @param p2 The second point.
   * @return <code>true</code> whether p1 and p2 have the same x-value, false otherwise.
   */
  public static final boolean haveSameX(YPoint p1, YPoint p2) {
    return p1.x == p2.x;
  }

  /**
   * Convenience method which returns whether p1 and p2 have the same y-value
   * @param p1 The first point.
   * @param p2 The second point.
   * @return <code>true</code> whether p1 and p2 have the same y-value, false otherwise.
   */
  public static final boolean haveSameY(YPoint p1, YPoint p2) {
    return p1.y == p2.y;
  }

  /**
   * Retrieves the absolute direction given by the first segment of the specified polyline.
   * @param graph The graph.
   * @param node The node.
   * @param bendPath The polyline.
   * @return The absolute direction.
   */
  public static final PortDirections getPortDirectionFromBends(LayoutGraph graph, Node node, YList bendPath) {
    // bendPath needs at least two points. A vertical first segment gives NORTH or SOUTH by where
    // its start lies against the node center, otherwise WEST or EAST; identical points count as
    // vertical.
    YPoint p1 = (YPoint) bendPath.elementAt(0), p2 = (YPoint) bendPath.elementAt(1);
    if (haveSameX(p1, p2)) {
      return (p1.y < graph.getCenterY(node)) ? PortDirections.NORTH : PortDirections.SOUTH;
    } else {
      return (p1.x < graph.getCenterX(node)) ? PortDirections.WEST : PortDirections.EAST;
    }
  }
}
