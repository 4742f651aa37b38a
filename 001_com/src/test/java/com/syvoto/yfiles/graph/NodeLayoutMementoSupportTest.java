package com.syvoto.yfiles.graph;

import static org.junit.Assert.assertEquals;

import com.syvoto.yfiles.geometry.RectD;

import org.junit.Test;

public class NodeLayoutMementoSupportTest {
  /**
   * Applying the state taken from a node to that node brings back its earlier layout.
   */
  @Test
  public void applyingANodesStateRestoresItsLayout() {
    DefaultGraph graph = new DefaultGraph();
    INode node = graph.createNode(new RectD(10, 20, 30, 40), null, null);
    Object state = NodeLayoutMementoSupport.INSTANCE.getState(node);
    graph.setNodeLayout(node, new RectD(50, 60, 70, 80));

    NodeLayoutMementoSupport.INSTANCE.applyState(node, state);

    assertEquals(new RectD(10, 20, 30, 40), new RectD(node.getLayout()));
  }
}
