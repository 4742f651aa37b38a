/*
 * Extends the Boeing PERT context menu with an "Update Basis Job" entry and a separator at the top
 * of the EDIT category. The entry is enabled only when exactly one element is selected and its id
 * differs from the current basis activity. Choosing it sets that id as the basis activity on the
 * plot's ContextPertPlotLogic.
 */
package com.drarator.boeing.ui.plugins.contextpert.component.actions;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotDisplay;
import com.drarator.aurora.ui.view.menu.ContextMenuBuilder;
import com.drarator.aurora.ui.view.menu.PopupMenuContext;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.plugins.contextpert.logic.ContextPertPlotLogic;
import com.drarator.boeing.ui.plugins.pert.component.actions.BoeingPertPlotContextMenuBuilder;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JSeparator;

public class ContextPertPlotContextMenuBuilder extends
		BoeingPertPlotContextMenuBuilder {

	public ContextPertPlotContextMenuBuilder(SchedulingPlotDisplay plotDisplay) {
		super(plotDisplay);
	}

	// --- Methods ---

	@Override
	public void buildContextMenu(String elementType,
			Collection<GuiModelElementWrapper> selectedElements,
			ContextMenuBuilder.ActionMap actionMap, PopupMenuContext context) {
		// The inherited entries are built first; the indices 0 and 1 below then put the new action
		// and its separator ahead of them in EDIT.
		super.buildContextMenu(elementType, selectedElements, actionMap, context);
		
		// May be null; the action is still added, just disabled, so the entry stays visible in
		// every menu.
		Identifier activity = getTargetActivity(selectedElements);
		actionMap.add(ContextMenuBuilder.Category.EDIT, 0, new UpdateBasisActivityAction(
				activity));
		actionMap.add(ContextMenuBuilder.Category.EDIT, 1, new JSeparator());
	}
	
	/**
	 * Returns the id of the single selected activity, or null if there is
	 * none or it already is the basis activity.
	 */
	private Identifier getTargetActivity(
			Collection<GuiModelElementWrapper> selectedElements) {
		// Example: with two selected elements the size check fails and null is returned, disabling
		// the entry.
		if (selectedElements.size() == 1) {
			Identifier activity = selectedElements.iterator().next().getId();
			// A selection that is already the basis activity yields null, since re-setting it
			// would change nothing.
			if (activity != null && !activity.equals(getPlotLogic().getBasisActivity()))
				return activity;
		}
		return null;
	}
	
	private ContextPertPlotLogic getPlotLogic() {
		// The logic is fetched fresh each time, so the comparison and the action use the panel's
		// current logic.
		return (ContextPertPlotLogic) getPlotDisplay().getPlotPanel().getLogic();
	}

	// --- Inner Classes ---

	private class UpdateBasisActivityAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		
		/**
		 * Fixed when the menu is built; the action sets this id even if the selection changes
		 * before it is clicked.
		 */
		private Identifier _activity;

		private UpdateBasisActivityAction(Identifier activity) {
			super("Update Basis Job");
			_activity = activity;
			// A null target disables the entry, so actionPerformed never sets a null basis
			// activity through this action.
			setEnabled(activity != null);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			getPlotLogic().setBasisActivity(_activity);
		}
	}
}
