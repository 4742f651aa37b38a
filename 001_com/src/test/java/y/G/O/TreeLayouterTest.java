package y.G.O;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import y.A.V;
import y.G.RA;

/** Each level of the tree lies below its parent, and the subtrees of siblings do not overlap. */
public class TreeLayouterTest {

  @Test
  public void childrenAreBelowTheirParentAndApart() {
    RA graph = new RA();
    V root = graph.ć(), left = graph.ć(), right = graph.ć(), leaf = graph.ć();
    for (V node : new V[] {root, left, right, leaf}) {
      graph.ā(node, 30, 30);
    }
    graph.ā(root, left);
    graph.ā(root, right);
    graph.ā(left, leaf);

    new TreeLayouter().Ĵ(graph);

    // Each child must be at least one node height, 30, below the root.
    assertTrue(graph.ď(left) >= graph.ď(root) + 30 && graph.ď(right) >= graph.ď(root) + 30);
    assertTrue(graph.ď(leaf) >= graph.ď(left) + 30);
    // Siblings must be at least one node width apart, so their 30-wide boxes cannot overlap.
    assertTrue(Math.abs(graph.Ė(left) - graph.Ė(right)) >= 30);
  }
}
