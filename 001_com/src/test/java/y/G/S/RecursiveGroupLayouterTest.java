/*
 * Builds a group node, an outside node, and three chained children that the parent map places
 * under the group, with child 0 linked to outside. Providers are registered under D_2 keys, C_2
 * around y.G.U.H is run, and the boxes are then compared. Each child must lie within the group's
 * box, the children must not overlap each other, and the group and outside must be apart.
 */
package y.G.S;

import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import y.A.V;
import y.G.RA;

/** The content of a group is laid out first and the group encloses it; outside, the group is laid out as one node. */
public class RecursiveGroupLayouterTest {

  @Test
  public void aGroupEnclosesItsLaidOutContent() {
    RA graph = new RA();
    // id maps each of the five nodes to itself, and parent maps each child to group.
    Map<Object, Object> id = new HashMap<Object, Object>(), parent = new HashMap<Object, Object>();
    V group = graph.ć(), outside = graph.ć();
    V[] child = new V[3];
    for (V v : new V[] {group, outside}) {
      graph.ā(v, 30, 30);
      id.put(v, v);
    }
    for (int i = 0; i < child.length; i++) {
      child[i] = graph.ć();
      graph.ā(child[i], 30, 30);
      id.put(child[i], child[i]);
      parent.put(child[i], group);
      if (i > 0) {
        graph.ā(child[i - 1], child[i]);
      }
    }
    graph.ā(child[0], outside);
    // The three providers serve ids, parents, and an empty map whose Ă answers true only for
    // group.
    graph.ā(D_2.ą, provider(id, null));
    graph.ā(D_2.Ă, provider(parent, null));
    graph.ā(D_2.ā, provider(new HashMap<Object, Object>(), group));

    new C_2(new y.G.U.H()).Ă(graph);

    for (V c : child) {
      assertTrue(inside(graph, c, group));
      for (V d : child) {
        assertTrue(c == d || apart(graph, c, d));
      }
    }
    assertTrue(apart(graph, group, outside));
  }

  private static boolean inside(RA graph, V v, V box) {
    // Each side allows 1e-6 so that a child touching the group's border still counts as inside
    // despite rounding.
    return graph.Ė(v) >= graph.Ė(box) - 1e-6 && graph.ď(v) >= graph.ď(box) - 1e-6
        && graph.Ė(v) + graph.Ē(v) <= graph.Ė(box) + graph.Ē(box) + 1e-6
        && graph.ď(v) + graph.ę(v) <= graph.ď(box) + graph.ę(box) + 1e-6;
  }

  private static boolean apart(RA graph, V a, V b) {
    // Touching boxes count as apart, within 1e-6.
    return graph.Ė(a) + graph.Ē(a) <= graph.Ė(b) + 1e-6 || graph.Ė(b) + graph.Ē(b) <= graph.Ė(a) + 1e-6
        || graph.ď(a) + graph.ę(a) <= graph.ď(b) + 1e-6 || graph.ď(b) + graph.ę(b) <= graph.ď(a) + 1e-6;
  }

  /**
   * Ą reads the map, ā and ă always give 0, and Ă is true only for the marked key. With marked
   * null, Ă is true only for a null key.
   */
  private static y.A.L provider(final Map<Object, Object> values, final V marked) {
    return new y.A.L() {
      public Object Ą(Object key) {
        return values.get(key);
      }

      public int ā(Object key) {
        return 0;
      }

      public double ă(Object key) {
        return 0;
      }

      public boolean Ă(Object key) {
        return key == marked;
      }
    };
  }
}
