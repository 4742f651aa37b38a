package com.drarator.aurora.model.json;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

/**
 * A resource over-subscribed by the tasks that require it at the same time.
 */
@Getter
@Setter
public class AuroraJSONResourceRequirementConflict extends AuroraJSONConflict {

    /**
     * This class has no type field of its own, so the inherited one reads CONFLICT here too.
     */
    protected String resourceId;
    protected String resourceName;
    protected Double resourceQuantity;
    /**
     * The tasks taking part, each with the quantity it requires.
     */
    protected List<AuroraJSONResourceRequirementConflictTask> tasks;

}
