package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * The state of the nodes and edges of a graph while the organic layout runs; the layout changes it and finally
 * writes the node positions back to the graph.
 * <p>
 * A node starts at its center in the graph, with the radius of the circle around its box. Nodes that are not marked
 * by the provider of {@link ClassicOrganicLayout#AFFECTED_NODES_DPKEY} (if there is one) and group nodes marked by
 * the provider of {@link ClassicOrganicLayout#FIXED_GROUP_NODES_DPKEY} get inertia 1 and keep their place. The
 * preferred edge lengths come from the provider of {@link OrganicLayoutPipeline#preferredEdgeLengthKey}.
 * </p>
 */
class GraphInformationMutable implements GraphInformation
{
  /**
   * The preferred length of edges without a value of their own.
   */
  static final double DEFAULT_PREFERRED_EDGE_LENGTH = 80;

  private final LayoutGraph graph;
  private final HashMap<Node, NodeInformationMutable> nodeInfos = new HashMap<>();
  private final HashMap<Edge, EdgeInfo> edgeInfos = new HashMap<>();

  GraphInformationMutable(LayoutGraph graph) {
    this.graph = graph;
    // Refreshing here means every node and edge of the graph has a state right after construction.
    refresh();
  }

  @Override
  public LayoutGraph getGraph() {
    return graph;
  }

  @Override
  public ForceNode getNodeInfo(Node node) {
    return nodeInfos.get(node);
  }

  /**
   * Returns the changeable state of the given node.
   */
  public NodeInformationMutable getMutableNodeInfo(Node node) {
    return nodeInfos.get(node);
  }

  @Override
  public EdgeInfo getEdgeInfo(Edge edge) {
    return edgeInfos.get(edge);
  }

  /**
   * Same as {@link #getGraph()}.
   */
  LayoutGraph f() {
    return graph;
  }

  /**
   * Same as {@link #getNodeInfo(Node)}.
   */
  ForceNode b(Node node) {
    return getNodeInfo(node);
  }

  /**
   * Same as {@link #getMutableNodeInfo(Node)}.
   */
  NodeInformationMutable c(Node node) {
    return getMutableNodeInfo(node);
  }

  /**
   * Returns the largest stress of a node (see {@link ForceNode#getStress()}), or 1 if no node is
   * under stress, so that the stresses divided by it lie between 0 and 1.
   */
  double g() {
    double max = 0;
    for (NodeInformationMutable info : nodeInfos.values()) {
      max = Math.max(max, info.getStress());
    }
    // Returning 1 when all stresses are 0, or when there are no nodes, keeps the division by this
    // value defined.
    return max > 0 ? max : 1;
  }

  /**
   * Same as {@link #getMutableNodeInfo(Node)}.
   */
  public NodeInformationMutable getNodeInformation(Node node) {
    return getMutableNodeInfo(node);
  }

  /**
   * Returns the changeable state of the given edge, or <code>null</code> for an edge without a
   * state.
   */
  public EdgeInformationMutable getEdgeInformation(Edge edge) {
    final EdgeInfo info = edgeInfos.get(edge);
    // A new wrapper is built on each call; the end node states are looked up now, so a missing
    // state gives a null end.
    return info != null ? new EdgeInformationMutable(info, nodeInfos.get(edge.source()), nodeInfos.get(edge.target())) : null;
  }

  /**
   * Brings the state up to date with the graph: nodes and edges that were added to the graph get a state, the
   * state of removed ones is dropped. Existing states keep their values.
   */
  public void refresh() {
    final IDataProvider affected = graph.getDataProvider(ClassicOrganicLayout.AFFECTED_NODES_DPKEY);
    final IDataProvider fixedGroups = graph.getDataProvider(ClassicOrganicLayout.FIXED_GROUP_NODES_DPKEY);
    final HashSet<Node> present = new HashSet<>();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      final Node n = nc.node();
      present.add(n);
      // Only new nodes are initialized, so a refresh keeps the positions the layout has already
      // moved nodes to.
      if (!nodeInfos.containsKey(n)) {
        final NodeInformationMutable info = new NodeInformationMutable(n);
        final double w = graph.getWidth(n);
        final double h = graph.getHeight(n);
        info.setX(graph.getCenterX(n));
        info.setY(graph.getCenterY(n));
        // The radius is half the box diagonal so the circle covers the whole box; a 60 by 80 box
        // has diagonal 100 and radius 50.
        info.setRadius(0.5 * Math.sqrt(w * w + h * h));
        info.setPreferredRadius(info.getRadius());
        // Without either provider every node may move; with an affected provider, every node it
        // does not mark is fixed.
        final boolean fixed = (affected != null && !affected.getBool(n))
            || (fixedGroups != null && fixedGroups.getBool(n));
        info.setInertia(fixed ? 1 : 0);
        nodeInfos.put(n, info);
      }
    }
    // Removal runs after the cursor pass has collected the present nodes; removing through the
    // iterator avoids a concurrent modification of the map.
    for (Iterator<Node> it = nodeInfos.keySet().iterator(); it.hasNext(); ) {
      if (!present.contains(it.next())) {
        it.remove();
      }
    }

    // Edges are handled after nodes so the end node states of a new edge already exist when its
    // state is built.
    final IDataProvider lengths = graph.getDataProvider(OrganicLayoutPipeline.preferredEdgeLengthKey);
    final HashSet<Edge> presentEdges = new HashSet<>();
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      final Edge e = ec.edge();
      presentEdges.add(e);
      if (!edgeInfos.containsKey(e)) {
        double length = DEFAULT_PREFERRED_EDGE_LENGTH;
        // getDouble is only asked when the provider has a value for the edge; other edges keep the
        // default of 80.
        if (lengths != null && lengths.get(e) != null) {
          length = lengths.getDouble(e);
        }
        // The end node states are captured at creation, so a state that is later dropped and made
        // anew is not the one this edge refers to.
        edgeInfos.put(e, new EdgeInfo(e, nodeInfos.get(e.source()), nodeInfos.get(e.target()), length));
      }
    }
    for (Iterator<Edge> it = edgeInfos.keySet().iterator(); it.hasNext(); ) {
      if (!presentEdges.contains(it.next())) {
        it.remove();
      }
    }
  }

  /**
   * Moves the nodes of the given graph that have a state and can move to the centers of their states.
   */
  public void writeTo(LayoutGraph target) {
    for (INodeCursor nc = target.getNodeCursor(); nc.ok(); nc.next()) {
      final Node n = nc.node();
      final NodeInformationMutable info = nodeInfos.get(n);
      // Nodes with inertia 1 keep their graph position; nodes added to the graph after the last
      // refresh have no state and are skipped. Only x and y are written.
      if (info != null && info.getInertia() < 1) {
        target.setCenter(n, info.getCenterX(), info.getCenterY());
      }
    }
  }

  /**
   * The changeable state of a node.
   */
  static class NodeInformationMutable extends ForceNode
  {
    NodeInformationMutable(Node node) {
      super(node);
    }

    /**
     * Sets the x-coordinate of the center.
     */
    public void setX(double x) {
      // Changing the shared center in place keeps references returned by getCenter() current.
      center.x = x;
    }

    /**
     * Sets the y-coordinate of the center.
     */
    public void setY(double y) {
      center.y = y;
    }

    /**
     * Sets the center.
     */
    public void setCenter(double x, double y, double z) {
      // Each coordinate goes through its own setter, so a subclass overriding a setter also sees
      // calls through setCenter.
      setX(x);
      setY(y);
      setZ(z);
    }

    /**
     * Sets the z-coordinate of the center.
     */
    public void setZ(double z) {
      center.z = z;
    }

    public void setRadius(double radius) {
      this.radius = radius;
    }

    public void setPreferredRadius(double preferredRadius) {
      this.preferredRadius = preferredRadius;
    }

    public void setInertia(double inertia) {
      this.inertia = inertia;
    }

    public void setParent(ForceNode parent) {
      this.parent = parent;
    }

    public void setGroupNode(boolean groupNode) {
      this.groupNode = groupNode;
    }

    /**
     * Marks the node as an auxiliary node for a border between two columns; it moves horizontally only.
     */
    public void markAsColumnBorderNode() {
      columnBorderNode = true;
    }

    /**
     * Marks the node as an auxiliary node for a border between two rows; it moves vertically only.
     */
    public void markAsRowBorderNode() {
      rowBorderNode = true;
    }
  }

  /**
   * The changeable state of an edge: the changeable states of its end nodes, and its state.
   */
  static class EdgeInformationMutable
  {
    private final EdgeInfo info;
    private final NodeInformationMutable source;
    private final NodeInformationMutable target;

    EdgeInformationMutable(EdgeInfo info, NodeInformationMutable source, NodeInformationMutable target) {
      this.info = info;
      this.source = source;
      this.target = target;
    }

    public EdgeInfo getInfo() {
      return info;
    }

    public NodeInformationMutable getSource() {
      return source;
    }

    public NodeInformationMutable getTarget() {
      return target;
    }
  }
}
