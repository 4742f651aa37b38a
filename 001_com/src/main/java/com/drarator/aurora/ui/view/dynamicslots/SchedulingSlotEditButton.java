/*
 * A slot edit button that opens the scheduling slot panel, which adds weekday types, using the
 * button's editor and listener.
 */
package com.drarator.aurora.ui.view.dynamicslots;

public class SchedulingSlotEditButton extends SlotEditButton {
	private static final long serialVersionUID = 1L;

	@Override
	protected EditSlotsPanel createEditSlotsPanel() {
		return new SchedulingEditSlotsPanel(_editor, _listener);
	}

}
