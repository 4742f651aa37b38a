package com.syvoto.yfiles.layout.orthogonal;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * Traversal of the objects of a {@link TreeNodeMap}.
 */
final class ClusterTraversal {
  private ClusterTraversal() {
  }

  /**
   * Runs the visitor on the object of the root of the map and on every object below it; each
   * object is handled before the objects it contains, children in the order they were added.
   */
  static void traverse(ClusterVisitor visitor, TreeNodeMap map) {
    Deque<TreeItem> stack = new ArrayDeque<TreeItem>();
    TreeItem root = map.getRoot();
    // With no root the visitor is never called.
    if (root != null) {
      stack.push(root);
    }
    while (!stack.isEmpty()) {
      TreeItem item = stack.pop();
      visitor.action(item);
      if (item instanceof TreeNode) {
        List<TreeNode> children = ((TreeNode) item).getChildren();
        // Children are pushed in reverse so they pop in the order added: for A, B, C, A and all
        // below it are visited before B.
        for (int i = children.size() - 1; i >= 0; i--) {
          stack.push(children.get(i));
        }
      }
    }
  }
}
