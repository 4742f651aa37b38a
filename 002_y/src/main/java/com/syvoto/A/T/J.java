/*
 * Holds the open editors in the order they were opened and tracks which one is active. Opening a
 * document node asks it for its editor, adds the editor if it is new and activates it. Closing the
 * active editor activates the most recently opened editor that is left. Every change of the active
 * editor is fired to listeners as the activeEditor property.
 */
package com.syvoto.A.T;

import com.syvoto.A.T.B.B_2;
import com.syvoto.A.X.X;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the open editors and tells which of them is active. Changes of the active editor are
 * reported as the property "activeEditor".
 */
public class J {
  public static final @NonNls String ACTIVE_EDITOR = "activeEditor";

  /**
   * Opening order matters: closing the active editor falls back to the last entry here.
   */
  private final List<B_2<?>> editors = new ArrayList<B_2<?>>();
  private final PropertyChangeSupport support = new PropertyChangeSupport(this);
  /**
   * Null when no editor is open, or when the last one was closed.
   */
  private B_2<?> active;

  /**
   * Returns the shared instance.
   */
  @NotNull
  public static J Ą() {
    return com.syvoto.A.a.M.ĩ().ā(J.class);
  }

  /**
   * Returns the active editor, or <code>null</code> if no editor is open.
   */
  @Nullable
  public B_2 getActive() {
    return active;
  }

  /**
   * Adds a listener for changes of the given property.
   */
  public void Ă(@NonNls @NotNull String property, @NotNull PropertyChangeListener listener) {
    support.addPropertyChangeListener(property, listener);
  }

  /**
   * Opens the editor of the given document node and makes it the active one. A node without an
   * editor is ignored.
   */
  public void ā(@NotNull X document) {
    // For document nodes made by E, this request is what first creates the editor.
    final B_2<?> editor = document.ā(B_2.class);
    if (editor == null) {
      return;
    }
    // Opening an editor that is already open does not add it twice, but it still becomes active.
    if (!editors.contains(editor)) {
      editors.add(editor);
    }
    activate(editor);
  }

  /**
   * Returns the open editors of the given document, in the order they were opened.
   */
  @NotNull
  public List<B_2> ă(@NotNull F document) {
    final List<B_2> result = new ArrayList<B_2>();
    for (B_2<?> editor : editors) {
      // Editors are compared by identity with the document, not with equals.
      if (editor.Ĵ() == document) {
        result.add(editor);
      }
    }
    return result;
  }

  /**
   * Closes the given editor. If it was the active one, the editor opened last becomes active.
   */
  public void ā(@NotNull B_2 editor) {
    // Closing an editor that is not active, or that was never opened, leaves the active one as it
    // is.
    if (editors.remove(editor) && active == editor) {
      activate(editors.isEmpty() ? null : editors.get(editors.size() - 1));
    }
  }

  private void activate(B_2<?> editor) {
    final B_2<?> old = active;
    active = editor;
    // PropertyChangeSupport skips the event when the old and new values are equal and not null, so
    // reactivating the current editor notifies no one.
    support.firePropertyChange(ACTIVE_EDITOR, old, editor);
  }
}
