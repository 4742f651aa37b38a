/*
 * Records a resource name, a change quantity and the point of a job at which the resource's
 * capacity changes.
 */
package com.drarator.boeing.interfaces.cmad.jobimport;

/**
 * This class represents a capacity change of a resource at a job's start or end (the change point).
 */
public class CmadCapacityChangeConstraint extends CmadJobTableObject
{
    private static final long serialVersionUID = 6204303710658150591L;
    
    public void setResourceName(String resourceName) { _resourceName = resourceName; }
    public String getResourceName() { return _resourceName; }

    public void setResourceChangeQuantity(Double resourceAmountQuantity) { _resourceChangeQuantity = resourceAmountQuantity; }
    public Double getResourceChangeQuantity() { return _resourceChangeQuantity; }
    
    /**
     * Maps ON JOB START and ON JOB FINISH, in any letter case, to "scheduled start" and "scheduled
     * end"; any other value, including null, is printed and leaves the previous change point
     * unchanged.
     */
    public void setChangePoint(String changePoint)
    {
    	if ("ON JOB START".equalsIgnoreCase(changePoint))
    	{
    		_changePoint = "scheduled start";
    	}
    	else if ("ON JOB FINISH".equalsIgnoreCase(changePoint))
    	{
    		_changePoint = "scheduled end";
    	}
    	else
    	{
    		System.out.println("Unknown change point " + changePoint);
    	}
    }
    public String getChangePoint() { return _changePoint; }
    protected String _resourceName;
    protected Double _resourceChangeQuantity;
    protected String _changePoint;
}
