package com.syvoto.yfiles.view;

import static org.junit.Assert.assertEquals;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.V;
import com.syvoto.yfiles.graph.DefaultGraph;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.INode;

import org.junit.Test;

@SuppressWarnings("deprecation")
public class SmoothBendHandlerTest {
  /**
   * Moving a one-segment curve to a path of two segments splits the old curve at its middle, so its
   * shape stays; at the end of the move the bends are at the target path.
   */
  @Test
  public void newBendsSplitTheCurveAndTheMoveEndsAtTheTarget() {
    DefaultGraph graph = new DefaultGraph();
    INode a = graph.createNode(new RectD(0, 0, 30, 30));
    INode b = graph.createNode(new RectD(300, 0, 30, 30));
    IEdge edge = graph.createEdge(a, b);
    graph.addBend(edge, new PointD(100, 100), 0);
    graph.addBend(edge, new PointD(200, 100), 1);
    // Five targets on the line y = 50, spaced 40 apart.
    V[] target = {new PointD(20, 50), new PointD(60, 50), new PointD(100, 50), new PointD(140, 50), new PointD(180, 50)};

    SmoothBendHandler handler = new SmoothBendHandler();
    // (15, 15) and (315, 15) are the centers of the two 30 by 30 nodes.
    handler.ā(graph, edge, target, new PointD(15, 15), new PointD(315, 15));
    // The middle bend comes from the cubic midpoint (P0 + 3 P1 + 3 P2 + P3) / 8: x = (15 + 300 +
    // 600 + 315) / 8 = 153.75 and y = (15 + 300 + 300 + 15) / 8 = 78.75.
    assertEquals(5, edge.getBends().size());
    // the middle of the cubic curve (15,15) (100,100) (200,100) (315,15)
    assertEquals(new PointD(153.75, 78.75), location(edge, 2));

    // Once every bend has been given 1 and the handler is finished, each bend must sit on its
    // target.
    for (int i = 0; i < 5; i++) {
      handler.ā(graph, edge, i, 1);
    }
    handler.ā(graph, edge);
    for (int i = 0; i < 5; i++) {
      assertEquals(target[i], location(edge, i));
    }
  }

  /**
   * Builds a new PointD so that assertEquals compares coordinates.
   */
  private static PointD location(IEdge edge, int index) {
    return new PointD(edge.getBends().getItem(index).getLocation().getX(), edge.getBends().getItem(index).getLocation().getY());
  }
}
