/*
 * Binds the settings database interface to CMAD task-import requests. The constructor passes the
 * shared DatabaseInterface and a new CmadTaskImportSaveLoadMessageDefinitions to
 * SettingsDBInterface, typed on PersistentTaskImportRequest with Void as the second parameter.
 */
package com.drarator.boeing.database.settingsexport;

import com.drarator.aurora.database.DatabaseInterface;
import com.drarator.aurora.database.settingsexport.SettingsDBInterface;
import com.drarator.boeing.ui.integrations.cmad.tasks.persistence.CmadTaskImportSaveLoadMessageDefinitions;
import com.drarator.boeing.ui.integrations.cmad.tasks.persistence.PersistentTaskImportRequest;

public class CmadConfigurationDBInterface extends SettingsDBInterface<PersistentTaskImportRequest, Void>
{
    public CmadConfigurationDBInterface(DatabaseInterface dbi)
    {
        super(dbi, new CmadTaskImportSaveLoadMessageDefinitions());
    }
}
