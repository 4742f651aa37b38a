package com.drarator.aurora.ui.view.reports;

import com.drarator.aurora.messaging.AuroraMessage;

/**
 * A report type that can be triggered by a message.
 */
public interface IReport {
    /**
     * Generate the report and present it to the user. This may happen in a
     * variety of ways, such as displaying a dialog or saving the report to a file.
     * 
     * @param msg The message that requested the report.
     */
    public void generateReport(AuroraMessage msg);

    /**
     * @return the display name of this report type.
     */
    public String getReportName();
}
