/*
 * Reports every successor link of type start-to-start or finish-to-finish, one message per link.
 * Each message goes to the errors when built with fatal true and to the warnings otherwise.
 */
package com.drarator.aurora.model.rules.imprt.msproject.validation;

import java.util.List;

import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Relation;
import net.sf.mpxj.RelationType;
import net.sf.mpxj.Task;

public class NoStartStartOrFinishFinish implements I_ProjectValidator {

	protected boolean fatal;

	public NoStartStartOrFinishFinish(boolean fatal) {
		super();
		this.fatal = fatal;
	}

	@Override
	public void validate(ProjectFile project, List<String> errors,
			List<String> warnings) {

		for (Task task : project.getTasks()) {

			List<Relation> suc = task.getSuccessors();
			// Tasks without successors are skipped, and links are checked only from their source
			// task's successor list.
			if (suc == null || suc.isEmpty()) {
				continue;
			}

			for (Relation relation : suc) {

				if (relation.getType().equals(RelationType.FINISH_FINISH)
						|| relation.getType().equals(RelationType.START_START)) {

					String msg = "Task " + task + " has an invalid offset "
							+ "of type " + relation.getType() + " to task "
							+ relation.getTargetTask();
					(fatal ? errors : warnings).add(msg);
				}
			}
		}
	}

}
