/*
 * Uses the task's MS Project unique ID as text for "IP Number", so 42 becomes "42"; a missing ID
 * still writes the key, with a null value.
 */
package com.drarator.aurora.model.rules.imprt.msproject.makers.activities;

import com.drarator.aurora.model.rules.imprt.msproject.A_AttributeGetter;

import java.util.Map;

import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Task;

public class UniqueIdForIp extends A_AttributeGetter<Task>
{
    @Override
    public void getAttributes(ProjectFile project, Task task,
	    Map<String, Object> attributes) {
	Integer uniqueId = task.getUniqueID();

	String id = (uniqueId == null) ? null : uniqueId.toString();

	attributes.put("IP Number", id);
    }
}
