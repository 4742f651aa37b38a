/*
 * Joins registered selection models into one shared selection space while enabled, and unlinks
 * them all when disabled. Models are remembered across toggles, and the linking calls run only
 * while the flag is on. Each linked model gets a BroadcastingListener, attached to that model and
 * kept in a map. The relay passes that model's selection events to the listeners added here,
 * except the one that model reported as its link to this model. The one instance is created
 * eagerly and shared through getInstance.
 */
package com.drarator.aurora.ui.logic;

import com.drarator.aurora.ui.plugins.plot.logic.AbstractElementSelectionListener;
import com.drarator.aurora.ui.plugins.plot.logic.AbstractLinkableSelectionModel;
import com.drarator.aurora.ui.plugins.plot.logic.ElementSelectionEvent;
import com.drarator.aurora.ui.plugins.plot.logic.ElementSelectionListener;
import com.drarator.aurora.ui.plugins.plot.logic.LinkableSelectionModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalSelectionModel extends  AbstractLinkableSelectionModel{
	
	/**
	 * Created at class load, and the constructor is private, so this is the only instance.
	 */
	private static GlobalSelectionModel _instance  = new GlobalSelectionModel();
	
	private final List<ElementSelectionListener> _listeners;
	/**
	 * Models are kept here whether or not the model is enabled, so enabling again can relink all
	 * of them; a model registered twice appears twice.
	 */
	private final List<LinkableSelectionModel> _knownModels;
	/**
	 * Holds one relay per linked model, so removal can find and detach exactly the listener that
	 * was attached.
	 */
	private final Map<LinkableSelectionModel, BroadcastingListener> _broadcastingListenerMap;
	private boolean _enabled;
	
	private GlobalSelectionModel(){
		_listeners = new ArrayList<ElementSelectionListener>();
		_knownModels = new ArrayList<LinkableSelectionModel>();
		_broadcastingListenerMap = new HashMap<LinkableSelectionModel, BroadcastingListener>();
		// Starts disabled, so registered models are only recorded until setEnabled(true).
		_enabled = false;
	}
	
	public static GlobalSelectionModel getInstance(){
		return _instance;
	}
	
	public boolean isEnabled(){
		return _enabled;
	}
	
	public void setEnabled(boolean enabled){
		// Setting the current value again does nothing, so repeated enabling never links the known
		// models a second time.
		if (_enabled != enabled){
			_enabled = enabled;
			if (enabled){
				for (LinkableSelectionModel knownModel : _knownModels){
					addLinkedSelectionModel(knownModel);
				}
			}else{
				// Every link is cleared but _knownModels is kept, so a later enable restores the
				// same set.
				clearLinkedSelectionModels();
			}
		}
	}
	
	public void registerSelectionModel(LinkableSelectionModel selectionModel){
		_knownModels.add(selectionModel);
		if (_enabled){
			addLinkedSelectionModel(selectionModel);
		}
	}
	
	public void deregisterSelectionModel(LinkableSelectionModel selectionModel){
		// Removes one occurrence; unlinking happens only while enabled, since nothing is linked
		// otherwise.
		_knownModels.remove(selectionModel);
		if (_enabled){
			removeLinkedSelectionModel(selectionModel);
		}
	}

	@Override
	public void addSelectionListener(ElementSelectionListener listener) {
		_listeners.add(listener);
	}

	@Override
	public void removeSelectionListener(ElementSelectionListener listener) {
		_listeners.remove(listener);
	}
	
	
	/**
	 * Override keeps track of the broadcasting listener registered on the otherModel.
	 */
	@Override
	protected void addNewLinkedSelectionModel(
			LinkableSelectionModel otherModel) {
		super.addNewLinkedSelectionModel(otherModel);
		
		
		// Asks the other model which listener it holds for events from this one; the relay skips
		// that listener, so an event from that model is not handed straight back to it.
		ElementSelectionListener associatedListener = otherModel.getLinkedSelectionListener(this);
		
		BroadcastingListener broadcastingListener = new BroadcastingListener(associatedListener);
		_broadcastingListenerMap.put(otherModel, broadcastingListener);
		// Attached after the map entry exists, so getLinkedSelectionListener already answers for
		// this model when events start to arrive.
		otherModel.addSelectionListener(broadcastingListener);
	}
	
	/**
	 * Removes the broadcasting listener associated with the otherModel
	 */
	@Override
	protected void removeLinkedSelectionModelChecked(
			LinkableSelectionModel otherModel) {
		super.removeLinkedSelectionModelChecked(otherModel);
		BroadcastingListener listener = _broadcastingListenerMap.remove(otherModel);
		// Null when no relay was stored for this model, in which case there is nothing to detach.
		if (listener != null){
			otherModel.removeSelectionListener(listener);
		}
	}

	@Override
	public ElementSelectionListener getLinkedSelectionListener(
			LinkableSelectionModel forModel) {
		// Returns the relay attached to forModel, or null if that model is not currently linked.
		return _broadcastingListenerMap.get(forModel);
	}

	
	
	
	
	/**
	 * Class for broadcasting events to local listeners
	 */
	private class BroadcastingListener extends AbstractElementSelectionListener{

		private final ElementSelectionListener _listenerAtOrigin;
		
		/**
		 * The listenerAtOrigin is the ElementSelectionListener at the model from which this 
		 * broadcaster is receiving events;
		 * Events will not be sent to that listener.
		 */
		public BroadcastingListener(ElementSelectionListener listenerAtOrigin){
			_listenerAtOrigin = listenerAtOrigin;
		}
		
		@Override
		protected void doSelectionUpdated(ElementSelectionEvent event) {
			// Iterates over a snapshot, so listeners can add or remove themselves during delivery
			// without disturbing the loop.
			ElementSelectionListener[] listenersCopy = _listeners.toArray(new ElementSelectionListener[]{});
			for (ElementSelectionListener listener : listenersCopy){
				// Identity comparison: only the exact origin listener instance is skipped.
				if (listener != _listenerAtOrigin){
					listener.selectionUpdated(event);
				}
			}
			
		}
		
		
	}//end private class BroadcastingListener

	
	
}//end public class GlobalSelectionModel
