/*
 * Warns about zero-duration activities that match none of several exemptions. checkForWarnings
 * keeps only an exact duration of 0. passesValid0DurCriteria then tries each exemption in turn:
 * not a BoeingJob, job type "Milestone", status "Canceled", an "X" right after the sub-assembly in
 * the IP number, a user attribute named Milestone, or a new unreviewed job per NewJobVerifier.
 * Each activity that fails all of them adds a row of primary identifier, name and duration.
 */
package com.drarator.boeing.analysis.errorchecking.preschedule;

import com.drarator.aurora.functions.analysis.preschedule.AnalysisResults;
import com.drarator.aurora.functions.analysis.preschedule.SchedulingPreprocessor;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.BoeingJob;

import java.util.List;

public class BoeingDurationPropertyVerifier extends DurationPropertyVerifier {

  public BoeingDurationPropertyVerifier(SchedulingPreprocessor preprocessor) {
    super(preprocessor);
  }

  @Override
  protected AnalysisResults createWarningAnalysisResults() {
    return new MilestoneAnalysisResults();
  }

  @Override
  public MilestoneAnalysisResults getWarningAnalysisResults() {
    return (MilestoneAnalysisResults)_warningResults;
  }

  @Override
  protected void checkForWarnings(Activity activity, Double duration) {
    // Null and nonzero durations return early. The comparison unboxes, so only exactly 0.0
    // continues.
    if(duration == null || duration != 0.0d) {
      return;
    }
    if(!passesValid0DurCriteria(activity)) {
      getWarningAnalysisResults().addResult(activity.getId(), activity.getPrimaryIdentifier(), activity.getName(), duration);
    }
  }

  protected boolean passesValid0DurCriteria(Activity activity) {
    // Exemptions are checked in order, and the first one that holds returns true.
    if(!(activity instanceof BoeingJob)) {
      return true;
    }
    BoeingJob job = (BoeingJob)activity;
    if("Milestone".equals(job.getJobType())) {
      return true;
    }
    if("Canceled".equals(job.getJobStatus())) {
      return true;
    }
    if(ipIndicates0Dur(job)) {
      return true;
    }
    if(userAttributesIncludeMilestone(job)) {
      return true;
    }
    if(NewJobVerifier.isNewUnreviewed(activity)) {
      return true;
    }
    return false;
  }

  protected boolean ipIndicates0Dur(BoeingJob job) {
    // If IP Number includes the WPI start, followed by "X", it's a milestone activity, and duration 0 should be allowed
    String ipNumber = job.getIpNumber();
    if(ipNumber == null) {
      return false;
    }
    String wpi = job.getSubAssembly();
    if(wpi == null) {
      return false;
    }
    // Only the first occurrence of the sub-assembly is checked. For example, with sub-assembly
    // "AB", "12ABX3" gives index 2, xIndex 4 and 'X', so it is exempt. "12AB3" gives '3'. An IP
    // number ending in "AB" fails the bound check.
    int wpiIndex = ipNumber.indexOf(wpi);
    int xIndex = wpiIndex + wpi.length();
    if(wpiIndex != -1 && xIndex < ipNumber.length()) {
      String xIndexStr = ipNumber.substring(xIndex, xIndex + 1);
      if("X".equalsIgnoreCase(xIndexStr)) {
        return true;
      }
    }
    return false;
  }

  protected boolean userAttributesIncludeMilestone(BoeingJob job) {
    List<Pair<String, String>> attributes = job.getUserAttributes();
    if(attributes == null) {
      return false;
    }
    for(Pair<String, String> attribute : attributes) {
      // Only the attribute name is compared, ignoring case; its value is not used.
      if("Milestone".equalsIgnoreCase(attribute.getFirst())) {
        return true;
      }
    }
    return false;
  }

  protected static class MilestoneAnalysisResults extends AnalysisResults {
    private static final long serialVersionUID = -2259194440881717979L;

    @Override
    public boolean isError() {
      return false;
    }

    @Override
    public String getResultName() {
      return "Non-Milestone Warning";
    }

    @Override
    public String getDescription() {
      return "Listed job(s) have a duration of 0, but are neither milestones nor canceled";
    }

    protected void addResult(Identifier id, String ipNumber, String name, Double duration) {
      Object[] properties = new Object[] {ipNumber, name, duration};
      BasicAnalysisResult result = new BasicAnalysisResult(id, properties);
      addResult(result);
    }

    @Override
    public Class<?>[] getResultColumnClasses() {
      return COLUMN_CLASSES;
    }

    @Override
    public String[] getResultColumnNames() {
      return COLUMN_NAME;
    }

    /**
     * Column arrays follow the same order as addResult's properties.
     */
    Class<?>[] COLUMN_CLASSES = new Class<?>[] {String.class, String.class, Double.class};
    String[] COLUMN_NAME = new String[] {"IP Number", "Name", "Duration"};
  }
}
