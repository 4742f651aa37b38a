/*
 * Describes a conflict on one temporal constraint between two tasks, with each task's id, name,
 * start and end.
 */
package com.drarator.aurora.model.json;

import lombok.Getter;
import lombok.Setter;

import java.util.Date;

@Getter
@Setter
public class AuroraJSONTemporalConflict extends AuroraJSONConflict {

    protected String constraintId;
    protected String firstTaskId;
    protected String firstTaskName;
    protected Date firstTaskStart;
    protected Date firstTaskEnd;
    protected String secondTaskId;
    protected String secondTaskName;
    protected Date secondTaskStart;
    protected Date secondTaskEnd;
    /**
     * Reuses the constraint class's FF, FS, SF and SS relation values.
     */
    protected AuroraJSONTemporalConstraint.ConstraintRelation constraintRelation;

}
