package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Node;

import java.util.HashMap;
import java.util.Map;

/**
 * The cluster tree of a graph: a root, which stands for no node, and one {@link GraphNodeInfo}
 * for each registered node, which lies in the item of the node that contains it or in the root.
 * Data can be attached to the items with {@link TreeNodeMap}s.
 */
class TreeContext {
  private final TreeNode root = new TreeNode();
  private final Map<Node, GraphNodeInfo> infos = new HashMap<Node, GraphNodeInfo>();

  /**
   * Returns the root of the tree.
   */
  public TreeNode getRoot() {
    return root;
  }

  /**
   * Creates the item of the given node below the given parent and registers it as the item of the
   * node. Adding it to the parent again with {@link TreeNode#addChild(TreeNode)} changes nothing.
   */
  public GraphNodeInfo createNodeInfo(TreeNode parent, Node node) {
    // Registering a node twice replaces its map entry, but the old item stays in its parent's
    // children.
    GraphNodeInfo info = new GraphNodeInfo(node);
    infos.put(node, info);
    // With a null parent the item hangs in no tree, so TreeNodeMap.initialize never reaches it.
    if (parent != null) {
      parent.addChild(info);
    }
    return info;
  }

  /**
   * Returns the item of the given node; <code>null</code> for a node without one.
   */
  public GraphNodeInfo getNodeInfo(Node node) {
    return infos.get(node);
  }

  /**
   * Creates a map that holds one object for each item of this tree.
   */
  public TreeNodeMap createTreeNodeMap() {
    return new TreeNodeMap(this);
  }

  /**
   * Releases the objects held by a map created with {@link #createTreeNodeMap()}.
   */
  public void disposeTreeNodeMap(TreeNodeMap map) {
    // The map stays usable; a later initialize fills it again.
    map.clear();
  }
}
