package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphConnectivity;
import com.syvoto.yfiles.algorithms.GraphPartitionManager;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.NodeOrders;
import com.syvoto.yfiles.algorithms.RankAssignments;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.Arrays;

import javax.annotation.Nonnull;

/**
 * The ranking policy is stored as its numeric value and converted back to the enum on each read.
 */
public class TopologicalLayerer implements RankingPolicyHolder, ILayerer {

  byte rankingPolicy;

  @Nonnull
  public RankingPolicy getRankingPolicy() {
    return RankingPolicy.fromOrdinal(rankingPolicy);
  }

  /**
   * Only NO_RERANKING, DOWN_SHIFT and TIGHT_TREE are accepted; any other value throws and leaves
   * the current policy unchanged.
   */
  public void setRankingPolicy(@Nonnull RankingPolicy v) {
    if ((byte) v.value() != (byte) RankingPolicy.NO_RERANKING.value() &&
        (byte) v.value() != (byte) RankingPolicy.DOWN_SHIFT.value() &&
        (byte) v.value() != (byte) RankingPolicy.TIGHT_TREE.value()) {
      throw new IllegalArgumentException("Unknown ranking policy: " + (byte) v.value());
    } else {
      this.rankingPolicy = (byte) v.value();
    }
  }

  @Override
  public int assignNodeLayer(LayoutGraph graph, INodeMap layerIds, EdgeList reversedEdges) {
    // An empty graph has no layers, so the layer count is 0.
    if (graph.isEmpty()) {
      return 0;
    }

    INodeMap componentIDs = graph.createNodeMap();
    int numberOfComponents = GraphConnectivity.connectedComponents(graph, componentIDs);

    // shows one connected component at a time
    GraphPartitionManager manager = new GraphPartitionManager(graph, componentIDs);

    // compute ranking for each connected component
    int rank = 0;
    // Every component is ranked on its own, starting at layer 0, so the overall layer count is the
    // largest count of any component.
    for (int c = 0; c < numberOfComponents; c++) {
      // analyze only nodes in connected component
      manager.displayPartition(c);

      // first assign longest path layers
      int headRank = this.assignLongestPathLayers(graph, layerIds);

      // then splice edges and adjust the ranking according to the policy
      this.spliceEdges(graph, layerIds, reversedEdges);
      // NO_RERANKING keeps the longest-path layers unchanged.
      switch (RankingPolicy.fromOrdinal(rankingPolicy)) {
        case DOWN_SHIFT:
          this.balanceLayers(graph, layerIds, headRank);
          break;
        case TIGHT_TREE:
          this.balanceLayers(graph, layerIds, headRank);
          headRank = this.assignSimplexLayers(graph, layerIds);
          break;
      }

      // update head rank
      rank = Math.max(rank, headRank);
    }

    // clean up
    manager.unhideAll();
    // The node map is disposed only after all nodes are shown again.
    graph.disposeNodeMap(componentIDs);
    return rank;
  }

  /**
   * Returns the number of layers used, not the highest layer index. For a chain a->b->c the layers
   * are 0, 1, 2 and the result is 3.
   */
  int assignLongestPathLayers(Graph graph, INodeMap layerIds) {
    NodeList sortedNodes = NodeOrders.dfsCompletion(graph);

    // iterate nodes in topological order
    sortedNodes.reverse();

    // reset layer IDs
    for (INodeCursor sc = sortedNodes.nodes(); sc.ok(); sc.next())
      layerIds.setInt(sc.node(), -1);

    // headRank denotes the maximal rank that has been used
    int headRank = 0;
    for (INodeCursor sc = sortedNodes.nodes(); sc.ok(); sc.next()) {
      Node node = sc.node();

      // we don't need to look at outgoing edges, this information is used below, when
      // the target's ranks are computed
      int maxSourceRank = -1;
      for (INodeCursor tc = node.getPredecessorCursor(); tc.ok(); tc.next()) {
        Node source = tc.node();
        maxSourceRank = Math.max(maxSourceRank, layerIds.getInt(source));
      }

      // In reversed DFS completion order, predecessors are ranked before this node. A node with no
      // predecessors gets layer 0.
      layerIds.setInt(node, maxSourceRank + 1);
      headRank = Math.max(headRank, maxSourceRank + 1);
    }

    return headRank + 1;
  }

  private void spliceEdges(Graph graph, INodeMap layerIds, EdgeList reversedEdges) {
    EdgeList newEdges = LayerEdgeBuilder.buildLayerEdges(graph, layerIds);
    reversedEdges.splice(newEdges);
  }

  /**
   * A node moves only toward its successors, which start on strictly higher layers. For example, a
   * node on layer 1 whose nearest successor is on layer 4 moves to layer 3. The layer lists are
   * not updated after a move.
   */
  private void balanceLayers(Graph graph, INodeMap layerIds, int headRank) {
    // groups objects by their rank
    YList[] layers = new YList[headRank + 1];
    for (int r = 0; r <= headRank; r++) {
      layers[r] = new YList();
    }
    for (INodeCursor nodes = graph.getNodeCursor(); nodes.ok(); nodes.next()) {
      layers[layerIds.getInt(nodes.node())].addLast(nodes.node());
    }

    // move nodes toward their successors while keeping rank constraints

    // traverse ranks from highest to lowest
    for (int r = headRank - 1; r >= 0; r--) {
      // try to move each object in current rank to a higher one
      ICursor rankCursor = layers[r].cursor();

      while (rankCursor.ok()) {
        Node thisMove = (Node) rankCursor.current();

        // nodes without successors are left alone
        if (thisMove.outDegree() == 0) {
          rankCursor.next();
          continue;
        }

        // determine maximal rank without violating constraints
        int maxRank = headRank;
        for (INodeCursor tc = thisMove.getSuccessorCursor(); tc.ok(); tc.next()) {
          Node target = tc.node();
          maxRank = Math.min(maxRank, layerIds.getInt(target));
        }

        // move if there is a free rank between the node and its nearest successor
        if (maxRank > layerIds.getInt(thisMove) + 1) {
          // only move nodes with at least as many outgoing as incoming edges
          if (thisMove.outDegree() < thisMove.inDegree()) {
            rankCursor.next();
            continue;
          }

          // move down
          layerIds.setInt(thisMove, maxRank - 1);
        }

        rankCursor.next();
      }
    }
  }

  private int assignSimplexLayers(Graph graph, INodeMap layerIds) {
    int[] rank = new int[graph.nodeCount()];
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node n = nc.node();
      // The ranks are indexed by node index and start from the balanced layering.
      rank[n.index()] = layerIds.getInt(n);
    }
    int[] weight = new int[graph.edgeCount()];
    Arrays.fill(weight, 1);
    int h = RankAssignments.simple(graph, rank, weight, Long.MAX_VALUE);

    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node n = nc.node();
      int r = rank[n.index()];
      layerIds.setInt(n, r);
    }
    return h;
  }

  /**
   * Assigns each node of the given graph to a layer.
   */
  @Override
  public void assignLayers(@Nonnull LayoutGraph graph, @Nonnull ILayers layers, @Nonnull ILayoutDataProvider ldp) {
    LayererWrapper wrapper = new LayererWrapper(this);
    wrapper.assignLayers(graph, layers, ldp);
  }
}
