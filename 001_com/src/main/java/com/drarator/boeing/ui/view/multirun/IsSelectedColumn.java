/*
 * Shows, as a Boolean value, whether each firing order step is in the shared SelectedStepsState,
 * and edits that membership. Reading checks whether the step is in the selection. Writing adds or
 * removes the step only when its membership actually changes.
 */
package com.drarator.boeing.ui.view.multirun;

import com.drarator.aurora.ui.view.table.AuroraTableModel;
import com.drarator.boeing.model.elements.properties.FiringOrderStep;

public class IsSelectedColumn<T extends FiringOrderStep> extends AuroraTableModel.AuroraTableColumn<FiringOrderStep> {
	
	private SelectedStepsState _selectedStepsState;
		
	public IsSelectedColumn(SelectedStepsState selectedStepsState) {
		_selectedStepsState = selectedStepsState;
	}
	
	@Override
	public String getColumnName() {
		return "Sel";
	}
	
	@Override
	public Class<?> getColumnClass() {
		return Boolean.class;
	}
	
	@Override
	public Object getValue(FiringOrderStep step) {
		// The value is recomputed from the shared selection on each read, so it also reflects
		// changes made to the selection elsewhere.
		return _selectedStepsState.getSelectedSteps().contains(step);
	}
	
	@Override
	public boolean isEditable(FiringOrderStep step) {
		return true;
	}
	
	@Override
	public void setValue(FiringOrderStep step, Object value) {
		// Unboxing assumes a non-null Boolean, matching the column class; a null value would throw
		// a NullPointerException here.
		boolean select = (Boolean)value;
		if (select) {
			// The contains checks mean setting a cell to its current value makes no call on the
			// state.
			if (!_selectedStepsState.getSelectedSteps().contains(step)) {
				_selectedStepsState.addSelectedStep(step);
			}
		} else {
			if (_selectedStepsState.getSelectedSteps().contains(step)) {
				_selectedStepsState.removeSelectedStep(step);
			}
		}
	}
}
