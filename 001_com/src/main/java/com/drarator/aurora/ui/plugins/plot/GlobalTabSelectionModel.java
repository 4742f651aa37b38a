/*
 * Mirrors the GUI's nested tabs as a tree of nodes, rooted at a synthetic RootTab whose children
 * are the main GUI and any auxiliary or override top-level tabs. Registering a parent tab
 * subscribes this model to it, so its later child additions and removals arrive through
 * childTabAdded and childTabRemoved and keep the tree in step, while childTabsChanged recomputes
 * selection and focus. Queries walk the tree breadth-first, following only children their parent
 * reports as active, so results run shallowest first. A global AWT mouse listener separately moves
 * focus to the leaf tab under a click, and both paths notify TabSelectionListeners.
 */
package com.drarator.aurora.ui.plugins.plot;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.view.AuroraGui;
import com.drarator.aurora.ui.view.ObservableChildTab;
import com.drarator.aurora.ui.view.ObservableParentTab;
import com.drarator.aurora.ui.view.ObservableParentTabListener;
import com.drarator.boeing.ui.plugins.starfish.component.StarfishPlotPlugin;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import javax.swing.SwingUtilities;

/**
 * Tracks tab selection at the top level of the GUI.
 *
 */
public class GlobalTabSelectionModel implements ObservableParentTabListener {

	/**
	 * One node per registered tab; _children keeps registration order, which is the order
	 * breadth-first searches visit siblings.
	 */
	private static class TabSelectionNode {
		public final ObservableChildTab _tab;
		public final TabSelectionNode _parent;
		public final List<TabSelectionNode> _children = Lists.newArrayList();

		public TabSelectionNode(TabSelectionNode parent, ObservableChildTab tab) {
			_parent = parent;
			_tab = tab;
		}
	}

	/**
	 * Keyed by the tab object itself; a lookup with an unregistered tab, or with null as the
	 * root's parent, returns null.
	 */
	private final Map<Object, TabSelectionNode> _nodeMap = Maps.newHashMap();
	private final TabSelectionNode _root;
	private final List<TabSelectionListener> _listeners = new ArrayList<TabSelectionListener>();
	private final RootTab _rootTab;
	
	/**
	 * Leaf tab treated as focused, set by the mouse listener or reset by childTabsChanged; null
	 * until either runs.
	 */
	private ObservableChildTab _focusedTab;
	
	public GlobalTabSelectionModel(AuroraGui gui) {
		_rootTab = new RootTab(gui);
		// The root is registered with a null parent, so it gets no parent node; because RootTab is
		// a parent tab, this also registers the GUI it was built with.
		_root = _registerTab(null, _rootTab);
		_focusedTab = null;

		Toolkit.getDefaultToolkit().addAWTEventListener(new GlobalMouseListener(), AWTEvent.MOUSE_EVENT_MASK);
	}

	private void registerTab(ObservableParentTab parent, ObservableChildTab tab) {
		_registerTab(parent, tab);
	}

	/**
	 * Links the new node under parent's node when parent is registered; otherwise the node is
	 * stored but unattached, so no search from the root reaches it. For a parent tab it subscribes
	 * this model and recursively registers children not yet in the map.
	 */
	private TabSelectionNode _registerTab(ObservableParentTab parent, ObservableChildTab tab) {
		TabSelectionNode parentNode = _nodeMap.get(parent);

		TabSelectionNode childNode = new TabSelectionNode(parentNode, tab);
		_nodeMap.put(tab, childNode);

		if(parentNode != null) {
			parentNode._children.add(childNode);
		}

		if (tab instanceof ObservableParentTab) {
			ObservableParentTab otab = (ObservableParentTab)tab;
			otab.addParentTabListener(this);

			for (ObservableChildTab childTab : otab.getChildTabs()) {
				if(!_nodeMap.containsKey(childTab)) {
					registerTab(otab, childTab);
				}
			}
			return childNode;
		} else {
			return childNode;
		}
	}

	/**
	 * Removes descendants first, then detaches the node from its parent and unsubscribes from the
	 * tab; an unregistered tab is ignored.
	 */
	private void unregisterTab(ObservableChildTab tab) {

		TabSelectionNode tabNode = _nodeMap.remove(tab);

		if(tabNode != null) {
			// Iterates a copy because each recursive call removes that child from this same
			// _children list.
			for (TabSelectionNode childNode : Lists.newArrayList(tabNode._children)) {
				unregisterTab(childNode._tab);
			}

			TabSelectionNode parentNode = tabNode._parent;
			if(parentNode != null) {
				parentNode._children.remove(tabNode);
			}

			if (tab instanceof ObservableParentTab) {
				ObservableParentTab otab = (ObservableParentTab)tab;
				otab.removeParentTabListener(this);
			}

		}
	}

	/**
	 * Search the subtree below the given tab for a node that is an instance of the supplied class, and return it, if found.
	 */
	public <T> T getTabOfType(AuroraTab tab, Class<T> what) {
		// The search lists tab itself first, then its children, then grandchildren, so the first
		// filtered element is the shallowest instance of what, e.g. tab itself if it already
		// matches; null if tab is unregistered or nothing matches.
		if (_nodeMap.containsKey(tab)) { 

			InclusionFn inclusionFn = new InclusionFn() {
				public boolean include(TabSelectionNode parent, TabSelectionNode child) {
					return true;
				}
			};

			List<ObservableChildTab> outList = Lists.newArrayList();


			bfs(_nodeMap.get(tab), inclusionFn, outList);

			List<T> filtered = Lists.newArrayList(Iterables.filter(outList, what));

			if (!filtered.isEmpty()) {
				return filtered.get(0);
			}
		}
		return null;
	}

	public <T> Iterable<T> getActiveTabsOfType(Class<T> what, boolean leavesOnly, boolean excludeStarfish) {
		List<ObservableChildTab> activeTabs = Lists.newArrayList();

		getActiveTabs(activeTabs, leavesOnly, excludeStarfish);

		return Iterables.filter(activeTabs, what);
	}

	public Iterable<ObservableChildTab> getActiveTabs(boolean leavesOnly, boolean excludeStarfish) {
		List<ObservableChildTab> activeTabs = Lists.newArrayList();

		getActiveTabs(activeTabs, leavesOnly, excludeStarfish);

		return activeTabs;
	}

	/**
	 * The fallback runs only when the focused tab is null, of another type, or an excluded
	 * Starfish plot; leavesOnly applies only to that fallback.
	 */
	public <T> T getFocusedTabOrActiveTabOfType(Class<T> what, boolean leavesOnly, boolean excludeStarfish) {
		T focused = getFocusedTabOfType(what, excludeStarfish);
		if (focused != null) {
			return focused;
		}

		T active = getTopActiveTabOfType(what, leavesOnly, excludeStarfish);
		return active;
	}

	public <T> T getFocusedTabOfType(Class<T> what, boolean excludeStarfish) {
		if (_focusedTab != null) {
			boolean isOfType = what.isAssignableFrom(_focusedTab.getClass());
			boolean isExcluded = excludeStarfish && _focusedTab instanceof StarfishPlotPlugin;

			if (isOfType && !isExcluded) {
				return (T)_focusedTab;
			}
		}

		return null;
	}

	public <T> T getTopActiveTabOfType(Class<T> what, boolean leavesOnly, boolean excludeStarfish) {
		// First match in breadth-first order, i.e. the shallowest active one, or null if none.
		return Iterables.getFirst(getActiveTabsOfType(what, leavesOnly, excludeStarfish), null);
	}

	public void setOverrideTopLevelTab(ObservableChildTab override) {
		_rootTab.setOverrideTopLevelTab(override);
	}

	public void addAuxiliaryTopLevelTab(ObservableChildTab additional) {
		_rootTab.addAuxiliaryTopLevelTab(additional);
	}

	public void removeAuxiliaryTopLevelTab(ObservableChildTab additional) {
		_rootTab.removeAuxiliaryTopLevelTab(additional);
	}

	public void addTabSelectionListener(TabSelectionListener listener) {
		_listeners.add(listener);
	}

	public void removeTabSelectionListener(TabSelectionListener listener) {
		_listeners.remove(listener);
	}

	public void childTabAdded(ObservableParentTab parent, ObservableChildTab tab) {
		registerTab(parent, tab);
	}

	public void childTabRemoved(ObservableParentTab parent, ObservableChildTab tab) {
		unregisterTab(tab);
	}

	private interface InclusionFn {
		public boolean include(TabSelectionNode parent, TabSelectionNode child);
	}

	private void bfs(InclusionFn inclusionFn, Collection<ObservableChildTab> outList) {
		bfs(_root, inclusionFn, outList);
	}

	/**
	 * Level-order walk: a node rejected by inclusionFn is dropped together with its whole subtree,
	 * because its children are never enqueued.
	 */
	private void bfs(TabSelectionNode searchRoot, InclusionFn inclusionFn, Collection<ObservableChildTab> outList) {
		Queue<TabSelectionNode> q = Lists.newLinkedList();

		q.offer(searchRoot);

		while (!q.isEmpty()) {
			TabSelectionNode node = q.poll();
			if (inclusionFn.include(node._parent, node)) {
				outList.add(node._tab);

				for (TabSelectionNode childNode : node._children) {
					q.offer(childNode);
				}
			}
		}
	}

	private void getAllTabs(Collection<ObservableChildTab> outList) {
		bfs(new InclusionFn() {
			public boolean include(TabSelectionNode parent, TabSelectionNode child) {
				return true;
			}
		}, outList);
	}

	private void getActiveTabs(Collection<ObservableChildTab> outList, final boolean leavesOnly, final boolean excludeStarfish) {
		List<ObservableChildTab> found = Lists.newArrayList();
		bfs(new InclusionFn() {
			public boolean include(TabSelectionNode parent, TabSelectionNode child) {
				// The root counts as selected since its parent is null, so RootTab itself heads
				// the result. The cast holds because a node gains children only when they are
				// registered under an ObservableParentTab.
				boolean isChildSelected = parent == null || ((ObservableParentTab)parent._tab).isChildTabActive(child._tab);
				boolean isExcludedStarfish = excludeStarfish && child._tab instanceof StarfishPlotPlugin;

				return isChildSelected && !isExcludedStarfish;
			}
		}, found);

		// Non-leaves are still expanded during the search, and with leavesOnly they are dropped
		// from the result afterwards.
		for (ObservableChildTab tab : found) {
			// Leaf here means a node with no registered children, unlike the getChildTabs test
			// used for focus.
			boolean isExcludedNonLeaf = leavesOnly && !_nodeMap.get(tab)._children.isEmpty();
			if (!isExcludedNonLeaf) {
				outList.add(tab);
			}
		}
	}

	/**
	 * Example: with root, GUI, tab A active holding X (active) and Y, plus inactive tab B, the
	 * active list is root, GUI, A, X and focus becomes X, the first active tab whose getChildTabs
	 * is empty; with no active leaf focus becomes null. A focus chosen earlier by mouse is
	 * overwritten.
	 */
	public void childTabsChanged(ObservableParentTab parent) {
		List<ObservableChildTab> activeTabs = Lists.newArrayList();
		List<ObservableChildTab> allTabs = Lists.newArrayList();

		getAllTabs(allTabs);
		getActiveTabs(activeTabs, false, false);

		Predicate<ObservableChildTab> isLeaf = new Predicate<ObservableChildTab>() {
			public boolean apply(ObservableChildTab input) {
				if (input instanceof ObservableParentTab) {
					return Iterables.isEmpty(((ObservableParentTab)input).getChildTabs());
				}
				return true;
			}
		};

		_focusedTab = Iterables.find(activeTabs, isLeaf, null);

		for (ObservableChildTab tab : allTabs) {
			// Every registered tab is told whether it is now active, so deselected tabs are
			// cleared as well.
			tab.setTabSelected(activeTabs.contains(tab));
		}

		// Notifies over a copy so a listener may add or remove listeners during the callback.
		for (TabSelectionListener l : Lists.newArrayList(_listeners)) {
			l.tabSelectionChanged();
		}
	}

	private class GlobalMouseListener implements AWTEventListener {

		public void eventDispatched(AWTEvent event) {
			MouseEvent me = (MouseEvent)event;

			// Press, release and click each arrive here, so one click can run this up to three
			// times; only the first changes focus.
			if (me.getID() == MouseEvent.MOUSE_CLICKED || me.getID() == MouseEvent.MOUSE_PRESSED || me.getID() == MouseEvent.MOUSE_RELEASED) {
				// Looks for the nearest enclosing ObservableChildTab above the event's component;
				// with none the event is ignored.
				ObservableChildTab childTab = (ObservableChildTab)SwingUtilities.getAncestorOfClass(ObservableChildTab.class, (Component)me.getSource());

				if (childTab != null) {
					if (isLeaf(childTab)) {
						handleFocusedTabChanged(childTab);
					}
				}
			}
		}

		private boolean isLeaf(ObservableChildTab tab) {
			if (tab instanceof ObservableParentTab) {
				return Iterables.isEmpty(((ObservableParentTab)tab).getChildTabs());
			}
			return true;
		}

		private void handleFocusedTabChanged(ObservableChildTab tab) {
			// Listeners fire only for a different tab; the tab is not checked against the tree, so
			// an unregistered or inactive leaf can still become focused.
			if (_focusedTab != tab) {
				_focusedTab = tab;

				List<ObservableChildTab> activeTabs = Lists.newArrayList();
				getActiveTabs(activeTabs, false, false);

				for (TabSelectionListener l : Lists.newArrayList(_listeners)) {
					l.tabSelectionChanged();
				}
			}
		}
	}


	/**
	 * Synthetic parent of the top-level tabs: the GUI plus auxiliary tabs, all active together,
	 * unless an override is set, which then is the only child and only active tab while the others
	 * are kept for when it is cleared.
	 */
	private static class RootTab implements ObservableParentTab {

		private final List<ObservableParentTabListener> _listeners = Lists.newArrayList();
		private final List<ObservableChildTab> _activeTabs = Lists.newArrayList();
		private ObservableChildTab _override = null;

		public RootTab(AuroraGui gui) {
			_activeTabs.add(gui);
		}

		/**
		 * Removal and addition are announced before the selection change, so the model updates its
		 * tree before recomputing selection; passing null restores the normal top-level tabs.
		 */
		public void setOverrideTopLevelTab(ObservableChildTab override) {
			if (_override != null) {
				notifyChildTabRemoved(_override);
			}

			_override = override;

			if (_override != null) {
				notifyChildTabAdded(_override);
			}
			notifyChildTabSelectionChanged();
		}

		public void addAuxiliaryTopLevelTab(ObservableChildTab additional) {
			_activeTabs.add(additional);
			notifyChildTabAdded(additional);
			notifyChildTabSelectionChanged();
		}

		public void removeAuxiliaryTopLevelTab(ObservableChildTab additional) {
			_activeTabs.remove(additional);
			notifyChildTabRemoved(additional);
			notifyChildTabSelectionChanged();
		}

		protected void notifyChildTabSelectionChanged() {
			for (ObservableParentTabListener listener : Lists.newArrayList(_listeners)) {
				listener.childTabsChanged(this);
			}
		}

		protected void notifyChildTabAdded(ObservableChildTab child) {
			for (ObservableParentTabListener listener : Lists.newArrayList(_listeners)) {
				listener.childTabAdded(this, child);
			}
		}

		protected void notifyChildTabRemoved(ObservableChildTab child) {
			for (ObservableParentTabListener listener : Lists.newArrayList(_listeners)) {
				listener.childTabRemoved(this, child);
			}
		}

		public void setTabSelected(boolean selected) { }

		public void addParentTabListener(ObservableParentTabListener l) {
			_listeners.add(l);
		}

		public void removeParentTabListener(ObservableParentTabListener l) {
			_listeners.remove(l);
		}

		public Iterable<? extends ObservableChildTab> getChildTabs() {
			if (_override != null) {
				return Collections.singleton(_override);
			}
			// Returns a copy, so callers iterating it are unaffected by later additions or
			// removals.
			return ImmutableList.copyOf(_activeTabs);
		}

		public boolean isChildTabActive(ObservableChildTab child) {
			if (_override != null) {
				if (child == _override) {
					return true;
				}
				return false;
			}

			return _activeTabs.contains(child);
		}
	}
}
