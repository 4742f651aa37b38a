package com.syvoto.yfiles.layout.orthogonal;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Traversal of a region tree ({@link yf}).
 */
final class w {
  private w() {
  }

  /**
   * Runs the action on every element of the tree, the root included; each region is handled
   * before the regions it contains, and children in the order they were added.
   */
  static void b(rb action, yf tree) {
    Deque<bd> stack = new ArrayDeque<bd>();
    stack.push(tree.getRoot());
    while (!stack.isEmpty()) {
      bd region = stack.pop();
      action.action(region);
      // Children are pushed last-first. With children a, b, c, a is popped first and its whole
      // subtree is handled before b.
      for (int i = region.getChildren().size() - 1; i >= 0; i--) {
        stack.push(region.getChildren().get(i));
      }
    }
  }
}
