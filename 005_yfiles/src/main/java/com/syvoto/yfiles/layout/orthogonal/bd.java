package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * The region of a node in the region tree of an orthogonal layout (see {@link yf}): it belongs to
 * one node, lies in the region of its parent and contains the regions of its children. The root
 * of a tree has neither a node nor a parent.
 */
class bd implements ec {
  /**
   * A node may have no region set up yet while the tree is built; b(bd) below fixes both links.
   */
  private bd parent;
  private final Node node;
  private final List<bd> children = new ArrayList<bd>();

  /**
   * Creates the region of the given node below the given parent region. The region is added to
   * the children of the parent by {@link #b(bd)}.
   */
  bd(bd parent, Node node) {
    // Only the parent link is set, so until the parent's b(bd) runs, its f() and getChildren do
    // not show this region.
    this.parent = parent;
    this.node = node;
  }

  /**
   * Returns the node of this region; <code>null</code> for the root.
   */
  public Node h() {
    return node;
  }

  @Override
  public ec d() {
    return parent;
  }

  @Override
  public boolean c() {
    return parent == null;
  }

  @Override
  public boolean f() {
    return !children.isEmpty();
  }

  /**
   * Adds the given region to the children of this region and makes this region its parent.
   */
  public void b(bd child) {
    // Moving a region removes it from its old parent, so it sits in one children list at most.
    if (child.parent != null && child.parent != this) {
      child.parent.children.remove(child);
    }
    child.parent = this;
    // Re-adding keeps the first position and adds no duplicate.
    if (!children.contains(child)) {
      children.add(child);
    }
  }

  /**
   * Returns the child regions of this region, in the order they were added.
   */
  List<bd> getChildren() {
    return children;
  }
}
