/*
 * Base of the file actions: actionPerformed records where the event came from, then hands the one
 * files object of this action to the subclass's ā. Subclasses report an IOException through the
 * two-argument ā, which opens its dialog over the component recorded by the last actionPerformed.
 */
package com.syvoto.A.B.A;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the actions that read or write style configurations from or to a file the user chooses.
 * The file filter is kept from one use of the action to the next, so the chooser opens where the
 * last file was.
 */
abstract class J extends AbstractAction {
  /**
   * Created once for each action and passed to every ā call, so whatever it holds carries over
   * from one invocation to the next.
   */
  private final com.syvoto.A.K.B_2 files = new com.syvoto.A.K.B_2();
  @Nullable
  private Component parent;

  J(@NonNls @NotNull String name) {
    super(name);
  }

  /**
   * Lets the user choose the file with the given chooser and reads or writes it.
   */
  abstract void ā(@NotNull com.syvoto.A.K.B_2 context, @Nullable Component parent);

  public void actionPerformed(ActionEvent e) {
    // This is set before ā runs, so an error reported during ā gets this parent. It is null when
    // the event is null or its source is not a Component.
    parent = e != null && e.getSource() instanceof Component ? (Component) e.getSource() : null;
    ā(files, parent);
  }

  /**
   * Tells the user about the failure, in a message whose title is the text of the given key.
   */
  void ā(@NotNull IOException e, @NonNls @NotNull String titleKey) {
    // Falls back to toString when the exception has no message, so the dialog never shows only
    // null.
    JOptionPane.showMessageDialog(parent, e.getMessage() != null ? e.getMessage() : e.toString(),
        E.translate(titleKey), JOptionPane.ERROR_MESSAGE);
  }
}
