/*
 * Supplies the "flow" column of the tabular editor: it reads an element's flow identifier, reports
 * the cell editable whenever a flow property exists, and on edit sends a flow-change message
 * instead of changing the element locally. The new flow is looked up in the scheduling data model
 * given at construction. The message goes out only when the activity and the flow are both
 * instances or both types; otherwise a warning is logged. Batch calls do nothing, so each edit is
 * sent at once.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Property handler for the 'flow' column. Sets the flow on an Activity
 * by sending the appropriate edit message along with valid parameters to
 * process.
 *
 */
public class FlowPropertyHandler implements TabularPropertyHandler<Identifier> {
   private static final Logger LOGGER = LoggerFactory.getLogger(FlowPropertyHandler.class);

   private final SchedulingGuiDataModel _dataModel;
   
   public FlowPropertyHandler(SchedulingGuiDataModel dataModel) {
      _dataModel = dataModel;
   }
   
   
   @Override
   public String getHandledProperty() {
      return "flow";
   }

   @Override
   public Identifier getValue(GuiModelElementWrapper element) {
      // Checking hasProperty first yields null for elements that lack a flow property.
      if (element == null || !element.hasProperty("flow"))
         return null;
      else
         return element.getPropertyValue("flow");
   }

   @Override
   public boolean isEditable(GuiModelElementWrapper element) {
      if (element.getProperty("flow") != null)
         return true;   
      return false;
   }

   @Override
   public void setValue(GuiModelElementWrapper element, Identifier newFlowId) {
      // Callers must pass an ActivityWrapper; the cast fails otherwise.
      ActivityWrapper activity = (ActivityWrapper)element;
      
      FlowWrapper newFlow = _dataModel.getFlow(newFlowId);
      // When the model has no flow for the id, the edit is dropped with no message and no warning.
      if(newFlow==null) return;
      
      // check that we can do this assignment
      if(activity.isInstance()==newFlow.isInstance()) {
         Map<String, Object> params = new HashMap<String, Object>();
         params.put("actId", activity.getUniqueName());
         // The current flow is read before sending, so the message carries both the old and the
         // new parent.
         params.put("oldParentId", activity.getFlow());
         params.put("newParentId", newFlowId);
         String newControlStation = newFlow.getPropertyValue("control station");
         params.put("newParentCs", newControlStation);
                 
         AuroraMessage msg = new AuroraMessage("GuiChangeActivityFlow", params);
         // Only the message is dispatched; the element's flow value is not set here.
         MessagingFacade.uiDispatcher().acceptMsg(msg);
         
      } else {
         // For example, an instance activity assigned to a type flow ends here.
         LOGGER.warn(String.format("FlowPropertyHandler: Cannot assign change activity %s (%s) to flow %s (%s)",
               activity.getDescriptiveName(), activity.isInstance()?"instance":"type",
               newFlow.getDescriptiveName(), newFlow.isInstance()?"instance":"type"));
      }
      
      
   }

   @Override
   public void beginBatchElementChange() {
      // not supported
   }

   @Override
   public void completeBatchElementChange() {
      // not supported
   }

   @Override
   public TypeMultiplicity getValueType() {
      return new TypeMultiplicity("Flow", false);
   }

}
