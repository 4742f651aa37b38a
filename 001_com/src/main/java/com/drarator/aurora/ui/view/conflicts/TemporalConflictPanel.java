/*
 * Shows the participants of a temporal conflict as three rows: the first element with its start
 * and end, the relation between the two, and the second element with its start and end. Both
 * element lines are clickable labels built from schedulable elements looked up in the shared data
 * model.
 */
package com.drarator.aurora.ui.view.conflicts;

import com.drarator.aurora.model.conflicts.Conflict;
import com.drarator.aurora.model.conflicts.TemporalConflict;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.view.helpers.ElementHyperlinkLabel;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class TemporalConflictPanel extends ConflictPanel {
	private static final long serialVersionUID = 3384901682976601008L;

	public TemporalConflictPanel(TemporalConflict conflict, SchedulingGuiDataModel dataModel, JPanel parent) {
		super(conflict, dataModel, parent);
	}

	@Override
	protected void addParticipantsPanel(Conflict baseConflict) {
		TemporalConflict conflict = (TemporalConflict)baseConflict;
		// Both elements are resolved by identifier from the conflict when the panel is built, so
		// the labels show their names from the data model at that time.
		SchedulableWrapper first = _dataModel.getSchedulableElement(conflict.getFirstElement());
		String firstStr = "<html><b>" + first.toString() + "</b>";
		firstStr += " (" + buildDateString(conflict.getFirstStart(), conflict.getFirstEnd(), false) + ")</html>";
		add(new ElementHyperlinkLabel(firstStr, first), "gapx 10 0, wrap");
		
		add(new JLabel("Relation: " + conflict.getRelationString()), "gap 10 0, wrap");

		SchedulableWrapper second = _dataModel.getSchedulableElement(conflict.getSecondElement());
		String secondStr = "<html><b>" + second.toString() + "</b>";
		secondStr += " (" + buildDateString(conflict.getSecondStart(), conflict.getSecondEnd(), false) + ")</html>";
		add(new ElementHyperlinkLabel(secondStr, second), "gapx 10 0, wrap");
	}
}
