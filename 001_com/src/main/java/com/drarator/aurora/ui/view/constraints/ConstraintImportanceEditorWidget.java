/*
 * Adapts a constraint importance widget from ConstraintViewerFactory to the EditorWidget
 * interface. It forwards values, editability and focus to that widget and reports each edit
 * through tryValueChanged.
 */
package com.drarator.aurora.ui.view.constraints;

import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.view.dynamicslots.EditorWidget;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class ConstraintImportanceEditorWidget extends EditorWidget {
	private static final long serialVersionUID = 1L;
	
	private ConstraintImportanceWidget _delegate;
	
	public ConstraintImportanceEditorWidget(UserAuthority.UserLevel minUserLevel) {
		_delegate = ConstraintViewerFactory.CreateConstraintImportanceWidget(minUserLevel);
		add(_delegate.asComponent());
		
		_delegate.registerEditListener(this::tryValueChanged);
	}

	@Override
	public void setValue(Object importance) {
		// Any value that is neither a Double nor null fails this cast with a ClassCastException.
		_delegate.setImportance((Double)importance);
	}

	@Override
	public Object getValue() throws Exception {
		return _delegate.getImportance();
	}

	@Override
	public void setEditable(boolean editable) {
		// A combo box also has its text entry toggled, so a read-only one can neither be opened
		// nor typed in.
		_delegate.asComponent().setEnabled(editable);
		if (_delegate.asComponent() instanceof JComboBox) {
			((JComboBox)_delegate.asComponent()).setEditable(editable);
		}
	}

	@Override
	public boolean shouldShow() {
		return true;
	}

	@Override
	public JComponent getFirstComponentToFocus() {
		return _delegate.asComponent();
	}
}
