/*
 * Saves user interface defaults to the MetaServer. It first lists the stored defaults through
 * UIDefaultsManager, passing a timeout intervention tied to the main window, and only on success
 * opens the save dialog for the user's node.
 */
package com.drarator.aurora.ui.view.actions;

import com.drarator.aurora.networking.metaserver.usersettings.MetaServerUserDefaultsRegistry;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.defaults.UIDefaultsManager;
import com.drarator.aurora.ui.view.SchedulingGui;
import com.drarator.aurora.ui.view.defaults.SaveUIDefaultsDialog2;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class SaveUIDefaultsAction extends AbstractAction {

	
	private static final long serialVersionUID = 299174218797549695L;

	public SaveUIDefaultsAction(){
		super("Save User Interface Defaults");
	}
	
	public void actionPerformed(ActionEvent e) {
		Window window = GuiFacade.getMainWindow();
		SchedulingGui gui = GuiFacade.getGui();

		KeepWaitingMessageTimeoutIntervention timeoutIntervention = 
		    new KeepWaitingMessageTimeoutIntervention(window);
		// One-element arrays act as out-parameters for the root and user nodes of the listing
		// call.
		MetaServerUserDefaultsRegistry.UserDefaultsNode[] rootNode = new MetaServerUserDefaultsRegistry.UserDefaultsNode[1];
		MetaServerUserDefaultsRegistry.UserDefaultsNode[] userNode = new MetaServerUserDefaultsRegistry.UserDefaultsNode[1];
		boolean success = UIDefaultsManager.listFilesOnMetaServer(timeoutIntervention, rootNode, userNode);
		// On failure an error dialog says saving is unavailable, and the save dialog is not
		// opened.
		if (!success){
		    JOptionPane.showMessageDialog(window, 
		            "Failed to contact MetaServer. Saving UI Defaults is not possible at this time.", 
                    "MetaServer Connection", JOptionPane.ERROR_MESSAGE);
		    return;
		}
		
		
		// The user node filled in by the listing call is what the dialog receives.
		SaveUIDefaultsDialog2.showDialog(window, gui, userNode[0]);
	}

}
