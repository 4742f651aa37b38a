package com.drarator.aurora.model.rules.imprt.msproject.makers.activities;

import com.drarator.aurora.model.rules.imprt.msproject.A_AttributeGetter;
import com.drarator.aurora.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Task;

/** Copies the task id as external id and the unique id as the "ExternalUID" user attribute. */
public class ExternalIds extends A_AttributeGetter<Task>
{
    /**
     * Built in prepare; getAttributes fails if prepare has not run.
     */
    protected TreeSet<Integer> wbsIds;

    public ExternalIds() {
	super();
    }

    @Override
    public void prepare(ProjectFile project) {
	wbsIds = new TreeSet<>();

	// no task is collected as a wbs task, so wbsIds stays empty
	for (Task task : project.getTasks()) {
	}
    }

    @Override
    public void getAttributes(ProjectFile project, Task task,
	    Map<String, Object> attributes) {
	Integer taskId = task.getID();

	if (taskId != null) {
	    // this is a hack... we can not just copy the work element id, so for each added wbs activities, we skip on a single id.
	    int externalId = taskId - wbsIds.headSet(taskId).size();
	    attributes.put("external id", externalId);
	}

	Integer externalUid = task.getUniqueID();
	if (externalUid != null) {
	    // ExternalUID is placed first, ahead of any user attributes already present.
	    List<Pair<?, ?>> userAttributes = new ArrayList<Pair<?, ?>>();
	    userAttributes.add(new Pair<String, String>("ExternalUID",
		    String.valueOf(externalUid)));

	    List<Pair<?, ?>> existingUserAttributes = (List<Pair<?, ?>>) attributes.get("user attributes");

	    if (existingUserAttributes != null) {
		userAttributes.addAll(existingUserAttributes);
	    }
	    attributes.put("user attributes", userAttributes);
	}
    }
}
