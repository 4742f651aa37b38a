/*
 * Runs a comparison-based import: after the inherited merge, it checks the model and either
 * reports failure through dispatched messages or sends the template model's calendars, flows,
 * missing activities and constraints to the GUI in a fixed sequence of messages. In silent mode it
 * skips the GUI and dispatches a create-selected request for every missing activity itself. The
 * nested messaging helper subscribes to that request, builds elements through a
 * CreationCoordinator using the shared `_idShiftMap`, adds finish-to-start constraints between
 * activities found by primary identifier, and replies with a completion message carrying a
 * CmpImportResults. The inherited create and update marking is switched off, so elements are only
 * created through this request path.
 */
package com.drarator.boeing.analysis.comparison.cmpimport;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.parallel.SecondaryDomainModelManager;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.comparison.ModelComparisonManager;
import com.drarator.boeing.analysis.comparison.eltransfer.ElTransferMatchabelModel;
import com.drarator.boeing.analysis.comparison.eltransfer.ElTransferMergeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public @SuppressWarnings("serial")
class CmpImportManager extends ElTransferMergeManager
{
    /**
     * Name of the message that starts an import and the default import type passed to the
     * superclass; the helper reads the silent and import-all flags from this message before
     * passing it on.
     */
    public static final String IMPORT_CMP_FILE = "CmpImportMessage";
    public static final String CMP_IMPORT_GUI_MSG_BASE = "CmpImport_ToGui";
    public static final String SILENT_PARAM = "silent mode";
    public static final String IMPORT_ALL_JOBS_PARAM = "import all jobs";
    
    /**
     * The GUI receives START first, then the calendars, flows, job batch and constraint batch
     * messages, then FIN, all from sendProspectiveDataToGui.
     */
    public static final String START_SENDING_PROSPECTIVE_DATA = 
        CMP_IMPORT_GUI_MSG_BASE + "_StartSendingProspectiveData";
    public static final String GLOBAL_PARAM = "globals";
    public static final String FIN_SENDING_PROSPECTIVE_DATA = 
        CMP_IMPORT_GUI_MSG_BASE + "_CompleteSendingProspectiveData";
    
    public static final String CREATE_PROSPECTIVE_CALENDARS_IN_GUI = 
        CMP_IMPORT_GUI_MSG_BASE + "_CreateProspectiveCalendars";
    public static final String CREATE_PROSPECTIVE_FLOWS_IN_GUI = 
        CMP_IMPORT_GUI_MSG_BASE + "_CreateProspectiveFlows";
    public static final String CREATE_PROSPECTIVE_JOB_BATCH_IN_GUI = 
        CMP_IMPORT_GUI_MSG_BASE + "_CreateProspectiveJobBatch";
    public static final String CREATE_PROSPECTIVE_CONSTRAINT_BATCH_IN_GUI = 
        CMP_IMPORT_GUI_MSG_BASE + "_CreateProspectiveConstraintBatch";
    public static final String ELEMENT_PARAM = "elements";
    
    public static final String CREATE_SELECTED_ELEMENTS = "CmpImport_FromGui_CreateSelectedElements";
    public static final String ACTIVITIES_TO_CREATE_PARAM = "activities to create";
    public static final String CONSTRAINTS_TO_CREATE_PARAM = "constraints to create";
    
    public static final String COMPLETE_ELEMENT_CREATION = "CmpImport_CreationComplete";
    public static final String ELS_CREATED_PARAM = "elements created";
    
    /**
     * Both flags are overwritten from each incoming import message; silent mode replaces the GUI
     * exchange with automatic creation, and CmpImportMatchableModel reads `_importAllJobs` to keep
     * activities out of its cache.
     */
    protected boolean _silentMode = false;
    protected boolean _importAllJobs = false;
    
    public CmpImportManager(DomainModel primaryModel, Dispatcher dispatcher)
    {
        this(primaryModel, dispatcher, IMPORT_CMP_FILE);
    }
    
    public CmpImportManager(DomainModel primaryModel, Dispatcher dispatcher, String importType)
    {
        super(primaryModel, dispatcher, importType);
    }
    
    @Override
    protected ElTransferMatchabelModel createMatchableModel()
    {
        return new CmpImportMatchableModel(this);
    }
    
    @Override
    protected String getComparisonType()
    {
        return "cmp import";
    }
    
    @Override
    protected void performMerge()
    {
        super.performMerge();
        // If the check fails, listeners are told that processing of type "cmp" is complete and a
        // warning is shown that uses only the first recorded import error; nothing is sent to the
        // GUI.
        if (!sanityCheckModel())
        {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("type", "cmp");
            _messenger.dispatchMessage("CompleteComparisonProcessing", params);
            Map<String,Object> warningParams = new HashMap<String,Object>();
            warningParams.put("title", "CMP Import Failure");
            if (_importErrors.size()>0)
            {
                warningParams.put("message", "This model " + _importErrors.get(0));
            }
            else
            {
                warningParams.put("message", "Could not import");
            }
            _messenger.dispatchMessage("ShowMessage",warningParams);
            return;
        }
        sendProspectiveDataToGui();
    }
    /**
     * Builds the same request the GUI would send, but without a constraints field, so the handler
     * gets null constraints and createAdditionalConstraints returns at once.
     */
    protected void createAllJobs()
    {
        DomainModel sourceModel = getTemplateDomainModel();
        // Only activities that filterActivitiesByExistence keeps are requested, so activities
        // already mapped into the model are not created twice.
        List<ModelElement> activities = filterActivitiesByExistence(sourceModel.getElementsOfType("activity"));
        List<Identifier> activitiesToCreate = new ArrayList<Identifier>(activities.size());
        for (ModelElement activity: activities)
        {
            activitiesToCreate.add(activity.getId());
        }
        System.out.println("Auto-creating " + activities.size() + " activities that were not already in the model");
        AuroraMessage msg = new AuroraMessage(CREATE_SELECTED_ELEMENTS);
        msg.setField(ACTIVITIES_TO_CREATE_PARAM, activitiesToCreate);
        // Dispatching the request instead of calling the creation methods directly sends it
        // through the helper's handler, which also sends the completion message.
        _messenger.dispatchMessage(msg);
    }
    protected void sendProspectiveDataToGui()
    {
        if (_silentMode)
        {
            createAllJobs();
            return;
        }
        DomainModel sourceModel = getTemplateDomainModel();
        HashMap<String, Object> roots = new HashMap<String, Object>(2);
        // The globals element's properties travel with the START message; if the template model
        // has no globals element, this line throws.
        ModelElement globals = sourceModel.getModelElement(ObjectModel.GLOBALS);
        roots.put(GLOBAL_PARAM, globals.getProperties().getProperties());
        
        _messenger.dispatchMessage(START_SENDING_PROSPECTIVE_DATA, roots);
        List<ModelElement> calendars = sourceModel.getElementsOfType("calendar");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ELEMENT_PARAM, calendars);
        _messenger.dispatchMessage(CREATE_PROSPECTIVE_CALENDARS_IN_GUI,params);
        List<ModelElement> flows = sourceModel.getElementsOfType("flow");
        // Flows, activities and constraints are sorted in place by identifier so the GUI gets a
        // stable order; calendars are sent in the order the model returns them.
        Collections.sort(flows, new ModelElementComparator());
        params = new HashMap<String, Object>();
        params.put(ELEMENT_PARAM, flows);
        _messenger.dispatchMessage(CREATE_PROSPECTIVE_FLOWS_IN_GUI,params);
        List<ModelElement> activities = filterActivitiesByExistence(sourceModel.getElementsOfType("activity"));
        Collections.sort(activities, new ModelElementComparator());
        params = new HashMap<String, Object>();
        params.put(ELEMENT_PARAM, activities);
        _messenger.dispatchMessage(CREATE_PROSPECTIVE_JOB_BATCH_IN_GUI,params);
        List<ModelElement> constraints = sourceModel.getElementsOfType("constraint");
        Collections.sort(constraints, new ModelElementComparator());
        params = new HashMap<String, Object>();
        params.put(ELEMENT_PARAM, constraints);
        _messenger.dispatchMessage(CREATE_PROSPECTIVE_CONSTRAINT_BATCH_IN_GUI,params);
        // The empty FIN message marks the end of the sequence for the GUI.
        _messenger.dispatchMessage(FIN_SENDING_PROSPECTIVE_DATA,new HashMap<String, Object>());
    }
    /**
     * Orders elements only by the natural order of their identifiers.
     */
    protected class ModelElementComparator implements Comparator<ModelElement>
    {
        @Override
        public int compare(ModelElement o1, ModelElement o2)
        {
            return o1.getId().compareTo(o2.getId());
        }
    }
    /**
     * Keeps an element if it has no parent or if its id has no entry in `_idShiftMap`. An element
     * is dropped only when both are present: an activity with a parent and a mapped id is left
     * out. Each element is cast to Activity, so the list must hold only activities.
     */
    protected List<ModelElement> filterActivitiesByExistence(List<ModelElement> rawList)
    {
        List<ModelElement> nonexistent = new ArrayList<ModelElement>(rawList.size());
        for (ModelElement el: rawList)
        {
            // if the element exists, skip it
            if ((((Activity)el).getParent()==null) || 
                    (_idShiftMap.get(el.getId())==null))
            {
                nonexistent.add(el);
            }
        }
        return nonexistent;
    }
    
    /**
     * Left empty so the inherited merge does not queue creations; creation happens only in
     * createElementsFromSelectedBasis.
     */
    @Override
    protected void markToCreate(ModelElement el)
    {
        // ignore; we deal with creation of elements manually
    }
    /**
     * Left empty so the inherited merge queues no updates either.
     */
    @Override
    protected void markToUpdate(UpdatePacket updatePacket)
    {
        // ignore; we deal with creation of elements manually
    }
    /**
     * Passes the template model, the real model, the requested ids and the id shift map to the
     * coordinator. It returns the created elements grouped by type name, which the handler turns
     * into CmpImportResults.
     */
    public Map<String,List<ModelElement>> createElementsFromSelectedBasis(List<Identifier> activitiesToCreate)
    {
       CreationCoordinator creator = createCreationCoordinator();
       Map<String,List<ModelElement>> creations = creator.create(getTemplateDomainModel(), 
               getRealDomainModel(), activitiesToCreate, _idShiftMap);
       return creations;
    }
    /**
     * Create a coordinator for creating merged elements. You can override this to provide your
     * own kind of coordinator
     */
    protected CreationCoordinator createCreationCoordinator()
    {
        // The coordinator's flag is true only when the configured domain equals the fixed domain
        // name.
        return new CreationCoordinator(ConfigObject.DOMAIN.equals("Boeing"));
    }
    /**
     * Each pair of primary identifiers becomes at most one finish-to-start constraint; a null list
     * does nothing.
     */
    public void createAdditionalConstraints(List<Pair<String,String>> constraintsToCreate)
    {
        if (constraintsToCreate==null)
        {
            return;
        }
        HashMap<String,Identifier> ipMap = constructIpHash();
        for (Pair<String,String> pair: constraintsToCreate)
        {
            createInterIpConstraint(ipMap, pair);
        }
    }
    /**
     * Maps each primary identifier to an activity id in the real model. Activities without a
     * primary identifier are skipped. For a duplicate, a warning is printed and the later activity
     * replaces the earlier one in the map.
     */
    protected HashMap<String,Identifier> constructIpHash()
    {
        List<ModelElement> allActivities = getRealDomainModel().getElementsOfType("activity");
        HashMap<String,Identifier> ipMap = new HashMap<String,Identifier>(allActivities.size());
        for (ModelElement el: allActivities)
        {
            if (el instanceof Activity)
            {
                String ipNumber = ((Activity)el).getPrimaryIdentifier();
                if (ipNumber!=null)
                {
                    if (ipMap.get(ipNumber)!=null)
                    {
                        System.out.println("Warning: " + ipNumber + " already in ip map; shouldn't have duplicates");
                    }
                    ipMap.put(ipNumber, el.getId());
                }
            }
        }
        return ipMap;
    }
    protected void createInterIpConstraint(HashMap<String,Identifier> ipMap,
            Pair<String,String> ipCouple)
    {
        // If either identifier has no activity in the map, the pair is logged with both looked-up
        // ids and skipped.
        Identifier first = ipMap.get(ipCouple.getFirst());
        Identifier second = ipMap.get(ipCouple.getSecond());
        if (first != null && second != null)
        {
            createFsConstraint(first, second);
        }
        else
        {
            System.out.println("Could not create constraints from " 
                    + ipCouple.getFirst()
                    + "-->" + ipCouple.getSecond()
                    + "; ids=" + first + "," + second);
        }
    }
    protected void createFsConstraint(Identifier first, Identifier second)
    {
        // The offset is always zero minutes, so the day offset sent is 0.0; the conversion divides
        // by 60 and 24, so 1440 minutes would give 1.0 day.
        Integer offsetInMinutes = 0;
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("type", "temporalConstraintType");
        params.put("relation", "FS");
        params.put("qualifier", "LEQ");
        Double dayOffset = offsetInMinutes.doubleValue()/60d/24d;
        params.put("offset",dayOffset);
        params.put("first", first);
        params.put("second", second);
        params.put("importance", new Double(1));
        // The constraint is only requested here; whichever component handles GuiCreateConstraint
        // creates it.
        _messenger.dispatchMessage("GuiCreateConstraint",params);
    }
    @Override
    protected SecondaryDomainModelManager.SecondaryModelMessagingHelper createMessenger(
            Dispatcher dispatcher, String targetMsg)
    {
        return new CmpImportMessagingHelper(dispatcher,targetMsg);
    }
    
    protected class CmpImportMessagingHelper extends ModelComparisonManager.ComparisonMessagingHelper
    {

        public CmpImportMessagingHelper(Dispatcher dispatcher,
                String targetMessage)
        {
            super(dispatcher, targetMessage);
            // Subscribing in the constructor lets this helper receive creation requests from the
            // GUI and from createAllJobs.
            dispatcher.subscribe(this, CREATE_SELECTED_ELEMENTS);
        }
        @Override
        public boolean receiveMsg(AuroraMessage msg)
        {
            String msgName = msg.getMsgName();
            if (CREATE_SELECTED_ELEMENTS.equals(msgName))
            {
                @SuppressWarnings("unchecked")
                List<Identifier> activitiesToCreate = 
                    (List<Identifier>)msg.getField(ACTIVITIES_TO_CREATE_PARAM);
                @SuppressWarnings("unchecked")
                List<Pair<String,String>> constraintsToCreate = 
                    (List<Pair<String,String>>)msg.getField(CONSTRAINTS_TO_CREATE_PARAM);
                // Activities are created before constraints, so the identifier map built next can
                // include the new activities if the creation added them to the real model.
                Map<String,List<ModelElement>> createdEls = createElementsFromSelectedBasis(activitiesToCreate);
                createAdditionalConstraints(constraintsToCreate);
                // The processing flag is cleared before the completion message goes out.
                _processing = false;
                CmpImportResults results = new CmpImportResults();
                // Each type's created elements are reduced to their ids; the results stay empty if
                // the coordinator returned null.
                if (createdEls!=null)
                {
                    for (String type: createdEls.keySet())
                    {
                        List<ModelElement> createdElsOfType = createdEls.get(type);
                        List<Identifier> createdIds = 
                            createdElsOfType.stream().map(e->e.getId()).collect(Collectors.toList());
                        results.setCreatedEls(type, createdIds);
                    }
                }
                AuroraMessage completionMsg = new AuroraMessage(COMPLETE_ELEMENT_CREATION);
                completionMsg.setField(ELS_CREATED_PARAM, results);
                // The completion message also asks receivers to rebuild their tree.
                completionMsg.setField("force tree rebuild", Boolean.TRUE);
                this.dispatchMessage(completionMsg);
                return true;
            }
            else if (IMPORT_CMP_FILE.equals(msg.getMsgName()))
            {
                // The flags are recorded here and the message still reaches the superclass handler
                // below, so the import goes on as usual.
                _silentMode = msg.getBooleanField(SILENT_PARAM, false);
                _importAllJobs = msg.getBooleanField(IMPORT_ALL_JOBS_PARAM, false);
            }
            return super.receiveMsg(msg);
        }
    }
}
