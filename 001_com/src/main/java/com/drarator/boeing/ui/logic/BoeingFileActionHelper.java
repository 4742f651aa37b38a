/*
 * Extends the info-aware file action helper. It returns its validator as the narrower validator
 * type, reports whether the loaded file's status is approved, and lets every save or load pass the
 * approved-execution status check.
 */
package com.drarator.boeing.ui.logic;

import com.drarator.aurora.database.DatabaseInterfaceDelegator;
import com.drarator.aurora.ui.logic.FilePermissionValidator;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.database.IDialogFactory;

/**
 * 
 * FileActionHelper for Boeing. Narrows the permission validator to the Boeing
 * validator and skips the approved execution status check.
 * 
 */
public class BoeingFileActionHelper extends FileActionHelperWithInfo {
	public BoeingFileActionHelper(SchedulingGuiDataModel dataModel,
			DatabaseInterfaceDelegator dbInterface,
			FilePermissionValidator permissionValidator,
			IDialogFactory dialogFactory) {
		super(dataModel, dbInterface, permissionValidator, dialogFactory);
	}

	@Override
	public BoeingFilePermissionValidator getPermissionValidator() {
		// Throws ClassCastException if the validator passed to the constructor is not of the
		// narrower type.
		return (BoeingFilePermissionValidator)super.getPermissionValidator();
	}
	
	// ================= PROTECTED METHODS =========================
	protected boolean isApproved() {
		// Comparing from the constant side gives false instead of failing when the status is null;
		// the match is case-sensitive.
		return "approved".equals(getDataModel().getFileInfo()
				.getFileStatus());
	}

	@Override
	protected boolean passesApprovedExecutionStatusCheck(boolean save) {
		return true;
	}
}
