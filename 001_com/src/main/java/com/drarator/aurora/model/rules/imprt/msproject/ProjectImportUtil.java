package com.drarator.aurora.model.rules.imprt.msproject;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.dordelio.utils.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Task;

public class ProjectImportUtil {
	/**
	 * @param map map from attribute names to values.
	 * @return attributes (map) converted to list of AttributeValue
	 */
	public static List<AttributeValue> convertToAV(Map<String, Object> map) {
		// Always returns a new list, empty when the map is null, so callers never have to check
		// for null.
		List<AttributeValue> ret = new ArrayList<>();
		if (map != null) {
			for(Map.Entry<String, Object> attribute : map.entrySet()) {
				ret.add(new AttributeValue(attribute.getKey(), attribute.getValue()));
			}
			return ret;
		}
		return ret;
	}
	
	/**
	 * Create and return a new Activity
	 * 
	 * @param srah
	 * @param attributes
	 * @param flowId
	 * @return
	 * @throws DomainException
	 */
	public static Identifier createActivity(SchedulingRuleActionHandler srah, Map<String, Object> attributes, Identifier flowId) throws DomainException {
		Map<String, Object> params = new HashMap<>();
		params.put("slotsChangedArray", convertToAV(attributes));
		params.put("activity", srah.getGlobal("rootActivityId"));
		params.put("flow", flowId);
		return create(srah, "CreateActivityInFlow", params);
	}
	
	/**
	 * Create and return a new Flow
	 * 
	 * @param srah
	 * @param attributes
	 * @param rootFlow the parent flow. If null the flow
	 * 	is inserted at the root level.
	 * @param instance if the flow is/should be instance
	 * @return
	 * @throws DomainException
	 */
	public static Identifier createFlow(SchedulingRuleActionHandler srah, Map<String, Object> attributes, Identifier rootFlow, boolean instance) throws DomainException {
		// A null parent means the flow is created under the global root flow.
		if (rootFlow == null) {
			rootFlow = (Identifier) srah.getGlobal("rootFlowId");
		}
		Map<String, Object> params = new HashMap<>();
		params.put("parent", rootFlow);
		params.put("isInstance", instance);
		params.put("slotsChangedArray", convertToAV(attributes));
		return create(srah, "CreateFlow", params);
	}
	
	/**
	 * @param task Task potentially representing an activity.
	 * @return true if it is an activity; false if it is a work breakdown structure.
	 */
	public static boolean isActivity(Task task) {
		// Summary tasks are WBS groupings; every other task, including milestones, is treated as
		// an activity.
		return !task.getSummary();
	}
	
	/**
	 * @param project
	 * @return tasks representing activities
	 */
	public static List<Task> getActivityTasks(ProjectFile project) {
		return ListUtils.getFilteredList(project.getTasks(), task -> isActivity(task));
	}
	
	/**
	 * @param project
	 * @return tasks representing work breakdown structures
	 */
	public static List<Task> getWbsTasks(ProjectFile project) {
		return ListUtils.getFilteredList(project.getTasks(), task -> !isActivity(task));
	}
	
	/**
	 * @param attributes map potentially containing user attributes property from which we want the
	 * user attributes.
	 * @return list of user attributes--either an empty list or list of pairs of key and values as
	 * strings
	 */
	public static List<Pair<String, String>> getUserAttributes(Map<String, Object> attributes) {
		// Unchecked cast: the entry must hold a list of string pairs, or a ClassCastException
		// surfaces later, when the pairs are read.
		List<Pair<String, String>> userAttributes = (List<Pair<String, String>>) attributes.get("user attributes");
		// Lazily creates the list and stores it back in the map, so later additions through the
		// returned list land in the attributes.
		if (userAttributes == null) {
			userAttributes = new ArrayList<Pair<String, String>>();
			attributes.put("user attributes", userAttributes);
		}
		return userAttributes;
	}
	
	/**
	 * Send rule message and return first element of result list if any.
	 * @throws DomainException 
	 */
	protected static Identifier create(SchedulingRuleActionHandler srah, String messageType, Map<String, Object> params) throws DomainException {
		// Returns null when the message yields no results; only the first result is used, even if
		// there are several.
		List<?> results = srah.sendRuleMessage(messageType, params);
		if (results != null && !results.isEmpty()) {
			return (Identifier) results.get(0);
		}
		return null;
	}
}
