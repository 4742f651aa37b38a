/*
 * Builds an edge from a to b with a node named blocker near its middle and three long edges
 * passing just above it, and gives the edge a label with a two-position model. After running Q on
 * the graph, it checks that the label box computed from the chosen parameter does not intersect
 * blocker's rectangle.
 */
package y.G.I;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import y.A.J;
import y.A.V;
import y.G.J_2;
import y.G.RA;
import y.G.tA;
import y.I.M;
import y.I.N;

/**
 * An edge label does not overlap a node when its model offers a place free of nodes, even if
 * that place crosses other edges.
 */
public class EdgeLabelPlacementTest {

  @Test
  public void nodeFreePlaceWinsOverFewerEdgeCrossings() {
    RA graph = new RA();
    V a = node(graph, 0, 0, 30, 30);
    V b = node(graph, 200, 0, 30, 30);
    V blocker = node(graph, 100, 20, 30, 30);
    J edge = graph.ā(a, b);
    // three edges run through the place above the middle of the edge
    for (int y = 6; y <= 10; y += 2) {
      graph.ā(node(graph, -300, y - 5, 10, 10), node(graph, 500, y - 5, 10, 10));
    }
    tA label = new tA();
    label.setModel(new y.G.m(y.G.m.TWO_POS));
    label.ă(new N(0, 0, 40, 10, 0, -1));
    graph.ā(edge, new J_2[] {label});

    new Q().Ă(graph);

    M box = label.getLabelModel().ā(label.getOrientedBox().ǎ(), graph.Ē(edge), graph.Ę(a),
        graph.Ę(b), label.getModelParameter()).ā();
    // The rectangle 100, 20, 30, 30 repeats the values passed for blocker, so the box is tested
    // against that node's area.
    assertFalse(M.intersects(box, new M(100, 20, 30, 30)));
  }

  private static V node(RA graph, double x, double y, double w, double h) {
    V v = graph.ć();
    graph.ā(v, w, h);
    graph.Ă(v, x, y);
    return v;
  }
}
