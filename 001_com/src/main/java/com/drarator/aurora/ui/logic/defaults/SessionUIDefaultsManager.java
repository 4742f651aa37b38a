package com.drarator.aurora.ui.logic.defaults;

import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps a copy of the last saved UI state per plot type for the current session.
 */
public enum SessionUIDefaultsManager {
    INSTANCE;
    /**
     * Keyed by plot type name, so tabs of the same plot type share one saved state.
     */
    private Map<String, UIPluginState> _uiPluginStateMap = new HashMap<>();

    public void setUIDefaults(AuroraTab auroraTab) {
        // Stores a copy, so later changes to the tab's state do not alter the saved defaults.
        _uiPluginStateMap.put(auroraTab.getPlotTypeName(), auroraTab.buildState().copy());
    }

    /**
     * If a state isn't already saved it returns null, otherwise a copy of it.
     */
    public UIPluginState getUIDefaults(AuroraTab auroraTab) {
        UIPluginState uiPluginState = _uiPluginStateMap.get(auroraTab.getPlotTypeName());
        // Returns a fresh copy each time, so callers cannot change the stored state.
        return uiPluginState != null ? uiPluginState.copy() : null;
    }
}
