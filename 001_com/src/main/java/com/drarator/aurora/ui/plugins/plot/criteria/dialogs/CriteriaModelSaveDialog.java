/*
 * Opens a settings-save dialog for one CriteriaModel, paired with
 * CriteriaModelSaveLoadMessageDefintions. No FiltrationContext is passed, because only
 * completeLoad, not prepareSave, uses one.
 */
package com.drarator.aurora.ui.plugins.plot.criteria.dialogs;

import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.view.filedialog.SettingsSaveDialog;
import com.drarator.aurora.ui.view.query.FiltrationContext;

import java.awt.Window;

public class CriteriaModelSaveDialog extends SettingsSaveDialog<CriteriaModel, FiltrationContext> {

    public CriteriaModelSaveDialog(Window owner, String title, CriteriaModel objToSave) {
        super(owner, title, objToSave, new CriteriaModelSaveLoadMessageDefintions());

    }

}
