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
public class AuroraJSONFlow implements JSONPropertyCustomizable {

    /**
     * The value is fixed per class: it is final, so Lombok makes no setter, and its getter is
     * turned off.
     */
    @Getter(AccessLevel.NONE)
    protected final AuroraJSONType type = AuroraJSONType.FLOW;
    protected String id;
    protected String name;
    /**
     * These two are fields separate from the scheduled start and end, and any of the four may be
     * null.
     */
    protected Date earlyStart;
    protected Date lateEnd;
    protected Date scheduledStart;
    protected Date scheduledEnd;
    /**
     * Starts empty rather than null, so a flow without tasks can be iterated without null checks.
     */
    protected List<AuroraJSONTask> tasks = new ArrayList<>();

    /**
     * The base export has no custom properties for this element; domains that add some override
     * this.
     */
    @Override
    public void importCustomProperties(Identifier id, AuroraInterfaceImpl api) {

    }
}
