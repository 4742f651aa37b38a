package com.drarator.aurora.model.json;

import lombok.Getter;
import lombok.Setter;

/**
 * A task taking part in a resource requirement conflict, with the quantity it requires.
 */
@Getter
@Setter
public class AuroraJSONResourceRequirementConflictTask {

    protected String id;
    protected String name;
    /**
     * This is the quantity this task requires of the conflict's resource; it is null if unset.
     */
    protected Double quantity;

}
