/*
 * Turns one tab-separated log line back into a typed event. The first token names the event type,
 * and `createEventFromName` maps it to a blank instance. That instance then reads the remaining
 * tokens itself. A blank line or an unknown name yields null.
 */
package com.drarator.aurora.util.tracking.events;

import java.util.StringTokenizer;

public class EventReader
{
	
	/** creates a properly typed EventLog object from a string event definition */
	public TrackableEvent initFromFileString(String eventStr)
	{
		StringTokenizer strTok = new StringTokenizer(eventStr, "\t", false);
		// An empty string or one holding only tabs has no tokens, so null is returned before any
		// event is built.
		if(!strTok.hasMoreElements())
			return null;
		String eventName =  strTok.nextToken();
		
		TrackableEvent event = createEventFromName(eventName);
		if(event == null)
			return null;
		
		// skip the first value -- name has already been parsed 
		event.initEventFromFileString(strTok);	
		return event;
	}
	
	public TrackableEvent createEventFromName(String eventName)
	{
		// Interning makes the `==` checks below match string literals and the interned name
		// constants by identity.
		eventName = eventName.intern();
		if ("Create" == eventName)
        	return new CreateElEvent();
        else if("Delete" == eventName)
        	return new DeleteElEvent();
        else if("Edit" == eventName)
        	return new EditEvent();
        else if("Add Value" == eventName)
        	return new AddToListEvent();
        else if(RemoveFromListEvent.REM_LIST_CHANGE_EVENT_NAME == eventName)
        	return new RemoveFromListEvent();
        else if(Epoch.EPOCH_EVENT_NAME == eventName)
        	return new Epoch();
        else
        	System.out.println("WARNING: Could not create event of unknown name " + eventName);
        
        return null;
	}
}
