/*
 * Runs H on two trees and compares the Ĕ, Đ values afterwards. The first tree is nine nodes from a
 * parent table: each child must be as far from its parent as the first child of that parent, and
 * no two nodes may lie closer than 30 on both axes. The second tree is a root with twelve leaves
 * built from the arguments 100 and 4, and each pair of leaves must be 100 apart in Ĕ or 4 apart in
 * Đ.
 */
package y.G.O;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import y.A.V;
import y.G.RA;

/** The children of a node lie on a circle around it, and no two nodes of the tree overlap. */
public class BalloonLayouterTest {

  @Test
  public void childrenSurroundTheirParentWithoutOverlaps() {
    RA graph = new RA();
    V[] node = new V[9];
    for (int i = 0; i < node.length; i++) {
      node[i] = graph.ć();
      graph.ā(node[i], 30, 30);
      graph.Ă(node[i], 37 * i % 100, 53 * i % 90);
    }
    int[] parent = {-1, 0, 0, 0, 1, 1, 2, 2, 3};
    for (int i = 1; i < node.length; i++) {
      graph.ā(node[parent[i]], node[i]);
    }

    new H().Ă(graph);

    for (int i = 1; i < node.length; i++) {
      // Picks the first child of the same parent: 1 for parent 0, 4 for parent 1, 6 for parent 2
      // and 8 for parent 3. Node 8, the only child of 3, is compared with itself.
      int sibling = parent[i] == 0 ? 1 : parent[i] == 1 ? 4 : parent[i] == 2 ? 6 : 8;
      assertEquals(distance(graph, node[parent[sibling]], node[sibling]),
          distance(graph, node[parent[i]], node[i]), 0.5);
      for (int j = 0; j < i; j++) {
        // With every node given 30 and 30, a pair passes once Ĕ or Đ differ by at least 30.
        assertTrue(Math.abs(graph.Ĕ(node[i]) - graph.Ĕ(node[j])) >= 30
            || Math.abs(graph.Đ(node[i]) - graph.Đ(node[j])) >= 30);
      }
    }
  }

  /** Neighbouring children are kept apart along the chord between them, not only along the arc. */
  @Test
  public void manyWideChildrenDoNotOverlap() {
    RA graph = new RA();
    V root = graph.ć();
    graph.ā(root, 30, 30);
    V[] leaf = new V[12];
    for (int i = 0; i < leaf.length; i++) {
      leaf[i] = graph.ć();
      // 100 and 4 are the same numbers the pair check below uses as the least gap on each axis.
      graph.ā(leaf[i], 100, 4);
      graph.ā(root, leaf[i]);
    }

    new H().Ă(graph);

    for (int i = 0; i < leaf.length; i++) {
      for (int j = 0; j < i; j++) {
        assertTrue(Math.abs(graph.Ĕ(leaf[i]) - graph.Ĕ(leaf[j])) >= 100
            || Math.abs(graph.Đ(leaf[i]) - graph.Đ(leaf[j])) >= 4);
      }
    }
  }

  private static double distance(RA graph, V a, V b) {
    // Euclidean distance between the Ĕ, Đ pairs of the two nodes.
    return Math.hypot(graph.Ĕ(a) - graph.Ĕ(b), graph.Đ(a) - graph.Đ(b));
  }
}
