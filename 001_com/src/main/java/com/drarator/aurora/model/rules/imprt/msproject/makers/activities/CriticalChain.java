/*
 * Marks tasks that MS Project flags as critical with both critical chain attributes; a
 * non-critical task leaves the map unchanged.
 */
package com.drarator.aurora.model.rules.imprt.msproject.makers.activities;

import com.drarator.aurora.model.rules.imprt.msproject.A_AttributeGetter;

import java.util.Map;

import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Task;

public class CriticalChain extends A_AttributeGetter<Task>
{
    @Override
    public void getAttributes(ProjectFile project, Task task,
	    Map<String, Object> attributes) {
	if (task.getCritical()) {
	    attributes.put("critical chain bias", true);
	    attributes.put("critical chain element", true);
	}
    }

}
