/*
 * Treats the candidate as a list of constraint identifiers and looks each one up in the current
 * GUI data model. The relation holds when some constraint has the target at the end chosen at
 * construction: either end, the first element or the second element. E.g. for a constraint with
 * first X and second Y and target X, EITHER and PREDECESSORS match but SUCCESSORS does not.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

public class ConstrainedNeighborsContainRelation extends QueryRelation {

    /**
     * Chooses which end of each constraint is compared with the target: EITHER, PREDECESSORS
     * (first element) or SUCCESSORS (second element).
     */
    private final ConstrainedRelation.SetOfInterest _setOfInterest;

    /**
     * @param setOfInterest
     *            the set of interest. If we care about specifically constraints
     *            on which the element is the first part of the relation, use
     *            PREDECESSORS.
     */
    public ConstrainedNeighborsContainRelation(ConstrainedRelation.SetOfInterest setOfInterest) {
        _setOfInterest = setOfInterest;
    }

    @Override
    public boolean meetsRelation(Identifier subject, String propertyName, Object targetVal, Object candidate) {
        // A subject never relates to itself; subject must be non-null, because equals is called on
        // it.
        if (subject.equals(targetVal))
            return false;

        // Only the first list element's type is checked; a non-Identifier target, a non-list or an
        // empty list fails.
        if ((targetVal instanceof Identifier) && (candidate instanceof List) && (((List<?>) candidate).size() > 0)
                && ((((List<?>) candidate).get(0) instanceof Identifier))) {
            @SuppressWarnings("unchecked")
            List<Identifier> allCandidates = ((List<Identifier>) candidate);
            for (Identifier currCandidate : allCandidates) {
                // Each identifier must resolve to a constraint in the current data model; a
                // missing model or constraint raises a NullPointerException.
                ConstraintWrapper constraint = GuiFacade.getGuiDataModel().getConstraint(currCandidate);
                if (_setOfInterest.equals(ConstrainedRelation.SetOfInterest.EITHER)
                        && (constraint.getFirstElement().equals(targetVal) || constraint.getSecondElement().equals(
                                targetVal)))
                    return true;
                else if (_setOfInterest.equals(ConstrainedRelation.SetOfInterest.PREDECESSORS)
                        && constraint.getFirstElement().equals(targetVal))
                    return true;
                else if (_setOfInterest.equals(ConstrainedRelation.SetOfInterest.SUCCESSORS)
                        && constraint.getSecondElement().equals(targetVal))
                    return true;
            }
            return false;
        }
        else {
            return false;
        }
    }
}
