/*
 * Holds one calendar in JSON form: an id, a name, its standard daily routines and its exception
 * entries.
 */
package com.drarator.aurora.model.json;

import com.drarator.aurora.domain.api.impl.AuroraInterfaceImpl;
import com.drarator.aurora.util.identifiers.Identifier;
import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

@Getter
@Setter
public class AuroraJSONCalendar implements JSONPropertyCustomizable {

    /**
     * Fixed to CALENDAR; it is final, so Lombok adds no setter, and it has no getter.
     */
    @Getter(AccessLevel.NONE)
    protected final AuroraJSONType type = AuroraJSONType.CALENDAR;
    protected String id;
    protected String name;
    protected List<AuroraJSONDailyRoutine> standardRoutines;
    protected List<AuroraJSONCalendarException> exceptions;

    /**
     * Both lists start empty, so callers can add entries without null checks.
     */
    public AuroraJSONCalendar(){
        this.standardRoutines = new ArrayList<>();
        this.exceptions = new ArrayList<>();
    }

    @Override
    public void importCustomProperties(Identifier id, AuroraInterfaceImpl api) {

    }
}
