/*
 * Holds a scheduling domain model for delta capacity plan import and export and looks up resources
 * by exact name. findResource wraps the name in a NamedCriterion that matches elements of type
 * "resource" with an equal name. It returns the first match from getMatchingElements, logging a
 * warning when there is more than one match, and it logs a warning and returns null when there is
 * none.
 */
package com.drarator.boeing.filing.fileimportexport;

import com.drarator.aurora.model.ElementMap;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for importing or exporting a delta capacity plan.
 *
 */
public class DeltaCapacityPlanIOBase {
	private static final Logger LOGGER = LoggerFactory
			.getLogger(DeltaCapacityPlanIOBase.class);
	protected SchedulingDomainModel domainModel;

	public DeltaCapacityPlanIOBase(final SchedulingDomainModel domainModel) {
		this.domainModel = domainModel;
	}

	protected Identifier findResource(String rsrcName) {
		ElementMap.ElementCriterion nameCrit = new NamedCriterion(
				"resource", rsrcName);
		List<Identifier> matchingElements = domainModel
				.getMatchingElements(nameCrit);
		// Callers have to handle a null result when the name matches no resource.
		if (matchingElements.isEmpty()) {
			LOGGER.warn("Could not find resource matching imported use profile for: "
					+ rsrcName);
			return null;
		} else if (matchingElements.size() > 1) {
			LOGGER.warn("Found more than one resource matching imported use profile for: "
					+ rsrcName);
		}

		// With several matches the first one returned by the model is used; the other matches only
		// lead to the warning.
		Identifier resourceId = matchingElements.get(0);
		return resourceId;
	}
	
	
	protected class NamedCriterion extends ElementMap.ElementCriterion{
		String type, name;
		NamedCriterion(String type, String name){
			this.type = type; this.name = name;
		}
		public boolean matches(ModelElement el){
			// Both the type and the name are compared with equals, so the match is case-sensitive
			// and exact.
			if (el.getElementType().equals(type) && el.getName().equals(name))
				return true;
			return false;
		}
	}

}
