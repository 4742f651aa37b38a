/*
 * Edits a scheduling direction as one of "FORWARD", "BACKWARD" or "EXACT" using three grouped
 * radio buttons. User clicks go through itemStateChanged to tryValueChanged, while setValue
 * selects a button directly. The _valueChanging flag keeps these two paths from triggering each
 * other.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

public class SchedulingDirectionWidget extends EditorWidget implements ItemListener {
	private static final long serialVersionUID = 1L;

	public static final int FORWARD_BACKWARD = 0;
	public static final int FORWARD_BACKWARD_EXACT = 1;

	public static final String FORWARD = "FORWARD";
	public static final String BACKWARD = "BACKWARD";
	public static final String EXACT = "EXACT";

	protected JRadioButton _backButton;
	protected JRadioButton _forwardButton;
	protected JRadioButton _exactButton;
	protected String _direction;
	protected int _type;
	protected boolean _valueChanging = false;

	public SchedulingDirectionWidget() {
		// The type is fixed here, so the exact button is always created and setEditable can rely
		// on it.
		this._type = FORWARD_BACKWARD_EXACT;

		setBorder(GuiUtil.createTitledBorder("Scheduling Direction:"));
		final ButtonGroup directionChoice = new ButtonGroup();
		_forwardButton = GuiUtil.createRadioButton("Forward", this);
		directionChoice.add(_forwardButton);
		add(_forwardButton);
		_backButton = GuiUtil.createRadioButton("Backward", this);
		directionChoice.add(_backButton);
		add(_backButton);
		if (_type == FORWARD_BACKWARD_EXACT) {
			_exactButton = GuiUtil.createRadioButton("Exact", this);
			directionChoice.add(_exactButton);
			add(_exactButton);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// A group switch fires a deselect for the old button and a select for the new one; only
		// the select is handled.
		if (e.getStateChange() == ItemEvent.DESELECTED)
			return;
		// Skips events caused by setSelectedDirection or by a change already being reported.
		if (_valueChanging)
			return;

		_direction = getSelectedDirection();
		// Null means no button is selected, so nothing is reported.
		if (_direction == null) {
			return;
		}
		_valueChanging = true; // prevent circular flow
		tryValueChanged();
		_valueChanging = false;
	}

	public void setSelectedDirection(String direction) {
		this._direction = direction;
		// The previous flag is restored afterwards rather than cleared, so a call made while a
		// change is being reported keeps the guard on.
		final boolean oldValue = _valueChanging;
		_valueChanging = true; // prevent recursive effect of button selection
		// An unknown or null direction selects no button and leaves the current selection as it
		// was.
		if (BACKWARD.equals(_direction))
			_backButton.setSelected(true);
		else if (FORWARD.equals(_direction))
			_forwardButton.setSelected(true);
		else if (EXACT.equals(_direction) && _type == FORWARD_BACKWARD_EXACT)
			_exactButton.setSelected(true);
		_valueChanging = oldValue;
	}

	public String getSelectedDirection() {
		// Checked in this order; the group allows only one selected button, so at most one branch
		// applies.
		if (_backButton.isSelected())
			return BACKWARD;
		else if (_forwardButton.isSelected())
			return FORWARD;
		else if (_type == FORWARD_BACKWARD_EXACT && _exactButton.isSelected())
			return EXACT;
		else
			return null;
	}

	@Override
	public void setValue(Object o) {
		setSelectedDirection((String) o);
	}

	@Override
	public Object getValue() throws Exception {
		return getSelectedDirection();
	}

	@Override
	public JComponent getEditor() {
		return this;
	}

	@Override
	public JComponent getFirstComponentToFocus() {
		// Focus starts on Backward, though Forward comes first in the layout.
		return _backButton;
	}

	@Override
	public void setConstraint(String constraint) {
		// no constraints
	}

	@Override
	public void setEditable(boolean editable) {
		_backButton.setEnabled(editable);
		_forwardButton.setEnabled(editable);
		_exactButton.setEnabled(editable);
	}

	@Override
	public boolean shouldShow() {
		return true;
	}
}
