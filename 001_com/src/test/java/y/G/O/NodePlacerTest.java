/*
 * Builds a five-node tree of 30 by 30 nodes, places it one node at a time with a y.G.O.V made with
 * true, and checks where the nodes end up. The loop runs from index 4 down to 0, and every parent
 * index is smaller than its child's, so each child's result is already in subtreeShapes when its
 * parent's turn comes.
 */
package y.G.O;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import y.A.V;
import y.G.RA;

/**
 * A node placer lays out a tree bottom-up, subtree by subtree, with the tree context in its
 * defaults: each subtree moves as one piece, so a grandchild stays right below its parent.
 */
public class NodePlacerTest {

  @Test
  public void subtreesMoveAsOnePiece() {
    RA graph = new RA();
    V[] node = new V[5];
    for (int i = 0; i < node.length; i++) {
      node[i] = graph.ć();
      graph.ā(node[i], 30, 30);
    }
    // parent[i] is the index of the parent of node i; -1 marks node 0 as the root, which is why
    // the edge loop starts at 1.
    int[] parent = {-1, 0, 0, 1, 3};
    for (int i = 1; i < node.length; i++) {
      graph.ā(node[parent[i]], node[i]);
    }
    Y context = new Y();
    __ placer = new y.G.O.V(true);
    final Map<Object, Object> nodeShapes = new HashMap<>();
    final Map<Object, Object> subtreeShapes = new HashMap<>();
    for (int i = node.length - 1; i >= 0; i--) {
      context.Ŋ(node[i]);
      context.getPortAssignment().ā(graph, node[i]);
      nodeShapes.put(node[i], context.ŗ(node[i]));
      subtreeShapes.put(node[i], placer.ā(provider(nodeShapes), provider(subtreeShapes), graph,
          node[i], (byte) 0));
    }

    for (int i = 1; i < node.length; i++) {
      // The same offset of 50 at every depth, for node 4 under 3 under 1 as for node 1 under 0,
      // shows that the inner spacing of each subtree was kept.
      assertEquals(graph.ď(node[parent[i]]) + 50, graph.ď(node[i]), 0.001);
    }
    assertEquals(graph.Ĕ(node[1]), graph.Ĕ(node[3]), 0.001);
    assertEquals(graph.Ĕ(node[3]), graph.Ĕ(node[4]), 0.001);
    // Node 2 is the sibling of node 1, so it must stand at least one node width, 30, away from the
    // chain 1, 3, 4.
    assertTrue(Math.abs(graph.Ĕ(node[1]) - graph.Ĕ(node[2])) >= 30);
  }

  /**
   * Wraps the map in a lookup that reads it on every call, so entries put after the wrapper is
   * made are still found; a key not yet stored yields null.
   */
  private static y.E.D_2 provider(final Map<Object, Object> map) {
    return new y.E.D_2() {
      public Object Ą(Object key) {
        return map.get(key);
      }
    };
  }
}
