/*
 * Creates one activity per task by running a configured list of attribute getters over a fresh
 * map, finding the task's flow through FlowData and passing both to the base class. Getters share
 * the map and run in list order, so later getters see earlier keys and may overwrite them;
 * SetAggressiveDuration, for instance, acts only if an earlier getter set "safe duration".
 */
package com.drarator.aurora.model.rules.imprt.msproject.makers.activities;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.msproject.A_AttributeGetter;
import com.drarator.aurora.model.rules.imprt.msproject.data.FlowData;
import com.drarator.aurora.model.rules.imprt.msproject.data.ResourceData;
import com.drarator.aurora.util.ProjectXmlLogger;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Task;

public class DefaultActivityMaker extends A_ActivityMaker
{
    protected List<A_AttributeGetter<Task>> getters;
    protected FlowData flowData;

    public DefaultActivityMaker(SchedulingRuleActionHandler srah,
	    ProjectXmlLogger logger, ResourceData resData, FlowData flowData,
	    List<A_AttributeGetter<Task>> getters) {
	super(srah, logger, resData);
	this.flowData = flowData;
	this.getters = getters;
    }

    @Override
    public void prepare(ProjectFile project) throws DomainException {
	// The batch start message is sent before any getter prepares.
	super.prepare(project);
	for (A_AttributeGetter<Task> getter : getters) {
	    getter.prepare(project);
	}
    }

    @Override
    public Identifier makeActivity(ProjectFile project, Task task)
	    throws DomainException {

	// A new map per task keeps attributes from carrying over between tasks.
	Map<String, Object> attributes = new HashMap<String, Object>();
	getAttributes(project, task, attributes);
	return makeActivity(task, attributes, flowData.findFlow(project, task));
    }

    public void getAttributes(ProjectFile project, Task task,
	    Map<String, Object> attributes) {
	for (A_AttributeGetter<Task> getter : getters) {
	    getter.getAttributes(project, task, attributes);
	}
    }
}
