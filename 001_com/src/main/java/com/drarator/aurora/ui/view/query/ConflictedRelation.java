/*
 * Compares whether the subject takes part in any conflict of the given type, or any type for
 * "any", with the target Boolean.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.model.conflicts.Conflict;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

public class ConflictedRelation extends QueryRelation {

    public final static String ANY = "any";
    private final String _conflictType;

    public ConflictedRelation(String conflictType) {
        _conflictType = conflictType;
    }

    @Override
    public boolean meetsRelation(Identifier subject, String propertyName, Object targetVal, Object candidate) {
        // Only Boolean.TRUE counts as true; null or any other value counts as false.
        boolean target = Boolean.TRUE.equals(targetVal);
        @SuppressWarnings("unchecked")
        List<Conflict> conflicts = (List<Conflict>) candidate;
        if (conflicts != null) {
            for (Conflict conflict : conflicts) {
                if (isAny() || _conflictType.equals(conflict.getDescriptiveType())) {
                    if (conflict.getConflictParticipants() != null) {
                        for (Identifier conflicted : conflict.getConflictParticipants()) {
                            // Found with target true gives true, and found with target false gives
                            // false; a subject that is never found, including with a null list,
                            // passes only when the target is false.
                            if (subject.equals(conflicted))
                                return target;
                        }
                    }
                }
            }
        }
        // we have now determined that the element is not in a conflict
        if (target)
            return false;
        else
            return true;
    }

    private boolean isAny() {
        return ANY.equals(_conflictType);
    }
}
