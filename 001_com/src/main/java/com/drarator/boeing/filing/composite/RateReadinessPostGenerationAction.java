package com.drarator.boeing.filing.composite;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.filing.composite.CompositeModelBuilder;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.rules.EditFlow;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class clears the dates on the generated activities and flows, tags
 * the flow instances with the line number and then requests a duration
 * update based on the learning curve.
 */
public class RateReadinessPostGenerationAction extends CompositeModelBuilder.PostGenerationAction
      implements Externalizable
 {
   private static final long serialVersionUID = -5167383782092379896L;

   protected Integer _lineNumber;
   protected String  _model;
   protected ShaiCalendar  _earlyStart;
   protected ShaiCalendar  _lateEnd;

   /**
    * Externalizable needs a public no-argument constructor to rebuild the object before
    * readExternal fills in the fields.
    */
   public RateReadinessPostGenerationAction()
    {
      super();
    }

   public RateReadinessPostGenerationAction(Integer lineNumber,
                                            String model,
                                            ShaiCalendar earlyStart,
                                            ShaiCalendar lateEnd)
    {
      _lineNumber = lineNumber;
      _model      = model;
      _earlyStart = earlyStart;
      _lateEnd    = lateEnd;
    }


   @Override
   public void performPostGenerationAction(SchedulingDomainModel dataModel,
                                           DomainModel importSource,
                                           Map<String, List<ModelElement>> newElements)
    {
      try
       {
         // A DomainException is passed to the server exception handler instead of being thrown, so
         // the caller can't tell whether the edits completed. Other runtime exceptions still
         // propagate.
         performPostGenerationActionInternal(dataModel,importSource,newElements);
       }
      // Report failures instead of propagating them.
      catch (DomainException e)
       {
         CentralExceptionHandler.forServer().handleException(e);
       }
    }
   
   
   protected void addLineNumberEdit(List<AttributeValue> edits)
    {
      // Add the line number (and the model, for that domain).
      edits.add(new AttributeValue("line number",_lineNumber));
      // The "model" attribute is added only when the configured domain is "Spirit"; the line
      // number is always added.
      if ("Spirit".equals(ConfigObject.DOMAIN))
         edits.add(new AttributeValue("model", _model));
    }

   
   /**
    * This is called for all activities and flows, just in case they were
    * imported with dates, which must be cleared.
    */
   protected void clearDates(List<ModelElement> tasks)
    {
      // A missing element type in the map is a normal case, not an error.
      if (tasks == null)
         return;
      
      for (ModelElement task : tasks)
       {
         task.setProperty("start date",null);
         task.setProperty("end date",null);
         // Only activities or flows that have these properties are touched; the start and end
         // dates are cleared on every element.
         if (task.hasProperty("flow start"))
            task.setProperty("flow start",null);
         if (task.hasProperty("flow end"))
            task.setProperty("flow end",null);
         if (task.hasProperty("flow time"))
            task.setProperty("flow time",null);
       }
    }
   
   
   public void performPostGenerationActionInternal(SchedulingDomainModel dataModel,
                                                   DomainModel importSource,
                                                   Map<String, List<ModelElement>> newElements)
                                                throws DomainException
    {
      // First, clear out the dates on all the activities and flows.  This is
      // just to be sure in case somehow the importer brought something over
      // with dates.
      clearDates(newElements.get("activity"));
      clearDates(newElements.get("flow"));

      // Get the generated flows; without them there is nothing more to do.
      List<ModelElement> allFlows = newElements.get("flow");
      // The dates have already been cleared at this point, so a model with activities but no flows
      // only has its dates cleared; no duration update is requested.
      if (allFlows == null)
         return;
      
      // Now get the rule action handler.  We have to do this so we can get
      // a handle on the rule itself, so we can set the flag that prevents
      // unproductive checks.
      SchedulingRuleActionHandler ruleActionHandler =
                  (SchedulingRuleActionHandler)dataModel.getCurator()
                                                        .getRuleActionHandler();
      
      // Next, we need to get the "early start" and "late end" set.  If either
      // weren't set, get them from global.
      ShaiCalendar earlyStart = _earlyStart;
      // Null bounds fall back to the model's "start_of_time" and "end_of_time" globals, so every
      // edited flow always gets both early start and late end set.
      if (earlyStart == null)
         earlyStart = (ShaiCalendar)ruleActionHandler.getGlobal("start_of_time");
      ShaiCalendar lateEnd = _lateEnd;
      if (lateEnd == null)
         lateEnd = (ShaiCalendar)ruleActionHandler.getGlobal("end_of_time");
      
      // Now set up the list of attributes to change.  This is the same for
      // all the flows.
      List<AttributeValue> edits = new ArrayList<AttributeValue>();
      addLineNumberEdit(edits);
      edits.add(new AttributeValue("early start date",earlyStart));
      edits.add(new AttributeValue("late end date",lateEnd));

      // Get the EditFlow rule.
      EditFlow editFlowRule = (EditFlow)ruleActionHandler.getRule("EditFlow");

      // Set the flag on the rule to prevent unproductive checks on changed flows.
      editFlowRule.setSuppressLearningRateCheck(true);
      try
       {

      // Now go through all the flows and edit them.
      List<Identifier> flowsToUpdate = new ArrayList<Identifier>();
      // Only flow instances are edited; activities that appear in the flow list and master flows
      // are skipped, and neither is sent for a duration update.
      for (ModelElement _x_flowElement : allFlows)
       {
         // We can in some cases get activities in this list.  Only edit
         // flows.  We also only want to edit flow instances, NOT master
         // flows.
         if (!(_x_flowElement instanceof Flow))
            continue;
         Flow flow = (Flow)_x_flowElement;
         if (!flow.getIsInstance())
            continue;
         
         // Make sure we create a new copy of 'edits' on each flow, so the
         // flows don't share the same list.
         List<AttributeValue> flowEdits = new ArrayList<AttributeValue>(edits);

         // Grab the original name.
         String name = _x_flowElement.getName();
         
         // Add the line number on to the name.
         name = name + " - " + _lineNumber;
         flowEdits.add(new AttributeValue("name",name));
         
         // Grab the part ID and add the line number.
         String part = (String)_x_flowElement.getPropertyValue("part ID");
         // Empty or missing part IDs are left unchanged so they don't become " - 7" for line 7.
         if (part != null && !"".equals(part))
          {
            part = part + " - " + _lineNumber;
            flowEdits.add(new AttributeValue("part ID",part));
          }
         // same for coordinated jig.
         String coordJig = (String)_x_flowElement.getPropertyValue("coordinated jig");
         if (coordJig != null && !"".equals(coordJig))
          {
            coordJig = coordJig + " - " + _lineNumber;
            flowEdits.add(new AttributeValue("coordinated jig",coordJig));
          }
         
        EditUtilities.editFlow(ruleActionHandler,flow.getId(),flowEdits);
        flowsToUpdate.add(flow.getId());
       }

      //Send a single request to update the durations based on the learning
      //curve for all the flows created.
         String durationProperty = null;
         //Unless a customized property is desired use the default set by import
         durationProperty = (String)importSource.getGlobal("learned duration basis property");
         if (null == durationProperty)//No default set by import, so check if it is configed
            durationProperty = (String)dataModel.getGlobal("learned duration basis property");
         if (null == durationProperty)//Still no value so use the default
            durationProperty = "duration standard";

         // The basis property falls back in order: import source global, then data model global,
         // then "duration standard". One message covers every flow edited above, not one per flow.
         AttributeValue[] directTriggerFields = { new AttributeValue("duration source",durationProperty), new AttributeValue("suppress warning rep",Boolean.TRUE) };
         ruleActionHandler.sendRuleMessage("UpdateDurationsBasedOnLearningCurve", directTriggerFields);

       }
      finally
       {
         // Again, we're done.  Re-enable those unproductive checks.
         editFlowRule.setSuppressLearningRateCheck(false);
       }
    }
   
   
   /**
    * Write fields out to the stream.
    */
   @Override
   public void writeExternal(ObjectOutput out)
                      throws IOException
    {
      // Fields are written in a fixed order that readExternal must read back in exactly; adding,
      // removing or reordering a field breaks previously written streams.
      out.writeObject(_lineNumber);
      out.writeObject(_model);
      out.writeObject(_earlyStart);
      out.writeObject(_lateEnd);
    }


   /**
    * Read fields in from the stream.
    */
   @Override
   public void readExternal(ObjectInput in)
                     throws IOException,
                            ClassNotFoundException
    {
      // Read order must match writeExternal: line number, model, early start, late end.
      _lineNumber = (Integer)in.readObject();
      _model      = (String) in.readObject();
      _earlyStart = (ShaiCalendar) in.readObject();
      _lateEnd    = (ShaiCalendar) in.readObject();
    }
 }
