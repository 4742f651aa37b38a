/*
 * Serves the label manager settings messages with a Void context, so saves carry no context
 * object.
 */
package com.drarator.aurora.database.settingsexport;

import com.drarator.aurora.database.DatabaseInterface;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelManager;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelManagerSaveLoadMessageSettings;

public class LabelManagerDBInterface extends SettingsDBInterface<LabelManager, Void> {

    public LabelManagerDBInterface(DatabaseInterface dbi) {
        super(dbi, new LabelManagerSaveLoadMessageSettings());
    }

    @Override
    protected String getListQuery() {
        // Leaves out managers that any scheduling plot state uses.
        return "select name, userName, id from LabelManager where id not in " +
        		"(select _manager from SchedulingPlotState)";
    }
}
