/*
 * Links each imported project's network to two zero-duration milestones, Start and End, through
 * finish-to-start constraints in the project's flow. Tasks with no predecessor relations follow
 * Start, and activities never named as a predecessor precede End. When the activity property
 * extractor reports actual dates, Start is marked complete at the earliest actual date. End is
 * marked complete at the latest actual date, but only when all activities are complete. Activity
 * identifiers are looked up in actData by MPXJ unique ID, so tasks must already be imported before
 * process runs.
 */
package com.drarator.aurora.model.rules.imprt.msproject.post;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.model.rules.imprt.msproject.ProjectImport;
import com.drarator.aurora.model.rules.imprt.msproject.ProjectImportUtil;
import com.drarator.aurora.model.rules.imprt.msproject.data.ActivityData;
import com.drarator.aurora.model.rules.imprt.msproject.data.CalendarData;
import com.drarator.aurora.model.rules.imprt.msproject.data.FlowData;
import com.drarator.aurora.model.rules.imprt.msproject.makers.ConstraintMaker;
import com.drarator.aurora.model.rules.imprt.msproject.makers.activities.DefaultActivityAttributes;
import com.drarator.aurora.util.ProjectXmlLogger;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Relation;
import net.sf.mpxj.Task;

/**
 * Adds a common start milestone, that precedes all activities that previously had no predecessors, and a common finish milestone, that follows all activities that previously had no successors.
 */
public class CommonStartEnd implements I_PostImport {

	protected SchedulingRuleActionHandler srah;
	protected ConstraintMaker constraintMaker;
	protected FlowData flowData;
	protected ActivityData actData;
	protected CalendarData calData;
	protected DefaultActivityAttributes _activityPropertyHandler;

	public CommonStartEnd(ProjectImport context, SchedulingRuleActionHandler inRAH, FlowData inFlowData, ActivityData inActData, CalendarData inCalData, ProjectXmlLogger logger) {

		srah = inRAH;
		flowData = inFlowData;
		actData = inActData;
		calData = inCalData;
		constraintMaker = new ConstraintMaker(inRAH, inActData);
		// May be null; both milestone-completion checks test for this.
		_activityPropertyHandler = context.getDefaultActivityPropertyExtractor();
	}

	@Override
	public void process(List<ProjectFile> projects) throws DomainException {

		for (ProjectFile project : projects) {
			// Seeded with every activity id in actData before the milestones are created. Ids are
			// removed as they appear as predecessors, leaving only the activities with no
			// successors.
			Set<Identifier> noSuccessors = new HashSet<Identifier>(actData.values());

			Identifier flowId = flowData.findFlow(project);

			// make a common start
			Date startDate = project.getStartDate();
			Identifier start = makeCommonActivity(flowId, "Start", startDate);
			if(_activityPropertyHandler != null && _activityPropertyHandler.getEarliestActual() != null){
				Date earliestActual = _activityPropertyHandler.getEarliestActual();
				EditUtilities.editActivity(srah, start, "actual start", new ShaiCalendar(earliestActual));
				EditUtilities.editActivity(srah, start, "actual end", new ShaiCalendar(earliestActual));
				EditUtilities.editActivity(srah, start, "job status", "Complete");
			}
			// End also takes the project start date as its early start date.
			Identifier end = makeCommonActivity(flowId, "End", startDate);
			if(_activityPropertyHandler != null && _activityPropertyHandler.isAllComplete() && _activityPropertyHandler.getLatestActual() != null){
				Date latestActual = _activityPropertyHandler.getLatestActual();
				EditUtilities.editActivity(srah, end, "actual start", new ShaiCalendar(latestActual));
				EditUtilities.editActivity(srah, end, "actual end", new ShaiCalendar(latestActual));
				EditUtilities.editActivity(srah, end, "job status", "Complete");
			}
			for (Task task : project.getTasks()){
				Identifier second = actData.get(task.getUniqueID());

				List<Relation> predecessors = task.getPredecessors();
				if (predecessors != null && !predecessors.isEmpty()) {

					for (Relation relation : predecessors) {
						// In MPXJ a predecessor relation's target task is the predecessor, so it
						// has a successor and is removed. For example, with A->B, B lists A, so A
						// is removed. A has no predecessors and gets Start->A, while B remains in
						// the set and gets B->End.
						Identifier first = actData.get(relation.getTargetTask().getUniqueID());
						noSuccessors.remove(first);
					}
				}
				else {
					constraintMaker.makeConstraint(start, second, "FS", 0.0, false, 1.0);
				}
			}

			for (Identifier first : noSuccessors) {

				constraintMaker.makeConstraint(first, end, "FS", 0.0, false, 1.0);
			}
		}


	}

	/**
	 * Builds a milestone in the given flow with zero days, safe and aggressive durations. It uses
	 * the name as the IP Number as well and applies the default calendar. The early start date is
	 * set only when the given date is non-null.
	 */
	public Identifier makeCommonActivity(Identifier flowId, String name, Date earlyStartDate) throws DomainException {

		Map<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("name", name);
		attributes.put("IP Number", name);

		attributes.put("days duration", 0.0);
		attributes.put("safe duration", 0.0);
		attributes.put("aggressive duration", 0.0);
		attributes.put("job type", "Milestone");

		if (earlyStartDate != null) {
			attributes.put("early start date", new ShaiCalendar(earlyStartDate));
		}

		attributes.put("calendar", calData.getDefaultCalendar());

		return ProjectImportUtil.createActivity(srah, attributes, flowId);
	}	

}
