/*
 * Ties the base find action to tabs of type FindReplaceProvider: the base class enables the action
 * only while such a tab is focused or active, and asks that tab to build its own find/replace
 * dialog.
 */
package com.drarator.aurora.ui.view.actions;

import com.drarator.aurora.ui.view.find.FindReplaceProvider;

import java.awt.Window;

import javax.swing.JDialog;

public class SelectedTabReplaceAction extends SelectedTabFindAction_Abstract<FindReplaceProvider> {

	private static final long serialVersionUID = -9188322315208880879L;

	/**
	 * <i>{@inheritDoc}</i>
	 */
	public SelectedTabReplaceAction(String actionName, boolean listenForTabChange) {
		super(actionName, listenForTabChange);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Class<FindReplaceProvider> getTargetProvider() {
		return FindReplaceProvider.class;
	}

	@Override
	protected JDialog createDialog(Window owner, FindReplaceProvider provider) {
		// The tab builds the dialog itself; if it returns null, the base class shows nothing and
		// marks no dialog active.
		return provider.createFindReplaceDialog(owner);
	}
}
