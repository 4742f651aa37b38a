package com.drarator.aurora.model.json;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

@Getter
@Setter
public class AuroraJSONDailyRoutine {

    /**
     * The value is fixed per class: it is final, so Lombok makes no setter, and its getter is
     * turned off.
     */
    @Getter(AccessLevel.NONE)
    protected final AuroraJSONType type = AuroraJSONType.DAILY_ROUTINE;
    /**
     * The day of the week, e.g. "MONDAY".
     */
    protected String name;
    /**
     * Starts empty rather than null, so a day off has an empty list.
     */
    protected List<AuroraJSONShift> shifts = new ArrayList<>();

}
