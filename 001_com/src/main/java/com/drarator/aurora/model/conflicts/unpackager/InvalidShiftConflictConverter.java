/*
 * Builds an InvalidShiftConflict from only the map's ordinal and schedulable element id. The map
 * must hold an Integer under "schedulableId", while a missing ordinal passes through as null.
 */
package com.drarator.aurora.model.conflicts.unpackager;

import com.drarator.aurora.model.conflicts.Conflict;
import com.drarator.aurora.model.conflicts.InvalidShiftConflict;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Map;

class InvalidShiftConflictConverter extends ConflictConverter {

    @Override
    protected Conflict createConflict(Map<String, Object> attribMap) {
        Integer ordinal = (Integer)attribMap.get("ordinal");
        Integer schedId = (Integer)attribMap.get("schedulableId");
        Identifier schedulableId = new Identifier(schedId.intValue());
        return new InvalidShiftConflict(ordinal, schedulableId);
    }

}
