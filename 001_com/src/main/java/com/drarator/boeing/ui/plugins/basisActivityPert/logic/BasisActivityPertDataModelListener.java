/*
 * Rebuilds the basis activity entity filter before the base listener initialises.
 */
package com.drarator.boeing.ui.plugins.basisActivityPert.logic;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.pert.logic.PertDataModelListener;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;

public class BasisActivityPertDataModelListener extends PertDataModelListener {
    public BasisActivityPertDataModelListener(SchedulingGuiDataModel dataModel, PertPlotLogic logic,
            boolean inEditTab) {
        super(dataModel, logic, inEditTab);
    }

    @Override
    public void init(boolean loadData) {
        ((BasisActivityPertPlotLogic)getLogic()).filterEntities();
        // Filtering must come first, because the base initialisation checks elements against the
        // filter set.
        super.init(loadData);
    }
}
