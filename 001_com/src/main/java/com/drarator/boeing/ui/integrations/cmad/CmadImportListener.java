package com.drarator.boeing.ui.integrations.cmad;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Abstract listener created for unified handling and 
 * brokerage of CMAD integrations.
 */
public abstract class CmadImportListener implements ActionListener 
{
    /**
     * This field is initialized during superclass construction, so the subclass's
     * createMessageManager runs before the subclass's own fields are set.
     */
    CmadImportMessageManager _cmadImporter = createMessageManager();

    protected abstract CmadImportMessageManager createMessageManager();

    public void actionPerformed(ActionEvent e) 
    {
        _cmadImporter.showDefinitionDialog();
    }
}
