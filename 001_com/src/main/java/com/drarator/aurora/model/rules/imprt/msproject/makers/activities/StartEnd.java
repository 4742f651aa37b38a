package com.drarator.aurora.model.rules.imprt.msproject.makers.activities;

import com.drarator.aurora.model.rules.imprt.msproject.A_AttributeGetter;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.Date;
import java.util.Map;

import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Task;

/**
 * Sets the planned dates that makeResReq reads back to build resource assignments.
 */
public class StartEnd extends A_AttributeGetter<Task>
{
    @Override
    public void getAttributes(ProjectFile project, Task task,
	    Map<String, Object> attributes) {
	Date startDate = task.getStart();
	Date endDate = task.getFinish();

	if (startDate != null) {
	    // FIXME: Use UTC?
	    // It looks like mpxj uses local time and we use utc... Can that be correct?!
	    attributes.put("start date", new ShaiCalendar(startDate));
	}

	if (endDate != null) {
	    // FIXME: Use UTC?
	    // It looks like mpxj uses local time and we use utc... Can that be correct?!
	    attributes.put("end date", new ShaiCalendar(endDate));
	}
    }
}
