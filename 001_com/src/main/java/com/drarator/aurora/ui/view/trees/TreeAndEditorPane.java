package com.drarator.aurora.ui.view.trees;

import com.drarator.aurora.ui.logic.trees.TreePanelData;
import com.drarator.aurora.ui.view.ObservableChildTab;
import com.drarator.aurora.ui.view.find.FindDialog;
import com.drarator.aurora.ui.view.find.FindProvider;
import com.drarator.aurora.ui.view.find.FindStrategy;
import com.drarator.aurora.ui.view.find.TreeFindStrategy;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The main and secondary part of a tab.<br>
 * 
 * The main part contains a tree of items and the secondary part contains additional UI
 */
public class TreeAndEditorPane extends JPanel implements ObservableChildTab, FindProvider
{
	public static final int	EDIT_PANEL_PREFERRED_WIDTH	= 350;

	/**
	 * Data shown in the tree
	 */
	protected TreePanelData	_treeData;

	/**
	 * Tree Component that holds all nodes
	 */
	private final TreePanel	_treePanel;

	/**
	 * Creates the necessary components inside a tab
	 * 
	 * @param treeData
	 *            the data of the tree and its secondary and top panels
	 */
	public TreeAndEditorPane(TreePanelData treeData) {

		super();

		_treeData = treeData;
		JComponent secondaryPanel = _treeData.getSecondaryPanel();

		setLayout(new BorderLayout());

		// The tree panel shows filter and sort controls but no find bar; find is offered through
		// createFindDialog instead.
		_treePanel = TreePanel.builder(_treeData).setFilter(true).setSort(true).setFind(false).build();

		_treePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		if (secondaryPanel == null) {
			secondaryPanel = new JPanel();
		}

		// Zero minimum widths let the split divider be dragged all the way to either side.
		_treePanel.setMinimumSize(new Dimension(0, _treePanel.getMinimumSize().height));
		secondaryPanel.setMinimumSize(new Dimension(0, secondaryPanel.getMinimumSize().height));

		// This always evaluates to 200, the tree's preferred width beside the 350-pixel editor.
		int treePanelWidth = Math.min(200, 250);
		_treePanel.setPreferredSize(new Dimension(treePanelWidth, _treePanel.getPreferredSize().height));

		secondaryPanel.setPreferredSize(new Dimension(EDIT_PANEL_PREFERRED_WIDTH, secondaryPanel.getPreferredSize().height));

		JSplitPane splitView = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, _treePanel, secondaryPanel);
		splitView.setBorder(null);
		// Extra width on resize is shared equally between the tree and the editor.
		splitView.setResizeWeight(0.5);

		add(splitView, BorderLayout.CENTER);

		JComponent globalPanel = treeData.getTopPanel();

		if (globalPanel != null)
			add(globalPanel, BorderLayout.NORTH);
	}

	public void resetSelection() {

		_treePanel._tree.setSelectionPath(null);
	}

	public TreePanel getTreePanel() {

		return _treePanel;
	}

	@Override
	public FindStrategy createFindStrategy() {

		return new TreeFindStrategy(_treePanel._tree);
	}

	@Override
	public JDialog createFindDialog(Window parent) {

		return new FindDialog(parent, createFindStrategy(), getFindProviderName());
	}

	@Override
	public String getFindProviderName() {

		// String.valueOf turns a null title into "null Tree" rather than failing.
		return new StringBuilder(String.valueOf(_treeData.getTitle())).append(" Tree").toString();
	}

	@Override
	public void setTabSelected(boolean selected) {
		// Unused
	}
}
