/*
 * Sets the "IP Number" attribute from the task's custom text field 1, which may be null.
 */
package com.drarator.aurora.model.rules.imprt.msproject.makers.activities;

import com.drarator.aurora.model.rules.imprt.msproject.A_AttributeGetter;

import java.util.Map;

import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Task;

public class ActivityCodeForIp extends A_AttributeGetter<Task>
{
    @Override
    public void getAttributes(ProjectFile project, Task task,
	    Map<String, Object> attributes) {
	attributes.put("IP Number", task.getText(1));
    }
}
