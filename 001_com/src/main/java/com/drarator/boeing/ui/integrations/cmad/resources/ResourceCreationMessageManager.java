/*
 * Listens on a GUI message dispatcher for reports of missing resources, lets the user choose in a
 * dialog which ones to create, and then sends a create message carrying the result. When a report
 * arrives, its map of resource definitions is wrapped in a ResourceDefinitionModel. The model's
 * instance status is refreshed, the dialog is shown, and its selections are written back into the
 * packets. Only after that is the create message dispatched through the same dispatcher passed to
 * the constructor. The constructor subscribes that dispatcher to the report message type only.
 */
package com.drarator.boeing.ui.integrations.cmad.resources;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.boeing.filing.fileimport.objextraction.ResourceDefinitionModel;
import com.drarator.boeing.filing.fileimport.objextraction.ResourceDefinitionPacket;

import java.util.HashMap;

public class ResourceCreationMessageManager implements Subscriber
	{
	/** Message types */
	public static final String REPORT_MISSING_RSRC_MESSAGE = "ReportMissingResources";
	public static final String	CREATE_MISSING_RSRC_MESSAGE = "CreateMissingResources";

	/** Parameter in message */
	public static final String	RSRC_DEF_PARAM = "resource definitions";

	/** Objects for communication */
	GuiMessageHandler _dispatcher;


	/**
	 * Constructor;
	 */
	public ResourceCreationMessageManager(GuiMessageHandler dispatcher)
		{
		_dispatcher = dispatcher;

		// subscribe is called from the constructor, so an override in a subclass runs before that
		// subclass's own field initialisers.
		subscribe(dispatcher);
		}

	protected void subscribe(GuiMessageHandler dispatcher)
		{
		dispatcher.subscribeToMessage(REPORT_MISSING_RSRC_MESSAGE, this);
		}

	@Override
	public boolean receiveMsg(AuroraMessage msg)
		{
		// The field is cast without a check, so the sender must place a HashMap of
		// ResourceDefinitionPacket values under RSRC_DEF_PARAM.
		HashMap<String,ResourceDefinitionPacket> rsrcData = (HashMap<String, ResourceDefinitionPacket>)msg.getField(RSRC_DEF_PARAM);

		reportMissingResources(rsrcData);

		// Reports the message as handled for every message, whatever the map contained.
		return true;
		}

	protected void reportMissingResources(HashMap<String, ResourceDefinitionPacket> rsrcData)
		{
		ResourceDefinitionModel model = new ResourceDefinitionModel();
		model.setBaseResourceDefinitions(rsrcData);

		// The order matters: status is refreshed before the dialog displays the model, and
		// createResources runs only once showResourceCreationDialog has returned, so the model it
		// sends holds the finalized choices.
		updateInstanceStatus(model);
		showResourceCreationDialog(model);
		createResources(model);
		}

	/**
	 * Update the instance status of the resources in the model.
	 *
	 * @param model	The model for updating.
	 */
	protected void updateInstanceStatus(ResourceDefinitionModel model)
		{
		model.updateInstanceStatus();
		}

	/**
	 * Show the resource creation dialog.  The input packet will be updated with the selected
	 * creation status.
	 *
	 * @param rsrcData	The model for the interface.
	 */
	protected void showResourceCreationDialog(ResourceDefinitionModel rsrcData)
		{
		ResourceEditDialog dialog = new ResourceEditDialog(rsrcData);
		dialog.pack();
		dialog.setVisible(true);
		
		// Runs once setVisible returns and copies each node's effective selection into its
		// packet's create flag. This includes nodes counted as selected only because their subtree
		// is mixed.
		dialog.finalizeModelSelectionSettings();
		}
	
	/**
	 * Create missing resources that have been selected.
	 *
	 * @param model	The model for the interface.
	 */
	protected void createResources(ResourceDefinitionModel model)
		{
		System.out.println("Creating based on following info:");
		System.out.println(model.toString());
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The whole model is sent, not the incoming map, under the same parameter name that
		// incoming reports use.
		params.put(RSRC_DEF_PARAM, model);
		_dispatcher.sendMessage(new AuroraMessage(getCreateMsg(), params));
		}
	
	/**
	 * Subclasses can override this to dispatch a different message type through createResources.
	 */
	protected String getCreateMsg()
		{
		return CREATE_MISSING_RSRC_MESSAGE;
		}

	/**
	 * Builds a small set of definitions whose second argument names a parent, then runs the full
	 * report flow, which opens the dialog.
	 */
	protected void test()
		{
		HashMap<String,ResourceDefinitionPacket> testData = new HashMap<String,ResourceDefinitionPacket>();

		testHelperAddDefPacket("Mech-1", "Labor", testData);
		testHelperAddDefPacket("Mech-2", "Labor", testData);

		testHelperAddDefPacket("Equip-1", "Equip", testData);
		testHelperAddDefPacket("Equip-1a", "Equip-1", testData);
		testHelperAddDefPacket("Equip-1b", "Equip-1", testData);

		reportMissingResources(testData);
		}

	protected void testHelperAddDefPacket(String rsrcName, String rsrcParent, HashMap<String,ResourceDefinitionPacket> testData)
		{
		// The map is keyed by resource name, so a later packet with the same name replaces the
		// earlier one.
		testData.put(rsrcName, new ResourceDefinitionPacket(rsrcName, rsrcParent, false));
		}
	}
