package com.drarator.aurora.ui.view.reports;

/**
 * Receives progress updates of type T from a long-running report generation.
 */
public interface ProgressReportInterface<T> {
    /**
     * Set the representation of the progress of the long running activity that
     * generates this report.
     * @param progress The progress
     */
    public void setProgress(T progress);
}
