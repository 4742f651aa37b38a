/*
 * An abstract Swing action whose subclasses implement Ĝ and ā(ActionEvent). actionPerformed calls
 * ā(ActionEvent) and passes any c_2 it throws to the handler that M returns for t. Each call of
 * ā(O) replaces the context and always triggers Ĝ.
 */
package com.syvoto.A.L.A;

import com.syvoto.A.a.O;
import com.syvoto.A.c_2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Base of the actions that work in a context, for example on the items a popup menu was opened
 * for. The context is handed over before the action is shown ({@link #ā(O)}); the action then
 * brings its enabled state up to date ({@link #Ĝ()}). Errors of the work are reported to the
 * error handler of the application.
 */
public abstract class F extends AbstractAction {
  private O context = com.syvoto.A.a.C_2.ā();

  /**
   * @param id the identifier of the action, also its name until it is localized
   */
  protected F(@NonNls @NotNull String id) {
    super(id);
  }

  /**
   * Sets the context the action works in and updates its enabled state.
   */
  public void ā(@NotNull O context) {
    this.context = context;
    // Ĝ runs after the field is set, so it sees the new context.
    Ĝ();
  }

  /**
   * Returns the context the action works in; empty until one is set.
   */
  @NotNull
  protected O getContext() {
    return context;
  }

  /**
   * Updates the enabled state for the current context.
   */
  protected abstract void Ĝ();

  /**
   * Does the work of the action.
   *
   * @throws c_2 if the work fails with a message for the user
   */
  public abstract void ā(@NotNull ActionEvent e) throws c_2;

  public void actionPerformed(final ActionEvent e) {
    try {
      ā(e);
    } catch (c_2 error) {
      // Only c_2 is caught here; any other exception propagates out of actionPerformed.
      com.syvoto.A.a.M.ĩ().ā(com.syvoto.A.t.class).ā(error);
    }
  }
}
