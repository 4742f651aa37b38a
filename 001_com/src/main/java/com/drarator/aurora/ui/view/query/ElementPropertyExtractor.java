/*
 * Reads a property value or a property from a wrapped model element by name. A null element yields
 * a null candidate value, while getTargetProperty calls the element without a null check.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

public class ElementPropertyExtractor extends AbstractPropertyExtractor {
		
	@Override
	public Object getCandidateValue(GuiModelElementWrapper element, String propertyName) {
		if (element == null) {
			return null;
		}
		return element.getPropertyValue(propertyName);
	}

	@Override
	protected  ElementProperty getTargetProperty(GuiModelElementWrapper element, String propertyName) {
			return element.getProperty(propertyName);
	}

}
