/*
 * Turns dispatcher messages into change-tracker epoch transitions. A table maps message names to
 * epoch types, and one subscriber helper per direction looks up each incoming message and calls
 * startEpoch or endEpoch on the current ChangeTracker. Every mapped message is subscribed in the
 * start direction and the end list is empty, so epochs end through startEpoch: starting NORMAL
 * closes whatever epoch was open.
 */
package com.drarator.aurora.util.tracking;

import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.util.tracking.events.Epoch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Companion class of the Epoch class. This class takes in messaging 
 * communication on the CoreDispatcher and decides how and when certain 
 * epochs should start and end.
 */
public class EpochListener {
    Map<String, Epoch.EpochType> _typeMap;
	public EpochListener(Dispatcher dispatcher){
		initEpochListeners(dispatcher);
	}
	
	protected void initEpochListeners(Dispatcher dispatcher){
    	// Filled before the helpers subscribe, since receiveMsg reads this map through the
    	// enclosing instance.
    	_typeMap = new HashMap<String, Epoch.EpochType>(30);
    	List<String> startEpochMessages = buildStartMessageList();
    	List<String> endEpochMessages = buildEndMessageList();
    	
    	addMessageEpochMap("GuiStartScheduling", Epoch.EpochType.SCHEDULE);
    	addMessageEpochMap("DoneSendingScheduleInfo", Epoch.EpochType.NORMAL);
    	addMessageEpochMap(FileManager.START_SAVE, Epoch.EpochType.SAVE);
    	addMessageEpochMap(FileManager.COMPLETE_SAVE, Epoch.EpochType.NORMAL);
    	addMessageEpochMap(FileManager.GUI_NEW_FILE, Epoch.EpochType.NORMAL);

    	new EpochListenerHelper(dispatcher, startEpochMessages.toArray(new String[startEpochMessages.size()]), Epoch.EpochPt.START);
    	new EpochListenerHelper(dispatcher, endEpochMessages.toArray(new String[endEpochMessages.size()]), Epoch.EpochPt.END);
	}
	
	/**
	 * Each message here gets the START helper and needs a mapping in _typeMap, otherwise
	 * startEpoch receives a null type.
	 */
	protected List<String> buildStartMessageList() {
		List<String> ret = Arrays.asList(
    			"GuiStartScheduling",
    			"DoneSendingScheduleInfo",
    			FileManager.START_SAVE,
    			FileManager.COMPLETE_SAVE,
    			FileManager.GUI_NEW_FILE
    		);
		return new ArrayList<String>(ret);
	}

	//none at the moment.
	protected List<String> buildEndMessageList() {
		return new ArrayList<String>();
	}
	
	/**
	 * A mapping added after construction only matters for a message some helper already subscribed
	 * to.
	 */
	public void addMessageEpochMap(String msg, Epoch.EpochType eType){
		_typeMap.put(msg, eType);
	}
	
	public class EpochListenerHelper implements Subscriber {

		Epoch.EpochPt _changeDir;
		public EpochListenerHelper(Dispatcher dispatcher, String[] messages, Epoch.EpochPt changeDir){
			this._changeDir = changeDir;
			this.subscribe(dispatcher, messages);
		}
		
		protected void subscribe(Dispatcher dispatcher, String[] messages){
			for (String message : messages){
				dispatcher.subscribe(this, message);
			}
		}
		
		/**
		 * Will be receiving messages for both the start and the end of various epochs;
		 *  starts or completes the epoch mapped to the message.
		 */
		@Override
		public boolean receiveMsg(AuroraMessage msg){
			String msgName = msg.getMsgName();
			
			Epoch.EpochType type = _typeMap.get(msgName);
			// endEpoch with NORMAL always puts the tracker back in the NORMAL epoch.
			if (type == null && this._changeDir == Epoch.EpochPt.END){
				type = Epoch.EpochType.NORMAL;
			}
			
			// Fetched per message; before initialization this is a fresh, unregistered tracker.
			ChangeTracker tracker = ChangeTracker.getChangeTracker();
			
			// Example: during SCHEDULE, DoneSendingScheduleInfo maps to NORMAL, so startEpoch
			// first records SCHEDULE's END, then sets NORMAL without recording a start.
			if (_changeDir == Epoch.EpochPt.START){
				tracker.startEpoch(type, msgName);
			} else {	// _changeDir == EpochPt.END
				tracker.endEpoch(type, msgName);
			}
			
			return true;
		}
	}
}
