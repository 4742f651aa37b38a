package com.drarator.aurora.util.tracking.events;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Class for storing pending events waiting to be placed into the event log.
 * 
 * Pending events stores an initial event and a chain of events that should be added to the
 *  event log when the pending event is resolved.
 */
public class PendingEvent extends TrackableEvent
{

	private static final long serialVersionUID = -5009374034131725173L;

	
	// initial event to be stored
	protected TrackableEvent _initialEvent;
	
	// events to be posted after initial event
	/** all events subsequent to the initial event */
	protected List<TrackableEvent> _subsequentEvents;
	/** a list of any events that occurred to the same element as the pending event */
	protected List<TrackableEvent> _subsequentToSameEl;
	/** a list of any events that occurred to a different element than the pending event */
	protected List<TrackableEvent> _subsequentToDifferentEls;
	
	public PendingEvent(TrackableEvent initEvent)
	{
		_initialEvent = initEvent;
	}

	@Override
	public String getEventName()
	{
		return _initialEvent.getEventName();
	}
	
	/**
	 * Returns the initial event followed by the events that occurred to different elements.
	 */
	public List<TrackableEvent> getEventsToAdd()
	{
		// Same-element events are left out; only the initial event and different-element events
		// are returned, in arrival order.
		List<TrackableEvent> addableEvents = null;
		
		if(_subsequentToDifferentEls == null)
		{
			addableEvents = new ArrayList<TrackableEvent>(1);
			addableEvents.add(_initialEvent);
		}
		else
		{
			addableEvents = new ArrayList<TrackableEvent>(_subsequentToDifferentEls.size() + 1);
			addableEvents.add(_initialEvent);
			addableEvents.addAll(_subsequentToDifferentEls);
		}
			
		return addableEvents;
	}
	
	/**
	 * Determines whether an event may be added to this pending event immediately.
	 * 
	 * If compatible is not true, the pending event must be resolved before the new event is handled.
	 */
	public boolean compatible(TrackableEvent newEvent)
	{
		// Any epoch event is incompatible
		if(newEvent instanceof Epoch)
		{
			return false;
		}
		
		// Some ChangeEvents are incompatible, some aren't
		if(newEvent instanceof ChangeEvent)
		{
			// element creation or deletion events are incompatible
			if(newEvent instanceof ElLifeEvent)
				return false;
			else
				return true;
		}
		
		// some other type of event, default to compatible
		return true;
	}
	
	/** Updates this pending event with the new added event.*/
	public void updatePendingEvent(TrackableEvent newEvent)
	{
		// if the changeEvent acts on the same object...
		if(newEvent instanceof ChangeEvent &&
		   ((ChangeEvent)_initialEvent).getElementId().equals(
		   ((ChangeEvent)newEvent).getElementId()))  //.. replace/store away the event
		{
			addSubsequentToSameEvent(newEvent);
		}
		// else, store the change for later
		else
		{
			addSubsequentToDiffEvent(newEvent);
		}
		
		// Every event goes into the full list as well, whichever of the two lists it joins.
		addSubsequentEvent(newEvent);
	}
	
	/**
	 * Adds a new event that occurred subsequent to this pending event.
	 */
	protected void addSubsequentEvent(TrackableEvent newEvent)
	{
		if(_subsequentEvents == null)
			_subsequentEvents = new LinkedList<TrackableEvent>();
		
		_subsequentEvents.add(newEvent);
	}
	
	/**
	 * Store the new event (and modify the changeEvent identifier pending event). 
	 */
	protected void addSubsequentToSameEvent(TrackableEvent newEvent)
	{
		if(_subsequentToSameEl == null)
			_subsequentToSameEl = new LinkedList<TrackableEvent>();
		
		_subsequentToSameEl.add(newEvent);
		
		// the initial event takes over the element identifier of the new event
		((ChangeEvent)_initialEvent).setElIdentifier(((ChangeEvent)newEvent).getElIdentifier());	
	}
	
	/**
	 * Store the new event for later.
	 */
	protected void addSubsequentToDiffEvent(TrackableEvent newEvent)
	{
		if(_subsequentToDifferentEls == null)
			_subsequentToDifferentEls = new LinkedList<TrackableEvent>();
		
		// change events on other elements are marked as automatic
		if(newEvent instanceof ChangeEvent)
			((ChangeEvent)newEvent)._initiator = ChangeEvent.Initiator.AUTO;
		
		_subsequentToDifferentEls.add(newEvent);
	}
	
	
}
