/*
 * Extends the base Activity with a property map of its own: nearly every accessor forwards to
 * BoeingActivityPropertyMap, which createPropertyMap supplies and getProperties casts back to. The
 * IP number serves as the primary identifier, becoming a single space when it is blank. The
 * remaining methods estimate labor headcount from a CoreModel. Once start and end dates exist they
 * sum labor over actual resource assignments; otherwise they take the largest labor total among
 * active requirement combinations.
 */
package com.drarator.boeing.model.elements;

import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.model.CoreModel;
import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.properties.BoeingActivityPropertyMap;
import com.drarator.boeing.model.exclusivity.Exclusivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BoeingActivity extends Activity 
{		
	static final long serialVersionUID = -2345485715779232595L;

	public BoeingActivity()
	{
		
	}
	
	public BoeingActivity(boolean createProperties) 
	{
		super(createProperties);
	}

	/**
	 * The map created here is the type that getProperties casts to.
	 */
	protected PropertyMap createPropertyMap() 
	{
		return(new BoeingActivityPropertyMap());
	}
	
	/**
	 * Accepts only BoeingActivityPropertyMap, matching the cast in getProperties.
	 */
	protected boolean isCorrectType(PropertyMap properties)
	{
		return(properties instanceof BoeingActivityPropertyMap);
	}
	
	/**
	 * Casts the inherited _properties field, so a map of any other type throws ClassCastException
	 * here and in every accessor that forwards through it.
	 */
	public BoeingActivityPropertyMap getProperties()
	{
		return((BoeingActivityPropertyMap)_properties);
	}
	
	protected void addProperties() 
	{
		super.addProperties();
	}
	
	public BoeingActivity(Identifier id)
	{
		super(id);
	}
	
	public BoeingActivity(Identifier id, ObjectModel om)
	{
		super(id, om);
	}
	
	public BoeingActivity(Identifier id, PropertyMap propMap)
	{
		super(id, propMap);
	}
	
	/**
	 * Because it uses getIpNumber, the identifier is never null or empty.
	 */
	public String getPrimaryIdentifier() 
	{
		return(getIpNumber());
	}
	
	/**
	 * Returns the stored IP number, or a single space when it is null or empty. For example, null
	 * gives " " and "A12" stays "A12".
	 */
	public String getIpNumber()
	{
		String ipNumber = getProperties().getIpNumber();
		if((ipNumber == null) || ("".equals(ipNumber)))
			ipNumber = " ";
		return(ipNumber);
	}
	
	public void setIpNumber(String ipNumber)
	{
		getProperties().setIpNumber(ipNumber);
	}
	
	public String getBoeingId()
	{
		return(getProperties().getBoeingId());
	}
	
	public void setBoeingId(String id)
	{
		getProperties().setBoeingId(id);
	}
	
	/**
	 * Accessors from here down forward straight to the property map with no checks of their own;
	 * setScheduledOrder is the only one that converts its value.
	 */
	public Double getRisk()
	{
		return getProperties().getRisk();
	}
	
	public void setRisk(Double risk)
	{
		getProperties().setRisk(risk);
	}
	
	public Double getAggressiveDuration()
	{
		return getProperties().getAggressiveDuration();
	}
	
	public void setAggressiveDuration(Double duration)
	{
		getProperties().setAggressiveDuration(duration);
	}
	
	public Double getSafeDuration()
	{
		return getProperties().getSafeDuration();
	}
	
	public void setSafeDuration(Double duration)
	{
		getProperties().setSafeDuration(duration);
	}
	
	public String getScheduleMethod()
	{
		return(getProperties().getScheduleMethod());
	}
	
	public void setScheduleMethod(String method)
	{
		getProperties().setScheduleMethod(method);
	}
	
	public int getScheduledOrder()
	{
		return(getProperties().getScheduledOrder());
	}
	
	public void setScheduledOrder(Integer o)
	{
		// A null order is stored as 0, so an unset order and a zero order cannot be told apart
		// afterwards.
		getProperties().setScheduledOrder((o == null ? 0 : o));
	}

  public List<Identifier> getStartDrivers()
  {
    return(getProperties().getStartDrivers());
  }

  public void setStartDrivers(List<Identifier> drivers)
  {
    getProperties().setStartDrivers(drivers);
  }

  public List<Identifier> getEndDrivers()
  {
    return(getProperties().getEndDrivers());
  }

  public void setEndDrivers(List<Identifier> drivers)
  {
    getProperties().setEndDrivers(drivers);
  }
	
	public Integer getFlowStartDate()
	{
		return(getProperties().getFlowStartDate());
	}
	
	public void setFlowStartDate(Integer flowStart)
	{
		getProperties().setFlowStartDate(flowStart);
	}
	
	public Integer getFlowEsd()
	{
		return(getProperties().getFlowEsd());
	}
	
	public void setFlowEsd(Integer flowStart)
	{
		getProperties().setFlowEsd(flowStart);
	}

	public Integer getFlowEndDate()
	{
		return(getProperties().getFlowEndDate());
	}
	
	public void setFlowEndDate(Integer flowEnd)
	{
		getProperties().setFlowEndDate(flowEnd);
	}	
	
	public Integer getFlowLed()
	{
		return(getProperties().getFlowLed());
	}
	
	public void setFlowLed(Integer flowEnd)
	{
		getProperties().setFlowLed(flowEnd);
	}	
	
	public Double getSlackTime()
	{
		return(getProperties().getSlackTime());
	}
	
	public void setSlackTime(Double slackTime)
	{
		getProperties().setSlackTime(slackTime);
	}
	
	public Double getForwardSlackTime()
	{
		return(getProperties().getForwardSlackTime());
	}
	
	public void setForwardSlackTime(Double slackTime)
	{
		getProperties().setForwardSlackTime(slackTime);
	}
	
	public Double getBackwardSlackTime()
	{
		return(getProperties().getBackwardSlackTime());
	}
	
	public void setBackwardSlackTime(Double slackTime)
	{
		getProperties().setBackwardSlackTime(slackTime);
	}
	
	public List<Identifier> getChainPredecessor()
	{
		return(getProperties().getChainPredecessor());
	}
	
	public void setChainPredecessor(List<Identifier> predecessor)
	{
		getProperties().setChainPredecessor(predecessor);
	}
	
	public List<Identifier> getChainSuccessor()
	{
		return(getProperties().getChainSuccessor());
	}
	
	public void setChainSuccessor(List<Identifier> successor)
	{
		getProperties().setChainSuccessor(successor);
	}
	
	public Boolean getIsBufferElement()
	{
		return(getProperties().getIsBufferElement());
	}
  
  public Boolean isVelocityAuthority()
  {
    return(getProperties().getIsVelocityAuthority());
  }
	
	public void setIsBufferElement(Boolean isBufferElement)
	{
		getProperties().setIsBufferElement(isBufferElement);
	}
	
	public Boolean getBreakAcrossShifts()
	{
		return(getProperties().getBreakAcrossShifts());
	}
	
	public void setBreakAcrossShifts(Boolean breakAcross)
	{
		getProperties().setBreakAcrossShifts(breakAcross);
	}
	
	public Boolean getBreakAcrossDays()
	{
		return(getProperties().getBreakAcrossDays());
	}
	
	public void setBreakAcrossDays(Boolean breakAcross)
	{
		getProperties().setBreakAcrossDays(breakAcross);
	}
	
	public Boolean getInterruptible()
	{
		return(getProperties().getInterruptible());
	}
	
	public void setInterruptible(Boolean interruptible)
	{
		getProperties().setInterruptible(interruptible);
	}
	
	public Double getMinimumDuration()
	{
		return(getProperties().getMinimumDuration());
	}
	
	public void setMinimumDuration(Double duration)
	{
		getProperties().setMinimumDuration(duration);
	}
	
	public List<Exclusivity> getExclusivity()
	{
		return(getProperties().getExclusivity());
	}
	
	public void setExclusivity(List<Exclusivity> exclusivity)
	{
		getProperties().setExclusivity(exclusivity);
	}
  	
	public List<BufferIncursionInfo> getBufferIncursionInfo()
	{
		return(getProperties().getBufferIncursionInfo());
	}
	
	public void setBufferIncursionInfo(List<BufferIncursionInfo> bii)
	{
		getProperties().setBufferIncursionInfo(bii);
	}
	
	public ShaiCalendar getBaselineStartDate()
	{
		return getProperties().getBaselineStartDate();
	}

	public void setBaselineStartDate(ShaiCalendar date)
	{
		getProperties().setBaselineStartDate(date);
	}
	
	public ShaiCalendar getBaselineEndDate()
	{
		return getProperties().getBaselineEndDate();
	}

	public void setBaselineEndDate(ShaiCalendar date)
	{
		getProperties().setBaselineEndDate(date);
	}
	
	public ShaiCalendar getStableStartDate()
	{
		return getProperties().getStableStartDate();
	}

	public void setStableStartDate(ShaiCalendar date)
	{
		getProperties().setStableStartDate(date);
	}
	
	public ShaiCalendar getStableEndDate()
	{
		return getProperties().getStableEndDate();
	}

	public void setStableEndDate(ShaiCalendar date)
	{
		getProperties().setStableEndDate(date);
	}
	
	public void setCompressedPercent(float percent)
	{
		getProperties().setCompressedPercent(percent);
	}
	
	public float getCompressedPercent()
	{
		return(getProperties().getCompressedPercent());
	}
	
	public Double getDirectSlackTime()
	{
		return(getProperties().getDirectSlackTime());
	}
	
	public void setDirectSlackTime(Double slackTime)
	{
		getProperties().setDirectSlackTime(slackTime);
	}
	
	public Double getTemporalSlackTime()
	{
		return(getProperties().getTemporalSlackTime());
	}
	
	public void setTemporalSlackTime(Double slackTime)
	{
		getProperties().setTemporalSlackTime(slackTime);
	}	

  /**
   * Chooses the method by whether the activity has both a start and an end date. If it has both,
   * it counts labor on the actual assignments; otherwise it estimates labor from the requirements.
   */
  @SuppressWarnings("unchecked")
  public double getLaborHeadcount(CoreModel model)
  {
    if ((getStartDate() != null) && (getEndDate() != null))
    {
      return(getLaborHeadcountByAssignments(model, getResourceAssignments()));
    }
    else
    {
      return(getLaborHeadcountByRequirements(model, getResourceRequirements()));
    }
  }

  /**
   * Sums the quantity of labor assignments, counting only the first assignment seen for each
   * resource id; a null list gives 0.
   */
  private double getLaborHeadcountByAssignments(CoreModel model, List<ResourceAssignment> assignments)
  {
    double labor = 0.0;

    if (assignments != null)
    {
      // Holds every resource id already visited, labor or not, so later assignments to the same
      // resource are skipped. For example, assignments (R1 labor, 2), (R1 labor, 3) and (R2 labor,
      // 1) give 2 + 1 = 3.
      Set<Identifier> checkedResources = new HashSet<Identifier>();
      for (ResourceAssignment assignment : assignments)
      {
        if (!checkedResources.contains(assignment.getResourceId()))
        {
          checkedResources.add(assignment.getResourceId());
          // Each assignment's resource id must resolve in the model, or the property lookup on the
          // null element throws NullPointerException.
          CoreElement resource = model.getCoreElement(assignment.getResourceId());
          if ("Labor".equals(resource.getPropertyValue("resource type")))
          {
            labor += assignment.getQuantity();
          }
        }
      }
    }

    return(labor);
  }

  /**
   * Returns the largest labor total among combinations rather than their sum. Inactive
   * combinations and combinations without requirements are skipped, and a null list gives 0.
   */
  public double getLaborHeadcountByRequirements(CoreModel model, List<ResourceCombination> requirements)
  {
    double maxLabor = 0;

    if (requirements != null)
    {
      for (ResourceCombination reqList : requirements)
      {
        if ((reqList.isActive()) && (reqList.hasRequirements()))
        {
          double labor = 0;
          for (Identifier requirementID : reqList.getRequirements())
          {
            CoreElement requirement = model.getCoreElement(requirementID);
            // The quantity is read and cast to Double before the labor test, so a non-Double
            // quantity throws ClassCastException even on a non-labor requirement.
            Double quantity = (Double)requirement.getPropertyValue("quantity");
            if (isLaborRequirement(model, requirement))
            {
              // A missing quantity counts as 0.
              labor += (quantity == null ? 0 : quantity.doubleValue());
            }
          }

          // For example, if one active combination needs 2 and 1 labor (total 3) and another needs
          // 4, the result is 4.
          maxLabor = Math.max(maxLabor, labor);
        }
      }
    }

    return(maxLabor);
  }

  /**
   * Resolves the id in the model and delegates to the element form.
   */
  public static boolean isLaborRequirement(CoreModel model, Identifier requirementID)
  {
    CoreElement requirement = model.getCoreElement(requirementID);
    return(isLaborRequirement(model, requirement));
  }

  /**
   * Judges the requirement by its "resource" property. It is labor when that property points to a
   * resource element whose resource type is "Labor", or to an element whose "resources" list
   * starts with a labor resource.
   */
  @SuppressWarnings("unchecked")
  public static boolean isLaborRequirement(CoreModel model, CoreElement requirement)
  {
    boolean isLaborRequirement = false;

    Identifier resourceOrSetID = (Identifier)requirement.getPropertyValue("resource");
    // The referenced element must exist, or the type check below throws NullPointerException.
    CoreElement resourceOrSet = model.getCoreElement(resourceOrSetID);
    if (("resource".equals(resourceOrSet.getElementType()))
        && ("Labor".equals(resourceOrSet.getPropertyValue("resource type"))))
    {
      isLaborRequirement = true;
    }
    else
    {
      // Any element that is not a labor resource is treated as a set, and only its first member is
      // checked. For example, [labor, machine] gives true but [machine, labor] gives false; a
      // missing or empty list gives false.
      List<Identifier> resourceIDs = (List<Identifier>)resourceOrSet.getPropertyValue("resources");
      if (resourceIDs != null)
      {
        if (resourceIDs.size() > 0)
        {
          if ("Labor".equals(model.getCoreElement(resourceIDs.get(0)).getPropertyValue("resource type")))
          {
            isLaborRequirement = true;
          }
        }
      }
    }

    return(isLaborRequirement);
  }
}
