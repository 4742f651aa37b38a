/*
 * Contract for history entries, each tied to the tab that owns it.
 */
package com.drarator.aurora.ui.view.history;

import com.drarator.aurora.ui.plugins.AuroraTab;

public interface HistoryItem {

    AuroraTab getTab();
}
