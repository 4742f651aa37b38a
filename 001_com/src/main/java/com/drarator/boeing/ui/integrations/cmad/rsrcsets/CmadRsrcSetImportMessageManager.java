/*
 * Message manager for resource-set imports. Instead of showing a definition dialog, it immediately
 * dispatches a "QueryCmad_ResourceSets" request that carries the program from CmadUiUtilities.
 */
package com.drarator.boeing.ui.integrations.cmad.rsrcsets;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.boeing.ui.integrations.cmad.CmadImportMessageManager;
import com.drarator.boeing.ui.integrations.cmad.CmadUiUtilities;

import java.util.HashMap;
import java.util.Map;

public class CmadRsrcSetImportMessageManager extends CmadImportMessageManager
{
	public CmadRsrcSetImportMessageManager(GuiMessageHandler dispatcher)
		{
		super(dispatcher);
		}

	@Override
	public void showDefinitionDialog()
		{
		String program = CmadUiUtilities.getProgramForQuery();
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("program", program);
		// The "check existing" flag is always sent as false for resource-set queries.
		params.put("check existing", false);
		
		_dispatcher.sendMessage(
				new AuroraMessage("QueryCmad_ResourceSets", params));
 		}
}
