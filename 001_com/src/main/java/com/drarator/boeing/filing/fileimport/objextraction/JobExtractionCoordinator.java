package com.drarator.boeing.filing.fileimport.objextraction;

import com.google.common.base.Objects;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.DelayForNCyclesMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.GenericPropertyMap;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.CapacityChangeConstraint;
import com.drarator.aurora.model.elements.Constraint;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.model.elements.ResourceRequirement;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.elements.TemporalConstraint;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.model.rules.CreateResourceOptionElement;
import com.drarator.aurora.model.rules.EditActivity;
import com.drarator.aurora.model.rules.EditRule;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.model.rules.imprt.LookupUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.comparison.detailed.CmadComparisonObject;
import com.drarator.boeing.analysis.comparison.detailed.DetailedComparisonResults;
import com.drarator.boeing.analysis.comparison.detailed.DetailedModelComparisonManager;
import com.drarator.boeing.filing.fileimport.GenericModelDataWrapper;
import com.drarator.boeing.filing.fileimport.ImporterBase;
import com.drarator.boeing.interfaces.cmad.fencedates.FenceDates;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadCapacityChangeConstraint;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadCompatibleJob;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJob;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJobRelationship;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJobResourceRequirement;
import com.drarator.boeing.interfaces.cmad.jobimport.results.CmadJobImportResults;
import com.drarator.boeing.interfaces.cmad.jobimport.results.CmadJobUpdateInfo;
import com.drarator.boeing.model.elements.ActivityCSHistory;
import com.drarator.boeing.model.elements.BoeingActivity;
import com.drarator.boeing.model.elements.BoeingFlow;
import com.drarator.boeing.model.elements.BoeingJob;
import com.drarator.boeing.model.elements.properties.CsLn;
import com.drarator.boeing.model.rules.FreezeEnforcementHelper;
import com.drarator.boeing.ui.integrations.cmad.tasks.CmadTaskImportRequest;
import com.drarator.boeing.ui.view.verification.ActivityMoveReportDialog;
import com.drarator.boeing.ui.view.verification.ActivityResultData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper class to convert what has been extracted from the .DATA file into Aurora concepts like activities
 * and constraints.
 */

public class JobExtractionCoordinator extends ImporterBase
{
  /**
   * Wires the coordinator to its extractor and creates a resource generator on the send
   * dispatcher; the generator is not kept in a field, so it lives only through whatever the
   * constructor registers it with.
   */
  public JobExtractionCoordinator(Dispatcher subscribeDispatcher, Dispatcher sendDispatcher, DomainModel facade, ConfigObject config)
  {
    super(subscribeDispatcher, sendDispatcher, facade, config, null);
    _processing = false;
    _extractor = new JobExtractor(this, subscribeDispatcher);
    _extracting = false;
    _jobIpNumberMap = new HashMap<String, CmadJob>();
    _jobIdMap = new HashMap<Integer, CmadJob>();
    // Only a SchedulingDomainModel is accepted here; any other DomainModel fails this cast at
    // construction time.
    new ResourceGenerator(sendDispatcher, (SchedulingDomainModel) facade, config);
  }

  /**
   * Console check of getManipulatedInterval; each case prints its result instead of asserting it,
   * so a change must be checked by reading the output.
   */
  protected void testShiftMushing()
  {
    // Start with obvious one...
    List<Pair<Double, Double>> emptyTest = new ArrayList<Pair<Double, Double>>();
    Pair<Double, Double> emptyResults = getManipulatedInterval(emptyTest, "empty test");
    System.out.println("results of empty test: " + emptyResults);
    
    List<Pair<Double, Double>> singleTest = new ArrayList<Pair<Double, Double>>();
    // A single (start, length) shift of 8 to 12 has nothing to merge, so it comes back as is.
    singleTest.add(new Pair<Double, Double>(8.0, 12.0));
    Pair<Double, Double> singleResults = getManipulatedInterval(singleTest, "singleton");
    System.out.println("results of singleton: " + singleResults);
    // Puts a zero-length shift at hour 0 in front, the same form that getCalendarHourDef builds,
    // so the baselined case runs through getIntervalShift.
    singleTest.add(0, new Pair<Double, Double>(0.0, 0.0));
    singleResults = getManipulatedInterval(singleTest, "baselined singleton");
    System.out.println("results of baselined singleton: " + singleResults);
    
    List<Pair<Double, Double>> contiguousTest = new ArrayList<Pair<Double, Double>>();
    // 7+6 = 13 and then 7+10 = 17, so all three shifts merge into one: start 7, length 13.
    contiguousTest.add(new Pair<Double, Double>(7.0, 6.0));
    contiguousTest.add(new Pair<Double, Double>(13.0, 4.0));
    contiguousTest.add(new Pair<Double, Double>(17.0, 3.0));
    Pair<Double, Double> mushedResults = getManipulatedInterval(contiguousTest, "3 contig");
    System.out.println("results of 3 contiguous: " + mushedResults);

    List<Pair<Double, Double>> nonContiguousTest = new ArrayList<Pair<Double, Double>>();
    // 8+3 = 11 is not 12 and 12+4 = 16 is not 17, so nothing merges, and the longest shift (12, 4)
    // is picked.
    nonContiguousTest.add(new Pair<Double, Double>(8.0, 3.0));
    nonContiguousTest.add(new Pair<Double, Double>(12.0, 4.0));
    nonContiguousTest.add(new Pair<Double, Double>(17.0, 2.0));
    Pair<Double, Double> unmushedResults = getManipulatedInterval(nonContiguousTest, "3 noncontig");
    System.out.println("results of 3 noncontiguous: " + unmushedResults);

    List<Pair<Double, Double>> semicontiguousTest = new ArrayList<Pair<Double, Double>>();
    // 6+6 = 12 is not 13, but 13+4 = 17 merges, which leaves (6, 6) and (13, 7); the longer one,
    // (13, 7), is picked.
    semicontiguousTest.add(new Pair<Double, Double>(6.0, 6.0));
    semicontiguousTest.add(new Pair<Double, Double>(13.0, 4.0));
    semicontiguousTest.add(new Pair<Double, Double>(17.0, 3.0));
    Pair<Double, Double> semimushedResults = getManipulatedInterval(semicontiguousTest, "3 semicont");
    System.out.println("results of 3 semicontiguous: " + semimushedResults);
    
    List<Pair<Double, Double>> wraparoundTest = new ArrayList<Pair<Double, Double>>();
    // 17+7-24 = 0 equals the first start, so the two shifts wrap into (-7, 14), which is then
    // reported as (17, 14).
    wraparoundTest.add(new Pair<Double, Double>(0.0, 7.0));
    wraparoundTest.add(new Pair<Double, Double>(17.0, 7.0));
    Pair<Double, Double> wraparoundResults = getManipulatedInterval(wraparoundTest, "wraparound");
    System.out.println("results of simple wraparound (based at 0): " + wraparoundResults);

    List<Pair<Double, Double>> wraparoundTest2 = new ArrayList<Pair<Double, Double>>();
    wraparoundTest2.add(new Pair<Double, Double>(6.0, 6.0));
    wraparoundTest2.add(new Pair<Double, Double>(23.0, 7.0));
    wraparoundResults = getManipulatedInterval(wraparoundTest2, "wraparound2");
    System.out.println("results of secondary wraparound (based at 6): " + wraparoundResults);
    
    List<Pair<Double, Double>> wraparoundTest3 = new ArrayList<Pair<Double, Double>>();
    // Merging runs left to right: (0,6) and (6,3) become (0,9); 12 is not 9, so (12,3) stays
    // apart; (18,4) and (22,2) become (18,6), which wraps onto hour 0.
    wraparoundTest3.add(new Pair<Double, Double>(0.0, 6.0));
    wraparoundTest3.add(new Pair<Double, Double>(6.0, 3.0));
    wraparoundTest3.add(new Pair<Double, Double>(12.0, 3.0));
    wraparoundTest3.add(new Pair<Double, Double>(18.0, 4.0));
    wraparoundTest3.add(new Pair<Double, Double>(22.0, 2.0));
    wraparoundResults = getManipulatedInterval(wraparoundTest3, "wraparound3");
    System.out.println("results of complex wraparound (based at 0): " + wraparoundResults);

  }

  /**
   * Only flows flagged as instances are returned; flows that are not BoeingFlow are skipped.
   */
  public List<BoeingFlow> getExistingFlows()
  {
    List<Flow> flows = ((SchedulingDomainModel) _domainModel).getFlows();
    List<BoeingFlow> existingFlowInstances = new ArrayList<BoeingFlow>(flows.size());
    for (Flow possFlow : flows)
    {
      if (possFlow instanceof BoeingFlow)
      {
        BoeingFlow boeingFlow = (BoeingFlow) possFlow;
        if (boeingFlow.getIsInstance())
        {
          existingFlowInstances.add(boeingFlow);
        }
      }
    }
    return existingFlowInstances;
  }

  /**
   * Sends a message, but only after waiting a fixed number of dispatch cycles.
   * 
   * @param msgName the message being sent
   * @param params the parameters of the message to be sent
   */
  protected void sendDelayedCompletionMsg(String msgName, Map<String, Object> params)
  {
    // The wrapped message goes out only after 10 dispatch cycles. This lets the model edits sent
    // in the current step be handled before the next step of the chain starts.
    AuroraMessage constraintMsg = new AuroraMessage(msgName, params);
    DelayForNCyclesMessage delayMsg = new DelayForNCyclesMessage(constraintMsg, 10);
    _dispatcher.acceptMsg(delayMsg);
  }

  @Override
  protected void subscribe(Dispatcher subscribeDispatcher)
  {
    super.subscribe(subscribeDispatcher);
    // BASE_MSG_TYPE and DATA_MODEL_CLEARED go to receiveMsg below; the move-report reply gets its
    // own anonymous subscriber.
    subscribeDispatcher.subscribe(this, BASE_MSG_TYPE);
    subscribeDispatcher.subscribe(this, FileManager.DATA_MODEL_CLEARED);

    // Commits the results of the activity move report and announces that the move is complete
    Subscriber s = new Subscriber()
    {
      @Override
      public boolean receiveMsg(AuroraMessage msg)
      {
        // The field is cast without a check; the reply must carry a List of ActivityResultData
        // under this key.
        List<ActivityResultData> moveResults = (List<ActivityResultData>) msg.getField("activityMoveResultsField");
        ActivityMoveReportDialog.commitDialogResults(moveResults, ActivityCSHistory.ORIGIN.CMAD, _domainModel);
        // MoveElementsComplete is sent only after the results are committed with CMAD as the
        // history origin.
        _dispatcher.acceptMsg(new AuroraMessage("MoveElementsComplete"));
        return true;
      }
    };
    subscribeDispatcher.subscribe(s, "GuiReplyMovedElements");

    // Notifications about resource set creation and checking
    subscribeDispatcher.subscribe(this, "RsrcSetCreationComplete");
    subscribeDispatcher.subscribe(this, "DoneCheckingRsrcSets");
    // A cancelled comparison ends the run with this message instead of completeJobInfoExtraction.
    subscribeDispatcher.subscribe(this, COMPLETE_EXTRACTION);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean receiveMsg(AuroraMessage msg)
  {
    String msgName = msg.getMsgName();

    if (DONE_CREATING_FLOWS.equals(msgName))
    {
      System.out.println("Preparing to create jobs");
      // The flow map is cleared so lookupFlowByName rebuilds it from the model and sees the flows
      // that were just created.
      _flowMap.clear();
      trySetFlowDates();
      checkJobsToCreate();
      System.out.println("Done preparing to create jobs");
    }
    else if (CREATE_JOBS.equals(msgName))
    {
      System.out.println("Creating jobs");
      // A null list means no selection was made; trySetJobCreationStatus then keeps the full job
      // list.
      List<Integer> jobsToCreate = (List<Integer>)msg.getField("jobsToCreate");
      trySetJobCreationStatus(jobsToCreate);
      createJobs();
      System.out.println("Creating missing calendars");
      createMissingCalendars();
      System.out.println("Creating resource sets");
      createResourceSets(false);
      System.out.println("Done creating what-have-you");
    }
    else if (DONE_CREATING_JOBS.equals(msgName))
    {
      // Sent at once, not delayed; the delay is added after the removal.
      sendMessage(DESTROY_OLD_COMPLEX_PROPS, new HashMap<String, Object>());
    }
    else if (DESTROY_OLD_COMPLEX_PROPS.equals(msgName))
    {
      System.out.println("Removing constraints and resource requirements");
      // Old constraints and requirements are removed only in auto-create mode; compare-only runs
      // leave the model alone.
      if (_autoCreateJobs)
      {
        removeConstraintsAndRsrcReqs();
      }
      // Delayed so the destroy messages sent above are handled before post-creation processing
      // looks at the jobs.
      sendDelayedCompletionMsg(DONE_DESTROYING_OLD_COMPLEX_PROPS, new HashMap<String, Object>());
    }
    else if (DONE_DESTROYING_OLD_COMPLEX_PROPS.equals(msgName))
    {
      System.out.println("Starting post-creation processing");
      // From here on, resource results and set notifications are acted on; outside an extraction
      // they are ignored.
      _extracting = true;
      checkResourceRequirements();
      processNewJobs(_lineNumber);
      sendDelayedCompletionMsg(CLOSE_CREATION_PROG_BAR, new HashMap<String, Object>());
      // Both delayed by the same number of cycles, so the progress bar closes together with the
      // job-processing notice.
      sendDelayedCompletionMsg(DONE_PROCESSING_JOBS, new HashMap<String, Object>());
      System.out.println("Done post-creation processing");
    }
    else if (DONE_CHECKING_RESOURCES.equals(msgName))
    {
      // Caches resource instances for name lookups only while extracting; a null model is ignored.
      processResourceResults((ResourceDefinitionModel) msg.getField("Resource Model"));
      
      // With no missing sets the chain goes on straight to constraint creation. Otherwise it waits
      // for the user (or silent mode) to create the sets, which ends with RsrcSetCreationComplete.
      if (_missingRsrcSets == null || _missingRsrcSets.size() == 0)
      {
        if (_extracting)
        {
          sendDelayedCompletionMsg(DONE_CHECKING_RSRC_SETS, new HashMap<String, Object>());
        }
      }
      else
      {
        askUserAboutMissingSets();
      }
    }
    else if ("RsrcSetCreationComplete".equals(msgName))
    {
      if (_extracting) 
      {
        // Sent without a delay, unlike most steps in the chain.
        _dispatcher.acceptMsg(new AuroraMessage(DONE_CHECKING_RSRC_SETS, new HashMap(3)));
      }
    }
    else if (DONE_CHECKING_RSRC_SETS.equals(msgName))
    {
      System.out.println("Creating Constraints");
      if (_extracting)
      {
        _dispatcher.acceptMsg(new AuroraMessage(CREATE_CONSTRAINTS, new HashMap(3)));
        // CREATE_CONSTRAINTS is only announced here; the constraints themselves are sent by
        // createConstraints right after.
        createConstraints();
        // Note that this must not be done until ALL jobs are created
        createJobSegmentRelations();
        createInterCSConstraints();
        notifyUserOfConstraintProblems();
        sendDelayedCompletionMsg(DONE_CREATING_CONSTRAINTS, new HashMap<String, Object>());
      }
      System.out.println("Done creating constraints");
    }
    else if (DONE_CREATING_CONSTRAINTS.equals(msgName))
    {
      System.out.println("Creating Resource Sets");
      if (_extracting)
      {
        // The final pass also compiles the partial-usage zone sets, which only makes sense once
        // constraints and base sets exist.
        createResourceSets(true);
      }
      System.out.println("Done Creating Resource Sets");
    }
    else if (DONE_CREATING_SETS.equals(msgName))
    {
      System.out.println("Creating Resource Requirements");
      System.out.println("Do Completion");
      Boolean finalRound = (Boolean)msg.getField(FINAL_ROUND);
      // Only the final round goes on to create requirements. The first round, started from
      // CREATE_JOBS with FINAL_ROUND false, stops here.
      if (finalRound != null && finalRound)
      {
        createResourceRequirements();
        completeJobInfoExtraction();
        // Clearing the flag makes later resource and set notifications no-ops until the next
        // extraction.
        _extracting = false;
      }
      System.out.println("Done Creating Resource Requirements");
    }
    else if (UPDATE_CONSTRAINTS.equals(msgName))
    {
      System.out.println("--- Explicit update constraints message received.");
      List<CmadJobRelationship> constraintList = (List<CmadJobRelationship>)msg.getField("constraintList");
      // Sent with checkIfNew false, so only relations already recorded in this run, or already
      // marked as created, are skipped.
      updateConstraintsFromList(constraintList);
    }
    else if (UPDATE_RSRC_REQUIREMENTS.equals(msgName))
    {
      CmadJob cmadJobToUpdate = (CmadJob)msg.getField("cmadJob");
      // The job is only queued; its requirements are rebuilt the next time
      // _jobsRequiringComplexProperties is processed.
      updateRsrcRequirements(cmadJobToUpdate);
    }
    else if (REMOVE_RSRC_REQUIREMENTS.equals(msgName))
    {
      Identifier id = (Identifier) msg.getField("id");
      ModelElement element = _domainModel.getModelElement(id);
      if (element instanceof BoeingJob)
      {
        removeResourceRequirements((BoeingJob) element);
      }
      else
      {
        System.out.println("JobExtractionCoordinator: incorrect element type for ID " + id
            + " in remove resource requirements message.");
      }
    }
    else if (COMPLETE_EXTRACTION.equals(msgName))
    {
      // Ends the run; completeJobInfoExtraction sends this delayed, so the flag stays set until then.
      _processing = false;
    }
    else if (FileManager.DATA_MODEL_CLEARED.equals(msgName))
    {
      // Once the model is cleared, we don't want to carry around info about old models.
      System.out.println("Clearing extraction model");
      // New maps are built instead of clearing the old ones, so anyone still holding the previous
      // maps keeps their contents.
      _jobIpNumberMap = new HashMap<String, CmadJob>();
      _jobIdMap = new HashMap<Integer, CmadJob>();
    }

    // Always delegated, so the base class also sees every message handled above.
    return super.receiveMsg(msg);
  }
  
  /**
   * Caches the resource instances that came back from the resource check, so that later lookups
   * don't have to filter one by one.
   * 
   * @param model the resource definition model that came back from the resource check
   */
  protected void processResourceResults(ResourceDefinitionModel model)
  {
    // Results that come in while no extraction is running are dropped.
    if (model == null || !_extracting) return;
    
    List<ResourceDefinitionPacket> resources = model.getAllPackets();
    for (ResourceDefinitionPacket rsrc : resources)
    {
      if (rsrc.isInstance())
      {
        Identifier id = rsrc.getId();
        if (id != null)
        {
          // A packet with an ID is taken to name an existing element; if the model no longer holds
          // that ID, getElementType fails on null.
          ModelElement el = _domainModel.getModelElement(id);
          cacheElement(rsrc.getResourceName(), el.getElementType(), id);
        }
      }
    }
    return;
  }

  /**
   * Every relation in the list goes through the same duplicate checks as in a normal import.
   */
  private void updateConstraintsFromList(List<CmadJobRelationship> constrList)
  {
    for (CmadJobRelationship jobRel : constrList)
    {
      createTemporalConstraint(jobRel, false);
    }
  }

  /**
   * Adds cmadJob back into our queue of jobs requiring resource requirements even
   * if it didn't originally require them according to the import/comparison logic.
   * The job's relationships are cleared first.
   */
  private void updateRsrcRequirements(CmadJob cmadJob)
  {
    // Relationships are cleared first, so no constraints are created again for this job on its way
    // through the queue.
    cmadJob.clearRelationships();
    _jobsRequiringComplexProperties.add(cmadJob);
  }

  /**
   * Fills the lookup maps, compares the incoming jobs with the model, and then either moves on to
   * creation or reports the differences.
   */
  protected void checkJobsToCreate()
  {
    for (CmadJob job: _jobs)
    {
      // Incoming jobs replace the husks of existing jobs that share the IP number, so the ID map
      // built next holds the incoming data wherever both exist.
      _jobIpNumberMap.put(job.getJobNumber(), job);
    }
    // Rebuilt from the IP map, so it also holds existing-job husks. A husk whose CMAD ID is null
    // goes in under the null key, and when two jobs share an ID the later one wins.
    _jobIdMap = new HashMap<Integer, CmadJob>(_jobIpNumberMap.size());
    for (CmadJob job: _jobIpNumberMap.values())
    {
      _jobIdMap.put(job.getJobId(), job);
    }
    // Also sets the update status of each job that has none, which auto-create mode depends on
    // even though it ignores the results.
    DetailedComparisonResults comparisonResults = runComparisonWithCurrent();
    if (_autoCreateJobs)
    {
      // If we're in auto-create mode, we don't want to report results, we want to move ahead
      // and create what needs to be created
      sendDelayedCompletionMsg(CREATE_JOBS, new HashMap<String, Object>());
    }
    else
    {
      System.out.println("Sending mismatch results for display");
      HashMap<String, Object> params = new HashMap<String, Object> ();
      params.put("type", "cmad");
      params.put(DetailedModelComparisonManager.MISMATCH_RESULTS, comparisonResults);
      _dispatcher.acceptMsg(new AuroraMessage("CompleteComparisonProcessing", params));
    }
  }

  protected void transferConstraintsToNew()
  {
  }
  
  /**
   * True only for CREATE and UPDATE_FULL; any other status, or none, leaves the job's constraints
   * as they are.
   */
  protected boolean jobWillUpdateConstraints(CmadJob job)
  {
    if (job.getJobUpdateStatus() == null)
    {
      return false;
    }
    if (job.getJobUpdateStatus() != CmadJob.JobUpdateStatus.CREATE &&
        job.getJobUpdateStatus() != CmadJob.JobUpdateStatus.UPDATE_FULL)
    {
      return false;
    }
    return true;
  }

  /**
   * Removes the resource requirements and the constraints between incoming jobs from the existing
   * activities, so that they can be re-created from the import.
   */
  protected void removeConstraintsAndRsrcReqs()
  {
    if (_jobsCheckMode) return;
    
    // This maps Aurora IDs to CMAD objects
    Map<Identifier, CmadJob> incomingJobHash = new HashMap<Identifier, CmadJob>();
    List<BoeingJob> elementsToBeCleaned = new LinkedList<BoeingJob>();
    
    // Some of these jobs might not exist in the model yet
    for (CmadJob job : _jobIpNumberMap.values())
    {
      // Skips husks of existing jobs and jobs that have no Aurora ID yet; the latter have nothing
      // in the model to clean.
      if (job.getAuroraId() == null || !job.isIncludedInCurrentImport()) 
      {
        continue;
      }
      Identifier auroraId = job.getAuroraId();
      incomingJobHash.put(auroraId, job);
      ModelElement candidateToBeCleaned = _domainModel.getCoreElement(auroraId);
      if (candidateToBeCleaned != null && candidateToBeCleaned instanceof BoeingJob)
      {
        elementsToBeCleaned.add((BoeingJob) candidateToBeCleaned);
        _jobsRequiringComplexProperties.add(job);
      }
    }
    
    // Send messages in a loop after we've gathered everything, so we
    // aren't modifying the model mid-loop
    for (BoeingJob jobToClean : elementsToBeCleaned)
    {
      // The cast is not null-checked; a job without an "is frozen" value fails on unboxing.
      Boolean isFrozen = (Boolean) jobToClean.getPropertyValue("is frozen");
      // Frozen jobs keep their requirements, but their constraints are still thinned out below.
      if(!isFrozen)
      {
        removeResourceRequirements(jobToClean);
      }
      selectivelyRemoveConstraints(jobToClean, incomingJobHash);
    }
    
  }

  /**
   * Sends one destroy message per requirement element, tagged with the index of its combination.
   * No-op when the job has no requirement list.
   */
  protected void removeResourceRequirements(BoeingJob jobToClean)
  {
    List<ResourceCombination> requirements = jobToClean.getResourceRequirements();

    if (requirements == null)
    {
      return;
    }
    
    // We can safely destroy all of these requirements.  Each requirement is a different
    // header of a combination
    for (int ii = 0; ii < requirements.size(); ii++)
    {
      ResourceCombination combination = requirements.get(ii);
      if (combination.hasRequirements())
      {
        for (Identifier roe : combination.getRequirements())
        {
          HashMap<String, Object> params = new HashMap<String, Object>();
          params.put("resourceOptionElement", roe);
          // The index ii names the combination (option) the element belongs to; the receiver
          // depends on that position.
          params.put("whichOption", ii);
          sendMessage("GuiDestroyResourceOptionElement", params);
        }
      }
    }
  }

  /**
   * Capacity change constraints are always destroyed. Temporal ones are destroyed only when the
   * job on the other side is also in this import, because only then will the import re-create
   * them.
   */
  protected void selectivelyRemoveConstraints(BoeingJob jobToClean, Map<Identifier, CmadJob> incomingJobHash)
  {
    List<Identifier> existingConstraints = jobToClean.getConstraints();
    for (Identifier constraintId : existingConstraints)
    {
      ModelElement constraintEl = _domainModel.getCoreElement(constraintId);
      if (constraintEl == null || !(constraintEl instanceof Constraint))
      {
        continue;
      }
      Constraint constraint = (Constraint) constraintEl;
      
      boolean destroy = false;
      if (constraint instanceof CapacityChangeConstraint)
      {
        // Those always get specifically re-created, can safely destroy
        destroy = true;
      }
      else
      {
        Identifier first = constraint.getFirstElement();
        Identifier second = constraint.getSecondElement();
        // Picks the side that is not this job. If the first side is null, the first (null) is
        // looked up, and the map returns null for it.
        Identifier idToCheck = (first != null && first.equals(jobToClean.getId())) ? second : first;
        CmadJob otherJob = incomingJobHash.get(idToCheck);
        destroy = (otherJob != null);
      }

      if (destroy)
      {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("name", constraintId);
        sendMessage("GuiDestroyConstraint", params);
      }
    }
  }

  /**
   * Marks the jobs selected for creation and restricts further processing to them.
   * 
   * @param createList a list of CMAD IDs corresponding to the jobs that the UI queued up as selected for listing
   */
  protected void trySetJobCreationStatus(List<Integer> createList)
  {
    // Default case
    if (createList == null)
    {
      transferConstraintsToNew();
    }
    else
    {
      List<CmadJob> jobsToCreate = new ArrayList<CmadJob> (createList.size());
      for (Integer cmadId : createList)
      {
        CmadJob job = getJobById(cmadId);
        if (job == null)
        {
          continue;
        }
        job.setJobUpdateStatus(CmadJob.JobUpdateStatus.CREATE);
        jobsToCreate.add(job);
      }
      transferConstraintsToNew();
      // Replaces _jobs, so job creation and later steps handle only the selected jobs, while
      // _importedJobs still holds the full list.
      _jobs = jobsToCreate;
    }
  }

  /**
   * Builds comparison records for the UI. Jobs marked CREATE count as unmapped, all others are
   * keyed by their Aurora ID.
   */
  protected DetailedComparisonResults runComparisonWithCurrent()
  {
    DetailedComparisonResults comparisonResults = new DetailedComparisonResults();
    for (CmadJob job : _jobs)
    {
      if (!job.isUpdateStatusSet())
      { 
        // Statuses that are already set, such as the CREATE set for a selection, are not worked
        // out again.
        _extractor.determineJobStatus(job);
      }
      if (_autoCreateJobs)
      {
        continue;
      }
      
      ModelElement corrEl = null;
      if (job.getAuroraId() != null)
      {
        corrEl = _domainModel.getModelElement(job.getAuroraId());
      }
      CmadComparisonObject compObj = new CmadComparisonObject(job, corrEl, _jobIdMap, _domainModel);
      if (job.getJobUpdateStatus() == CmadJob.JobUpdateStatus.CREATE)
      {
        comparisonResults.addUnmappedComparison(compObj);
      }
      else
      {
        comparisonResults.addMappedComparison(job.getAuroraId(), compObj);
      }
    }
    
    return comparisonResults;
  }

  /**
   * {@inheritDoc}
   * 
   * Not used by this class.
   */
  @Override
  protected void createElement(HashMap<String, Object> properties)
  {
  }

  /**
   * Doesn't actually get recorded at the coordinator level...
   * 
   * @param oldJobs list of jobs cached from the existing activity model
   */
  public void setExistingJobs(List<CmadJob> oldJobs)
  {
    return;
  }

  /** 
   * @param importDef holds user specifications as to processing resource availabilities
   * @param resultInfo the record of results for the jobs being imported
   * @param jobs the jobs which we will definitely import
   * @param lineNumber the line number to be affected
   * @param knownRsrcStructure optional resource library, used for generating resource requirements
   * @param supplementalDataSource optional additional data source to be used for data lookup
   * @param autoCreateJobs true to create jobs automatically, false to only compare and report differences
   * @param skillCodeImport should we use the skill code instead of the actual labor category?
   * @param executionModeImport true if we're doing an execution import
   */
  public void initJobInfoExtraction(
      CmadTaskImportRequest importDef,
      CmadJobImportResults resultInfo,
      List<CmadJob> jobs, Integer lineNumber, 
      ResourceDefinitionModel knownRsrcStructure,
      JobDataManager supplementalDataSource,
      boolean autoCreateJobs,
      boolean skillCodeImport,
      boolean jobsCheckMode, String programName, boolean executionModeImport, boolean isSilentMode)
  {
    // Note that _processing is only cleared by the completion message, which
    // completeJobInfoExtraction sends delayed and a cancelled comparison sends directly.
    if (_processing)
    {
      System.out.println("Already processing CMAD jobs");
      return;
    }
    _processing = true;
    
    _silentMode = isSilentMode;
    
    _resultInfo = resultInfo;
    
    // Sent before the caches are reset, so listeners can prepare before any work is done.
    sendMessage(STARTING_EXTRACTION, new HashMap<String, Object>());
    System.out.println("Initializing Job Info Extraction -- ");

    // Clear out the caches so that no stale data is used when new objects are imported
    // over old ones.
    if (_jobIpNumberMap != null)
    {
      _jobIpNumberMap.clear();
    }

    if (_jobIdMap != null)
    {
      _jobIdMap.clear();
    }
    
    if (_existingJobs != null)
    {
      _existingJobs.clear();
    }
    
    _authorityRecord.clear();
    
    // Must come after the IP map is cleared, because it fills that map with husks of existing jobs
    // on the same line.
    cacheExistingJobInfo(lineNumber);
    
    _autoCreateJobs = autoCreateJobs;
    
    _createNewJobs = importDef.getCreateNewJobs();
    
    _jobsCheckMode = jobsCheckMode;
    
    _lineNumber = lineNumber;
    
    _executionModeImport = executionModeImport;
    
    if (_jobsCheckMode)
    {
      System.out.println("Importing in jobs check mode (" + (_executionModeImport ? "execution" : "normal") + ")");
    }
    
    _programName = programName;
    
    _idMap = new HashMap<>();

    _flowMap = new HashMap<Pair<Integer, String>, Identifier>();

    _elementMap = new HashMap<>();
    
    _knownRsrcModel = knownRsrcStructure;  // Known resources, used when checking requirements
    
    _convertToSkillLevel = skillCodeImport;
    
    // Uses _convertToSkillLevel and _knownRsrcModel, so it must follow the two assignments above.
    convertResourceRequirementsIfNec(jobs);
    
    _rsrcSets = new HashMap<String, Identifier>();
    
    _supplementalDataSource = supplementalDataSource;
    
    _createdRelationships = new HashSet<CmadJobRelationship> ();
    
    _extractor.initExtractionRound(_domainModel);
    
    _jobs = jobs;
    // A copy of the full list; _jobs may later be narrowed or replaced, but segment relations need
    // every imported job.
    _importedJobs = new ArrayList<CmadJob> (_jobs);
    // This is the list of all jobs which, either because they were changed, new, or are like-new,
    // need to have temporal constraints and resource requirements dealt with
    _jobsRequiringComplexProperties = new LinkedList<CmadJob>();
    
    // Last step: the rest of the import is driven by the delayed DONE_CREATING_FLOWS message.
    createFlows();
  }


  /**
   * Renames requirements to their skill-code resource and merges those that end up with the same
   * name. Example: two requirements of 2.0 and 3.0 that both convert to one name leave one
   * requirement of 5.0.
   */
  protected void convertResourceRequirementsIfNec(List<CmadJob> jobs)
  {
    for (CmadJob job : jobs)
    {
      // Aggregate requirements that convert to the same resource name
      List<CmadJobResourceRequirement> reqs = job.getCompositeRsrcRequirements();
      Map<String, List<CmadJobResourceRequirement>> changedReqs = new HashMap<String, List<CmadJobResourceRequirement>> ();
      for (CmadJobResourceRequirement req : reqs)
      {
        String originalRsrcName = req.getResourceName();
        String convertedRsrcName = getRsrcLookupName(originalRsrcName);
        // Requirements whose name does not change are never merged, even if they already use the
        // converted name.
        if (convertedRsrcName != null && !originalRsrcName.equals(convertedRsrcName))
        {
          req.setResourceName(convertedRsrcName);
          List<CmadJobResourceRequirement> convertedReqs = changedReqs.get(convertedRsrcName);
          if (convertedReqs == null)
          {
            convertedReqs = new ArrayList<CmadJobResourceRequirement> ();
            changedReqs.put(convertedRsrcName, convertedReqs);
          }
          convertedReqs.add(req);
        }
      }
      
      // Clean out the duplicates
      for (String convertedReqName : changedReqs.keySet())
      {
        List<CmadJobResourceRequirement> convertedReqs = changedReqs.get(convertedReqName);
        if (convertedReqs == null)
        {
          continue;
        }
        double totalQuant = 0.0;
        for (int ii = 0; ii < convertedReqs.size(); ii++)
        {
          totalQuant += convertedReqs.get(ii).getResourceAmountQuantity();
          // Removing from the base list while reading the composite list assumes both hold the
          // same requirement objects. The first one stays and receives the total.
          if (ii > 0) job.getRsrcRequirement().remove(convertedReqs.get(ii));
        }
        convertedReqs.get(0).setResourceAmountQuantity(totalQuant);
      }
    }
  }
  
  /**
   * When converting to skill level, walks up the known resource hierarchy to the first skill code resource.
   * 
   * @param rsrcName a base name
   * @return a name (either substitute from model or original) to use to look up the resource in the model
   */
  protected String getRsrcLookupName(String rsrcName)
  {
    if (_convertToSkillLevel && _knownRsrcModel != null)
    {
      // The walk starts with the resource itself, so a skill-code resource maps to its own name.
      for (ResourceDefinitionPacket rsrcPacket = _knownRsrcModel.getResourcePacket(rsrcName); rsrcPacket != null; rsrcPacket = rsrcPacket.getParent())
      {
        if (rsrcPacket.isSkillCodeRsrc())
        {
          return rsrcPacket.getResourceName();
        }
      }
      return rsrcName;
    }
    else
    {
      return rsrcName;
    }
  }

  /**
   * Reports the results; the busy flag is cleared when the delayed message arrives. Outside
   * jobs-check mode, "created new" is always true.
   */
  protected void completeJobInfoExtraction()
  {
    // The completion message is delayed to reduce the chance that a new run
    // interferes with this run's constraint/resource creation.
    
    Map<String, Object> params = new HashMap<String, Object>();
    params.put(EXTRACTION_RESULTS_PARAM, _resultInfo);
    params.put(CREATED_NEW_PARAM, (_jobsCheckMode ? _createNewJobs : true));
    sendDelayedCompletionMsg(COMPLETE_EXTRACTION, params);

    _extractor.completeExtractionRound();
  }

  /**
   * Flow creation is sent by the extractor; the delayed message lets those creations be handled
   * before the flow dates are set.
   */
  protected void createFlows()
  {
    _extractor.createFlows(_jobs);
    sendDelayedCompletionMsg(DONE_CREATING_FLOWS, new HashMap<String, Object> ());
  }

  /**
   * Fence dates need the supplemental data source; without it, new flows keep their dates.
   */
  protected void trySetFlowDates()
  {
    if (_supplementalDataSource == null) return;
    
    HashMap<Pair<Integer, String>, CsLn> newFlows = _extractor.getNewFlowHash();
    for (Pair<Integer, String> flow : newFlows.keySet())
    {
      // The lookup uses the line number from the CSLN value, not the one in the key; the key's
      // second part is the flow name.
      Identifier newFlow = lookupFlowByName(newFlows.get(flow).getLineNumber(), flow.getSecond(), false);
      if (newFlow == null) continue;
      CsLn controlLineDef = newFlows.get(flow);

      String controlStation = controlLineDef.getControlStation();
      Integer lineNumber = controlLineDef.getLineNumber();
      if (controlStation == null || lineNumber == null) continue;
      FenceDates fencing = _supplementalDataSource.getFenceDates(controlStation, lineNumber, _programName);
      if (fencing == null)
      {
        System.out.println("No fence dates available");
        continue;
      }
      setFenceDates(newFlow, fencing);
    }
  }
  
  /**
   * The fence start becomes the flow's early start date and the fence end its late end date.
   */
  protected void setFenceDates(Identifier flow, FenceDates fencing)
  {
    HashMap<String, Object> params = new HashMap<String, Object>();
    List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
    slotsChanged.add(new AttributeValue("early start date", fencing.getFenceStart()));
    slotsChanged.add(new AttributeValue("late end date", fencing.getFenceEnd()));
    params.put("name", flow);
    params.put("slotsChangedArray", slotsChanged);
    sendMessage("GuiEditFlow", params);
  }

  /**
   * Null when the job has no flow or the flow is missing; the line number property is cast without
   * a check.
   */
  protected Integer getLineNumber(BoeingJob job)
  {
    Identifier flowId = job.getFlow();
    if (flowId == null)  // Could happen if not created in flow
    {
      return null;
    }
    Flow flow = (Flow) _domainModel.getModelElement(flowId);
    if (flow == null)
    {
      return null;
    }

    return (Integer) flow.getPropertyValue("line number");
  }

  /**
   * Records every existing instance job as NOT_IN_IMPORT first; the extractor then changes the
   * status of the jobs it meets. In jobs-check mode the check flags are reset.
   */
  protected void createJobs()
  {
    Map<Pair<Integer, String>, BoeingJob> ipToActivityMap = new HashMap<Pair<Integer, String>, BoeingJob> ();
    for (ModelElement element : _domainModel.getElementsOfType("activity"))
    {
      if (element instanceof BoeingJob)
      {
        BoeingJob job = (BoeingJob) element;
        if (!job.getIsInstance()) 
        {
          continue;
        }
        // Cache for this round to get IDs and to set up initial state
        ipToActivityMap.put(new Pair<Integer, String> (getLineNumber(job), job.getIpNumber()), ((BoeingJob) element));
        // Create the result object, it'll report back whether this was judged to be changed or not
        _resultInfo.addResultInfo(new CmadJobUpdateInfo(job.getId(), job.getIpNumber(), CmadJobUpdateInfo.UpdateType.NOT_IN_IMPORT));
        if (_jobsCheckMode)
        {
          clearJobsCheckFlags(job);
        }
      }
    }
      
    initializeCsDeconflictionInfo(ipToActivityMap);
    
    System.out.println("Processing results for " + _jobs.size() + " jobs");
    // The extractor returns the jobs that still need work, and these replace _jobs.
    _jobs = _extractor.createJobs(_jobs, this);
    _jobsRequiringComplexProperties.addAll(_jobs);
    System.out.println(_jobs.size() + " jobs need completion processing");
    sendDelayedCompletionMsg(DONE_CREATING_JOBS, new HashMap<String, Object> ());
  }

  /**
   * Holds the velocity authority value each job had before clearJobsCheckFlags reset it, keyed by
   * the job's Aurora ID.
   */
  protected Map<Identifier, Boolean> _authorityRecord = new HashMap<Identifier, Boolean>();
  
  /**
   * Resets the jobs-check flags, and marks the job "not effective" until the import shows
   * otherwise. The authority flag is saved before it is cleared.
   */
  protected void clearJobsCheckFlags(BoeingJob job)
  {
    List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>(3);
    slotsChanged.add(new AttributeValue("new add", Boolean.valueOf(false)));
    slotsChanged.add(new AttributeValue("not authority unreleased", Boolean.valueOf(false)));
    slotsChanged.add(new AttributeValue("unreleased", Boolean.valueOf(false)));
    slotsChanged.add(new AttributeValue("not effective", Boolean.valueOf(true)));
    Boolean isAuthority = (Boolean) job.getPropertyValue("is velocity authority");
    _authorityRecord.put(job.getId(), isAuthority);
    slotsChanged.add(new AttributeValue("is velocity authority", Boolean.FALSE));
    // Goes through the extractor's utilities directly, not through sendActivityUpdate, so no
    // update status is recorded.
    _extractor._extractorUtilities.sendActivityUpdate(job.getId(), slotsChanged);
  }

  /**
   * Records, for jobs whose movement is checked and that already exist, the existing and the incoming
   * properties in the activity history, then queries for moved elements if there are any.
   */
  protected void initializeCsDeconflictionInfo(Map<Pair<Integer, String>, BoeingJob> ipToActivityMap)
  {
    ArrayList<CmadJob> dirtyJobs = new ArrayList<CmadJob> ();
    GenericModelDataWrapper modelDataWrapper = new GenericModelDataWrapper(_domainModel);
    ActivityCSHistory activityHistory = modelDataWrapper.getActivityHistory();
    for (CmadJob curJob : _jobs)  // Over all jobs that are currently attempting an import
    {
      if (curJob.checkMovement())
      {
        BoeingActivity existingActivity = ipToActivityMap.get(new Pair<Integer, String>(curJob.getLineNumber(), curJob.getJobNumber()));
        if (existingActivity != null)
        {
          Integer oldCmadId = (Integer) existingActivity.getPropertyValue("CMAD ID");
        
          // A mismatch is only logged; the job is still handled as the same activity.
          if (oldCmadId != null && oldCmadId.intValue() != -1 && oldCmadId.intValue() != curJob.getJobId().intValue())
          {
            System.out.println("WARNING! CMAD ID mismatch in movement check for " 
                + curJob.getJobNumber() + " (" + oldCmadId + " vs " + curJob.getJobId() + ")");
           
          }
          // This list is filled but not read later in the method.
          dirtyJobs.add(curJob);
          
          BoeingFlow existingActivityFlow = getFlowWithId(existingActivity.getFlow());
          
          PropertyMap currentPropMap = existingActivity.getPropertiesClone();
          GenericPropertyMap currentGenPropMap = new GenericPropertyMap(currentPropMap);
          currentGenPropMap.setDataOrigin(GenericPropertyMap.DATA_ORIGIN.EXISTING);
          
          JobAttributeExtractor extractor = new JobAttributeExtractor(new HashMap<>());
          
          List<AttributeValue> potentialPropList = extractor.extractAttributes(curJob);
          GenericPropertyMap potentialGenPropMap = new GenericPropertyMap(potentialPropList);
          potentialGenPropMap.setDataOrigin(GenericPropertyMap.DATA_ORIGIN.NEW);
          
          // History is skipped when the model has no history or the activity's flow is not a
          // BoeingFlow.
          if (activityHistory != null && existingActivityFlow != null)
          {
            activityHistory.addCmadIp(curJob.getJobNumber(), existingActivityFlow.getControlStation(), 
                curJob.getControlStation(), currentGenPropMap, potentialGenPropMap);
          }
        }
      }
    }
    
    // The query is sent when either origin has entries, so earlier VELOCITY moves also trigger it.
    if (activityHistory != null && 
        (!activityHistory.getIpSet(ActivityCSHistory.ORIGIN.CMAD).isEmpty() ||
            !activityHistory.getIpSet(ActivityCSHistory.ORIGIN.VELOCITY).isEmpty()))
    {
      sendMovedJobsQuery();
    }
  }

  private void sendMovedJobsQuery()
  {
    GenericModelDataWrapper modelDataWrapper = new GenericModelDataWrapper(_domainModel);
    ActivityCSHistory activityHistory = modelDataWrapper.getActivityHistory();

    AuroraMessage msg = new AuroraMessage("DomainQueryMovedElements");
    try
    {
      // A clone is sent so the receiver does not see later changes to the model's history. If
      // cloning fails, the live history is sent instead.
      activityHistory = (ActivityCSHistory) activityHistory.clone();
    }
    catch (CloneNotSupportedException e)
    {
      e.printStackTrace();
    }
    msg.setField("activityHistoryField", activityHistory);
    // Delayed for a fixed number of cycles, independent of the state of the rest of this process
    MessagingFacade.coreDispatcher().acceptMsg(new DelayForNCyclesMessage(msg, 7));
  }

  /**
   * Aurora IDs must be cached before the edits, since the edits are keyed by them.
   */
  protected void processNewJobs(Integer lineNumber)
  {
    cacheJobInfo(lineNumber);
    for (CmadJob job: _jobs)
    {
      tryComplexEdits(job);
    }
  }

  /**
   * Gathers the calendar and compatibility edits into one edit; nothing is sent when neither
   * applies.
   */
  protected void tryComplexEdits(CmadJob newJob)
  {
    HashMap<String, Object> params = new HashMap<String, Object>();
    List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();

    trySetCalendar(newJob, slotsChanged);
    
    trySetCompatibleActs(newJob, slotsChanged);
  
    if (slotsChanged.size() == 0) return;

    params.put(EditRule.ID_PROP, newJob.getAuroraId());
    params.put(EditRule.SLOTS_CHANGED_PROP, slotsChanged);
    params.put(EditRule.EDIT_CONTEXT_PROP, "import");
    // Import edits are sent unmarked.
    params.put("mark edits", Boolean.FALSE);
    sendMessage("GuiEditActivity", params);
  }

  /**
   * Uses the same name rules as compileMissingCalendars, so calendars created earlier in the round
   * are found here.
   */
  protected void trySetCalendar(CmadJob newJob, List<AttributeValue> slotsChanged)
  {
    Identifier calendar = findJobCalendar(newJob);
    if (calendar != null)
    {
      AttributeValue calAtt = new AttributeValue("supplemental temporal constraints", calendar);
      slotsChanged.add(calAtt);
    }
  }

  protected Identifier findJobCalendar(CmadJob job)
  {
    String calName = getCalendarName(job);
    if (calName == null) return null;

    Identifier calId = findCalendarByName(calName, true);
    return calId;
  }
  
  protected void trySetCompatibleActs(CmadJob newJob, List<AttributeValue> slotsChanged)
  {
    List<CmadCompatibleJob> compatibleJobs = newJob.getCompatibleJobs();
    if (compatibleJobs == null || compatibleJobs.size() == 0) return;
    
    // A list of pairs of the compatible activity and whether the compatibility is forced
    List<Pair<Identifier, Boolean>> compatJobList = new ArrayList<Pair<Identifier, Boolean>> (compatibleJobs.size());
    for (CmadCompatibleJob compatJobInfo : compatibleJobs)
    {
      // Compatible jobs are found by CMAD ID among the jobs of this round. Unknown ones are logged
      // and skipped, and an empty result sends nothing.
      CmadJob compatJob = _jobIdMap.get(compatJobInfo.getCompatibleJobId());
      if (compatJob == null)
      {
        System.out.println("Could not find compatible job " + compatJobInfo.getCompatibleJobId());
        continue;
      }
      // The Aurora ID may still be null if the compatible job was not created.
      compatJobList.add(new Pair<Identifier, Boolean>(compatJob.getAuroraId(), compatJobInfo.isForcedCompat()));
    }
    if (compatJobList.size() == 0) return;
    
    AttributeValue calAtt = new AttributeValue("compatible activities", compatJobList);
    slotsChanged.add(calAtt);
   
  }

  /**
   * Matches incoming jobs to existing instance jobs on the given line by IP number and stores
   * their Aurora IDs. Incoming jobs with no match are left unchanged.
   */
  protected void cacheJobInfo(Integer lineNumber)
  {
    HashMap<String, BoeingJob> jobsByIp = new HashMap<String, BoeingJob>();

    // First pass through, list of existing
    List<ModelElement> elements = _domainModel.getElementsOfType("activity");
    for (ModelElement el : elements)
    {
      if (existingJobOfInterest(lineNumber, el))
      {
        String ip = ((BoeingJob) el).getIpNumber();
        if (ip != null) 
        {
          // With duplicate IP numbers on the line, the last activity seen wins.
          jobsByIp.put(ip, (BoeingJob) el);
        }
      }
    }
    
    // Second pass is through entire new list of CMAD jobs
    for (CmadJob job : _jobs)
    {
      BoeingJob auroraJob = jobsByIp.get(job.getJobNumber());
      if (auroraJob == null) continue; // Newly added, don't worry about it
      Integer cmadId = auroraJob.getCmadJobId();
      // A CMAD ID mismatch is only logged; the match by IP number still stands.
      if (cmadId != null && cmadId.intValue() != -1 && cmadId.intValue() != job.getJobId().intValue())
      {
        System.out.println("WARNING! CMAD ID mismatch for "
            + auroraJob.getIpNumber());
      }

      Identifier id = auroraJob.getId();
      if (id == null)
      {
        System.out.println("WARNING: could not find aurora obj for "
            + job.getJobNumber());
      }
      cacheJobInfo(job, id);
    }
  }

  protected void cacheJobInfo(CmadJob newJob, Identifier jobId)
  {
    newJob.setAuroraId(jobId);
    _jobIpNumberMap.put(newJob.getJobNumber(), newJob);
    CmadJobUpdateInfo updateInfo = _resultInfo.getResultInfo(newJob.getJobNumber());
    if (updateInfo != null)
    {
      updateInfo.setInternalId(jobId);
    }
  }

  /**
   * True for instance jobs whose flow's line number equals the given one. A null line number never
   * matches.
   */
  protected boolean existingJobOfInterest(Integer lineNumber, ModelElement actEl)
  {
    if ((actEl instanceof BoeingJob)
        && ((BoeingJob) actEl).getIsInstance())
    {
      BoeingJob job = (BoeingJob) actEl;
      Identifier flowId = job.getFlow();
      // The job's flow is assumed to exist; a job without a flow element fails here on null.
      ModelElement flowEl = _domainModel.getCoreElement(flowId);
      Integer currLineNumber = (Integer) flowEl
          .getPropertyValue("line number");
      if (currLineNumber != null && currLineNumber.equals(lineNumber))
      {
        return true;
      }
      return false;
    }
    return false;
  }

  /**
   * Fills the IP map and _existingJobs with husks of jobs already on this line, marked not fresh
   * and not in the import, so the comparison can see them.
   */
  protected void cacheExistingJobInfo(Integer lineNumber)
  {
    List<ModelElement> activities = _domainModel.getElementsOfType("activity");
    _existingJobs = new ArrayList<CmadJob>(activities.size());
    Map<String, Integer> ipHash = new HashMap<String, Integer>();
    for (ModelElement actEl : activities)
    {

      if (existingJobOfInterest(lineNumber, actEl))
      {
        BoeingJob job = (BoeingJob) actEl;
        String ipNumber = job.getIpNumber();
        if (ipNumber == null || ipNumber.isBlank())
        {
          continue;
        }
        // The map starts empty for each round, so a hit here can only be an earlier activity of
        // this same loop.
        if (_jobIpNumberMap.get(ipNumber) != null)
        {
          // Duplicate IP number; keep the first one found
          Integer prevId = ipHash.get(ipNumber);
          boolean keepFirst = true;
          // Only the first activity with a given IP number becomes a husk; the later ones are
          // skipped after the warning.
          CmadJob husk = _jobIpNumberMap.get(ipNumber);
          System.out.println("WARNING: found duplicate for IP Number "
              + ipNumber
              + "; "
              + job.getCmadJobId()
              + " vs. "
              + husk.getJobId()
              + " - keeping " + husk);
          continue;
        }

        // Collection of old CMAD jobs, needed so that the
        // comparison can use this data
        CmadJob existingJobHusk = new CmadJob();
        existingJobHusk.setJobNumber(job.getIpNumber());
        existingJobHusk.setJobId(job.getCmadJobId());
        existingJobHusk.setAuroraId(job.getId());
        // We don't really want to go modifying this stuff,
        // we're mainly just filling in holes so that the comparison
        // works smoothly.
        existingJobHusk.setIsFresh(false); 
        existingJobHusk.setIncludedInCurrentImport(false);
        _jobIpNumberMap.put(ipNumber, existingJobHusk);
        ipHash.put(ipNumber, job.getCmadJobId());
        _existingJobs.add(existingJobHusk);

      }
    }
  }

  /**
   * Goes through all jobs requiring complex properties and sends the creation of their temporal
   * constraints and capacity change constraints.
   */
  protected void createConstraints()
  {
    System.out.println("Checking constraints for " + _jobsRequiringComplexProperties.size() + " jobs");
    for (CmadJob job : _jobsRequiringComplexProperties)
    {
      createTemporalConstraints(job.getRelationships());

      createCapacityChangeConstraints(job.getCapacityChangeConstraints());

      // It's not new anymore!
      job.setIsFresh(false);
      // Clears both flags after the constraints are sent; later lookups treat the job as existing.
      job.setIsNew(false);
    }
    System.out.println("Sent creations for "
        + _createdRelationships.size() + " relationships");
  }

  /**
   * Sets the primary job of segment jobs from the CSLN primary job relationships, and also copies
   * actual start, actual end and job status from the primary jobs to their segments.
   * <b>Requires the entire set of jobs to process</b>.
   */
  protected void createJobSegmentRelations()
  {
    System.out.println("Creating segment relations for " + _importedJobs.size() + " jobs");
    for (CmadJob job : _importedJobs)
    {
      Integer primaryJob = job.getPrimaryJobId();
      if (primaryJob != null)
      {
        Identifier primaryId = getAuroraIdByJobId(primaryJob);
        if (primaryId == null)
        {
          System.out.println("No job found for primary job ID " + primaryJob);
          continue;
        }
        BoeingJob primary = (BoeingJob) _domainModel.getModelElement(primaryId);
        try
        {
          // Edits go straight through the rule action handler, not through messages, so they take
          // effect at once. Domain errors are printed and the loop goes on.
          EditUtilities.editActivity((SchedulingRuleActionHandler) _domainModel.getCurator().getActionHandler(),
              job.getAuroraId(), "primary job", primaryId);
        }
        catch (DomainException e)
        {
          e.printStackTrace();
        }
      }
    }
    // Second pass needs to be across all jobs
    for (CmadJob job : _importedJobs)
    {
      ModelElement actEl = _domainModel.getModelElement(job.getAuroraId());
      if ((actEl instanceof BoeingJob)
          && ((BoeingJob) actEl).getIsInstance())
      {
        // Reads the model after the first pass, so segment links set there are already visible.
        List<Identifier> segments = ((BoeingJob) actEl).getSplitAssocSegments();

        if (segments == null || segments.size() == 0) continue;
        BoeingJob primaryJob = (BoeingJob) actEl;
        List<AttributeValue> actuals = new ArrayList<AttributeValue>();
        actuals.add(new AttributeValue("actual start", primaryJob.getActualStart()));
        actuals.add(new AttributeValue("actual end", primaryJob.getActualEnd()));
        actuals.add(new AttributeValue("job status", primaryJob.getJobStatus()));

        for (Identifier segmentId : segments)
        {
          // Segments that are null or no longer in the model are skipped.
          if (segmentId == null || !_domainModel.hasModelElement(segmentId)) continue;
          try
          {
            EditUtilities.editActivity((SchedulingRuleActionHandler) _domainModel.getCurator().getActionHandler(),
                segmentId, actuals);
          }
          catch (DomainException e)
          {
            e.printStackTrace();
          }
        }
      }
    }

  }

  /**
   * Shows one warning that lists each job (by IP number) and the resource it was missing. It is
   * silent when nothing was skipped.
   */
  protected void notifyUserOfConstraintProblems()
  {
    if (_capacityConstraintFailures == null || _capacityConstraintFailures.size() <= 0)
    {
      return;
    }

    StringBuilder directions = new StringBuilder();
    directions.append("Not all capacity change constraints could be created\n");
    directions.append("because there were some necessary resources missing.\n");
    directions.append("Skipped constraints include the following:\n");
    for (Pair<String, String> probPair : _capacityConstraintFailures)
    {
      directions.append("\t" + probPair.getFirst() + " / " + probPair.getSecond() + "\n");
    }
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("windowTitle", "Capacity Change Import Exception");
    params.put("directions", directions.toString());

    _dispatcher.acceptMsg(new AuroraMessage("DisplayWarning", params));
  }
  
  /**
   * Creation of constraints between control stations is currently skipped.
   */
  protected void createInterCSConstraints()
  {
  }
  
  /**
   * Creates the temporal constraints of the job whose two sides belong to different flows,
   * unless a matching constraint already exists.
   * 
   * @param job the CMAD job whose relationships are examined
   */
  protected void tryCreateInterCSConstraints(CmadJob job)
  {
    Set<CmadJobRelationship> relations = job.getRelationships();
    for (CmadJobRelationship relation : relations) 
    {
      Identifier first = getAuroraIdByJobId(relation.getJobId());
      Identifier second = getAuroraIdByJobId(relation.getRelatedJobID());
      if (isInterCSConstraint(first, second))
      {
        createTemporalConstraint(relation, true);
      }
    }    
  }

  /**
   * @param first Aurora ID of the element on the left in a temporal relationship
   * @param second Aurora ID of the element on the right
   * @return true if neither side is null and the two belong to different flows
   */
  protected boolean isInterCSConstraint(Identifier first, Identifier second)
  {
    // A null side is reported as an error and counts as not crossing flows.
    if (first == null || second == null)
    {
      System.out.println("ERROR: IDs should not be null at this point");
      return false;
    }
    else
    {
      Identifier flow1 = getFlow(first);
      Identifier flow2 = getFlow(second);
      if ((flow1 == null || flow2 == null) || flow1.equals(flow2))
      {
        return false;
      }
      return true;
    }
  }

  /**
   * Null when the element is not an Activity.
   */
  protected Identifier getFlow(Identifier el)
  {
    ModelElement el1 = _domainModel.getModelElement(el);
    if (!(el1 instanceof Activity)) { return null; }
    Activity act = (Activity) el1;
    return act.getFlow();
  }

  protected BoeingFlow getFlowWithId(Identifier flowId)
  {
    ModelElement flowEl = _domainModel.getModelElement(flowId);
    if (!(flowEl instanceof BoeingFlow))
    {
      return null;
    }
    return (BoeingFlow) flowEl;
  }

  /**
   * Loop through provided collection and create all constraints
   * that have not yet been created.
   * 
   * @param relations relationship data
   */
  protected void createTemporalConstraints(Set<CmadJobRelationship> relations)
  {
    for (CmadJobRelationship relation : relations)
    {
      createTemporalConstraint(relation, false);
    }
  }

  /**
   * A relation is created at most once per round: both the round's set and the relation's own flag
   * are checked. Nothing is sent when a side or the relation text is missing.
   */
  protected void createTemporalConstraint(CmadJobRelationship relation, boolean checkIfNew)
  {
    boolean relationshipAlreadyCreated = _createdRelationships.contains(relation); 
    if (relationshipAlreadyCreated) 
    { 
      return; 
    }
    if (relation.hasBeenCreated())
    {
      if (!relationshipAlreadyCreated)
      {
        System.out.println("WARNING: relationship map and relation.hasBeenCreated disagree");
      }
      return;
    }
    if (relationshipAlreadyCreated)
    {
      System.out.println("Relation not marked as created, but in map - should only happen in single-IP import mode");
    }    

    Identifier first = getAuroraIdByJobId(relation.getJobId());
    Identifier second = getAuroraIdByJobId(relation.getRelatedJobID());
    String rel = relation.getInterpretedRelationshipString();
    String qualifier = relation.getInterpretedQualifierString();
  
    if (checkIfNew && constraintExists(first, second, rel))
    {
      return;
    }
    
    if (first != null && second != null && rel != null)
    {
      // Recorded before sending, so a repeat call that arrives before the slow creation is done
      // does not create a duplicate.
      _createdRelationships.add(relation);  // start tracking it *before* we create the constraint, because creation can take quite some time
      List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>(2);
      String cmadNotes = relation.getNotesAboutTheRelationship();
      ExtendedConstraintNotes detailedNotes = splitIntoExtendedConstraintNotes(cmadNotes);
      slotsChanged.add(new AttributeValue("justification", detailedNotes._justification));
      slotsChanged.add(new AttributeValue("note", detailedNotes._notes));
      slotsChanged.add(new AttributeValue("max offset", detailedNotes._maxOffset));
      slotsChanged.add(new AttributeValue("bridging constraint", Boolean.valueOf(relation.isBridgingConstraint())));
      // Soft relationships get a lower importance
      double importance = (relation.isHardRelationship() ? 1.0 : 0.8);
      // The Aurora constraint is created with the sides swapped: the related job comes first and
      // the job itself second.
      createTemporalConstraint(second, first, rel, qualifier, relation.getOffset(), importance, slotsChanged);
      relation.setHasBeenCreated(true);
    }
  }
  
  /**
   * Splits CMAD notes of the form "Max Offset: 48; Justification: X; Notes: Y" into a max offset
   * of 2.0 days, justification X and notes Y. Text that does not split into two parts goes into
   * the justification whole.
   */
  protected ExtendedConstraintNotes splitIntoExtendedConstraintNotes(String cmadNotes)
  {
    ExtendedConstraintNotes extendedNotes = new ExtendedConstraintNotes();
    
    if (cmadNotes == null)
    {
      return extendedNotes;
    }
    
    // Deal with "Notes:" with no notes following, versus the
    // common case of two actual separated halves of info
    String[] noNoteContingency = new String[]{cmadNotes.replace("; Notes:", ""), ""};
    
    // A trailing "; Notes:" means empty notes. Removing it leaves the first half, paired with
    // empty notes, so the split below still yields two parts.
    String[] bits = (cmadNotes.endsWith("; Notes:") ? noNoteContingency : cmadNotes.split("; Notes: "));
    
    if (bits.length == 2)
    {
      if (bits[0].startsWith("Max Offset:"))
      {
        String[] maxOffsetAndJustification = bits[0].split("; Justification: ");
        String maxOffset = maxOffsetAndJustification[0].replace("Max Offset: ", "");
        // An offset that cannot be parsed is logged and left null; the justification is still
        // kept.
        if (!AuroraUtil.isDouble(maxOffset))
        {
          System.out.println("WARNING: could not parse max offset " 
              + maxOffset + " from " + cmadNotes);
        }
        else
        {
          Double maxOffsetHours = Double.parseDouble(maxOffset);
          // The offset is given in hours, so 48 hours becomes 2.0 days.
          extendedNotes._maxOffset = maxOffsetHours / 24.0;  // Remember that Aurora max offsets are in fractional days!!!
        }
        if (maxOffsetAndJustification.length > 1)
        {
          extendedNotes._justification = maxOffsetAndJustification[1]; 
        }
      }
      else 
      {
        String justification = bits[0];
        // Removes the label wherever it appears in the text, not only at the start.
        justification = justification.replace("Justification: ", "");
        extendedNotes._justification = justification;
      }
      extendedNotes._notes = bits[1];
      return extendedNotes;
    }
    
    extendedNotes._justification = cmadNotes;  // Just to be sure that the CMAD notes will be stashed somewhere,
    // even if it's not clean
    return extendedNotes;
  }
  
  /**
   * Holder for the parts parsed out of the CMAD relationship notes.
   */
  protected static class ExtendedConstraintNotes
  {
    String _notes;
    String _justification;
    Double _maxOffset;
  }
  
  /**
   * Checks whether the first job already has a temporal constraint with the given relation
   * to the second job.
   * 
   * @param job1 one of the jobs associated with the relationship
   * @param job2 the other job among those two
   * @param rel the relationship associated with the constraint
   * @return true if there's already a matching constraint
   */
  protected boolean constraintExists(Identifier job1, Identifier job2, String rel)
  {
    // job1 is cast to BoeingJob and is assumed to be in the model.
    BoeingJob refJob = (BoeingJob) _domainModel.getModelElement(job1);
    List<Identifier> constraintIds = refJob.getConstraints();
    if (constraintIds == null) return false;
    for (Identifier constraintId : constraintIds)
    {
      if (isConstraint(constraintId, job2, rel))
      {
        return true;
      }
    }
    return false;
  }
  
  /**
   * @param cId potential constraint
   * @param job2 the other job that we've constrained the job we're examining to
   * @param rel the relation the constraint should have
   * @return true if the constraint is a temporal constraint to job2 with the given relation
   */
  protected boolean isConstraint(Identifier cId, Identifier job2, String rel)
  {
    // Every ID in the job's constraint list is assumed to name an existing Constraint that has a
    // second element.
    Constraint constraint = (Constraint) _domainModel.getModelElement(cId);
    if (constraint.getSecondElement().equals(job2))
    {
      // Only a temporal constraint to job2 with the same relation counts as a match.
      if (!(constraint instanceof TemporalConstraint) || !((TemporalConstraint) constraint).getRelation().equals(rel))
      {
        return false;
      }
      return true;
    }
    return false;
  }
  
  /**
   * @param relations Capacity change constraint information that was parsed out of the input flat file
   */
  protected void createCapacityChangeConstraints(List<CmadCapacityChangeConstraint> relations)
  {
    // Note that we use the resource cache here, not the resource set cache
    initCacheForType("resource");
    for (CmadCapacityChangeConstraint relation : relations)
    {
      createCapacityChangeConstraint(relation);
    }
  }
  
  protected void createCapacityChangeConstraint(CmadCapacityChangeConstraint relation)
  {
    Identifier first = getAuroraIdByJobId(relation.getJobId());
    Identifier targetId =  findResourceByName(relation.getResourceName(), false);
    // A missing resource is recorded for the user warning, and the constraint is skipped below.
    if (targetId == null)
    {
      System.out.println("\tCould not find resource " + relation.getResourceName() + "; will not create constraint");
      cacheCapacitySkipInfo(first, relation.getResourceName());
    }
    String changePoint = relation.getChangePoint();
    Double quantity = relation.getResourceChangeQuantity();

    // All four parts are required; the log line lists each one that is missing.
    if (first != null && targetId != null && changePoint != null && quantity != null)
    {
      createCapacityChangeConstraint(first, targetId, changePoint, quantity);
    } 
    else
    {
      System.out.println("\tCould not create constraint because"
          + ((first == null) ? " first element is null" : "")
          + ((targetId == null) ? " target resource is null" : "")
          + ((changePoint == null) ? " changePoint is null" : "")
          + ((quantity == null) ? " quantity is null" : ""));
    }
  }

  /**
   * Skips are recorded only for jobs that are in the model; the list is created on first use.
   */
  protected void cacheCapacitySkipInfo(Identifier first, String resourceName)
  {
    ModelElement firstEl = _domainModel.getModelElement(first);

    if (firstEl == null || !(firstEl instanceof BoeingJob))
    {
      System.out.println("Encountered unexpected type for capacity constraint first " + first);
      return;
    }

    if (_capacityConstraintFailures == null)
    {
      _capacityConstraintFailures = new ArrayList<Pair<String, String>>();
    }
    String ipNumber = ((BoeingJob) firstEl).getIpNumber();
    Pair<String, String> missingPair = new Pair<String, String>(ipNumber, resourceName);
    _capacityConstraintFailures.add(missingPair);
  }

  /**
   * Null for unknown CMAD IDs, and also for jobs not yet in the model.
   */
  protected Identifier getAuroraIdByJobId(Integer jobId)
  {

    CmadJob job = _jobIdMap.get(jobId);
    if (job == null)
    {
      return null;
    }
    return job.getAuroraId();
  }

  protected void checkResourceRequirements()
  {
    processResourceRequirements(false, true, false);
  }

  /**
   * Sends one calendar creation for each distinct calendar name that is used but missing.
   */
  protected void createMissingCalendars()
  {
    HashMap<String, List<Pair<Double, Double>>> missingCals = compileMissingCalendars();
    for (String calName : missingCals.keySet())
    {
      createCalendar(calName, missingCals.get(calName));
    }
  }

  protected void createCalendar(String name, List<Pair<Double, Double>> shifts)
  {
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("name", name);
    params.put("description", "Automatically generated calendar to cover shift structure: " + shifts);
    params.put("shifts", shifts);
    sendMessage("GuiCreateCalendar", params);
  }

  /**
   * Goes through the jobs, grabs associated calendars.
   * Ones that don't exist yet are returned in the map keyed by calendar name (lookup is by name),
   * associated with the shift information for the calendar that needs to be created.
   * 
   * @return map of missing calendar names to their shifts
   */
  protected HashMap<String, List<Pair<Double, Double>>> compileMissingCalendars()
  {
    HashMap<String, List<Pair<Double, Double>>> missingMap = new HashMap<String, List<Pair<Double, Double>>> ();
    for (CmadJob job : _jobs)
    {
      String calName = getCalendarName(job);
      // Each name is handled once; the shifts come from the first job that uses the name.
      if (calName == null || missingMap.get(calName) != null) continue;
      Identifier calId = findCalendarByName(calName, false);
      if (calId == null)
      {
        List<Pair<Double, Double>> calTimes = getBaselineCorrectedCalendarHourDef(job);
        missingMap.put(calName, calTimes);
      }
    }

    return missingMap;
  }
  
  /**
   * The calendars get tied to a particular baseline when you create them.
   *  
   * @param job the CMAD job
   * @return the calendar hour definition of the job
   */
  protected List<Pair<Double, Double>> getBaselineCorrectedCalendarHourDef(CmadJob job)
  {
    List<Pair<Double, Double>> calTimes = getCalendarHourDef(job);
    
    // The baseline is stored in seconds: 21600 seconds is 6.0 hours.
    Number baselineSecs =  (Number) _domainModel.getGlobal("calendarBaseline");
    if (baselineSecs == null)
    {
      baselineSecs = 0.0;
    }
    double baselineHours = baselineSecs == null ? 0.0 : baselineSecs.doubleValue() / 60.0 / 60.0;

    List<Pair<Double, Double>> baselinedCalTimes = new ArrayList<Pair<Double, Double>>();
    for (Pair<Double, Double> shift : calTimes)
    {
      List<Pair<Double, Double>> splitShifts = trySplitShift(shift, baselineHours);
      for (Pair<Double, Double> splitShift : splitShifts)
      {
        addBaselineCorrectedShift(baselinedCalTimes, splitShift, baselineHours);
      }
    }
    
    return baselinedCalTimes;
  }
  
  /**
   * Splits a shift that crosses the baseline hour. With baseline 6, the pair (4, 8) becomes (4, 6)
   * and (6, 8). Other shifts come back unchanged, as a list of one.
   */
  protected List<Pair<Double, Double>> trySplitShift(Pair<Double, Double> shift, Double dayBaseline)
  {
    List<Pair<Double, Double>> correctedShift = new ArrayList<Pair<Double, Double>> (2);

    // Split up the shift if it takes us across the baseline 
    if (shift.getFirst() < dayBaseline && shift.getSecond() > dayBaseline) 
    {
      correctedShift.add(new Pair<Double, Double> (shift.getFirst(), dayBaseline));
      correctedShift.add(new Pair<Double, Double> (dayBaseline, shift.getSecond()));
    }
    else
    {
      correctedShift.add(shift);
    }
    
    return correctedShift;
  }
  
  /**
   * Moves the shift a day forward when it ends before the baseline, or a day back when the
   * baseline is negative and the shift starts after 24 plus the baseline. Example: baseline 6 and
   * (2, 4) give (26, 28).
   */
  protected void addBaselineCorrectedShift(List<Pair<Double, Double>> allShifts, Pair<Double, Double> newShift, Double dayBaseline)
  {
    Pair<Double, Double> correctedShift = newShift;

    // If the baseline is later on in the day than the second half of the shift, add 24 to the shift 
    if (dayBaseline > newShift.getSecond())
    {
      correctedShift = new Pair<Double, Double>(newShift.getFirst() + 24.0,
          newShift.getSecond() + 24.0);
    }
    // If the baseline is negative and the first half of the shift occurs after the baseline, subtract
    // 24 from the shift
    if (dayBaseline < 0.0 && newShift.getFirst() > (24.0 + dayBaseline))
    {
      correctedShift = new Pair<Double, Double>(newShift.getFirst() - 24.0,
          newShift.getSecond() - 24.0);
      // No need to check the second point -- should've been taken care of in splitting
    }
    
    allShifts.add(correctedShift);
  }

  protected Identifier findCalendarByName(String calName, boolean errorIfNotFound)
  {
    return findElement(calName, "calendar", errorIfNotFound);
  }
  
  /**
   * Only the cached resources are searched, so initCacheForType("resource") must have run first.
   */
  protected Identifier findResourceByName(String rsrcName, boolean errorIfNotFound)
  {
    Identifier id =  tryGetCachedElement(rsrcName, "resource");
    return id;
  }

  /**
   * Name is "DAYLIGHT_START_END". A job with the default 0000_2400 window and no daylight hours
   * needs no calendar and gets null. A full-day window with daylight hours uses the daylight
   * calendar itself, for example "DAY".
   */
  protected String getCalendarName(CmadJob job)
  {
    String daylight = job.getDaylightHours();
    if (daylight == null || daylight.equals("NONE"))
    {
      daylight = null;
    }
    String basis = (daylight == null ? "" : daylight + "_");

    String intStart = getJobIntervalStart(job);
    String intEnd = getJobIntervalEnd(job);
    String calName = basis + intStart + "_" + intEnd;
    if (calName.equals(DEFAULT_CAL_NAME))  // If it's 0000-2400 there's no need for this calendar
    {
      return null;
    }
    else if (calName.endsWith(DEFAULT_CAL_NAME))
    {
      // If the interval covers the whole day, just use the "parent" daylight hours
      return daylight;
    }
    return calName;
  }

  /**
   * Gets the hour definition to be associated with this job's hour interval.
   * It's a List of Pairs of Doubles where each Pair represents a shift.
   * The Doubles represent hour and duration, respectively
   * 
   * @param job the CMAD job
   * @return the shifts of the job's calendar
   */
  protected List<Pair<Double, Double>> getCalendarHourDef(CmadJob job)
  {
    List<Pair<Double, Double>> hourDef = new ArrayList<Pair<Double, Double>>(2);

    double dayIntervalStart = 0.0;
    double dayIntervalEnd = 24.0;
    Pair<Double, Double> dayInterval = getDayInterval(job);
    if (dayInterval != null)
    {
      dayIntervalStart = dayInterval.getFirst().doubleValue();
      dayIntervalEnd = dayInterval.getFirst().doubleValue() + dayInterval.getSecond().doubleValue();
      if (dayIntervalStart >= dayIntervalEnd)
      {
        // A window that ends at or before its start goes past midnight. NIGHT 17 with length 14
        // runs 17 to 31.
        dayIntervalEnd += 24.0;
      }
    }
    // Any interval is defined as an intersection of the window in question and the working shift.
    double intervalStart = convertStringToHours(getJobIntervalStart(job));
    double intervalEnd = convertStringToHours(getJobIntervalEnd(job));
    if (intervalStart >= intervalEnd)
    {
      // 2200-0600 becomes 22 to 30.
      intervalEnd += 24.0;
    }

    // If our intervals don't overlap at all, we don't care.  No possible assignment window
    Pair<Double, Double> primaryOverlap = getOverlap(dayIntervalStart, dayIntervalEnd, intervalStart, intervalEnd);

    // Figure out where the window wraps around the end of the day
    Pair<Double, Double> wraparoundIntersection = null;
    // Only the part of the window past hour 24 can wrap into the early hours of the same day.
    if (intervalEnd > dayIntervalEnd)
    {
      // If it's an early morning shift:
      wraparoundIntersection = getWraparoundInterval(intervalEnd, dayIntervalStart, dayIntervalEnd);
    }
    else
    {
      // If it's an afternoon shift
      wraparoundIntersection = getWraparoundInterval(dayIntervalEnd, intervalStart, intervalEnd);
    }

    // The wraparound part comes first, so the earliest part is first in the list
    if (wraparoundIntersection != null)
    {
      hourDef.add(wraparoundIntersection);
    }

    if (primaryOverlap != null)
    {
      hourDef.add(primaryOverlap);
    }

    // If nothing starts at zero, put in a zero-length shift at the start
    if (hourDef.size() == 0 || hourDef.get(0).getFirst() != 0.0)
    {
      // The calendar must start at hour 0, so a zero-length shift goes first when needed; a list
      // that would be empty becomes [(0,0)].
      hourDef.add(0, new Pair<Double, Double>(0.0, 0.0));
    }
    return hourDef;
  }

  /**
   * Returns (start, length) of the overlap, or null when the intervals only touch or do not meet.
   * Example: 7-17 and 6-14 give (7, 7).
   */
  protected Pair<Double, Double> getOverlap(double i1Start, double i1End, double i2Start, double i2End)
  {
    double maxIntervalStart = Math.max(i1Start, i2Start);
    double minIntervalEnd = Math.min(i1End, i2End);
    if (minIntervalEnd < maxIntervalStart) minIntervalEnd = maxIntervalStart;
    double duration = minIntervalEnd - maxIntervalStart;
    System.out.println("Overlap of " + i1Start + "-" + i1End + " and " + i2Start + "-" + i2End + " is " 
        + maxIntervalStart + "-" + minIntervalEnd);
    if (duration == 0.0) return null;
    return new Pair<Double, Double>(maxIntervalStart, duration);
  }

  protected Pair<Double, Double> getWraparoundInterval(double wraparoundEnd, double mainStart, double mainEnd)
  {
    // Moves the end back by one day; 30 becomes 6, which is then intersected with the main window
    // from hour 0.
    wraparoundEnd = wraparoundEnd - 24.0;
    // This could happen in case where main day portion ends
    // at midnight
    if (wraparoundEnd <= 0.0) return null;
    return getOverlap(0.0, wraparoundEnd, mainStart, mainEnd);
  }

  protected Pair<Double, Double> getDayInterval(CmadJob job)
  {
    String dayHours = job.getDaylightHours();

    if (dayHours == null || "NONE".equals(dayHours))
    {
      return null;
    }
    if (DAY_CAL.equals(dayHours))
    {
      Pair<Double, Double> realDay = tryGetRealInterval(DAY_CAL);
      if (realDay != null)
      {
        return realDay;
      }
      // Falls back to 7 to 17 when no real DAY calendar exists: start 7, length 10.
      return new Pair<Double, Double>(DEFAULT_DAY_START, DEFAULT_DAY_END - DEFAULT_DAY_START);
    }
    if (NIGHT_CAL.equals(dayHours))
    {
      Pair<Double, Double> realNight = tryGetRealInterval(NIGHT_CAL);
      if (realNight != null) 
      {
        return realNight;
      }
      // Take the default day shift and turn it around as nights
      return new Pair<Double, Double>(DEFAULT_DAY_END, 24 - (DEFAULT_DAY_END - DEFAULT_DAY_START));
    }
    // Values other than DAY, NIGHT and NONE are logged and handled as no daylight restriction.
    System.out.println("Unknown daylight hours: " + dayHours);
    return null;
  }

  /**
   * Gets the shift interval of the "real" calendar of the given shift type, if available.
   * Uses the first routine of that calendar.
   * 
   * @param calName lookup for calendar to grab instance out of corresponding to that shift type
   * @return the start and length of the contiguous shift if the corresponding calendar is defined, null otherwise
   */
  protected Pair<Double, Double> tryGetRealInterval(String calName)
  {
    Identifier realCalId = findCalendarByName(calName, false);
    if (realCalId == null) return null;
    SchedulingCalendar cal = (SchedulingCalendar) _domainModel.getModelElement(realCalId);
    List<Routine> routines = cal.getRoutines();
    if (routines.size() == 0) return null;
    Routine targetRoutine = routines.get(0);
    DailyRoutine dailyRoutine = targetRoutine.getFirstWorkdayRoutine();
    int numShifts = dailyRoutine.getNumberShifts();
    List<Pair<Double, Double>> shifts = getShiftInfo(targetRoutine);
    
    // One shift is used as it is; several are merged into one interval first.
    if (numShifts == 1)
    {
      return shifts.get(0);
    }
    
    return getManipulatedInterval(shifts, calName);
  }

  protected List<Pair<Double, Double>> getShiftInfo(Routine routine)
  {
    DailyRoutine dailyRoutine = routine.getFirstWorkdayRoutine();
    int numShifts = dailyRoutine.getNumberShifts();
    List<Pair<Double, Double>> intervals = new ArrayList<Pair<Double, Double>> (numShifts);
    for (int ii = 0; ii < numShifts; ii++)
    {
      intervals.add(new Pair<Double, Double> (Double.valueOf(dailyRoutine.getShiftStart(ii)),
          Double.valueOf(dailyRoutine.getShiftHours(ii))));
    }
    return intervals;
  }

  /**
   * Merges adjacent shifts, then joins the last shift to the first when it wraps past midnight.
   * The list and its Pair objects are changed in place. Returns null for an empty list.
   */
  protected Pair<Double, Double> getManipulatedInterval(List<Pair<Double, Double>> shifts, String calName)
  {
    if (shifts.size() == 0) return null;
    
    for (int ii = 0; ii < shifts.size() - 1; ii++)
    {
      // See if we can combine this shift with the next -- due to the way iteration goes 
      // through, we'll still be okay if more than one shift can be combined.
      Pair<Double, Double> currShift = shifts.get(ii);
      Pair<Double, Double> nextShift = shifts.get(ii + 1);
      if (currShift.getFirst() + currShift.getSecond() == nextShift.getFirst())
      {
        currShift.setSecond(currShift.getSecond() + nextShift.getSecond());
        shifts.remove(ii + 1);
        // The step back makes the merged shift get checked against the new next shift.
        ii--;
      }
    }
    
    if (shifts.size() == 1) return shifts.get(0);
    
    Pair<Double, Double> firstShift = shifts.get(0);
    Pair<Double, Double> lastShift = shifts.get(shifts.size() - 1);
    if (lastShift.getFirst() + lastShift.getSecond() - 24.0 == firstShift.getFirst())
    {
      // With (0,7) and (17,7), the first shift becomes (-7, 14); getIntervalShift later moves the
      // start to 17.
      firstShift.setFirst(firstShift.getFirst() - lastShift.getSecond()); // Setting a negative number, but getIntervalShift should fix that... 
      firstShift.setSecond(firstShift.getSecond() + lastShift.getSecond());
      shifts.remove(shifts.size() - 1);
    }
    
    return getIntervalShift(shifts, calName);
  }

  protected String getJobIntervalStart(CmadJob job)
  {
    String intStart = job.getIntervalStart();
    if (intStart == null)
    {
      intStart = "0000";
    }
    return intStart;
  }

  protected Pair<Double, Double> getIntervalShift(List<Pair<Double, Double>> shifts, String calName)
  {
    Pair<Double, Double> firstShift = shifts.get(0);
    // A zero-length first shift is the baseline entry added by getCalendarHourDef, not a real
    // shift.
    boolean isBaselined = firstShift.getSecond() == 0.0;
    if (!isBaselined && shifts.size() > 1)
    {
      System.out.println("WARNING: cal x-ref can only use one contiguous time-interval for the base calendar; "
          + calName + " has "
          + (isBaselined ? shifts.size() - 1 : shifts.size())
          + " shifts. Will compute with longest.");
    }

    double longestLength = 0.0;
    int longestIndex = 0;
    for (int ii = 0; ii < shifts.size(); ii++)
    {
      Pair<Double, Double> curr = shifts.get(ii);
      if (curr.getSecond() > longestLength)
      {
        longestLength = curr.getSecond();
        longestIndex = ii;
      }
    }
    
    Pair<Double, Double> selShift = shifts.get(longestIndex);
    // A negative start left by the wraparound merge is moved into 0-24.
    if (selShift.getFirst() < 0.0) selShift.setFirst(selShift.getFirst() + 24.0);
    
    return selShift;
  }
  
  protected String getJobIntervalEnd(CmadJob job)
  {
    String intEnd = job.getIntervalEnd();
    // An end of "0000" means midnight at the end of the day, so it is read as "2400" and the
    // window never has zero length.
    if (intEnd == null || intEnd.equals("0000"))
    {
      intEnd = "2400";
    }
    return intEnd;
  }

  /**
   * Takes a string encoding hours and minutes of the form "HHmm" and converts it to the format
   * that we employ for the implicit Aurora base calendar
   * 
   * @param def String in a format we understand
   * @return the equivalent number of hours converted to a double
   */
  protected double convertStringToHours(String def)
  {
    int hours = Integer.parseInt(def.substring(0, 2));
    int minutes = Integer.parseInt(def.substring(2));
    return hours + minutes / 60.0;
  }

  protected void createResourceSets(boolean finalCreation)
  {
    // The first round covers plain resources that lack a set. The final round also covers
    // partial-usage zone sets.
    HashMap<String, List<Identifier>> missingMap = compileMissingSets(finalCreation);
    for (String rsrcName : missingMap.keySet())
    {
      createResourceSet(rsrcName, missingMap.get(rsrcName), true);
    }
    
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put(FINAL_ROUND, finalCreation);

    // Always sent, even when nothing was created, so the chain goes on.
    sendDelayedCompletionMsg(DONE_CREATING_SETS, params);
  }

  /**
   * Checks for which requirements we actually have the corresponding resource set.
   * If a set is missing but the resource exists, maps the set name to the components
   * of that set so that the set can be created.
   * 
   * @param finalChance whether the partial usage zone sets should also be compiled
   * @return map of missing set names to their member resources
   */
  protected HashMap<String, List<Identifier>> compileMissingSets(boolean finalChance)
  {
    
    System.out.println("Start compile missing sets");
    
    PartialUsageHelper partialUsageHelper = new PartialUsageHelper();

    HashMap<String, List<Identifier>> missingMap = new HashMap<String, List<Identifier>>();
    Set<String> skipSet = new HashSet<String>();

    initCacheForType("resource_set");
    int count = 0;
    for (CmadJob job : _jobsRequiringComplexProperties)
    {
      // Progress output only: one dot per job, 50 to a line.
      if (count++ % 50 == 0)
      {
        System.out.println();
      }
      System.out.print('.');
      List<CmadJobResourceRequirement> reqs = job.getCompositeRsrcRequirements();
      for (CmadJobResourceRequirement req : reqs)
      {
        String rsrcName = req.getResourceName();

        // Each name is looked up once per call, whether it was found missing or skipped.
        if (missingMap.get(rsrcName) != null || skipSet.contains(rsrcName)) continue;
        Identifier setId = findRsrcSet(rsrcName, false);
        if (setId != null) continue; // We have the resource set, no problem!

        // A missing set gets a one-member set built from the resource of the same name. With no
        // such resource, the name is skipped.
        Identifier rsrcId = lookupElement(rsrcName, "resource", false);
        if (rsrcId != null)
        {
          missingMap.put(rsrcName, wrapSimpleId(rsrcId));
        }
        else
        {
          skipSet.add(rsrcName); // We don't have the resource either -- skip explicitly
        }
      }
      if (finalChance && partialUsageHelper.hasPartialSetRequirement(job))
      {
        PartialUsageHelper.SetPacket reqSet = partialUsageHelper.getZoneSet(job, this);
        Identifier setId = findRsrcSet(reqSet._name, false);
        if (setId == null) 
        {
          missingMap.put(reqSet._name, reqSet._components);
        }
      }
    }
    
    System.out.println("Complete compile missing sets");

    return missingMap;
  }
  
  @Override
  protected Identifier findRsrcSet(String name, boolean errorOnFailure, boolean pureName)
  {
    String origName = name;
    if (!pureName && errorOnFailure)
    {
      // Try the substituted name first, then fall back to the plain name
      name = obfuscateName(name);
    }
    Identifier id = tryGetCachedSet(name);
    if (id != null)
    {
      return id;
    }
    if (!pureName)
    {
      return findRsrcSet(origName, errorOnFailure, true);
    }
    else
    {
      return null;
    }
  }

  protected List<Identifier> wrapSimpleId(Identifier id)
  {
    List<Identifier> singletonList = new ArrayList<Identifier>(1);
    singletonList.add(id);
    return singletonList;
  }

  /**
   * Wrapping the requirement creations between the start and stop batching messages groups the
   * dependent edits they cause.
   */
  protected void createResourceRequirements()
  {
    // Batch dependent edits while the requirements are created
    _dispatcher.acceptMsg(new AuroraMessage("StartBatchingDependentEdits"));
    _dispatcher.acceptMsg(new AuroraMessage(CREATE_RSRC_REQUIREMENTS, new HashMap(3)));
    processResourceRequirements(true, false, true);    
    _dispatcher.acceptMsg(new AuroraMessage("StopBatchingDependentEdits"));
  }

  /**
   * The same walk serves the check (create resources, no requirements) and the final creation
   * (requirements, looked up as sets).
   */
  protected void processResourceRequirements(boolean createRequirements, boolean createResources, boolean lookupSet)
  {
    System.out.println("Starting processResourceRequirements");

    // The set hash is rebuilt on each call, so sets created since the last call are found.
    _rsrcSets = LookupUtilities.compileRsrcSetHash((SchedulingRuleActionHandler) _domainModel.getAppCurator().getRuleActionHandler());

    if (createRequirements)
    {
      System.out.println("Creating job resource requirements");
    }
    _missingRsrcSets = new HashSet<String>();
    // Starts from every packet in the known resource model, so known resources are reported as
    // missing along with the unknown ones.
    _missingResourceMap = primeMissingRsrcMap();
    initCacheForType("resource");
    initCacheForType("resource_set");
    int counter = 0;
    for (CmadJob job : _jobsRequiringComplexProperties)
    {
      if (counter++ % 50 == 0)
      {
        System.out.println();
      }
      System.out.print('.');
      processCombination(job, createRequirements, lookupSet);
    }
    if (createResources)
    {
      askUserAboutMissingReqs();
    }
    System.out.println("Complete processResourceRequirements");
  }

  /**
   * In silent mode the missing resources are created without asking. With nothing missing, the
   * chain goes straight on to DONE_CHECKING_RESOURCES.
   */
  protected void askUserAboutMissingReqs()
  {
    pareMissingResourcesMap(_missingResourceMap);
    if (_missingResourceMap.size() > 0)
    {
      if (_silentMode)
      {
        autoCreateMissingReqs();
      }
      else
      {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("resource definitions", _missingResourceMap);
        sendMessage("ReportMissingResources", params);
      }
    }
    else
    {
      sendMessage(DONE_CHECKING_RESOURCES, new HashMap<String, Object> ());
    }
  }
  
  protected void autoCreateMissingReqs()
  {
    System.out.println("Auto-generating missing resources.");
    // Passes the missing definitions in a model whose instance flags are updated, as
    // CreateMissingResources expects.
    ResourceDefinitionModel model = new ResourceDefinitionModel();
    model.setBaseResourceDefinitions(_missingResourceMap);
    model.updateInstanceStatus();
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("resource definitions", model);
    sendMessage(new AuroraMessage("CreateMissingResources", params)); 
  }

  protected void askUserAboutMissingSets()
  {
    Map<String, Object> params = new HashMap<String, Object> ();
    params.put("program", _programName);
    params.put("filter set", _missingRsrcSets);
    params.put("check existing", true);
    params.put("silent mode", _silentMode);
    _dispatcher.acceptMsg(new AuroraMessage("QueryCmad_ResourceSets", params));
  }

  protected Map<String, ResourceDefinitionPacket> primeMissingRsrcMap()
  {
    Map<String, ResourceDefinitionPacket> missingMap = new HashMap<String, ResourceDefinitionPacket>();

    if (_knownRsrcModel != null)
    {
      List<ResourceDefinitionPacket> allPackets = _knownRsrcModel.getAllPackets();
      for (ResourceDefinitionPacket packet : allPackets)
      {
        missingMap.put(packet.getResourceName(), packet);
      }
    }
    return missingMap;
  }

  protected void pareMissingResourcesMap(Map<String, ResourceDefinitionPacket> missing)
  {
    // Currently no paring of the missing resources is done.
  }

  /**
   * @param job the CMAD job we're trying to process
   * @param createRequirements whether we should create resource requirements
   * @param lookupSet whether requirements are looked up as resource sets
   * @return the resource total, currently always 0
   */
  protected int processCombination(CmadJob job, boolean createRequirements, boolean lookupSet)
  {
    if (createRequirements)
    {
      createRsrcList(job.getAuroraId());
    }
    int totRsrcs = 0;
    // Changes the composite requirements to reflect the presence of a partial usage
    if (createRequirements)
    {
      // Must run before the requirements are read below, since it replaces zone requirements with
      // the composite one.
      modifyRequirementsBasedOnPartialUsage(job);
    }
    List<CmadJobResourceRequirement> reqs = job.getCompositeRsrcRequirements();
    
    ModelElement realJob = _domainModel.getCoreElement(job.getAuroraId());
    if(realJob != null)
    {
      Boolean isFrozen = (Boolean)realJob.getPropertyValue("is frozen");
      // A null "is frozen" counts as not frozen here.
      if(isFrozen != null && isFrozen)
      {
        if(createRequirements)
        {
          analyzeCombinationForFrozenJob(realJob, job);
        }
        return 0;  // Nothing is created for frozen jobs
      }
    }
    
    for (CmadJobResourceRequirement req : reqs)
    {
      String reqName = req.getResourceName();

      // If we're NOT creating a resource (i.e., just doing a comparison) and this requirement is a set requirement,
      // we do NOT want to report it as a missing resource
      if (!createRequirements && req.getIsSetRequirement())
      {
        checkSetRequirement(reqName);
        continue;
      }
      double quantity = req.getResourceAmountQuantity();
      if (req.dynamicallyCalculateQuantity())
      {
        // During the check a dynamic quantity counts as 1.0; the real labor total is worked out
        // only when requirements are created.
        quantity = (createRequirements ? dynamicallyCalculateLabor(job, lookupSet)
            : 1.0);
      }
      processReq(job.getAuroraId(), quantity, reqName, 
          req.getResourceType(), req.getResourceDescription(), createRequirements, lookupSet, req);
    }
    return totRsrcs;
  }

  /**
   * Compares the resource requirements of a frozen job with the incoming ones and reports
   * a rejected edit if they differ.
   * 
   * @param realJob the model object for the job
   * @param cmadJob the incoming record for this job
   */
  protected void analyzeCombinationForFrozenJob(ModelElement realJob, CmadJob cmadJob)
  {
    @SuppressWarnings("unchecked")
    List<ResourceCombination> rsrcReqs = (List<ResourceCombination>) realJob.getPropertyValue("resource requirement");
    if(rsrcReqs == null)
    {
      rsrcReqs = new ArrayList<ResourceCombination>();
    }
    
    ResourceCombination activeCombo = null;
    for (ResourceCombination req : rsrcReqs)
    {
      if(req == null) continue;
      
      if(req.isActive() && req.size() > 0)
      {
        activeCombo = req;
        break;
      }
    }
    
    
    Set<Pair<String, Double>> currentReqs = new HashSet<Pair<String, Double>>();
    if(activeCombo != null)
    {
      for (Identifier roeId : activeCombo.getRequirements())
      {
        ResourceRequirement roe = (ResourceRequirement) _domainModel.getModelElement(roeId);
        if(roe == null)
        {
          continue;
        }
        Identifier rsrcOrSetId = roe.getResourceSet();
        ModelElement rsrcOrSet = _domainModel.getModelElement(rsrcOrSetId);
        if(rsrcOrSet == null) continue;
        
        currentReqs.add(new Pair<String, Double>(rsrcOrSet.getName(), roe.getQuantity()));
      }
    }
       
    Set<Pair<String, Double>> newReqs = new HashSet<Pair<String, Double>>();
    // The incoming side uses the base requirement list, not the composite one used for creation.
    List<CmadJobResourceRequirement> cmadReqs = cmadJob.getRsrcRequirement();
    for (CmadJobResourceRequirement cmadReq : cmadReqs)
    {
      newReqs.add(new Pair<String, Double>(cmadReq.getResourceName(), cmadReq.getResourceAmountQuantity()));
    }
    
    if(!newReqs.equals(currentReqs))
    {
      AuroraMessage reqEditWarning = new AuroraMessage("ReportFreezeEditFailuresMsg");
      reqEditWarning.setField("EditTypeParam", "Resource Requirement Change");
      List<FreezeEnforcementHelper.FreezeFailure> rejectedEdits = new ArrayList<FreezeEnforcementHelper.FreezeFailure>();
      ElementProperty oldValue = new ElementProperty("oldReqs", "String", true, getPrettyReqReport(currentReqs));
      ElementProperty newValue = new ElementProperty("oldReqs", "String", true, getPrettyReqReport(newReqs));
      rejectedEdits.add(new FreezeEnforcementHelper.FreezeFailure(realJob.getId(), "resource requirement change", newValue, oldValue));
      reqEditWarning.setField("EditFailureParam", rejectedEdits);
      _dispatcher.acceptMsg(reqEditWarning);
    }
    
    return;
  }

  protected List<String> getPrettyReqReport(Set<Pair<String, Double>> origin)
  {
    List<String> reqReport = new ArrayList<String>();
    
    for (Pair<String, Double> req : origin)
    {
      if(req == null) continue;
      
      // Each entry reads as quantity-name, for example "2.0-NAME".
      reqReport.add(req.second + "-" + req.first);
    }
    
    return reqReport;
  }

  /**
   * Names not in the set hash are collected for the missing-set query.
   */
  protected void checkSetRequirement(String reqName)
  {
    if (_rsrcSets == null || _rsrcSets.get(reqName) == null)
    {
      _missingRsrcSets.add(reqName);
    }
  }
  
  protected void modifyRequirementsBasedOnPartialUsage(CmadJob job)
  {
    PartialUsageHelper helper = new PartialUsageHelper();
    
    if (!helper.hasPartialSetRequirement(job))
    {
      return;
    }
    
    helper.replaceZoneRequirementsWithComposite(job);
  }

  // Computes the labor amount of the job as the sum of its labor requirements that will instantiate
  protected double dynamicallyCalculateLabor(CmadJob job, boolean lookupSet)
  {
    if (job.isLaborStashed())
    {
      return job.getStashedLabor();
    }

    List<CmadJobResourceRequirement> reqs = job.getRsrcRequirement();
    double laborTotal = 0.0;
    for (CmadJobResourceRequirement req : reqs)
    {
      String reqName = req.getResourceName();
      // Only labor requirements that resolve to a resource, or to a set when lookupSet is true,
      // count toward the total.
      if (!req.isLaborRequirement() || !requirementWillInstantiate(reqName, lookupSet))
      {
        continue;
      }
      double quantity = req.getResourceAmountQuantity();
      laborTotal += quantity;
    }
    job.stashLabor(laborTotal);
    return laborTotal;
  }

  /**
   * @param rsrcName the resource or resource set name
   * @param lookupSet whether to look the name up as a resource set
   * @return true if a matching resource or resource set exists
   */
  protected boolean requirementWillInstantiate(String rsrcName, boolean lookupSet)
  {
    Identifier targetId = null;
    if (!lookupSet)
    {
      targetId = findResourceByName(rsrcName, false);
    }
    else
    {
      // A set found here is added to the hash, so later lookups find it at once.
      targetId = _rsrcSets.get(rsrcName);
      if (targetId == null)
      {
        targetId = findRsrcSet(rsrcName, false);
        if (targetId != null)
        {
          _rsrcSets.put(rsrcName, targetId);
        }
      }
    }
    if (targetId != null)
    {
      return true;
    }
    return false;
  }

  /**
   * Looks up a CMAD job of the current import by its CMAD job ID.
   * 
   * @param id the CMAD job ID
   * @return the job, or null if not found
   */
  protected CmadJob getJobById(Integer id)
  {
    return _jobIdMap.get(id);
  }

  /**
   * @param id the CMAD job ID
   * @return the IP number of the job, or a "not found" text
   */
  public String getIpNumberById(Integer id) 
  {
    CmadJob job = getJobById(id);
    // Never null: unknown IDs give a text such as "42 not found".
    if (job == null) return id + " not found";
    else return job.getJobNumber();
  }

  /**
   * The map is filled from the model on the first lookup that finds it empty; an entry that is
   * still missing afterwards comes back as null.
   */
  protected Identifier lookupFlowByName(Integer lineNumber, String flowName, boolean giveNoneFoundError)
  {
    Identifier id = _flowMap.get(new Pair<Integer, String>(lineNumber, flowName));
    if (id == null && _flowMap.size() == 0) // Initialize the map on first use
    {
      initFlowMap();
      return _flowMap.get(new Pair<Integer, String>(lineNumber, flowName));
    }
    else
    {
      return id;
    }
  }

  protected void initFlowMap()
  {
    List<ModelElement> allFlows = _domainModel.getElementsOfType("flow");
    for (ModelElement flowEl : allFlows)
    {
      Boolean isInstance = (Boolean) flowEl.getPropertyValue("isInstance");
      if (isInstance != null && isInstance)
      {
        Integer lineNumber = (Integer) flowEl.getPropertyValue("line number");
        String flowName = (String) flowEl.getPropertyValue("name");
        // Keys are (line number, flow name); flows with the same key overwrite each other.
        _flowMap.put(new Pair<Integer, String>(lineNumber, flowName), flowEl.getId());
      }
    }
  }

  protected List<Identifier> getAllFlowsInstancesInModel() 
  { 
    Map<String, ElementProperty> params = new HashMap<String, ElementProperty>();      
    params.put("elem_type", new ElementProperty("elem_type", "String", false, "flow"));  
    params.put("isInstance", new ElementProperty("isInstance", "Boolean", false, Boolean.TRUE));
    List<Identifier> results = _domainModel.getMatchingElements(params);
    return results;
  }
  
  protected void createFlow(String flowName, String controlStation, Integer lineNumber)
  {
    HashMap<String, Object> params = new HashMap<String, Object>();
    List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
    slotsChanged.add(new AttributeValue("name", flowName));
    slotsChanged.add(new AttributeValue("control station", controlStation));
    slotsChanged.add(new AttributeValue("line number", lineNumber));
    params.put("parent", _rootFlow);
    params.put("isInstance", Boolean.TRUE);
    params.put("slotsChangedArray", slotsChanged);
    sendMessage("GuiCreateFlow", params);
  }
  
  protected void createActivityInFlow(Identifier flow, List<AttributeValue> attributeDefs)
  {
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("flow", flow);
    params.put("activity", _rootActivity);
    params.put("slotsChangedArray", attributeDefs);
    sendMessage("GuiAddActivityToFlow", params);
  }
  
  protected void sendCheckedActivityUpdate(String ipNumber, Identifier actId, List<AttributeValue> potentialEdits)
  {
    // Boolean properties are always sent; other properties are sent only when changed. A change
    // marks the job UPDATED, unless it is NEW or INEFFECTIVE.
    CmadJobUpdateInfo updateInfo = _resultInfo.getResultInfo(ipNumber);
    ModelElement element = _domainModel.getModelElement(actId);
    List<AttributeValue> attsToSend = new ArrayList<AttributeValue>(potentialEdits.size());
    for (AttributeValue att : potentialEdits)
    {
      Object currVal = element.getPropertyValue(att.getName());
      // Setting "not effective" to true marks a job that is in the import as INEFFECTIVE; this
      // needs a result record for the IP number.
      if ("not effective".equals(att.getName()) && Boolean.TRUE.equals(att.getValue()) && !CmadJobUpdateInfo.UpdateType.NOT_IN_IMPORT.equals(updateInfo.getUpdateStatus()))
      {
        updateInfo.setUpdateStatus(CmadJobUpdateInfo.UpdateType.INEFFECTIVE);
      }
      // Boolean values are always sent; others only when they changed
      if (currVal instanceof Boolean || !Objects.equal(currVal, att.getValue()))
      {
        attsToSend.add(att);
        updateInfo.addUpdatedProperty(att);
        if (!CmadJobUpdateInfo.UpdateType.NEW.equals(updateInfo.getUpdateStatus()) && !CmadJobUpdateInfo.UpdateType.INEFFECTIVE.equals(updateInfo.getUpdateStatus()))
        {
          updateInfo.setUpdateStatus(CmadJobUpdateInfo.UpdateType.UPDATED);
        }
      }
    }
    sendActivityUpdate(actId, attsToSend);
    
  }

  protected void sendActivityUpdate(Identifier act, List<AttributeValue> attributeDefs)
  {
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put(EditActivity.ID_PROP, act);
    params.put(EditActivity.SLOTS_CHANGED_PROP, attributeDefs);
    params.put(EditActivity.EDIT_CONTEXT_PROP, "import");
    sendMessage("GuiEditActivity", params);
  }

  protected void createTemporalConstraint(Identifier first, Identifier second, String relation,
                                          String qualifier, Integer offsetInMinutes, double importance, List<AttributeValue> slotsChanged)
  {
    // A missing offset means 0.
    if (offsetInMinutes == null) offsetInMinutes = 0;
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("type", "temporalConstraintType");
    params.put("relation", relation);
    params.put("qualifier", qualifier);
    // Minutes to days: 90 minutes gives 0.0625.
    Double dayOffset = offsetInMinutes.doubleValue() / 60.0 / 24.0; // Minutes converted to fractional days
    params.put("offset", dayOffset);
    params.put("first", first);
    params.put("second", second);
    params.put("importance", new Double(importance));
    params.put("slotsChangedArray", slotsChanged);
    sendMessage("GuiCreateConstraint", params);
  }

  protected void createCapacityChangeConstraint(Identifier first, Identifier second, String relation, Double quantity)
  {
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("type", "capacityChangeConstraintType");
    params.put("first", first);
    params.put("second", second);
    params.put("importance", new Double(1.0));
    params.put("relation", relation);
    params.put("quantity", quantity);
    sendMessage("GuiCreateConstraint", params);
  }

  /**
   * With deriveInstances set, the set gets the instance resources under the given ones, not the
   * given resources themselves.
   */
  protected void createResourceSet(String name, List<Identifier> resources, boolean deriveInstances)
  {
    if (deriveInstances)
    {
      resources = deriveInstances(resources);
    }
    List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
    slotsChanged.add(new AttributeValue("name", name));
    slotsChanged.add(new AttributeValue("resources", resources));
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("root", _rootRsrcSet);
    params.put("slotsChangedArray", slotsChanged);
    sendMessage("GuiCreateResourceSet", params);
  }

  protected List<Identifier> deriveInstances(List<Identifier> resources)
  {
    List<Identifier> derived = new ArrayList<Identifier>();
    for (Identifier rsrc : resources)
    {
      compileDerivativeInstances(_domainModel.getModelElement(rsrc), derived);
    }
    return derived;
  }

  /**
   * Walks down the children until it reaches instances and adds each instance ID once for every
   * path that reaches it. Every element is assumed to have isInstance set, and every non-instance
   * to have children.
   */
  protected void compileDerivativeInstances(ModelElement resource, List<Identifier> childInst)
  {
    // Either this is an instance, or it's got children
    if (((Boolean) resource.getProperty("isInstance").getValue()))
    {
      childInst.add(resource.getId());
      return;
    }

    ElementProperty childProp = resource.getProperty("children");
    ArrayList<Identifier> children = AuroraUtil.<ArrayList<Identifier>> cast(childProp.getValue());
    for (int i = 0; i < children.size(); i++)
    {
      Identifier childId = children.get(i);
      ModelElement child = _domainModel.getModelElement(childId);
      if (((Boolean) child.getProperty("isInstance").getValue()))
      {
        childInst.add(childId);
      }
      else
      {
        compileDerivativeInstances(child, childInst);
      }
    }
  }

  protected void createRsrcList(Identifier job)
  {
  }

  protected boolean knownMissing(String rsrcName)
  {
    return _missingResourceMap.containsKey(rsrcName);
  }

  /**
   * Merges repeated misses of one name into a single packet, adding the quantity as one more user.
   * A type that is missing is filled in from a later miss.
   */
  protected void addMissingResource(String rsrcName, String rsrcType, String description, double quant)
  {
    ResourceDefinitionPacket rsrcDef = _missingResourceMap.get(rsrcName);
    if (rsrcDef == null)
    {
      rsrcDef = new ResourceDefinitionPacket(rsrcName, rsrcType, false);
      rsrcDef._description = description;
      _missingResourceMap.put(rsrcName, rsrcDef);
    }
    else if (rsrcDef.getResourceType() == null)
    {
      rsrcDef.setResourceType(rsrcType, true);
    }
    rsrcDef.addUser(quant);
  }

  protected void reportMissingResources()
  {
    System.out.println("Model is missing the following resources:");
    for (String rsrc : _missingResourceMap.keySet())
    {
      System.out.println("\t" + _missingResourceMap.get(rsrc));
    }
  }

  /**
   * Looks up the resource or resource set for a requirement and, if requested, sends the creation
   * of the resource option element for the `target`. Unknown resources are recorded as missing.
   * 
   * @param target the job receiving the requirement
   * @param quantity the required quantity
   * @param rsrcName the resource name
   * @param rsrcType the resource type
   * @return the requested quantity, or 0 if the resource is missing
   */
  protected double processReq(Identifier target, double quantity, String rsrcName,
      String rsrcType, String description, boolean createRequirements, boolean lookupSet, CmadJobResourceRequirement req)
  {
    Identifier targetId = null;
    if (!lookupSet)
    {
      // Names already known to be missing skip the resource lookup.
      if (!knownMissing(rsrcName))
      {
        targetId = findResourceByName(rsrcName, false);
      }
      if (targetId == null)
      {
        targetId = _rsrcSets.get(rsrcName);
      }

      if (targetId == null)
      {
        addMissingResource(rsrcName, rsrcType, description, quantity);
        return 0.0;
      }
    }
    else
    {
      targetId = _rsrcSets.get(rsrcName);
      if (targetId == null)
      {
        targetId = findRsrcSet(rsrcName, false);
        if (targetId != null)
        {
          _rsrcSets.put(rsrcName, targetId);
        }
      }
    }
    if (targetId == null)
    {
      addMissingResource(rsrcName, rsrcType, description, quantity);
      return 0.0;
    }
    if (createRequirements)
    {
      List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
      slotsChanged.add(new AttributeValue("quantity", new Double(quantity)));
      slotsChanged.add(new AttributeValue("is primary", Boolean.valueOf(req.getIsPrimary())));
      HashMap<String, Object> params = new HashMap<String, Object>();
      params.put("resource", targetId);
      // Always added as option 0 and not inherited.
      params.put("whichOption", 0);
      params.put("inherit", false);
      if (slotsChanged != null)
      {
        params.put(CreateResourceOptionElement.SLOTS_CHANGED_PROP, slotsChanged);
      }
      params.put(CreateResourceOptionElement.ID_PROP, target);
      sendMessage("GuiCreateResourceOptionElement", params);
    }
    // Only messages are sent here, so this is the requested quantity
    return quantity;
  }

  protected void sendMessage(String msgName, HashMap<String, Object> properties)
  {
    sendMessage(new AuroraMessage(msgName, properties));
  }

  protected void sendMessage(AuroraMessage message)
  {
    _dispatcher.acceptMsg(message);
  }

  public static final boolean SHOW_ALL_CMAD_RESOURCES = true;

  protected List<CmadJob> _importedJobs;
  protected List<CmadJob> _jobs;
  /**
   * Filled from created, cleaned and requeued jobs; a job can be added more than once.
   */
  protected List<CmadJob> _jobsRequiringComplexProperties;  // Jobs needing constraints and resource requirements
  protected List<CmadJob> _existingJobs;
  
  protected List<Pair<String, String>> _capacityConstraintFailures;
  
  protected boolean _silentMode = false;
  
  protected CmadJobImportResults _resultInfo;

  /**
   * Keyed by IP number; holds husks of existing jobs as well as incoming jobs.
   */
  protected HashMap<String, CmadJob> _jobIpNumberMap;
  /**
   * Keyed by CMAD ID, rebuilt from the IP map by checkJobsToCreate.
   */
  protected Map<Integer, CmadJob> _jobIdMap;
  protected JobExtractor _extractor;
  protected boolean _autoCreateJobs = true;
  protected boolean _createNewJobs = true;
  protected boolean _executionModeImport;
  protected boolean _jobsCheckMode;


  protected Map<String, Identifier> _rsrcSets;
  /**
   * Set only by the import in progress check; cleared at completion.
   */
  protected boolean _processing;
  /**
   * True from post-creation processing until the final requirements are created; gates the
   * resource and set handlers.
   */
  protected boolean _extracting;
  protected JobDataManager _supplementalDataSource;
  protected String _programName;
  protected ResourceDefinitionModel _knownRsrcModel;
  protected Map<String, ResourceDefinitionPacket> _missingResourceMap;
  protected Set<String> _missingRsrcSets;
  protected Integer _lineNumber;  // The line number being imported
  protected Map<Pair<Integer, String>, Identifier> _flowMap;

  /**
   * Whether resource requirements are converted to skill code resources.
   */
  protected boolean _convertToSkillLevel;
  /**
   * Relations sent during this round; reset by each initJobInfoExtraction.
   */
  protected Set<CmadJobRelationship> _createdRelationships;
  
  protected static final String DAY_CAL = "DAY";
  protected static final String NIGHT_CAL = "NIGHT";
  /**
   * Default day shift hours used when no real DAY calendar exists.
   */
  protected final static double DEFAULT_DAY_START = 7;
  protected final static double DEFAULT_DAY_END = 17;
  /**
   * This is not the minimal interval to create a calendar, but rather the name of the base calendar
   * corresponding to the original qualifier-free shift structure definition
   */
  protected final static String DEFAULT_CAL_NAME = "0000_2400";
  
  public final static String BASE_MSG_TYPE = "JobExtractionMessage";

  public final static String DONE_CREATING_FLOWS = "DoneFlowCreation";
  public final static String DONE_CREATING_JOBS = "DoneJobCreation";
  public final static String DESTROY_OLD_COMPLEX_PROPS = "DestroyExistingComplexProps";
  public final static String DONE_DESTROYING_OLD_COMPLEX_PROPS = "DoneDestroyingExistingComplexProps";
  public final static String CREATE_JOBS = "CreateJobs";
  public final static String CREATE_RSRC_REQUIREMENTS = "CreateRsrcRequirements";
  public final static String CREATE_CONSTRAINTS = "CreateConstraints";
  public final static String DONE_PROCESSING_JOBS = "DoneProcessingJobs";
  public final static String CLOSE_CREATION_PROG_BAR = "CloseCreationProgBar";

  public final static String DONE_CHECKING_RESOURCES = "DoneResourceCheck";
  public final static String DONE_CHECKING_RSRC_SETS = "DoneCheckingRsrcSets";
  public final static String DONE_CREATING_SETS = "DoneSetCreation";
  public final static String DONE_CREATING_CONSTRAINTS = "DoneCreateConstraints";
  public final static String FINAL_ROUND = "Final Round";

  public final static String UPDATE_CONSTRAINTS = "UpdateConstraints";
  public final static String REMOVE_RSRC_REQUIREMENTS = "RemoveResourceRequirements";
  public final static String UPDATE_RSRC_REQUIREMENTS = "UpdateResourceRequirements";
  
  public final static String STARTING_EXTRACTION = "StartCmadInfoExtraction";
  public final static String COMPLETE_EXTRACTION = "CompleteCmadInfoExtraction";
  public final static String EXTRACTION_RESULTS_PARAM = "results";
  public final static String CREATED_NEW_PARAM = "created new";
  public final static String SHOW_MOVE_REPORT = "ShowActivityMoveReport";
  
  public static final boolean DEBUG_CONSTRAINT_CREATION = false;
  public static final boolean HIGH_VERBOSITY = false;
  public static final boolean SKIP_SET_CREATION = false;
  
  private static final boolean SKIP_TRANSFER_CONSTRAINTS_TO_NEW = true;
  private final static boolean SKIP_INTER_CS_CONSTRAINT_CREATION = true;
  private static final boolean SKIP_RESOURCE_OPTION_LIST_CREATION = true;
}
