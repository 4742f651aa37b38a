/*
 * Builds the edit tab: a horizontal split pane with tree-and-editor panes in tabs on the left and,
 * on the right, a card panel that shows either a swappable plugin or a calendar panel, chosen by
 * the selected editor tab. A private bridge links the flow tree's current activity or constraint
 * selection with the plugin's linkable selection models in both directions, and the plot-link
 * toggle gates it. Child-tab additions, removals and selection changes are broadcast to parent-tab
 * listeners, and a history delegate uses those broadcasts, along with tree and plot selections, to
 * record history items it can later navigate back to. init must run before the tab is used, and
 * the history navigation manager must be set only after init, because the delegate wires itself to
 * the bridge that init creates. Find requests combine the selected tree's strategy with the
 * plugin's whenever the plugin card is showing.
 */
package com.drarator.aurora.ui.view;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.drarator.aurora.ui.logic.GlobalSelectionModel;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.trees.TreePanelData;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.AuroraTabManager;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.PlotGuiUtil;
import com.drarator.aurora.ui.plugins.plot.component.AbstractPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.logic.AbstractElementSelectionListener;
import com.drarator.aurora.ui.plugins.plot.logic.ElementSelectionEvent;
import com.drarator.aurora.ui.plugins.plot.logic.ElementSelectionListener;
import com.drarator.aurora.ui.plugins.plot.logic.LinkableSelectionModel;
import com.drarator.aurora.ui.plugins.plot.logic.PlotSelectionModel;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginStatePacket;
import com.drarator.aurora.ui.view.calendar.CalendarPanel;
import com.drarator.aurora.ui.view.find.CompositeFindStrategy;
import com.drarator.aurora.ui.view.find.FindDialog;
import com.drarator.aurora.ui.view.find.FindProvider;
import com.drarator.aurora.ui.view.find.FindStrategy;
import com.drarator.aurora.ui.view.find.TreeFindStrategy;
import com.drarator.aurora.ui.view.helpers.PopupMenuButton;
import com.drarator.aurora.ui.view.history.HistoryItem;
import com.drarator.aurora.ui.view.history.HistoryItemProvider;
import com.drarator.aurora.ui.view.history.HistoryNavigationManager;
import com.drarator.aurora.ui.view.tabs.HighlightedTabbedPane;
import com.drarator.aurora.ui.view.trees.GuiTree;
import com.drarator.aurora.ui.view.trees.TreeAndEditorPane;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Edit pane contains both activities, constraints, properties panel AND plots banner. This is
 * where all the visual operations are exposed to the user.
 */
public class MainSchedulingTab extends MainAuroraTab implements ObservableParentTab,
        FindProvider,
        HistoryItemProvider {
    private static final long serialVersionUID = 1L;

    /*
     * Bridges the tree selection in the edit tabs and the selection models of the plugin, passing selection events between them.
     */
    private class TreeLinkedSelectionBridge extends AbstractElementSelectionListener implements DataChangeListener, LinkableSelectionModel {
        // the list of parent models
        private final List<LinkableSelectionModel> _linkedSelectionModels = new ArrayList<LinkableSelectionModel>();
        /**
         * Receives the events built by changedState and replayed by forceNotifyListeners; the
         * history delegate's tree tracker is also added here.
         */
        private final List<ElementSelectionListener> _elementSelectionListeners = new ArrayList<ElementSelectionListener>();
        /**
         * True only while doSelectionUpdated pushes a plot selection into the tree, so the
         * changedState callback that runs inside that push marks its event as not direct.
         */
        private boolean _indirectlySelected = false;
        /**
         * Plot event that caused the tree update in progress; it is non-null only during the same
         * window as _indirectlySelected.
         */
        private ElementSelectionEvent _originalSelectionEvent;
        /**
         * Last event sent by changedState, kept so forceNotifyListeners can replay it; null until
         * the first forwarded tree selection change.
         */
        private ElementSelectionEvent _lastSelectionEvent = null;

        @Override
        public void addLinkedSelectionModel(LinkableSelectionModel other) {
            // The model is added to the list before calling out, so if the other side links back
            // by calling this method again, the contains check ends the mutual recursion. The
            // bridge also subscribes as a listener, so the other model's selections reach
            // doSelectionUpdated.
            if (!_linkedSelectionModels.contains(other)) {
                _linkedSelectionModels.add(other);
                other.addLinkedSelectionModel(this);
                other.addSelectionListener(this);
            }
        }

        @Override
        public void removeLinkedSelectionModel(LinkableSelectionModel other) {
            // The other side is unlinked only if it was actually linked here, which also stops the
            // mutual removal from recursing.
            if (_linkedSelectionModels.remove(other)) {
                other.removeLinkedSelectionModel(this);
                other.removeSelectionListener(this);
            }
        }

        @Override
        public ElementSelectionListener getLinkedSelectionListener(LinkableSelectionModel forModel) {
            return this; //Listen to all underlying linked selection models.
        }

        @Override
        public void clearLinkedSelectionModels() {
            // Iterates over an array copy because removeLinkedSelectionModel shrinks the list
            // during the loop.
            for (LinkableSelectionModel linkedModel : _linkedSelectionModels.toArray(new LinkableSelectionModel[0])) {
                removeLinkedSelectionModel(linkedModel);
            }
        }

        @Override
        public void addSelectionListener(ElementSelectionListener listener) {
            _elementSelectionListeners.add(listener);
        }

        @Override
        public void removeSelectionListener(ElementSelectionListener listener) {
            _elementSelectionListeners.remove(listener);
        }

        @Override
        public void forceNotifyListeners() {
            // Nothing is replayed until at least one tree selection change has been forwarded.
            if (_lastSelectionEvent != null) {
                // The reached set is reset so the replay reaches every listener again, with only
                // the bridge itself marked as already reached.
                _lastSelectionEvent.clearReachedListeners();
                _lastSelectionEvent.addReachedListener(this);
                for (ElementSelectionListener listener : _elementSelectionListeners) {
                    listener.selectionUpdated(_lastSelectionEvent);
                }
            }
        }

        /*
         * Propagate the constraint / activity selection in the edit tabs to the plot view.
         */
        @Override
        public void changedState(DataChangeEvent change) {
            if (!_plotSelectionLinked)
                return;//Don't pass this change along

            // Only the two current-element properties of the flow tree data are forwarded; their
            // new value is cast to a collection of element wrappers.
            if ("CurrentActivity".equals(change.getPropertyName()) || "CurrentConstraint".equals(change.getPropertyName())) {
                @SuppressWarnings("unchecked")
                Collection<GuiModelElementWrapper> selected = (Collection<GuiModelElementWrapper>) change.getNewValue();
                ElementSelectionEvent event;
                if (!selected.isEmpty()) {
                    // Each wrapper is mapped to its unique-name identifier, and the same list is
                    // passed as both id arguments. For example, selecting two activities in the
                    // tree yields a SET event with their two identifiers, which is direct unless
                    // the selection came from a plot.
                    List<Identifier> selectedIds = Lists.newArrayList(Iterables.transform(selected, GuiModelElementWrapper.GetUniqueName()));
                    event = new ElementSelectionEvent(ElementSelectionEvent.SelectionType.SET, selectedIds, selectedIds, !_indirectlySelected);
                } else {
                    // An empty selection becomes a CLEARED event with no ids.
                    event = new ElementSelectionEvent(ElementSelectionEvent.SelectionType.CLEARED, null, null, !_indirectlySelected);
                }
                // The bridge marks itself as reached. When a plot event caused this change, the
                // listeners that plot event already reached are copied in too, so the event
                // carries every model it has passed through.
                event.addReachedListener(this);
                if (_originalSelectionEvent != null) {
                    event.addReachedListenersFrom(_originalSelectionEvent);
                }

                for (ElementSelectionListener listener : _elementSelectionListeners) {
                    listener.selectionUpdated(event);
                }
                // Stored after dispatch so forceNotifyListeners replays exactly this event.
                _lastSelectionEvent = event;
            }
        }

        /*
         * Propagate the plot selection in the plot view to the constraint / activity selection widget in the edit tabs.
         */
        @Override
        protected void doSelectionUpdated(ElementSelectionEvent event)
        {
            if (!_plotSelectionLinked)
                return;//Don't pass this change along

            // Only the first selected id is applied, so the tree ends up with a single selected
            // element; an event with no ids leaves the tree untouched.
            if (event.getSelectedIds().length > 0) {
                Identifier selectedID = event.getSelectedIds()[0];
                // The flags are set around the tree update because changedState is called back
                // from within setSelectedElement and has to build an indirect event. They are
                // cleared right afterwards so later user selections count as direct again.
                _originalSelectionEvent = event;
                _indirectlySelected = true;
                // Targets the tree of whichever editor tab is selected at that moment.
                getSelectedTree().setSelectedElement(selectedID);
                _indirectlySelected = false;
                _originalSelectionEvent = null;
            }
        }
    }

    public static final PluginMetadata METADATA = PluginMetadata.create("title", "Edit");

    /**
     * Card name for the plugin component in the right panel.
     */
    private static final String CARD_LAYOUT_PLUGIN_KEY = "Plugin";
    /**
     * Card name for the calendar panel in the right panel.
     */
    private static final String CARD_LAYOUT_CALENDAR_KEY = "Calendar";

    //@formatter:off
    public static final int DEFAULT_EDITOR_TAB_WIDTH = 600;

    /**
     * Maps each editor tab index to the card shown on the right: indices 0 to 3 show the plugin
     * card and index 4 shows the calendar card. For example, selecting tab 2 shows "Plugin" and
     * selecting tab 4 shows "Calendar".
     */
    private static final String TAB_MAPPING[] = {
        CARD_LAYOUT_PLUGIN_KEY,
        CARD_LAYOUT_PLUGIN_KEY,
        CARD_LAYOUT_PLUGIN_KEY,
        CARD_LAYOUT_PLUGIN_KEY,
        CARD_LAYOUT_CALENDAR_KEY
    };
    //@formatter:on

    protected AuroraTab _pluginHandle;
    /**
     * One tree-and-editor pane per displayed tree; the selected index drives the right-hand card
     * through TAB_MAPPING.
     */
    protected JTabbedPane _editorTabs;
    /**
     * Card panel that holds the calendar card and the current plugin's card.
     */
    private JPanel _rightPanel;
    private TreeLinkedSelectionBridge _linkedSelectionBridge;
    /**
     * Gates both directions of the bridge and decides whether a new plugin's models get linked;
     * the link button toggles it.
     */
    private boolean _plotSelectionLinked = true;
    /**
     * Last card shown; because it starts as null, the first updateCardLayout call always shows a
     * card.
     */
    private String _prevMapping = null;
    private CardLayout _cardLayout;
    /**
     * Listeners told about child tab changes; each notification iterates over a copy.
     */
    private final List<ObservableParentTabListener> _parentTabListeners = Lists.newArrayList();
    /**
     * Created along with the tab, but it wires up its trackers only on the first
     * setHistoryNavigationManager call.
     */
    private HistoryItemProviderDelegate _historyItemProviderDelegate = new HistoryItemProviderDelegate(this);

    public MainSchedulingTab() {
        setTabTitle(getMetadata(this).getString("title"));
    }

    @Override
    public void init(SchedulingGuiDataModel aurDataModel, ConfigObject config) {
        // Base initialisation runs first. The bridge is then created, subscribed to flow tree data
        // changes and registered globally, all before any pane or plugin exists.
        super.init(aurDataModel, config);

        SchedulingGuiDataModel dataModel = aurDataModel;
        _linkedSelectionBridge = new TreeLinkedSelectionBridge();
        dataModel.getFlowTreeData().addDataChangeListener(_linkedSelectionBridge);
        GlobalSelectionModel.getInstance().registerSelectionModel(_linkedSelectionBridge);
        setLayout(new BorderLayout());

        TreePanelData[] treeData = dataModel.getTreeData();
        _editorTabs = new HighlightedTabbedPane() {
            private static final long serialVersionUID = -1770392159639961427L;

            @Override
            public void updateUI() {
                // Removes the border each time the look and feel reinstalls the UI; the padded
                // border is applied separately once the tabs are added.
                super.updateUI();
                this.setBorder(null);
            }
        };

        for (TreePanelData tree : treeData) {
            // Null entries and trees not flagged for tab display are skipped, so tab indices count
            // only the displayed trees, and TAB_MAPPING positions refer to that filtered order.
            if (tree != null && tree.getShouldDisplayInTab()) {
                String title = tree.getTitle();
                TreeAndEditorPane treePane = new TreeAndEditorPane(tree);

                //See if we have any UI to use in this tree and editor pane
                GuiFacade.getGui().maybeEmbroiderTreeAndEditorTab(treePane);

                // Each pane is announced to parent-tab listeners as soon as it is added.
                _editorTabs.addTab(title, tree.getIcon(), treePane);
                notifyChildTabAdded(treePane);
            }
        }
        // Wraps the tabbed pane's current border in a 5-pixel empty margin on every side.
        _editorTabs.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), _editorTabs.getBorder()));

        // The calendar panel is built for the calendar element looked up with identifier 0 and
        // added once; it stays in the right panel for the life of the tab.
        CalendarPanel calendarPanel = new CalendarPanel(dataModel.getCalendarElement(new Identifier(0)), dataModel);
        _cardLayout = new CardLayout();
        _rightPanel = new JPanel(_cardLayout);
        _rightPanel.add(calendarPanel, CARD_LAYOUT_CALENDAR_KEY);

        // Must come after the card layout and right panel exist, because loading a plugin adds its
        // card and calls updateCardLayout.
        resetDefaultPlugin(dataModel, config);

        // Registered after the default plugin is loaded, so the initial load does not fire it.
        // Each change of tab switches the card if needed and then notifies parent listeners.
        _editorTabs.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent ce) {
                updateCardLayout(false);
                notifyChildTabSelectionChanged();
            }
        });
        // Focus gains and losses on the tabs are broadcast too, so listeners can re-check which
        // child is active.
        _editorTabs.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                notifyChildTabSelectionChanged();
            }

            @Override
            public void focusLost(FocusEvent e) {
                notifyChildTabSelectionChanged();
            }
        });

        JSplitPane controlFlowPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true) {

            private static final long serialVersionUID = 1L;

            @Override
            public void updateUI() {
                super.updateUI();
                this.setBorder(null);
            }
        };

        // Continuous layout is on, one click collapses a side, and extra width is shared evenly
        // between the two sides.
        controlFlowPanel.setOneTouchExpandable(true);
        controlFlowPanel.setDividerSize(7);
        controlFlowPanel.setResizeWeight(0.5);

        // Zero minimum widths let the divider move all the way to either edge; heights keep their
        // computed minimums.
        _editorTabs.setMinimumSize(new Dimension(0, _editorTabs.getMinimumSize().height));
        _rightPanel.setMinimumSize(new Dimension(0, _rightPanel.getMinimumSize().height));

        // Starting widths are 600 pixels for the editor tabs and 500 for the right panel.
        _editorTabs.setPreferredSize(new Dimension(DEFAULT_EDITOR_TAB_WIDTH, _editorTabs.getPreferredSize().height));
        _rightPanel.setPreferredSize(new Dimension(500, _rightPanel.getPreferredSize().height));

        controlFlowPanel.add(_editorTabs);
        controlFlowPanel.add(_rightPanel);
        this.add(controlFlowPanel, BorderLayout.CENTER);
    }

    /**
     * Include both the left and the right panel selection models.
     * 
     */
    @Override
    public List<LinkableSelectionModel> getLinkedSelectionModels() {
        // A new list is built on every call: the bridge first, then the plugin's models if a
        // plugin with models is loaded.
        List<LinkableSelectionModel> selModels = new ArrayList<LinkableSelectionModel>();
        selModels.add(_linkedSelectionBridge); //Tree selection model
        if (_pluginHandle != null && _pluginHandle.getLinkedSelectionModels() != null) {
            selModels.addAll(_pluginHandle.getLinkedSelectionModels());
        }
        return selModels;
    }

    /**
     * Reloads the default plugin unless a new UI is being loaded, and resets the tree selections.
     */
    @Override
    public void reset(SchedulingGuiDataModel dataModel, ConfigObject config, boolean isLoadingNewUi) {
        // While a new UI is loading, the current plugin is kept and only the tree selections are
        // reset.
        if (!isLoadingNewUi) {
            resetDefaultPlugin(dataModel, config);
        }
        for (Component comp : _editorTabs.getComponents()) {
            if (comp instanceof TreeAndEditorPane) {
                TreeAndEditorPane treeAndEditor = (TreeAndEditorPane) comp;
                treeAndEditor.resetSelection();
            }
        }
    }

    private void resetDefaultPlugin(SchedulingGuiDataModel dataModel, ConfigObject config) {
        String defaultPlugin = config.getStringParam("defaultTabExtension");

        // if no default plugin is configured, use the Pert Plugin
        String pertTitle = PertPlotPlugin.METADATA.getString("title");
        // For example, with no "defaultTabExtension" parameter, the Pert plot plugin's title is
        // used.
        defaultPlugin = MoreObjects.firstNonNull(defaultPlugin, pertTitle);

        // The flag is set on the shared config before the load and is not cleared here.
        config.setParam("loading_default_plugin", true);
        // If no plugin matches the title, the current plugin stays.
        loadTab(defaultPlugin, dataModel, config);
    }

    private void updateCardLayout(boolean force) {
        // For example, moving from tab 0 to tab 2 maps "Plugin" to "Plugin", so nothing is shown;
        // moving to tab 4 maps to "Calendar", which differs from the previous card and is shown.
        int index = _editorTabs.getSelectedIndex();
        String mapping = TAB_MAPPING[index];
        // force shows the card even when the mapping is unchanged, which setPlugin needs after
        // replacing the component under the plugin key.
        if (force || !mapping.equals(_prevMapping)) {
            _prevMapping = mapping;
            _cardLayout.show(_rightPanel, mapping);
        }
    }

    @Override
    public String getPlotTypeName() {
        return super.getPlotTypeName();
    }

    public void setPlugin(AuroraTab plugin, SchedulingGuiDataModel dataModel, ConfigObject config) {

        //Clean up previous plugin
        if (_pluginHandle != null) {
            // Unlinking first stops the old plugin's selection models from driving the bridge once
            // the plugin is gone.
            List<LinkableSelectionModel> selectionModels = _pluginHandle.getLinkedSelectionModels();
            if (selectionModels != null && selectionModels.size() > 0) {
                for (LinkableSelectionModel selModel : selectionModels) {
                    selModel.removeLinkedSelectionModel(_linkedSelectionBridge);
                }
            }

            //close the old plugin before removing it
            notifyChildTabRemoved(_pluginHandle);
            // Listeners hear of the removal before the plugin closes, so the history tracker can
            // still detach from its plot selection model.
            _pluginHandle.closing();
            // The plugin may sit inside the wrapper panel built by addToolBarOptions, so the loop
            // climbs to the ancestor that is a direct child of the right panel and removes that
            // card.
            Component oldCard = _pluginHandle;
            while (oldCard.getParent() != null && oldCard.getParent() != _rightPanel) {
                oldCard = oldCard.getParent();
            }
            _rightPanel.remove(oldCard);
        }

        _pluginHandle = plugin;

        //Link the new plugin's selection models to the tree selection
        if (isPlotSelectionLinked()) {
            // Linking follows the current toggle; when unlinked, the new plugin's models are
            // linked only by a later setPlotSelectionLinked(true).
            List<LinkableSelectionModel> selectionModels = _pluginHandle.getLinkedSelectionModels();
            if (selectionModels != null && selectionModels.size() > 0) {
                for (LinkableSelectionModel selModel : selectionModels) {
                    selModel.addLinkedSelectionModel(_linkedSelectionBridge);
                }
            }
        }

        // The plugin, or the wrapper holding it and a toolbar, becomes the component under the
        // plugin card key.
        Component panelComponent = addToolBarOptions(_pluginHandle, dataModel, config);
        _rightPanel.add(panelComponent, CARD_LAYOUT_PLUGIN_KEY);
        updateCardLayout(true);

        // Announced as added first and then as a selection change, so listeners can subscribe and
        // then re-evaluate the active children.
        notifyChildTabAdded(_pluginHandle);
        notifyChildTabSelectionChanged();
    }

    public AuroraTab getPlugin() {
        return _pluginHandle;
    }

    public TreeFindStrategy getTreeFindStrategy() {
        // The cast assumes the selected pane produces a tree find strategy.
        return (TreeFindStrategy) getSelectedTreeAndEditorPane().createFindStrategy();
    }

    public TreeAndEditorPane getSelectedTreeAndEditorPane() {
        // Returns null when no editor tab is selected.
        return (TreeAndEditorPane) _editorTabs.getSelectedComponent();
    }

    public GuiTree getSelectedTree() {
        // Needs a selected pane, and the cast assumes its tree is a GuiTree.
        return (GuiTree) getSelectedTreeAndEditorPane().getTreePanel().getTree();
    }

    public JTabbedPane getEditorTabs() {
        return _editorTabs;
    }

    @Override
    public void closing() {
        // Removes the bridge from the global selection model before the base cleanup runs.
        GlobalSelectionModel.getInstance().deregisterSelectionModel(_linkedSelectionBridge);
        super.closing();
    }

    private void loadTab(final String tabTitle, final SchedulingGuiDataModel dataModel, final ConfigObject config) {
        // The title is passed as both of the first two arguments; a null result leaves the current
        // plugin in place.
        AuroraTab newTab = GuiFacade.getAuroraTabManager().instantiatePluginByName(tabTitle, tabTitle, true, dataModel, config);
        if (newTab != null) {
            setPlugin(newTab, dataModel, config);
        }
    }

    private JPopupMenu createTabSelectionMenu(final SchedulingGuiDataModel dataModel, final ConfigObject config) {
        JPopupMenu menu = new JPopupMenu();

        AuroraTabManager tabManager = GuiFacade.getAuroraTabManager();
        // One item per plugin title known when the menu is built; choosing an item replaces the
        // current plugin through loadTab.
        for (final String tabTitle : tabManager.getPluginTitles()) {
            ActionListener loadPluginAction = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    loadTab(tabTitle, dataModel, config);
                }
            };

            JMenuItem menuItem = GuiUtil.createMenuItem(tabTitle, loadPluginAction);
            menu.add(menuItem);
        }
        return menu;
    }

    public void setPlotSelectionLinked(boolean linked) {
        // Setting the flag alone already stops the bridge forwarding in both directions; the loops
        // below also link or unlink the plugin's models. A plugin must be loaded, since
        // _pluginHandle is dereferenced.
        _plotSelectionLinked = linked;

        List<LinkableSelectionModel> selectionModels = _pluginHandle.getLinkedSelectionModels();
        if (selectionModels != null && selectionModels.size() > 0) {
            if (_plotSelectionLinked) {
                for (LinkableSelectionModel selModel : selectionModels) {
                    selModel.addLinkedSelectionModel(_linkedSelectionBridge);
                }
            } else {
                for (LinkableSelectionModel selModel : selectionModels) {
                    selModel.removeLinkedSelectionModel(_linkedSelectionBridge);
                }
            }
        }
    }

    public boolean isPlotSelectionLinked() {
        return _plotSelectionLinked;
    }

    protected Component addToolBarOptions(AuroraTab plugin, final SchedulingGuiDataModel dataModel, final ConfigObject config) {
        JComponent c = plugin;
        JToolBar toolBar = plugin.getToolBar();

        // A plugin without its own toolbar is wrapped in a new panel with a rollover toolbar on
        // top, and the wrapper is returned. Otherwise the buttons go onto the plugin's own toolbar
        // and the plugin itself is returned.
        if (toolBar == null) {
            c = new JPanel(new BorderLayout());
            toolBar = new JToolBar();
            toolBar.setRollover(true);
            c.add(toolBar, BorderLayout.NORTH);
            c.add(plugin, BorderLayout.CENTER);
        } else {
            // Add a filler panel before the link and display buttons.
            toolBar.add(new JPanel());
        }

        // Add a link option which allows the plot view to maintain selection
        // with an activity/constraint tree.
        final JToggleButton linkButton = new JToggleButton(PlotGuiUtil.CARABINER_ICON);
        linkButton.setToolTipText("Sync selections with the Edit tab");
        // The toggle writes the link state straight through setPlotSelectionLinked and is
        // initialised from the current state below.
        linkButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                MainSchedulingTab.this.setPlotSelectionLinked(linkButton.isSelected());
            }
        });
        linkButton.setSelected(isPlotSelectionLinked());
        toolBar.add(linkButton);

        // Display options
        JPopupMenu displayMenu = createTabSelectionMenu(dataModel, config);
        // The menu behind this button is built at install time, so its items are the plugin titles
        // available when this plugin was added.
        JButton displayButton = new PopupMenuButton("Display", displayMenu);
        toolBar.add(displayButton);

        // For the viewer role both buttons are disabled, so neither the link state nor the plugin
        // can be changed from here.
        if (RoleManager.getInstance().isAuroraViewer()) {
            linkButton.setEnabled(false);
            displayButton.setEnabled(false);
        }
        return c;
    }

    private boolean isPluginHidden() {
        // Having no plugin counts as hidden, and so does any selected editor tab that maps to the
        // calendar card.
        if (_pluginHandle == null) {
            return true;
        }
        int index = _editorTabs.getSelectedIndex();
        String mapping = TAB_MAPPING[index];
        return !CARD_LAYOUT_PLUGIN_KEY.equals(mapping);
    }

    protected void notifyChildTabSelectionChanged() {
        // iterate over a copy so listeners may change the list
        for (ObservableParentTabListener listener : Lists.newArrayList(_parentTabListeners)) {
            listener.childTabsChanged(this);
        }
    }

    protected void notifyChildTabAdded(ObservableChildTab child) {
        // Fired from init for each tree pane and from setPlugin for each new plugin; the history
        // plugin tracker reacts to it.
        for (ObservableParentTabListener listener : Lists.newArrayList(_parentTabListeners)) {
            listener.childTabAdded(this, child);
        }
    }

    protected void notifyChildTabRemoved(ObservableChildTab child) {
        // Fired from setPlugin for the outgoing plugin before it is closed.
        for (ObservableParentTabListener listener : Lists.newArrayList(_parentTabListeners)) {
            listener.childTabRemoved(this, child);
        }
    }

    @Override
    public Iterable<? extends ObservableChildTab> getChildTabs() {
        // Collects the editor tab components that are observable child tabs, then adds the plugin
        // if it is one; a plugin hidden behind the calendar card is still included.
        List<ObservableChildTab> children = Lists.newArrayList();
        for (Component c : _editorTabs.getComponents()) {
            if (c instanceof ObservableChildTab) {
                children.add((ObservableChildTab) c);
            }
        }
        if (_pluginHandle instanceof ObservableChildTab) {
            children.add((ObservableChildTab) _pluginHandle);
        }
        return children;
    }

    @Override
    public boolean isChildTabActive(ObservableChildTab child) {
        // The selected editor pane is always active, while the plugin is active only while the
        // selected tab maps to the plugin card. For example, with tab 4 selected, that pane is
        // active but the plugin is not.
        if (_editorTabs.getSelectedComponent() != child) {
            if (isPluginHidden() || _pluginHandle != child) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void addParentTabListener(ObservableParentTabListener l) {
        // No duplicate check: adding the same listener twice means it is notified twice.
        _parentTabListeners.add(l);
    }

    @Override
    public void removeParentTabListener(ObservableParentTabListener l) {
        _parentTabListeners.remove(l);
    }

    @Override
    protected MainSchedulingTabState createState() {
        return new MainSchedulingTabState();
    }

    @Override
    protected void buildState(UIPluginState state) {
        super.buildState(state);

        MainSchedulingTabState myState = (MainSchedulingTabState) state;
        // Nests the current plugin's state in this tab's state; a plugin must be loaded.
        myState._pluginState = getPlugin().buildState();
    }

    @Override
    public void restoreState(UIPluginState state) {
        super.restoreState(state);
        UIPluginState pluginState = ((MainSchedulingTabState) state)._pluginState;

        //If the plugin type is the same, use it.  Otherwise, replace the plugin.
        if (getPlugin() != null && getPlugin().getClass().getName().equals(pluginState._pluginName)) {
            // Same class name as the saved state, so the existing plugin restores itself in place.
            getPlugin().restoreState(pluginState);
        } else {
            // Otherwise a new plugin is built from the saved state, flagged as living in the edit
            // tab and installed with the global data model and its config; a null result keeps the
            // current plugin.
            AuroraTab plugin = UIPluginStatePacket.loadPlugin(pluginState, true);
            if (plugin != null) {
                plugin.setInEditTab(true);
                SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
                setPlugin(plugin, dataModel, dataModel.getConfigObject());
            }
        }
    }

    @Override
    public JDialog createFindDialog(Window parent) {
        return new FindDialog(parent, createFindStrategy(), getFindProviderName());
    }

    @Override
    public FindStrategy createFindStrategy() {
        TreeAndEditorPane treePane = getSelectedTreeAndEditorPane();
        AuroraTab plugin = getPlugin();

        FindStrategy treeStrategy = null;
        FindStrategy pluginStrategy = null;

        if (treePane != null) {
            treeStrategy = treePane.createFindStrategy();
        }
        // Plugin search is offered only while the plugin card is visible and the plugin is itself
        // a find provider.
        if (!isPluginHidden()) {
            if (plugin instanceof FindProvider) {
                pluginStrategy = ((FindProvider) plugin).createFindStrategy();
            }
        }

        // With the calendar tab selected the plugin is hidden, so the tree strategy is returned
        // alone. With the plugin shown and a pane selected, both are combined. With no pane
        // selected, the plugin strategy is returned, or null if there is none.
        if (pluginStrategy == null)
            return treeStrategy;
        else if (treePane == null)
            return pluginStrategy;
        else
            return new CompositeFindStrategy(treeStrategy, pluginStrategy);
    }

    @Override
    public String getFindProviderName() {
        return "Unified Edit Tab";
    }

    @Override
    public void setHistoryNavigationManager(HistoryNavigationManager historyNavigationManager) {
        _historyItemProviderDelegate.setHistoryNavigationManager(historyNavigationManager);
    }

    @Override
    public void navigate(HistoryItem hItem) {
        _historyItemProviderDelegate.navigate(hItem);
    }

    /**
     * History items provided by this are:
     * - Child tab selection
     * - Tree path selection
     * - Plugin plot element selection
     */
    private static class HistoryItemProviderDelegate implements HistoryItemProvider {
        private MainSchedulingTab _mainSchedulingTab;
        /**
         * Guards the one-time tracker wiring in initialize.
         */
        private boolean _initialized = false;
        /**
         * Null until set; the tree and plot trackers check it before recording.
         */
        private HistoryNavigationManager _historyNavigationManager;
        private SelectedChildTabTracker _selectedChildTabTracker;
        private TreeSelectionTracker _treeSelectionTracker;
        private PluginTracker _pluginTracker;
        private PluginSelectionTracker _pluginSelectionTracker;

        /**
         * Runs from MainSchedulingTab's field initialiser, before init creates the tabs and the
         * bridge, so wiring has to wait.
         */
        private HistoryItemProviderDelegate(MainSchedulingTab mainSchedulingTab) {
            _mainSchedulingTab = mainSchedulingTab;
        }

        @Override
        public void setHistoryNavigationManager(HistoryNavigationManager historyNavigationManager) {
            // initialize needs the bridge created in init, so the first call must come after init;
            // later calls only swap the manager.
            if (!_initialized) {
                initialize();
                _initialized = true;
            }
            _historyNavigationManager = historyNavigationManager;
            // Seeds the current tab so the first recorded tab change includes the tab being left.
            if (_historyNavigationManager != null && _selectedChildTabTracker._current == null) {
                _selectedChildTabTracker._current = _mainSchedulingTab._editorTabs.getSelectedComponent(); //Since selected child changed won't have been called at construction-time
            }
        }

        @Override
        public void navigate(HistoryItem hItem) {
            // Each item kind restores its own state: the selected tab, a tree path or a plot
            // selection.
            if (hItem instanceof ChildTabSelectionItem) {
                _mainSchedulingTab._editorTabs.setSelectedComponent(((ChildTabSelectionItem) hItem)._childTab);
            } else if (hItem instanceof TreeSelectionItem) {
                // The path is applied to the tree of whichever pane is selected at that moment.
                _mainSchedulingTab.getSelectedTreeAndEditorPane().getTreePanel().getTree().setSelectionPath(((TreeSelectionItem) hItem)._treePath);
            } else if (hItem instanceof PluginPlotElementSelectionItem) {
                // The cast requires the current plugin to be a plot plugin.
                AbstractPlotPlugin plotPlugin = (AbstractPlotPlugin) _mainSchedulingTab.getPlugin();
                PlotSelectionModel psm = plotPlugin.getPlotPanel().getSelectionModel();
                psm.setSelection(((PluginPlotElementSelectionItem) hItem)._plotElements);
            }
        }

        private void initialize() {
            // The child-tab and plugin trackers listen to this tab's broadcasts, and the tree
            // tracker listens to the bridge, which carries flow tree selections. The plugin
            // selection tracker is attached to plot models later, by the plugin tracker.
            _selectedChildTabTracker = new SelectedChildTabTracker();
            _treeSelectionTracker = new TreeSelectionTracker();
            _pluginTracker = new PluginTracker();
            _pluginSelectionTracker = new PluginSelectionTracker();
            
            _mainSchedulingTab.addParentTabListener(_selectedChildTabTracker);
            _mainSchedulingTab._linkedSelectionBridge.addSelectionListener(_treeSelectionTracker);
            _mainSchedulingTab.addParentTabListener(_pluginTracker);
        }

        private class SelectedChildTabTracker implements ObservableParentTabListener {
            /**
             * Component last recorded as the selected editor tab.
             */
            private Component _current;

            @Override
            public void childTabAdded(ObservableParentTab parent, ObservableChildTab tab) {
                //ignore
            }

            @Override
            public void childTabRemoved(ObservableParentTab parent, ObservableChildTab tab) {
                //ignore
            }

            @Override
            public void childTabsChanged(ObservableParentTab parent) {
                // Runs on every broadcast, including focus changes, but acts only when the
                // selected component has actually changed.
                Component c = _mainSchedulingTab._editorTabs.getSelectedComponent();
                if (c != _current) {
                    Component prev = _current;
                    // Records both the tab being left and the tab entered, so history holds the
                    // earlier tab next to the new one.
                    _historyNavigationManager.addHistoryItem(new ChildTabSelectionItem(prev));
                    // The tree selection listener moves with the selected tab, so only the visible
                    // tree's selection changes are recorded.
                    if (isInterestingTab(prev)) {
                        JTree tree = ((TreeAndEditorPane) prev).getTreePanel().getTree();
                        tree.removeTreeSelectionListener(_treeSelectionTracker);
                    }

                    _current = c;
                    _historyNavigationManager.addHistoryItem(new ChildTabSelectionItem(_current));
                    if (isInterestingTab(_current)) {
                        JTree tree = ((TreeAndEditorPane) _current).getTreePanel().getTree();
                        tree.addTreeSelectionListener(_treeSelectionTracker);
                    }
                }
            }

            private boolean isInterestingTab(Component tab) {
                // Only panes whose tree data is not the flow tree qualify; flow tree selections
                // reach the tree tracker through the bridge instead.
                if (tab instanceof TreeAndEditorPane) {
                    TreePanelData treePanelData = ((TreeAndEditorPane) tab).getTreePanel().getOgmaTreeData();
                    if (treePanelData != GuiFacade.getGuiDataModel().getFlowTreeData()) {//Ignore Control Flow
                        return true;
                    }
                }
                return false;
            }
        }

        private class TreeSelectionTracker implements TreeSelectionListener, ElementSelectionListener {
            /**
             * Last recorded path per pane, so switching away from a tab and back does not record
             * an unchanged selection again.
             */
            private Map<TreeAndEditorPane, TreePath> _selectionMap = Maps.newHashMap();

            @Override
            public void valueChanged(TreeSelectionEvent e) {
                checkForTreeSelection();
            }

            @Override
            public void selectionUpdated(ElementSelectionEvent event) {
                // Only direct bridge events count, so selections pushed into the tree from a plot
                // are not recorded here.
                if (event.isDirect() && _historyNavigationManager != null) {
                    checkForTreeSelection();
                }
            }

            private void checkForTreeSelection() {
                if (_historyNavigationManager == null)
                    return;

                TreeAndEditorPane taePane = _mainSchedulingTab.getSelectedTreeAndEditorPane();
                TreePath selPath = taePane.getTreePanel().getTree().getSelectionPath();
                TreePath currentSelPath = _selectionMap.get(taePane);

                // Paths are compared by reference, and a cleared selection (null) is ignored. For
                // example, selecting path A and then B in one pane records A, then A followed by
                // B.
                if (selPath != null && selPath != currentSelPath) {
                    TreePath prevSelPath = currentSelPath;
                    currentSelPath = selPath;
                    _selectionMap.put(taePane, currentSelPath);

                    if (prevSelPath != null) {
                        _historyNavigationManager.addHistoryItem(new TreeSelectionItem(prevSelPath));
                    }
                    _historyNavigationManager.addHistoryItem(new TreeSelectionItem(currentSelPath));
                }
            }
        }

        /**
         * Attaches the plugin selection tracker to each plot plugin's selection model as it is
         * added, and detaches it on removal.
         */
        private class PluginTracker implements ObservableParentTabListener {
            @Override
            public void childTabAdded(ObservableParentTab parent, ObservableChildTab tab) {
                if (tab instanceof AbstractPlotPlugin) {
                    AbstractPlotPlugin plotPlugin = (AbstractPlotPlugin) tab;
                    PlotSelectionModel psm = plotPlugin.getPlotPanel().getSelectionModel();
                    psm.addSelectionListener(_pluginSelectionTracker);
                }
            }

            @Override
            public void childTabRemoved(ObservableParentTab parent, ObservableChildTab tab) {
                if (tab instanceof AbstractPlotPlugin) {
                    AbstractPlotPlugin plotPlugin = (AbstractPlotPlugin) tab;
                    PlotSelectionModel psm = plotPlugin.getPlotPanel().getSelectionModel();
                    psm.removeSelectionListener(_pluginSelectionTracker);
                }
            }

            @Override
            public void childTabsChanged(ObservableParentTab parent) {}
        }

        private class PluginSelectionTracker implements ElementSelectionListener {
            private Collection<PlotElement> _currentSelection;

            @Override
            public void selectionUpdated(ElementSelectionEvent event) {
                // Only direct events count, and the selection is read from the plugin's own model
                // rather than from the event.
                if (event.isDirect()) {
                    AbstractPlotPlugin plotPlugin = (AbstractPlotPlugin) _mainSchedulingTab.getPlugin();
                    PlotSelectionModel psm = plotPlugin.getPlotPanel().getSelectionModel();
                    // Copied so the recorded item keeps this selection after the model changes.
                    Collection<PlotElement> selection = Lists.newArrayList(psm.getSelectedElements());
                    // Empty selections are neither recorded nor stored as current.
                    if (!selection.isEmpty()) {
                        Collection<PlotElement> prevSelection = _currentSelection;
                        _currentSelection = selection;
                        // The current selection is updated even when no manager is set, so the
                        // first recorded step still includes the prior selection.
                        if (_historyNavigationManager != null) {
                            if (prevSelection != null) {
                                _historyNavigationManager.addHistoryItem(new PluginPlotElementSelectionItem(prevSelection));
                            }
                            _historyNavigationManager.addHistoryItem(new PluginPlotElementSelectionItem(_currentSelection));
                        }
                    }
                }
            }
        }

        private class ChildTabSelectionItem implements HistoryItem {
            private Component _childTab;

            private ChildTabSelectionItem(Component childTab) {
                _childTab = childTab;
            }

            @Override
            public String toString() {
                String childTab;
                // Tree panes are described by the class name of their tree data; other components
                // by their own class name.
                if (_childTab instanceof TreeAndEditorPane) {
                    childTab = ((TreeAndEditorPane) _childTab).getTreePanel().getOgmaTreeData().getClass().getName();
                } else {
                    childTab = _childTab.getClass().getName();
                }
                String clsName = getClass().getName();
                // Keeps the text after the first '$'; for example,
                // "...MainSchedulingTab$HistoryItemProviderDelegate$TreeSelectionItem" becomes
                // "HistoryItemProviderDelegate$TreeSelectionItem".
                clsName = clsName.substring(clsName.indexOf("$") + 1);
                return String.format("%s: %s", clsName, childTab);
            }

            @Override
            public AuroraTab getTab() {
                // Every item reports the owning edit tab.
                return _mainSchedulingTab;
            }

            @Override
            public boolean equals(Object obj) {
                if (!(obj instanceof ChildTabSelectionItem)) {
                    return false;
                }
                ChildTabSelectionItem otherItem = (ChildTabSelectionItem) obj;
                // Identity comparison: equal only when both refer to the same component instance.
                if (_childTab == otherItem._childTab)
                    return true;
                return false;
            }
        }

        private class TreeSelectionItem implements HistoryItem {
            private TreePath _treePath;

            private TreeSelectionItem(TreePath treePath) {
                this._treePath = treePath;
            }

            @Override
            public String toString() {
                String clsName = getClass().getName();
                clsName = clsName.substring(clsName.indexOf("$") + 1);
                return String.format("%s: %s", clsName, _treePath);
            }

            @Override
            public AuroraTab getTab() {
                return _mainSchedulingTab;
            }

            @Override
            public boolean equals(Object obj) {
                if (!(obj instanceof TreeSelectionItem)) {
                    return false;
                }
                TreeSelectionItem otherItem = (TreeSelectionItem) obj;
                // TreePath equality compares path elements, so two separately built paths to the
                // same nodes are equal.
                return _treePath.equals(otherItem._treePath);
            }
        }

        private class PluginPlotElementSelectionItem implements HistoryItem {
            private Collection<PlotElement> _plotElements;

            private PluginPlotElementSelectionItem(Collection<PlotElement> plotElements) {
                _plotElements = plotElements;
            }

            @Override
            public String toString() {
                String clsName = getClass().getName();
                clsName = clsName.substring(clsName.indexOf("$") + 1);
                return String.format("%s: %s", clsName, _plotElements);
            }

            @Override
            public AuroraTab getTab() {
                return _mainSchedulingTab;
            }

            @Override
            public boolean equals(Object obj) {
                if (!(obj instanceof PluginPlotElementSelectionItem)) {
                    return false;
                }
                PluginPlotElementSelectionItem otherItem = (PluginPlotElementSelectionItem) obj;
                // The recorded selections are ArrayList copies, so equality is an ordered,
                // element-by-element comparison.
                return _plotElements.equals(otherItem._plotElements);
            }
        }
    }
}
