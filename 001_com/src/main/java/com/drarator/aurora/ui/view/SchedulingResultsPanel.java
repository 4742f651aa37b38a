/*
 * Hosts a tabbed pane of plugin tabs whose last tab is a fixed "Add Tab" placeholder, and that
 * placeholder's popup menu creates new tabs by plugin title. Each custom tab is kept in _tabList
 * in user order, with its Classification in _tabClasses. When a ClassificationFilter is set, tabs
 * whose classification fails it are taken out of the pane but stay in the list, and filterChanged
 * puts them back in list order. init must run before tabs are added, filtered or restored, because
 * it creates the pane. Parent-tab listeners hear of added, removed and reselected tabs, and
 * buildState/restoreState save and rebuild the tabs as parallel lists of sub-states and
 * classifications.
 */
package com.drarator.aurora.ui.view;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.classification.Classification;
import com.drarator.aurora.ui.logic.classification.ClassificationFilter;
import com.drarator.aurora.ui.logic.classification.ClassificationFilterListener;
import com.drarator.aurora.ui.logic.classification.ClassificationRegistry;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.AuroraTabManager;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.histogram.component.HistogramPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.component.SplitPlotTab;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotPlugin;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.view.classification.ClassificationMenuBuilder;
import com.drarator.aurora.ui.view.tabs.AuroraTabbedPane;
import com.drarator.aurora.ui.view.tabs.TabControl;
import com.drarator.aurora.util.Callback;
import com.drarator.aurora.util.ConfigObject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@SuppressWarnings("serial")
public class SchedulingResultsPanel extends AuroraTab implements
		ClassificationFilterListener, ObservableParentTab {

	/**
	 * Metadata describing the plugin.
	 */
	public static final PluginMetadata METADATA = PluginMetadata.create(
			"title", "Scheduling Results Panel");

	/** UID */
	private static final long serialVersionUID = 3848891225208697911L;

	/** Primary Component */
	private JTabbedPane _tabPane;
	/**
	 * Passed on to every plugin tab created from the menu or restored from state.
	 */
	private SchedulingGuiDataModel _dataModel;
	private ConfigObject _config;
	/**
	 * Placeholder tab that stays at the last index of the pane and is never part of _tabList.
	 */
	private CreateTabDisplay _createTabDisplay;

	/** Filtering */
	private ClassificationRegistry _registry = null;
	/**
	 * A null filter means every tab is shown and classifications are not evaluated.
	 */
	private ClassificationFilter _filter = null;
	/**
	 * Holds the classification of every tracked tab, shown or hidden; values may be null when no
	 * filter supplied one.
	 */
	private final Map<AuroraTab, Classification> _tabClasses = Maps
			.newHashMap();
	/**
	 * Every custom tab, shown or hidden, in the user's order; filterChanged derives pane positions
	 * from this order and moveTab keeps it in step with drags.
	 */
	private final List<AuroraTab> _tabList = Lists.newArrayList();

	/** Listeners */
	private final List<ObservableParentTabListener> _parentTabListeners = Lists
			.newArrayList();

	/**
	 * Listens for user tab selection. Used to notify the observers of the tab
	 * selection change.
	 */
	private ChangeListener _tabSelectionListener;

	/** Option list of tabs that you can create */
	private String[] _addTabOptions;

	/**
	 * Titles listed at the top level of the Add Tab menu; any other plugin title goes under the
	 * Advanced submenu.
	 */
	private static final String[] ADD_TAB_OPTIONS;
	static {
		ADD_TAB_OPTIONS = new String[] {
				SpatialPlotPlugin.METADATA.getString("title"),
				HistogramPlotPlugin.METADATA
						.getString("title"),
				SplitPlotTab.METADATA.getString("title"),
				TabularEditor.METADATA.getString("title") };
	}

	public SchedulingResultsPanel() {
		this(ADD_TAB_OPTIONS);
	}

	/**
	 * A null array falls back to ADD_TAB_OPTIONS inside setAddTabOptions.
	 */
	public SchedulingResultsPanel(String[] addTabOptions) {
		setAddTabOptions(addTabOptions);
	}

	/**
	 * Detaches from any previous filter first, so this panel listens to at most one filter, then
	 * applies the new filter's current classification at once; with a null filter no re-evaluation
	 * runs, so tabs stay as they are until filterChanged runs again.
	 */
	public void setClassificationFilter(ClassificationRegistry regsitry,
			ClassificationFilter filter) {

		/** Remove previous listener */
		if (_filter != null)
			_filter.removeListener(this);

		_registry = regsitry;
		_filter = filter;

		/** Add listener for new filter */
		if (_filter != null) {
			_filter.addListener(this);
			// Before init has created the pane, filterChanged returns without doing anything.
			filterChanged(_filter.getClassification());
		}
	}

	public void init(SchedulingGuiDataModel ogmaDataModel, ConfigObject config) {
		_dataModel = ogmaDataModel;
		_config = config;

		_createTabDisplay = new CreateTabDisplay();
		// The placeholder goes in first so that every later insert at getComponentCount() - 1
		// lands just before it.
		_tabPane = new MyAuroraTabbedPane();
		/** Dummy tab */
		_tabPane.addTab(_createTabDisplay.getTabTitle(), _createTabDisplay);
		// Kept in a field so clearCustomTabs can detach and reattach this exact listener.
		_tabPane.addChangeListener(_tabSelectionListener = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				notifyChildTabSelectionChanged();
			}
		});

		setLayout(new BorderLayout());
		add(_tabPane);
	}

	protected String[] getAddTabOptions() {
		return _addTabOptions;
	}

	public void setAddTabOptions(String[] addTabOptions) {
		if (addTabOptions != null) {
			_addTabOptions = addTabOptions;
		} else
			_addTabOptions = ADD_TAB_OPTIONS;
	}

	public void closing() {
		/**
		 * Remove the custom tabs and notify listeners so they can unregister.
		 */
		clearCustomTabs();
	}

	/**
	 * Iterates over a copy because customTabRemoved shrinks _tabList during the loop; the
	 * selection listener is detached so the pane's selection changes during removal do not notify
	 * observers, and a single notification is sent once all tabs are gone.
	 */
	public void clearCustomTabs() {
		_tabPane.removeChangeListener(_tabSelectionListener);
		for (AuroraTab tab : Lists.newArrayList(_tabList)) {
			tab.closing();
			_tabPane.remove(tab);
			customTabRemoved(tab);
		}
		_tabPane.addChangeListener(_tabSelectionListener);
		notifyChildTabSelectionChanged();
	}

	@Override
	protected UIPluginState createState() {
		return new SchedulingResultsState();
	}

	@Override
	protected void buildState(UIPluginState state) {
		super.buildState(state);
		// Entries are appended in _tabList order, so _states.get(i) and _classifications.get(i)
		// describe the same tab; restoreState reads them back by that shared index.
		SchedulingResultsState myState = (SchedulingResultsState) state;

		for (AuroraTab auroraTab : _tabList) {
			myState._states.add(auroraTab.buildState());
			myState._classifications.add(getClassification(auroraTab));
		}
	}

	/**
	 * Shows a wait cursor while each saved sub-state is turned into a tab through the tab manager,
	 * restored and appended. A sub-state whose plugin cannot be instantiated is skipped with a
	 * stack trace, and the loop goes on with the rest.
	 */
	public void restoreState(UIPluginState state) {
		Cursor origCursor = GuiFacade.getMainWindow().getCursor();
		GuiFacade.getMainWindow().setCursor(
				Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		super.restoreState(state);
		SchedulingResultsState myState = (SchedulingResultsState) state;

		for (int i = 0; i < myState._states.size(); i++) {
			UIPluginState subState = myState._states.get(i);
			Classification classification = myState._classifications.get(i);

			try {
				AuroraTab tab = createTab(subState);
				tab.restoreState(subState);
				// Only the first restored tab is selected, and only if it passes the filter.
				addCustomTab(tab, i == 0, classification);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		GuiFacade.getMainWindow().setCursor(origCursor);
	}

	public JTabbedPane getTabPane() {
		return _tabPane;
	}

	private AuroraTab createTab(UIPluginState subState)
			throws InstantiationException, IllegalAccessException,
			ClassNotFoundException {
		AuroraTabManager tabManager = GuiFacade.getAuroraTabManager();
		AuroraTab tab = tabManager.instantiatePluginByState(
				subState, false, _dataModel, _config);
		return tab;
	}

	/**
	 * Listeners hear of the tab before the filter decides whether it is visible, so hidden tabs
	 * are announced too. A shown tab is inserted before the placeholder; for example, with three
	 * custom tabs plus Add Tab the count is 4, the new tab goes to index 3 and Add Tab moves to 4.
	 */
	public void addCustomTab(AuroraTab tab, boolean select,
			Classification classification) {
		notifyChildTabAdded(tab);

		// Evaluate the filter and see if this output should be displayed
		if ((_filter == null) || (_filter.evaluate(classification))) {
			_tabPane.insertTab(tab.getTabTitle(), null, tab, null,
					_tabPane.getComponentCount() - 1);
			/** Choose most recently added */
			if (select) {
				_tabPane.setSelectedComponent(tab);
				notifyChildTabSelectionChanged();
			}
		}
		// The tab is tracked and classified even when the filter keeps it out of the pane.
		setClassification(tab, classification);
		_tabList.add(tab);
	}

	private void customTabRemoved(AuroraTab tab) {
		_tabList.remove(tab);
		clearClassification(tab);
		notifyChildTabRemoved(tab);
	}

	/**
	 * Also called from the popup's classification menu: a tab that moves to a failing
	 * classification leaves the pane at once, while a hidden tab becomes visible again only
	 * through filterChanged.
	 */
	private void setClassification(AuroraTab tab, Classification cls) {
		_tabClasses.put(tab, cls);

		// Evaluate the filter and see if this output should be displayed
		if ((_filter != null) && (!_filter.evaluate(cls))) {
			filterOut(tab);
		}
	}

	private void clearClassification(AuroraTab tab) {
		_tabClasses.remove(tab);
	}

	private Classification getClassification(AuroraTab tab) {
		return _tabClasses.get(tab);
	}

	@Override
	public void filterChanged(Classification newFilterValue) {
		if (_tabPane == null)
			return;
		Component previouslySelected = _tabPane.getSelectedComponent();
		int index = 0;
		for (AuroraTab tab : _tabList) {
			Classification classification = getClassification(tab);
			if ((_filter == null) || (_filter.evaluate(classification))) {
				filterIn(tab, index++);
			} else {
				filterOut(tab);
			}
		}
		// If the placeholder was selected, or the selected tab has just been filtered out (index
		// -1), selection falls to index 0, which is the placeholder when no custom tab passes.
		int selectedIndex = previouslySelected instanceof CreateTabDisplay ? -1
				: _tabPane.indexOfComponent(previouslySelected);
		_tabPane.setSelectedIndex(Math.max(0, selectedIndex));
	}

	/**
	 * A tab that is already shown keeps its current position.
	 */
	private void filterIn(AuroraTab tab, int newIndex) {
		int index = _tabPane.indexOfComponent(tab);
		if (index == -1) {
			_tabPane.insertTab(tab.getTabTitle(), null, tab, null, newIndex);
		}
	}

	/**
	 * Does nothing for a tab that is not in the pane.
	 */
	private void filterOut(AuroraTab tab) {
		int index = _tabPane.indexOfComponent(tab);
		if (index >= 0)
			filterOut(tab, index);
	}

	private void filterOut(AuroraTab tab, int index) {
		_tabPane.removeTabAt(index);
	}

	// Observable support

	public void addParentTabListener(ObservableParentTabListener l) {
		_parentTabListeners.add(l);
	}

	public void removeParentTabListener(ObservableParentTabListener l) {
		_parentTabListeners.remove(l);
	}

	/**
	 * Returns only the tabs currently in the pane, in pane order; tabs hidden by the filter are
	 * not included.
	 */
	public Iterable<? extends ObservableChildTab> getChildTabs() {
		List<ObservableChildTab> children = Lists.newArrayList();
		for (int ii = 0; ii < _tabPane.getTabCount(); ++ii) {
			Component tab = _tabPane.getComponentAt(ii);
			if (tab instanceof ObservableChildTab)
				children.add((ObservableChildTab) tab);
		}
		return children;
	}

	public boolean isChildTabActive(ObservableChildTab child) {
		if (_tabPane.getSelectedComponent() == child)
			return true;
		else
			return false;
	}

	/**
	 * Iterates over a copy so a listener can add or remove listeners while it is being notified.
	 */
	private void notifyChildTabSelectionChanged() {
		for (ObservableParentTabListener listener : Lists
				.newArrayList(_parentTabListeners)) {
			listener.childTabsChanged(this);
		}
	}

	private void notifyChildTabAdded(ObservableChildTab child) {
		for (ObservableParentTabListener listener : Lists
				.newArrayList(_parentTabListeners)) {
			listener.childTabAdded(this, child);
		}
	}

	private void notifyChildTabRemoved(ObservableChildTab child) {
		for (ObservableParentTabListener listener : Lists
				.newArrayList(_parentTabListeners)) {
			listener.childTabRemoved(this, child);
		}
	}

	private class MyAuroraTabbedPane extends AuroraTabbedPane {
		private static final long serialVersionUID = -1210630156415727594L;

		public MyAuroraTabbedPane() {
			super(false, null);
		}

		protected TabControl createTabControl(
				Callback<AuroraTab> closingTabCallback) {
			return new MyTabControl(this, closingTabCallback);
		}
	}

	private class MyTabControl extends TabControl {

		public MyTabControl(AuroraTabbedPane myAuroraTabbedPane,
				Callback<AuroraTab> closingTabCallback) {
			super(myAuroraTabbedPane, closingTabCallback);
		}

		/**
		 * The last index always holds the Add Tab placeholder.
		 */
		protected boolean isAllowedToMove(int index) {
			/**
			 * Don't allow the last tab to be moved. The last tab is the "Add
			 * Tab" tab.
			 */
			if (index != _tabPane.getComponentCount() - 1) {
				return true;
			}
			return false;
		}

		/**
		 * After the visual move, the tab is placed in _tabList right after its new left neighbour
		 * in the pane, so list order follows the drag even with hidden tabs in between. For
		 * example, list A, B, C with C dragged to index 0: there is no predecessor, so newIndex is
		 * 0; C's slot becomes null, giving A, B, null, then C, A, B, null, and remove(null) drops
		 * the first null to leave C, A, B.
		 */
		protected void moveTab(JTabbedPane pane, int src, int dst) {

			AuroraTab tab = (AuroraTab) pane.getComponentAt(src);

			/** Perform the visual swap */
			super.moveTab(pane, src, dst);

			/** Find the tab's new predecessor */
			AuroraTab newPredecessor = null;
			if ((dst - 1) >= 0) {
				newPredecessor = (AuroraTab) pane.getComponentAt(dst - 1);
			}

			/** Now perform the data structure swap */
			/**
			 * 1) Set the old tab location to null so that the indices stay
			 * valid while inserting at the new location.
			 */
			int oldIndex = _tabList.indexOf(tab);
			int newPredIndex = (newPredecessor == null ? -1 : _tabList
					.indexOf(newPredecessor));
			int newIndex = newPredIndex + 1; /* Insert after the predecessor */

			if (oldIndex != -1) {
				_tabList.set(oldIndex, null);
			}
			/** 2) Insert the tab at the new location */
			_tabList.add(newIndex, tab);
			/** 3) Remove the null placeholder */
			_tabList.remove(null);
		}

		/**
		 * Pressing the placeholder opens the create menu immediately, not on release.
		 */
		protected boolean shouldShowPopup(MouseEvent e, int tabIndex) {
			/**
			 * If hovering over a normal tab, or if we're pressing the dummy tab
			 * (NOT releasing the dummy tab), then allow a popup
			 */
			if ((super.shouldShowPopup(e, tabIndex))
					|| ((e.getID() == MouseEvent.MOUSE_PRESSED) && (tabIndex == _tabPane
							.indexOfComponent(_createTabDisplay)))) {
				return true;
			}
			return false;
		}

		/**
		 * For the placeholder, every plugin title known to the tab manager becomes a create item;
		 * for any other tab, the base menu gets a classification submenu when a filter is set,
		 * seeded with the tab's own classification counted once.
		 */
		protected JPopupMenu getPopupMenu(AuroraTab selected) {
			if (selected == _createTabDisplay) {
				JPopupMenu menu = new JPopupMenu();

				JMenu advanced = new JMenu("Advanced");
				Set<String> addTabOptions = new HashSet<String>(
						Arrays.asList(getAddTabOptions()));

				// Add the various plot types to the menu
				AuroraTabManager tabMgr = GuiFacade.getAuroraTabManager();
				for (String key : tabMgr.getPluginTitles()) {
					JMenuItem createItem = new JMenuItem(key);
					createItem.addActionListener(new CreateTabAction(key));

					if (addTabOptions.contains(key)) {
						menu.add(createItem);
					} else {
						advanced.add(createItem);
					}
				}

				// If there are other types, add an 'Advanced' sub menu
				if (advanced.getMenuComponentCount() > 0) {
					menu.addSeparator();
					menu.add(advanced);
				}

				return menu;
			} else {
				JPopupMenu menu = super.getPopupMenu(selected);
				if (_filter != null) {

					// Add filter menu
					Map<Classification, Integer> selectionCounts = new HashMap<Classification, Integer>();
					selectionCounts.put(getClassification(selected), 1);

					ClassificationMenuBuilder builder = new ClassificationMenuBuilder(
							_registry);
					if (menu == null) {
						menu = new JPopupMenu();
					} else {
						menu.addSeparator();
					}
					menu.add(builder.buildMenu(selectionCounts,
							new Function<Classification, Void>() {
								public Void apply(Classification o) {
									// Reclassifies the tab the menu was opened on, which may hide
									// it under the current filter.
									setClassification(selected, o);
									return null;
								}
							}));
				}
				return menu;
			}
		}

		protected Action createCloseAction(AuroraTab selected) {
			return new MyCloseAction(selected);
		}

		protected class MyCloseAction extends TabControl.CloseAction {
			/**
			 * UID
			 */
			private static final long serialVersionUID = 6479879188744809216L;

			public MyCloseAction(AuroraTab selected) {
				super(selected);
			}

			/**
			 * After the base close, the tab leaves _tabList and _tabClasses, and listeners are
			 * told it was removed.
			 */
			public void actionPerformed(ActionEvent ae) {
				super.actionPerformed(ae);
				customTabRemoved(_selected);
			}
		}

	}

	/**
	 * Placeholder component that exists only to host the create menu and refuses to close.
	 */
	private class CreateTabDisplay extends AuroraTab {

		/** UID */
		private static final long serialVersionUID = -1094388386624296583L;

		public CreateTabDisplay() {
			setTabTitle("Add Tab");
		}

		public void closing() {

		}

		public boolean isAllowedToClose() {
			return false;
		}
	}

	private class CreateTabAction implements ActionListener {

		private final String _tabTitle;

		public CreateTabAction(String tabTitle) {
			_tabTitle = tabTitle;
		}

		/**
		 * The new tab takes the filter's current classification, or null without a filter, and is
		 * selected if shown; if the tab manager returns null, nothing is added.
		 */
		public void actionPerformed(ActionEvent e) {
			AuroraTabManager tabMgr = GuiFacade.getAuroraTabManager();
			AuroraTab tab = tabMgr.instantiatePluginByName(
					_tabTitle, _tabTitle, false, _dataModel, _config);
			if (tab != null) {
				Classification classification = null;
				if (_filter != null)
					classification = _filter.getClassification();

				addCustomTab(tab, true, classification);
			}
		}
	}
}
