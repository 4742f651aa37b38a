/*
 * Selects the delay information editor purely by property type, ignoring the property name and the
 * relation; getEditor builds a new editor on each call.
 */
package com.drarator.boeing.ui.view.query;

import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.query.PropertyFilterCoordinator;
import com.drarator.aurora.ui.view.query.QueryRelation;
import com.drarator.aurora.ui.view.query.QueryValueEditor;

public class DelayInformationValueEditorSupplier implements PropertyFilterCoordinator.QueryValueEditorSupplier
{
	@Override
	public boolean isApplicable(String propertyName, TypeMultiplicity propertyType, QueryRelation relation)
	{
		// The check matches text in the type's string form, so any type whose text contains this
		// phrase qualifies, and a null type never does.
		if (propertyType != null && propertyType.toString().contains("DelayInformation multiple"))
		{
			return true;
		}
		return false;
	}

	@Override
	public QueryValueEditor getEditor(String propertyName, TypeMultiplicity propertyType, QueryRelation relation)
	{
		return new DelayInformationValueEditor(propertyName, propertyType);
	}
}
