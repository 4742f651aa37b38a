/*
 * Shows one single-selection tree per TreePanelData as tabs and makes them act as one selection.
 * When a node is added in one tab, every other tab is cleared. Each event is then re-sent to the
 * given listener with this group as source. A node that its tree data disallows is reported to
 * that listener as an empty selection.
 */
package com.drarator.aurora.ui.view.trees;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.trees.SelectableTreeData;
import com.drarator.aurora.ui.logic.trees.TreePanelData;
import com.drarator.aurora.ui.view.tabs.HighlightedTabbedPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class SelectionTreeGroup extends JPanel implements TreeSelectionListener
{
	SelectionTreePanel<GuiModelElementWrapper>[]	_selectTreePanels;
	SelectableTreeData[]							_selectTreeData;
	TreeSelectionListener							_listener;
	protected JTabbedPane							_tabPane;

	public SelectionTreeGroup(TreeSelectionListener listener, TreePanelData[] data, boolean sortAlpha) {

		super();

		_listener = listener;

		setOpaque(true);

		_selectTreeData = new SelectableTreeData[data.length];

		// first create selectable tree data
		for (int i = 0; i < _selectTreeData.length; i++)
			_selectTreeData[i] = new SelectableTreeData(data[i]);

		_selectTreePanels = new SelectionTreePanel[data.length];

		_tabPane = new HighlightedTabbedPane();
		_tabPane.setPreferredSize(new Dimension(200, 400));

		for (int i = 0; i < data.length; i++) {

			// Each panel gets this group as its tree listener, so valueChanged below sees
			// selections from every tab.
			_selectTreePanels[i] = SelectionTreePanel.builder(this._selectTreeData[i], GuiModelElementWrapper.class)
					.setSingleSelection(true).setTreeListener(this).setSortAlpha(true).build();
			_tabPane.addTab(_selectTreeData[i].getTitle(), _selectTreePanels[i]);
		}

		setLayout(new BorderLayout());
		add(_tabPane);
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {

		TreePath selectedPath = e.getPath();
		TreeSelectionEvent event = new TreeSelectionEvent(this, e.getPath(), e.isAddedPath(), e.getOldLeadSelectionPath(),
				e.getNewLeadSelectionPath());

		if (e.isAddedPath()) {

			// Clearing another panel fires that panel's own event. It re-enters this method as a
			// removal and is forwarded to the listener before the current event.
			for (int i = 0; i < _selectTreePanels.length; i++) {

				TreePath[] paths = _selectTreePanels[i].getSelectionPaths();

				if (paths == null || paths.length < 1)
					continue;

				if (!paths[0].equals(selectedPath))
					_selectTreePanels[i].clearSelection();
			}

			// disallow selection if it is not allowed
			if (selectedPath != null && selectedPath.getLastPathComponent() != null) {

				GuiTree tree = (GuiTree) e.getSource();
				Object selectedNode = selectedPath.getLastPathComponent();

				// The event source is assumed to be a GuiTree. For a disallowed node, the
				// forwarded event has no path and isAddedPath false, so the listener sees nothing
				// selected.
				if (((TreePanelData) tree._treeData).isAllowedSelection(selectedNode)) {
					// Allowed selection. Do nothing
				}
				else {
					event = new TreeSelectionEvent(this, null, false, e.getOldLeadSelectionPath(), null);
				}
			}
		}

		if (_listener != null)
			_listener.valueChanged(event);
	}

	/**
	 * Returns the first item of the first tab that has a selection. The preorder list starts at
	 * the selected node itself, so that item is the selected node, not a descendant. Returns null
	 * when no tab has a selection.
	 */
	public GuiModelElementWrapper getSelectedElement() {

		for (int i = 0; i < _selectTreePanels.length; i++) {

			List<GuiModelElementWrapper> selected = _selectTreePanels[i].getSelectedAll();

			if (!selected.isEmpty())
				return selected.get(0);
		}

		return null;
	}

	public void highlightNode(Object userObject) {

		for (int i = 0; i < _selectTreePanels.length; i++)
			_selectTreePanels[i].highlightNode(userObject);
	}
}
