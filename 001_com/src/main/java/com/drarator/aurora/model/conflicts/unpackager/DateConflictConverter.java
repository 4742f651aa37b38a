/*
 * Builds a DateViolationConflict for one schedulable element from the map's ordinal, element id,
 * start, end and early flag. It first looks the element up in the domain model so that buffer
 * elements produce no conflict. The map must contain both "schedulableId" and "early", because
 * both are unboxed.
 */
package com.drarator.aurora.model.conflicts.unpackager;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.conflicts.Conflict;
import com.drarator.aurora.model.conflicts.DateViolationConflict;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Map;

class DateConflictConverter extends ConflictConverter {

    @Override
    protected Conflict createConflict(Map<String, Object> attribMap) {
        Integer ordinal = (Integer)attribMap.get("ordinal");
        Integer schedId = (Integer)attribMap.get("schedulableId");
        ShaiCalendar start = (ShaiCalendar)attribMap.get("start");
        ShaiCalendar end = (ShaiCalendar)attribMap.get("end");
        Boolean early = (Boolean)attribMap.get("early");

        Identifier schedIdentifier = new Identifier(schedId.intValue());
        ModelElement el = CoreFacade.getDomainModel().getElement(schedIdentifier);
        // Buffer elements do not produce date conflicts
        if (el.hasProperty("is buffer element")) {
            Boolean isBuffer = (Boolean)el.getPropertyValue("is buffer element");
            if (isBuffer == null || !isBuffer) {
                return new DateViolationConflict(ordinal, schedIdentifier,
                        start, end, early.booleanValue());
            } else {
                return null;
            }
        }

        return new DateViolationConflict(ordinal, schedIdentifier, start, end, early.booleanValue());
    }

}
