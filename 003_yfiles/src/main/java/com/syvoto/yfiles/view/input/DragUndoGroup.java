package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.ICompoundEdit;
import com.syvoto.yfiles.graph.IGraph;

import javax.annotation.Nonnull;

/**
 * Groups the changes of the position handlers of a drag, so that they are committed or canceled
 * together. The handlers are initialized between {@link #beginInitialization(IInputModeContext)}
 * and {@link #endInitialization(IInputModeContext)}; the changes made from then on until
 * {@link #commit(IInputModeContext)} or {@link #cancel(IInputModeContext)} belong to the group.
 */
final class DragUndoGroup {
  private static final String NAME = "Move";

  private ICompoundEdit edit;
  private boolean initializing;

  /**
   * Opens the group on the graph of <code>context</code>; without a graph nothing is recorded.
   */
  void beginInitialization(@Nonnull IInputModeContext context) {
    // Commit and cancel clear both fields, so the group can be opened again only after one of
    // them.
    if (initializing || edit != null) {
      throw new IllegalStateException("The group has already been opened");
    }
    initializing = true;
    IGraph graph = GraphExtensions.getGraph(context);
    if (graph != null) {
      // Without a graph the edit stays null, so commit and cancel record nothing.
      edit = GraphExtensions.beginEdit(graph, NAME, NAME);
    }
  }

  /**
   * Ends the initialization phase; the group stays open for the changes of the drag.
   */
  void endInitialization(@Nonnull IInputModeContext context) {
    if (!initializing) {
      throw new IllegalStateException("The initialization has not been begun");
    }
    initializing = false;
  }

  /**
   * Closes the group and records its changes as one undo unit.
   */
  void commit(@Nonnull IInputModeContext context) {
    // Commit also ends an initialization that was never ended.
    initializing = false;
    if (edit != null) {
      edit.commit();
      // Dropping the edit makes a second commit or cancel do nothing.
      edit = null;
    }
  }

  /**
   * Same as {@link #beginInitialization(IInputModeContext)} for a context in its obfuscated form.
   */
  void ă(@Nonnull l context) {
    beginInitialization(IInputModeContext.ā(context));
  }

  /**
   * Same as {@link #endInitialization(IInputModeContext)} for a context in its obfuscated form.
   */
  void Ă(@Nonnull l context) {
    endInitialization(IInputModeContext.ā(context));
  }

  /**
   * Same as {@link #commit(IInputModeContext)} for a context in its obfuscated form.
   */
  void Ą(@Nonnull l context) {
    commit(IInputModeContext.ā(context));
  }

  /**
   * Closes the group and drops its changes from the undo history.
   */
  void cancel(@Nonnull IInputModeContext context) {
    initializing = false;
    // As with commit, nothing is dropped when no graph was found at opening.
    if (edit != null) {
      edit.cancel();
      edit = null;
    }
  }
}
