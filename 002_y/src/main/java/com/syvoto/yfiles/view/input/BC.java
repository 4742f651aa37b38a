package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.ICompoundEdit;
import com.syvoto.yfiles.graph.IUndoSupport;
import com.syvoto.yfiles.graph.nB;
import com.syvoto.yfiles.graph.xA;

import javax.annotation.Nonnull;

/**
 * An undoable edit of the graph of an input mode context that spans a gesture: it is begun when the
 * gesture starts and committed or cancelled when it ends. Without undo support on the graph nothing
 * is recorded.
 */
public class BC {
  private final String undoName;
  private final String redoName;
  private ICompoundEdit edit;

  /**
   * Creates the edit with the names shown for undoing and redoing it.
   */
  public BC(@Nonnull String undoName, @Nonnull String redoName) {
    this.undoName = undoName;
    this.redoName = redoName;
  }

  /**
   * Begins the edit on the graph of <code>context</code>.
   */
  public final void Ă(@Nonnull l context) {
    nB graph = xA.Ă(context);
    IUndoSupport undoSupport = graph != null ? graph.lookup(IUndoSupport.class) : null;
    // Without a graph or undo support, edit stays null, and committing or cancelling does nothing.
    edit = undoSupport != null ? undoSupport.beginEdit(undoName, redoName) : null;
  }

  /**
   * Commits the changes made since {@link #Ă(l)} as one undoable edit.
   */
  public final void ă(@Nonnull l context) {
    if (edit != null) {
      edit.commit();
      // Cleared, so a second commit or a later cancel does nothing.
      edit = null;
    }
  }

  /**
   * Cancels the edit: the changes made since {@link #Ă(l)} are undone.
   */
  public final void ā(@Nonnull l context) {
    if (edit != null) {
      edit.cancel();
      // Cleared, so a repeated cancel or a later commit does nothing.
      edit = null;
    }
  }
}
