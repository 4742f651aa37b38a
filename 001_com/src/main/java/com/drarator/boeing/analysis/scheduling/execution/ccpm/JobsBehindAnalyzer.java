package com.drarator.boeing.analysis.scheduling.execution.ccpm;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessageQueryHelper;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.elements.Resource;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.scheduling.Analyzer;
import com.drarator.boeing.analysis.scheduling.element.AnalysisFlow;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainActivity;
import com.drarator.boeing.model.elements.BoeingFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The jobs behind analysis. It sets the project end date of the given flows,
 * reschedules with pessimistic active durations, counts the uncompleted jobs
 * that end after the project end date and then restores the active durations.
 */
public class JobsBehindAnalyzer extends Analyzer<CriticalChainActivity> implements Subscriber {
  /** Message that triggers running this analysis. */
  public static final String ANALYZE_JOBS_BEHIND_MSG = "AnalyzeJobsBehind";
  /** Message indicating that the analysis is done. */
  public static final String DONE_ANALYZING_JOBS_BEHIND_MSG = "DoneAnalyzingJobsBehind";
  
  /** Message that triggers preparing the report */
  public static final String PREPARE_JOBS_BEHIND_REPORT_MSG = "PrepareJobsBehindReport";
  
  /**
   * Builds a jobs behind analyzer.
   */
  public JobsBehindAnalyzer(SchedulingDomainModel domainModel, Dispatcher dispatcher) {
    super(new CriticalChainDataModel(domainModel, dispatcher), dispatcher);
    _domainModel = domainModel;
    subscribe();
  }

  /** The typed-reference for the superclass's data model reference. */
  protected CriticalChainDataModel getDataModel() {
    return (CriticalChainDataModel) this._dataModel;
  }
  
  private void subscribe() {
    _dispatcher.subscribe(this, ANALYZE_JOBS_BEHIND_MSG);
    _dispatcher.subscribe(this, PREPARE_JOBS_BEHIND_REPORT_MSG);
  }
  
  @Override
  public boolean receiveMsg(AuroraMessage msg) {
    String msgName = msg.getMsgName();
    // Any other subscribed message is treated as a request to run the analysis.
    if (PREPARE_JOBS_BEHIND_REPORT_MSG.equals(msgName)) {
      sendReportMsg(false);
    }
    else {
      Boolean bShowReport = (Boolean)msg.getField("showReportOnFinish");
      final boolean showReportOnFinish = (bShowReport != null ? bShowReport : false);
      final List<Identifier> flowIdentifiers = (List<Identifier>) msg.getField("flowIdentifiers");
      
      //run the analysis in a separate thread so the GUI stays responsive
      Thread analysisThread = new Thread() {
        public void run() {
          analyzeJobsBehind(showReportOnFinish, flowIdentifiers);
        }
      };
      analysisThread.start();
    }
    // Returns false for both messages handled here.
    return false;
  }
  
  protected void analyzeJobsBehind(boolean showReportOnFinish, List<Identifier> flowIdentifiers) {
    System.out.println("Setting project end date");
    List<AnalysisFlow> flows = new ArrayList<AnalysisFlow>();
    // flowIdentifiers comes unchecked from the message field, so a message without it fails here
    // with a NullPointerException on the analysis thread.
    for (Identifier id : flowIdentifiers)
      flows.add(getDataModel().getAnalysisFlow(id));
    for (AnalysisFlow flow : flows)
      flow.setProjectEndDate();
    
    System.out.println("Storing active durations");
    _dispatcher.acceptMsg(new AuroraMessage("StoreActiveDurations"));
    try {
    
      System.out.println("Setting pessimistic active durations");
      getDataModel().updateNow();
      // The pessimistic update needs the refreshed "now", so updateNow must run before this value is
      // read.
      HashMap<String, Object> adData = new HashMap<String, Object>();
      adData.put("now", getDataModel().getNow());
    
      // Each helper is created before its message is sent, so the reply it listens for cannot be
      // missed; the pipeline depends on each step finishing before the next begins.
      MessageQueryHelper activeDurationHelper = new MessageQueryHelper(_dispatcher, "DoneUpdatingActiveDurationsPessimistic");
      activeDurationHelper.sendMessage(new AuroraMessage("UpdateActiveDurationsPessimistic", adData));
    
      System.out.println("Scheduling");
      // Rescheduling must follow the pessimistic durations, or the end dates compared below would
      // still reflect the stored ones.
      MessageQueryHelper schedulingHelper = new MessageQueryHelper(_dispatcher, "DoneSendingScheduleInfo");
      HashMap<String, Object> params = new HashMap<String, Object>();
      params.put("mode", CriticalChainAnalyzer.BUFFER_SCHED_MODE);
      params.put("key", "ReLevelScheduleAction");
      AuroraMessage schedulingMsg = new AuroraMessage("RequestReschedule", params);
      schedulingHelper.sendMessage(schedulingMsg);
    
      System.out.println("Analyzing");
      // This runs after rescheduling and before the restore, so end dates are compared while the
      // pessimistic durations are still in effect.
      analyzeJobsBehind(flowIdentifiers);
    } finally {

      System.out.println("Restoring active durations");
      // Restoring undoes the earlier StoreActiveDurations; skipping it would leave the model with
      // pessimistic durations after the analysis.
      MessageQueryHelper restoreHelper = new MessageQueryHelper(_dispatcher, "DoneRestoringActiveDurations");
      restoreHelper.sendMessage(new AuroraMessage("RestoreActiveDurations"));

      System.out.println("Done analyzing jobs behind");
      //now show a report on the number of jobs behind
      if (showReportOnFinish)
        sendReportMsg(true);
      else
        this._dispatcher.acceptMsg(new AuroraMessage(DONE_ANALYZING_JOBS_BEHIND_MSG));
      // Cleanup, like the restore, also runs when an exception occurs after the durations were
      // stored.
      getDataModel().cleanup();
    }
  }

  
  private void sendReportMsg(boolean showWarningOnClose) {
    Map<String, Object> payload = new HashMap<String, Object>();
    payload.put("showWarningOnClose", showWarningOnClose);
    
    BoeingFlow firstFlow = getFirstFlowInstance();
    if (firstFlow != null) {
      // A null count on the first instance flow is taken to mean the analysis has not been run
      // yet, so the report opens with a warning.
      if (firstFlow.getNumJobsBehind() == null) {
        String warning = "To view data in this report, you must first run the Analyze Jobs Behind action (CCPM Execution menu).";
        payload.put("warningOnOpen", warning);
      }
    }
     
    Vector<Vector<Object>> data = new Vector<Vector<Object>>();
    for (ModelElement tempFlow : _domainModel.getFlows()) {
      BoeingFlow flow = (BoeingFlow)tempFlow;
      // Only flow instances get a row, matching getFirstFlowInstance.
      if (!flow.getIsInstance())
        continue;
      Vector<Object> row = new Vector<Object>();
      row.add(flow.getControlStation());
      row.add(flow.getProjectEndDate());
      Integer numBehind = flow.getNumJobsBehind();
      // Missing values become zero, so a row always holds four numbers after station and end date.
      if (numBehind == null)
        numBehind = 0;
      Double flowDurBehind = flow.getJobsBehindFlowDuration();
      if (flowDurBehind == null)
        flowDurBehind = 0.0;
      Double workHours = flow.getJobsBehindWorkHours();
      if (workHours == null)
        workHours = 0.0;
      Double manHours = flow.getJobsBehindManHours();
      if (manHours == null)
        manHours = 0.0;
      
      row.add(numBehind);
      row.add(flowDurBehind);
      row.add(workHours);
      row.add(manHours);
      
      data.add(row);
    }
    payload.put("data", data);
    
    AuroraMessage msg = new AuroraMessage("ShowJobsBehindReport", payload);
    this._dispatcher.acceptMsg(msg);
  }

  
  /**
   * Returns null when the model has no instance flows, and then no warning is added.
   */
  private BoeingFlow getFirstFlowInstance() {
    for (ModelElement tempFlow : _domainModel.getFlows()) {
      BoeingFlow flow = (BoeingFlow)tempFlow;
      if (flow.getIsInstance())
        return flow;
    }
    return null;
  }

  
  /**
   * This method analyzes which jobs are behind and by how much. A job is behind when it is
   * neither finished nor canceled and its end date lies after the latest project end date
   * of the given flows. For each flow it stores:
   * 1) The number of jobs behind
   * 2) The longest time behind in days
   * 3) The total work hours and man hours behind
   */
  public void analyzeJobsBehind(List<Identifier> flowIdentifiers) {
    //get the maximum end date
    ShaiCalendar projectEnd = null;
    // The latest end date across all given flows is the single cutoff for every flow; flows
    // without an end date are ignored.
    for (Identifier flowId : flowIdentifiers) {
      AnalysisFlow flow = getDataModel().getAnalysisFlow(flowId);
      ShaiCalendar candidateEnd = (ShaiCalendar)flow.getPropertyValue("project end date");
      if (candidateEnd != null && (projectEnd == null || candidateEnd.after(projectEnd)))
        projectEnd = candidateEnd;
    }
    //bail if no end was found
    if (projectEnd == null)
      return;
    
    for (Identifier flowId : flowIdentifiers) {
      AnalysisFlow flow = getDataModel().getAnalysisFlow(flowId);

      int numJobsBehind = 0;            
      double flowDurBehind = 0.0;       //In days
      double workHoursBehind = 0.0;     //the sum of work hours of all jobs behind
      double manHoursBehind = 0.0;      //the sum of man hours of all jobs behind
      
      // A job with no actual end that is not "Canceled" is still open and can push past the
      // cutoff.
      for (Identifier id : flow.getActivities()) {
        CriticalChainActivity act = getDataModel().getAnalysisActivity(id);
        
        ShaiCalendar actualEnd = act.getActualEnd();
        String status = act.getStatus();
        if (actualEnd != null || "Canceled".equals(status))
          continue; //if there is an actual end date, then it is done already (or canceled) and cannot impact schedule
        
        ShaiCalendar end = act.getEndDate();
        if (end == null) {
          System.out.println("WARNING: " + act.getName() + " has no end date set.");
          continue;
        }
        
        if (end.after(projectEnd)) {
          numJobsBehind++;
          
          // Only the largest lateness per flow is kept, not the sum: jobs 2 and 5 days late give
          // 5.
          double regularTimeDiffDays = projectEnd.getDayDifference(end);
          if (regularTimeDiffDays > flowDurBehind)
            flowDurBehind = regularTimeDiffDays;
          
          //only count the part of the activity that lies after the project end date
          ShaiCalendar start = act.getStartDate();
          // Clipping the start to the cutoff counts only the late part: a job running from 3 days
          // before to 2 days after the cutoff contributes 2 days of work time.
          if (start.before(projectEnd))
            start = projectEnd;
          
          double workHoursDiff = CoreFacade.getAuroraCalcSupport().getWorkTime(id, start, end);
          // A negative result from getWorkTime is the case with no work time available; it falls
          // back to 24 hours per lateness day, so 1.5 days gives 36 hours.
          if (workHoursDiff < 0)
            //no work time available. Let's assume 24 hours a day as a bailout.
            workHoursDiff = regularTimeDiffDays * 24.0;
          else
            workHoursDiff = workHoursDiff / 60.0 / 60.0; //seconds to hours
          workHoursBehind += workHoursDiff;
          
          // Man hours scale work hours by the labor quantity, so 8 work hours at quantity 3 give
          // 24.
          double manHoursDiff = workHoursDiff * getLaborQuantity(act);
          manHoursBehind += manHoursDiff;
        }
      } 
      
      flow.setPropertyValue("number of jobs behind", numJobsBehind, "Integer");
      flow.setPropertyValue("jobs behind flow duration", flowDurBehind, "Double");
      flow.setPropertyValue("jobs behind work hours", workHoursBehind, "Double");
      flow.setPropertyValue("jobs behind man hours", manHoursBehind, "Double");
      // Sends the four property edits that were just queued.
      flow.dispatchWaitingEdits();
    }
  }

  
  /**
   * Sums the quantities of assignments whose resource type is "Labor"; with none, the sum is 0 and
   * the job adds no man hours.
   */
  public double getLaborQuantity(CriticalChainActivity act) {
    double quantity = 0.0;
    List<ResourceAssignment> assignments = (List<ResourceAssignment>)act.getPropertyValue("resource assignments");
    for (ResourceAssignment assignment : assignments) {
      Resource resource = (Resource)getDataModel().getModelElement(assignment.getResourceId());
      if ("Labor".equals(resource.getPropertyValue("resource type")))
        quantity += assignment.getQuantity();
    }
    return quantity;
  }

  protected SchedulingDomainModel _domainModel;
}
