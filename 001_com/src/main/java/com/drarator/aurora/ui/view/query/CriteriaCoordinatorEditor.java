package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.ui.view.helpers.HighlightedDialog;

import java.awt.Toolkit;

import javax.swing.JComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CriteriaCoordinatorEditor extends JComponent {
	
	static enum UserAction {
		
		PASTE_FILTER, 
		DUPLICATE_FILTER, 
		ANOTHER_OR_NO_ACTION;
	}
	
	private static final Logger LOGGER = LoggerFactory.getLogger(CriteriaCoordinatorEditor.class);
	
	private static final long serialVersionUID = 8064929543555861520L;
	
	/**
	 * Information about the filter being edited.
	 */
	protected final FilterInfo _filterInfo;
	
	public CriteriaCoordinatorEditor(FilterInfo filterInfo) {
		
		_filterInfo = filterInfo;
	}
	
	public FilterInfo getFilterInfo() {
		return _filterInfo;
	}
	
	/**
	 * A life cycle method that gets called when the editor is closed.
	 */
	public void closing() {
		
	}
	
	public void pasteQueryFilter(BasicFilter filter, BasicFilterView targetView) {
		
		addQueryFilter(filter, UserAction.PASTE_FILTER, targetView);
		
		// Run after the filter is added so new child components pick up the dialog's look.
		HighlightedDialog.makeChildrenMatch(this);
	}
	
	/**
	 * @see QueryFilter#copy()
	 */
	public void pasteCopiedQueryFilter(BasicFilterView targetView) {
		
		try {
			QueryFilter filter = (QueryFilter) Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this).getTransferData(QueryFilter.DATA_FLAVOR);
			
			//when pasting this filter, we'd like to behave as if we're actually loading it:
			filter.finalizeLoad(getContext());
			
			pasteQueryFilter(filter.copy(), targetView);
		}
		catch(Exception e) {
			// Any clipboard failure, including a wrong flavor or an empty clipboard, is logged and
			// the paste is skipped.
			LOGGER.warn("Paste error", e);
		}
	}
	
	/**
	 * Duplicates the filter represented by the given view into this editor.
	 */
	public void duplicateQueryFilter(BasicFilterView filterView) {
		
		// The copy is added so the original and the duplicate can be edited separately.
		BasicFilter dupFilter = filterView.getFilter().copy();
		
		addQueryFilter(dupFilter, UserAction.DUPLICATE_FILTER, filterView);
		
		HighlightedDialog.makeChildrenMatch(this);
	}
	
	protected abstract void addQueryFilter(BasicFilter filter, UserAction action, BasicFilterView targetView);
	
	/**
	 * A notification that is performed when a structural change occurs
	 * in the query parameters.
	 * 
	 * @param filter the compound filter whose structure has changed.
	 */
	protected abstract void notifyStructuralChange(CompoundFilter filter);
	
	/**
	 * Reinitializes the editor.
	 */
	protected abstract void reinit(boolean reorganize);
	
	protected abstract FiltrationContext getContext();
}
