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
public class AuroraJSONResource implements JSONPropertyCustomizable {

    @Getter(AccessLevel.NONE)
    protected final AuroraJSONType type = AuroraJSONType.RESOURCE;
    protected String id;
    protected String name;
    protected String calendarId;
    protected String calendarName;
    /**
     * This is a Double, so an unset quantity stays null, unlike tracking, which is primitive and
     * defaults to false.
     */
    protected Double quantity;
    /**
     * Whether the resource is a tracking resource; false unless set.
     */
    protected boolean tracking;
    /**
     * Starts empty rather than null.
     */
    protected List<AuroraJSONCapacityRoutine> capacityRoutines = new ArrayList<>();

    /**
     * The base export has no custom properties for this element; domains that add some override
     * this.
     */
    @Override
    public void importCustomProperties(Identifier id, AuroraInterfaceImpl api) {

    }
}
