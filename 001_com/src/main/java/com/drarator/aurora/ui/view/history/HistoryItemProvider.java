package com.drarator.aurora.ui.view.history;

/**
 * Implemented by tabs that keep their own history entries; the manager only casts a selected tab
 * to this when navigating to a non-tab-selection item.
 */
public interface HistoryItemProvider {

    /**
     * History navigation API provided by the GUI for registering with the tab.
     * (Similar to setting a listener and prompting its attributes to the GUI.)
     *
     * @param manager the GUI manager of the history navigation functionality
     */
    void setHistoryNavigationManager(final HistoryNavigationManager manager);

    /**
     * Navigation API provided by tabs for navigating within history.
     * @param hItem the history item for the tab to navigate to
     */
    void navigate(final HistoryItem hItem);
}
