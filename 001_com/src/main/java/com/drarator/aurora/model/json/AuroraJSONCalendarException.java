package com.drarator.aurora.model.json;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

/**
 * An exception to a calendar's standard routines. The export writes none yet, so only the node
 * kind is recorded.
 */
@Getter
@Setter
public class AuroraJSONCalendarException {

    @Getter(AccessLevel.NONE)
    protected final AuroraJSONType type = AuroraJSONType.CALENDAR_EXCEPTION;

}
