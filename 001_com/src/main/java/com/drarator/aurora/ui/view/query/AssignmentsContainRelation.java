/*
 * A query relation that holds when the candidate value is a list of resource assignments and at
 * least one assignment's resource id equals the target value.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Iterator;
import java.util.List;

public class AssignmentsContainRelation extends QueryRelation {
    @SuppressWarnings("unchecked")
	@Override
    public boolean meetsRelation(Identifier subject, String propertyName, Object targetVal, Object candidate) {
        if ((targetVal == null) || //null on left side is unconditionally unacceptable
                (!(candidate instanceof List))) { //not an assignment collection, reject
            return false;
        }
        List<?> allCandidates = (List<?>)candidate;

        // Only the first element's type is checked; an empty list passes here and ends false in
        // the loop, having no assignment to match.
        if (!allCandidates.isEmpty() && !(allCandidates.get(0) instanceof ResourceAssignment)) {
            return false;
        }
        ResourceAssignment currCandidate;
        for (Iterator<?> iterator=allCandidates.iterator(); iterator.hasNext(); ) {
            currCandidate = (ResourceAssignment)iterator.next();
            // Calling equals on targetVal, already known to be non-null, means a null resource id
            // gives no match instead of an exception.
            if (targetVal.equals(currCandidate.getResourceId())) {
                return true;
            }
        }
        return false;
    }

    public boolean allowsManualEntry() {
        return false;
    }

}
