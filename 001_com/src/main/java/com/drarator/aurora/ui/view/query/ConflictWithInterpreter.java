/*
 * Turns a property that holds one Conflict into a single "conflict with" property of type
 * "Activity" whose value is a participant identifier.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.conflicts.Conflict;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

public class ConflictWithInterpreter implements QueryValueInterpreter {

    @Override
    public ElementProperty[] interpretValue(ElementProperty property) {
        Conflict conflict = (Conflict) property.getValue();
        if (conflict != null) {
            List<Identifier> conflictParticipants = conflict.getConflictParticipants();
            if (conflictParticipants != null) {
                // Returns on the first iteration, so only the first participant is used; a null
                // conflict, null participants or an empty list give an empty array.
                for (Identifier conflictParticipant : conflictParticipants) {
                    ElementProperty interprettedProperty = new ElementProperty("conflict with", "Activity", false,
                            conflictParticipant);
                    return new ElementProperty[] { interprettedProperty };
                }
            }
        }
        return new ElementProperty[] {};
    }

    @Override
    public TypeMultiplicity getInterpretedType(TypeMultiplicity type) {
        // The type is a single Activity whatever type is passed in.
        return new TypeMultiplicity("Activity", false);
    }

}
