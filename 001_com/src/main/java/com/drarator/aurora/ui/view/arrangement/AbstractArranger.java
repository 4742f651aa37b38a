package com.drarator.aurora.ui.view.arrangement;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.plugins.plot.constraints.ArrangerConstraintCriteria;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Base arranger that runs each arrangement between a subscribe and an unsubscribe to the cancel
 * message, so isCanceled reflects only requests made during the current run.
 */
public abstract class AbstractArranger implements Arranger, Subscriber
{
    //------------------------------------------------------------------------
    // Fields
    //------------------------------------------------------------------------
    
    private final List<ArrangeListener> _listeners = new ArrayList<ArrangeListener>();
    /**
     * Volatile because the dispatcher thread sets it while the arranging thread polls it.
     */
    private volatile boolean _canceled = false;
    
    //------------------------------------------------------------------------
    // Arranger Methods
    //------------------------------------------------------------------------
    
    @Override
    public void addArrangeListener(ArrangeListener listener)
    {
    	// Guarded by the same lock as the snapshot in fireArrangeUpdate, so adding during a fire
    	// never disturbs iteration.
    	synchronized(_listeners)
    	{
    		_listeners.add(listener);
    	}
    }
    
    @Override
    public void removeArrangeListener(ArrangeListener listener)
    {
    	synchronized(_listeners)
    	{
    		_listeners.remove(listener);
    	}
    }
    
    @Override
    public void fireArrangeUpdate(String description, int module, int percentComplete)
    {
        ArrangeEvent event = new ArrangeEvent(description, module, percentComplete);
        
        ArrangeListener[] listeners;
        
        // Get a snapshot of the current listeners.
        
    	synchronized(_listeners)
    	{
            // Listeners are called outside the lock on a copy, so a listener may add or remove
            // listeners, or block, without deadlocking or failing the loop.
            listeners = _listeners.toArray(new ArrangeListener[_listeners.size()]);
    	}
        
        // Now fire the event to all listeners.
    	
        for (ArrangeListener listener : listeners)
        {
            listener.arrangeUpdate(event);
        }
    }
    
    
    /**
     * Final so that prepare and complete always bracket arrange0; subclasses supply the work in
     * arrange0.
     */
    @Override
    public final Object arrange(Set<Object> identifiers, ArrangeableCollection arrangeables, boolean useCache, ArrangerConstraintCriteria constraintCriteria, ArrangerGroupingCriteria groupingCriteria)
    {
    	Object returnValue;
    	
    	prepareForArrangement();
    	
    	try {
    		returnValue = arrange0(identifiers, arrangeables, useCache, constraintCriteria, groupingCriteria);
    	}
    	finally
    	{
    		// Runs even when arrange0 throws, so the subscription never outlives the run.
    		completeArrangement();
    	}
    	
    	return returnValue;
    }
    
    protected abstract Object arrange0(Set<Object> identifiers, ArrangeableCollection arrangeables, boolean useCache, ArrangerConstraintCriteria constraintCriteria, ArrangerGroupingCriteria groupingCriteria);
    
    /**
     * Overrides must keep the reset and the subscription, or a cancel from an earlier run stays
     * set and later cancels are missed.
     */
    protected void prepareForArrangement()
    {
    	// Default implementation - just subscribe to the cancel message.
    	
    	_canceled = false;
    	GuiFacade.getDispatcher().subscribeToMessage(CANCEL_ARRANGE_MSG, this);
    }
    
    protected void completeArrangement()
    {
    	// Default implementation - just unsubscribe to the cancel message.
    	
    	GuiFacade.getDispatcher().unsubscribeToMessage(this, CANCEL_ARRANGE_MSG);
    }
    
    //------------------------------------------------------------------------
    // Subscriber Methods
    //------------------------------------------------------------------------
    
    @Override
    public boolean receiveMsg(AuroraMessage message)
    {
    	// Any other message is ignored but still answered with true.
    	if (CANCEL_ARRANGE_MSG.equals(message.getMsgName()))
    	{
    		_canceled = true;
    	}
    	
    	// NOTE: Subscribers generally return 'true' if they actually processed
    	// the message. Here, message processing isn't really the goal of the
    	// subscriber - the subscriber is used just to know when a cancel is
    	// requested. Thus, it is a fair argument to make that this method
    	// should return false, to indicate that the message wasn't "processed"
    	// although it did set _canceled.
    	
    	// However, as that may technically be a violation of the intent of the
    	// interface, we will return true, as it seems more appropriate.
    	
    	return true;
    }

	@Override
	public boolean isCanceled() {
		return _canceled;
	}
    
    
}
