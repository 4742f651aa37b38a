/*
 * A Swing TransferHandler that lets a JTree drag its selected y.A.V nodes and drop them onto
 * another node or onto the tree root, reparenting them in the hierarchy given at construction.
 * createTransferable packs the selection into a NodeList. canImport accepts only drops on the root
 * or on a node the hierarchy accepts. importData repeats that check, moves each node that passes
 * canMove, and reloads the tree if anything moved.
 */
package com.syvoto.A.B.J;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Moves nodes of the structure tree by drag and drop: the dragged nodes become children of the
 * group node they are dropped on, or top level nodes when dropped on the root. Nodes are moved only
 * within their own graph, and never into themselves or into one of their descendants.
 */
public class A_2 extends TransferHandler {
  /**
   * The flavor is built over the private NodeList class, so only transferables made by this
   * handler support it, and drags from elsewhere are refused in canImport.
   */
  private static final DataFlavor NODES_FLAVOR =
      new DataFlavor(NodeList.class, "structure nodes");

  private final y.J.A.A_2 hierarchy;

  public A_2(@NotNull y.J.A.A_2 hierarchy) {
    this.hierarchy = hierarchy;
  }

  @Override
  public int getSourceActions(JComponent c) {
    // Only moves are offered; copying is never supported.
    return MOVE;
  }

  @Override
  @Nullable
  protected Transferable createTransferable(JComponent c) {
    if (!(c instanceof JTree)) {
      return null;
    }
    final TreePath[] paths = ((JTree) c).getSelectionPaths();
    if (paths == null) {
      return null;
    }
    final List<y.A.V> nodes = new ArrayList<y.A.V>();
    for (TreePath path : paths) {
      final Object item = path.getLastPathComponent();
      // Path ends that are not y.A.V nodes, such as the root, are left out; if none remain, null
      // is returned and no drag starts.
      if (item instanceof y.A.V) {
        nodes.add((y.A.V) item);
      }
    }
    return nodes.isEmpty() ? null : new NodeList(nodes);
  }

  @Override
  public boolean canImport(TransferSupport support) {
    // Non-drop transfers such as pastes are refused, as are drop locations that are not in a
    // JTree.
    if (!support.isDrop() || !support.isDataFlavorSupported(NODES_FLAVOR)
        || !(support.getDropLocation() instanceof JTree.DropLocation)) {
      return false;
    }
    final TreePath path = ((JTree.DropLocation) support.getDropLocation()).getPath();
    if (path == null) {
      return false;
    }
    final Object target = path.getLastPathComponent();
    if (target instanceof y.A.V) {
      // For a node target the answer is whatever hierarchy.Ę returns; any other target is valid
      // only if it is the hierarchy root itself.
      return hierarchy.Ę((y.A.V) target);
    }
    return target == hierarchy.getRoot();
  }

  @Override
  public boolean importData(TransferSupport support) {
    // The check is repeated so that the JTree drop location and its non-null path used below are
    // known to hold.
    if (!canImport(support)) {
      return false;
    }
    final List<y.A.V> nodes;
    try {
      nodes = ((NodeList) support.getTransferable().getTransferData(NODES_FLAVOR)).nodes;
    } catch (UnsupportedFlavorException e) {
      return false;
    } catch (java.io.IOException e) {
      return false;
    }
    final Object target = ((JTree.DropLocation) support.getDropLocation()).getPath().getLastPathComponent();
    // A target that is not a node can only be the root here, since canImport allowed nothing else;
    // a null parent means the top level.
    final y.A.V parent = target instanceof y.A.V ? (y.A.V) target : null;
    boolean moved = false;
    for (y.A.V node : nodes) {
      // Nodes failing canMove are skipped one by one while the others still move, so a drop can be
      // partial: dropping A and B onto B moves only A.
      if (canMove(node, parent)) {
        hierarchy.setParentNode(node, parent);
        moved = true;
      }
    }
    if (moved && support.getComponent() instanceof JTree) {
      // the tree model reports changes of the graph only, so the tree is told to reload
      final JTree tree = (JTree) support.getComponent();
      final TreeModel model = tree.getModel();
      tree.setModel(null);
      tree.setModel(model);
    }
    return moved;
  }

  /**
   * Returns whether the node may become a child of the given parent (null: the top level).
   */
  private boolean canMove(@NotNull y.A.V node, @Nullable y.A.V parent) {
    if (parent == null) {
      // The top level is allowed only for nodes whose graph is the hierarchy root itself.
      return node.getGraph() == hierarchy.getRoot();
    }
    if (parent.getGraph() != node.getGraph()) {
      return false;
    }
    // Walks up from the parent through hierarchy.ā until null; meeting the node means the parent
    // is the node or lies inside it. Example: moving G onto its child C visits C, then G, and
    // returns false.
    for (y.A.V p = parent; p != null; p = hierarchy.ā(p)) {
      if (p == node) {
        return false;
      }
    }
    return true;
  }

  /**
   * The dragged nodes.
   */
  private static final class NodeList implements Transferable {
    final List<y.A.V> nodes;

    NodeList(@NotNull List<y.A.V> nodes) {
      // The list is wrapped read-only; the wrapper still reflects the ArrayList, which
      // createTransferable does not touch after handing it over.
      this.nodes = Collections.unmodifiableList(nodes);
    }

    public DataFlavor[] getTransferDataFlavors() {
      return new DataFlavor[]{NODES_FLAVOR};
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
      return NODES_FLAVOR.equals(flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
      if (!isDataFlavorSupported(flavor)) {
        throw new UnsupportedFlavorException(flavor);
      }
      // The NodeList itself is the transfer data, and importData reads its nodes field directly.
      return this;
    }
  }
}
