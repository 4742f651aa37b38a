/*
 * Compares each activity's dates with those of the flow it belongs to, finding the flow in the
 * domain model through the activity's flow reference. The DateChecker hooks checkJobStart and
 * checkJobEnd both resolve the flow through getFlow. Each lets the activity pass when the flow or
 * either date is missing. Otherwise, on a violation, it adds one row to the error results and
 * returns false. Rows go into a FlowDateAnalysisResults, which only renames the description and
 * the two date columns. This check creates no warning results.
 */
package com.drarator.boeing.analysis.errorchecking.preschedule;

import com.drarator.aurora.functions.analysis.preschedule.AnalysisResults;
import com.drarator.aurora.functions.analysis.preschedule.DateChecker;
import com.drarator.aurora.functions.analysis.preschedule.SchedulingPreprocessor;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.util.ShaiCalendar;

/**
 * Checks the dates of each unfinished job against its flow: the job may not be constrained to
 * start before the flow's early start (an error that blocks scheduling), and a late end after
 * the flow's late end is reported as well.
 */
public class FlowDateChecker extends DateChecker {

  /**
   * Copies the preprocessor's primary-identifier setting onto the checker, so the results built
   * later in createErrorAnalysisResults can receive it.
   */
  public FlowDateChecker(SchedulingPreprocessor preprocessor) {
    super(preprocessor);
    setUseIdentifier(preprocessor.usePrimaryIdentifierProperty());
  }

  @Override
  protected AnalysisResults createErrorAnalysisResults() {
    return new FlowDateAnalysisResults(getName(), _useIdentifier);
  }

  @Override
  protected AnalysisResults createWarningAnalysisResults() {
    // Null because every finding of this check goes to the error results.
    return null;
  }

  @Override
  public String getName() {
    return "Flow Date Check";
  }

  /**
   * Resolves the activity's flow reference in the domain model and returns null when nothing is
   * found or the element is not a Flow; both checks treat null as nothing to compare.
   */
  protected Flow getFlow(Activity activity) {
    ModelElement flowEl = getDomainModel().getModelElement(activity.getFlow());
    return flowEl instanceof Flow ? (Flow)flowEl : null;
  }

  @Override
  protected boolean checkJobStart(Activity activity) {
    Flow flow = getFlow(activity);
    if(flow == null) {
      return true;
    }
    ShaiCalendar jobStart = activity.getEarlyStartDate();
    ShaiCalendar flowStart = flow.getEarlyStartDate();
    // The comparison is strict, so equal starts pass; a job early start on day 3 against a flow
    // early start on day 5 records a row with both dates and returns false.
    if(jobStart != null && flowStart != null && jobStart.before(flowStart)) {
      getErrorAnalysisResults().addResult(activity.getId(), activity.getPrimaryIdentifier(), activity.getName(),
          flow.getName(), "Early start is before the flow's early start", jobStart, flowStart);
      return false;
    }
    return true;
  }

  @Override
  protected boolean checkJobEnd(Activity activity) {
    Flow flow = getFlow(activity);
    if(flow == null) {
      return true;
    }
    ShaiCalendar jobEnd = activity.getLateEndDate();
    ShaiCalendar flowEnd = flow.getLateEndDate();
    // The comparison is strict here too, so a job late end equal to the flow late end passes; only
    // a later job end records a row.
    if(jobEnd != null && flowEnd != null && jobEnd.after(flowEnd)) {
      getErrorAnalysisResults().addResult(activity.getId(), activity.getPrimaryIdentifier(), activity.getName(),
          flow.getName(), "Late end is after the flow's late end", jobEnd, flowEnd);
      return false;
    }
    return true;
  }

  /**
   * Only changes labels; the row layout and the identifier option come from
   * DateChecker.DateAnalysisResults through the super constructor.
   */
  protected static class FlowDateAnalysisResults extends DateChecker.DateAnalysisResults {
    private static final long serialVersionUID = -3390467512018467123L;

    public FlowDateAnalysisResults(String name, boolean useIdentifier) {
      super(name, useIdentifier);
    }

    @Override
    public String getDescription() {
      return "Listed job(s) have dates outside the dates of their flow";
    }

    @Override
    protected String getDateColumn1() {
      return "Job Date";
    }

    @Override
    protected String getDateColumn2() {
      return "Flow Date";
    }
  }
}
