/*
 * Checks, for each temporal constraint, that its max offset is not below its offset. The base step
 * is set up for the "constraint" element kind and calls isValidForScheduling on each element.
 * Elements that are not constraints, and constraints without a max offset, pass. A failing
 * constraint adds a row to the error results and returns false. The row holds name, relation,
 * offset and max offset, matching the four columns that MaxOffsetAnalysisResults declares. No
 * warning results are created.
 */
package com.drarator.boeing.analysis.errorchecking.preschedule;

import com.drarator.aurora.functions.analysis.preschedule.AnalysisResults;
import com.drarator.aurora.functions.analysis.preschedule.ModelElementVerificationStep;
import com.drarator.aurora.functions.analysis.preschedule.SchedulingPreprocessor;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.TemporalConstraint;

import java.util.Arrays;

/**
 * Verifies the temporal constraints that carry a "max offset": the max offset may not be smaller
 * than the constraint's offset, or no placement can satisfy the constraint.
 */
public class MaxOffsetConstraintVerification extends ModelElementVerificationStep {

  public MaxOffsetConstraintVerification(SchedulingPreprocessor preprocessor) {
    super(preprocessor, Arrays.asList("constraint"), true);
  }

  @Override
  public boolean isValidForScheduling(ModelElement element) {
    if(!(element instanceof TemporalConstraint)) {
      return true;
    }
    TemporalConstraint constraint = (TemporalConstraint)element;
    Double maxOffset = constraint.getProperties().getMaxOffset();
    // Constraints without a max offset are not bounded and always pass.
    if(maxOffset == null) {
      return true;
    }
    // A missing offset counts as 0.0, so a max offset of -2 with no offset fails, while a max
    // offset of 0 passes.
    double offset = constraint.getOffset() == null ? 0.0 : constraint.getOffset().doubleValue();
    // The comparison is strict: offset 5 with max offset 5 passes, and offset 5 with max offset 3
    // fails.
    if(maxOffset.doubleValue() < offset) {
      // The order of the row values must match getResultColumnClasses and getResultColumnNames:
      // name, relation, offset as a double, then max offset.
      _errorResults.addResult(new AnalysisResults.BasicAnalysisResult(constraint.getId(),
          new Object[] {constraint.getName(), constraint.getRelation(), offset, maxOffset}));
      return false;
    }
    return true;
  }

  @Override
  protected AnalysisResults createErrorAnalysisResults() {
    return new MaxOffsetAnalysisResults();
  }

  @Override
  protected AnalysisResults createWarningAnalysisResults() {
    return null;
  }

  @Override
  public String getName() {
    return "Max Offset Constraint Verification";
  }

  /**
   * The error results are reported as blocking through isError returning true; column classes and
   * names are index-aligned with the row arrays built in isValidForScheduling.
   */
  private static class MaxOffsetAnalysisResults extends AnalysisResults {
    private static final long serialVersionUID = 6170933485220181187L;

    @Override
    public boolean isError() {
      return true;
    }

    @Override
    public String getResultName() {
      return "Max Offset Smaller Than Offset";
    }

    @Override
    public String getDescription() {
      return "Listed constraint(s) have a max offset that is smaller than their offset";
    }

    @Override
    public Class<?>[] getResultColumnClasses() {
      return new Class<?>[] {String.class, String.class, Double.class, Double.class};
    }

    @Override
    public String[] getResultColumnNames() {
      return new String[] {"Name", "Relation", "Offset", "Max Offset"};
    }
  }
}
