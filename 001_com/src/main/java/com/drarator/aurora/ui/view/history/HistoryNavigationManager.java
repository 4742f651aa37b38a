/*
 * Records tab selections into a bounded History and replays them when the user steps back or
 * forward. SelectedTabTracker turns each tab-selection change into AuroraTabSelectionItem entries.
 * It also hands the manager to the newly selected tab if that tab is a HistoryItemProvider, so the
 * tab can push its own items through addHistoryItem. When the history moves, MyHistoryListener
 * either reselects the stored tab or passes the item to the selected tab, and
 * _respondingToHistoryEvent suppresses recording meanwhile. Entries are cleared on a completed
 * file load and dropped for a tab when it leaves the main tab container. initialize must run
 * before tracking starts, and getToolBar supplies back and forward buttons bound to the same
 * history.
 */
package com.drarator.aurora.ui.view.history;

import com.google.common.collect.Lists;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.plot.TabSelectionListener;
import com.drarator.aurora.ui.view.SchedulingGui;
import com.drarator.aurora.util.history.History;
import com.drarator.aurora.util.history.HistoryNavigationHelper;

import java.awt.Component;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.List;
import java.util.Objects;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * <p>Controller class for the history navigation functionality. </p>
 * <p> The class tracks currently selected tab and automatically adds items to
 * the {@link History} instance accordingly.</p>
 *
 */
public class HistoryNavigationManager {
    /**
     * Passed to History.setMaximumSize; how entries beyond it are dropped is decided by History.
     */
    private static final int HISTORY_MAX_SIZE = 30;

    private final SchedulingGui _schedulingGui;
    private History _history;

    /**
     * Created in initialize, so file-load handling and tab tracking depend on initialize having
     * run first.
     */
    private SelectedTabTracker _selectedTabTracker;

    /**
     * True only while a history navigation is being applied; any addHistoryItem call made during
     * that window, for example by a tab reacting synchronously in navigate, is ignored.
     */
    private boolean _respondingToHistoryEvent = false;


    public HistoryNavigationManager(final SchedulingGui schedulingGui) {
        _schedulingGui = schedulingGui;

        _history = new History();
        _history.setMaximumSize(HISTORY_MAX_SIZE);
    }

    /**
     * Each call creates a new helper and a new pair of buttons, all bound to this manager's single
     * History.
     */
    public JToolBar getToolBar() {
        final JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        final MyHistoryNavigationHelper mhnHelper = new MyHistoryNavigationHelper();
        toolBar.add(mhnHelper._backButton);
        toolBar.add(mhnHelper._forwardButton);

        return toolBar;
    }

    /**
     * Order matters: the tracker must exist before the file-load subscriber is created, because
     * that subscriber calls _selectedTabTracker.reset(). Calling this twice would register every
     * listener twice.
     */
    public void initialize() {
        _history.addHistoryListener(new MyHistoryListener());
        _selectedTabTracker = new SelectedTabTracker();
        _schedulingGui.getTabSelectionModel().addTabSelectionListener(_selectedTabTracker);
        // reset history stack on new file load
        new ResetsHistoryOnFileLoaded();
        // purge expired history items on tab closing
        _schedulingGui.getMainTabs().addContainerListener(new PurgesHistoryItemsOnTabClosed());
    }

    /**
     * Skips items while a navigation is replayed, and skips an item equal to the current entry.
     * Selecting tab A twice in a row therefore yields one entry. Equality comes from the item's
     * equals, and AuroraTabSelectionItem compares tabs by identity.
     */
    public void addHistoryItem(final HistoryItem hItem) {
        if (!_respondingToHistoryEvent) {
            final HistoryItem currentItem = (HistoryItem) _history.getCurrentObject();
            if (!Objects.equals(hItem, currentItem)) {
                _history.add(hItem, true);
            }
        }
    }

    private class MyHistoryListener implements History.I_HistoryListener {
        @Override
        public void historyNavigation(final History.HistoryEvent he) {
            _respondingToHistoryEvent = true; // guard
            try {
                final HistoryItem hItem = (HistoryItem) _history.getCurrentObject();
                // Selection items are replayed by reselecting their tab. Any other item is taken
                // to belong to the tab selected now, which must be a HistoryItemProvider.
                if (hItem instanceof AuroraTabSelectionItem) {
                    _schedulingGui.getMainTabs().setSelectedComponent(((AuroraTabSelectionItem) hItem)._tab);
                } else {
                    // not an internal history operation: pass the history item to the selected tab
                    final HistoryItemProvider hiProvider =
                            (HistoryItemProvider) _schedulingGui.getMainTabs().getSelectedComponent();
                    hiProvider.navigate(hItem);
                }
            } finally {
                // Reset in a finally block, so an exception above does not leave further history
                // recording switched off.
                _respondingToHistoryEvent = false;
            }
        }


        @Override
        public void itemsChanged() {
            // do nothing
        }
    }

    private class MyHistoryNavigationHelper extends HistoryNavigationHelper {
        /**
         * These fields have no initializers, which matters: values assigned by the init hooks
         * during the superclass constructor would otherwise be overwritten by initializers that
         * run afterwards.
         */
        private JButton _backButton;
        private JButton _forwardButton;

        /**
         * getToolBar reads the button fields right after this constructor returns, so the base
         * constructor is expected to call initBackButton and initForwardButton.
         */
        public MyHistoryNavigationHelper() {
            super(_history);
        }

        @Override
        protected void initBackButton(final Action action, final Icon icon) {
            _backButton = new JButton(action);
            _backButton.setIcon(icon);
        }

        @Override
        protected void initForwardButton(final Action action, final Icon icon) {
            _forwardButton = new JButton(action);
            _forwardButton.setIcon(icon);
        }

        /**
         * Called by the helper to reflect whether back is possible; the button must already exist
         * by then.
         */
        @Override
        protected void setBackEnabled(final boolean enabled) {
            _backButton.setEnabled(enabled);
        }

        @Override
        protected void setForwardEnabled(final boolean enabled) {
            _forwardButton.setEnabled(enabled);
        }
    }

    private class ResetsHistoryOnFileLoaded implements Subscriber {
        private ResetsHistoryOnFileLoaded() {
            // Subscribing in the constructor means creating the object in initialize is enough;
            // the message name is the load-complete constant prefixed with Client.
            final String msgName = "Client" + FileManager.COMPLETE_FILE_LOAD_MSG;
            GuiFacade.getDispatcher().subscribeToMessage(msgName, this);
        }

        @Override
        public boolean receiveMsg(final AuroraMessage msg) {
            _history.reset();
            // Unregister from the current tab first, because reset clears _current and the
            // reference would be lost. reset then detects the top tab again, registers with it and
            // records it as the first entry of the emptied history.
            if (_selectedTabTracker._current instanceof HistoryItemProvider) {
                ((HistoryItemProvider) _selectedTabTracker._current).setHistoryNavigationManager(null);
            }
            _selectedTabTracker.reset();
            return true;
        }
    }

    private class PurgesHistoryItemsOnTabClosed implements ContainerListener {
        @Override
        public void componentAdded(final ContainerEvent e) {
            // do nothing
        }

        @Override
        public void componentRemoved(final ContainerEvent e) {
            // purge tab closing history items from history
            final Component c = e.getChild();
            if (c instanceof AuroraTab) {
                purgeHistoryItemsForTab((AuroraTab) c);
            }
        }

        /**
         * Collects all matching indices first and removes them in one call, so removals do not
         * shift indices still being scanned. Example: items [A, B, A] with tab A closing give
         * indices [0, 2]. Matching is by tab identity and covers tab-provided items as well as
         * selection items.
         */
        private void purgeHistoryItemsForTab(final AuroraTab tab) {
            final List<Integer> indicesToRemove = Lists.newArrayList();
            final List<Object> historyItems = _history.getItems();
            for (int i = 0; i < historyItems.size(); i++) {
                if (historyItems.get(i) instanceof HistoryItem) {
                    final HistoryItem hItem = (HistoryItem) historyItems.get(i);
                    if (hItem.getTab() == tab) {
                        indicesToRemove.add(i);
                    }
                }
            }
            if (!indicesToRemove.isEmpty()) {
                // remove in one mass operation
                _history.removeIndices(indicesToRemove);
            }
        }
    }

    private class SelectedTabTracker implements TabSelectionListener {
        private AuroraTab _current;

        @Override
        public void tabSelectionChanged() {
            // The result can be null when no tab qualifies. It is then stored in _current but
            // not recorded as a selection item.
            final AuroraTab tab = _schedulingGui.getTabSelectionModel().getTopActiveTabOfType(AuroraTab.class,
                                                                                              false, true);
            // Example: going from tab A to tab B first offers A, which is skipped when A is
            // already the current entry, then adds B as the new current entry. Offering A matters
            // when the current entry is something else, such as an item that tab A added itself.
            if (tab != _current) {
                final AuroraTab prev = _current;
                if (prev != null) {
                    // record the previous tab if it was set
                    addHistoryItem(new AuroraTabSelectionItem(prev));
                }
                // unregister manager from previous tab
                if (prev instanceof HistoryItemProvider) {
                    ((HistoryItemProvider) prev).setHistoryNavigationManager(null);
                }
                _current = tab;
                if (_current != null) {
                    addHistoryItem(new AuroraTabSelectionItem(_current));
                }
                // register manager with new tab
                if (_current instanceof HistoryItemProvider) {
                    ((HistoryItemProvider) _current).setHistoryNavigationManager(HistoryNavigationManager.this);
                }
            }
        }

        /**
         * With _current cleared, the next call treats the top tab as new, so no previous tab is
         * recorded and only the current one is added.
         */
        public void reset() {
            // on reset fire tab change just to track the current tab again
            _current = null;
            tabSelectionChanged();
        }
    }

    /**
     * History entry for a tab selection; equality by tab identity lets addHistoryItem drop
     * consecutive selections of the same tab.
     */
    private class AuroraTabSelectionItem implements HistoryItem {
        private AuroraTab _tab;

        private AuroraTabSelectionItem(final AuroraTab tab) {
            _tab = tab;
        }

        @Override
        public AuroraTab getTab() {
            return _tab;
        }

        @Override
        public String toString() {
            String clsName = getClass().getName();
            // Cuts the name after the first $, so HistoryNavigationManager$AuroraTabSelectionItem
            // prints as "AuroraTabSelectionItem: <tab title>".
            clsName = clsName.substring(clsName.indexOf("$") + 1);
            return String.format("%s: %s", clsName, _tab.getTabTitle());
        }

        @Override
        public boolean equals(final Object obj) {
            if (!(obj instanceof AuroraTabSelectionItem)) {
                return false;
            }
            final AuroraTabSelectionItem otherItem = (AuroraTabSelectionItem) obj;
            if (_tab == otherItem._tab) {
                return true;
            }

            return false;
        }
    }
}
