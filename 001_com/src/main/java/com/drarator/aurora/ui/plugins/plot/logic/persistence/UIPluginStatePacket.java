/*
 * Carries the open tabs through a session save and load. prepareSave fills the state list from the
 * main tab pane, and writeExternal and readExternal move the list as one ArrayList object.
 * completeLoad turns the states back into tabs. copyInto deep-copies the states, and the two
 * reference methods pass through to states that support them.
 */
package com.drarator.aurora.ui.plugins.plot.logic.persistence;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.persistence.UIStatePacket;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.view.SchedulingGui;
import com.drarator.aurora.ui.view.filedialog.ModelAgnosticSettings;

import java.awt.Component;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

/**
 * Session packet holding the states of the open tabs, in tab order. The main tab is saved as
 * well; on load it restores itself in place while every other state becomes a new tab.
 */
public class UIPluginStatePacket extends UIStatePacket implements ModelAgnosticSettings {
	public static final long serialVersionUID = -3846199006249814299L;

	/**
	 * getStates returns this same list, so callers' changes affect what is saved and restored.
	 */
	private final List<UIPluginState> _stateList = new ArrayList<UIPluginState>();

	/** Required by Externalizable. */
	public UIPluginStatePacket() {
	}

	/**
	 * Creates a tab from the state through the plugin manager and restores the state into it.
	 * Returns null when the state names no known plugin.
	 */
	public static AuroraTab loadPlugin(UIPluginState state, boolean inEditTab) {
		if (state == null) {
			return null;
		}
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		return GuiFacade.getAuroraTabManager().instantiatePluginByState(state, inEditTab, dataModel,
			dataModel.getConfigObject());
	}

	public List<UIPluginState> getStates() {
		return _stateList;
	}

	@Override
	public void prepareSave() {
		// Cleared first so repeated saves never append to an earlier list; with no GUI or tab pane
		// the packet ends up empty.
		_stateList.clear();
		SchedulingGui gui = GuiFacade.getGui();
		JTabbedPane tabPane = GuiFacade.getMainTabs();
		if (gui == null || tabPane == null) {
			return;
		}
		// Components are visited in getComponents order. Non-AuroraTab components are skipped, as
		// are tabs not tied to the current file, unless the tab is the main tab.
		for (Component tab : tabPane.getComponents()) {
			if (tab instanceof AuroraTab) {
				AuroraTab auroraTab = (AuroraTab)tab;
				if (auroraTab == gui.getMainTab() || auroraTab.isAssociatedWithCurrentFile()) {
					_stateList.add(auroraTab.buildState());
				}
			}
		}
	}

	@Override
	public void completeLoad() {
		SchedulingGui gui = GuiFacade.getGui();
		boolean mainRestored = false;
		for (UIPluginState state : _stateList) {
			if (state == null) {
				continue;
			}
			AuroraTab mainTab = gui.getMainTab();
			// The main tab takes only the first state whose class equals the class of a state it
			// creates itself. A later state of that same class becomes a new tab.
			if (!mainRestored && mainTab != null && mainTab.createStateExternal().getClass() == state.getClass()) {
				mainTab.restoreState(state);
				mainRestored = true;
				continue;
			}
			// A state naming no known plugin yields null and is dropped without error.
			AuroraTab tab = loadPlugin(state, false);
			if (tab != null) {
				gui.addAuroraTab(tab, false);
			}
		}
	}

	@Override
	public UIStatePacket createInstance() {
		return new UIPluginStatePacket();
	}

	@Override
	public void copyInto(UIStatePacket copy) {
		// copy must be a UIPluginStatePacket, such as one from createInstance, or the cast throws
		// ClassCastException. States are appended one by one, with nulls kept as nulls.
		super.copyInto(copy);
		UIPluginStatePacket packet = (UIPluginStatePacket)copy;
		for (UIPluginState state : _stateList) {
			packet._stateList.add(state == null ? null : state.copy());
		}
	}

	@Override
	public void makeReferencesAbstract() {
		// States that do not implement ModelAgnosticSettings are left as they are; null entries
		// fail instanceof and are skipped.
		for (UIPluginState state : _stateList) {
			if (state instanceof ModelAgnosticSettings) {
				((ModelAgnosticSettings)state).makeReferencesAbstract();
			}
		}
	}

	@Override
	public void makeReferencesConcrete() {
		for (UIPluginState state : _stateList) {
			if (state instanceof ModelAgnosticSettings) {
				((ModelAgnosticSettings)state).makeReferencesConcrete();
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Replaces rather than merges: a null list read from the stream leaves the packet empty.
		_stateList.clear();
		List<UIPluginState> states = (List<UIPluginState>)in.readObject();
		if (states != null) {
			_stateList.addAll(states);
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// A fresh ArrayList snapshot is written, so the stream always holds a plain ArrayList with
		// the current entries.
		out.writeObject(new ArrayList<UIPluginState>(_stateList));
	}
}
