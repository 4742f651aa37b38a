/*
 * Import listener whose instances all share one lazily created message manager held in a static
 * field. Before each action, it sets that shared manager's jobs-check flag from its own setting,
 * so the listener fired last decides the flag.
 */
package com.drarator.boeing.ui.integrations.cmad.tasks;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.boeing.ui.integrations.cmad.CmadImportListener;
import com.drarator.boeing.ui.integrations.cmad.CmadImportMessageManager;

import java.awt.event.ActionEvent;

public class CmadTaskImportListener extends CmadImportListener {

	protected boolean _performJobsCheck = false;
	
	protected static CmadTaskImportMessageManager _messageMgr = null;
	
	public CmadTaskImportListener(boolean performJobsCheck) {
		_performJobsCheck = performJobsCheck;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Reads the static field directly, so createMessageManager must have run before the first
		// action.
		_messageMgr.setPerformJobsCheck(_performJobsCheck);
		super.actionPerformed(e);
	}
	
	@Override
	protected CmadImportMessageManager createMessageManager() {
		if(_messageMgr == null) {
			_messageMgr = new CmadTaskImportMessageManager(GuiFacade.getDispatcher());
		}
		return _messageMgr;
	}
	
}
