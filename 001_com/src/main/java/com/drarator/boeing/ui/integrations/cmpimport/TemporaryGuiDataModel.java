package com.drarator.boeing.ui.integrations.cmpimport;

import com.drarator.aurora.ui.logic.ConflictManager;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.boeing.ui.logic.BoeingGuiDataModel;

/***
 * Just a data class used to hold a config object.
 *
 */
public class TemporaryGuiDataModel extends BoeingGuiDataModel {
    private static final long serialVersionUID = -6312497483136045223L;

    public TemporaryGuiDataModel() {
        // Passes false to the BoeingGuiDataModel constructor; init is overridden as a no-op, so
        // this model only carries the config object set below.
        super(false);
    }

    @Override
    protected void init() {
        // intentionally empty: skips the initialization a regular GuiDataModel does
    }

    public void setConfigObject(ConfigObject obj) {
        _configObject = obj;
    }

    @Override
    protected ConflictManager createConflictManager() {
        // No conflict manager is created for this model; callers get null here.
        return null;
    }

}
