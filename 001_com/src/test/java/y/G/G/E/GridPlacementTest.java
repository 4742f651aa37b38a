/*
 * Builds five nodes and, through the edge helper, records a direction and a bend string for each
 * edge and its reverse in a P over a y.G.H.F. It sorts each node's out-edges by that direction and
 * calls Ă, đ(30) and ɤ on an E. The assertions then compare the values read from đ for each node.
 */
package y.G.G.E;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Comparator;

import org.junit.Test;

import y.A.J;
import y.A.V;
import y.G.G.C.A_2;
import y.G.G.C.P;
import y.G.RA;
import y.I.O;

/**
 * A square with a pendant edge that bends once, given as a shape, is placed on the grid: the
 * edges run horizontally or vertically, the bend lies at the corner, and the nodes are apart.
 */
public class GridPlacementTest {

  @Test
  public void shapeIsPlacedOnTheGrid() {
    RA graph = new RA();
    V a = graph.ć(), b = graph.ć(), c = graph.ć(), d = graph.ć(), e = graph.ć();
    for (V v : new V[] {a, b, c, d, e}) {
      graph.ā(v, 20, 20);
    }
    y.G.H.F pi = new y.G.H.F(graph);
    final P shape = new P(pi);
    // clockwise square a b c d (up is A_2.ć, right A_2.Ă), and b to e right, then down
    J be = edge(shape, graph.ā(b, e), A_2.Ă, ">", A_2.ć, "<");
    edge(shape, graph.ā(a, b), A_2.Ă, "", A_2.ā, "");
    edge(shape, graph.ā(b, c), A_2.Ą, "", A_2.ć, "");
    edge(shape, graph.ā(c, d), A_2.ā, "", A_2.Ă, "");
    J da = edge(shape, graph.ā(d, a), A_2.ć, "", A_2.Ą, "");
    // counterclockwise order of the out-edges, so that each face lies to the right of its edges
    for (V v : new V[] {a, b, c, d, e}) {
      v.sortOutEdges(new Comparator() {
        public int compare(Object o1, Object o2) {
          // (4 - x) % 4 maps 0 to 0, 1 to 3, 2 to 2 and 3 to 1, so sorting by it reverses the
          // order of the direction values while keeping 0 first.
          return (4 - shape.Ć((J) o1).ă()) % 4 - (4 - shape.Ć((J) o2).ă()) % 4;
        }
      });
    }
    pi.ē();
    pi.setOuterFace(pi.Ą(shape.Đ(da)));

    E router = new E();
    router.Ă(shape);
    router.đ(30);
    router.ɤ();

    O pa = graph.đ(a), pb = graph.đ(b), pc = graph.đ(c), pd = graph.đ(d), pe = graph.đ(e);
    // a and b, like c and d, share the Ă() value, while b and c, like d and a, share the ā()
    // value, so each side of the square runs along one axis.
    assertEquals(pa.Ă(), pb.Ă(), 1e-9);
    assertEquals(pb.ā(), pc.ā(), 1e-9);
    assertEquals(pc.Ă(), pd.Ă(), 1e-9);
    assertEquals(pd.ā(), pa.ā(), 1e-9);
    // These inequalities fix the square's orientation and put e beyond b on both axes.
    assertTrue(pb.ā() > pa.ā() && pc.Ă() > pb.Ă() && pe.ā() > pb.ā() && pe.Ă() > pb.Ă());
    // the bend of b to e is a node of its own at the corner
    V bend = null;
    // An out-edge of b counts as the bend when its target is neither a nor c and shape.đ returns
    // false for it; if several match, the last one wins.
    for (y.A.X ec = b.outEdges(); ec.ă(); ec.Ă()) {
      V t = ec.ċ().target();
      if (t != a && t != c && !shape.đ(ec.ċ())) {
        bend = t;
      }
    }
    O pBend = graph.đ(bend);
    assertEquals(pe.ā(), pBend.ā(), 1e-9);
    assertEquals(pb.Ă(), pBend.Ă(), 1e-9);
    O[] centers = {pa, pb, pc, pd, pe};
    for (int i = 0; i < centers.length; i++) {
      for (int j = i + 1; j < centers.length; j++) {
        // 30 is the value passed to router.đ, and only one axis has to clear it, so two nodes may
        // share a row or a column.
        assertTrue(Math.abs(centers[i].ā() - centers[j].ā()) >= 30
            || Math.abs(centers[i].Ă() - centers[j].Ă()) >= 30);
      }
    }
  }

  /** Gives the edge and its reverse edge their directions and bends. */
  private static J edge(P shape, J edge, A_2 direction, String bends, A_2 reverseDirection,
      String reverseBends) {
    shape.ċ(edge);
    shape.ā(edge, direction);
    shape.ā(edge, bends);
    shape.ā(shape.Đ(edge), reverseDirection);
    shape.ā(shape.Đ(edge), reverseBends);
    return edge;
  }
}
