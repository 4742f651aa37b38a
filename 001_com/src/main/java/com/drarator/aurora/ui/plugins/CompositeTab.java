/*
 * Hosts a nested tabbed pane of plugin tabs whose last tab is a fixed "Add Tab" placeholder.
 * Pressing the placeholder opens a menu of plugin titles, and choosing one creates a tab through
 * the tab manager and inserts it just before the placeholder. _tabList mirrors the custom tabs in
 * pane order, and moves, closes and clears keep it in step with the pane while parent-tab
 * listeners hear of each child added, removed or reselected. The saved state is each child's state
 * in list order, and restoring recreates the children from those states. init must run first,
 * since it builds the pane and stores the data model and config used to create children.
 */
package com.drarator.aurora.ui.plugins;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;
import com.drarator.aurora.ui.view.ObservableChildTab;
import com.drarator.aurora.ui.view.ObservableParentTab;
import com.drarator.aurora.ui.view.ObservableParentTabListener;
import com.drarator.aurora.ui.view.tabs.AuroraTabbedPane;
import com.drarator.aurora.ui.view.tabs.TabControl;
import com.drarator.aurora.util.Callback;
import com.drarator.aurora.util.ConfigObject;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CompositeTab extends AuroraTab implements ObservableParentTab {
  private static final long serialVersionUID = 3848891225208697911L;

  /**
   * Handed to the tabbed pane; each tab it receives is reported to parent-tab listeners as a
   * removed child.
   */
  private class ClosingTabCallback implements Callback<AuroraTab> {
    @Override
    public void callback(AuroraTab tab) {
      notifyChildTabRemoved(tab);
    }
  }

  public static final PluginMetadata METADATA = PluginMetadata.create("title",
      "Composite Tab");

  private JTabbedPane _tabPane;
  private CreateTabDisplay _createTabDisplay;
  /**
   * Custom tabs in the same order as the pane, never including the "Add Tab" placeholder, so the
   * list always has one entry fewer than the pane.
   */
  private final List<AuroraTab> _tabList = new ArrayList<AuroraTab>();
  private SchedulingGuiDataModel _dataModel;
  private ConfigObject _config;
  private final List<ObservableParentTabListener> _parentTabListeners = Lists.newArrayList();
  /**
   * Plugin titles listed in the compositeTabChild config entry; these appear at the top level of
   * the add menu, and all other titles go under "Advanced".
   */
  private final Set<String> _childTabTypes = Sets.newHashSet();

  @Override
  public void init(SchedulingGuiDataModel ogmaDataModel, ConfigObject config) {
    _dataModel = ogmaDataModel;
    _config = config;
    List<String> childTabTypes = _config.getListParam("compositeTabChild");
    _childTabTypes.addAll(childTabTypes);
    // The placeholder is added before any custom tab so it stays last, which addCustomTab and
    // isAllowedToMove rely on.
    _createTabDisplay = new CreateTabDisplay();
    _tabPane = new MyAuroraTabbedPane(new ClosingTabCallback());
    _tabPane.addTab(_createTabDisplay.getTabTitle(), _createTabDisplay);
    // Any change of the selected tab, including to the placeholder, is reported as a child-tab
    // change.
    _tabPane.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        notifyChildTabSelectionChanged();
      }
    });
    setLayout(new BorderLayout());
    add(_tabPane);
  }

  @Override
  public void closing() {
    clearCustomTabs();
    super.closing();
  }

  /**
   * When AuroraTabs are removed from the GUI, it's important to call their closing() method so that they can remove
   * their internal references to the GUI.
   */
  public void clearCustomTabs() {
    // Iterates a copy because customTabRemoved removes each tab from _tabList during the loop.
    for (AuroraTab tab : new ArrayList<AuroraTab>(_tabList)) {
      tab.closing();
      _tabPane.remove(tab);
      customTabRemoved(tab);
    }
  }

  public List<AuroraTab> getTabList(){
    return new ArrayList<AuroraTab>(_tabList);
  }

  public JTabbedPane getTabPane() {
    return _tabPane;
  }

  @Override
  protected UIPluginState createState() {
    return new CompositeTabState();
  }

  @Override
  protected void buildState(UIPluginState state) {
    // Shows a wait cursor while every child builds its state, then puts the previous cursor back.
    Cursor origCursor = GuiFacade.getMainWindow().getCursor();
    GuiFacade.getMainWindow().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    super.buildState(state);
    CompositeTabState myState = (CompositeTabState) state;
    // Child states are appended in _tabList order, which matches the pane order, so a restore
    // rebuilds the tabs in the same order.
    for (AuroraTab auroraTab : _tabList) {
      myState._states.add(auroraTab.buildState());
    }
    GuiFacade.getMainWindow().setCursor(origCursor);
  }

  @Override
  public void restoreState(UIPluginState state) {
    Cursor origCursor = GuiFacade.getMainWindow().getCursor();
    GuiFacade.getMainWindow().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    // The base class sets the title and finalizes the load before any children are created.
    super.restoreState(state);
    boolean first = true;
    CompositeTabState myState = (CompositeTabState) state;
    for (UIPluginState subState : myState._states) {
      AuroraTab tab = createTab(subState);
      // Children whose plugin cannot be instantiated are skipped, and only the first child
      // actually created is selected.
      if (tab != null) {
        addCustomTab(tab, first);
        first = false;
      }
    }

    GuiFacade.getMainWindow().setCursor(origCursor);
  }

  private AuroraTab createTab(UIPluginState subState) {
    // The tab manager creates the plugin, restores its sub-state and registers it, or returns null
    // for an unknown plugin name.
    AuroraTab plugin = GuiFacade.getAuroraTabManager().instantiatePluginByState(subState, false,
        _dataModel, _config);
    return plugin;
  }

  /**
   * The chosen plugin title serves as both the plugin name and the new tab's title.
   */
  private AuroraTab createTab(String tabTitle) {
    AuroraTab newTab = GuiFacade.getGui().getAuroraTabManager()
        .instantiatePluginByName(tabTitle, tabTitle, false, _dataModel, _config);
    return newTab;
  }

  /**
   * Example: with tabs [A, B, Add Tab] the component count is 3, so the new tab is inserted at
   * index 2, just before the placeholder.
   */
  public void addCustomTab(AuroraTab tab, boolean select) {
    // add the tab to the tab pane just before the "Add Tab" tab.
    _tabPane.insertTab(tab.getTabTitle(), null, tab, null, _tabPane.getComponentCount() - 1);
    _tabList.add(tab);
    notifyChildTabAdded(tab);
    if (select) {
      _tabPane.setSelectedComponent(tab);
    }
  }

  private void customTabRemoved(AuroraTab tab) {
    _tabList.remove(tab);
    notifyChildTabRemoved(tab);
  }

  private class MyAuroraTabbedPane extends AuroraTabbedPane {
    private static final long serialVersionUID = -1210630156415727594L;

    public MyAuroraTabbedPane(Callback<AuroraTab> closingTabCallback) {
      super(false, closingTabCallback);
    }

    @Override
    protected TabControl createTabControl(Callback<AuroraTab> closingTabCallback) {
      return new MyTabControl(this, closingTabCallback);
    }
  }

  private class MyTabControl extends TabControl {

    public MyTabControl(AuroraTabbedPane myAuroraTabbedPane,
        Callback<AuroraTab> closingTabCallback) {
      super(myAuroraTabbedPane, closingTabCallback);
    }

    @Override
    protected boolean isAllowedToMove(int index) {
      // Every index except the last, which is the placeholder, may be moved.
      if (index != _tabPane.getComponentCount() - 1) {
        return true;
      }
      return false;
    }

    @Override
    protected void moveTab(JTabbedPane pane, int src, int dst) {
      AuroraTab tab = (AuroraTab) pane.getComponentAt(src);
      super.moveTab(pane, src, dst);

      // teleport the tab in the _tabList to correspond to the user's intended position
      AuroraTab newPredecessor = null;
      if (dst - 1 >= 0) {
        newPredecessor = (AuroraTab) pane.getComponentAt(dst - 1);
      }
      // Example: _tabList [A, B, C], with A moved so that C is its new predecessor. oldIndex is 0
      // and newIndex is 3; nulling gives [null, B, C], inserting gives [null, B, C, A], and
      // removing the null gives [B, C, A]. Removing A first would shift C and leave index 3 out of
      // range for the two-element list. A tab not found in the list is simply inserted.
      int oldIndex = _tabList.indexOf(tab);
      int newPredIndex = newPredecessor == null ? -1 : _tabList.indexOf(newPredecessor);
      int newIndex = newPredIndex + 1;
      if (oldIndex != -1) {
        _tabList.set(oldIndex, null);
      }
      _tabList.add(newIndex, tab);
      _tabList.remove(null);
    }

    @Override
    protected boolean shouldShowPopup(MouseEvent e, int tabIndex) {
      // A press on the placeholder opens the add menu even where the base control would show no
      // popup.
      if (super.shouldShowPopup(e, tabIndex)) {
        return true;
      }
      if (e.getID() == MouseEvent.MOUSE_PRESSED && tabIndex == _tabPane.indexOfComponent(_createTabDisplay)) {
          return true;
      }
      return false;
    }

    @Override
    protected JPopupMenu getPopupMenu(AuroraTab selected) {
      if (selected == _createTabDisplay) {
        JPopupMenu menu = new JPopupMenu();

        JMenu advanced = new JMenu("Advanced");

        // Each menu item creates and selects a tab of that plugin title when chosen.
        for (String tabTitle : GuiFacade.getAuroraTabManager().getPluginTitles()) {
          JMenuItem createItem = new JMenuItem(tabTitle);
          createItem.addActionListener(new CreateTabAction(tabTitle));
          if (_childTabTypes.contains(tabTitle)) {
            menu.add(createItem);
          } else {
            advanced.add(createItem);
          }
        }
        // The separator and "Advanced" submenu are added only when at least one title falls
        // outside the configured child types.
        if (advanced.getMenuComponentCount() > 0) {
          menu.addSeparator();
          menu.add(advanced);
        }
        return menu;
      }
      return super.getPopupMenu(selected);
    }

    @Override
    protected Action createCloseAction(AuroraTab selected) {
      return new MyCloseAction(selected);
    }

    protected class MyCloseAction extends TabControl.CloseAction {

      private static final long serialVersionUID = 6479879188744809216L;

      public MyCloseAction(AuroraTab selected) {
        super(selected);
      }

      @Override
      public void actionPerformed(ActionEvent ae) {
        super.actionPerformed(ae);
        // After the base close action, the tab is dropped from _tabList and listeners are told it
        // was removed.
        customTabRemoved(_selected);
      }

    }
  }

  /**
   * Placeholder tab that opens the add menu; it cannot be closed.
   */
  private class CreateTabDisplay extends AuroraTab {
    private static final long serialVersionUID = -1094388386624296583L;

    public CreateTabDisplay() {
      setTabTitle("Add Tab");
    }

    @Override
    public boolean isAllowedToClose() {
      return false;
    }
  }

  private class CreateTabAction implements ActionListener {
    private final String _key;

    public CreateTabAction(String key) {
      _key = key;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      AuroraTab tab = createTab(_key);
      // No tab is added when the tab manager cannot instantiate the plugin.
      if (tab != null) {
        addCustomTab(tab, true);
      }
    }

  }

  protected void notifyChildTabSelectionChanged() {
    // Listeners are iterated over a copy so that one may add or remove listeners while being
    // notified.
    for (ObservableParentTabListener listener : Lists.newArrayList(_parentTabListeners)) {
      listener.childTabsChanged(this);
    }
  }

  protected void notifyChildTabAdded(ObservableChildTab child) {
    for (ObservableParentTabListener listener : Lists.newArrayList(_parentTabListeners)) {
      listener.childTabAdded(this, child);
    }
  }

  protected void notifyChildTabRemoved(ObservableChildTab child) {
    for (ObservableParentTabListener listener : Lists.newArrayList(_parentTabListeners)) {
      listener.childTabRemoved(this, child);
    }
  }

  @Override
  public Iterable<? extends ObservableChildTab> getChildTabs() {
    // Returns the live list itself, unlike getTabList, which returns a copy.
    return _tabList;
  }

  @Override
  public boolean isChildTabActive(ObservableChildTab child) {
    // Compared by identity with the pane's selected component, so the placeholder is never
    // reported as an active child.
    if (_tabPane.getSelectedComponent() == child) {
      return true;
    }

    return false;
  }

  @Override
  public void addParentTabListener(ObservableParentTabListener l) {
    _parentTabListeners.add(l);
  }

  @Override
  public void removeParentTabListener(ObservableParentTabListener l) {
    _parentTabListeners.remove(l);
  }
}
