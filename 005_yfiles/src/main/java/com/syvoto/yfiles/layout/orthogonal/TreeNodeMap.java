package com.syvoto.yfiles.layout.orthogonal;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds one object for each item of the cluster tree of a {@link TreeContext}. The objects are made
 * by a {@link ClusterListener}; objects that are {@link TreeNode}s are linked like the items they
 * belong to, so they form a tree of their own.
 */
class TreeNodeMap {
  private final TreeContext context;
  private final Map<TreeNode, Object> values = new HashMap<TreeNode, Object>();

  TreeNodeMap(TreeContext context) {
    this.context = context;
  }

  /**
   * Drops the objects held so far and asks the listener for a new object for each item of the
   * tree, the root first and each item before the items it contains.
   */
  public void initialize(ClusterListener listener) {
    // Items added since the last run lose nothing here, because they never had objects.
    values.clear();
    // Breadth-first from the root, so an item is polled only after its parent.
    Deque<TreeNode> queue = new ArrayDeque<TreeNode>();
    queue.add(context.getRoot());
    while (!queue.isEmpty()) {
      TreeNode item = queue.poll();
      Object value = listener.createInfo();
      values.put(item, value);
      // the parent's object was made before, so it can take this one as its child
      Object parentValue = item.getParent() != null ? values.get(item.getParent()) : null;
      // An object that is not a TreeNode is stored but linked into no tree.
      if (value instanceof TreeNode && parentValue instanceof TreeNode) {
        ((TreeNode) parentValue).addChild((TreeNode) value);
      }
      queue.addAll(item.getChildren());
    }
  }

  /**
   * Returns the object of the given item; <code>null</code> before {@link #initialize} or for an
   * item added to the tree after it.
   */
  public Object get(TreeNode item) {
    return values.get(item);
  }

  /**
   * Returns the object of the root of the tree, which must be a {@link TreeItem}.
   */
  public TreeItem getRoot() {
    // Null before initialize; a root object that is not a TreeItem throws ClassCastException.
    return (TreeItem) values.get(context.getRoot());
  }

  /**
   * Drops all objects.
   */
  void clear() {
    values.clear();
  }
}
