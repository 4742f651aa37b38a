/*
 * Keeps the card shown in every JFrame whose content pane uses CardLayout in step with whether an
 * editor is active. Ĉ registers one listener on ACTIVE_EDITOR of J on its first call, guarded by
 * the installed flag under the class lock. Every call applies the current state, so frames created
 * later are updated by calling Ĉ again.
 */
package com.syvoto.A.K;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFrame;

/**
 * Switches the content of the application windows that {@link CardContentWrapper} prepared:
 * the card "VISIBLE" while an editor is active, the card "HIDDEN" while none is.
 */
final class I {
  private static boolean installed;

  private I() {
  }

  /**
   * Shows the card that fits the active editor now and after each change of the active editor.
   */
  static synchronized void Ĉ() {
    if (!installed) {
      installed = true;
      com.syvoto.A.T.J.Ą().Ă(com.syvoto.A.T.J.ACTIVE_EDITOR, new PropertyChangeListener() {
        public void propertyChange(final PropertyChangeEvent evt) {
          // A non-null new value means that an editor has become active.
          update(evt.getNewValue() != null);
        }
      });
    }
    update(com.syvoto.A.T.J.Ą().getActive() != null);
  }

  private static void update(final boolean editorActive) {
    for (Frame frame : Frame.getFrames()) {
      if (frame instanceof JFrame) {
        final Container content = ((JFrame) frame).getContentPane();
        // Frames whose content pane uses another layout are left alone.
        if (content.getLayout() instanceof CardLayout) {
          ((CardLayout) content.getLayout()).show(content, editorActive ? "VISIBLE" : "HIDDEN");
        }
      }
    }
  }
}
