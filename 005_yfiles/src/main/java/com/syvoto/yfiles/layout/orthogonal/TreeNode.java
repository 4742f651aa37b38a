package com.syvoto.yfiles.layout.orthogonal;

import java.util.ArrayList;
import java.util.List;

/**
 * An item of a cluster tree that knows its parent and its children. A node without children is a
 * leaf.
 */
class TreeNode implements TreeItem {
  private TreeNode parent;
  private final List<TreeNode> children = new ArrayList<TreeNode>();

  @Override
  public TreeItem getParent() {
    return parent;
  }

  /**
   * Returns the children of this node, in the order they were added.
   */
  public List<TreeNode> getChildren() {
    // This is the live list, and changing it directly leaves the parent links of the nodes
    // unchanged.
    return children;
  }

  /**
   * Adds the given node to the children of this node and makes this node its parent; a node that
   * had another parent is removed from the children of that parent first.
   */
  public void addChild(TreeNode child) {
    // A node therefore sits in at most one children list.
    if (child.parent != null && child.parent != this) {
      child.parent.children.remove(child);
    }
    child.parent = this;
    // Re-adding an existing child keeps its position instead of appending a duplicate.
    if (!children.contains(child)) {
      children.add(child);
    }
  }

  @Override
  public boolean isLeaf() {
    return children.isEmpty();
  }
}
