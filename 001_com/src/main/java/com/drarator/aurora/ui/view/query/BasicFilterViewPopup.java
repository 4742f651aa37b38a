/*
 * Builds the context menu for one filter view. When the view holds a filter, the menu opens with
 * an Activate or Deactivate item whose choice is fixed when the menu is built, then a separator.
 * Copy, paste and duplicate actions always close the menu; each gets the view, and paste and
 * duplicate also get the coordinator editor.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.ui.view.query.actions.CopyFilterAction;
import com.drarator.aurora.ui.view.query.actions.DuplicateFilterAction;
import com.drarator.aurora.ui.view.query.actions.PasteFilterAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class BasicFilterViewPopup extends JPopupMenu {

	private static final long serialVersionUID = -397902715185820762L;	
	
	public BasicFilterViewPopup(final CriteriaCoordinatorEditor coordView, final BasicFilterView view, final CriteriaEditorComponentFactory componentFactory, final FiltrationContext context) {		
		if(view != null && view.getFilter() != null) {
			// The flag is captured once, so a click always sets the opposite of the state at menu
			// creation; a filter that was inactive then gets setFilterActive(true) even if its
			// state changed since.
			final boolean active = view.getFilter().isActive();
			final JMenuItem activateMI = new JMenuItem(active ? "Deactivate" : "Activate");
			activateMI.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					view.setFilterActive(!active);
				}
			});
			add(activateMI);
		
			final CompoundFilter parentFilter = view.getParentFilter();
							
			if(parentFilter != null && INCLUDE_MAKE_COMPOUND_FILTER_OPTION()) {
				JMenuItem makeCompoundMI = new JMenuItem("Make Compound Filter");
				makeCompoundMI.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						CompoundFilter compoundFilter = parentFilter.createInverse();
						
						int insertionIndex = parentFilter.getFilterIndex(view.getFilter());
						
						parentFilter.removeFilter(view.getFilter());
						
						compoundFilter.addFilter(view.getFilter());
						compoundFilter.addFilter(componentFactory.createBlankFilter(context));
						 
						assert(insertionIndex != -1);
						
						if(insertionIndex == -1) {insertionIndex = parentFilter.getFilters().size();}
						
						parentFilter.addFilter(insertionIndex, compoundFilter);
						
						coordView.notifyStructuralChange(parentFilter);
					}
				});
				add(makeCompoundMI);
			}
			
			// With no view or no filter the separator is skipped too, so the menu starts directly
			// with the copy action.
			addSeparator();
		}
			
		add(new CopyFilterAction(view));
		add(new PasteFilterAction(coordView, view));
		add(new DuplicateFilterAction(coordView, view));
	}
	
	private static boolean INCLUDE_MAKE_COMPOUND_FILTER_OPTION() {return false;}
}
