package com.drarator.aurora.model.rules.imprt.msproject;

import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.Pair;
import com.dordelio.utils.ListUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Task;

/**
 * Utility for encoding and decoding wbs data into/from Aurora domain classes.
 */
public class WbsDataTransformer {
	
	/**
	 * Both keys are stored in one "user attributes" list of the flow, so the same key repeats once
	 * per WBS or per link.
	 */
	private interface FlowUserAttributes {
		/**
		 * Key for the ID and name of a Wbs; the value is ID, colon, name.
		 */
		String WBS_KEY = "wbs";
		/**
		 * Key for the IDs of the parent and child Wbs; the value is parent ID, colon, child ID.
		 */
		String WBS_PARENT_CHILD_KEY = "wbs-parent-child";
	}
	
	public interface ActivityUserAttributes {
		/**
		 * Key for the ID of a Wbs containing the activity.
		 */
		String WBS_KEY = "wbs";
	}
	
	/**
	 * Product: list of AttributeValue pairs persisted to domain model representing WBS data
	 */
	public static void encodeWbsDataInUserAttributesOfFlow(ProjectFile project,
			Map<String, Object> flowAttributes) {
		// Appends to any existing user attributes; calling this twice for the same map duplicates
		// every entry.
		List<Pair<String, String>> userAttributes = ProjectImportUtil.getUserAttributes(flowAttributes);
		for (Task wbs : ProjectImportUtil.getWbsTasks(project)) {
			userAttributes.add(new Pair<String, String>(FlowUserAttributes.WBS_KEY, encodeWbs(wbs)));
			Task parentTask = wbs.getParentTask();
			if (parentTask != null) {
				// Uses task IDs, not unique IDs; for example, parent 3 and child 7 give "3:7".
				String wbsParentChild = String.format("%s:%s", parentTask.getID(), wbs.getID());
				userAttributes.add(new Pair<String, String>(FlowUserAttributes.WBS_PARENT_CHILD_KEY, wbsParentChild));
			}
		}
	}
	
	/**
	 * Product: one user attribute per ancestor WBS of the task, added to the activity's attributes.
	 */
	public static void encodeWbsInUserAttributesOfActivity(Task task, Map<String, Object> activityAttributes) {
		List<Pair<String, String>> userAttributes = ProjectImportUtil.getUserAttributes(activityAttributes);
		// Encode all the parent WBSs
		Task wbs = task.getParentTask();
		while (wbs != null) {
			userAttributes.add(new Pair<String, String>(ActivityUserAttributes.WBS_KEY, wbs.getID().toString()));
			wbs = wbs.getParentTask();
		}
	}
	
	/**
	 * Reads from AttributeValue representation of Wbs data
	 * persisted in domain model layer.
	 * 
	 * @param flow
	 * @return
	 */
	public static List<Wbs> getAllWbsInFlow(FlowWrapper flow) {
		return ListUtils.map(getUserAttributeValues(flow, FlowUserAttributes.WBS_KEY), str -> decodeWbs(str));
	}
	
	/**
	 * Reads from AttributeValue representation of Wbs data 
	 * persisted in domain model layer.
	 * 
	 * @param flow
	 * @return
	 */
	public static List<Pair<String, String>> getWbsParentChildPairs(FlowWrapper flow) {
		return ListUtils.map(getUserAttributeValues(flow, FlowUserAttributes.WBS_PARENT_CHILD_KEY),
				parentChildPair -> {
					// Limit 2 splits only at the first colon; a value without a colon makes
					// split[1] throw ArrayIndexOutOfBoundsException.
					String[] split = parentChildPair.split(":", 2);
					String parentWbsId = split[0];
					String childWbsId = split[1];
					return new Pair<String, String>(parentWbsId, childWbsId);
				});
	}
	
	/**
	 * Reads the IDs of the Wbs containing the {@link ActivityWrapper} from the AttributeValue
	 * representation of Wbs data persisted in domain model layer.
	 * 
	 * @param activity
	 * @return
	 */
	public static List<String> getAllWbsForActivity(ActivityWrapper activity) {
		return getUserAttributeValues(activity, ActivityUserAttributes.WBS_KEY);
	}
	
	private static String encodeWbs(Task wbs) {
		// The name may itself contain colons; decodeWbs splits only at the first one, so for
		// example "4:Phase: A" decodes to ID 4, name "Phase: A".
		return String.format("%s:%s", wbs.getID(), wbs.getName());
	}
	
	private static Wbs decodeWbs(String idPlusName) {
		String[] split = idPlusName.split(":", 2);
		String id = split[0];
		String name = split[1];
		return new Wbs(id, name);
	}
	
	private static List<String> getUserAttributeValues(GuiModelElementWrapper element, String attrKey){
		List<Pair<String, String>> userAttributes = (List<Pair<String, String>>) element.getPropertyValue("user attributes");
		if (userAttributes == null || userAttributes.isEmpty()) {
			return Collections.emptyList();
		}
		// Keeps only pairs whose key matches, preserving their stored order.
		List<Pair<String, String>> filtered = ListUtils.getFilteredList(userAttributes, userAttr -> attrKey.equals(userAttr.getFirst()));
		return ListUtils.map(filtered, Pair::getSecond);
	}
}
