package com.drarator.aurora.domain.api.impl;

import com.drarator.aurora.AuroraEntry;
import com.drarator.aurora.ui.logic.GuiFacade;

/**
 *
 * This class is the UI entry point for launching AURORA in API mode.
 *
 */
public class ApiEntry extends AuroraEntry {

    /**
     * Constructs a new API gui facade.  Since this app is for API purposes only there is
     * no gui.
     */
    @Override
    protected GuiFacade createGuiFacade() {
        // No Swing windows are created in this mode; the facade only supplies the message handler
        // used for dispatching.
        return new ApiGuiFacade();
    }
}
