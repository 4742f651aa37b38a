/*
 * Import listener for resource sets; its only change is to supply a
 * CmadRsrcSetImportMessageManager bound to the GUI's shared dispatcher.
 */
package com.drarator.boeing.ui.integrations.cmad.rsrcsets;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.boeing.ui.integrations.cmad.CmadImportListener;
import com.drarator.boeing.ui.integrations.cmad.CmadImportMessageManager;

public class CmadRsrcSetImportListener extends CmadImportListener
{
	@Override
	protected CmadImportMessageManager createMessageManager()
		{
		return new CmadRsrcSetImportMessageManager(GuiFacade.getDispatcher());
		}
  
}
