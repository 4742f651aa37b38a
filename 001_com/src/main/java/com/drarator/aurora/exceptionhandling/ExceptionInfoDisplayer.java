package com.drarator.aurora.exceptionhandling;

import com.google.common.base.Objects;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

/**
 * Logic for displaying a modal popup containing information
 * about an exception that the user can either ignore or try
 * to perform a requested action.
 */
public class ExceptionInfoDisplayer implements Subscriber {

  /**
   * Message name to show information about an exception or error that has occurred.
   */
  public static final String DISPLAY_EXCEPTION_MSG = "DisplayExceptionInfo";
  /**
   * Message param. key for the title of the error message to be displayed in the modal popup that this message initiates.
   */
  public static final String PARAM_WINDOW_TITLE = "windowTitle";
  /**
   * Message param. key for whether or not the error to be displayed in the modal popup was an OutOfMemoryException.
   * Extends and overrides the functionality of {@link ExceptionInfoDisplayer#PARAM_WINDOW_TITLE}
   */
  public static final String PARAM_IS_OUT_OF_MEM = "isOutOfMemoryError";
  /**
   * Message param. key for the description to be displayed in the modal popup that this message initiates.
   */
  public static final String PARAM_DESCRIPTION = "description";
  /**
   * Message param. key for the action suggested to the user to be displayed in the modal popup that this message initiates.
   */
  public static final String PARAM_SUGGESTED_ACTION = "suggested action";
  /**
   * Message param. key for the additional details to be displayed in the modal popup that this message initiates.
   */
  public static final String PARAM_DETAILS = "details";
  /**
   * Message param. key for the raw Throwable that initiated this error message, if applicable
   */
  public static final String PARAM_RAW_EXCEPTION = "raw";

  /**
   * Guards the visibility check and the content update so concurrent messages either join the open
   * dialog or open it once.
   */
  private Object _exceptionSynch = new Object();
  private final JFrame _window;
  private InfoDisplayDialog _idDialog = null;
  private boolean _dialogHasBeenShown = false;

  private static final String DEFAULT_WINDOW_TITLE = "Problem with Aurora Application";
  private static final String OOM_WINDOW_TITLE = "Out of Memory Error";
  private static final String DESCRIPTION_FORMAT_1 = "%s.";
  private static final String DESCRIPTION_FORMAT_2 = "%s while %s.";
  private static final String DEFAULT_ERROR_DESCRIPTION = "An unexpected error occurred";
  private static final String OOM_ERROR_DESCRIPTION = "The current operation ran out of memory";
  private static final String DEFAULT_SUGGESTED_ACTION = "Save your progress (if possible) and try again.";
  private static final String OOM_SUGGESTED_ACTION = "Please try to save a copy of your model using Save As..., "
      + "if desired, and shut down. If the same operation runs out of memory in a fresh session, please notify Aurora support.";
  private static final int NUM_ROWS_FOR_DETAILS = 6;
  private static final int NUM_COLUMNS_FOR_DETAILS = 40;
  private static final int PREFERRED_DETAILS_WIDTH = 400;
  private static final int PREFERRED_DETAILS_HEIGHT = 200;

  public ExceptionInfoDisplayer(JFrame mainWindow, GuiMessageHandler msgHandler) {
    _window = mainWindow;
    msgHandler.subscribeToMessage(DISPLAY_EXCEPTION_MSG, this);
  }

  private InfoDisplayDialog getInfoDialog() {
    if (_idDialog == null) {
      _idDialog = new InfoDisplayDialog();
    }
    return _idDialog;
  }

  @Override
  public boolean receiveMsg(AuroraMessage msg) {
    DialogInfo dialogInfo = new DialogInfo(msg);
    // Filtered messages are still reported as handled so they are not passed on elsewhere.
    if (isUnavoidableJavaError(dialogInfo)) {
      return true;
    }

    // The title changes even when the dialog is already open, so it shows the latest error while
    // earlier errors stay as tabs.
    getInfoDialog().setTitle(dialogInfo._title);
    boolean show = false;
    synchronized (_exceptionSynch) {
      if (!getInfoDialog().isVisible()) {
        // Don't re-init if another exception is already showing
        getInfoDialog().reinit();
      }
      getInfoDialog().updateExceptionInfo(dialogInfo);
      
      // Packs and centres only before the first display, so the dialog keeps the size and position
      // it had the first time.
      if (!_dialogHasBeenShown) {
        getInfoDialog().pack();
        getInfoDialog().setLocationRelativeTo(_window);
      }

      if (!getInfoDialog().isVisible()) {
        // Don't show dialog if another exception is already showing
        show = true;
        _dialogHasBeenShown = true;
      }
    }
    
    // setVisible runs outside the lock because the dialog is modal and blocks here until the user
    // closes it.
    if (show) {
      getInfoDialog().setVisible(true);
    }

    return true;
  }
  
  private boolean isUnavoidableJavaError(DialogInfo dialogInfo) {
    final String description = dialogInfo._description;
    if (description != null && description.contains("WindowsTableHeaderUI")) {
      // Can occur when clicking on table headers due to the look and feel
      return true;
    }

    final String details = dialogInfo._details;
    if (details != null
        && (details.contains("WindowsTableHeaderUI") || details.contains("repaintNewCaret"))) {
      // WindowsTableHeaderUI is referred to in the description
      // "repaintNewCaret..." exceptions occur occasionally while typing in the editor
      return true;
    }
    return false;
  }

  private static class DialogInfo {

    private String _title;
    private String _description;
    private String _suggestedAction;
    private String _details;

    private DialogInfo(AuroraMessage msg) {
      final CurrentOperationTracker.OperationInfo currOpInfo = CurrentOperationTracker.getInstance().getCurrentOperationInfo();
      // An out-of-memory flag overrides any title, description or suggestion in the message.
      final boolean isOomError = msg.getBooleanField(PARAM_IS_OUT_OF_MEM, Boolean.FALSE);

      final String errorDescription;
      if (isOomError) {
        _title = OOM_WINDOW_TITLE;
        errorDescription = OOM_ERROR_DESCRIPTION;
        _suggestedAction = String.format("<p color=red>%s</p>", OOM_SUGGESTED_ACTION);
      }
      else {
        if (msg.isField(PARAM_WINDOW_TITLE)) {
          _title = (String) msg.getField(PARAM_WINDOW_TITLE);
        }
        else {
          _title = DEFAULT_WINDOW_TITLE;
        }

        if (msg.isField(PARAM_DESCRIPTION)) {
          errorDescription = (String) msg.getField(PARAM_DESCRIPTION);
        }
        else {
          errorDescription = DEFAULT_ERROR_DESCRIPTION;
        }

        // A suggestion from the current operation takes priority; the default applies when none is
        // tracked or the operation gave none.
        _suggestedAction = currOpInfo != null ? currOpInfo.getUserSuggestionOnFailure() : null;
        if (_suggestedAction == null) {
          _suggestedAction = DEFAULT_SUGGESTED_ACTION;
        }
      }

      _description = getDescription(errorDescription, currOpInfo);
      _details = (String) msg.getField(PARAM_DETAILS);
    }

    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof DialogInfo)) {
        return false;
      }
      final DialogInfo other = (DialogInfo) obj;
      if (!Objects.equal(_title, other._title)) {
        return false;
      }
      if (!Objects.equal(_description, other._description)) {
        return false;
      }
      if (!Objects.equal(_suggestedAction, other._suggestedAction)) {
        return false;
      }
      if (!Objects.equal(_details, other._details)) {
        return false;
      }
      return true;
    }

    /**
     * With an operation "saving" this gives "An unexpected error occurred while saving."; without
     * one it gives "An unexpected error occurred.".
     */
    private String getDescription(String errorDescription, CurrentOperationTracker.OperationInfo currOpInfo) {
      final String operationDesc = currOpInfo != null ? currOpInfo.getDescription() : null;
      final String description;
      if (operationDesc != null) {
        description = String.format(DESCRIPTION_FORMAT_2, errorDescription, operationDesc);
      }
      else {
        description = String.format(DESCRIPTION_FORMAT_1, errorDescription);
      }
      return description;
    }
  }

  private class InfoDisplayDialog extends JDialog {

    private static final long serialVersionUID = -4901497901633177588L;
    private final JButton _okBtn;
    List<InfoDisplayPanel> _displayPanels = new LinkedList<>();
    JTabbedPane _tabs;
    JPanel _centralPanel;

    private InfoDisplayDialog() {
      super(_window, true);

      final JPanel contentPanel = new JPanel(new BorderLayout());
      _centralPanel = new JPanel(new BorderLayout());
      _centralPanel.setPreferredSize(new Dimension(500, 500));
      _centralPanel.setMinimumSize(new Dimension(500, 500));
      contentPanel.add(_centralPanel, BorderLayout.CENTER);

      final JPanel buttonPanel = new JPanel(new FlowLayout());
      _okBtn = new JButton("OK");
      _okBtn.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
          setVisible(false);
        }
      });
      buttonPanel.add(_okBtn);
      contentPanel.add(buttonPanel, BorderLayout.SOUTH);
      setContentPane(contentPanel);
    }
    
    /**
     * Hiding resets the panels and tabs, so the next error after OK starts a fresh dialog.
     */
    @Override
    public void setVisible(boolean visible) {
      super.setVisible(visible);
      if (!visible) {
        // Clean up input to be garbage-collected
        _displayPanels.clear();
        _tabs = null;
        _centralPanel.removeAll();
      }
    }

    private void reinit() {
      _centralPanel.removeAll();
      getRootPane().setDefaultButton(_okBtn);
    }

    /**
     * An error equal in all four fields to one already shown is ignored, so repeats add no new
     * tab.
     */
    private void updateExceptionInfo(DialogInfo dialogInfo) {
      // See if there's a display panel already for this dialog
      for (final InfoDisplayPanel panel : _displayPanels) {
        if (panel._info.equals(dialogInfo)) {
          return;
        }
      }

      // None found, make one more dynamically
      final InfoDisplayPanel displayPanel = new InfoDisplayPanel(dialogInfo);
      _displayPanels.add(displayPanel);
      
      // Update layout
      if (_displayPanels.size() == 1) {
        _centralPanel.add(displayPanel, BorderLayout.CENTER);
      }
      else if (_displayPanels.size() == 2 || _tabs == null) {
        // Switch to tabs config.
        _tabs = new JTabbedPane();
        for (final InfoDisplayPanel tabPanel : _displayPanels) {
          _tabs.addTab(tabPanel._info._title, tabPanel);
        }
        _centralPanel.add(_tabs, BorderLayout.CENTER);
      }
      else {
        // We should already be in tabs config.
        _tabs.addTab(displayPanel._info._title, displayPanel);
      }

      // Force re-validation for subsequent displaying of dialog
      invalidate();
      validate();
    }
  }

  private class InfoDisplayPanel extends JPanel {

    private JPanel _messageDisplay;
    private JLabel _descriptionDisplay;
    private JLabel _suggestedActionDisplay;
    private JTextArea _detailsDisplay;
    DialogInfo _info;

    private InfoDisplayPanel(DialogInfo dialogInfo) {
      initExceptionInfoPanel();
      updateExceptionInfo(dialogInfo);
    }

    private JPanel initExceptionInfoPanel() {
      _descriptionDisplay = new JLabel();
      _suggestedActionDisplay = new JLabel();

      {
        _messageDisplay =
            new JPanel(new MigLayout("insets 3, fill, wrap 1", "[300]", "[]15[]"));
        _messageDisplay.add(new JLabel("Aurora has encountered the following problem:"));
        _messageDisplay.add(_descriptionDisplay, "gapleft 15");
        _messageDisplay.add(new JLabel("It is recommended that you:"));
        _messageDisplay.add(_suggestedActionDisplay, "gapleft 15");
      }

      {
        _detailsDisplay = GuiUtil.getMultilineLabelComponent("");
        _detailsDisplay.setLineWrap(false);
        _detailsDisplay.setRows(NUM_ROWS_FOR_DETAILS);
        _detailsDisplay.setColumns(NUM_COLUMNS_FOR_DETAILS);
        final JScrollPane detailsSP = new JScrollPane(_detailsDisplay);
        detailsSP.setPreferredSize(new Dimension(PREFERRED_DETAILS_WIDTH, PREFERRED_DETAILS_HEIGHT));
        detailsSP.setBorder(BorderFactory.createTitledBorder("Details"));

        JPanel excInfoPanel = this;
        excInfoPanel.setLayout(new BorderLayout(0, 10));
        excInfoPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        excInfoPanel.add(_messageDisplay, BorderLayout.NORTH);
        excInfoPanel.add(detailsSP, BorderLayout.CENTER);
        return excInfoPanel;
      }
    }

    private void updateExceptionInfo(DialogInfo dialogInfo) {
      _info = dialogInfo;
      // Only the first info fills the labels; later calls only add their details below.
      if (_descriptionDisplay.getText().isEmpty() && _suggestedActionDisplay.getText().isEmpty()) {
        // Assume only need to do this once
        final String format = "<html>%s</html>";
        _descriptionDisplay.setText(String.format(format, dialogInfo._description));
        _suggestedActionDisplay.setText(String.format(format, dialogInfo._suggestedAction));
      }

      final StringBuilder sb = new StringBuilder();
      sb.append(_detailsDisplay.getText());
      // A null details field is appended as the text "null".
      sb.append(dialogInfo._details);
      sb.append("\n");
      _detailsDisplay.setText(sb.toString());
      // Keeps the view at the top of the details after text is appended.
      _detailsDisplay.setCaretPosition(0);
    }
  }
}
