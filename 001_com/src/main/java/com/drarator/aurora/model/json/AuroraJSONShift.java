package com.drarator.aurora.model.json;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AuroraJSONShift {

    @Getter(AccessLevel.NONE)
    protected final AuroraJSONType type = AuroraJSONType.SHIFT;
    protected String name;
    /**
     * Times in seconds from the start of the day; the duration in seconds.
     */
    protected double start;
    /**
     * These fields are primitive, so an unset end or duration is 0 rather than null.
     */
    protected double end;
    protected double duration;

}
