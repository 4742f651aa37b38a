/*
 * Links the criteria coordinator settings messages to the shared list, load, save and delete
 * handling, and lists only coordinators that stand alone.
 */
package com.drarator.aurora.database.settingsexport;

import com.drarator.aurora.database.DatabaseInterface;
import com.drarator.aurora.ui.plugins.plot.criteria.dialogs.CriteriaCoordinatorSaveLoadMessageDefinitions;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.ui.view.query.FiltrationContext;

public class CriteriaCoordinatorDBInterface extends SettingsDBInterface<CriteriaCoordinator, FiltrationContext> {

    public CriteriaCoordinatorDBInterface(DatabaseInterface dbi) {
        super(dbi, new CriteriaCoordinatorSaveLoadMessageDefinitions());
    }

    
    @Override
    protected String getListQuery() {
        // Leaves out coordinators tied to a Gantt configuration, UI state packet or tabular editor
        // state, or used by any criteria rule.
        return "select coord.name, coord.userName, coord.id from CriteriaCoordinator coord " +
                "where GANTT_CONFIGURATION_ID is null and UI_STATE_PACKET_ID is null " +
                "and TABULAR_EDITOR_STATE_ID is null " +
                "and not exists (from CriteriaRule rule where coord.id = rule.criteriaCoordinator)";
    }

}
