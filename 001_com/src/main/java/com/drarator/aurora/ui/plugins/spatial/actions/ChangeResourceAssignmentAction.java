/*
 * Asks the model, through a dispatched message, to copy an element's resource combination and move
 * an assignment to a target resource with new start and end dates. Before sending, it counts the
 * element's active combinations; with more than one, the user must confirm that the alternatives
 * will be deactivated. A refusal sets a flag that callers read through wasCanceled after running
 * the action. Nothing is changed locally; the message carries the whole request.
 */
package com.drarator.aurora.ui.plugins.spatial.actions;

import com.google.common.collect.Iterables;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.model.rules.CopyResourceCombinationAndUpdateAssignments;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.view.DialogManager;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class ChangeResourceAssignmentAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final GuiModelElementWrapper _element;
	private final ResourceAssignment _assignment;
	private final Identifier _targetRequiredResource;
	private final ShaiCalendar _newStart;
	private final ShaiCalendar _newEnd;
	private final Identifier _targetAssignedResource;
	private final CopyResourceCombinationAndUpdateAssignments.ActionType _actionType;
	/**
	 * Reset at the start of each run, so it reflects only the latest invocation.
	 */
	private boolean _canceled;

	public ChangeResourceAssignmentAction(
		String actionName,
		GuiModelElementWrapper element,
		ResourceAssignment assignment,
		Identifier targetRequiredResourceOrSet, 
		Identifier targetAssignedResource, 
		ShaiCalendar newStart, 
		ShaiCalendar newEnd,
		CopyResourceCombinationAndUpdateAssignments.ActionType actionType) {

		super( actionName );
		
		_element = element;
		_assignment = assignment;
		_targetRequiredResource = targetRequiredResourceOrSet;
		_targetAssignedResource = targetAssignedResource;
		_newStart = newStart;
		_newEnd = newEnd;	
		_actionType = actionType;
		_canceled = false;
	}
	
	/**
	 * @return true if dialog informed user that manual modifications would remove 
	 * 	alternative combinations and the user chose to cancel
	 */
	public boolean wasCanceled() {
		return _canceled;
	}
	
	/**
	 * @see AbstractAction#actionPerformed(ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		_canceled = false;
		
		// check whether we are actually going to remove existing combos
		List<ResourceCombination> combos = ((SchedulableWrapper)_element).getResourceRequirements();
		// Two active and one inactive combination give 2, so the dialog appears; zero or one
		// active combination sends without asking.
		int activeCombos = Iterables.size( Iterables.filter( combos, ResourceCombination.IsActive() ) );
		if ( activeCombos > 1 ) {
			Window parent = DialogManager.getInstance().requestDialogParent();
			int choice = JOptionPane.showConfirmDialog(
				parent, 
					"<html>If you proceed, all alternative resource combinations will be deactivated<br>in order to perform the manual combination modification. Continue?</html>", 
				"Deactivate Alternative Combinations?", 
				JOptionPane.YES_NO_OPTION);
			// Anything other than Yes, including closing the dialog, counts as a cancel and sends
			// no message.
			if ( choice != JOptionPane.YES_OPTION ) {
				_canceled = true;
				return;
			} 
		}
		
		// send the change message to ask the model to handle the change
		AuroraMessage msg = CopyResourceCombinationAndUpdateAssignments.createMessage( 
				_element.getUniqueName(), _assignment, _targetRequiredResource, _targetAssignedResource, _newStart, _newEnd, true, _actionType );
		GuiFacade.getDispatcher().sendMessage( msg );
	}
}
