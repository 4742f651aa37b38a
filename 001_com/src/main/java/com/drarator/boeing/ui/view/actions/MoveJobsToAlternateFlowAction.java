/*
 * Moves a set of jobs into one target flow by sending a "GuiChangeActivityFlow" message for each
 * job, all bracketed by a compound edit named "Moving jobs". Jobs already in the target flow are
 * skipped and get no message.
 */
package com.drarator.boeing.ui.view.actions;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.util.datachange.CompoundEditMessagingHub;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;

public class MoveJobsToAlternateFlowAction extends AbstractAction {
	private static final long serialVersionUID = -2459183981126941384L;
	/**
	 * Paired by index with _oldFlowIds, so _oldFlowIds must hold at least as many entries as this
	 * list.
	 */
	private final List<Identifier> _jobIds;
	private final List<Identifier> _oldFlowIds;
	private final Identifier _newFlowId;
	private final String _newControlStation;

	public MoveJobsToAlternateFlowAction(String name, List<Identifier> jobIds, List<Identifier> oldFlowIds, Identifier newFlowId, String newControlStation) {
		super(name);
		_jobIds = jobIds;
		_oldFlowIds = oldFlowIds;
		_newFlowId = newFlowId;
		_newControlStation = newControlStation;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The start and complete messages wrap every per-job message, grouping the moves into one
		// compound edit.
		startMove();

		for(int i=0 ; i<_jobIds.size() ; i++) {
			Identifier oldFlowId = _oldFlowIds.get(i);
			// A job whose old flow already equals the target is skipped. For example, job 3
			// already in the new flow produces no message.
			if (!oldFlowId.equals(_newFlowId)) {
				Map<String, Object> params = new HashMap<>();
				params.put("actId", _jobIds.get(i));
				params.put("oldParentId", oldFlowId);
				params.put("newParentId", _newFlowId);
				params.put("newParentCs", _newControlStation);
				AuroraMessage msg = new AuroraMessage("GuiChangeActivityFlow", params);
				GuiFacade.getDispatcher().sendMessage(msg);
			}
		}

		completeMove();
	}


	private void startMove() {
		CompoundEditMessagingHub compoundEditHub = GuiFacade.getCompoundEditMessagingHub();
		compoundEditHub.sendStartCompoundEditMessage("Moving jobs", false);
	}

	private void completeMove() {
		CompoundEditMessagingHub compoundEditHub = GuiFacade.getCompoundEditMessagingHub();
		compoundEditHub.sendCompleteCompoundEditMessage();
	}


}
