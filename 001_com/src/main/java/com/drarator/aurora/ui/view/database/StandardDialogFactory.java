/*
 * Factory that creates a plain DatabaseDialog, not the StandardDatabaseDialog subclass, and calls
 * buildDialogGUI on it before returning, so callers receive a dialog whose GUI is already built.
 */
package com.drarator.aurora.ui.view.database;

import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.ui.logic.FilePermissionValidator;

import java.util.List;

public class StandardDialogFactory implements IDialogFactory
{
    public DatabaseDialog BuildDatabaseDialog(boolean saving,
                                              String title,
                                              List<ModelInfo> modelsOnUser,
                                              List<ModelInfo> allModels,
                                              FilePermissionValidator filePermissionValidator){
        DatabaseDialog db = new DatabaseDialog(saving, title, modelsOnUser, allModels, filePermissionValidator);
        db.buildDialogGUI();
        return db;
    }
}
