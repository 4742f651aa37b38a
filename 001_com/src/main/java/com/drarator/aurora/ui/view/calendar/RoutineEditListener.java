/*
 * Callback through which routine widgets report an edit, passing the edited object.
 */
package com.drarator.aurora.ui.view.calendar;

public interface RoutineEditListener {
	void routineEdited(Object edited);

}
