package com.syvoto.A.Q;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Creates the actions of the palette dialogs. The work of an action is registered in the
 * configuration tree as <code>/actions/&lt;key&gt;</code>: either a {@link A_2} that is handed the
 * context of the dialog, or a plain {@link Action}. An action whose work is not registered does
 * nothing when performed.
 */
final class s {

  private s() {
  }

  /**
   * Returns the action of the given key that works on the given context. Its name is the key, so
   * that it can be localized like the other actions.
   */
  @NotNull
  static Action ā(@NonNls @NotNull final String key, @NotNull final com.syvoto.A.a.O context) {
    // The work is looked up each time the action runs, so it can be registered after the action is
    // created.
    return new AbstractAction(key) {
      public void actionPerformed(final ActionEvent e) {
        final com.syvoto.A.X.X node = com.syvoto.A.X.s.Ă().Ą("actions", key);
        // An action with nothing registered under its key does nothing.
        if (node == null) {
          return;
        }
        // A context aware A_2 wins over a plain Action registered on the same node.
        final A_2 work = node.ā(A_2.class);
        if (work != null) {
          work.ā(e, context);
        } else {
          final Action action = node.ā(Action.class);
          if (action != null) {
            action.actionPerformed(e);
          }
        }
      }
    };
  }

  /**
   * The work of an action that depends on the context it is performed in.
   */
  interface A_2 {
    /**
     * Does the work in the given context.
     */
    void ā(@NotNull ActionEvent e, @NotNull com.syvoto.A.a.O context);
  }
}
