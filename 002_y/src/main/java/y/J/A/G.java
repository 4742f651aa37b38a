package y.J.A;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * A tree selection model for the tree of a hierarchy ({@link P}) that passes its changes on to the
 * diagrams: a node whose path is selected in the tree is selected in its diagram, and a node whose
 * path is deselected is deselected there.
 */
public class G extends DefaultTreeSelectionModel {
  private final TreeSelectionListener forwarder = new TreeSelectionListener() {
    public void valueChanged(final TreeSelectionEvent e) {
      final TreePath[] paths = e.getPaths();
      for (int i = 0; i < paths.length; i++) {
        final Object item = paths[i].getLastPathComponent();
        if (item instanceof y.A.V && ((y.A.V) item).getGraph() instanceof y.J.gA) {
          final y.A.V node = (y.A.V) item;
          ((y.J.gA) node.getGraph()).ā(node, e.isAddedPath(i));
        }
      }
    }
  };

  /**
   * Creates the selection model for the tree of the given hierarchy; the nodes of the tree are
   * selected in the diagrams they belong to.
   */
  public G(final A_2 hierarchy) {
    // The model listens to itself, so every selection change made through it, by the tree or by
    // code, reaches the diagrams.
    addTreeSelectionListener(forwarder);
  }

  /** Releases this model: the selection is cleared and no longer passed on. */
  public void ā() {
    // The listener is removed first, so clearing the tree selection does not deselect the nodes in
    // the diagrams.
    removeTreeSelectionListener(forwarder);
    clearSelection();
  }
}
