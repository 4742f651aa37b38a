/*
 * Moves an activity from its current flow to another, either one looked up by name and line number
 * or one given directly. Both paths share one update that removes the activity from the source
 * flow, adds it to the target and points the activity at the target, changing nothing if any of
 * the three is null.
 */
package com.drarator.boeing.filing.fileimport;

import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

public class ActivityMovementUtilities {

	public static boolean moveActivityToCs(Identifier activityId, 
				String targetCs, GenericModelDataWrapper model, 
				Pair<Identifier, Identifier> sourceTargetFlowsOut) {
		Activity activityInstance = model.getActivity(activityId);
		Flow sourceFlow = (Flow) model.getElement(activityInstance.getFlow());
		// The source flow's "line number" property selects the matching target flow; a missing
		// line is passed as an empty string.
		Object targetLine =
            sourceFlow == null ? null : sourceFlow.getPropertyValue("line number");
		Flow targetFlow = (targetCs != null) 
					? model.getFlow(targetCs.toString(), targetLine == null ? "" : targetLine + "") 
					: null;

		boolean success = updateObjectReferences(activityInstance, sourceFlow, targetFlow);
		// The out pair is written only on success, when both flows are known to be non-null.
		if (success) {
			sourceTargetFlowsOut.setFirst(sourceFlow.getId());
			sourceTargetFlowsOut.setSecond(targetFlow.getId());
		}
		return success;
	}

	public static boolean moveActivityToFlow(Identifier activityId, Flow targetFlow,
			GenericModelDataWrapper model) {
		Activity activityInstance = model.getActivity(activityId);
		Flow sourceFlow = (Flow) model.getElement(activityInstance.getFlow());

		return updateObjectReferences(activityInstance, sourceFlow, targetFlow);
	}

	private static boolean updateObjectReferences(Activity activityInstance, Flow sourceFlow,
			Flow targetFlow) {
		if (activityInstance == null || sourceFlow == null || targetFlow == null) {
			return false;
		}

		sourceFlow.removeActivity(activityInstance.getId());
		targetFlow.addActivity(activityInstance.getId());
		activityInstance.setFlow(targetFlow.getId());
		return true;
	}

}
