package com.drarator.aurora.ui.plugins.plot.logic;

import java.util.ArrayList;
import java.util.List;

/**
 * A superclass of structures that try to manage several linked components' selection models.
 */
public abstract class AbstractLinkableSelectionModel implements LinkableSelectionModel {
	protected final List<LinkableSelectionModel> _linkedSelectionModels = new ArrayList<LinkableSelectionModel>();

	private ElementSelectionListener _linkedSelectionListener = null;
	
	@Override
	public void addLinkedSelectionModel(LinkableSelectionModel linkedModel) {
		// Linking is symmetric: the other model calls back here, and this membership check is what
		// ends the mutual recursion.
		if (!_linkedSelectionModels.contains(linkedModel)) {
			addNewLinkedSelectionModel(linkedModel);
		}
	}

	protected void addNewLinkedSelectionModel(LinkableSelectionModel linkedModel) {
		_linkedSelectionModels.add(linkedModel);
		linkedModel.addLinkedSelectionModel(this);
	}

	@Override
	public void removeLinkedSelectionModel(LinkableSelectionModel linkedModel) {
		// Only a model actually removed here is told to unlink, which stops the two sides calling
		// each other forever.
		if ( _linkedSelectionModels.remove(linkedModel) ) {
			removeLinkedSelectionModelChecked(linkedModel);
		}
	}

	protected void removeLinkedSelectionModelChecked(LinkableSelectionModel linkedModel) {
		linkedModel.removeLinkedSelectionModel(this);
	}

	@Override
	public void clearLinkedSelectionModels() {
		// Iterates a copy because each removal shrinks the list and calls back into this model.
		LinkableSelectionModel[] linkedModelsCopy = _linkedSelectionModels.toArray(new LinkableSelectionModel[0]);
		for (LinkableSelectionModel linkedModel : linkedModelsCopy) {
			removeLinkedSelectionModel(linkedModel);
		}
	}

	@Override
	public void forceNotifyListeners() {
		// A noop by default
	}

	/**
	 * A default implementation that returns the same listener no matter who you ask about.  You are still responsible
	 * for providing the actual implementation.
	 */
	@Override
	public ElementSelectionListener getLinkedSelectionListener(LinkableSelectionModel forModel) {
		return getSelectionLinkedListener();
	}

	/**
	 * Convenience method for implementations of {@link #getLinkedSelectionListener(LinkableSelectionModel)} that
	 * need to do the computation only once.
	 */
	public ElementSelectionListener getSelectionLinkedListener() {
		// Built lazily once and cached; a subclass that returns null from the factory is asked
		// again on every call.
		if (_linkedSelectionListener == null) {
			_linkedSelectionListener = createSelectionLinkedListener();
		}
		return _linkedSelectionListener;
	}

	/**
	 * Wrapper method for building the selection linked listener.  The listener provided by this implementation
	 * should be used by every component whose selection model is managed by this implementation.
	 */
	protected ElementSelectionListener createSelectionLinkedListener() {
		// Subclasses that take part in linked selection are expected to override this; the default
		// yields no listener.
		return null;
	}
}
