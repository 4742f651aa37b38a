/*
 * Builds a forest of three nodes and one edge and gives node a a negative weight under the
 * node-weight key. The tree map layout must reject it with IllegalArgumentException, and the node
 * and edge counts are then compared with those before the call.
 */
package com.syvoto.yfiles.layout.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import org.junit.Test;

/** A rejected layout of a forest leaves the graph as it was: no helper node, no hidden edges. */
public class TreeMapLayoutCleanupTest {

  @Test
  public void rejectedWeightsLeaveGraphUnchanged() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node a = graph.createNode();
    Node b = graph.createNode();
    // The third node gets no edge, which makes the graph a forest rather than one tree.
    graph.createNode();
    graph.createEdge(a, b);
    INodeMap weights = graph.createNodeMap();
    weights.setDouble(a, -1);
    weights.setDouble(b, 1);
    graph.addDataProvider(TreeMapLayout.NODE_WEIGHT_DPKEY, weights);

    try {
      new TreeMapLayout().applyLayout(graph);
      fail("negative weight accepted");
    } catch (IllegalArgumentException expected) {
      // the weight is rejected
    }
    assertEquals(3, graph.nodeCount());
    assertEquals(1, graph.edgeCount());
  }
}
