package com.drarator.boeing.ui.integrations.cmpimport;

/**
 * Holds some properties used for the CMP import dialog.
 */
public interface CmpImportProperties
{
    /**
     * Name of the boolean element property that marks a job as chosen for import.
     */
    public static String SELECTED_PARAM = "import";
    /**
     * Name of the tabular column that shows each activity's constraint assessment.
     */
    public static String CONSTRAINT_PROBLEM_PARAM = "problem";

    /**
     * Declared from least to most severe; ActivityData ordering relies on this declaration order.
     */
    public static enum ConstraintProblem
    {
        NONE, INDIRECT, DIRECT;
    }

    public static enum ResolutionState
    {
        NONE,
        RESOLVED,
        IGNORED,
        PREDECESSORS_RESOLVED
    }
}
