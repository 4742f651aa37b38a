package com.drarator.aurora.functions.analysis.preschedule;

import com.drarator.aurora.model.SchedulingDomainModel;

/**
 * This class represents a step in a preprocessing pass.  Steps are run in
 * order.  Subprocesses should call <code>completeStep()</code> when they have
 * finished running.
 */
public abstract class PreprocessingStep {

    /** The preprocessor that we are running in. */
    private final SchedulingPreprocessor _preprocessor;

    protected AnalysisResults _errorResults;
    protected AnalysisResults _warningResults;
    private boolean _runDespiteFailure;

    /** Constructor - requires a reference to the owning preprocessor. */
    public PreprocessingStep(SchedulingPreprocessor preprocessor) {
        _preprocessor = preprocessor;
        // Steps run after an earlier failure unless setRunDespiteFailure(false) is called.
        _runDespiteFailure = true;
    }

    /**
     * Returns whether this step is critical.  Critical steps
     * must complete successfully before the scheduler can continue.
     */
    public boolean isCritical() { return false; }

    public SchedulingPreprocessor getPreprocessor() { return _preprocessor; }
    
    // convenience method
    public SchedulingDomainModel getDomainModel() { return getPreprocessor().getDomainModel(); }

    /** Reports the result of this step to the preprocessor. */
    protected void completeStep(boolean success) {
        // Hands control back to the preprocessor, which moves on to the next step; a step that
        // never calls this leaves the run stuck.
        _preprocessor.nextStep(success);
    }
    
    protected abstract void preprocess0();
    
    /** Returns a name descriptor for the step. */
    public abstract String getName();
    
    /**
     * Used by the analysis/checker to prepare this PreprocessingStep for another
     * analysis round.
     */
    public void prepareForAnalysisRound() {
        _errorResults = createErrorAnalysisResults();
        _warningResults = createWarningAnalysisResults();
    }
    
    protected abstract AnalysisResults createErrorAnalysisResults();
    protected abstract AnalysisResults createWarningAnalysisResults();
    
    /** @return the error results collected in the current analysis round
     */
    public AnalysisResults getErrorAnalysisResults() {
        return _errorResults;
    }
    
    public AnalysisResults getWarningAnalysisResults() {
        return _warningResults;
    }
    
    public void setRunDespiteFailure(boolean run) {
        _runDespiteFailure = run;
    }
    
    public boolean shouldRunDespiteFailure() {
        return _runDespiteFailure;
    }
}
