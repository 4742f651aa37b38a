package com.drarator.aurora.model.json;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import java.util.Date;

/**
 * A conflict of the schedule: when it happens and what it is. Specific kinds of conflict add
 * their own details.
 */
@Getter
@Setter
public class AuroraJSONConflict {

    /**
     * The field is final, so subclasses inherit CONFLICT and cannot change it.
     */
    @Getter(AccessLevel.NONE)
    protected final AuroraJSONType type = AuroraJSONType.CONFLICT;
    protected Date start;
    protected Date end;
    protected String description;

}
