package com.drarator.aurora.ui.view.find;

/**
 * A structure containing a set of options
 * for the {@link FindStrategy#find(String, FindParameters)}
 * method.
 */
public class FindParameters {

    /**
     * The direction in which to seek. 
     */
    public static enum Direction { FORWARD, BACKWARD }
    /** Whether to include the current cell in the search. */
    public static enum Inclusivity { INCLUDE_CURRENT, EXCLUDE_CURRENT }
    /**
     * Whether letters must match in case when comparing.
     */
    public static enum CaseHandling { MATCH_CASE, IGNORE_CASE };
    /** When the end is reached, whether to continue scanning or stop. */
    public static enum EndBehavior { STOP, RESTART }

    
    
    public FindParameters.Direction direction;
    public FindParameters.Inclusivity inclusivity;
    public FindParameters.CaseHandling caseHandling;
    public FindParameters.EndBehavior endBehavior;

    
    /**
     * Defaults: forward, current cell included, case sensitive, stop at the end.
     */
    public FindParameters() {
        direction = Direction.FORWARD;
        inclusivity = Inclusivity.INCLUDE_CURRENT;
        caseHandling = CaseHandling.MATCH_CASE;
        endBehavior = EndBehavior.STOP;
    }

    /**
     * Copy constructor; the enum fields are immutable, so the copy is independent of the model.
     */
    public FindParameters(FindParameters model) {
        direction = model.direction;
        inclusivity = model.inclusivity;
        caseHandling = model.caseHandling;
        endBehavior = model.endBehavior;
    }
}
