package com.drarator.boeing.ui.integrations.cmad.capacityplans;

import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.interfaces.cmad.capplans.ResourceCapPlanCore;
import com.drarator.boeing.interfaces.cmad.capplans.ResourceTypeDefinition;
import com.drarator.boeing.interfaces.cmad.capplans.detail.CmadResource;
import com.drarator.boeing.ui.integrations.cmad.CmadImportDefinition;
import com.drarator.boeing.ui.integrations.cmad.capacityplans.consistency.CapPlanConsistencyAnalyzer;

import java.util.HashMap;
import java.util.List;

/**
 * Keeps track of interface state for the CMAD capacity plan import process.
 */
public class CmadCapPlanImportDefinition extends CmadImportDefinition
{
	private static final long serialVersionUID = 2588487410383810349L;

	public CmadCapPlanImportDefinition(CapacityPlanSelectedListener capPlanListener)
	{
		super();
		_capacitySelectionListener = capPlanListener;
	}
	
	protected void setTypeEnabled(String resourceType, boolean isEnabled)
	{
		ResourceTypeDefinition def = getResourceTypeInfo(resourceType);
		if(def != null)
			def.setEnabled(isEnabled);
		System.out.println((isEnabled ? "enabled" : "disabled") + " " + resourceType);
	}

	/**
	 * Sets the selected capacity plan for the given resource type.
	 */
	protected void setSelectedCapacityPlan(String resourceType, ResourceCapPlanCore selectedPlan)
	{
		ResourceTypeDefinition def = getResourceTypeInfo(resourceType);
		if(def != null)
			def.setSelectedCapacityPlan(selectedPlan);
		System.out.println("Set selected capacity plan for " + resourceType + " to " 
				+ (def == null ? null : def.getSelectedCapacityPlan()));
		
		//Let the capacity selection listener know that action needs to be
		//taken on the change:
		_capacitySelectionListener.capacityPlanSelectionChanged(selectedPlan);
	}
	
	protected void setSelectedCalendar(String resourceType, Identifier cal)
	{
		ResourceTypeDefinition def = getResourceTypeInfo(resourceType);
		if(def != null)
			def.setCalendar(cal);
		
		System.out.println("Set selected calendar for " + resourceType + " to " + cal);
	}

	/**
	 * Sets the list of resource types that will be used declare as recognizable in
	 * CMAD throughout this definition.
	 */
	protected void setResourceTypes(List<ResourceTypeDefinition> resourceTypes)
	{
		_resourceTypes = resourceTypes;
	}

	/**
	 * Returns the definition of the given resource type, or null if it is not in this definition.
	 */
	protected ResourceTypeDefinition getResourceTypeInfo(String resourceType)
	{
		for(ResourceTypeDefinition def : _resourceTypes)
		{
			// Comparing with resourceType.equals means a null type throws, and the first matching
			// definition wins when types repeat.
			if(resourceType.equals(def.getType()))
				return def;
		}
		return null;
	}

	/**
	 * Returns the list of resource types to use in this definition.
	 */
	protected List<ResourceTypeDefinition> getResourceTypes()
	{
		return _resourceTypes;
	}

	/**
	 * Returns the list of capacity options associated with the given type, or null if none/not set
	 */
	protected List<ResourceCapPlanCore> getCapacityOptions(String resourceType)
	{
		// The option map is never created here, so until it is set every type has no options.
		if(_capacityOptionMap == null)
			return null;
		return _capacityOptionMap.get(resourceType);
	}
	/**
	 * Sets the consistency results for a particular resource
	 */
	protected void setConsistencyStatus(CmadResource resource, CapPlanConsistencyAnalyzer.ConsistencyStatus consistency)
	{
		// Results are keyed by the CmadResource itself, so they depend on its equals and hashCode,
		// and a replaced plan detail with new objects starts with no statuses.
		_consistencyResults.put(resource, consistency);
	}

	/**
	 * Retrieves the consistency results for a particular resource
	 */
	protected CapPlanConsistencyAnalyzer.ConsistencyStatus getConsistencyStatus(CmadResource resource)
	{
		return _consistencyResults.get(resource);
	}

	/**
	 * Replaces another capacity plan with the provided one within the local loaded option list.
	 */
	protected void updateCapacityOption(ResourceCapPlanCore capPlan)
	{
		// Unlike getCapacityOptions, this assumes the option map has been set.
		List<ResourceCapPlanCore> fellowOptions = _capacityOptionMap.get(capPlan.getResourceType());
		if(fellowOptions == null)
		{
			System.out.println("Could not find options for " + capPlan.getResourceType() + " to update");
			return;
		}

		//Finds the old plan's ID:
		int targetIndex = -1;
		int counter = 0;
		for(ResourceCapPlanCore option : fellowOptions)
		{
			// Ids are compared with ==, which matches equal values only if getId returns a
			// primitive.
			if(capPlan.getId() == option.getId())
			{
				targetIndex = counter;
				break;
			}
			counter++;
		}

		if(targetIndex == -1)
		{
			System.out.println("Could not find " + capPlan.getId() + " on list to perform replacement");
			return;
		}

		//Replaces the plan in the list with the provided new one:
		fellowOptions.remove(targetIndex);
		// Removing and then adding at the same index keeps the plan in its list position, so any
		// index-based selection still points to the same slot.
		fellowOptions.add(targetIndex, capPlan);
	}

	/**
	 * When the user selects a capacity plan, this listener is notified.
	 */
	CapacityPlanSelectedListener _capacitySelectionListener;

	/**
	 * The resource types applicable in this definition.
	 */
	List<ResourceTypeDefinition> _resourceTypes;

	/**
	 * The consistency checker runs off of the resources in a capacity plan and store the results
	 * of the consistency check procedure for user review. Keyed by the CmadResource
	 */
	protected HashMap<CmadResource, CapPlanConsistencyAnalyzer.ConsistencyStatus> _consistencyResults = new HashMap<CmadResource, CapPlanConsistencyAnalyzer.ConsistencyStatus>();

	/**
	 * The capacity plans available in CMAD, on a per-resource-type basis.
	 * Keyed by resource type, linking to a list of all applicable capacity plans
	 */
	protected HashMap<String, List<ResourceCapPlanCore>> _capacityOptionMap;
}
