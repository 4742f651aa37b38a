package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.ItemEventArgs;

/**
 * Event arguments for node events that need to tell the grouping state of the node at the time of
 * the event, e.g. its parent before it was removed or re-parented.
 */
public class NodeEventArgs extends ItemEventArgs<INode> {
  /**
   * Both values are taken when the arguments are created, so they keep the state from before a
   * removal or re-parenting even after the graph has changed.
   */
  private final INode parent;
  private final boolean groupNode;

  /**
   * Creates the arguments.
   * @param node The node.
   * @param parent The parent the node had (or has), null for top level nodes.
   * @param groupNode Whether the node was (or is) a group node.
   */
  public NodeEventArgs(INode node, INode parent, boolean groupNode) {
    super(node);
    // null marks a top level node.
    this.parent = parent;
    this.groupNode = groupNode;
  }

  /**
   * Gets the parent of the node at the time of the event.
   */
  public INode getParent() {
    return parent;
  }

  /**
   * Whether the node was a group node at the time of the event.
   */
  public boolean isGroupNode() {
    return groupNode;
  }
}
