package com.drarator.boeing.ui.logic;

import com.drarator.aurora.database.DatabaseInterfaceDelegator;
import com.drarator.aurora.filing.filer.FileInfo;
import com.drarator.aurora.ui.logic.FileActionHelper;
import com.drarator.aurora.ui.logic.FilePermissionValidator;
import com.drarator.aurora.ui.logic.FileSaveCoordinator;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.filedialog.FileInfoPanel;
import com.drarator.aurora.ui.view.menu.SchedulingMenuBar;

public class FileSaveCoordinatorWithInfo extends FileSaveCoordinator
{

    public FileSaveCoordinatorWithInfo(SchedulingMenuBar menu,
            FileActionHelper fileHelper, SchedulingGuiDataModel dataModel,
            DatabaseInterfaceDelegator databaseInterface,
            FilePermissionValidator permValidate)
    {
        super(menu, fileHelper, dataModel, databaseInterface, permValidate);
    }

    /** overridden to return an info-panel capable file helper */
    @Override
    public FileActionHelperWithInfo getFileHelper()
    {
        // Throws ClassCastException if the helper given to the constructor is not a
        // FileActionHelperWithInfo.
        return (FileActionHelperWithInfo) super.getFileHelper();
    }

    /**
     * The information panel allows the user to enter more information about
     * the file. This method updates the stored file info from the information
     * panel if that panel is present and viable.
     */
    @Override
    protected void updateFileInfoForSave()
    {
        FileInfoPanel infoPanel = getFileHelper().getInfoPanel();
        if (infoPanel != null)
        {
            // A panel that is not viable stays in place and the model keeps its previous file
            // info.
            if (infoPanel.isViable())
            {
                // The updated info is read before finalizeInfo is called, so the order of these
                // two calls matters.
                FileInfo info = getFileHelper().getInfoPanel()
                        .getUpdatedFileInfo();
                infoPanel.finalizeInfo();
                // update the model
                getDataModel().setFileInfo(info);
                // clear the info panel
                getFileHelper().setInfoPanel(null);
            }
        }
    }

    @Override
    protected void prepareForSaveAs()
    {
        // The panel is dropped so a "save as" starts without the previous file's info input.
        super.prepareForSaveAs();

        // clear the info panel
        getFileHelper().setInfoPanel(null);
    }

    @Override
    public boolean showSaveQuery()
    {
        // Viewers are never asked to save; for everyone else the prompt depends only on the
        // tracker's edited flag.
        if (RoleManager.getInstance().isAuroraViewer())
            return false;

        return TitularFileFeedbackTracker.getSingleton()
                .hasBeenEditedSinceSave();
    }

}
