/*
 * Holds one CMAD capacity plan's id, name, resource type and description as read by
 * CmadResourceCapPlansAccessor, plus a detail bundle attached later. The bundle stays null until
 * CmadCapacityPlanDetailAccessor post-processes this plan, and toString returns only the name.
 */
package com.drarator.boeing.interfaces.cmad.capplans;

import com.drarator.boeing.interfaces.cmad.capplans.detail.CmadCapacityPlanDetailBundle;

import java.io.Serializable;

public class ResourceCapPlanCore implements Serializable {
    public ResourceCapPlanCore(int id, String name, String resourceType, String description) {
        _id = id;
        _name = name;
        _resourceType = resourceType;
        _description = description;
    }

    public int getId() {
        return (_id);
    }

    public String getName() {
        return (_name);
    }

    public String getDescription() {
        return (_description);
    }

    /**
     * Replaces any bundle set earlier; CmadCapacityPlanDetailAccessor calls this at the end of
     * post-processing.
     */
    public void setCapacityPlanDetail(CmadCapacityPlanDetailBundle detail) {
        _detail = detail;
    }

    public CmadCapacityPlanDetailBundle getCapacityPlanDetail() {
        return (_detail);
    }

    public String getResourceType() {
        return (_resourceType);
    }

    public String toString() {
        return (_name);
    }


    protected int _id;
    protected String _name;
    protected String _resourceType;

    protected String _description;

    protected CmadCapacityPlanDetailBundle _detail;

    private static final long serialVersionUID = 2833608735211572800L;
}
