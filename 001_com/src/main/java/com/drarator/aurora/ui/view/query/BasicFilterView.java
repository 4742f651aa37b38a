package com.drarator.aurora.ui.view.query;

import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;

/**
 * Swing component that edits one BasicFilter inside a CompoundFilter, which is fixed at
 * construction.
 */
public abstract class BasicFilterView extends JComponent {

	private static final long serialVersionUID = -1072664237357241740L;
	
	private final CompoundFilter _parentFilter;
	
	public BasicFilterView(CompoundFilter parentFilter) {
		_parentFilter = parentFilter;
	}
	
	public CompoundFilter getParentFilter() {
		return _parentFilter;
	}
	
	public void prepareToRemove() {
		// by default, do nothing
	}
	
	/**
	 * A view with no filter yet ignores activation requests instead of failing.
	 */
	public void setFilterActive(boolean active) {
		if(getFilter() != null) {
			getFilter().setActive(active);
		}
	}
	
	/**
	 * A missing filter counts as inactive.
	 */
	public boolean isFilterActive() {
		if(getFilter() != null && getFilter().isActive()) {return true;}
		else {return false;}
	}
	
	public abstract BasicFilter getFilter();
	
	public abstract void setFilter(BasicFilter filter);
	
	/**
	 * Copying is unsupported by default; subclasses that allow copy must override this.
	 */
	public Transferable createTransferable() {
		throw new UnsupportedOperationException("Cannot copy a BasicFilter yet");
	}
	
	/**
	 * When called, repopulates list of items from which user may select a property name
	 */
	protected void refreshPropertyList() {
		/* by default, does nothing */
	}

	/**
	 * When called, repopulates possible values based on current header name and filtration type
	 */
	protected void updatePossibleValues() {
		/* by default, does nothing */
	}
}
