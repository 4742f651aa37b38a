/*
 * Static helpers that index model elements fetched from the action handler into maps from a
 * property value to the element's id. Most delegate to mapElementsOfType keyed on name, optionally
 * keeping only elements whose Inheritable instance flag is set. When two elements share a key, the
 * one later in the handler's list wins.
 */
package com.drarator.aurora.model.rules.imprt;

import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.Inheritable;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LookupUtilities {

	public static Map<String, Identifier> mapFlows(SchedulingRuleActionHandler srah) {
		return mapFlows(srah, true);
	}

	public static Map<String, Identifier> mapFlows(SchedulingRuleActionHandler srah
			, boolean instancesOnly) {
		return mapElementsOfType(srah, "flow", instancesOnly);
	}

	/**
	 * Activities and resource sets are mapped without the instance check, while flows and
	 * resources apply it by default.
	 */
	public static Map<String, Identifier> mapActivities(SchedulingRuleActionHandler srah) {
		return mapElementsOfType(srah, "activity", false);
	}

	/**
	 * The property value is cast to String, so any other type throws ClassCastException, and a
	 * null value becomes the map's null key.
	 */
	public static Map<String, Identifier> mapActivitiesByProperty(
			SchedulingRuleActionHandler srah, String propName
			, boolean checkIsInstance) {
		Map<String, Identifier> elMap = new HashMap<String, Identifier>();

		List<ModelElement> els = srah.getElementsOfType("activity");
		for (ModelElement el : els) {
			if (!checkIsInstance || ((Inheritable)el).getIsInstance()) {
				elMap.put((String)el.getPropertyValue(propName), el.getId());
			}
		}

		return elMap;
	}

	public static Map<String, Identifier> compileRsrcHash(SchedulingRuleActionHandler srah) {
		return compileRsrcHash(srah, true);
	}

	public static Map<String, Identifier> compileRsrcHash(SchedulingRuleActionHandler srah
			, boolean instancesOnly) {
		Map<String, Identifier> rsrcHash = mapElementsOfType(srah, "resource", instancesOnly);
		return rsrcHash;
	}

	public static Map<String, Identifier> compileRsrcSetHash(
			SchedulingRuleActionHandler srah) {
		Map<String, Identifier> rsrcSetHash = 
			mapElementsOfType(srah, "resource_set", false);
		return rsrcSetHash;
	}

	public static Map<String, Identifier> mapElementsOfType(SchedulingRuleActionHandler srah
			,String type, boolean checkIsInstance) {
		return mapElementsOfType(srah, type, "name", checkIsInstance);
	}

	/**
	 * A List value is keyed by its first element, cast to String, and a String value is used
	 * directly; null, an empty list or any other type is skipped. With checkIsInstance set, every
	 * element must be Inheritable or the cast throws.
	 */
	public static Map<String, Identifier> mapElementsOfType(SchedulingRuleActionHandler srah
			, String type, String mapProp, boolean checkIsInstance) {
		Map<String, Identifier> elMap = new HashMap<String, Identifier>();

		List<ModelElement> els = srah.getElementsOfType(type);
		for (ModelElement el : els) {
			if (!checkIsInstance || ((Inheritable)el).getIsInstance()) {
				Object propVal = el.getPropertyValue(mapProp);
				if (propVal instanceof List && propVal != null &&
						((List)propVal).size() > 0) {
						elMap.put((String)((List)propVal).get(0), el.getId());
				}
				if (propVal instanceof String) {
					elMap.put((String)propVal, el.getId());
				}
			}
		}

		return elMap;
	}
}
