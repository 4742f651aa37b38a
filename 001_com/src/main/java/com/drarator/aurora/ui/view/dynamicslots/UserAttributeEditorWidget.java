/*
 * List-selection editor whose choices are the user attribute names registered under the lowercased
 * constraint. It reports each selection change, with the current selections and that constraint,
 * to the shared UserAttributesManager.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.util.UserAttributesManager;

import java.util.List;
import java.util.Set;

public class UserAttributeEditorWidget extends ListSelectionWidget {

	private static final long serialVersionUID = 1L;

	protected String _typeConstraint;

	@Override
	public void setConstraint(String constraint) {
		_typeConstraint = constraint.toLowerCase();
	}

	@Override
	protected Object[] getChoices() {
		Set<Object> names = UserAttributesManager.getInstance()
				.getAttributeNames(_typeConstraint);
		// A null name set passes through as null choices.
		return names == null ? null : names.toArray();
	}

	@Override
	protected void selectionChanged(List<?> additions, List<?> removals) {
		super.selectionChanged(additions, removals);
		UserAttributesManager.getInstance().userAttributesChanged(_selections,
				_typeConstraint, additions, removals);
	}

}
