package com.drarator.aurora.ui.plugins.plot.component;

import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Mouse listener registry used to coordinate user mouse interaction with the plot.
 */
public class PlotElementMousingRegistry
{
    /**
     * Mouse listener registry keys for drag and drop and context menu (pop up) mouse listeners.
     */
    public static final String DRAG_AND_DROP_RESPONSE = "drag and drop";
    public static final String POP_UP_RESPONSE = "pop up";

    /**
     * One listener per key; registering again under the same key replaces the old listener.
     */
    protected Map<String, EventListener> _elementMouseListenerRegistry;

    public PlotElementMousingRegistry()
    {
    	_elementMouseListenerRegistry = new HashMap<String, EventListener>();
    }

    /**
     * Register a mouse listener unique to a plot panel element using a key.
     * @return true if a listener was previously registered with this key and was replaced 
     * by listener, false otherwise.
     */
    public boolean registerPlotElementMouseListener( String key, EventListener listener )
    {
        // A key mapped to null counts as not replaced.
        boolean replacedListener = _elementMouseListenerRegistry.get( key ) != null;
        _elementMouseListenerRegistry.put( key, listener );
        return replacedListener;
    }

    /**
	 * Get the mouse listeners in a set. 
	 */
	public Set<EventListener> getMouseListeners()
	{
		// A copy is returned, so changing it does not touch the registry, and a listener stored
		// under two keys appears once.
		Set<EventListener> listenerSet = new HashSet<EventListener>();
		listenerSet.addAll( _elementMouseListenerRegistry.values() );
		return listenerSet;
	}
}
