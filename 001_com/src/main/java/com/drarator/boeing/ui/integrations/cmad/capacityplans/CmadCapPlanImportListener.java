/*
 * Gives the capacity plan import its message manager, a CmadCapPlanImportMessageManager bound to
 * the dispatcher obtained from GuiFacade.
 */
package com.drarator.boeing.ui.integrations.cmad.capacityplans;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.boeing.ui.integrations.cmad.CmadImportListener;
import com.drarator.boeing.ui.integrations.cmad.CmadImportMessageManager;

/**
 * Listener for the capacity plan import.
 */
public class CmadCapPlanImportListener
    extends CmadImportListener
{
    @Override
    protected CmadImportMessageManager createMessageManager()
    {
        return new CmadCapPlanImportMessageManager(
                GuiFacade.getDispatcher());
    }
}
