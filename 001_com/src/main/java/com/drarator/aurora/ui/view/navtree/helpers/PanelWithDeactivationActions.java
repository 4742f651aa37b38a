/*
 * Lets a panel supply the list of navigation tree deactivation actions that belong to it.
 */
package com.drarator.aurora.ui.view.navtree.helpers;

import com.drarator.aurora.ui.view.navtree.NavTreeDeactivationAction;

import java.util.List;

public interface PanelWithDeactivationActions {
	public List<NavTreeDeactivationAction> getDeactivationActions();
}
