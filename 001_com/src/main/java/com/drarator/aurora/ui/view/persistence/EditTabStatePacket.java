/*
 * Saves and restores the criteria coordinator of each editor tab in the main scheduling tab.
 * prepareSave gathers one coordinator per tab, in tab order, into a list that writeExternal
 * serializes and readExternal refills. completeLoad then gives the coordinators back to the tabs
 * by position. copyInto deep-copies the list, and the two makeReferences methods pass through to
 * each coordinator.
 */
package com.drarator.aurora.ui.view.persistence;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.persistence.UIStatePacket;
import com.drarator.aurora.ui.view.MainSchedulingTab;
import com.drarator.aurora.ui.view.SchedulingGui;
import com.drarator.aurora.ui.view.filedialog.ModelAgnosticSettings;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.ui.view.trees.TreeAndEditorPane;
import com.drarator.aurora.ui.view.trees.TreePanel;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTabbedPane;

/**
 * Stores and organizes user-editing tabs.
 */
public class EditTabStatePacket extends UIStatePacket implements ModelAgnosticSettings {
	
	private static final long serialVersionUID = 2509748528488958036L;
	
	/**
	 * Tab position is the only link between an entry and its tab, so the tabs must be in the same
	 * order at save and at load.
	 */
	private final List<CriteriaCoordinator> _coordinators = new ArrayList<CriteriaCoordinator>();
	
	/**
	 * Collect the filtration coordinators of all editor tabs.
	 */
	@Override
	public void prepareSave() {
		// Cleared so that a repeated save does not append to the entries of an earlier one.
		_coordinators.clear();

		SchedulingGui gui = GuiFacade.getGui();
		JTabbedPane editorTabs = ((MainSchedulingTab)gui.getMainTab()).getEditorTabs();
		for (int i = 0; i < editorTabs.getTabCount(); i++) {
			TreeAndEditorPane editPane = (TreeAndEditorPane)editorTabs.getComponentAt(i);
			CriteriaCoordinator coord = editPane.getTreePanel().getCriteriaCoordinator();
			_coordinators.add(coord);			
		}
	}
		
	/**
	 * Attach the filtration coordinators to their respective trees.
	 */
	@Override
	public void completeLoad() {
		Iterator<CriteriaCoordinator> iter = _coordinators.iterator();
		SchedulingGui gui = GuiFacade.getGui();
		JTabbedPane editorTabs = ((MainSchedulingTab)gui.getMainTab()).getEditorTabs();
		for (int i = 0; i < editorTabs.getTabCount(); i++) {
			// Stops when the coordinators run out. With 2 saved and 3 tabs, the third tab keeps
			// its current coordinator, and any extra saved entries are ignored.
			if (!iter.hasNext()) {
				break;
			}
			
			CriteriaCoordinator coord = iter.next();
			TreeAndEditorPane editPane = (TreeAndEditorPane)editorTabs.getComponentAt(i);
			TreePanel treePanel = editPane.getTreePanel();
			// finalizeLoad receives the tree's filtration context before the coordinator is
			// installed, and the loading flag brackets only the setter call.
			coord.finalizeLoad(treePanel.getFiltrationContext());
			treePanel.setLoadingNewTree(true);
			treePanel.setCriteriaCoordinator(coord);
			treePanel.setLoadingNewTree(false);
		}
	}
	
	private List<CriteriaCoordinator> getCriteriaCoordinators() {
		return _coordinators;
	}
	
	private void setCriteriaCoordinators(final List<CriteriaCoordinator> coords) {		
		_coordinators.clear();
		_coordinators.addAll(coords);
	}

	@Override
	public UIStatePacket createInstance() {
		return new EditTabStatePacket();
	}

	@Override
	public void copyInto(final UIStatePacket packet) {
		super.copyInto(packet);
		
		EditTabStatePacket editPacket = (EditTabStatePacket)packet;
		// Appends a copy of each coordinator, so the target packet holds its own coordinator
		// objects.
		for (CriteriaCoordinator coordinator : _coordinators) {
			editPacket._coordinators.add(new CriteriaCoordinator(coordinator));
		}
	}

	@Override
	public void makeReferencesAbstract() {
		for (CriteriaCoordinator coordinator : _coordinators) {
			coordinator.makeReferencesAbstract();
		}
	}

	@Override
	public void makeReferencesConcrete() {
		for (CriteriaCoordinator coordinator : _coordinators) {
			coordinator.makeReferencesConcrete();
		}
	}
	
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Unchecked cast: the stream must hold the list written by writeExternal, and its entries
		// replace the current ones.
		setCriteriaCoordinators((List<CriteriaCoordinator>)in.readObject());
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(getCriteriaCoordinators());
	}

}
