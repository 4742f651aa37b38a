package com.drarator.aurora.model.json;

import com.drarator.aurora.domain.api.impl.AuroraInterfaceImpl;
import com.drarator.aurora.util.identifiers.Identifier;
import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Getter
@Setter
public class AuroraJSONTask implements JSONPropertyCustomizable {

    @Getter(AccessLevel.NONE)
    protected final AuroraJSONType type = AuroraJSONType.TASK;
    protected String id;
    protected String name;
    protected String calendarId;
    protected String calendarName;
    /**
     * In days.
     */
    protected Double duration;
    /**
     * Dates stay null unless set, and duration, a Double, likewise stays null rather than 0.
     */
    protected Date earlyStart;
    protected Date lateEnd;
    protected Date scheduledStart;
    protected Date scheduledEnd;
    /**
     * Both lists start empty rather than null.
     */
    protected List<AuroraJSONResourceRequirement> resourceRequirements = new ArrayList<>();
    protected List<AuroraJSONTemporalConstraint> constraints = new ArrayList<>();

    /**
     * The base export has no custom properties for this element; domains that add some override
     * this.
     */
    @Override
    public void importCustomProperties(Identifier id, AuroraInterfaceImpl api) {

    }
}
