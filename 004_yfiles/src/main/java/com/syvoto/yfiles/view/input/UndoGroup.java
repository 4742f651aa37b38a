package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.ICompoundEdit;
import com.syvoto.yfiles.graph.IGraph;

import javax.annotation.Nonnull;

/**
 * Records the graph changes between {@link #begin(IInputModeContext)} and
 * {@link #end(IInputModeContext)} as one undo unit of the graph of the context.
 */
final class UndoGroup {
  private final String undoName;
  private final String redoName;
  private ICompoundEdit edit;

  /**
   * Creates a group with the names its undo unit shows.
   */
  UndoGroup(@Nonnull String undoName, @Nonnull String redoName) {
    this.undoName = undoName;
    this.redoName = redoName;
  }

  /**
   * Starts recording; without a graph in the context nothing is recorded.
   */
  void begin(@Nonnull IInputModeContext context) {
    IGraph graph = GraphExtensions.getGraph(context);
    // A second begin before end keeps the running edit, so nested begins still give one undo unit.
    if (graph != null && edit == null) {
      edit = GraphExtensions.beginEdit(graph, undoName, redoName);
    }
  }

  /**
   * Ends recording and adds the recorded changes as one undo unit.
   */
  void end(@Nonnull IInputModeContext context) {
    // Without a running edit (no graph, or already ended) this does nothing.
    if (edit != null) {
      edit.commit();
      // Cleared so the same group can begin a new unit.
      edit = null;
    }
  }

  /**
   * Same as {@link #end(IInputModeContext)}.
   */
  void commit(@Nonnull IInputModeContext context) {
    end(context);
  }

  /**
   * Ends recording without adding an undo unit.
   */
  void cancel(@Nonnull IInputModeContext context) {
    // Like end, a no-op without a running edit; the cleared field lets the group begin again.
    if (edit != null) {
      edit.cancel();
      edit = null;
    }
  }
}
