/*
 * Links the criteria model settings messages to the shared database handling, and lists only
 * models that no plot state holds.
 */
package com.drarator.aurora.database.settingsexport;

import com.drarator.aurora.database.DatabaseInterface;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.dialogs.CriteriaModelSaveLoadMessageDefintions;
import com.drarator.aurora.ui.view.query.FiltrationContext;

public class CriteriaModelDBInterface extends SettingsDBInterface<CriteriaModel, FiltrationContext> {

    public CriteriaModelDBInterface(DatabaseInterface dbi) {
        super(dbi, new CriteriaModelSaveLoadMessageDefintions());
    }

    @Override
    protected String getListQuery() {
        // Leaves out a model if a scheduling plot state uses it as its criteria or a PERT plot
        // state uses it as its halo criteria.
        return "select model.name, model.userName, model.id from CriteriaModel model " +
        		"where not exists (from SchedulingPlotState state where model.id = state._criteria) " +
        		"and not exists (from PertPlotState state where model.id = state._haloCriteriaModel)";
    }

}
