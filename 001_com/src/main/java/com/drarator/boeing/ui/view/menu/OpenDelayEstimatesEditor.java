/*
 * Shows a modal dialog for editing per-delay-type duration estimates in minutes, and returns a new
 * OpenDelayEstimates, or null if the user cancels. The constructor gathers delay types from two
 * places: the stored "open delay estimates" global value, and the delays with status "Open" on the
 * activities the data model returns. It shows them sorted in a two-column table next to an
 * "Enabled" checkbox. OK runs buildResult, which reads the table back and stores the result in
 * _result. showDialog builds the dialog, blocks while it is shown, and then returns _result.
 */
package com.drarator.boeing.ui.view.menu;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.util.Duration;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.DelayInformation;
import com.drarator.boeing.model.elements.OpenDelayEstimates;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

public class OpenDelayEstimatesEditor extends HighlightedDialog {

  private static final long serialVersionUID = -2737999563517165607L;
  private final SchedulingGuiDataModel _dataModel;
  /**
   * Stays null unless OK produces a valid result, so Cancel, Escape or closing the window makes
   * showDialog return null.
   */
  private OpenDelayEstimates _result;
  private final JTable _table;
  private final JCheckBox _enabledCheckBox;
  private JButton _okButton;
  private JButton _cancelButton;

  public OpenDelayEstimatesEditor(Window parent, SchedulingGuiDataModel dataModel) {
    super(parent);
    setTitle("Open Delay Estimates");
    setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
    _result = null;
    _dataModel = dataModel;

    // This can be null when no estimates have been stored; then every row starts at "0.0" and the
    // checkbox starts selected.
    final OpenDelayEstimates estimates = (OpenDelayEstimates) _dataModel.getGlobalValue("open delay estimates");

    // A set, so a delay type that appears in the stored estimates and on several activities still
    // gets one row; this also keeps the keys unique for the ImmutableMap built in buildResult.
    final Set<String> delayTypes = Sets.newHashSet();

    if (estimates != null) {
      Iterables.addAll(delayTypes, estimates.getDelayTypes());
    }

    // Only delays whose status equals "Open", ignoring case, add types; activities with no
    // "delays" property are skipped.
    for (Identifier activityid : _dataModel.getAllActivityIds(true)) {
      ActivityWrapper activity = _dataModel.getActivity(activityid);
      @SuppressWarnings("unchecked")
      List<DelayInformation> partData = (List<DelayInformation>) activity.getPropertyValue("delays");

      if (partData != null) {
        for (DelayInformation delayInfo : partData) {
          String status = delayInfo.getStatus();
          if ("Open".equalsIgnoreCase(status)) {
            String delayType = delayInfo.getDelayType();
            delayTypes.add(delayType);
          }
        }
      }
    }

    List<String> sortedDelayTypes = Lists.newArrayList(delayTypes);
    // Natural String order is case-sensitive, so "Weather" sorts before "parts".
    Collections.sort(sortedDelayTypes);

    final String[] columnNames = new String[] { "Delay Type", "Duration Estimate (mins)" };
    final Object[][] tableModel = new Object[sortedDelayTypes.size()][];

    for (int row = 0; row < sortedDelayTypes.size(); row++) {
      final String delayType = sortedDelayTypes.get(row);
      // A type with no stored estimate shows "0.0"; buildResult drops zero durations, so leaving
      // it unchanged does not add an entry.
      String estimateStr = Double.toString(0.0);
      if (estimates != null) {
        final Duration estimate = estimates.getEstimatedDuration(delayType);
        if (estimate != null) {
          estimateStr = Double.toString(estimate.toMinutes());
        }
      }
      // Both cells are stored as Strings because buildResult casts each column value to String.
      tableModel[row] = new Object[] { delayType, estimateStr };
    }

    _table = new JTable(new DefaultTableModel(tableModel, columnNames) {
      private static final long serialVersionUID = 5011157237062043630L;

      @Override
      public void setValueAt(Object aValue, int row, int column) {
        super.setValueAt(aValue, row, column);
      }

      @Override
      public boolean isCellEditable(int row, int col) {
        // Only the duration column can be edited; delay type names are fixed.
        if (col == 1) {
          return true;
        } else {
          return false;
        }
      }
    });

    // When the table loses focus, Swing stops any edit in progress, so a value still being typed
    // is written to the model before OK reads it.
    _table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    JPanel content = new JPanel(new BorderLayout(5, 5));
    content.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

    JScrollPane scrollPane = new JScrollPane(_table);
    content.add(scrollPane, BorderLayout.CENTER);

    _enabledCheckBox = new JCheckBox("Enabled");
    // Starts enabled when nothing is stored; otherwise it mirrors the stored flag.
    _enabledCheckBox.setSelected((estimates == null) || estimates.isEnabled());
    content.add(_enabledCheckBox, BorderLayout.NORTH);

    getContentPane().add(content);

    final JPanel buttonPanel = new JPanel();
    content.add(buttonPanel, BorderLayout.SOUTH);
    buttonPanel.setLayout(new MigLayout("align center", "[sizegroup ,fill][sizegroup ,fill]", "[]"));

    final Action okAction = new AbstractAction() {

      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e) {
        _result = buildResult();
        // A null result means a parse error was already reported, so the dialog stays open for
        // correction.
        if (_result != null) {
          dispose();
        }
      }

    };

    _okButton = new JButton("OK");
    _okButton.addActionListener(okAction);
    buttonPanel.add(_okButton, "cell 0 0");

    final Action cancelAction = new AbstractAction() {

      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e) {
        // Leaves _result as it was (null), so showDialog reports a cancel.
        dispose();
      }

    };

    _cancelButton = new JButton("Cancel");
    _cancelButton.addActionListener(cancelAction);
    buttonPanel.add(_cancelButton, "cell 1 0");

    /*
     * close the dialog if Escape is pressed:
     */

    final InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    final ActionMap actionMap = getRootPane().getActionMap();

    // Escape is bound at window level to the same cancel action as the Cancel button.
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
    actionMap.put("cancel", cancelAction);

  }

  /**
   * Walks every row and parses the minutes text; for example, "15" becomes Duration.minutes(15.0)
   * under its delay type, while "0" or "0.0" is left out. The first value that cannot be parsed,
   * such as "abc", shows a warning and returns null at once, discarding any rows already parsed.
   */
  private OpenDelayEstimates buildResult() {

    final boolean enabled = _enabledCheckBox.isSelected();

    ImmutableMap.Builder<String, Duration> builder = ImmutableMap.builder();

    for (int row = 0; row < _table.getRowCount(); row++) {
      final String delayType = (String) _table.getValueAt(row, 0);
      final String durationStr = (String) _table.getValueAt(row, 1);
      if ((delayType != null) && (durationStr != null)) {
        try {
          double durationMins = Double.parseDouble(durationStr);
          final Duration duration = Duration.minutes(durationMins);

          // Zero estimates are omitted, so the map only holds types with a non-zero estimate.
          if (!Duration.ZERO.equals(duration)) {
            builder.put(delayType, duration);
          }
        } catch (NumberFormatException ex) {
          JOptionPane.showMessageDialog(this,
                                        "Duration was not properly formatted: " + durationStr,
                                        "Parse Error",
                                        JOptionPane.WARNING_MESSAGE);
          return null;
        }
      }
    }

    // The enabled flag is kept even when the map is empty.
    return new OpenDelayEstimates(enabled, builder.build());
  }

  /**
   * Because the dialog is application-modal, setVisible blocks until an action disposes it, so
   * _result is final when it is read.
   */
  public static OpenDelayEstimates showDialog(Window parent, SchedulingGuiDataModel dataModel) {

    final OpenDelayEstimatesEditor editor = new OpenDelayEstimatesEditor(parent, dataModel);

    editor.pack();
    editor.setLocationRelativeTo(parent);
    // Enter triggers OK, unless the focused table consumes the key.
    editor.getRootPane().setDefaultButton(editor._okButton);

    editor.setVisible(true);

    return editor._result;
  }

}
