/*
 * Builds a temporary data model from a series of messages sent by the model side, shows it in a
 * CmpImportDialog and reports the user's choice back through the same dispatcher. The nested
 * messenger subscribes under "CmpImport_ToGui" as soon as the coordinator is constructed and
 * routes each message by name. A start message creates the model from globals, calendar, flow, job
 * and constraint batches fill it, and a complete message shows the dialog. The add methods read
 * _dataModel, so a start message has to come first, and showProspectiveData clears the model
 * afterwards. The real GUI data model is swapped out only while the dialog is open.
 */
package com.drarator.boeing.ui.integrations.cmpimport;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Constraint;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.logic.element.BoeingActivityWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CmpImportViewCoordinator collects the prospective import data sent from the model side, shows it in the
 * CmpImportDialog and sends the user's choice back.
 */
public class CmpImportViewCoordinator implements CmpImportProperties
{
    /**
     * Null until a start message arrives, and null again once the dialog has closed.
     */
    protected TemporaryGuiDataModel _dataModel;

    /**
     * Receives the messages from the model side and is used to send the results back.
     */
    protected CmadImportViewMessenger _messenger = new CmadImportViewMessenger(GuiFacade.getDispatcher());

    protected void createTemporaryDataModel(HashMap<String, ElementProperty> globals)
    {
        _dataModel = new TemporaryGuiDataModel();

        // strip off the ElementProperty wrapper.
        HashMap<String, Object> strippedGlobals = new HashMap<String, Object>();
        // Null properties are skipped, so their names are absent from the globals rather than
        // mapped to null.
        for (String propName : globals.keySet())
        {
            ElementProperty prop = globals.get(propName);
            if (prop != null)
            {
                strippedGlobals.put(propName, prop.getValue());
            }
        }
        _dataModel.initializeGlobals(strippedGlobals);

        // Set configuration object - for obtaining calendars and such.
        _dataModel.setConfigObject(GuiFacade.getGuiDataModel().getConfigObject());
    }

    /**
     * Returns the element whose id equals rootId and removes it from els, so the caller's
     * insertion loop does not add the root a second time. A null id or no match returns null and
     * leaves els unchanged. Returning right after remove keeps the loop from continuing over a
     * list it has just changed.
     */
    protected ModelElement findAndRemoveRoot(Identifier rootId, List<ModelElement> els)
    {
        if (rootId == null)
        {
            return null;
        }
        for(ModelElement el : els)
        {
            if (rootId.equals(el.getId()))
            {
                els.remove(el);
                return el;
            }
        }
        return null;
    }

    protected void addCalendarsToTemporaryDataModel(List<ModelElement> calendars)
    {
        // Root ids come from the globals set by the start message; the root seeds the tree and the
        // remaining elements are inserted after it.
        Identifier rootCalId = (Identifier) _dataModel.getGlobalValue("rootCalendarId");
        _dataModel.initializeCalendarTree(findAndRemoveRoot(rootCalId, calendars));
        for (ModelElement el : calendars)
        {
            // Every element here must be a SchedulingCalendar, or the cast throws
            // ClassCastException; the same holds for flows and constraints below.
            SchedulingCalendar cal = (SchedulingCalendar) el;
            _dataModel.insertCalendar(cal.getId(), cal.getProperties());
        }
    }

    protected void addFlowsToTemporaryDataModel(List<ModelElement> flows)
    {
        Identifier rootFlowId = (Identifier) _dataModel.getGlobalValue("rootFlowId");
        _dataModel.initializeFlowTree(findAndRemoveRoot(rootFlowId, flows));
        for (ModelElement el : flows)
        {
            Flow flow = (Flow) el;
            _dataModel.insertFlow(flow.getId(), flow.getParent(), flow.getProperties(), flow.getIsInstance());
        }
    }

    protected void addJobsToTemporaryDataModel(List<ModelElement> activities)
    {
        Identifier rootActId = (Identifier) _dataModel.getGlobalValue("rootActivityId");
        ModelElement rootActivity = findAndRemoveRoot(rootActId, activities);
        // The root gets the import flag false and every other activity true, so all non-root jobs
        // start selected for import.
        addImportParams(rootActivity, Boolean.FALSE);
        _dataModel.initializeActivityTree(rootActivity);

        for (ModelElement el : activities)
        {
            Activity act = (Activity) el;
            addImportParams(act, Boolean.TRUE);
            // An activity with a flow goes into that flow, otherwise it goes under its parent; an
            // activity with neither is not inserted.
            if (act.getFlow() != null)
            {
                _dataModel.insertActivityInFlow(act.getId(), act.getFlow(), act.getProperties());
            }
            else if (act.getParent() != null)
            {
                _dataModel.insertActivityInTree(act.getId(), act.getParent(), act.getProperties());
            }
        }
    }

    /**
     * Adds the Boolean import property that the table, the plot rule and getActivitiesToImport all
     * read.
     */
    protected void addImportParams(ModelElement act, Boolean selForImportVal)
    {
        // add the import selection property to the element.
        ElementProperty selectedProperty = act.addProperty(SELECTED_PARAM, "Boolean", false);
        // whether the element is initially selected for import
        selectedProperty.setValue(selForImportVal);
        selectedProperty.setFlag(3, true);
    }

    protected void addConstraintsToTemporaryDataModel(List<ModelElement> constraints)
    {
        for (ModelElement el : constraints)
        {
            Constraint constraint = (Constraint) el;
            // Constraints are inserted flat by id, with false as the third argument, and need no
            // root.
            _dataModel.insertConstraint(constraint.getId(), constraint.getProperties(), false);
        }
    }

    protected void showProspectiveData()
    {
        // Kept so it can be restored once the modal dialog returns.
        SchedulingGuiDataModel realDataModel = GuiFacade.getGuiDataModel();

            // temporarily replace the real data model in the GuiFacade with the prospective one while the dialog
            // is shown, then put the real data model back.
            GuiFacade.setGuiDataModel(_dataModel);
            CmpImportDialog dialog =
                    new CmpImportDialog(_dataModel, "Select the jobs that you wish to import.");
            // Blocks until the user presses OK or Cancel or closes the dialog.
            dialog.showDialog();
            GuiFacade.setGuiDataModel(realDataModel);

            // Both branches send a reply: the chosen activity ids and constraint pairs on OK,
            // otherwise a completion message with type "cmp".
            if (dialog.isDoImport())
            {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("activities to create", getActivitiesToImport());
                params.put("constraints to create", getConstraintsToCreate(dialog.getConstraintAssessmentData()));
                _messenger._dispatcher.sendMessage(new AuroraMessage("CmpImport_FromGui_CreateSelectedElements", params));
            }
            else
            {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("type", "cmp");
                _messenger._dispatcher.sendMessage(new AuroraMessage("CompleteComparisonProcessing", params));
            }
            
            // release the temporary data model.
            _dataModel = null;
    }

    /**
     * Keeps only activities whose import property is TRUE; a null or false value leaves the
     * activity out. With root false, A true and B false, the result is [A].
     */
    protected List<Identifier> getActivitiesToImport()
    {
        List<Identifier> allActivities = _dataModel.getAllActivityIds();
        List<Identifier> activitiesToImport = new ArrayList<Identifier>();
        for(Identifier actId : allActivities)
        {
            ActivityWrapper act = _dataModel.getActivity(actId);
            Boolean selected = (Boolean) act.getPropertyValue(SELECTED_PARAM);
            if (selected != null && selected.booleanValue())
            {
                activitiesToImport.add(actId);
            }
        }
        return activitiesToImport;
    }

    /**
     * For each activity, reads the constraints recorded as created in the assessment data and
     * turns each into a pair of the IP numbers of its first and second activities. An activity
     * whose list is null adds nothing. The casts assume every activity wrapper is a
     * BoeingActivityWrapper.
     */
    protected List<Pair<String, String>> getConstraintsToCreate(ConstraintAssessmentData constraintAssessmentData)
    {
        List<Pair<String, String>> pairs = new ArrayList<Pair<String,String>>();
        for(Identifier activityID : _dataModel.getAllActivityIds())
        {
            GuiModelElementWrapper element = _dataModel.getElement(activityID);
            // The unique name is the element's Identifier; the lookup creates an entry when none exists.
            ConstraintAssessmentData.ActivityData activityData = constraintAssessmentData.getActivityData(element.getUniqueName());
            if (activityData._createdConstraints != null)
            {
                for (Identifier constraintID : activityData._createdConstraints)
                {
                    ConstraintWrapper constraint = _dataModel.getConstraint(constraintID);
                    BoeingActivityWrapper firstActivity = (BoeingActivityWrapper)_dataModel.getActivity(constraint.getFirstElement());
                    BoeingActivityWrapper secondActivity = (BoeingActivityWrapper)_dataModel.getActivity(constraint.getSecondElement());
                    pairs.add(new Pair<String, String>((firstActivity.getIpNumber()), (secondActivity.getIpNumber())));
                }
            }
        }
        return pairs;
    }

    /**
     * CmadImportViewMessenger handles receiving messages from the calculation process.
     */
    protected class CmadImportViewMessenger implements Subscriber
    {
        GuiMessageHandler _dispatcher;

        /**
         * Because this runs from the coordinator's field initializer, listening starts when the
         * coordinator is constructed.
         */
        public CmadImportViewMessenger(GuiMessageHandler messageHandler)
        {
            _dispatcher = messageHandler;
            messageHandler.subscribeToMessage("CmpImport_ToGui", this);
        }

        @Override
        public boolean receiveMsg(AuroraMessage msg)
        {
            // Dispatch is by exact message name, and names not listed here are ignored.
            String msgName = msg.getMsgName();
            if ("CmpImport_ToGui_StartSendingProspectiveData".equals(msgName))
            {
                // The casts are unchecked, so a field of another type fails here or later when its
                // elements are read.
                HashMap<String, ElementProperty> globals = (HashMap<String, ElementProperty>) msg.getField("globals");
                createTemporaryDataModel(globals);
            }
            else if ("CmpImport_ToGui_CreateProspectiveCalendars".equals(msgName))
            {
                List<ModelElement> calendars = (List<ModelElement>) msg.getField("elements");
                addCalendarsToTemporaryDataModel(calendars);
            }
            else if ("CmpImport_ToGui_CreateProspectiveFlows".equals(msgName))
            {
                List<ModelElement> flows = (List<ModelElement>) msg.getField("elements");
                addFlowsToTemporaryDataModel(flows);
            }
            else if ("CmpImport_ToGui_CreateProspectiveJobBatch".equals(msgName))
            {
                List<ModelElement> activities = (List<ModelElement>) msg.getField("elements");
                addJobsToTemporaryDataModel(activities);
            }
            else if ("CmpImport_ToGui_CreateProspectiveConstraintBatch".equals(msgName))
            {
                List<ModelElement> constraints = (List<ModelElement>) msg.getField("elements");
                addConstraintsToTemporaryDataModel(constraints);
            }
            else if ("CmpImport_ToGui_CompleteSendingProspectiveData".equals(msgName))
            {
                showProspectiveData();
            }
            // Reports every message as handled, whether or not its name matched.
            return true;
        }
    }
}
