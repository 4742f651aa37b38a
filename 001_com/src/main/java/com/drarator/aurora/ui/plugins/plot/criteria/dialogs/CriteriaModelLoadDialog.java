/*
 * Opens a settings-load dialog for CriteriaModel objects. The superclass gets a new
 * CriteriaModelSaveLoadMessageDefintions for strings and hooks, plus the FiltrationContext that
 * completeLoad hands to each loaded model's finalizeLoad.
 */
package com.drarator.aurora.ui.plugins.plot.criteria.dialogs;

import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.view.filedialog.SettingsLoadDialog;
import com.drarator.aurora.ui.view.query.FiltrationContext;

import java.awt.Window;

public class CriteriaModelLoadDialog extends SettingsLoadDialog<CriteriaModel, FiltrationContext> {

    public CriteriaModelLoadDialog(Window owner, String title, FiltrationContext filtrationContext) {
        super(owner, title, new CriteriaModelSaveLoadMessageDefintions(), filtrationContext);
    }

}
