/*
 * Builds a main tab with a summary pane on top, a collapsible navigation tree on the left and a
 * shared central panel. init must run before anything else: it lets a subclass's NavTreeBuilder
 * fill the tree, lays out the parts, expands every node and subscribes to complete-load messages.
 * Find requests go to the component at the tree's current location, if that component is a
 * FindProvider. Saving and restoring state records each node's own state keyed by node.toString(),
 * the expanded paths as arrays of child indices, and the selected node's name. The nested
 * MainPanel tracks its single center child and tells its listeners when that child changes.
 */
package com.drarator.aurora.ui.plugins.navtreetab;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.MainAuroraTab;
import com.drarator.aurora.ui.view.ObservableChildTab;
import com.drarator.aurora.ui.view.ObservableParentTab;
import com.drarator.aurora.ui.view.ObservableParentTabListener;
import com.drarator.aurora.ui.view.SchedulingResultsPanel;
import com.drarator.aurora.ui.view.find.FindDialog;
import com.drarator.aurora.ui.view.find.FindProvider;
import com.drarator.aurora.ui.view.find.FindStrategy;
import com.drarator.aurora.ui.view.helpers.CollapsibleComponent;
import com.drarator.aurora.ui.view.navtree.NavSummaryPane;
import com.drarator.aurora.ui.view.navtree.NavTree;
import com.drarator.aurora.ui.view.navtree.NavTreeNode;
import com.drarator.aurora.ui.view.navtree.ResultsNavTreeNode;
import com.drarator.aurora.util.ConfigObject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * {@link #init(SchedulingGuiDataModel, ConfigObject)} must be called
 * before this object is ready to use
 */
public abstract class NavTreeTab extends MainAuroraTab implements Subscriber, FindProvider, ObservableParentTab {

	private static final long serialVersionUID = 868230217263445830L;
	
	public static final PluginMetadata METADATA = PluginMetadata.create("title", "NavTree");
	
	/**
	 * Stays null until init runs; reset, closing, find, message handling and state methods all
	 * dereference it.
	 */
	private NavTree _navTree;
	private MainPanel _mainPanel;
	
	/**
	 * 
	 * @param tabTitle the title of the tab
	 */
	public NavTreeTab(String tabTitle) {
		this.setTabTitle(tabTitle);
	}
	
	@Override
	public void init(SchedulingGuiDataModel ogmaDataModel, ConfigObject config) {
		GuiFacade.getGui().getAuroraTabManager().addPluginNameMapping(
				SchedulingResultsPanel.class,
				SchedulingResultsPanel.METADATA);
		
		super.init(ogmaDataModel, config);
		
		this.setLayout(new BorderLayout());
		this._mainPanel = new MainPanel();
		final NavTreeBuilder treeBuilder = createTreeBuilder();
		// Starts as an empty root that the builder fills with child nodes.
		final NavTreeNode rootNode = new NavTreeNode(null);
		treeBuilder.buildNavTree(ogmaDataModel, config, rootNode);
		
		this._navTree = new NavTree(this._mainPanel, rootNode);
		final NavSummaryPane summaryPane = new NavSummaryPane(this._navTree);
		
		// Wraps the tree so it can be collapsed horizontally.
		final CollapsibleComponent animator = new CollapsibleComponent(this._navTree, CollapsibleComponent.Orientation.HORIZONTAL, "", "", false);
		
		this.add(summaryPane, BorderLayout.NORTH);
		this.add(animator, BorderLayout.WEST);
		this.add(this._mainPanel, BorderLayout.CENTER);
		
		// Every node starts expanded; restoreState later expands saved paths but never collapses
		// any.
		GuiUtil.expandAll(this._navTree.getTree());
		// This subscription is the only one made here, so receiveMsg runs only for complete-load
		// messages.
		GuiFacade.getDispatcher().subscribeToMessage(FileManager.COMPLETE_LOAD, this);
	}
	
	/**
	 * Factory method. The only method needed to customize
	 * the behavior of this tab
	 */
	protected abstract NavTreeBuilder createTreeBuilder();
	
	public NavTree getNavTree() {
		return this._navTree;
	}

	@Override
	public void reset(SchedulingGuiDataModel dataModel, ConfigObject config, boolean isLoadingNewUi) {
		/*
		 * If this plugin was reset, then nodes which correspond to results tabs
		 * should remove their custom tabs because they are no longer valid
		 */
		for (NavTreeNode node : _navTree.getNodes()) {
			// Nodes for results drop their custom tabs before the tree's own state is cleared.
			if (node instanceof ResultsNavTreeNode) {
				((ResultsNavTreeNode) node).clearCustomTabs();
			}
		}
		
		this._navTree.clearState();
	}

	@Override
	public void closing() {
		this._navTree.closing();
	}
	
	//==============================================================
	//               FIND PROVIDER INTERFACE
	//==============================================================
	//this just proxies the requests off to the active component, if 
	//it implements FindProvider
	//==============================================================

	@Override
	public String getFindProviderName() {
		return "Unified Edit Tab";
	}

	@Override
	public JDialog createFindDialog(Window parent) {
		final FindStrategy strat = createFindStrategy();
		// With no strategy for the current card, no dialog is made and null is returned.
		if (strat != null) {
			return new FindDialog(parent, strat, getFindProviderName());
		}
		return null;
	}

	@Override
	public FindStrategy createFindStrategy() {
		// When no node is selected, or the selected component cannot search, there is no strategy
		// and null is returned.
		final NavTreeNode location = _navTree.getCurrentLocation();
		if (location != null) {
			final JComponent activeCard = location.getComponent();
			if (activeCard instanceof FindProvider) {
				final FindProvider prov = (FindProvider)activeCard;
				return prov.createFindStrategy();
			}
		}
		return null;
	}
	//=========================================
	//       SUBSCRIBER INTERFACE
	//=========================================
	//We will only receive messages from the 
	//FileManager.COMPLETE_LOAD topic
	//=========================================

	@Override
	public boolean receiveMsg(AuroraMessage msg) {
		//on a new load, set the column widths of the currently shown table to their preferred settings
		final NavTreeNode location = _navTree.getCurrentLocation();
		// Only a TabularEditor at the current location has its column widths reset; the message is
		// always reported as handled.
		if (location != null && location.getComponent() instanceof TabularEditor) {
			final TabularEditor editor = (TabularEditor)location.getComponent();
			GuiUtil.setPreferredColumnWidths(editor.getTable());
		}
		return true;
	}

	@Override
	protected NavTreeTabState createState() {
		return new NavTreeTabState();
	}

	@Override
	protected void buildState(UIPluginState state) {
		super.buildState(state);
		// The cast relies on the state having come from createState.
		final NavTreeTabState myState = (NavTreeTabState)state;
		for (NavTreeNode node : _navTree.getNodes()) {
			final Optional<UIPluginState> nodeState = node.getStateToSave();
			if (nodeState.isPresent()) {
				// Keys are node.toString(), so nodes with equal strings overwrite each other here;
				// restoreState looks them up by the same string.
				myState._nodeStates.put(node.toString(),nodeState.get());
			}
		}
		
		//capture the opened/closed state of the tree
		final TreePath rootPath = new TreePath(_navTree.getRoot());
		// JTree returns null when the root path is not expanded, in which case no paths are
		// recorded.
		final Enumeration<TreePath> expandedPaths = _navTree.getTree().getExpandedDescendants(rootPath);
		if (expandedPaths != null) {
			while (expandedPaths.hasMoreElements()) {
				final TreePath path = expandedPaths.nextElement();
				// For example, a path root → third child → its first child becomes [0, 2, 0].
				final int[] converted = this.convertPath(path);
				
				myState._expandedPaths.add(converted);
			}
		}
		
		//remember which node is currently selected
		final NavTreeNode currentLocation = _navTree.getCurrentLocation();
		// Stored as the node's string, or null when nothing is selected.
		myState._selectedNode = currentLocation == null ? null : currentLocation.toString();
		
	}

	@Override
	public void restoreState(UIPluginState state) {
		super.restoreState(state);
		
		// States of any other type are ignored after the superclass restores its part.
		if (!(state instanceof NavTreeTabState)) {
			return;
		}
		
		final NavTreeTabState myState = (NavTreeTabState)state;
		for (Map.Entry<String, UIPluginState> entry : myState._nodeStates.entrySet()) {
			// Saved entries whose node can no longer be found are skipped.
			final NavTreeNode node = this._navTree.findNode(entry.getKey());
			if (node != null) {
				node.restoreSavedState(entry.getValue());
			}
		}
		
		//recreate the original opened/closed state to the 
		//best of ability.
		for (int[] indices : myState._expandedPaths) {
			// Assumes the tree has the same shape as when it was saved; indices are followed
			// without any bounds check.
			final TreePath path = this.convertPath(this._navTree.getRoot(),indices);
			this._navTree.getTree().expandPath(path);
		}
		
		//re-select the node
		final String selectedName = myState._selectedNode;
		// selectedName may be null when nothing was selected at save time; it is passed on
		// unchanged.
		final NavTreeNode selectedNode = this._navTree.findNode(selectedName);
		this._navTree.setCurrentLocation(selectedNode, true);
	}
	
	/**
	 * Each entry is the node's index within its parent; the root has no parent, so its entry is 0.
	 */
	private int[] convertPath(TreePath path) {
		final int[] converted = new int[path.getPathCount()];
		for (int i = 0; i < path.getPathCount(); ++i) {
			final TreeNode node = (TreeNode)path.getPathComponent(i);
			int index = 0;
			if (node.getParent() != null) {
				index = node.getParent().getIndex(node);
			}
			converted[i] = index;
		}
		return converted;
	}
	
	private TreePath convertPath(TreeNode root, int[] indices) {
		TreeNode previous = null;
		final TreeNode[] path = new TreeNode[indices.length];
		for (int i = 0; i < indices.length; ++i) {
			final int index = indices[i];
			// The first index is never read, because the root is used directly; [0, 2, 0] resolves
			// to the root, its child at index 2, then that node's child at index 0.
			final TreeNode next = previous == null ? root : previous.getChildAt(index);
			path[i] = next;
			
			previous = next;
		}
		return new TreePath(path);
	}
	

	@Override
	public void addParentTabListener(ObservableParentTabListener l) {}

	@Override
	public void removeParentTabListener(ObservableParentTabListener l) {}

	/**
	 * The tab's only child is the main panel, which fits the fixed true returned by
	 * isChildTabActive.
	 */
	@Override
	public Iterable<? extends ObservableChildTab> getChildTabs() {
		//always has only one child, which is the main panel.
		return Collections.singleton(this._mainPanel);
	}

	@Override
	public boolean isChildTabActive(ObservableChildTab child) {
		//since we always have one child, and it is always active, 
		//we can always say true
		return true;
	}

	//=============================================
	private static class MainPanel extends JPanel implements ObservableParentTab {

		private static final long serialVersionUID = 2601386397659193944L;
		
		/**
		 * Listeners that were added are notified whenever the center child is replaced.
		 */
		private final List<ObservableParentTabListener> _listeners = Lists.newArrayList();
		//the component in the center, if any
		private ObservableChildTab _child;
		
		public MainPanel() {
			super(new BorderLayout());
		}

		@Override
		protected void addImpl(Component comp, Object constraints,
				int index) {
			
			// BorderLayout treats null constraints as CENTER, so both cases replace the tracked
			// child. Listeners hear about the old child's removal before the new one is recorded.
			// The cast requires every center component to implement ObservableChildTab.
			if (constraints == null || constraints.equals(BorderLayout.CENTER)) {
				if (this._child != null) {
					//remove
					for (ObservableParentTabListener l : this._listeners) {
						l.childTabRemoved(this, _child);
					}
				}
				this._child = (ObservableChildTab)comp;
				
				super.addImpl(comp, constraints, index);
				// When a non-null child is added, each listener gets childTabAdded and then
				// childTabsChanged.
				if (this._child != null) {
					for (ObservableParentTabListener l : this._listeners) {
						l.childTabAdded(this, _child);
						l.childTabsChanged(this);
					}
				}
			}
			else {
				// Components placed in other regions are added without being tracked or reported.
				super.addImpl(comp, constraints, index);
			}
		}
		

		

		@Override
		public void setTabSelected(boolean selected) {
			//nothing to do
		}

		@Override
		public void addParentTabListener(ObservableParentTabListener l) {
			this._listeners.add(l);
		}

		@Override
		public void removeParentTabListener(ObservableParentTabListener l) {
			this._listeners.remove(l);
		}

		@Override
		public Iterable<? extends ObservableChildTab> getChildTabs() {
			return this._child != null ? Collections.singleton(this._child) : Collections.<ObservableChildTab>emptyList();
		}

		@Override
		public boolean isChildTabActive(ObservableChildTab child) {
			//only the current child is active
			if (this._child == child) {
				return true;
			}
			return false;
		}
		
	}

}
