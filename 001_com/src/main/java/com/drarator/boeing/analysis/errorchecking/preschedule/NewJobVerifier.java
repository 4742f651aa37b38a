/*
 * Reports Boeing jobs whose status equals NEW_UNCONFIRMED as warnings during preschedule
 * verification. The step is set up for the "activity" element kind. isValidForScheduling returns
 * true for every element and adds a row for each matching job to the warning results. The row
 * holds the primary identifier and the name. No error results are created. isNewUnreviewed is
 * static, so the status test can be used without a verifier instance.
 */
package com.drarator.boeing.analysis.errorchecking.preschedule;

import com.drarator.aurora.functions.analysis.preschedule.AnalysisResults;
import com.drarator.aurora.functions.analysis.preschedule.ModelElementVerificationStep;
import com.drarator.aurora.functions.analysis.preschedule.SchedulingPreprocessor;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.boeing.model.elements.BoeingJob;
import com.drarator.boeing.model.elements.properties.BoeingJobProperties;

import java.util.Arrays;

/**
 * Warns about jobs whose status is still "New (Unreviewed)"; they are scheduled, but their data has
 * not been reviewed yet.
 */
public class NewJobVerifier extends ModelElementVerificationStep {

  public NewJobVerifier(SchedulingPreprocessor preprocessor) {
    super(preprocessor, Arrays.asList("activity"), true);
  }

  /**
   * True for a Boeing job whose status is "New (Unreviewed)".
   */
  public static boolean isNewUnreviewed(Activity activity) {
    // Activities that are not BoeingJob instances are never counted as new.
    if(!(activity instanceof BoeingJob)) {
      return false;
    }
    // The constant is the receiver of equals, so a null job status gives false rather than an
    // exception.
    return BoeingJobProperties.StatusOptions.NEW_UNCONFIRMED.equals(((BoeingJob)activity).getJobStatus());
  }

  @Override
  public boolean isValidForScheduling(ModelElement element) {
    // A new job only gives a warning; it never blocks scheduling.
    if(element instanceof Activity && isNewUnreviewed((Activity)element)) {
      Activity activity = (Activity)element;
      _warningResults.addResult(new AnalysisResults.BasicAnalysisResult(activity.getId(),
          new Object[] {activity.getPrimaryIdentifier(), activity.getName()}));
    }
    // True in every case, so this step can never block scheduling.
    return true;
  }

  @Override
  protected AnalysisResults createErrorAnalysisResults() {
    return null;
  }

  @Override
  protected AnalysisResults createWarningAnalysisResults() {
    return new NewJobAnalysisResults();
  }

  @Override
  public String getName() {
    return "New Job Check";
  }

  private static class NewJobAnalysisResults extends AnalysisResults {
    private static final long serialVersionUID = 4721136605127396641L;

    /**
     * False marks these rows as warnings.
     */
    @Override
    public boolean isError() {
      return false;
    }

    @Override
    public String getResultName() {
      return "New (Unreviewed) Jobs";
    }

    @Override
    public String getDescription() {
      return "Listed job(s) are new and have not been reviewed yet";
    }

    @Override
    public Class<?>[] getResultColumnClasses() {
      return new Class<?>[] {String.class, String.class};
    }

    @Override
    public String[] getResultColumnNames() {
      // The first header comes from the base class's getPrimaryIdColumn; each row's first value is
      // the activity's primary identifier, and the second is its name.
      return new String[] {getPrimaryIdColumn(), "Name"};
    }
  }
}
