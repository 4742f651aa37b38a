/*
 * Reuses the resource-creation flow for resource sets. It listens for the report-sets message,
 * answers with the create-sets message, and skips the instance-status update that plain resources
 * get.
 */
package com.drarator.boeing.ui.integrations.cmad.rsrcsets;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.boeing.filing.fileimport.objextraction.ResourceDefinitionModel;
import com.drarator.boeing.ui.integrations.cmad.resources.ResourceCreationMessageManager;

public class RsrcSetCreationMessageManager extends ResourceCreationMessageManager
{
	public static final String REPORT_RESOURCE_SETS_MESSAGE = "ReportRsrcSetsMsg";
	public static final String CREATE_RESOURCE_SETS_MESSAGE = "CreateRsrcSetsMsg";
	
	public RsrcSetCreationMessageManager(GuiMessageHandler dispatcher)
		{
		super(dispatcher);
		}
 
	@Override
	protected void subscribe(GuiMessageHandler dispatcher)
		{
		dispatcher.subscribeToMessage(REPORT_RESOURCE_SETS_MESSAGE, this);
		}
	
	@Override
	protected void updateInstanceStatus(ResourceDefinitionModel model)
		{
		// do nothing
		}
	
	@Override
	protected String getCreateMsg()
		{
		return CREATE_RESOURCE_SETS_MESSAGE;
		}
	
	@Override
	public boolean receiveMsg(AuroraMessage msg)
		{
		String rootRsrcName = ResourceDefinitionModel.ROOT_RESOURCE_NAME;
		// ROOT_RESOURCE_NAME is a mutable static shared with other code such as the tree renderer.
		// It is switched to a "Resource Set" wording only while the inherited handling runs, then
		// put back, so the missing-items root reads as sets for this message alone.
		ResourceDefinitionModel.ROOT_RESOURCE_NAME = rootRsrcName.replace("Resource", "Resource Set");
		System.out.println("Received request to show user missing sets");
		super.receiveMsg(msg);
		ResourceDefinitionModel.ROOT_RESOURCE_NAME = rootRsrcName;
		// Returns true whatever the inherited handler returned.
		return true;
		}
}
