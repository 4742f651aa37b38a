/*
 * Opens a settings-save dialog for one CriteriaCoordinator, paired with
 * CriteriaCoordinatorSaveLoadMessageDefinitions. No FiltrationContext is passed, because only
 * completeLoad takes one and prepareSave does not.
 */
package com.drarator.aurora.ui.plugins.plot.criteria.dialogs;

import com.drarator.aurora.ui.view.filedialog.SettingsSaveDialog;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.ui.view.query.FiltrationContext;

import java.awt.Window;

/**
 * Save dialog for CriteriaCoordinator
 */
public class CriteriaCoordinatorSaveDialog extends SettingsSaveDialog<CriteriaCoordinator, FiltrationContext> {

    public CriteriaCoordinatorSaveDialog(Window owner, String title, CriteriaCoordinator objToSave) {
        super(owner, title, objToSave, new CriteriaCoordinatorSaveLoadMessageDefinitions());
    }
}
