package com.drarator.aurora.database.settingsexport;

import com.drarator.aurora.database.DatabaseInterface;
import com.drarator.aurora.ui.plugins.gantt.config.GanttConfigurationSaveLoadMessageDefinitions;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttConfiguration;
import com.drarator.aurora.ui.view.filedialog.SettingsSaveLoadMessageDefinitions;
import com.drarator.aurora.ui.view.query.FiltrationContext;

/**
 * Answers the Gantt settings messages (the definitions the Gantt configuration view uses). These load and
 * save the plot configuration wrapper (their class type), which is mapped to a row of the Gantt
 * configurations, so the listing here names it by its id.
 */
public class GanttConfigurationDBInterface extends SettingsDBInterface<GanttConfiguration, FiltrationContext> {

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public GanttConfigurationDBInterface(DatabaseInterface dbi) {
        super(dbi, (SettingsSaveLoadMessageDefinitions) new GanttConfigurationSaveLoadMessageDefinitions());
    }

    @Override
    protected String getListQuery() {
        // Configurations already owned by a Gantt plot state are hidden from the listing.
        return "select config.name, config.userName, config.id from GanttConfiguration config " +
        		"where not exists (from GanttPlotState state where config.id = state._configuration)";
    }

}
