/*
 * Tree model that computes its tree on every request straight from the hierarchy and keeps no copy
 * of it. Child lists are built afresh on each call and sorted when a comparator is set, so a new
 * comparator or any change of the root graph needs no update of stored state, only a structure
 * event. The graph listener registered in the constructor stays on the root graph until ą is
 * called. Editing a node's value writes it into the label of that node's realizer.
 */
package y.J.A;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A tree model of the hierarchy of a graph ({@link A_2}). The root is the root graph; its children
 * are the nodes at the top of the root graph, and the children of a group or folder node are the
 * nodes it holds. Normal nodes are leaves. Children are listed in the order of the comparator, if
 * one is set, else in the order of the hierarchy. Every change of the root graph is reported to the
 * listeners as a change of the whole structure.
 */
public class P implements TreeModel {
  private final A_2 hierarchy;
  /**
   * Tree listeners in the order they were added; both fire methods walk them from last to first.
   */
  private final List listeners = new ArrayList();
  private Comparator comparator;

  /**
   * Any event of the root graph is reported as a change of the whole tree, whatever it was.
   */
  private final y.A.Z graphListener = new y.A.Z() {
    public void ā(final y.A.C_2 event) {
      fireStructureChanged();
    }
  };

  /** Creates the tree model of the given hierarchy; it follows the changes of the root graph. */
  public P(final A_2 hierarchy) {
    this.hierarchy = hierarchy;
    // The model stays registered on the root graph, so a model no longer in use must be released
    // with ą.
    hierarchy.getRoot().ā(graphListener);
  }

  /** Sets the comparator the children are sorted with, or null for the order of the hierarchy. */
  public void ā(final Comparator comparator) {
    this.comparator = comparator;
    fireStructureChanged();
  }

  /** Releases this model: it stops following the root graph and forgets its listeners. */
  public void ą() {
    hierarchy.getRoot().Ă(graphListener);
    listeners.clear();
  }

  public Object getRoot() {
    return hierarchy.getRoot();
  }

  /**
   * Rebuilt on every call, so getChild, getChildCount and getIndexOfChild each walk and sort the
   * children again. Any object that is neither the root nor a node that is no leaf has no
   * children.
   */
  private List children(final Object parent) {
    final List result = new ArrayList();
    if (parent == hierarchy.getRoot()) {
      // Null asks the hierarchy for the nodes at the top of the root graph.
      add(result, hierarchy.ă(null));
    } else if (parent instanceof y.A.V && !hierarchy.Ĉ((y.A.V) parent)) {
      add(result, hierarchy.ă((y.A.V) parent));
    }
    if (comparator != null) {
      Collections.sort(result, comparator);
    }
    return result;
  }

  private static void add(final List list, final y.A.F nodes) {
    for (; nodes.ă(); nodes.Ă()) {
      list.add(nodes.ĉ());
    }
  }

  public Object getChild(final Object parent, final int index) {
    final List children = children(parent);
    // An index out of range gives null: for three children, index 3 or -1 returns null.
    return index >= 0 && index < children.size() ? children.get(index) : null;
  }

  public int getChildCount(final Object parent) {
    return children(parent).size();
  }

  public boolean isLeaf(final Object node) {
    // The root graph is no node, so it is never a leaf.
    return node instanceof y.A.V && hierarchy.Ĉ((y.A.V) node);
  }

  public int getIndexOfChild(final Object parent, final Object child) {
    return parent == null || child == null ? -1 : children(parent).indexOf(child);
  }

  /**
   * Takes a new value for the item at the end of the path: a node of a diagram gets it as the text
   * of its label.
   */
  public void valueForPathChanged(final TreePath path, final Object newValue) {
    final Object item = path.getLastPathComponent();
    // Only nodes of a gA have a realizer with a label; any other item is ignored and no event is
    // sent.
    if (item instanceof y.A.V && ((y.A.V) item).getGraph() instanceof y.J.gA) {
      final y.A.V node = (y.A.V) item;
      ((y.J.gA) node.getGraph()).Ģ(node).setLabelText(String.valueOf(newValue));
      final TreeModelEvent event = new TreeModelEvent(this, path);
      for (int i = listeners.size() - 1; i >= 0; i--) {
        ((TreeModelListener) listeners.get(i)).treeNodesChanged(event);
      }
    }
  }

  public void addTreeModelListener(final TreeModelListener listener) {
    listeners.add(listener);
  }

  public void removeTreeModelListener(final TreeModelListener listener) {
    listeners.remove(listener);
  }

  /** Tells the listeners that the whole structure below the root may have changed. */
  protected void fireStructureChanged() {
    // The event path holds only the root, so the whole tree below it is to be read again.
    final TreeModelEvent event = new TreeModelEvent(this, new Object[] {getRoot()});
    for (int i = listeners.size() - 1; i >= 0; i--) {
      ((TreeModelListener) listeners.get(i)).treeStructureChanged(event);
    }
  }
}
