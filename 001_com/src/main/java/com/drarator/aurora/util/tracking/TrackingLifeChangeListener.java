/*
 * Closes the change log when the application terminates or a new file is opened, and for a new
 * file also clears the tracked changes and starts a fresh log. One subscriber receives both
 * messages and has the current ChangeTracker do the work, doing nothing when tracking is disabled.
 */
package com.drarator.aurora.util.tracking;

import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;

public class TrackingLifeChangeListener {
	
	public TrackingLifeChangeListener(Dispatcher dispatcher){
		initLifeListeners(dispatcher);
	}
	
	protected void initLifeListeners(Dispatcher dispatcher){
    	String[] closeFileMessages = new String[] {
    			"GuiTerminateMsg",
    			FileManager.GUI_NEW_FILE
    	};
    	new LifeListenerHelper(dispatcher, closeFileMessages);
	}
	
	protected static class LifeListenerHelper implements Subscriber {
		public LifeListenerHelper(Dispatcher dispatcher, String[] messages){
			subscribe(dispatcher, messages);
		}
		
		protected void subscribe(Dispatcher dispatcher, String[] messages){
			for (String message : messages){
				dispatcher.subscribe(this, message, 0);
			}
		}
		
		@Override
		public boolean receiveMsg(AuroraMessage msg){
			String msgName = msg.getMsgName();
			ChangeTracker tracker = ChangeTracker.getChangeTracker();
			if (!tracker.isDisabled()) {
	    		tracker.getChangeLogWriter().closeLogFile();
	    		// Reset runs after the old log is closed and before restartFile, so the new log
	    		// begins with an empty event list and undo history.
	    		if (FileManager.GUI_NEW_FILE.equals(msgName)){
	    			tracker.reset();
	    			tracker.getChangeLogWriter().restartFile();
	    		}
			}
			return true;
		}
	}

}
