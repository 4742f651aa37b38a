package com.syvoto.A.B.I;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Action;

import org.jetbrains.annotations.NotNull;

import y.J.EC;
import y.J.U;

/**
 * Label editing of the graph editors: the key F2 edits the selected label of a view in place, with
 * the new line mode of the settings ({@link com.syvoto.A.B.V#isLabelEditorNewLineMode()}).
 */
public final class C_2 {

  private C_2() {
  }

  /**
   * Lets the key F2 edit the selected label of the given view.
   */
  public static void ā(@NotNull final U view) {
    // The action is looked up once, when the key listener is installed.
    final Action edit = new EC(view).ĩ().get(EC.Ĉ);
    view.ņ().addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(final KeyEvent e) {
        // Only F2 without modifiers edits; F2 with Shift, Ctrl or Alt is passed on.
        if (e.getKeyCode() == KeyEvent.VK_F2 && e.getModifiersEx() == 0) {
          // The setting is read on each edit, so a changed setting applies to the next edit.
          edit.putValue(EC.NEW_LINE_MODE, Boolean.valueOf(com.syvoto.A.B.V.isLabelEditorNewLineMode()));
          edit.actionPerformed(new ActionEvent(view.ņ(), ActionEvent.ACTION_PERFORMED, "editLabel"));
          // The event is consumed, so other key listeners of the component do not also act on F2.
          e.consume();
        }
      }
    });
  }
}
