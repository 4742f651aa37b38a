/*
 * Fetches the list of saved UI defaults from the MetaServer and shows a dialog for picking one. If
 * the server does not answer in time, the user is asked whether to keep waiting.
 */
package com.drarator.aurora.ui.view.actions;

import com.drarator.aurora.networking.metaserver.usersettings.MetaServerUserDefaultsRegistry;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.defaults.UIDefaultsManager;
import com.drarator.aurora.ui.view.defaults.LoadDifferentUIDefaultsDialog;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class LoadDifferentUIDefaultsAction extends AbstractAction {

	private static final long serialVersionUID = -7275602955892884944L;

	public LoadDifferentUIDefaultsAction() {
		super("Load Different User Defaults");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		final Window window = GuiFacade.getMainWindow();
		final KeepWaitingMessageTimeoutIntervention timeoutIntervention = new KeepWaitingMessageTimeoutIntervention(window);

		// One-element arrays serve as output slots that listFilesOnMetaServer fills with the root
		// and user nodes.
		final MetaServerUserDefaultsRegistry.UserDefaultsNode[] pRoot = new MetaServerUserDefaultsRegistry.UserDefaultsNode[1];
		final MetaServerUserDefaultsRegistry.UserDefaultsNode[] pUser = new MetaServerUserDefaultsRegistry.UserDefaultsNode[1];
		boolean success = UIDefaultsManager.listFilesOnMetaServer(timeoutIntervention, pRoot, pUser);
		
		// A missing root node counts as failure even when the call reports success; the user node
		// is not checked and is passed to the dialog as it is.
		if (!success || (pRoot[0] == null)) {
			JOptionPane.showMessageDialog(window, "Failed to contact MetaServer. Loading UI Defaults is not possible at this time.",
										  "MetaServer Connection", JOptionPane.ERROR_MESSAGE);
			return;
		} else {
			LoadDifferentUIDefaultsDialog.showDialog(window, pRoot[0], pUser[0]);
		}
	}
	
}
