/*
 * Top-level JSON model: a name, its flows, resources and calendars, plus metadata listing
 * conflicts.
 */
package com.drarator.aurora.model.json;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

@Getter
@Setter
public class AuroraJSONModel {

    /**
     * Fixed to MODEL with no generated getter or setter.
     */
    @Getter(AccessLevel.NONE)
    protected final AuroraJSONType type = AuroraJSONType.MODEL;
    protected String name;
    protected List<AuroraJSONFlow> flows = new ArrayList<>();
    protected List<AuroraJSONResource> resources = new ArrayList<>();
    protected List<AuroraJSONCalendar> calendars = new ArrayList<>();
    /**
     * Unlike the lists, metadata starts null.
     */
    protected AuroraJSONMetadata metadata;

}
