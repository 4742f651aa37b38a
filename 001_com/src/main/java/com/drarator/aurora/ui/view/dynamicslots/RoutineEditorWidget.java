/*
 * A deprecated editor that shows a label and, once a routine has been given through setValue, a
 * SimpleRoutineEditor for it. It hands no value back: getValue returns null, and the change,
 * constraint and editable hooks do nothing.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.view.calendar.SimpleRoutineEditor;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;

@Deprecated
public class RoutineEditorWidget extends EditorWidget
{
	private static final long serialVersionUID = 1L;
	private JLabel _intervalLabel;
	private Routine _routine = null;
	private final SchedulingCalendarWrapper _calendar = null;
	private SimpleRoutineEditor _routineEditor;
	
	protected void create() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createEmptyBorder());
		_intervalLabel = new JLabel("Edit Routine:", JLabel.LEFT);
		add(_intervalLabel);
		// Before any routine is set, only the label is shown.
		if (_routine != null) {
			_routineEditor = new SimpleRoutineEditor(_calendar, _routine, true);
			add(_routineEditor);
		}
	}

	@Override
	public void setValue(Object o) {
		_routine = (Routine) o;

		// Clearing first keeps exactly one label and one editor when a new routine replaces the
		// old one.
		removeAll(); // remove editors of previous routine if already created
		create();
	}

	@Override
	public Object getValue() throws Exception {
		return null;
	}

	@Override
	public void tryValueChanged() {
	}

	@Override
	public void setConstraint(String constraint) {
	}

	@Override
	public void setEditable(boolean editable) {
	}

	@Override
	public boolean shouldShow() {
		return true;
	}

	@Override
	public JComponent getFirstComponentToFocus() {
		return null;
	}
}
