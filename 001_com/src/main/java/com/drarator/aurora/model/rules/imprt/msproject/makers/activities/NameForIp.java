/*
 * Uses the task name as the "IP Number" attribute, storing null when the task has no name.
 */
package com.drarator.aurora.model.rules.imprt.msproject.makers.activities;

import com.drarator.aurora.model.rules.imprt.msproject.A_AttributeGetter;

import java.util.Map;

import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Task;

public class NameForIp extends A_AttributeGetter<Task>
{
    @Override
    public void getAttributes(ProjectFile project, Task task,
	    Map<String, Object> attributes) {
	attributes.put("IP Number", task.getName());
    }
}
