package com.syvoto.yfiles.algorithms;

/**
 * Shows and hides the partitions of a graph. The partition of a node is the value a data provider
 * returns for it; an edge is visible when both its end nodes are.
 */
public class GraphPartitionManager {
  private final Graph graph;
  private IDataProvider partitionId;
  // all nodes of the graph at construction time (or at the last initPartitions), as partitions may
  // be hidden later
  private Node[] nodes;
  private final LayoutGraphHider hider;

  /**
   * Creates a manager for the graph whose nodes belong to the partitions the data provider
   * returns for them.
   */
  public GraphPartitionManager(Graph graph, IDataProvider partitionId) {
    this.graph = graph;
    this.partitionId = partitionId;
    // A snapshot. Nodes created later are unknown to this manager until initPartitions is called.
    this.nodes = graph.getNodeArray();
    this.hider = new LayoutGraphHider(graph);
  }

  /**
   * Reads the partitions anew from the given data provider, for the nodes of the graph and the
   * nodes this manager has hidden.
   */
  public void initPartitions(IDataProvider partitionId) {
    this.partitionId = partitionId;
    java.util.List<Node> all = new java.util.ArrayList<Node>();
    for (Node v : graph.getNodeArray()) {
      all.add(v);
    }
    for (Node v : nodes) {
      // Nodes no longer in the graph are the hidden ones. Keeping them lets them be shown again.
      // Visible nodes come only from the graph, so no node is listed twice.
      if (!graph.contains(v)) {
        all.add(v);
      }
    }
    this.nodes = all.toArray(new Node[all.size()]);
  }

  private boolean inPartition(Node v, Object partition) {
    Object id = partitionId.get(v);
    // A null partition matches nodes whose id is null. The identity test runs before equals.
    return id == partition || id != null && id.equals(partition);
  }

  /**
   * Hides all nodes and edges.
   */
  public void hideAll() {
    hider.hideAll();
  }

  /**
   * Shows all nodes and edges this manager has hidden.
   */
  public void unhideAll() {
    hider.unhideAll();
  }

  /**
   * Hides the nodes of the partition and their edges.
   */
  public void hidePartition(Object partition) {
    for (Node v : nodes) {
      // Skips nodes that are already hidden, so the hider never hides one twice.
      if (graph.contains(v) && inPartition(v, partition)) {
        hider.hide(v);
      }
    }
  }

  /**
   * Shows the nodes of the partition and their edges to visible nodes.
   */
  public void unhidePartition(Object partition) {
    for (Node v : nodes) {
      if (!graph.contains(v) && inPartition(v, partition)) {
        hider.unhideNode(v, true);
      }
    }
  }

  /**
   * Shows exactly the given partition: all other nodes are hidden.
   */
  public void displayPartition(Object partition) {
    // Order matters: everything is hidden first, so the partition is the only thing shown
    // afterwards.
    hideAll();
    unhidePartition(partition);
  }
}
