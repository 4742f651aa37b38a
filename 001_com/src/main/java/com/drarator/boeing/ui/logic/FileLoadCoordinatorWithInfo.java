package com.drarator.boeing.ui.logic;

import com.drarator.aurora.database.DatabaseInterfaceDelegator;
import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.filing.filer.FileInfo;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.FileActionHelper;
import com.drarator.aurora.ui.logic.FileLoadCoordinator;
import com.drarator.aurora.ui.logic.FilePermissionValidator;
import com.drarator.aurora.ui.logic.FileSaveCoordinator;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.menu.SchedulingMenuBar;
import com.drarator.aurora.util.preferences.SelectedPreferences;

/** GUI frame extension to enforce AURORA permissions on files. */
public class FileLoadCoordinatorWithInfo extends FileLoadCoordinator
{
    public FileLoadCoordinatorWithInfo(SchedulingMenuBar menu,
            FileActionHelper fileHelper, SchedulingGuiDataModel dataModel,
            DatabaseInterfaceDelegator databaseInterface,
            FilePermissionValidator permValidate,
            FileSaveCoordinator saveCoordinator)
    {
        super(menu, fileHelper, dataModel, databaseInterface, permValidate,
                saveCoordinator);
    }

    /** overridden to return an info-panel capable file helper */
    @Override
    public FileActionHelperWithInfo getFileHelper()
    {
        return (FileActionHelperWithInfo) super.getFileHelper();
    }

    /** {@inheritDoc} */
    @Override
    protected void prepareForOpen()
    {
        super.prepareForOpen();

        // clear the info panel
        getFileHelper().setInfoPanel(null);
    }

    @Override
    public boolean checkSaveOnLoad()
    {
        return true;
    }

    @Override
    protected boolean isRestrictedSaveFile(String filePath,
            SelectedPreferences.IoStrategy ioStrategy)
    {
        boolean ret = super.isRestrictedSaveFile(filePath, ioStrategy);

        if (SelectedPreferences.IoStrategy.FILE.equals(ioStrategy))
        {
            // plain files keep the default setting
            return ret;
        }

        // the model's info comes from the database, so that an approved model is restricted
        // for a user without approval authority
        ModelInfo fileInfo = null;
        try
        {
            fileInfo = getDbInterface().getModelInfoForName(filePath);
        }
        catch (Exception e)
        {
            getDbInterface().recordAndDisplayDatabaseError(e);
        }

        ret = !hasSufficientPermissionsToSave(fileInfo);

        return ret;
    }

    protected boolean hasSufficientPermissionsToSave(FileInfo fileInfo)
    {
        if (fileInfo == null)
            // files without info may always be saved
            return true;

        UserAuthority.ApprovalAuthority approvalAuthority = RoleManager.getInstance()
                .getApprovalAuth();

        if (UserAuthority.ApprovalAuthority.FULL.equals(approvalAuthority))
            return true;
        else if (UserAuthority.ApprovalAuthority.EDIT.equals(approvalAuthority))
            return true;
        else
        {
            // other authorities may not save approved files
            String status = fileInfo.getFileStatus();

            return !"approved".equals(status);
        }
    }
}
