/*
 * Ergonomics requirement expressed as a resource requirement: the constructor fixes the resource
 * type to Ergonomics, and the ergonomics type and measurement are stored as resource name and
 * amount quantity.
 */
package com.drarator.boeing.interfaces.cmad.jobimport;

public class CmadJobErgo extends CmadJobResourceRequirement
{
    public CmadJobErgo()
    {
        setResourceType("Ergonomics");
    }

    static final long serialVersionUID = -8812990824880891650L;
    
    public void setErgonomicsType(String ergonomicsType) { setResourceName(ergonomicsType); }
    public String getErgonomicsType() { return getResourceName(); }

    public void setMeasurement(Double measurement) { setResourceAmountQuantity(measurement); }
    public Double getMeasurement() { return getResourceAmountQuantity(); }

}
