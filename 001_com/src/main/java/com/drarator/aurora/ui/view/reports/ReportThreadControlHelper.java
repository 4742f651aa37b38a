package com.drarator.aurora.ui.view.reports;

import com.drarator.aurora.util.Callback;

import java.util.List;

/**
 * This class allows the caller to run the report and suspends the caller's thread
 * until the report results are delivered to the callback or the wait times out.
 * This is important to ensure that any post-report processing happens in a well-defined state.
 */
public class ReportThreadControlHelper {

  private final Object _lock = new Object();
  private boolean _replyReceived = false;

  public ReportThreadControlHelper() {
  }

  /**
   * Blocks the caller for up to 60 seconds. A reply arrives only if the report's configured
   * callback is a ReportCompletionNotifier.
   */
  public Report<?, ?> runReport(Report report) {

    // the report will notify us by calling notifyReportReady when it's done processing
    Callback<?> callback = report.getConfiguredCallback();
    if (callback instanceof ReportCompletionNotifier) {
      ((ReportCompletionNotifier) callback).setThreadHelper(ReportThreadControlHelper.this);
    }

    _replyReceived = false;
    long timeout = 60 * 1000;
    synchronized (_lock) {
      System.out.println("Will wait " +
        (timeout == 0 ? " indefinitely " : (timeout/1000) + " seconds ") + " for " +
        report.getReportName());
      // Called inside the lock, so a notifyReportReady from the event thread waits until wait()
      // releases the lock.
      report.generateReport(null);

      List<String> warnings = report.getWarnings();
      // Warnings mean the report could not run, so no reply will come.
      if (!warnings.isEmpty()) {
        return report;
      }

      // Returns null on timeout. Only one wait of the full timeout is made, and an interrupt
      // starts a new full-length wait.
      while (!_replyReceived) {
        try {
          _lock.wait(timeout);
          if (!_replyReceived) {
            System.out.println("No reply received; returning null");
            return null;
          }
          System.out.println(report.getReportName() + " completed");
        } catch (InterruptedException e) {
          continue;
        }
      }
      return report;
    }
  }

  protected void notifyReportReady() {
    synchronized (_lock) {
      _replyReceived = true;
      _lock.notifyAll();
    }
  }

  // all purpose callback for this procedure
  // you can create a specific instance of this and pass to report.setConfiguredCallback
  public static class ReportCompletionNotifier implements Callback<Object> {
    ReportThreadControlHelper _threadHelper;

    protected void setThreadHelper(ReportThreadControlHelper threadHelper) {
      _threadHelper = threadHelper;
    }

    /**
     * Notifies only once; the link to the helper is cleared after use.
     */
    public void callback(Object o) {
      if (_threadHelper != null) {
        _threadHelper.notifyReportReady();
        _threadHelper = null;
      }
    }
  }

}
