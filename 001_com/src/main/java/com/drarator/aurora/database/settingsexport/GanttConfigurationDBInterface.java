package com.drarator.aurora.database.settingsexport;

import com.drarator.aurora.database.DatabaseInterface;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttConfiguration;
import com.drarator.aurora.ui.view.query.FiltrationContext;

/**
 * No message definitions are passed, so any inherited method that reads _definitions would fail on
 * this instance.
 */
public class GanttConfigurationDBInterface extends SettingsDBInterface<GanttConfiguration, FiltrationContext> {

    public GanttConfigurationDBInterface(DatabaseInterface dbi) {
        super(dbi, null);
    }

    @Override
    protected String getListQuery() {
        // Configurations already owned by a Gantt plot state are hidden from the listing.
        return "select config.name, config.userName, config.id from GanttConfiguration config " +
        		"where not exists (from GanttPlotState state where config.id = state._configuration)";
    }

}
