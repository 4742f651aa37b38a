/*
 * Turns data-change events from a scheduling GUI model into typed per-element hooks for
 * subclasses. When built with subscribe set, one ModelOrganizerChangeListener is registered for
 * the model's data changes and with the facade's compound-edit hub. During a compound edit it
 * queues events and replays them in arrival order once the edit completes. Each add event is
 * mapped to a type string, its element is looked up by identifier, and the matching process*Added
 * hook runs. Remove events pass the removed element to processElementRemoved, and every hook is
 * empty here for subclasses to override.
 */
package com.drarator.aurora.ui.logic;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.datachange.AbstractNotifierListener;
import com.drarator.aurora.util.datachange.CompoundEditListener;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.LinkedList;

/**
 * This class manages listeners for a given gui data model,
 * and processes any changes to the model that affect the
 * sets of elements in the model.
 */
public class GuiDataModelOrganizer {
	
	
    /**
     * Marks an add whose type is read from the element itself; it is compared by reference below,
     * so callers pass this field rather than an equal string.
     */
    public static String UNSPECIFIED_ELEMENT_TYPE = "Element"; 

	
	protected class ModelOrganizerChangeListener implements AbstractNotifierListener<DataChangeEvent>, CompoundEditListener{
		
		/**
		 * True from compoundEditStarting until compoundEditCompleted.
		 */
		protected boolean _isQueued = false;
		LinkedList<DataChangeEvent> _queuedChangeEvents = new LinkedList<DataChangeEvent>();
		
		
		/**
		 * Queues the change if in a compound edit.
		 * Otherwise processes the change event immediately.
		 */
		@Override
		public void changedState(DataChangeEvent change) {
			// Queued events are handled later by processQueue, in the order they arrived.
			if (_isQueued){
				_queuedChangeEvents.add(change);
			}else{
				processChangeEvent(change);
			}
		}
	   
	    public synchronized void processChangeEvent(DataChangeEvent change){
	    	String changeType = change.getPropertyName();
	    	
	    	
	    	// Property names are compared with ==, so a name matches only when it is the same
	    	// String instance as the literal; unlisted names, like holiday adds, lead to no
	    	// action.
	    	if ("add activity" == changeType){
	    		processElementAdded("activity", (Identifier) change.getNewValue());
	    	}
	    	else if ("add flow" == changeType){
	    		processElementAdded("flow", (Identifier) change.getNewValue());
	    	}
	    	else if ("add calendar" == changeType){
	    		processElementAdded("calendar", (Identifier) change.getNewValue());
	    	}
	    	else if ("add holiday" == changeType){
	    		//holiday additions are ignored
	    	}
	    	else if ("add resource" == changeType){
	    		processElementAdded("resource", (Identifier) change.getNewValue());
	    	}
	    	else if ("add resource set" == changeType){
	    		processElementAdded("resource_set", (Identifier) change.getNewValue());
	    	}
	    	else if ("add element" == changeType){
	    		// The hook is chosen later from the type the element itself reports.
	    		processElementAdded(UNSPECIFIED_ELEMENT_TYPE, (Identifier) change.getNewValue());
	    	}
	    	else if ("remove element" == changeType){
	    		// Removals read the element wrapper from the old value instead of looking up an
	    		// identifier; a null old value is ignored downstream.
	    		processElementRemoved((GuiModelElementWrapper) change.getOldValue());
	    	}
	    }
	    
		

		@Override
		public void compoundEditStarting() {
			_isQueued = true;
		}



		@Override
		public void compoundEditCompleted(AuroraMessage editCompleteMsg,
				boolean forceAbsoluteCompletion) {
			// The flag is cleared before draining, so events raised while the queue is processed
			// are handled at once instead of being queued again.
			_isQueued = false;
			processQueue();
		}
		
		
		/**
		 * Processes the queue of change events
		 */
		protected synchronized void processQueue(){
			// Takes events from the front until empty, so processing is first-in first-out; this
			// method and processChangeEvent both lock the listener, so a direct event from another
			// thread waits for the drain.
			while (_queuedChangeEvents.size()>0){
				DataChangeEvent changeEvent = _queuedChangeEvents.removeFirst();
				processChangeEvent(changeEvent);
				
			}
			_queuedChangeEvents.clear();
		}
		


	}//end protected class ModelOrganizerChangeListener
	
	
	
	protected SchedulingGuiDataModel _dataModel;
	
	
	public GuiDataModelOrganizer(SchedulingGuiDataModel dataModel) {
		// Defaults to not subscribing, so no hook runs unless a caller invokes one.
		this(dataModel, false);
	}
	
	public GuiDataModelOrganizer(SchedulingGuiDataModel dataModel, boolean subscribe){
		_dataModel = dataModel;
		if (subscribe){
			// The factory method is called from the constructor, so an override runs before the
			// subclass's own fields are initialized.
			ModelOrganizerChangeListener changeListener = createChangeListener();
			dataModel.getChangeHandler().addDataChangeListener(changeListener);
			// Registered with the hub so compoundEditStarting and compoundEditCompleted switch
			// this listener between queuing and direct processing.
			GuiFacade.getCompoundEditMessagingHub().addListener(changeListener);
		}
	}
	
	
	protected ModelOrganizerChangeListener createChangeListener(){
		return new ModelOrganizerChangeListener();
	}

	public void notifyRebuild() {
	}

	
	
	protected void processElementAdded(String type, Identifier id){
		GuiModelElementWrapper el = _dataModel.getElement(id);
		// If the identifier has no element, a warning is printed and no hook runs.
		if (el == null){
			System.out.println("WARNING: could not process element added for "+type+"/"+id+"; could not find new element");
			return;
		}
		// Example: an "add element" event whose element reports "flow" (the same instance as the
		// literal) reaches processFlowAdded; any unmatched type falls through to
		// processElementAdded(el).
		if (UNSPECIFIED_ELEMENT_TYPE == type){
			type = el.getElementType();
		}
		
		
		
		if ("activity" == type){
			processActivityAdded(el);
		}
		else if ("flow" == type){
			processFlowAdded(el);
		}
		else if ("calendar" == type){
			processCalendarAdded(el);
		}
		else if ("resource" == type){
			processResourceAdded(el);
		}
		else if ("resource_set" == type){
			processResourceSetAdded(el);
		}
		else{
			processElementAdded(el);
		}
		
		
		
	}
	
	
	
	protected void processElementAdded(GuiModelElementWrapper el){
		//override for customization
	}
	
	
	protected void processActivityAdded(GuiModelElementWrapper el){
		//override for customization
	}

	protected void processFlowAdded(GuiModelElementWrapper el){
		//override for customization
	}

	protected void processCalendarAdded(GuiModelElementWrapper el){
		//override for customization
	}

	protected void processResourceAdded(GuiModelElementWrapper el){
		//override for customization
	}

	protected void processResourceSetAdded(GuiModelElementWrapper el) {
		//override for customization
	}
	
	
	
	
	
	
	
	////////////////REMOVAL////////////////
	
	protected void processElementRemoved(GuiModelElementWrapper el){
		// A null element means there is nothing to report, so no hook runs.
		if (el == null){
			return;
		}
		processElementRemoved(el.getElementType(), el);
	}
	
	
	protected void processElementRemoved(String type, GuiModelElementWrapper el){
		//override for customization
		
		
		
	}
	
	
	
}//end public class GuiDataModelOrganizer
