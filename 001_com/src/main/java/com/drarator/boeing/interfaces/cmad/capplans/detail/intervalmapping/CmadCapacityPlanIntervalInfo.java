package com.drarator.boeing.interfaces.cmad.capplans.detail.intervalmapping;

import com.drarator.boeing.interfaces.cmad.capplans.detail.CmadCapacityInterval;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * A class used to hold information about a set of mappings for intervals of a capacity plan
 */
public class CmadCapacityPlanIntervalInfo implements Serializable
{
  private static final long serialVersionUID = -3805506608241927950L;

  //------------------------------------------------
  //Instance data
  //------------------------------------------------
  /** The capacity plan */
  protected int _capacityPlanId;
  /** The hash table which maps the interval names to the corresponding interval objects */
  protected HashMap<String, CmadCapacityInterval> _intervalMapping = new HashMap<String, CmadCapacityInterval>();
  
  
  
  /**
   * Builds a lookup keyed by interval name. When two intervals share a name the later one in the
   * list wins, and an empty list gives an empty mapping. The capacity plan id is never set here.
   */
  public static CmadCapacityPlanIntervalInfo constructCapacityPlanIntervalInfo(List<CmadCapacityInterval> intervals)
  {
    CmadCapacityPlanIntervalInfo compiledInfo = new CmadCapacityPlanIntervalInfo();
    
    for (CmadCapacityInterval interval : intervals)
    {
      compiledInfo._intervalMapping.put(interval.getIntervalName(), interval);
    }
    return compiledInfo;
  }
  
  
  /**
   * Returns null for a name that was not in the list the info was built from.
   */
  public CmadCapacityInterval getIntervalByName(String name)
  {
    return _intervalMapping.get(name);
  }
}
