/*
 * Connects dispatcher messages to a change viewer. It subscribes to "ChangeTrackUpdated" and
 * "ClearChanges". A "ClearChanges" message empties the viewer, and any other message is treated as
 * a change that carries its event in the "new change" field.
 */
package com.drarator.aurora.ui.view.tracking;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.util.tracking.events.TrackableEvent;

public class EventViewerListener implements Subscriber
{
	protected ChangeEventViewer _client;
		
	public EventViewerListener(ChangeEventViewer client, GuiMessageHandler guiDispatcher) 
	{
		super();
		_client = client;
		// Subscription happens in the constructor, so an overriding subscribe runs before a
		// subclass's fields are set.
		subscribe(guiDispatcher);
	}
	
	protected void subscribe(GuiMessageHandler guiDispatcher)
	{
		guiDispatcher.subscribeToMessage("ChangeTrackUpdated", this);
		// when 'clear' is pressed, Viewer should erase current changes
		guiDispatcher.subscribeToMessage("ClearChanges", this);
		
	}
	
	@Override
	public boolean receiveMsg(AuroraMessage msg) 
	{
		String msgName = msg.getMsgName();
		if("ClearChanges".equals(msgName))
		{
			_client.clearChanges();
		}
		else // otherwise a change update
		{
			TrackableEvent event = (TrackableEvent) msg.getField("new change");
			_client.addChange(event);
		}
		return true;
	}

}
