/*
 * Turns MS Project tasks into Aurora activities through a SchedulingRuleActionHandler. prepare and
 * cleanup bracket a batch by sending start and complete messages to the CreateActivityInFlow rule,
 * so every makeActivity call belongs between them. Subclasses gather an attribute map and a flow,
 * then call the protected makeActivity, which creates the activity, flags an ignored resource
 * calendar and turns the task's resource assignments into requirements through makeResReq.
 * makeResReq also builds scheduled assignments when the new activity already has both a start and
 * an end date.
 */
package com.drarator.aurora.model.rules.imprt.msproject.makers.activities;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.CreationUtilities;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.model.rules.imprt.msproject.ProjectImport;
import com.drarator.aurora.model.rules.imprt.msproject.ProjectImportUtil;
import com.drarator.aurora.model.rules.imprt.msproject.data.ResourceData;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ProjectXmlLogger;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.ResourceAssignment;
import net.sf.mpxj.Task;

public abstract class A_ActivityMaker
{
    protected SchedulingRuleActionHandler srah;
    protected ProjectXmlLogger logger;
    /**
     * Maps MS Project resource unique IDs to Aurora resource identifiers; an assignment whose
     * resource has no entry here is skipped.
     */
    protected ResourceData resData;

    public A_ActivityMaker(SchedulingRuleActionHandler srah,
	    ProjectXmlLogger logger, ResourceData resData) {
	this.srah = srah;
	this.logger = logger;
	this.resData = resData;
    }

    public void prepare(ProjectFile project) throws DomainException {
	srah.sendRuleMessage("CreateActivityInFlow", new AuroraMessage(
		"StartBatchActivityCreate"));
    }

    public void cleanup(ProjectFile project) throws DomainException {
	srah.sendRuleMessage("CreateActivityInFlow", new AuroraMessage(
		"CompleteBatchActivityCreate"));
    }

    public abstract Identifier makeActivity(ProjectFile project, Task task)
	    throws DomainException;

    protected Identifier makeActivity(Task task,
	    Map<String, Object> attributes, Identifier flowId)
		    throws DomainException {
	Identifier actId = ProjectImportUtil.createActivity(srah, attributes,
		flowId);

	// A null id means creation failed, so the task is logged by name and no property or
	// requirement is added.
	if (actId == null) {
	    logger.warning(new StringBuilder(
		    "Failed to create an Aurora activity for ").append(
			    task.getName()).toString());
	    return null;
	}

	if (task.getIgnoreResourceCalendar()) {
	    srah.createProperty(actId, "ignoreResourceCalendar", "Boolean",
		    false, 1, true);
	}

	// Requirements are gathered only for tasks that ProjectImport reports as having them; the same
	// activity id is returned either way.
	if (ProjectImport.hasResourceRequirements(task)) {
	    List<Pair<Identifier, Double>> requirements = new ArrayList<Pair<Identifier, Double>>();

	    List<ResourceAssignment> assignments = task.getResourceAssignments();
	    for (ResourceAssignment assn : assignments) {
		Identifier res = resData.get(assn.getResourceUniqueID());
		if (res == null)
		    continue;
		// MS Project units are percentages, so 100 becomes 1.0 and 150 becomes 1.5 of the
		// resource.
		double quantity = assn.getUnits().doubleValue() / 100.0;
		requirements.add(new Pair<Identifier, Double>(res, quantity));
	    }
	    if (!requirements.isEmpty()) {
		makeResReq(actId, requirements);
	    }
	    return actId;
	}
	return actId;
    }

    protected void makeResReq(Identifier actId,
	    List<Pair<Identifier, Double>> reqs) throws DomainException {
	if (reqs.isEmpty())
	    return;
	AttributeValue[] params = { new AttributeValue("element", actId) };
	// The option list is created before any requirement is added to the activity.
	srah.sendRuleMessage("CreateResourceOptionList", params);
	ShaiCalendar startDate = (ShaiCalendar) srah.getPropertyValueSingle(
		actId,
		"start date");
	ShaiCalendar endDate = (ShaiCalendar) srah.getPropertyValueSingle(actId,
		"end date");

	// Assignments are built only when the activity already carries both dates; otherwise the list
	// stays null, the edit at the end is skipped and only the bare requirements remain.
	boolean hasSchedInfo = startDate != null && endDate != null;

	List<com.drarator.aurora.model.elements.ResourceAssignment> assignments = hasSchedInfo ? new ArrayList<com.drarator.aurora.model.elements.ResourceAssignment>(
		reqs.size()) : null;

	for (Pair<Identifier, Double> req : reqs) {
	    // create resource requirement
	    Identifier newReq = CreationUtilities.createResourceRequirement(srah,
		    req.getFirst(), actId, req.getSecond(), 0, null);

	    // Each assignment spans the whole activity, from its start date to its end date, with the
	    // same quantity as its requirement.
	    if (hasSchedInfo) {
		// Asumme assignment on start date and end
		com.drarator.aurora.model.elements.ResourceAssignment assignment =
			new com.drarator.aurora.model.elements.ResourceAssignment(req.getFirst(), newReq,
				startDate, endDate,
				req.getSecond(), null, false, actId);
		assignments.add(assignment);
	    }
	}

	if (assignments != null) {
	    EditUtilities.editActivity(srah, actId, "resource assignments",
		    assignments);
	}
    }
}
