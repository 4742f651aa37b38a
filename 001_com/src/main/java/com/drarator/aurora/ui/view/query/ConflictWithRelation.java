/*
 * Decides whether the subject and the target identifier take part in the same conflict, among the
 * conflicts in the candidate list whose type matches the one given at construction.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.model.conflicts.Conflict;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

public class ConflictWithRelation extends QueryRelation {

    /**
     * "any" matches every conflict; any other value must equal the conflict's descriptive type.
     */
    private final String _conflictType;

    public ConflictWithRelation(String conflictType) {
        _conflictType = conflictType;
    }

    @Override
    public boolean meetsRelation(Identifier subject, String propertyName, Object targetVal, Object candidate) {
        @SuppressWarnings("unchecked")
        List<Conflict> conflicts = (List<Conflict>) candidate;
        // A null candidate list means no conflicts, so the relation fails.
        if (conflicts != null) {
            for (Conflict conflict : conflicts) {
                if (isAny() || _conflictType.equals(conflict.getDescriptiveType())) {
                    if (conflict.getConflictParticipants() != null) {
                        // The flags are reset for each conflict, so the subject and the target
                        // must both be found in one conflict.
                        boolean foundSubject = false;
                        boolean foundTarget = false;
                        for (Identifier conflicted : conflict.getConflictParticipants()) {
                            // Because of the else, a participant equal to the subject never sets
                            // foundTarget; when the subject equals the target, foundTarget stays
                            // false and the relation fails.
                            if (conflicted.equals(subject))
                                foundSubject = true;
                            else if (conflicted.equals(targetVal)) {
                                foundTarget = true;
                            }
                            if (foundSubject && foundTarget)
                                return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean isAny() {
        return "any".equals(_conflictType);
    }
}
