/*
 * Lays out a diamond of four old nodes, adds three new nodes, and checks how the incremental
 * layerer fits them in. AsIsLayerer first assigns layers to the old nodes from their drawn rows
 * while the new nodes are hidden. The new nodes are then shown again, marked incremental, and
 * layered by ConstraintIncrementalLayerer wrapping a WeightedLayerer, which writes into the same
 * layers object. The helper runs once without and once with edge weights, checking that every node
 * gets a layer, that every edge points to a higher layer, and that left and right share a layer.
 */
package com.syvoto.yfiles.layout.hierarchic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Nodes added to a drawing are put into its layers incrementally, with and without edge weights:
 * the old nodes keep their layer order, each edge points downwards, a new node lies below its
 * predecessors.
 */
public class ConstraintIncrementalLayererTest {

  @Test
  public void newNodesGoBelowTheirPredecessorsAndOldLayersStay() {
    layerIncrementally(false);
    layerIncrementally(true);
  }

  private static void layerIncrementally(boolean weighted) {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node top = graph.createNode(), left = graph.createNode(), right = graph.createNode(), bottom = graph.createNode();
    for (Node node : graph.getNodeArray()) {
      graph.setSize(node, 30, 30);
    }
    // Centers at y 0, 100 and 200 give the old nodes three rows, with left and right sharing the
    // middle one. AsIsLayerer takes its layers from these rows.
    graph.setCenter(top, 50, 0);
    graph.setCenter(left, 0, 100);
    graph.setCenter(right, 100, 100);
    graph.setCenter(bottom, 50, 200);
    graph.createEdge(top, left);
    graph.createEdge(top, right);
    graph.createEdge(left, bottom);
    graph.createEdge(right, bottom);
    // The edges left → between → bottom can only all point downwards if left and bottom end up at
    // least two layers apart, even though AsIsLayerer places them in adjacent rows.
    Node below = graph.createNode(), belowBelow = graph.createNode(), between = graph.createNode();
    graph.createEdge(bottom, below);
    graph.createEdge(below, belowBelow);
    graph.createEdge(left, between);
    graph.createEdge(between, bottom);
    INodeMap incremental = graph.createNodeMap();
    // While hidden, the new nodes and their edges are left out of the as-is pass. unhideAll brings
    // them back before the incremental pass, which sees the whole graph.
    LayoutGraphHider hider = new LayoutGraphHider(graph);
    for (Node node : new Node[] {below, belowBelow, between}) {
      incremental.setBool(node, true);
      hider.hide(node);
    }
    // This single layers object carries the old assignment into the incremental layerer, which
    // then fills it with the final result.
    ILayers layers = new HierarchicLayoutCore.LayersImpl(null);
    new AsIsLayerer().assignLayers(graph, layers, null);
    hider.unhideAll();
    graph.addDataProvider(HierarchicLayoutCore.INCREMENTAL_NODES_DPKEY, incremental);
    if (weighted) {
      IEdgeMap weights = graph.createEdgeMap();
      for (Edge edge : graph.getEdgeArray()) {
        // Only the edge below → belowBelow leaves below, so it weighs 20 and every other edge
        // weighs 5.
        weights.setInt(edge, edge.source() == below ? 20 : 5);
      }
      graph.addDataProvider(ConstraintIncrementalLayerer.ADDITIONAL_EDGE_WEIGHT_DPKEY, weights);
    }

    new ConstraintIncrementalLayerer(new WeightedLayerer()).assignLayers(graph, layers, null);

    Map<Node, Integer> layer = new HashMap<Node, Integer>();
    // Maps each node to the index of the layer holding it. The size check then shows that each
    // node of the graph appears in some layer.
    for (int i = 0; i < layers.size(); i++) {
      for (INodeCursor nc = layers.getLayer(i).getList().nodes(); nc.ok(); nc.next()) {
        layer.put(nc.node(), i);
      }
    }
    assertEquals(graph.nodeCount(), layer.size());
    for (Edge edge : graph.getEdgeArray()) {
      assertTrue(edge.toString(), layer.get(edge.source()) < layer.get(edge.target()));
    }
    assertEquals(layer.get(left), layer.get(right));
  }
}
