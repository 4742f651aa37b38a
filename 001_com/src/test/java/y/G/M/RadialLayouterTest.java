/*
 * Builds a three-level tree of nine nodes from a parent table, runs N, and then measures Ĕ, Đ
 * distances from the root. All first-level nodes must share one radius and all second-level nodes
 * another that is larger by over 30, with no two nodes closer than 30.
 */
package y.G.M;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import y.A.V;
import y.G.RA;

/** The nodes of each layer of a tree lie on one circle around its root, the deeper layers outside. */
public class RadialLayouterTest {

  @Test
  public void layersLieOnCirclesAroundTheRoot() {
    RA graph = new RA();
    V[] node = new V[9];
    for (int i = 0; i < node.length; i++) {
      node[i] = graph.ć();
      graph.ā(node[i], 30, 30);
      graph.Ă(node[i], 37 * i % 100, 53 * i % 90);
    }
    // Node 0 is the root, with children 1, 2 and 3. Nodes 4 and 5 hang under 1, nodes 6 and 7
    // under 2, and node 8 under 3.
    int[] parent = {-1, 0, 0, 0, 1, 1, 2, 2, 3};
    for (int i = 1; i < node.length; i++) {
      graph.ā(node[parent[i]], node[i]);
    }

    new N().Ă(graph);

    // Node 1 sets the first radius and node 4 the second, and every other node is compared with
    // these to within 0.5.
    double first = distance(graph, node[0], node[1]);
    double second = distance(graph, node[0], node[4]);
    assertTrue(first > 30 && second > first + 30);
    for (int i = 1; i < node.length; i++) {
      assertEquals(parent[i] == 0 ? first : second, distance(graph, node[0], node[i]), 0.5);
      for (int j = 1; j < i; j++) {
        assertTrue(distance(graph, node[i], node[j]) >= 30);
      }
    }
  }

  private static double distance(RA graph, V a, V b) {
    // Euclidean distance between the Ĕ, Đ pairs of the two nodes.
    return Math.hypot(graph.Ĕ(a) - graph.Ĕ(b), graph.Đ(a) - graph.Đ(b));
  }
}
