/*
 * Builds a DatabaseDialog from open-button settings, an original and a current list of model
 * infos, and a permission validator.
 */
package com.drarator.aurora.ui.view.database;

import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.ui.logic.FilePermissionValidator;

import java.util.List;

public interface IDialogFactory
{
	DatabaseDialog BuildDatabaseDialog(boolean enableOpen,
			String openButtonText,
			List<ModelInfo> originalInfos,
			List<ModelInfo> currentInfos,
			FilePermissionValidator permissionValidator);
}
