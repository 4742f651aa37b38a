/*
 * Loads a saved UI session state into the GUI data model in two ways. The menu action opens a load
 * dialog and applies whatever the user picks. A nested subscriber applies a state carried in an
 * auto-load message. On the message path, the state's references are also made concrete and the
 * definitions' completeLoad step runs after the model is updated.
 */
package com.drarator.aurora.ui.view.actions;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.persistence.UISessionSaveLoadDefinitions;
import com.drarator.aurora.ui.logic.persistence.UISessionState;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.filedialog.SettingsLoadDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class LoadUISessionAction
extends AbstractAction {

	public static final String AUTO_LOAD_UI_SESSION_SETTINGS = "AutoLoadUiSessionSettingsMsg";
    public static final String UI_SESSION_STATE_PARAM = "session state param";
	
	
	private static final long serialVersionUID = 324350589133790125L;

	
	public LoadUISessionAction(){
		super("Load Session Settings", GuiUtil.OPEN_ICON);
		// Each construction registers one more subscriber with the dispatcher, so the auto-load
		// message reaches every helper built this way.
		new AutoLoadMessagingHelper();
	}
	
	
	public void actionPerformed(ActionEvent e) {
		SettingsLoadDialog<UISessionState, Void> loadDialog = 
			new SettingsLoadDialog<UISessionState, Void>(GuiFacade.getMainWindow(),
					"Load Session", new UISessionSaveLoadDefinitions(), null);
		loadDialog.showDialog();
		UISessionState loaded = loadDialog.getLoadedObject();
		// A null result leaves the model's current session state untouched.
		if ( loaded == null){
			return;
		}
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		dataModel.setSessionState(loaded);
	}


	
    public static class AutoLoadMessagingHelper implements Subscriber{
    	
    	public AutoLoadMessagingHelper(){
    		subscribe();
    	}

    	protected void subscribe() {
    		GuiFacade.getDispatcher().subscribeToMessage(
    				AUTO_LOAD_UI_SESSION_SETTINGS, this);			
    	}

    	
		public boolean receiveMsg(AuroraMessage msg) {
			setSessionState(msg);
			return true;
		}
    	
		protected void setSessionState(AuroraMessage msg){
			// Messages carrying a pass-through link target are ignored here, so only direct
			// auto-load requests change the session.
			if ( msg.getField("pass through link target") != null){
				return;
			}
			UISessionState sessionState = (UISessionState)
				msg.getField(UI_SESSION_STATE_PARAM);
			setSessionState(sessionState);	
		}

		protected void setSessionState(final UISessionState sessionState) {
			System.out.println("Setting UI Session State to " + sessionState);
			// A message without a state field gives null here and changes nothing. Otherwise the
			// model is set first, then references are made concrete, then completeLoad runs.
			if ( sessionState != null){
				GuiFacade.getGuiDataModel().setSessionState(sessionState);
				sessionState.makeReferencesConcrete();
				
				new UISessionSaveLoadDefinitions().completeLoad(sessionState, null);
			}
		}

    }
	
}
