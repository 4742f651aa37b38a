/*
 * Holds one temporal constraint toward another task: direction, relation, qualifier, offsets,
 * importance and an active flag.
 */
package com.drarator.aurora.model.json;

import com.drarator.aurora.domain.api.impl.AuroraInterfaceImpl;
import com.drarator.aurora.util.identifiers.Identifier;
import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AuroraJSONTemporalConstraint implements JSONPropertyCustomizable {

    /**
     * Fixed to TEMPORAL_CONSTRAINT; no getter or setter is generated.
     */
    @Getter(AccessLevel.NONE)
    protected final AuroraJSONType type = AuroraJSONType.TEMPORAL_CONSTRAINT;
    protected String id;
    protected String otherTaskId;
    protected String otherTaskName;
    protected Direction direction;
    protected ConstraintRelation relation;
    protected ConstraintQualifier qualifier;
    protected Double offset;
    /**
     * Lombok makes no getter for maxOffset; it keeps its setter.
     */
    @Getter(AccessLevel.NONE)
    protected Double maxOffset;
    protected Double importance;
    @Getter(AccessLevel.NONE)
    protected Boolean active;

    /**
     * Written by hand so the Boolean flag reads as isActive; it returns null when never set.
     */
    public Boolean isActive() {
        return active;
    }

    @Override
    public void importCustomProperties(Identifier id, AuroraInterfaceImpl api) {

    }

    public enum ConstraintQualifier {EQ, LEQ, GEQ}
    public enum Direction { FORWARD, REVERSE }
    public enum ConstraintRelation { FF, FS, SF, SS }

}
