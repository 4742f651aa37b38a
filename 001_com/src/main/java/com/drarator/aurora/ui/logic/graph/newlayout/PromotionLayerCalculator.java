package com.drarator.aurora.ui.logic.graph.newlayout;

import com.google.common.collect.Iterables;

import java.util.HashSet;
import java.util.Set;

/*
 * Layer calculator that starts from the simple layering and then alternately demotes and promotes nodes
 * (together with their whole cluster and the neighbours that must move along) as long as this reduces the
 * number of dummy nodes and the set of moved nodes keeps changing.
 */
public class PromotionLayerCalculator extends SimpleLayerCalculator {

  /**
   * Node sets moved in the previous pass; a pass moving the same set again ends the loop, which
   * stops endless flip-flopping.
   */
  Set<ArrangeableNode> _prevDemoted;
  Set<ArrangeableNode> _prevPromoted;

  private int[] _levels;
  private int[] _levels_backup;

  @Override
  protected void calculateLayers(Digraph<ArrangeableNode> graph) {

    // start from the simple layering, with a layer assigned to each node
    super.calculateLayers(graph);
    _levels = new int[graph.getNodeCount()];
    _levels_backup = new int[_levels.length];
    ArrangeableNode[] nodeArray = Iterables.toArray(graph.getNodes(), ArrangeableNode.class);

    // Each node's index is set to its slot in _levels; promoteNode and demoteNode rely on it.
    for (int i = nodeArray.length - 1; i >= 0; i--) {
      ArrangeableNode node = nodeArray[i];
      _levels[i] = node.getLayer();
      node.setIndex(i);
    }
    _prevDemoted = null;
    _prevPromoted = null;

    demoteLayering(graph);
    // Alternation starts only if promotion after the first demotion changed something.
    if (promoteLayering(graph)) {
      // alternate demotion and promotion as long as both change something
      while (demoteLayering(graph) && promoteLayering(graph)) {
      }
    }

    // write the calculated levels back to the nodes
    for (int i = nodeArray.length - 1; i >= 0; i--) {
      ArrangeableNode node = nodeArray[i];
      node.setLayer(_levels[i]);
    }
  }

  /**
   * returns true iff any promotion happened
   * 
   * @param graph
   */
  private boolean promoteLayering(Digraph<ArrangeableNode> graph) {

    // The backup holds the last accepted levels; a move that does not reduce dummy nodes is rolled
    // back to it.
    System.arraycopy(_levels, 0, _levels_backup, 0, _levels.length);

    // whether any promotion happened
    boolean promoted = false;

    Set<ArrangeableNode> currPromoted = new HashSet<ArrangeableNode>();
    boolean first = true;
    while (true) {
      if (first) first = false;
      else _prevPromoted = currPromoted;
      currPromoted = new HashSet<ArrangeableNode>();
      int promotions = 0;
      for (ArrangeableNode node : graph.getNodes()) {
        // Nodes without predecessors are never promoted.
        if (!graph.hasPredecessors(node)) continue;
        int res = promoteNode(graph, node);
        // Only a strict decrease is kept; a zero delta is rolled back too.
        if (res < 0) {
          promotions++;
          currPromoted.add(node);
          System.arraycopy(_levels, 0, _levels_backup, 0, _levels.length);
        } else {
          // it made it worse, go back
          System.arraycopy(_levels_backup, 0, _levels, 0, _levels.length);
        }
      }

      // stop when nothing was promoted or the same nodes were promoted as last time
      if (promotions == 0 || _prevPromoted != null && _prevPromoted.size() == currPromoted.size()
          && _prevPromoted.equals(currPromoted)) {
        return promoted;
      }
      promoted = true;
    }
  }

  /**
   * moves the node (and its cluster and the predecessors that must move along) one layer up
   * 
   * @param graph
   *          the graph to operate on
   * @param node
   *          the node to promote
   * @return delta in dummy nodes
   */
  private int promoteNode(Digraph<ArrangeableNode> graph, ArrangeableNode node) {
    int currNodeReferenceLayer = _levels[node.getIndex()];
    if (node.getAssociatedCluster() != null) {
      // Cluster nodes are measured from the cluster's first column, so the whole cluster moves as
      // one block.
      currNodeReferenceLayer -= node.getAssociatedCluster().getColumn(node);
    }
    int dummydiff = 0;

    Set<ArrangeableNode> nodesToUpdate = new HashSet<ArrangeableNode>();

    if (node.getAssociatedCluster() != null) {
      nodesToUpdate = node.getAssociatedCluster().getAllNodes();
    } else {
      nodesToUpdate.add(node);
    }

    for (ArrangeableNode currNode : nodesToUpdate) {

      for (ArrangeableNode parent : graph.getPredecessors(currNode, false)) {
        if (nodesToUpdate.contains(parent)) continue;

        // A parent directly adjacent above would collide, so it is promoted first and its delta is
        // added in.
        if (currNodeReferenceLayer == _levels[parent.getIndex()] + getLayerWidth(parent)) {
          dummydiff += promoteNode(graph, parent);
        }

      }
    }

    // move the nodes one layer up
    for (ArrangeableNode currNode : nodesToUpdate) {
      _levels[currNode.getIndex()] = _levels[currNode.getIndex()] - 1;
      // Moving up one layer lengthens each in edge by one layer and shortens each out edge by one,
      // changing the dummy count.
      dummydiff -= graph.getPredecessorCount(currNode);
      dummydiff += graph.getSuccessorCount(currNode);
    }

    return dummydiff;
  }

  private boolean demoteLayering(Digraph<ArrangeableNode> graph) {

    System.arraycopy(_levels, 0, _levels_backup, 0, _levels.length);

    // whether any demotion happened
    boolean demoted = false;

    Set<ArrangeableNode> currDemoted = new HashSet<ArrangeableNode>();
    boolean first = true;
    while (true) {
      if (first) first = false;
      else _prevDemoted = currDemoted;
      currDemoted = new HashSet<ArrangeableNode>();
      int demotions = 0;
      for (ArrangeableNode node : graph.getNodes()) {
        if (!graph.hasSuccessors(node)) continue;
        int res = demoteNode(graph, node, 0);
        if (res < 0) {
          demotions++;
          currDemoted.add(node);
          System.arraycopy(_levels, 0, _levels_backup, 0, _levels.length);
        } else {
          System.arraycopy(_levels_backup, 0, _levels, 0, _levels.length);
        }
      }
      // stop when nothing was demoted or the same nodes were demoted as last time
      if (demotions == 0 || _prevDemoted != null && _prevDemoted.size() == currDemoted.size()
          && _prevDemoted.equals(currDemoted)) {
        return demoted;
      }
      demoted = true;
    }
  }

  /**
   * The layer argument only counts recursion depth.
   */
  private int demoteNode(Digraph<ArrangeableNode> graph, ArrangeableNode node, int layer) {
    int dummydiff = 0;
    int currNodeReferenceLayer = _levels[node.getIndex()];
    ArrangeableCluster cluster = node.getAssociatedCluster();
    if (cluster != null) {
      // Example: in a 3-column cluster, a node in column 0 gets 2 added, measuring from the last
      // column.
      int columnModifier = cluster.getNumColumns() - 1 - cluster.getColumn(node);
      currNodeReferenceLayer += columnModifier;
    }

    Set<ArrangeableNode> nodesToUpdate = new HashSet<ArrangeableNode>();
    if (node.getAssociatedCluster() != null) {
      nodesToUpdate = node.getAssociatedCluster().getAllNodes();
    } else {
      nodesToUpdate.add(node);
    }

    for (ArrangeableNode currNode : nodesToUpdate) {

      for (ArrangeableNode child : graph.getSuccessors(currNode, false)) {
        if (nodesToUpdate.contains(child)) continue;
        // A child directly below is pushed down first so the edge keeps at least the needed span.
        if (currNodeReferenceLayer == _levels[child.getIndex()] - getLayerWidth(node)) {
          dummydiff += demoteNode(graph, child, layer + 1);
        }
      }
    }
    // move the nodes one layer down
    for (ArrangeableNode currNode : nodesToUpdate) {
      _levels[currNode.getIndex()] = _levels[currNode.getIndex()] + 1;
      dummydiff -= graph.getSuccessorCount(currNode);
      dummydiff += graph.getPredecessorCount(currNode);
    }
    return dummydiff;
  }

}
