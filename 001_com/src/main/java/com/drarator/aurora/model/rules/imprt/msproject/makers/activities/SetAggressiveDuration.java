/*
 * Rescales "aggressive duration" to a percentage of the "safe duration" already in the map, so 80
 * percent of 10 hours gives 8; without a safe duration nothing changes.
 */
package com.drarator.aurora.model.rules.imprt.msproject.makers.activities;

import com.drarator.aurora.model.rules.imprt.msproject.A_AttributeGetter;

import java.util.Map;

import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Task;

public class SetAggressiveDuration extends A_AttributeGetter<Task>
{
    protected double percent;

    public SetAggressiveDuration(double percent) {
	this.percent = percent;
    }

    @Override
    public void getAttributes(ProjectFile project, Task externalObject,
	    Map<String, Object> attributes) {
	Double safeDur = (Double) attributes.get("safe duration");
	if (safeDur != null) {
	    attributes.put("aggressive duration", safeDur * percent / 100.0);
	}
    }
}
