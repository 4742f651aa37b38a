package com.syvoto.A.A;

import com.syvoto.A.a.O;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * Adds the buttons of a dialog: OK runs the work the context holds ({@link Runnable}) and closes
 * the dialog, Cancel only closes it. OK is the default button.
 */
public final class A_2 {

  private A_2() {
  }

  /**
   * Adds the OK and Cancel buttons below the content of the given dialog, whose content pane is
   * expected to use a {@link BorderLayout}.
   */
  public static void ā(@NotNull final JDialog dialog, @NotNull final O context) {
    // The work is looked up once, when the buttons are added. If the context holds none, OK only
    // closes the dialog.
    final Runnable work = context.ā(Runnable.class);
    final JButton ok = new JButton(javax.swing.UIManager.getString("OptionPane.okButtonText"));
    ok.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        if (work != null) {
          work.run();
        }
        dialog.dispose();
      }
    });
    final JButton cancel = new JButton(javax.swing.UIManager.getString("OptionPane.cancelButtonText"));
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        dialog.dispose();
      }
    });
    final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(ok);
    buttons.add(cancel);
    final Container content = dialog.getContentPane();
    // A BorderLayout keeps one component per area, so anything already in the south area is
    // replaced.
    content.add(buttons, BorderLayout.SOUTH);
    // Pressing Enter in the dialog triggers OK.
    dialog.getRootPane().setDefaultButton(ok);
  }
}
