/*
 * Extends the slot editor panel's type choices with two weekday enumeration types.
 */
package com.drarator.aurora.ui.view.dynamicslots;

public class SchedulingEditSlotsPanel extends EditSlotsPanel {

	private static final long serialVersionUID = 1L;

	public SchedulingEditSlotsPanel(	DynamicSlotEditor editor,
										SlotChangeListener listener) {
		super(editor, listener);
	}

	@Override
	protected TypeMultiplicity[] getPossibleTypes() {
		final TypeMultiplicity[] rawTypes = super.getPossibleTypes();
		// Copies the base types and appends the two new ones at the end. With five base types the
		// result has seven, and the added ones sit at indices 5 and 6.
		final TypeMultiplicity[] retTypes = new TypeMultiplicity[rawTypes.length+2];
		for (int ii=0; ii<rawTypes.length;ii++)
			retTypes[ii] = rawTypes[ii];
		// Both use the same Sunday to Saturday enumeration and differ only in label and boolean
		// flag: "Day" with false and "Days" with true.
		retTypes[retTypes.length-2] = new TypeMultiplicity(	"Enumeration[Sunday;Monday;Tuesday;Wednesday;Thursday;Friday;Saturday]", 
															"Day", false);
		retTypes[retTypes.length-1] = new TypeMultiplicity(	"Enumeration[Sunday;Monday;Tuesday;Wednesday;Thursday;Friday;Saturday]", 
															"Days", true);
		return retTypes;
	}

}
