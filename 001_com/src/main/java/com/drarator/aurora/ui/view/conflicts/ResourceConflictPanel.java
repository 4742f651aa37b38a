/*
 * Renders the details of one resource requirement conflict as stacked Swing labels. It shows a
 * numbered title with an optional hint, then the contested resource with its shift or single
 * quantity, then one clickable line per participant with its schedule order and required amount.
 * The two overridden hooks read the conflict passed in and resolve identifiers through the data
 * model held by the parent class.
 */
package com.drarator.aurora.ui.view.conflicts;

import com.google.common.base.Joiner;
import com.drarator.aurora.model.conflicts.Conflict;
import com.drarator.aurora.model.conflicts.ResourceRequirementConflict;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.view.helpers.ElementHyperlinkLabel;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ResourceConflictPanel extends ConflictPanel {
	private static final long serialVersionUID = 3384901682976601008L;

	public ResourceConflictPanel(ResourceRequirementConflict conflict, SchedulingGuiDataModel dataModel, JPanel parent) {
		super(conflict, dataModel, parent);
	}
	
	@Override
	protected void addTitle(Conflict baseConflict) {
		ResourceRequirementConflict conflict = (ResourceRequirementConflict) baseConflict;
		String title = conflict.getOrdinal() + ". " + conflict.getHighLevelDescription();
		boolean hasHints = !conflict.getHints().isEmpty();
		// The title only ends its row when there are no hints, so the hint label added next sits
		// beside it on the same line.
		add(new JLabel(title), hasHints ? "" : "wrap");
		if (hasHints) {
			addHintLabel(conflict);
		}
		ResourceWrapper resource = _dataModel.getResource(conflict.getResourceId());
		String resourceString = "<html><b>" + resource.getDescriptiveName() + "</b>";
		// Shift quantities take precedence over the single quantity. With shift quantities [2.0,
		// 3.0] the label reads "(shift quantities=2.0 / 3.0)", and if both are null no quantity is
		// shown.
		if (conflict.getShiftQuantities() != null) {
			resourceString += " (shift quantities=" + Joiner.on(" / ").join(conflict.getShiftQuantities()) + ")";
		}
		else if (conflict.getResourceQuantity() != null) {
			resourceString += " (quantity=" + conflict.getResourceQuantity() + ")";
		}
		resourceString += "</html>";
		add(new JLabel("Resource:"), "wrap");
		add(new ElementHyperlinkLabel(resourceString, resource), "gapx 10 0, wrap");
	}

	@Override
	protected void addParticipantsPanel(Conflict baseConflict) {
		add(new JLabel("Participants:"), "wrap");
		ResourceRequirementConflict conflict = (ResourceRequirementConflict) baseConflict;
		
		List<Identifier> participants = conflict.getConflictParticipants();
		List<Double> quantities = conflict.getRequiredQuantities();
		Iterator<Identifier> partIt = participants.iterator();
		Iterator<Double> quantIt = quantities.iterator();
		// Participants and required quantities are paired by position, and the loop stops at the
		// end of the shorter list.
		while (partIt.hasNext() && quantIt.hasNext()) {
			Identifier partId = partIt.next();
			Double requiredQuant = quantIt.next();
			GuiModelElementWrapper participant = _dataModel.getElement(partId);
			// An unknown participant is skipped after its quantity has already been consumed, so
			// the later pairs stay aligned.
			if (participant == null)
				continue;
			StringBuilder participantString = new StringBuilder();
			participantString.append("<html><b>" + participant.toString() + "</b>");
			Integer schedOrder = (Integer)participant.getPropertyValue("scheduled order");
			if (schedOrder != null) {
				participantString.append(" (schedule order=" + schedOrder + ")");
			}
			if (requiredQuant != null) {
				participantString.append(" (required=" + requiredQuant + ")");
			}
			participantString.append("</html>");
			
			add(new ElementHyperlinkLabel(participantString.toString(), participant), "gapx 10 0, wrap");
		}
	}
}
