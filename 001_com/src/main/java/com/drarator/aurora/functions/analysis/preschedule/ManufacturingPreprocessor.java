/*
 * Builds the ordered list of pre-scheduling checks for manufacturing schedules by appending steps
 * after the ones the superclass registers. Each step is constructed with this preprocessor as its
 * owner, so it reaches the domain model and settings through it. The resource requirement verifier
 * and the exclusivity step come from overridable factory methods, which lets a subclass replace
 * them. Returning true from usePrimaryIdentifierProperty adds a primary identifier column to
 * result tables such as the capacity-violation table in ResourceRequirementVerifier.
 */
package com.drarator.aurora.functions.analysis.preschedule;

import com.drarator.aurora.util.ConfigObject;
import com.drarator.boeing.analysis.errorchecking.preschedule.ActualsAutoFillStep;
import com.drarator.boeing.analysis.errorchecking.preschedule.CapacityChangeConstraintChecker;
import com.drarator.boeing.analysis.errorchecking.preschedule.CompletedJobVerificationPreprocessor;
import com.drarator.boeing.analysis.errorchecking.preschedule.ExclusivityPreprocessingStep;
import com.drarator.boeing.analysis.errorchecking.preschedule.FlowDateChecker;
import com.drarator.boeing.analysis.errorchecking.preschedule.MaxOffsetConstraintVerification;

public class ManufacturingPreprocessor extends SchedulingPreprocessor {

    public ManufacturingPreprocessor(ConfigObject config) {
        super(config);
    }

    @Override
    protected void initializePreprocessingSteps() {
        // Superclass steps are registered first, so every step added below runs after them, in the
        // order added.
        super.initializePreprocessingSteps();

        addStep(new DependencyCycleCheckPreprocessingStep(this));
        addStep(new FlowDateChecker(this));
        addStep(new CapacityChangeConstraintChecker(this));
        addStep(new RsrcReqMultiComboConsistencyCheck(this));
        addStep(new EarlyStartLateEndNullCheck(this));
        addStep(new EarlyStartBeforeLateEndCheck(this));
        // Obtained through the overridable factory, so a subclass can substitute its own verifier
        // class.
        ResourceRequirementVerifier reqVerifier = createResourceRequirementVerifier();
        if (reqVerifier != null) { // a null verifier turns this check off
            addStep(reqVerifier);
        }
        addStep(new ConcurrentActivityVerifier(this));
        addStep(new ExactConstrainedConcurrentActivityVerifier(this));
        addStep(new ExactConstraintFeasibilityVerifier(this), false);
        addStep(new BreakAcrossFeasibilityVerifier(this));
        addStep(new ActualsAutoFillStep(this));
        addStep(new CompletedJobVerificationPreprocessor(this));
        addStep(new UnknownDurationChecker(this, true));
        addStep(new MaxOffsetConstraintVerification(this));
        addStep(new SelfRefLoopCheck(this));

        addStep(createExclusivityPreprocessingStep(), false);
    }

    /**
     * Returns a new instance of the resource requirement verifier class.  Subclasses
     * can override this to alter the class used but still enforce resource requirements.
     * If null is returned then requirements are not enforced by the analysis
     */
    public ResourceRequirementVerifier createResourceRequirementVerifier() {
        return new ResourceRequirementVerifier(this);
    }

    /**
     * Steps read this flag when they build result tables, so every row gets the element's primary
     * identifier as an extra first column.
     */
    @Override
    public boolean usePrimaryIdentifierProperty() {
        return true;
    }

    /**
     * Overridable factory for the final step; whatever it returns is added with the false flag
     * above.
     */
    protected ExclusivityPreprocessingStep createExclusivityPreprocessingStep() {
        return new ExclusivityPreprocessingStep(this);
    }
}
