/*
 * Groups the conflicts found for a model into three lists: resource requirement conflicts,
 * temporal conflicts and all other conflicts.
 */
package com.drarator.aurora.model.json;

import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

@Getter
@Setter
public class AuroraJSONMetadata {

    protected List<AuroraJSONResourceRequirementConflict> resourceRequirementConflicts;
    protected List<AuroraJSONTemporalConflict> temporalConflicts;
    protected List<AuroraJSONConflict> otherConflicts;

    /**
     * Each list starts empty rather than null.
     */
    public AuroraJSONMetadata(){
        this.resourceRequirementConflicts = new ArrayList<>();
        this.temporalConflicts = new ArrayList<>();
        this.otherConflicts = new ArrayList<>();
    }


}
