package com.drarator.aurora.ui.view.actions;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.plugins.plot.GlobalTabSelectionModel;
import com.drarator.aurora.ui.plugins.plot.TabSelectionListener;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * The abstract superclass of all the <code>Action</code> to allow a user to 
 * find or replace text in an editor tab.<br> 
 * While its dialog is active, the dialog follows the user as other tabs are selected.
 */
public abstract class SelectedTabFindAction_Abstract<T> extends AbstractAction {

	private static final long serialVersionUID = -9188322315208880879L;
	/** The dialog that handles finding/replacing. It is created on demand. */
	private JDialog _dialog = null;
	/** Whether the relevant dialog is open or not*/
	private boolean _dialogIsActive = false;
	/**
	 * Both closing and closed clear the flag, so a dialog dismissed either way stops following tab
	 * changes; the listener is removed before reparenting so hiding the old dialog does not reset
	 * the flag.
	 */
	private final WindowListener _naturalDeathListener = new WindowAdapter() {
		/** {@inheritDoc} */
		@Override
		public void windowClosing(WindowEvent we) {
			_dialogIsActive = false;
		}
		/** {@inheritDoc} */
		@Override
		public void windowClosed(WindowEvent we) {
			_dialogIsActive = false;
		}
	};
	
	/**
	 * 
	 * @param actionName The user-displayable name of the action.
	 * @param listenForTabChange Whether to listen for changes to the focused tab and change the behavior.
	 */
	public SelectedTabFindAction_Abstract(String actionName, boolean listenForTabChange) {
		super(actionName);
		GlobalTabSelectionModel tabSelectionMgr = GuiFacade.getTabSelectionModel();
		if (listenForTabChange)
			tabSelectionMgr.addTabSelectionListener(new EnableDisableListener());
		// The initial enabled state comes from the tab focused at construction time, even when tab
		// changes are not listened for afterwards.
		T provider = tabSelectionMgr.getFocusedTabOrActiveTabOfType(getTargetProvider(), true, true);
		this.setEnabled(provider != null);
	}
	
	/**
	 *  {@inheritDoc}
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// A second invocation while the dialog is showing does nothing, so only one dialog is open
		// at a time.
		if (_dialog == null || !_dialog.isVisible()) {
			GlobalTabSelectionModel selectionMgr = GuiFacade.getTabSelectionModel();
			T selectedTab = selectionMgr.getFocusedTabOrActiveTabOfType(getTargetProvider(), true, true);
			if (selectedTab != null)
				showDialogForTab(selectedTab, null);
		}
	}

	/** Create the dialog owned by the window ancestor of the editor tab and show it.<br>
	 * @param selectedTab the relevant find replace provider
	 * @param center if not null, center the dialog upon it
	 * 
	 */
	private void showDialogForTab(T selectedTab, Point center) {
		// The provider is cast to Component, so every tab of the target type must be a Swing
		// component or this throws ClassCastException.
		Window parent = SwingUtilities.getWindowAncestor((Component) selectedTab);
		_dialog = createDialog(parent, selectedTab);
		// A subclass may return null from createDialog; then nothing is shown and the active flag
		// stays unchanged.
		if (_dialog != null) {
			if (center != null)
				_dialog.setLocation(center.x - _dialog.getWidth() / 2, center.y - _dialog.getHeight() / 2);
			_dialog.setVisible(true);
			// The listener is added after setVisible, so for a modal dialog it is only attached
			// once the dialog returns.
			_dialog.addWindowListener(_naturalDeathListener);
			_dialogIsActive = true;
		}
	}
	
	/** A method returning the class of the tabs that provide the search
	 * @return the provider class */
	protected abstract Class<T> getTargetProvider();
	
	/**
	 * Create an appropriate dialog for the search.
	 * @param owner the parent dialog of the returned one 
	 * @param provider the provider for the search
	 * @return the dialog
	 */
	protected abstract JDialog createDialog(Window owner, T provider);
	
	/** 
	 * A tab listener that disables the action according to whether there is an editor tab that can search
	 */
	private class EnableDisableListener implements TabSelectionListener {
				
		private 	T 	_lastFocused = null;
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void tabSelectionChanged() {
            GlobalTabSelectionModel selmodl = GuiFacade.getTabSelectionModel();
            T focused = selmodl.getFocusedTabOrActiveTabOfType(getTargetProvider(), true, true);
            // Identity comparison: reselecting the same provider neither reparents the dialog nor
            // touches the enabled state.
            if (focused == _lastFocused) 
            	return; // no change, fine...
            handleTabChangeForCurrentDialog(focused);
            _lastFocused = focused;
            boolean enabl = false;
            if (focused != null)
            	enabl = true;
            setEnabled(enabl);
		}
		
		/**
		 * Reparent the current dialog to the currently selected finding running editor tab
		 * @param newprov the new find provider 
		 */
		private void handleTabChangeForCurrentDialog(T newprov) {
			// Only an open dialog follows the tab; a closed one is recreated on the next
			// actionPerformed instead.
			if (_dialogIsActive) {
				// The dialog is currently active and needs to follow the selected tab,
				// so move its location and reparent it.
				System.out.println("Reparenting dialog to " + ((newprov == null) ? "no find provider" : 
					"find provider: " + newprov.getClass().getSimpleName()));
				Point center = null;
				JDialog prevdlg = null, newdlg = null;
				if (_dialog != null) {
					_dialog.removeWindowListener(_naturalDeathListener);
					// The old dialog's center is kept so the replacement appears at the same place
					// on screen.
					center = _dialog.getLocation();
					center.x += _dialog.getWidth() / 2;
					center.y += _dialog.getHeight() / 2;
					prevdlg = _dialog;
				}
				if (newprov != null) {
					showDialogForTab(newprov, center);
					newdlg = _dialog;
				} else {
					// With no provider the dialog reference is dropped, but the active flag stays
					// true, so the next provider found gets a fresh dialog without a center.
					_dialog = null;
				}
				// The old dialog is hidden only after the new one is shown, and not at all if
				// createDialog returned the same instance.
				if (prevdlg != null && prevdlg != newdlg)
					prevdlg.setVisible(false);
			}
		}
	}
}
