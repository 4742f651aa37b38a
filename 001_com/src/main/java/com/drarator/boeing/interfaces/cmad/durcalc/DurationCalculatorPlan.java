/*
 * Serializable value holder for one duration calculator plan, pairing an Integer id with a name;
 * the two-argument constructor routes through the setters, and toString renders both fields for
 * console output.
 */
package com.drarator.boeing.interfaces.cmad.durcalc;

import java.io.Serializable;

public class DurationCalculatorPlan implements Serializable
{
    private static final long serialVersionUID = 6973312643784064476L;

    public DurationCalculatorPlan() { }
    public DurationCalculatorPlan(Integer planId, String planName)
    {
        setPlanId(planId);
        setPlanName(planName);
    }
    
    public void setPlanId(Integer planId)
    {
        _planId = planId;
    }
    
    public Integer getPlanId()
    {
        return _planId;
    }
    
    public void setPlanName(String planName)
    {
        _planName = planName;
    }
    
    public String getPlanName()
    {
        return _planName;
    }
    
    @Override
    public String toString()
    {
        return "duration calculator: id=" + _planId + ",name=" + _planName;
    }
    
    /**
     * Both fields stay null when the no-argument constructor is used and no setter is called.
     */
    protected Integer _planId;
    protected String _planName;
}
