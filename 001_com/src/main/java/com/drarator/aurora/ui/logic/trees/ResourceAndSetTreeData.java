/*
 * Builds a combined tree whose root holds a copy of the resource tree's root, then a copy of the
 * resource-set tree's root, in that order. The set branch gets copies of the set root's direct
 * children only. When _retainResourceTreeStructure is false, the resource branch is flattened to
 * the instance nodes found anywhere below the resource root. When it is true,
 * addResourceTreeRecursive rebuilds it level by level. DefaultMutableTreeNode.clone gives a node
 * with the same user object but no parent or children, so each level is inserted explicitly.
 */
package com.drarator.aurora.ui.logic.trees;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

public class ResourceAndSetTreeData extends ListTreePanelData<GuiModelElementWrapper> {

  public boolean _retainResourceTreeStructure;

  public ResourceAndSetTreeData(ResourceTreeData resourceTree,
      ResourceSetTreeData resourceSetTree, boolean retainResourceTreeStructure) {

    // This must be set before setElements runs, because setElements reads it to choose the
    // resource layout.
    _retainResourceTreeStructure = retainResourceTreeStructure;
    setElements(resourceTree, resourceSetTree);
  }

  private void setElements(ResourceTreeData resourceTree, ResourceSetTreeData resourceSetTree) {

    DefaultMutableTreeNode resourceSetRoot =
        (DefaultMutableTreeNode) resourceSetTree.getTreeModel().getRoot();
    DefaultMutableTreeNode resourceRoot =
        (DefaultMutableTreeNode) resourceTree.getTreeModel().getRoot();

    DefaultMutableTreeNode root = (DefaultMutableTreeNode) _treeModel.getRoot();

    // These clones start childless, so their subtrees are filled in below.
    DefaultMutableTreeNode newRsrcSetRoot = (DefaultMutableTreeNode) resourceSetRoot.clone();
    DefaultMutableTreeNode newRsrcRoot = (DefaultMutableTreeNode) resourceRoot.clone();

    _treeModel.insertNodeInto(newRsrcRoot, root, root.getChildCount());
    _treeModel.insertNodeInto(newRsrcSetRoot, root, root.getChildCount());

    // Only one level is copied, so grandchildren of the set root do not appear in the combined
    // tree.
    Enumeration<?> resourceEnum = resourceSetRoot.children();

    while (resourceEnum.hasMoreElements()) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) resourceEnum.nextElement();
      DefaultMutableTreeNode copy = (DefaultMutableTreeNode) node.clone();
      _treeModel.insertNodeInto(copy, newRsrcSetRoot, newRsrcSetRoot.getChildCount());
    }

    if (!_retainResourceTreeStructure) {
      // For example, a root R with a non-instance folder F that holds instances A and B yields R'
      // with A' and B' as direct children.
      resourceEnum = resourceRoot.preorderEnumeration();
      // Pop the root off.
      resourceEnum.nextElement();

      while (resourceEnum.hasMoreElements()) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) resourceEnum.nextElement();
        // Every node below the root must carry a ResourceWrapper, or this cast throws.
        ResourceWrapper resource = (ResourceWrapper) node.getUserObject();

        if (resource.isInstance()) {
          DefaultMutableTreeNode copy = (DefaultMutableTreeNode) node.clone();
          _treeModel.insertNodeInto(copy, newRsrcRoot, newRsrcRoot.getChildCount());
        }
      }
    } else {
      addResourceTreeRecursive(true, newRsrcRoot, resourceRoot);
    }
  }

  /**
   * With isRoot true, parentNodeCopy already stands for currNode, so only its children are copied
   * under it. Deeper calls clone each node and recurse, keeping order and nesting, e.g. R' -> F'
   * -> A', B'.
   */
  protected void addResourceTreeRecursive(boolean isRoot, DefaultMutableTreeNode parentNodeCopy,
      DefaultMutableTreeNode currNode) {

    DefaultMutableTreeNode nextParent = null;
    if (!isRoot) {
      DefaultMutableTreeNode copy = (DefaultMutableTreeNode) currNode.clone();
      _treeModel.insertNodeInto(copy, parentNodeCopy, parentNodeCopy.getChildCount());
      nextParent = copy;
    } else {
      nextParent = parentNodeCopy;
    }

    for (int ii = 0; ii < currNode.getChildCount(); ++ii) {
      DefaultMutableTreeNode child = (DefaultMutableTreeNode) currNode.getChildAt(ii);
      addResourceTreeRecursive(false, nextParent, child);
    }

  }

}
