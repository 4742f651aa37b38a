package com.drarator.boeing.ui.view.reports;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * Page builder for the bottleneck report: its resources are only those recorded as restricting an
 * activity that passes the inclusion filter.
 */
public class BottleNeckPageBuilderHelper
	extends PageBuilderHelper
{
	public BottleNeckPageBuilderHelper(SchedulingGuiDataModel dataModel)
	{
		super(dataModel);
	}


	public AssignmentPage getAssignmentPage()
	{
		return generateDefaultAssignmentPage();
	}
	

	/**
	 * The resources selected are the bottleneck resources, i.e. those
	 * recorded as restricting an included activity.
	 */
	protected List<ResourceWrapper> getResourcesToInclude()
	{
		Set<Identifier> bottleneckResources = getBottleneckResources();
		List<ResourceWrapper> resources = new ArrayList<ResourceWrapper>();
		for (Identifier id : bottleneckResources)
		{
			resources.add(_dataModel.getResource(id));
		}
		
		return resources;
	}

	/**
	 * Collects the delaying resources of all included activities of all
	 * flows. Informs the user if there are none.
	 */
	protected Set<Identifier> getBottleneckResources()
	{
		// Used as a set: repeated resources collapse to one key; the string value is never read.
		HashMap<Identifier,String> bottleneckMap = new HashMap<Identifier,String>();
		List<Identifier> flows = _dataModel.getFlowInstanceList();
		for (Identifier flowId : flows)
		{
			FlowWrapper flow = _dataModel.getFlow(flowId);
			Identifier ids[] = flow.getActivities();
			for (Identifier actId : ids)
			{
				ActivityWrapper activity = _dataModel.getActivity(actId);
				if (passesClientInclusionCondition(activity))
				{
					Identifier bottleneck = getDelayingResource(activity);
					if (bottleneck != null)
					{
						bottleneckMap.put(bottleneck, "bottleneck");
					}
				}
			}
		}
		
		// The dialog shows on every call that finds no bottleneck, and an empty set is still
		// returned.
		if (bottleneckMap.size() == 0)
			JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), 
										  "The bottleneck report only includes resources that cause delays in the schedule because of reduced availability.\n" +
										  "The activities in question are all driven by temporal constraints.\n" +
										  "There are no resource bottlenecks to report.");
		
		return bottleneckMap.keySet();
	}
	
	
	/**
	 * Returns the resource causing the input activity to be delayed or null if no
	 * such resource exists. 
	 * 
	 * @param activity the activity to examine
	 * @return the identifier of the restricting resource, or null
	 */
	protected Identifier getDelayingResource(ActivityWrapper activity)
	{
		ElementProperty restrictProp = activity.getProperty("restricting resource");
		if (restrictProp == null)
		{
			return null;
		}
		else
		{
			// Assumes the property value is an Identifier; any other type throws
			// ClassCastException.
			return (Identifier) restrictProp.getValue();
		}
	}

	
	protected boolean passesClientInclusionCondition(SchedulableWrapper schedulable)
	{
		
		// With the flag off, every schedulable is included and the property is not read.
		if (!_critChainOnly)
			return true;
		
		ElementProperty critChain = schedulable.getProperty("active critical chain");
		// A missing or null property excludes the element when only the critical chain is wanted.
		if (critChain == null || critChain.getValue() == null)
		{
			return false;
		}
		else
		{
			return ((Boolean) critChain.getValue()).booleanValue();
		}
	}
	
	
	/**
	 * Set by the report dialog's OK action before the report is generated.
	 */
	protected boolean _critChainOnly = false;

}
