/*
 * A modal scheduling-options dialog, owned by the main window and kept as one lazily created
 * shared instance. Before showing it, callers can use setShowTimeWarning to add or clear a warning
 * banner. display presets the duration radio buttons, resets the accepted flag and blocks until
 * the dialog closes. Afterwards, isAccepted, isShowSummaryReport and isSuppressingWarnings report
 * what the user chose. The checkbox states live on the shared instance, so they carry over from
 * one display to the next.
 */
package com.drarator.boeing.ui.view.menu;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 *
 * Dialog to prompt the user for scheduling options
 *
 */
public class SchedulingOptionsDialog extends JDialog {
  
  private static final long serialVersionUID = -2549923516366732034L;
  
  public static final boolean SHOW_DURATION_SELECTION = false;
  
  public static SchedulingOptionsDialog instance = null;

  /**
   * Creates the dialog on the first call and returns that same instance on every later call.
   */
  public static SchedulingOptionsDialog getInstance() {

    if (instance == null) {
      instance = new SchedulingOptionsDialog();
    }

    return instance;
  }

  private JLabel _timeWarningLabel;
  private boolean accepted; // always initialized as false until OK button pressed

  protected JRadioButton durationAggressive;
  protected JRadioButton durationSafe;

  private JCheckBox showSummary; // users may choose to by pass summary report
  private JCheckBox suppressWarnings;

  private JButton okButton;

  private SchedulingOptionsDialog() {

    super(GuiFacade.getMainWindow(), "Scheduling Options", true);

    initGui();

  }

  /**
   * True shows a bold HTML warning with padding; false clears both the text and the border, so the
   * label adds no space.
   */
  public void setShowTimeWarning(boolean showTimeWarning) {
    if (showTimeWarning) {
      final String timeWarning =
                               "<html>Scheduling a large project can take several minutes or more.<br>Click OK to continue.<br>Close the dialog to cancel.</html>";
      _timeWarningLabel.setText(timeWarning);
      _timeWarningLabel.setFont(GuiUtil.DEFAULT_BOLD_FONT);
      _timeWarningLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    } else {
      _timeWarningLabel.setText(null);
      _timeWarningLabel.setBorder(null);
    }
  }

  /**
   * Does nothing if the dialog is already showing. Otherwise it resets accepted so an earlier OK
   * does not carry over, and then blocks in the modal setVisible until the dialog is disposed.
   */
  public void display(boolean isSafeDuration) {

    if (!isVisible()) {

      accepted = false;

      // Only one of the two buttons ends up selected, because they share a ButtonGroup.
      if (isSafeDuration) {
        durationSafe.setSelected(true);
      } else {
        durationAggressive.setSelected(true);
      }

      // Enter presses OK, which is the only path that sets accepted.
      getRootPane().setDefaultButton(okButton);

      pack();
      setLocationRelativeTo(GuiFacade.getMainWindow());
      setVisible(true);


    }

  }

  public boolean isShowSummaryReport() {
    return showSummary.isSelected();
  }
  
  public boolean isSuppressingWarnings() {
    return suppressWarnings.isSelected();
  }

  /**
   * The listener is attached to both duration buttons, so it hears a choice of either one.
   */
  protected void addActionListener(ActionListener listener) {

    durationAggressive.addActionListener(listener);
    durationSafe.addActionListener(listener);

  }

  private void initGui() {

    getContentPane().setLayout(new BorderLayout());

    _timeWarningLabel = new JLabel();
    _timeWarningLabel.setFont(GuiUtil.LARGE_DEFAULT_FONT);

    JPanel innerContent = new JPanel();
    innerContent.setLayout(new BoxLayout(innerContent, BoxLayout.Y_AXIS));

    durationAggressive = new JRadioButton("Aggressive");
    durationSafe = new JRadioButton("Safe");

    final ButtonGroup buttonGroup = new ButtonGroup();
    buttonGroup.add(durationAggressive);
    buttonGroup.add(durationSafe);

    showSummary = new JCheckBox("Show Summary Report when Scheduled");
    suppressWarnings = new JCheckBox("Suppress Warnings");

    okButton = new JButton("OK");
    // Closing the window instead leaves accepted false, which the time warning text describes as
    // cancelling.
    okButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        dispose();
        accepted = true;
      }
    });

    final JPanel buttonPanel = new JPanel();
    buttonPanel.add(okButton);

    getContentPane().add(_timeWarningLabel, BorderLayout.NORTH);
    innerContent.add(showSummary);
    innerContent.add(suppressWarnings);
    getContentPane().add(innerContent, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);

  }

  /**
   * True only if OK was pressed during the most recent display call.
   */
  public boolean isAccepted() {
    return accepted;
  }

}
