/*
 * Builds one instance flow for the whole MS Project file. It is named from the project properties,
 * or from defaultName when that name is null or blank. Where they can be found, it also carries
 * the id of the project's default calendar as its display calendar, and the earliest task start as
 * its early start date. The project's WBS data is encoded into its user attributes before makeFlow
 * creates it with no parent.
 */
package com.drarator.aurora.model.rules.imprt.msproject.makers.flows;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.LookupUtilities;
import com.drarator.aurora.model.rules.imprt.msproject.WbsDataTransformer;
import com.drarator.aurora.model.rules.imprt.msproject.data.FlowData;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Task;
import net.sf.mpxj.TaskContainer;

public class OneFlowPerProject extends A_FlowsMaker
{
	public OneFlowPerProject(AuroraMessage triggerMsg, SchedulingRuleActionHandler srah, FlowData flowData)
	{
		super(triggerMsg, srah, flowData);
	}

	@Override
	public Identifier createAllFlows(String defaultName, ProjectFile project) throws DomainException
	{
		Map<String, Object> attributes = new HashMap<String, Object>();
		String flowName = project.getProjectProperties().getName();
		if (flowName == null || flowName.isBlank())
			flowName = defaultName;
		attributes.put("name", flowName);

		/* Display calendar */
		String projCalendar = project.getProjectProperties().getDefaultCalendarName();
		// Aurora calendars are looked up by name. If no calendar matches the project's default
		// calendar name, no display calendar attribute is set.
		Map<String, Identifier> calMap = LookupUtilities.mapElementsOfType(srah, "calendar", "name", false);
		Identifier projCalId = calMap.get(projCalendar);
		if (projCalId != null)
			attributes.put("display calendar", projCalId);

		tryAddProjectDateLimits(attributes, project);

		WbsDataTransformer.encodeWbsDataInUserAttributesOfFlow(project, attributes);

		// No external id is passed, so the flow is not recorded in flowData's maps.
		return makeFlow(attributes, null, true);
	}

	/**
	 * Adds the early start date for the project.
	 */
	protected void tryAddProjectDateLimits(Map<String, Object> attributes, ProjectFile project)
	{
		TaskContainer allTasks = project.getTasks();
		Date earlyStart = null;
		for (Task task : allTasks)
		{
			Date startDate = task.getStart();
			// Tasks without a start date never replace an earlier date already found.
			if (earlyStart == null || (startDate != null && startDate.before(earlyStart)))
				earlyStart = startDate;
		}
		// Left unset when no task has a start date.
		if (earlyStart != null)
			attributes.put("early start date", new ShaiCalendar(earlyStart));
	}
}
