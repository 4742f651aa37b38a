package com.drarator.boeing.ui.comparison.detail;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;

/**
 * Describes those properties of an activity that are provided by comparison models.
 *
 * @param <T> The type of the property.
 */
public class CmadComparisonTabularPropertyHandler<T> extends ComparisonTableModel.ComparisonTabularPropertyHandler<T> {
	/**
	 * Uses the qualified superclass constructor call because the parent handler is an inner class
	 * of ComparisonTableModel and needs an enclosing instance.
	 */
	public CmadComparisonTabularPropertyHandler(ComparisonTableModel comparisonTableModel, String propertyName, TypeMultiplicity propertyType) {
		comparisonTableModel.super(propertyName, propertyType);
	}
	
	/**
	 * Adds nothing to the superclass; kept as a point to override.
	 */
	@Override
	public T getValue(GuiModelElementWrapper element) {
		return super.getValue(element);
	}
}
