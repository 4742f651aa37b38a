/*
 * Mirrors the MS Project task tree as flows. First, each summary task whose unique ID passes
 * ProjectImport.uniqueIdIsInteresting becomes a type flow under its parent summary's flow. Then
 * the activity tasks are grouped, and one instance flow is made per parent summary task, with a
 * single shared flow for tasks that have no parent. Type and instance flows are both recorded in
 * flowData by task ID. The shared top-level flow is returned.
 */
package com.drarator.aurora.model.rules.imprt.msproject.makers.flows;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.EditRule;
import com.drarator.aurora.model.rules.imprt.msproject.ProjectImport;
import com.drarator.aurora.model.rules.imprt.msproject.ProjectImportUtil;
import com.drarator.aurora.model.rules.imprt.msproject.data.FlowData;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Task;

/**
 * Makes Flows hierarchically based on the tasks hierarchy.
 */
public class SummaryFlows extends A_FlowsMaker
{

	public SummaryFlows(AuroraMessage triggerMsg, SchedulingRuleActionHandler srah, FlowData flowData)
	{
		super(triggerMsg, srah, flowData);
	}

	@Override
	public Identifier createAllFlows(String defaultName, ProjectFile project) throws DomainException
	{
		/* Create the summary (group) flows */
		for (Task task : project.getTasks())
		{
			if (!ProjectImport.uniqueIdIsInteresting(task.getUniqueID()))
				continue;
			// A summary may already exist, because making a child summary first creates its
			// missing parents.
			if (task.getSummary() && !flowData.types.containsKey(task.getID()))
			{
				makeSummaryFlow(task);
			}
		}

		/* Create the leaf (activity) flows */
		Identifier topFlow = null;
		for (Task task : ProjectImportUtil.getActivityTasks(project))
		{
			Task parentTask = task.getParentTask();
			Integer parentId = (parentTask == null ? null : parentTask.getID());
			// Leaf tasks share one instance flow per parent summary; top-level tasks share topFlow.
			Identifier flowId = (parentId == null ? topFlow : flowData.instances.get(parentId));
			if (flowId == null)
			{
				// For top-level tasks parentId is null, so this lookup finds no type flow, and
				// makeFlow records nothing in flowData. topFlow is what lets those tasks reuse one
				// flow.
				Identifier parentFlow = flowData.types.get(parentId);
				flowId = makeFlow(parentId, null, parentFlow, true);
				if (parentId == null)
					topFlow = flowId;
			}
		}

		// The flow of the top-level tasks becomes the project's default flow; null if there are none.
		return topFlow;
	}

	/**
	 * Recurses upward first, so the parent's type flow is in flowData.types before this flow is
	 * created under it.
	 */
	protected void makeSummaryFlow(Task task) throws DomainException
	{
		Identifier parentFlow = null;
		Task parentTask = task.getParentTask();
		if (parentTask != null)
		{
			if (!flowData.types.containsKey(parentTask.getID()))
				makeSummaryFlow(parentTask);
			parentFlow = flowData.types.get(parentTask.getID());
		}
		Map<String, Object> attributes = new HashMap<String, Object>();
		getAttributes(task, attributes);

		// Recorded in flowData.types under the task ID. createAllFlows uses that entry to skip
		// tasks already made and to find parents.
		Identifier flowId = makeFlow(task.getID(), attributes, parentFlow, false);

		/* Add user attributes */
		if (!srah.hasProperty(flowId, "user attributes"))
		{
			srah.sendRuleMessage("AddFlowProperty",
				new AttributeValue(EditRule.ID_PROP, flowId),
				new AttributeValue("propertyName", "user attributes"),
				new AttributeValue("type", "Pair[String,String]"),
				new AttributeValue("isMultiple", true));
		}
		if (task.getUniqueID() != null)
		{
			List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
			List<Pair<String, String>> userAttrs = new ArrayList<Pair<String, String>>();
			// The MS Project unique ID is kept as the "ExternalUID" pair, for example
			// ("ExternalUID", "42").
			userAttrs.add(new Pair<String, String>("ExternalUID", String.valueOf(task.getUniqueID())));
			slotsChanged.add(new AttributeValue("user attributes", userAttrs));
			srah.sendRuleMessage("EditFlow",
				new AttributeValue(EditRule.ID_PROP, flowId),
				new AttributeValue(EditRule.SLOTS_CHANGED_PROP, slotsChanged));
		}
	}

	/**
	 * Only the task name is set, and it is the sole source of a summary flow's attributes.
	 */
	protected void getAttributes(Task task, Map<String, Object> attributes)
	{
		attributes.put("name", task.getName());
	}
}
