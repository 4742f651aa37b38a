package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Places the root of a subtree and the already placed subtrees of its children, and returns the
 * shape of the whole subtree.
 */
public interface INodePlacer {

  /**
   * Creates a processor that changes the graph for the subtree of the given root before the tree
   * layout runs, or <code>null</code> if none is needed.
   */
  IProcessor createProcessor(TreeLayout treeLayout, LayoutGraph graph, Node root);

  /**
   * Stores for each child of the given node the {@link ParentConnectorDirection} at which the
   * child's subtree is connected to its parent.
   * @param parent the node whose children are handled
   * @param connectorMap the map that receives the directions of the children
   */
  void determineChildConnectors(Node parent, IDataMap connectorMap);

  /**
   * Places the given root relative to the subtrees of its children.
   * @param nodeShapeProvider the shapes of the single nodes
   * @param subtreeShapeProvider the shapes of the already placed subtrees of the children
   * @param graph the graph
   * @param root the root of the subtree
   * @param direction the side at which the edge to the root's parent leaves
   * @return the shape of the whole subtree
   */
  TreeLayout.SubtreeShape placeSubtree(IDataProvider nodeShapeProvider, IDataProvider subtreeShapeProvider,
                                       LayoutGraph graph, Node root, ParentConnectorDirection direction);
}
