/*
 * A DatabaseDialog subclass that adds no behaviour: it passes the save flag, title, the user's
 * models, all models and the permission validator straight to the parent constructor.
 */
package com.drarator.aurora.ui.view.database;

import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.ui.logic.FilePermissionValidator;

import java.util.List;

public class StandardDatabaseDialog extends DatabaseDialog
{
    private static final long serialVersionUID = 4397213965433921554L;

    public StandardDatabaseDialog(boolean saving,
                                  String title,
                                  List<ModelInfo> modelsOnUser,
                                  List<ModelInfo> allModels,
                                  FilePermissionValidator filePermissionValidator)
    {
        super(saving, title, modelsOnUser, allModels, filePermissionValidator);
    }

}
