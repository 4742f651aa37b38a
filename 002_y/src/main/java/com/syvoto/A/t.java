package com.syvoto.A;

import java.awt.GraphicsEnvironment;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

/**
 * Reports errors that the application catches instead of passing on. Get the shared instance
 * through <code>com.syvoto.A.a.M.ĩ().ā(t.class)</code>.
 */
public class t {
  private static final Logger LOG = Logger.getLogger(t.class.getName());

  /**
   * Logs the error and shows its message to the user (not in a headless environment).
   */
  public void ā(@NotNull final Throwable error) {
    // Logged first, so the error is recorded even where no dialog can be shown.
    LOG.log(Level.SEVERE, error.getMessage(), error);
    if (GraphicsEnvironment.isHeadless()) {
      return;
    }
    // Without a message, toString names at least the exception class.
    final String message = error.getLocalizedMessage() != null ? error.getLocalizedMessage() : error.toString();
    final Runnable show = new Runnable() {
      public void run() {
        JOptionPane.showMessageDialog(null, message, "Error", JOptionPane.ERROR_MESSAGE);
      }
    };
    // Swing may only be used on the event dispatch thread. On it the dialog is shown at once and
    // blocks until it is closed.
    if (SwingUtilities.isEventDispatchThread()) {
      show.run();
    } else {
      SwingUtilities.invokeLater(show);
    }
  }

  /**
   * Logs the error without telling the user, for errors the caller recovers from.
   */
  public void Ă(@NotNull final Throwable error) {
    LOG.log(Level.WARNING, error.getMessage(), error);
  }
}
