package com.syvoto.yfiles.layout.seriesparallel;

import static org.junit.Assert.assertFalse;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutGraph;

import org.junit.Test;

/** The stage turns a graph that is not series-parallel into a series-parallel skeleton for its core layout. */
public class SeriesParallelStageTest {

  @Test
  public void aLeafEdgeMovedInALaterRepairPassIsCheckedOnTheSkeleton() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    final Node[] node = new Node[6];
    for (int i = 0; i < node.length; i++) {
      node[i] = graph.createNode();
      graph.setSize(node[i], 30, 30);
    }
    // nodes 3 and 4 both follow 0, 1 and 2; node 5 stands alone
    int[][] edges = {{0, 1}, {0, 2}, {0, 3}, {0, 4}, {1, 3}, {1, 4}, {2, 3}, {2, 4}};
    for (int[] e : edges) {
      graph.createEdge(node[e[0]], node[e[1]]);
    }
    final boolean[] leafJoinedToLeaf = new boolean[1];
    SeriesParallelStage stage = new SeriesParallelStage();
    stage.setCoreLayout(new ILayoutAlgorithm() {
      @Override
      public void applyLayout(LayoutGraph g) {
        leafJoinedToLeaf[0] = node[4].getEdgeTo(node[3]) != null;
      }
    });
    stage.setRestorer(new SeriesParallelContext(graph, new SeriesParallelLayout()));

    stage.applyLayout(graph);

    // leaf 5 moves to the final node in the first pass; leaf 4 can follow it in the second
    assertFalse(leafJoinedToLeaf[0]);
  }
}
