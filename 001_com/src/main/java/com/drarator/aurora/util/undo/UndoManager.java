package com.drarator.aurora.util.undo;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.util.tracking.events.CompoundEvent;
import com.drarator.aurora.util.tracking.events.TrackableEvent;
import com.drarator.aurora.util.undo.actions.EventUndoAction;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An undo manager. Records standard undoable/redoable events as appropriate, and takes care
 * of undoing and redoing them.
 */
public class UndoManager {

	public static final boolean VERBOSE_UNDO = false;
	/**
	 * The maximum length of each user's undo queue. Once it is full, the oldest event is dropped
	 * to make room.
	 */
	public static final int UNDO_LIMIT = 1000;
	
	// message sent from gui to indiciate that the current
	// open model should undo the last thing
	public static final String UNDO_MSG = "GuiUndo";
	public static final String REDO_MSG = "GuiRedo";
	public static final String USERNAME_PARAM = "username"; // used only for the undo/redo message
	public static final String UPDATE_OPTIONS_MSG = "UpdateUndoRedoState";
	
	protected static Map<Class<?>, EventUndoAction> _undoMap;
	
	/** Flag indicating whether the current change in model being performed
	 * is the result of an undo/redo. */
	protected boolean _isPerformingChange = false;
	/** Mapping of users to their current undo queue. */
	protected Map<String, LinkedList<TrackableEvent>> _undoQueueByUser;
	/** Mapping of users to their current redo queue. */
	protected Map<String, LinkedList<TrackableEvent>> _redoQueueByUser;
	/** Helper class for performing model edits.*/
	protected ModelMediationHelper _mediationHelper;
	/** Class used for receiving dispatched undo/redo messages. */
	protected UndoMessenger _messenger;
	
	private static Logger _logger = LoggerFactory.getLogger(UndoManager.class);


	public UndoManager(DomainModel model) {
		_mediationHelper = new ModelMediationHelper(this, model);
		_undoQueueByUser = new HashMap<String, LinkedList<TrackableEvent>>();
		_redoQueueByUser = new HashMap<String, LinkedList<TrackableEvent>>();
		_messenger = new UndoMessenger();
	}

	/** Used to "pause" undo/redo messages while a model edit is initiated
	 * in response to such a message being undone or redone, so that it itself
	 * is not somehow immediately undone/redone. */
	public boolean isUndoRedoChange() {
		return _isPerformingChange;
	}

	/** If the given event is at all undoable, then it is added to the undo queue
	 * of the user involved in that event. */
	public void tryAddEvent(TrackableEvent event) {
		// Events raised by an undo or redo in progress are not recorded.
		if (_isPerformingChange)
			return;
		if (!canUndoEvent(event))
			return;
		
		// Queues are kept per user name, so one user's undo never reverts another user's change.
		LinkedList<TrackableEvent> undoQueue = getUndoQueue(event.getUsername());
		LinkedList<TrackableEvent> redoQueue = getRedoQueue(event.getUsername());
		
		// clear the redo queue with the addition of every new event
		redoQueue.clear();

		// For example, with 1000 events queued, adding a 1001st removes the oldest, so the size
		// stays at 1000.
		if (undoQueue.size() >= UNDO_LIMIT) {
			undoQueue.removeFirst();			
		}
		undoQueue.add(event);
	}
	
	/** Performs the last undoable undoable event for which the given user
	 * is responsible. This method is called when an undo message arrives. */
	protected void undoEvent(String username) {
		LinkedList<TrackableEvent> undoQueue = getUndoQueue(username);
		LinkedList<TrackableEvent> redoQueue = getRedoQueue(username);
		// bail if the queue is actually empty
		if (undoQueue.size() == 0)
			return; 
		
		// The event moves to the redo queue before it is undone, so it is requeued even if its
		// action turns out to be missing or fails.
		TrackableEvent event = undoQueue.removeLast();
		redoQueue.add(event);
		
		// The flag is reset inside a finally block, so later events are still recorded even if
		// undoing throws.
		_isPerformingChange = true; 
		try {
			undoEvent(event);
		} finally {
			_isPerformingChange = false; 
		}
	}
	
	/** Undoes the given event, clearly assuming that no further trackable
	 * events will be generated and logged from this point on -- since this would almost
	 * certainly result in an invalid state. */
	public void undoEvent(TrackableEvent event) {
		EventUndoAction action = getUndoAction(event);
		if (action == null) {
			System.out.println("Could not undo " + event);
			return;
		}
		action.undoAction(event, _mediationHelper);		
	}

	/** Redoes the last undone undoable event for which the given user
	 * is responsible. This method is called when a redo message arrives. */
	protected void redoEvent(String username) {
		LinkedList<TrackableEvent> undoQueue = getUndoQueue(username);
		LinkedList<TrackableEvent> redoQueue = getRedoQueue(username);
		// bail if the queue is actually empty
		if (redoQueue.size() == 0)
			return; 
		
		// This mirrors undo: the event goes back onto the undo queue before it is replayed.
		TrackableEvent event = redoQueue.removeLast();
		undoQueue.add(event);
		
		_isPerformingChange = true; 
		try {
			redoEvent(event);
		} finally {
			_isPerformingChange = false; 
		}
	}
	
	/** Redoes the given event, clearly assuming that no further trackable
	 * events will be generated and logged from this point on -- since this would almost
	 * certainly result in an invalid state. */
	public void redoEvent(TrackableEvent event) {
		EventUndoAction action = getUndoAction(event);
		if (action == null) {
			System.out.println("Could not redo " + event);
			return;
		}
		action.redoAction(event, _mediationHelper);
	}
	
	
	/** Returns true iff an undo action exists for the given event; compound events
	 * without actual modifications are never undoable. */
	protected boolean canUndoEvent(TrackableEvent event) {
		// A compound event that made no real change would take up an undo slot while doing
		// nothing.
		if (event instanceof CompoundEvent) {
			CompoundEvent compEvent = (CompoundEvent)event;
			if (!compEvent.hasActualModifications())
				return false;
		}
		if (getUndoAction(event) != null)
			return true;
		else
			return false;
	}
	
	/** Returns the undo action associated with the given
	 * event's class, or null if it cannot be undone. */
	protected EventUndoAction getUndoAction(TrackableEvent event) {
		if (event == null) 
			return null;
		// The lookup uses the exact runtime class, so a subclass of a registered event type needs
		// its own registration.
		EventUndoAction action = getUndoAction(event.getClass());
		return action;
	}

	/**
	 * The map is created lazily so that registration works whatever the order of class
	 * initialization.
	 */
	public static EventUndoAction getUndoAction(Class<?> clazz) {
		if (_undoMap == null) 
			_undoMap = new HashMap<Class<?>, EventUndoAction>();
		return _undoMap.get(clazz);
	}

	public static void registerUndoAction(Class<?> clazz, EventUndoAction action) {
		if (_undoMap == null) 
			_undoMap = new HashMap<Class<?>, EventUndoAction>();
		_undoMap.put(clazz, action);
	}
	
	// =========== helper methods ==============

	/** Returns the undo list for the given user, or creates it if it doesn't exist. */
	protected LinkedList<TrackableEvent> getUndoQueue(String username) {
		return getQueue(_undoQueueByUser, username);
	}

	/** Returns the redo list for the given user, or creates it if it doesn't exist. */
	protected LinkedList<TrackableEvent> getRedoQueue(String username) {
		return getQueue(_redoQueueByUser, username);
	}
	
	/** Returns the list for the given user within the given mapping, or creates it if it doesn't exist. */ 
	protected LinkedList<TrackableEvent> getQueue(Map<String, LinkedList<TrackableEvent>> queueMap, String username) {
		// A user with no history gets an empty queue, which undo and redo then treat as a no-op.
		if (!queueMap.containsKey(username)) 
			queueMap.put(username, new LinkedList<TrackableEvent>());
		return queueMap.get(username);
	}
	
	/** Helper class that listens for undo/redo messages. */
	protected class UndoMessenger implements Subscriber {

		protected Dispatcher _dispatcher;
		/**
		 * The messenger subscribes as soon as it is constructed, so every UndoManager listens on
		 * the shared core dispatcher from then on.
		 */
		public UndoMessenger() {
			_dispatcher = MessagingFacade.coreDispatcher();
			subscribe();
		}
		protected void subscribe() {
			_dispatcher.subscribe(this, UNDO_MSG);
			_dispatcher.subscribe(this, REDO_MSG);
		}
		@Override
		public boolean receiveMsg(AuroraMessage msg) {			
			String msgName = msg.getMsgName();
			if (UNDO_MSG.equals(msgName)) {
				// The user name comes from the message field, and its queue is created if it does
				// not exist yet.
				UndoManager.this.undoEvent((String)msg.getField(USERNAME_PARAM));
			}
			else if (REDO_MSG.equals(msgName)) {
				UndoManager.this.redoEvent((String)msg.getField(USERNAME_PARAM));
			}
			// Returns true for every message it receives, handled or not.
			return true;
		}	
	}
	/**
	 * Drops every user's history. Registered undo actions are left in place.
	 */
	public void reset() {
		_redoQueueByUser.clear();
		_undoQueueByUser.clear();
	}
}
