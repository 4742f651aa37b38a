/*
 * Runs a report's analysis on a SwingWorker and shows its result. A "ShowReport" message whose
 * name field matches getReportName() reaches ReportSubscriber, which calls generateReport.
 * generateReport clears the warnings, picks a callback, builds the worker, attaches a progress
 * dialog and starts it. The worker's done() passes a non-null result to the callback. The default
 * callback casts the result to a JComponent and hands it to displayResults, which fills
 * _containingPanel or opens a PositionMemoryDialog. _recentDialog and _savedBounds carry dialog
 * state from one run to the next.
 */
package com.drarator.aurora.ui.view.reports;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.ui.view.DialogManager;
import com.drarator.aurora.ui.view.GuiProgressDialog;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.PositionMemoryDialog;
import com.drarator.aurora.util.Callback;

import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * T is the result passed to the callback and V is the worker's intermediate type, which this class
 * never publishes.
 */
public abstract class Report<T, V> implements IReport {

  /**
   * Every subscribed report registers under this one message type, so each subscriber must filter
   * by REPORT_NAME_FIELD.
   */
  public static String SHOW_REPORT_MESSAGE = "ShowReport";
  public static String REPORT_NAME_FIELD = "report name";

  /**
   * The same Rectangle instance is handed to every dialog that createDialog builds.
   */
  protected final Rectangle _savedBounds = new Rectangle();

  // a list of diagnostic errors and warning generated upon report initialization
  // if not empty - means there was an error and the report cannot run
  protected List<String> _warnings = new ArrayList<String>();

  // Set this callback if you don't want to show any dialogs.
  // Report will pass the result to be displayed to this callback.
  protected Callback<T> _configuredCallback = null;

  /**
   * Set by createDialog and cleared only by notifyDialogClosed when this same dialog closes.
   */
  protected JDialog _recentDialog;

  /**
   * When true, createDialog hides the previous dialog before opening a new one.
   */
  protected boolean _enforceSingleDialog = true;

  /**
   * When non-null, results replace this panel's contents and no dialog is opened.
   */
  protected JPanel _containingPanel;

  @SuppressWarnings({"unchecked"})
  public List<String> getWarnings() {
    return _warnings;
  }

  public void addWarning(String warning) {
    _warnings.add(warning);
  }

  /**
   * Replaces the list rather than emptying it, so a list fetched earlier through getWarnings keeps
   * its old entries.
   */
  public void clearWarnings() {
    _warnings = new ArrayList<String>();
  }

  // todo: figure out how to avoid unchecked casting here
  @SuppressWarnings({"unchecked"})
  public void setConfiguredCallback(Callback<?> callback) {
    // The cast is erased and checks nothing, so a callback expecting another type fails only when
    // it receives the result.
    _configuredCallback = (Callback<T>) callback;
  }

  public Callback<?> getConfiguredCallback() {
    return _configuredCallback;
  }

  /**
   * With false, no dispatcher registration happens and the report runs only through direct
   * generateReport calls.
   */
  public Report(boolean subscribe) {
    if (subscribe) {
      subscribe();
    }
  }

  protected void subscribe() {
    GuiMessageHandler dispatcher = GuiFacade.getDispatcher();
    // With no dispatcher, the report stays unsubscribed and no error is raised.
    if (dispatcher == null) {
      return;
    }
    dispatcher.subscribeToMessage(SHOW_REPORT_MESSAGE, createReportSubscriber());
  }

  protected ReportSubscriber createReportSubscriber() {
    return new ReportSubscriber();
  }

  public class ReportSubscriber implements Subscriber {

    protected ReportSubscriber() {
    }

    public boolean receiveMsg(AuroraMessage msg) {
      // A message without the name field yields null here, which simply doesn't match.
      if (getReportName().equals(msg.getField(REPORT_NAME_FIELD))) {
        generateReport(msg);
      }
      // Returns true whether or not the message was meant for this report.
      return true;
    }

    protected void generateReport(AuroraMessage message) {
      // Qualified with Report.this, because an unqualified call would resolve to this subscriber
      // method and recurse.
      Report.this.generateReport(message);
    }
  }

  // basic implementation - get the callback of correct type and pass it to analysis helper
  // report generation may have additional parameters
  public void generateReport(AuroraMessage message) {
    // Warnings from a previous run are dropped first, because ReportThreadControlHelper reads them
    // right after this method returns. The message itself is unused here and may be null.
    clearWarnings();
    Callback<T> cb = constructCallback();

    SwingWorker<T, V> analysisThread = constructAnalysisHelper(cb);
    // The listener is attached before execute() so the STARTED state change isn't missed.
    setUpProgressReporting(analysisThread);
    analysisThread.execute();
  }

  // returns the configured callback, if exists, or default callback
  // override this to specific callback that affects the way the results are displayed
  public Callback<T> constructCallback() {
    // A configured callback takes precedence, and then no result dialog is shown.
    if (_configuredCallback != null) {
      return _configuredCallback;
    }
    Callback<T> displayComponentPanelCallback = new DefaultDisplayCallback();
    return displayComponentPanelCallback;
  }

  // overriding this allows using another class that extends DefaultReportAnalysisThread
  public SwingWorker<T, V> constructAnalysisHelper(Callback<T> callback) {
    return new DefaultReportAnalysisThread(callback);
  }

  public void setContainingPanel(JPanel containingPanel) {
    _containingPanel = containingPanel;
    // The open dialog is hidden and its content pane, assumed to be a JPanel, is moved into the
    // new panel.
    if (_recentDialog != null) {
      JPanel contentPanel = (JPanel)_recentDialog.getContentPane();
      _recentDialog.setVisible(false);
      updatePanelContents(contentPanel);
    }
  }

  protected GuiProgressDialog setUpProgressReporting(SwingWorker<T, V> analysisThread) {
    // Progress runs on a 0 to 100 scale, matching the clamping in updateProgress.
    final GuiProgressDialog progressBar = new GuiProgressDialog("Performing analysis for " + getReportName(), 0, 100);

    analysisThread.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        if ("state".equals(evt.getPropertyName())) {
          if (SwingWorker.StateValue.STARTED.equals(evt.getNewValue())) {
            progressBar.setTotalProgress(0);
          }
          if (SwingWorker.StateValue.DONE.equals(evt.getNewValue())) {
            // DONE forces the bar to 100 before hiding it, even if the worker never reported
            // progress.
            progressBar.setTotalProgress(100);
            // hide the progress dialog
            progressBar.setVisible(false);
          }
        }
        if ("progress".equals(evt.getPropertyName())) {
          // "progress" events come from setProgress, which updateProgress feeds only values from 0
          // to 100.
          progressBar.setTotalProgress((Integer) evt.getNewValue());
        }
      }
    });

    // Showing is deferred to the event thread, so generateReport returns without waiting for the
    // dialog.
    SwingUtilities.invokeLater(new Runnable(){
      public void run() {
        progressBar.setVisible(true);
      }
    });
    return progressBar;
  }

  protected class DefaultReportAnalysisThread extends SwingWorker<T, V> {

    protected Callback<T> _callback;

    protected DefaultReportAnalysisThread(Callback<T> callback) {
      _callback = callback;
    }

    protected T doInBackground() throws Exception {
      // The worker passes itself so the subclass can call updateProgress on it.
      return performBackgroundProcessing(this);
    }

    protected void done() {
      try {
        // get() rethrows any background exception wrapped in an ExecutionException. That
        // exception, and any exception thrown by the callback, goes to the client exception
        // handler. A null result skips the callback.
        T toDisplay = get();
        if (toDisplay != null) {
          _callback.callback(toDisplay);
        }
      } catch (Exception e) {
        CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT).handleException(e);
      }
    }

    // for use by real implementations in performBackgroundProcessing
    public void updateProgress(Integer progress) {
      // Clamps to 0 to 100: null gives 0, -5 gives 0, 150 gives 100 and 42 stays 42.
      if (progress == null) {
        setProgress(0);
        return;
      }
      if (progress < 0) {
        setProgress(0);
      } else if (progress > 100) {
        setProgress(100);
      } else {
        setProgress(progress);
      }
    }
  }

  protected abstract class AbstractDisplayCallback implements Callback<T> {
    public void callback(T analysisResults) {
      JComponent toDisplay = getComponentToDisplay(analysisResults);
      // A null component means nothing is displayed.
      if (toDisplay == null) {
        return;
      }
      displayResults(toDisplay);
    }

    protected abstract JComponent getComponentToDisplay(T analysisResults);
  }

  protected class DefaultDisplayCallback extends AbstractDisplayCallback {
    // todo: figure out how to avoid unchecked here
    // todo: better - do T extends JComponent if possible
    @SuppressWarnings({"unchecked"})
    protected JComponent getComponentToDisplay(T analysisResults) {
      // A result that isn't a JComponent throws ClassCastException, which the catch in done()
      // hands to the exception handler.
      return (JComponent) analysisResults;
    }
  }

  // override this
  @SuppressWarnings({"unchecked"})
  protected T performBackgroundProcessing(SwingWorker<T, V> worker) {
    // Returning null makes done() skip the callback, so nothing is displayed.
    return null;
  }

  protected void displayResults(JComponent toDisplay) {
    // Without a GUI the result is discarded.
    if (!GuiFacade.hasGui()) {
      return;
    }
    if (_containingPanel != null) {
      updatePanelContents(toDisplay);
      return;
    }
    JDialog dlg = createDialog(toDisplay);
    if (dlg != null) {
      dlg.setVisible(true);
      dlg.setTitle(getReportName());
    }
  }

  protected void updatePanelContents(JComponent toDisplay) {
    _containingPanel.removeAll();
    _containingPanel.add(toDisplay);
    _containingPanel.invalidate();
    _containingPanel.validate();
  }

  protected JDialog createDialog(JComponent toDisplay) {
    // The window size limit is applied only when no earlier dialog was open, so a replacement
    // dialog skips it.
    boolean hadDisplayOpen = false;
    if (_enforceSingleDialog && (_recentDialog != null)) {
      hadDisplayOpen = true;
      if (_recentDialog instanceof PositionMemoryDialog) {
        ((PositionMemoryDialog) _recentDialog).saveDialogState();
      }
      // The old dialog is only hidden, so windowClosed doesn't fire for it; its reference is
      // overwritten below.
      _recentDialog.setVisible(false);
    }

    PositionMemoryDialog dlg = new PositionMemoryDialog(DialogManager.getInstance().requestDialogParent(), toDisplay, _savedBounds);
    if (!hadDisplayOpen) {
      GuiUtil.limitWindowSize(dlg);
    }
    dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    // Both events call notifyDialogClosed, so a user close and a direct dispose() each clear the
    // reference. The second call finds a different or null reference and does nothing.
    dlg.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        notifyDialogClosed((JDialog) e.getComponent());
      }
      // nobody stops us from calling dlg.dispose()
      public void windowClosed(WindowEvent e) {
        notifyDialogClosed((JDialog) e.getComponent());
      }
    });

    _recentDialog = dlg;
    return dlg;
  }

  protected void notifyDialogClosed(JDialog dialog) {
    // Identity check: closing an older, replaced dialog leaves the reference to the current one
    // intact.
    if (_recentDialog == dialog) {
      _recentDialog = null;
    }
  }


  /**
   * 0.75 days gives 0 days and 64800 seconds, which prints "18 hours". A duration under half a
   * second gives an empty string.
   */
  protected String daysDurationToString(double daysDuration) {
    int days = (int) daysDuration;
    // Works on the fractional day: 1.5 days gives days 1, hours 12, minutes 0, seconds 0, printed
    // as "1 day 12 hours".
    // The fractional day is rounded to whole seconds once and then split, so no part is negative.
    int fractionSeconds = (int) Math.round((daysDuration - days) * 24 * 3600);
    int hours = fractionSeconds / 3600;
    int minutes = fractionSeconds % 3600 / 60;
    int seconds = fractionSeconds % 60;

    StringBuilder sb = new StringBuilder();
    // Each part appears only when positive, and a space is added only after an earlier part.
    // Exactly 1 takes the singular form.
    if (days > 0) {
      sb.append(days).append(days > 1 ? " days" : " day");
    }
    if (hours > 0) {
      if (days > 0) {
        sb.append(" ");
      }
      sb.append(hours).append(hours > 1 ? " hours" : " hour");
    }
    if (minutes > 0) {
      if (days > 0 || hours > 0) {
        sb.append(" ");
      }
      sb.append(minutes).append(minutes > 1 ? " minutes" : " minute");
    }
    if (seconds > 0) {
      if (days > 0 || hours > 0 || minutes > 0) {
        sb.append(" ");
      }
      sb.append(seconds).append(seconds > 1 ? " seconds" : " second");
    }
    return sb.toString();
  }
}
