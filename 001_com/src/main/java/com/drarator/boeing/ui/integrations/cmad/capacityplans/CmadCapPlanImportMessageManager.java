/*
 * Drives the capacity plan import dialog through dispatcher messages. prepareToShowDefDialog asks
 * for the default program's resource types. receiveMsg stores the sorted reply together with its
 * plan options, then either refreshes the open panel or shows the dialog.
 * requestCapacityPlanDetailsFromCmad asks for one plan's details, and the reply becomes that
 * type's selected plan and fills the detail view. startCapacityPlanImport sends the definition's
 * types for processing, and RsrcProgramChangeResponseMgr requests the types again when the program
 * changes.
 */
package com.drarator.boeing.ui.integrations.cmad.capacityplans;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.boeing.interfaces.cmad.capplans.ResourceCapPlanCore;
import com.drarator.boeing.interfaces.cmad.capplans.ResourceTypeDefinition;
import com.drarator.boeing.ui.integrations.cmad.CmadImportDefinitionDialog;
import com.drarator.boeing.ui.integrations.cmad.CmadImportDefinitionPanel;
import com.drarator.boeing.ui.integrations.cmad.CmadImportMessageManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Manages messages supporting the CMAD import effort.
 */
public class CmadCapPlanImportMessageManager extends CmadImportMessageManager
{
    public CmadCapPlanImportMessageManager(GuiMessageHandler dispatcher)
    {
        super(dispatcher);
    }


    /**
     * Returns true for every message name. A resource types reply with no list is ignored.
     * Otherwise the types and the map are stored first, so the open panel is refreshed from those
     * new fields, or the dialog is shown if it is not yet visible.
     */
    @Override
    public boolean receiveMsg(AuroraMessage msg)
    {
        String msgName = msg.getMsgName();
        if (COMPLETE_GET_RESOURCE_TYPES.equals(msgName))
        {
            List<ResourceTypeDefinition> rsrcTypeDefinitions = (List<ResourceTypeDefinition>) msg.getField(RESOURCE_TYPES_PARAM);
            if (rsrcTypeDefinitions != null)
            {
                List<ResourceTypeDefinition> resourceTypes =
                    (List<ResourceTypeDefinition>) msg.getField(RESOURCE_TYPES_PARAM);
                HashMap<String, List<ResourceCapPlanCore>> capPlans =
                        (HashMap<String, List<ResourceCapPlanCore>>) msg.getField(
                            CAP_PLANS_PARAM);
                setResourceTypes(resourceTypes, capPlans);
                if (isDialogVisible()) {
                    getDefinitionsDialog().getDefinitionPanel().
                        setResourceTypes(_resourceTypes, _capacityOptionMap);
                } else {
                    reallyShowDefinitionDialog();
                }
            }
        }
        else if (COMPLETE_GET_CAP_PLAN_DETAILS.equals(msgName))
        {
            updateCapacityPlanDetails((ResourceCapPlanCore) msg.getField(PLAN_PARAM));
        }

        return true;
    }

    /**
     * Sets the fetched plan as the selected plan of the type matching capPlan.getResourceType(),
     * passes it to updateCapacityOption, then shows it. The definitions dialog must already exist.
     */
    protected void updateCapacityPlanDetails(ResourceCapPlanCore capPlan)
    {
        CmadCapPlanImportDefinition importDefs =
                  getDefinitionsDialog().getDefinitionPanel().getImportDefinitions();
        importDefs.
            getResourceTypeInfo(capPlan.getResourceType()).
                setSelectedCapacityPlan(capPlan);

        importDefs.updateCapacityOption(capPlan);
        getDefinitionsDialog().getDefinitionPanel().showCapacityPlanDetails(capPlan);
    }

    /**
     * Sets the list of import definitions with the specified resource types.
     * The specified capacity plan core information should contain *only* the
     * core information required, NOT the details.
     * @param resourceTypes the list of resource types from the CMAD query
     */
    protected void setResourceTypes(List<ResourceTypeDefinition> resourceTypes,
            HashMap<String, List<ResourceCapPlanCore>> capacityOptionMap)
    {
        // A null list leaves the previously stored types and map unchanged.
        if (resourceTypes == null) {
            return;
        }

        // Sorts the given list in place by the definitions' natural order, so the stored list and
        // the message's list share that order.
        Collections.sort(resourceTypes);
        System.out.println("Successfully retrieved types:");
        for (ResourceTypeDefinition type : resourceTypes) {
            System.out.println(type);
            // The option map is keyed by each type's getType() string and holds that type's plan
            // cores.
            List<ResourceCapPlanCore> capPlanOptions = capacityOptionMap.get(
                    type.getType());
            for (ResourceCapPlanCore capPlan : capPlanOptions)  {
                System.out.println("\t" + capPlan);
            }
        }
        _resourceTypes = resourceTypes;
        _capacityOptionMap = capacityOptionMap;
    }

    protected List<ResourceTypeDefinition> getResourceTypes() {
        return _resourceTypes;
    }

    @Override
    protected void subscribe()
    {
        // Only these two reply names reach receiveMsg.
        _dispatcher.subscribeToMessage(COMPLETE_GET_RESOURCE_TYPES, this);
        _dispatcher.subscribeToMessage(COMPLETE_GET_CAP_PLAN_DETAILS, this);
    }

    @Override
    protected CmadImportDefinitionDialog createDefDialog()
    {
        CmadCapPlanImportDefinitionDialog dialog =
                new CmadCapPlanImportDefinitionDialog(
                GuiFacade.getMainWindow(), this);
        return dialog;
    }

    @Override
    protected void preVisibleChange()
    {
        // The fixed position and size are set first, then the dialog goes through
        // GuiUtil.limitWindowSize.
        _defDialog.setLocation(10, 38);
        _defDialog.setSize(1263, 953);
        GuiUtil.limitWindowSize(_defDialog);
    }

    @Override
    protected void prepareToShowDefDialog() {
        // The dialog is not shown here. The flag is set before the request goes out, and the
        // dialog appears once receiveMsg gets the resource types reply.
        _waitingToShowDialog = true;
        requestResourceTypesFromCmad(CmadImportDefinitionPanel.getDefaultProgram());
    }

    /**
     * Sends the program name under PROGRAM_NAME_PARAM; receiveMsg handles the
     * COMPLETE_GET_RESOURCE_TYPES reply.
     */
    protected void requestResourceTypesFromCmad(String targetProgram)
    {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(PROGRAM_NAME_PARAM, targetProgram);

        AuroraMessage requestMessage =
                new AuroraMessage(GET_RESOURCE_TYPES, params);
        _dispatcher.sendMessage(requestMessage);
    }

    protected void requestCapacityPlanDetailsFromCmad(ResourceCapPlanCore corePlan)
    {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(CAP_PLAN_DETAILS_PARAM, corePlan);

        AuroraMessage requestMessage =
                new AuroraMessage(GET_CAP_PLAN_DETAILS, params);
        _dispatcher.sendMessage(requestMessage);
    }

    /**
     * Sends the panel definition's whole resource type list, enabled and disabled types alike,
     * under RESOURCE_TYPES_PARAM.
     */
    protected void startCapacityPlanImport()
    {
        CmadCapPlanImportDefinition importDefs =
                getDefinitionsDialog().getDefinitionPanel().getImportDefinitions();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(RESOURCE_TYPES_PARAM, importDefs._resourceTypes);

        AuroraMessage requestMessage =
                new AuroraMessage(RUN_CAPACITY_PLAN_PROCESSING, params);
        _dispatcher.sendMessage(requestMessage);
    }

    @Override
    protected CmadCapPlanImportDefinitionDialog getDefinitionsDialog() {
        return (CmadCapPlanImportDefinitionDialog) _defDialog;
    }

    /**
     * Special subclass to manage changes in program for resources import requests
     */
    protected class RsrcProgramChangeResponseMgr extends ProgramChangeResponseMgr
    {
        protected RsrcProgramChangeResponseMgr() { super(); }

        /**
         * A null program is ignored. Otherwise the types are requested for the new program, and
         * receiveMsg refreshes the panel if the dialog is visible.
         */
        @Override
        public void notifyProgramChange(String newProg) {
            if (newProg != null) {
                if (getDefinitionsDialog() != null) {
                    CmadCapPlanImportDefinitionPanel defPanel = getDefinitionsDialog().getDefinitionPanel();
                }
                System.out.println("updating program-specific info for " + newProg);
                requestResourceTypesFromCmad(newProg);
            }
        }
    }

    public static final String       GET_RESOURCE_TYPES =
                                         "QueryCmad_ResourceTypes";
    public static final String       COMPLETE_GET_RESOURCE_TYPES =
                                         "CmadResultsReceived_ResourceTypes";
    public static final String       RESOURCE_TYPES_PARAM =
                                         "resource types";

    public static final String       CAP_PLANS_PARAM =
                                         "capacity plans";

    public static final String       PROGRAM_NAME_PARAM =
                                         "program";

    public static final String       GET_CAP_PLAN_DETAILS =
                                         "QueryCmad_CapPlanDetails";
    public static final String       COMPLETE_GET_CAP_PLAN_DETAILS =
                                         "CmadResultsReceived_CapPlanDetails";

    /**
     * PLAN_PARAM and CAP_PLAN_DETAILS_PARAM hold the same key, so the details request is sent
     * under one and the reply is read under the other.
     */
    public static final String       PLAN_PARAM =
                                         "cap plan";

    public static final String       CAP_PLAN_DETAILS_PARAM =
                                         "cap plan";

    public static final String       RUN_CAPACITY_PLAN_PROCESSING =
                                         "ProcessCapacityPlans";

    /**
     * Holds the latest resource types reply in sorted order; the map beside it is keyed by type
     * string.
     */
    protected List<ResourceTypeDefinition> _resourceTypes;
    protected HashMap<String, List<ResourceCapPlanCore>> _capacityOptionMap;
}
