package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Read access to the state of the nodes and edges of a graph while the organic layout runs.
 */
interface GraphInformation
{
  /**
   * Returns the graph.
   */
  LayoutGraph getGraph();

  /**
   * Returns the state of the given node.
   */
  ForceNode getNodeInfo(Node node);

  /**
   * Returns the state of the given edge.
   */
  EdgeInfo getEdgeInfo(Edge edge);

  /**
   * The state of an edge: its preferred length and its end nodes.
   */
  final class EdgeInfo
  {
    /**
     * The end nodes are held as states, so their radii are read each time the cumulated length is
     * asked for.
     */
    private final Edge edge;
    private final ForceNode source;
    private final ForceNode target;
    private final double preferredLength;

    EdgeInfo(Edge edge, ForceNode source, ForceNode target, double preferredLength) {
      this.edge = edge;
      this.source = source;
      this.target = target;
      this.preferredLength = preferredLength;
    }

    public Edge getEdge() {
      return edge;
    }

    /**
     * Returns the preferred length of the edge between the borders of its end nodes.
     */
    public double getPreferredLength() {
      return preferredLength;
    }

    /**
     * Returns the preferred distance of the centers of the end nodes: the preferred length plus the radii of both
     * end nodes.
     */
    public double getPreferredLengthCumulated() {
      // Radii are read at call time, so a later radius change is reflected; length 80 with radii
      // 10 and 15 gives 105.
      return preferredLength + source.getRadius() + target.getRadius();
    }
  }
}
