/*
 * Deprecated widget that only holds a value, expected to be an Identifier. It displays that value
 * by looking up the matching constraint in the GUI data model. Its editing, visibility and focus
 * methods all throw UnsupportedOperationException.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

import javax.swing.JComponent;

/**
 * Widget for modifying node constraints (not related to GDL constraints).
 */
@Deprecated
public class ConstraintsWidget extends EditorWidget {
	private static final long serialVersionUID = -893009580346934871L;
	
	// wrapped value: Identifier
	private Object _value;
	
	public void setValue(Object o) {
		_value = o;
	}

	public Object getValue() throws Exception {
		return _value;
	}

	public void setEditable(boolean editable) {
		throw new UnsupportedOperationException();
	}

	public boolean shouldShow() {
		throw new UnsupportedOperationException();
	}

	public JComponent getFirstComponentToFocus() {
		throw new UnsupportedOperationException();
	}
	
	public String getDisplayString() {
		// A non-Identifier value fails the cast in getClientConstraint; the lookup result is shown
		// through its toString.
		return getClientConstraint().toString();
	}
	
	public boolean isCompoundWidget() {
		return true;
	}
	
	private ConstraintWrapper getClientConstraint() {
		return GuiFacade.getGuiDataModel().getConstraint((Identifier)_value);
	}
}
