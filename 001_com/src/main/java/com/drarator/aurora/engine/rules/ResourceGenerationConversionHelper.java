package com.drarator.aurora.engine.rules;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.elements.ResourceGenerationRelationship;
import com.drarator.aurora.model.elements.properties.SchedulableProperties;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts a task's resource generation info (a list of relationships) into the form the engine
 * takes: three lists of equal length, where position i in each list describes the i-th generated
 * resource, the period of its generation in seconds and the quantity generated per period.
 */
public class ResourceGenerationConversionHelper {

	public static final String GENERATED_RESOURCES = "generated resources";
	public static final String GENERATION_PERIODS = "generation periods";
	public static final String GENERATION_QUANTITIES = "generation quantities";

	private ResourceGenerationConversionHelper() {
	}

	/**
	 * A null list is converted like an empty one, so the engine's lists are cleared.
	 *
	 * @return the engine's property names mapped to their values, in a fixed order
	 */
	public static Map<String, Object> convertResourceGenerationInfo(List<ResourceGenerationRelationship> generationInfo) {
		List<Identifier> resources = new ArrayList<>();
		List<Long> periods = new ArrayList<>();
		List<Double> quantities = new ArrayList<>();
		// The three lists are filled in one loop so that index i always refers to the same
		// relationship; e.g. two relationships give three lists of two entries.
		if (generationInfo != null) {
			for (ResourceGenerationRelationship relationship : generationInfo) {
				resources.add(relationship.getResource());
				periods.add(relationship.getGenerationPeriod());
				quantities.add(relationship.getGenerationQuantity());
			}
		}

		// LinkedHashMap keeps the order resources, periods, quantities when modifyPropertyMap
		// copies the entries.
		Map<String, Object> converted = new LinkedHashMap<>();
		converted.put(GENERATED_RESOURCES, resources);
		converted.put(GENERATION_PERIODS, periods);
		converted.put(GENERATION_QUANTITIES, quantities);
		return converted;
	}

	/**
	 * Replaces the resource generation info in a map of properties bound for the engine by its
	 * converted properties; a map without it is left as it is.
	 */
	@SuppressWarnings("unchecked")
	public static void modifyPropertyMap(Map<String, ElementProperty> propertyMap) {
		// remove both reads and drops the original entry, so the engine never gets the unconverted
		// list.
		ElementProperty generationProp = propertyMap.remove(SchedulableProperties.RSRC_GENERATION_INFO);
		if (generationProp == null) {
			return;
		}
		// The cast is unchecked: a list holding another element type fails with ClassCastException
		// inside the loop.
		Map<String, Object> converted = convertResourceGenerationInfo(
				(List<ResourceGenerationRelationship>) generationProp.getValue());
		for (Map.Entry<String, Object> entry : converted.entrySet()) {
			// Each converted list becomes a non-aggregate property of type "Object", replacing any
			// entry of the same name.
			propertyMap.put(entry.getKey(), new ElementProperty(entry.getKey(), "Object", false, entry.getValue()));
		}
	}
}
