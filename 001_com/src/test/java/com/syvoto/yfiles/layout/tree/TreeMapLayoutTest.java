/*
 * Builds an eight-node tree from a parent index array and runs the tree map layout. For each
 * parent, it checks that every child's box lies within the parent's box and that no two siblings
 * overlap, both within 1e-6. The children's areas must add up to more than 95 percent of the
 * parent's area.
 */
package com.syvoto.yfiles.layout.tree;

import static org.junit.Assert.assertTrue;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import org.junit.Test;

/** Each node becomes a tile inside the tile of its parent; sibling tiles do not overlap and fill their parent. */
public class TreeMapLayoutTest {

  @Test
  public void childrenTileTheirParent() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    // Nodes 1 and 2 hang under the root, nodes 3, 4 and 5 under 1, and nodes 6 and 7 under 2.
    int[] parent = {-1, 0, 0, 1, 1, 1, 2, 2};
    Node[] node = new Node[parent.length];
    for (int i = 0; i < node.length; i++) {
      node[i] = graph.createNode();
      graph.setSize(node[i], 30, 30);
      if (i > 0) {
        graph.createEdge(node[parent[i]], node[i]);
      }
    }

    new TreeMapLayout().applyLayout(graph);

    for (int p = 0; p < node.length; p++) {
      YRectangle box = graph.getBoundingBox(node[p]);
      double area = 0;
      boolean hasChildren = false;
      // The scan starts at 1 because the root has no parent.
      for (int c = 1; c < node.length; c++) {
        if (parent[c] != p) {
          continue;
        }
        hasChildren = true;
        YRectangle tile = graph.getBoundingBox(node[c]);
        area += tile.getWidth() * tile.getHeight();
        assertTrue(tile.getX() >= box.getX() - 1e-6 && tile.getY() >= box.getY() - 1e-6
            && tile.getX() + tile.getWidth() <= box.getX() + box.getWidth() + 1e-6
            && tile.getY() + tile.getHeight() <= box.getY() + box.getHeight() + 1e-6);
        // Only earlier nodes are compared, so each pair is checked once. The parent test skips
        // nodes that are not siblings, and the subtracted tolerance lets tiles share an edge.
        for (int d = 1; d < c; d++) {
          YRectangle other = graph.getBoundingBox(node[d]);
          assertTrue(parent[d] != p || tile.getX() >= other.getX() + other.getWidth() - 1e-6
              || other.getX() >= tile.getX() + tile.getWidth() - 1e-6
              || tile.getY() >= other.getY() + other.getHeight() - 1e-6
              || other.getY() >= tile.getY() + tile.getHeight() - 1e-6);
        }
      }
      // apart from the spacing between them, the tiles of the children cover their parent
      assertTrue(!hasChildren || area > 0.95 * box.getWidth() * box.getHeight());
    }
  }
}
