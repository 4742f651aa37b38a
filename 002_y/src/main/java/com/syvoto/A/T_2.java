/*
 * Builds and shows the application's dialogs, owned by whichever window is active. It keeps dialog
 * bounds per id, so a dialog reopens where its last one was left. It holds one pending default
 * button that the next matching dialog consumes. A modal options dialog is built from an option
 * handler's editor, with OK, Apply, Reset and Cancel wired to the editor and the callback.
 */
package com.syvoto.A;

import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Creates and shows the dialogs of the application, owned by the active window.
 */
public class T_2 {
  /**
   * Updated on every move or resize of a registered dialog, so the last bounds under an id win.
   */
  private final Map<String, Rectangle> boundsById = new HashMap<String, Rectangle>();
  /**
   * Pending until a dialog that contains it is shown by ā(JDialog), then cleared.
   */
  private JButton defaultButton;

  /**
   * Returns the shared instance.
   */
  @NotNull
  public static T_2 ā() {
    return com.syvoto.A.a.M.ĩ().ā(T_2.class);
  }

  private static Window activeWindow() {
    // This can be null when no window of the application has focus.
    return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
  }

  /**
   * Creates a dialog with the given title, owned by the active window.
   */
  @NotNull
  public JDialog ā(@NotNull String title, boolean modal) {
    final Window owner = activeWindow();
    // The cast to Frame picks the JDialog(Frame, String) constructor, which would otherwise be
    // ambiguous for a null owner.
    final JDialog dialog = owner != null ? new JDialog(owner, title) : new JDialog((Frame) null, title);
    dialog.setModal(modal);
    return dialog;
  }

  /**
   * Makes the given button the default button of the next dialog shown with {@link #ā(JDialog)}
   * that contains it.
   */
  public void setDefaultButton(@NotNull JButton button) {
    defaultButton = button;
  }

  /**
   * Keeps the bounds of the dialog under the given id: a dialog registered under an id that was
   * used before opens where the earlier one was left.
   */
  public void ā(@NonNls @NotNull final String id, @NotNull JDialog dialog) {
    // Earlier bounds are applied before the listener is added.
    final Rectangle bounds = boundsById.get(id);
    if (bounds != null) {
      dialog.setBounds(bounds);
    }
    dialog.addComponentListener(new ComponentAdapter() {
      public void componentMoved(ComponentEvent e) {
        // getBounds returns a new Rectangle, so the stored bounds do not change as the dialog
        // moves later.
        boundsById.put(id, e.getComponent().getBounds());
      }

      public void componentResized(ComponentEvent e) {
        boundsById.put(id, e.getComponent().getBounds());
      }
    });
  }

  /**
   * Lays out and shows the dialog, centered on its owner unless it has a size already.
   */
  public void ā(@NotNull JDialog dialog) {
    // A pending button that is not inside this dialog stays pending for a later one.
    if (defaultButton != null && SwingUtilities.isDescendingFrom(defaultButton, dialog)) {
      dialog.getRootPane().setDefaultButton(defaultButton);
      defaultButton = null;
    }
    // A dialog given bounds by ā(id, dialog) already has a size, so it keeps its place; otherwise
    // it is packed and centered on its owner.
    if (dialog.getWidth() <= 0 || dialog.getHeight() <= 0) {
      dialog.pack();
      dialog.setLocationRelativeTo(dialog.getOwner());
    }
    // For a modal dialog this call returns only after the dialog is closed.
    dialog.setVisible(true);
  }

  /**
   * Shows a warning message.
   */
  public void ā(@NotNull String message, @NotNull String title) {
    // With no active window, JOptionPane falls back to its default frame.
    JOptionPane.showMessageDialog(activeWindow(), message, title, JOptionPane.WARNING_MESSAGE);
  }

  /**
   * Shows a modal dialog that edits the given options in a table. OK writes the values to the
   * options and tells the callback; Cancel leaves the options as they are. The buttons say whether
   * the dialog also offers Apply and Reset.
   *
   * @param parent the owner of the dialog, or <code>null</code> for the active window
   */
  public void ā(@NotNull final y.D.sA options, @NotNull final com.syvoto.A.Q.C.F callback,
                @NotNull final com.syvoto.A.Q.C.B_2 buttons, final Window parent) {
    final y.D.w factory = new y.D.w();
    factory.setTexts(options.getResources());
    final y.D.p editor = factory.ā(options);
    final String title = options.getName();
    // An explicit parent takes precedence over the active window.
    final Window owner = parent != null ? parent : activeWindow();
    final JDialog dialog = owner != null ? new JDialog(owner, title) : new JDialog((Frame) null, title);
    dialog.setModal(true);
    final javax.swing.JPanel buttonPanel = new javax.swing.JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
    final JButton ok = new JButton(javax.swing.UIManager.getString("OptionPane.okButtonText"));
    // The editor's Ă runs before the callback, so the callback sees its effect; only then is the
    // dialog closed.
    ok.addActionListener(e -> {
      editor.Ă();
      callback.ā();
      dialog.dispose();
    });
    buttonPanel.add(ok);
    if (buttons.isApply()) {
      final JButton apply = new JButton("Apply");
      // Apply does the same as OK but keeps the dialog open.
      apply.addActionListener(e -> {
        editor.Ă();
        callback.ā();
      });
      buttonPanel.add(apply);
    }
    if (buttons.isReset()) {
      final JButton reset = new JButton("Reset");
      // Reset only calls the editor's ā; the callback is not told.
      reset.addActionListener(e -> editor.ā());
      buttonPanel.add(reset);
    }
    final JButton cancel = new JButton(javax.swing.UIManager.getString("OptionPane.cancelButtonText"));
    // Cancel just closes the dialog: neither the editor nor the callback is called.
    cancel.addActionListener(e -> dialog.dispose());
    buttonPanel.add(cancel);
    final javax.swing.JPanel content = new javax.swing.JPanel(new java.awt.BorderLayout());
    content.add(editor.ă(), java.awt.BorderLayout.CENTER);
    content.add(buttonPanel, java.awt.BorderLayout.SOUTH);
    dialog.setContentPane(content);
    // Enter triggers OK; this dialog ignores the pending defaultButton and the bounds kept by id.
    dialog.getRootPane().setDefaultButton(ok);
    dialog.pack();
    // With no owner, setLocationRelativeTo centers the dialog on the screen.
    dialog.setLocationRelativeTo(owner);
    dialog.setVisible(true);
  }

  /**
   * Asks the user to confirm and returns the option chosen: {@link JOptionPane#YES_OPTION},
   * {@link JOptionPane#NO_OPTION}, or {@link JOptionPane#CLOSED_OPTION} if the dialog was closed.
   */
  public int Ă(@NotNull String message, @NotNull String title) {
    return JOptionPane.showConfirmDialog(activeWindow(), message, title, JOptionPane.YES_NO_OPTION);
  }
}
