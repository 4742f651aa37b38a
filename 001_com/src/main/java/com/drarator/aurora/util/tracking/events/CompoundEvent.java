package com.drarator.aurora.util.tracking.events;

import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.util.undo.UndoManager;
import com.drarator.aurora.util.undo.actions.CompoundUndoAction;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a wrapper for a sequence of events which are tracked as a group.
 *
 */
public class CompoundEvent extends TrackableEvent {

	private static final long serialVersionUID = 4821620209308932176L;


    static {
    	// Runs when the class is first loaded; nested compound events are undone through this one
    	// registered action.
    	UndoManager.registerUndoAction(CompoundEvent.class, new CompoundUndoAction());
    }
	
	
	/** A set of TrackableEvent objects which are all assumed to be mutually compatible.*/
	protected List<TrackableEvent> _subEvents;
	
	/**
	 * Used only in the event name, for example "Compound Event (rule)".
	 */
	protected String _initiatingRule;

	public CompoundEvent(String rule) {
		_initiatingRule = rule;
	}
	
	/**
	 * Falls back to the first non-null username among the sub events.
	 */
	@Override
	public String getUsername() {
		String username = super.getUsername();
		if (username == null && _subEvents != null) {
			for (TrackableEvent subEvent : _subEvents) {
				username = subEvent.getUsername();
				if (username != null) {
					return username;
				}
			}
		}
		return username;
	}
	
	/**
	 * Generate a copy of element states as they were the first time they appear in this event,
	 * so that it won't change after its delivery.
	 */
    public void completeCache() {
        if (_subEvents == null)
            return;

        for (TrackableEvent event: _subEvents) {
            if (event instanceof ElLifeEvent) {
                ((ElLifeEvent)event).setElement((ModelElement)((ElLifeEvent)event).getElement().clone());
            }
            if (event instanceof CompoundEvent) {
                ((CompoundEvent)event).completeCache();
            }
        }
    }
	
	/**
	 * @return true if this compound event performed any meaningful modifications to the model.
	 * This can skip over events which are "do nothings".
	 */
	public boolean hasActualModifications() {
        if (_subEvents == null)
            return false;

        for (TrackableEvent event: _subEvents) {
            if (event instanceof ChangeEvent) {
            	return true;
            }
            if (event instanceof CompoundEvent) {
            	boolean childHasActual = ((CompoundEvent)event).hasActualModifications();
            	if (childHasActual)
            		return true;
            }
        }
        return false;
	}
	
	

	/**
	 * @return the initiatingRule
	 */
	public String getInitiatingRule() {
		return _initiatingRule;
	}

	/**
	 * @param initiatingRule the initiatingRule to set
	 */
	public void setInitiatingRule(String initiatingRule) {
		_initiatingRule = initiatingRule;
	}

	@Override
	public String getEventName() {
		return "Compound Event (" + _initiatingRule + ")";
	}

	/**
	 * Accepts every event; no compatibility check is made before adding.
	 */
	public boolean compatible(TrackableEvent newEvent) {
		return true;
	}

	/**
	 * @return the subEvents
	 */
	public List<TrackableEvent> getSubEvents() {
		return _subEvents;
	}

	/**
	 * The list is created lazily, so getSubEvents returns null until the first add.
	 */
	public void addSubEvent(TrackableEvent newEvent) {
		if (_subEvents == null) {
			_subEvents = new ArrayList<TrackableEvent>();
		}
		_subEvents.add(newEvent);
	}
	
	@Override
	public String toString() {
		// add tabs
		return this.toString("\t");
	}
	
	/**
	 * Each nesting level adds one more tab of indentation, and the name line ends with a newline.
	 */
	protected String toString(String prepend) {
		StringBuilder buffer = new StringBuilder();
		buffer.append(prepend);
		buffer.append(this.getEventName() + ":\n");
		if (this._subEvents != null) {
			for (TrackableEvent event : _subEvents) {
				buffer.append(prepend);
				if (event instanceof CompoundEvent) {
					buffer.append(((CompoundEvent)event).toString(prepend + "\t"));
				} else {
					buffer.append(event.toString());
				}
				buffer.append("\n");
			}
		}
		return buffer.toString();		
	}

}
