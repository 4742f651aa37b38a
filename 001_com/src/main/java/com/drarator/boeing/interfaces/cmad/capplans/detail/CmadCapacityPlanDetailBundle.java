/*
 * Pairs one capacity plan's interval info with its resource list in a single serializable holder.
 * The constructor keeps both references as passed, with no copying or null checks. Only the
 * resource list has a public getter; the interval info is read through the protected field.
 */
package com.drarator.boeing.interfaces.cmad.capplans.detail;

import com.drarator.boeing.interfaces.cmad.capplans.detail.intervalmapping.CmadCapacityPlanIntervalInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Represents a zipped together container of the detailed contents of a single
 * capacity plan: intervalInfo and resources.
 */
public class CmadCapacityPlanDetailBundle implements Serializable {

    private static final long serialVersionUID = -2883607196470117466L;


    //////////////////////////////////////////////////////////////////////////
    // PUBLIC METHODS ////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////


    public CmadCapacityPlanDetailBundle(CmadCapacityPlanIntervalInfo intervalInfo, List<CmadResource> resources) {
        _intervalInfo = intervalInfo;
        _resources = resources;
    }

    /**
     * Hands back the very list given to the constructor, so edits made through it change the
     * bundle's contents.
     */
    public List<CmadResource> getResources() {
        return _resources;
    }


    /////////////////////////////////////////////////////////////////////////
    // PRIVATE DATA MEMBERS ////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////


    protected CmadCapacityPlanIntervalInfo _intervalInfo;
    protected List<CmadResource> _resources;

}
