package com.drarator.aurora.ui.plugins.plot.logic;

import java.util.List;

/**
 * A specialized LinkableSelectionModel for split plot tabs.
 */
public class SplitTabLinkableSelectionModel extends AbstractLinkableSelectionModel {
	/**
	 * Both lists must be set before linking; setLinkageActive only records the flag while either
	 * list is null.
	 */
	List<LinkableSelectionModel>_leftListeners, _rightListeners;
	boolean _areLinked = false;
	
	@Override
	protected void addNewLinkedSelectionModel(LinkableSelectionModel linkedModel) {
		super.addNewLinkedSelectionModel(linkedModel);

		linkedModel.addSelectionListener(getSelectionLinkedListener());
	}
	
	@Override
	protected void removeLinkedSelectionModelChecked(LinkableSelectionModel linkedModel) {
		linkedModel.removeSelectionListener(getSelectionLinkedListener());
		
		super.removeLinkedSelectionModelChecked(linkedModel);
	}
	
	public void setLeftListeners(List<LinkableSelectionModel> leftListeners) { _leftListeners = leftListeners; }
	public void setRightListeners(List<LinkableSelectionModel> rightListeners) { _rightListeners = rightListeners; }
	
	public boolean isLinkageActive() { return _areLinked; }
	
	/*
	 * Sets up per-tab linkage between left-tab and right-tab selection models.
	 * See SplitSynchronizeLinkedListener for how events are forwarded.
	 */
	public void setLinkageActive(boolean isActive) {
		// Repeated calls with the same value do nothing, which keeps links from being added or
		// removed twice.
		if (isActive == _areLinked) return;
		
		// The flag is updated even when the lists are missing, so setting the lists later does not
		// create the links.
		_areLinked = isActive;
		
		if (_leftListeners == null || _rightListeners == null) {
			return;
		}
		
		if (_areLinked) {
			for(LinkableSelectionModel selModel1 : _leftListeners) {
				for(LinkableSelectionModel selModel2 : _rightListeners) {
					// The order matters here: each left model gets the right models linked to it, not vice versa.
					selModel1.addLinkedSelectionModel(selModel2);
				}
			}

			// Link both sides to this model as well.
			updateLinkedAssociation(_leftListeners, true);
			updateLinkedAssociation(_rightListeners, true);
		} else {
			// Unlinking mirrors linking pair by pair, so the lists must be the same ones used when
			// the links were made.
			for(LinkableSelectionModel selModel1 : _leftListeners) {
				for(LinkableSelectionModel selModel2 : _rightListeners) {
					selModel1.removeLinkedSelectionModel(selModel2);
				}
			}
			
			updateLinkedAssociation(_leftListeners, false);
			updateLinkedAssociation(_rightListeners, false);
		}
	}
	
	/**
	 * Registers or unregisters this model as linked on each model in the list.
	 */
	protected void updateLinkedAssociation(List<LinkableSelectionModel> listeners, boolean isAdd) {
		for(LinkableSelectionModel selModel1 : listeners) {
			if (isAdd) {
				selModel1.addLinkedSelectionModel(this);
			} else {
				selModel1.removeLinkedSelectionModel(this);
			}
		}
	}
	
	@Override
	protected ElementSelectionListener createSelectionLinkedListener() {
		return new SplitSynchronizeLinkedListener();
	}
	
	/**
	 * Outside listeners are ignored; events travel only through the linkage built by
	 * setLinkageActive.
	 */
	@Override
	public void addSelectionListener(ElementSelectionListener listener) {
		// This method intentionally left blank (see setLinkageActive()).
	}
	
	@Override
	public void removeSelectionListener(ElementSelectionListener listener) {
		// This method intentionally left blank (see setLinkageActive()).
	}
	
	protected class SplitSynchronizeLinkedListener extends AbstractElementSelectionListener {
		@Override
		protected void doSelectionUpdated(ElementSelectionEvent event) {
			// Forward the event to the listeners of the linked selection models.
			doSelectionUpdate(event, _linkedSelectionModels);
		}
		
		protected void doSelectionUpdate(ElementSelectionEvent event, List<LinkableSelectionModel> listeners) {
			// A null list means nothing is linked yet and is treated as empty.
			if (listeners == null) return;
			
			for(LinkableSelectionModel listener : listeners) {
				ElementSelectionListener selListener = listener.getLinkedSelectionListener(listener);
				
				// Linked models that return no listener are skipped.
				if (selListener != null) {
					selListener.selectionUpdated(event);
				}
			}
		}
	}
}
