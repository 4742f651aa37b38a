package com.syvoto.yfiles.graph;

import static org.junit.Assert.assertEquals;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;

import org.junit.Test;

public class GraphCopierTest {
  /**
   * Copy and paste: the selected nodes, their edge with its bend and their labels go to a clipboard
   * graph, and pasting them back with an offset adds moved copies, leaving out unselected items.
   */
  @Test
  public void copiedItemsArePastedWithTheOffset() {
    DefaultGraph graph = new DefaultGraph();
    INode first = graph.createNode(new RectD(10, 10, 30, 30));
    INode second = graph.createNode(new RectD(100, 10, 30, 30));
    INode unselected = graph.createNode(new RectD(400, 10, 30, 30));
    graph.addLabel(first, "one", null, null, null, null);
    IEdge edge = graph.createEdge(first, second);
    graph.addBend(edge, new PointD(70, 60), 0);
    graph.createEdge(second, unselected);
    GraphCopier copier = new GraphCopier();
    DefaultGraph clipboard = new DefaultGraph();
    // The filter keeps every item except the unselected node and every edge other than edge, so
    // the edge to the unselected node is left out.
    copier.copy(graph, item -> item != unselected && !(item instanceof IEdge && item != edge), clipboard);
    assertEquals(2, clipboard.getNodes().size());
    assertEquals(1, clipboard.getEdges().size());

    // Pasting with offset (20, 200) moves the node at (10, 10) to (30, 210) and the bend at (70,
    // 60) to (90, 260).
    copier.copy(clipboard, item -> true, graph, new PointD(20, 200));

    assertEquals(5, graph.getNodes().size());
    assertEquals(3, graph.getEdges().size());
    // Pasted items follow the originals: node index 3 comes after three nodes, and edge index 2
    // after two edges.
    INode pasted = graph.getNodes().getItem(3);
    assertEquals(new RectD(30, 210, 30, 30), RectangleExtensions.toRectD(pasted.getLayout()));
    assertEquals("one", pasted.getLabels().getItem(0).getText());
    IEdge pastedEdge = graph.getEdges().getItem(2);
    assertEquals(new PointD(90, 260), new PointD(pastedEdge.getBends().getItem(0).getLocation()));
  }
}
