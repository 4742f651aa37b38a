/*
 * Narrows which constraints count as direct-predecessor links in critical chain analysis:
 * finish-to-start links pass a date check before reaching the base finder, and every other
 * relation goes straight through. Overlap tolerance is fixed at construction.
 */
package com.drarator.boeing.analysis.scheduling.execution.ccpm;

import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.analysis.scheduling.AnalysisNeighborFinder;
import com.drarator.boeing.analysis.scheduling.element.AnalysisConstraint;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainActivity;

import java.util.List;

public class CriticalChainAnalysisNeighborFinder extends AnalysisNeighborFinder<CriticalChainActivity> {

    private final boolean _allowOverlap;

    public CriticalChainAnalysisNeighborFinder(boolean allowOverlap) {
        _allowOverlap = allowOverlap;
    }

    @Override
    protected void addDirectPred(AnalysisConstraint<CriticalChainActivity> constraint,
            CriticalChainActivity possiblePred, CriticalChainActivity succ, List<CriticalChainActivity> list) {
        AnalysisConstraint.RelationT rel = constraint.getRelation();
        if (rel == AnalysisConstraint.RelationT.FS) {
            ShaiCalendar predEnd = possiblePred.getEndDate();
            // Short-circuit order matters: with the static CHECK_CONSTRAINT_ACCURACY off, the end
            // date is never read, so a predecessor without one is still added; with it on, a null
            // end date rejects the link before after() is called, and otherwise the predecessor
            // must not end after the successor's start unless overlap is allowed.
            if (!CriticalChainAnalyzer.CHECK_CONSTRAINT_ACCURACY
                    || predEnd != null && (_allowOverlap || !predEnd.after(succ.getStartDate()))) {
                super.addDirectPred(constraint, possiblePred, succ, list);
            }
        }
        else {
            super.addDirectPred(constraint, possiblePred, succ, list);
        }
    }
}
