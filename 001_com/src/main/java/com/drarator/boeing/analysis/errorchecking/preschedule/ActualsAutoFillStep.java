/*
 * Pre-scheduling step that fills in missing actual starts. For each Boeing job not marked
 * "Canceled" that has an actual end but no actual start, it records a warning row and sends an
 * EditActivity rule message setting actual start to actual end. activityIsValidForScheduling
 * returns true on every path, so the step never rejects an activity. Only warning results exist:
 * createErrorAnalysisResults returns null. Each warning row holds IP number, name and actual end
 * date.
 */
package com.drarator.boeing.analysis.errorchecking.preschedule;

import com.drarator.aurora.functions.analysis.preschedule.ActivityInstanceVerificationStep;
import com.drarator.aurora.functions.analysis.preschedule.AnalysisResults;
import com.drarator.aurora.functions.analysis.preschedule.SchedulingPreprocessor;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.rules.EditActivity;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.BoeingJob;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActualsAutoFillStep extends ActivityInstanceVerificationStep {

  public ActualsAutoFillStep(SchedulingPreprocessor preprocessor) {
    super(preprocessor);
  }

  @Override
  protected boolean activityIsValidForScheduling(Activity activity) {
    // Non-BoeingJob activities pass through unchecked. The check runs for its side effects only.
    if(activity instanceof BoeingJob) {
      checkActuals((BoeingJob)activity);
    }
    return true;
  }

  protected void checkActuals(BoeingJob job) {
    String status = job.getJobStatus();
    // Only the exact status "Canceled" skips the job; any other status, or none, proceeds.
    if(status != null && "Canceled".equals(status)) {
      return;
    }
    ShaiCalendar actualEnd = job.getActualEnd();
    if(actualEnd == null) {
      return;
    }
    ShaiCalendar actualStart = job.getActualStart();
    // Only a job with an end and no start reaches the edit. For example, end set and start null
    // records a warning and makes actual start equal to actual end.
    if(actualStart != null) {
      return;
    }
    // The warning is recorded before the rule message is sent, so it appears even if sending
    // fails. Such failures are printed and swallowed, letting preprocessing continue.
    getWarningAnalysisResults().addResult(job.getId(), job.getIpNumber(), job.getName(), actualEnd);
    // The cast assumes the curator's rule action handler is a SchedulingRuleActionHandler.
    SchedulingRuleActionHandler srah = (SchedulingRuleActionHandler)getDomainModel().getAppCurator().getRuleActionHandler();
    Map<String, Object> params = new HashMap<String, Object>();
    params.put(EditActivity.ID_PROP, job.getId());
    List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>(1);
    slotsChanged.add(new AttributeValue("actual start", actualEnd));
    params.put(EditActivity.SLOTS_CHANGED_PROP, slotsChanged);
    try {
      srah.sendRuleMessage("EditActivity", params);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public ActualsAnalysisResults getWarningAnalysisResults() {
    // The cast holds because createWarningAnalysisResults supplies an ActualsAnalysisResults.
    return (ActualsAnalysisResults)super.getWarningAnalysisResults();
  }

  @Override
  protected AnalysisResults createErrorAnalysisResults() {
    return null;
  }

  @Override
  protected AnalysisResults createWarningAnalysisResults() {
    return new ActualsAnalysisResults();
  }

  protected static class ActualsAnalysisResults extends AnalysisResults {
    private static final long serialVersionUID = -4907843511441085542L;

    public ActualsAnalysisResults() {
    }

    @Override
    public boolean isError() {
      return false;
    }

    @Override
    public String getResultName() {
      return "Missing Actual Start Warning";
    }

    @Override
    public String getDescription() {
      return "Listed job(s) had actual end dates set but no actual start dates. The actual start dates have been set to equal the actual end dates.";
    }

    /**
     * Property order must match the column classes and names: IP number, name, actual end.
     */
    protected void addResult(Identifier id, String ipNumber, String name, ShaiCalendar endDate) {
      List<Object> properties = new ArrayList<Object>();
      properties.add(ipNumber);
      properties.add(name);
      properties.add(endDate);
      BasicAnalysisResult result = new BasicAnalysisResult(id, properties.toArray());
      addResult(result);
    }

    @Override
    public Class<?>[] getResultColumnClasses() {
      List<Class<?>> classes = new ArrayList<Class<?>>();
      classes.add(String.class);
      classes.add(String.class);
      classes.add(ShaiCalendar.class);
      return classes.toArray(new Class<?>[0]);
    }

    @Override
    public String[] getResultColumnNames() {
      List<String> columns = new ArrayList<String>();
      columns.add("IP Number");
      columns.add("Name");
      columns.add("Actual End Date");
      return columns.toArray(new String[0]);
    }
  }

  @Override
  public String getName() {
    return "Actuals Checker";
  }
}
