/*
 * Rejects a project unless exactly one of its tasks is an end task, meaning a task with
 * predecessors but no successors. The public static getEndTasks does that lookup.
 */
package com.drarator.aurora.model.rules.imprt.msproject.validation;

import java.util.ArrayList;
import java.util.List;

import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Task;

public class ExactlyOneEnd implements I_ProjectValidator {

	@Override
	public void validate(ProjectFile project, List<String> errors, List<String> warnings) {

		List<Task> list = getEndTasks(project);
		
		// No end and several ends get different errors; only the second suggests adding a common
		// start and end task.
		if (list.size() != 1) {
			if (list.isEmpty()) {
				errors.add("A project in the file does not contain any end nodes, so it cannot be imported.");
			} else {
				errors.add("A project in the file does not contain exactly one end node, \n\tso it cannot be imported. \n\n\tPlease modify the model to have exactly one start and end node per project or \n\tselect \"Add common start & end task\" when importing the file.");
			}
		}
	}
	
	public static List<Task> getEndTasks(ProjectFile project) {
		
		List<Task> list = new ArrayList<Task>();
		
		for (Task t : project.getTasks()) {
			// A task with neither predecessors nor successors is not counted, so isolated tasks
			// never count as ends.
			if ((t.getSuccessors() == null || t.getSuccessors().isEmpty())
					&& (t.getPredecessors() != null && !t.getPredecessors().isEmpty())) {
				list.add(t);
			}
		}
		
		return list;
	}
}
