package com.drarator.aurora.ui.plugins.navtreetab;

import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.view.navtree.NavTreeDeactivationAction;
import com.drarator.aurora.ui.view.navtree.StopCellEditingAction;
import com.drarator.aurora.ui.view.navtree.helpers.PanelWithDeactivationActions;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link TabularEditor} subclass which implements
 * {@link PanelWithDeactivationActions} so the nav tree
 * is aware of the table and can tell it to stop editing
 * when it is deactivated.
 */
public class NavNodeCompatibleTabularEditor extends TabularEditor implements PanelWithDeactivationActions {

	private static final long serialVersionUID = -1248665733370561863L;

	public NavNodeCompatibleTabularEditor() {}

	/**
	 * Returns a new list on each call, holding one action that stops any cell edit in progress on
	 * this editor's table.
	 */
	@Override
	public List<NavTreeDeactivationAction> getDeactivationActions() {
		final ArrayList<NavTreeDeactivationAction> deactivationActions = new ArrayList<NavTreeDeactivationAction>();
		deactivationActions.add(new StopCellEditingAction(this._table));
		return deactivationActions;
	}

}
