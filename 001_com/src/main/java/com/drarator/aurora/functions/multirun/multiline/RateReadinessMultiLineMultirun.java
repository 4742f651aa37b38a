/*
 * Runs a series of scheduling runs, one per master schedule line definition, and measures resource
 * utilization and production rate across them. Before each run, the preparation step sets the
 * start and end dates of each flow instance from the current line definition. It then applies
 * utilization saved from earlier runs as delta capacity and, when optimization is on, raises
 * permitted resource quantities. The run is started either by the base schedule command or by a
 * delayed optimization request, and the listener advances the multirun only on the matching
 * completion message. After each run, the analyzer exports the schedule and merges usage into the
 * shared _resourceUtilizationTransfer map. It also fills the run result with peaks, rate and
 * master schedule spans, and completion sends all results and applies the merged usage.
 */
package com.drarator.aurora.functions.multirun.multiline;

import com.google.common.base.Objects;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.functions.analysis.calendars.SchedulingCalendarWorkAnalysisHelper;
import com.drarator.aurora.functions.multirun.MultirunFramework;
import com.drarator.aurora.functions.multirun.RunAnalysisStep;
import com.drarator.aurora.functions.multirun.RunPreparationStep;
import com.drarator.aurora.functions.multirun.multiline.RateReadinessMultirunResults.RateReadinessRunResult;
import com.drarator.aurora.functions.multirun.multiline.RateReadinessMultirunResults.ResourceUtilizationResults;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.DelayForNCyclesMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager.LayerDefinition;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.model.rules.imprt.LookupUtilities;
import com.drarator.aurora.ui.view.FileUtil;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConcurrencyLogic;
import com.drarator.aurora.util.ConcurrencyLogic.ConcurrencyMarker;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.histogram.Histogram;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.filing.fileexport.DeltaCapacityPlanExporter;
import com.drarator.boeing.model.elements.properties.MasterScheduleDefinition;
import com.drarator.boeing.model.elements.properties.MasterScheduleDefinition.LineDefinition;
import com.drarator.boeing.ui.plugins.gantt.logic.ghost.GhostCompatibleEntityAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This multirun style will progressively set the flow start and end dates along the
 * master schedule line definitions, evaluating the resource utilization found
 * in the interim for each run.
 */
public class RateReadinessMultiLineMultirun extends MultiLineMultirun<MasterScheduleDefinition.LineDefinition>
{
   /**
    * TRIGGER_MSG goes to the base constructor as the kickoff message name, COMPLETION_MSG names
    * the message that carries the results, and the remaining constants are field keys read from
    * the kickoff message.
    */
   public static final String TRIGGER_MSG = "RateReadinessMultiLineMultirunMsg";
   public static final String SUPPLEMENTAL_COLUMNS_PARAM = "supplemental columns";
   public static final String EXPORT_DEST_PARAM = "export destination";
   public static final String PERFORM_OPTIMIZATION   = "perform optimization";
   public static final String ALLOW_LABOR_INCREASE    = "allow labor increase";
   public static final String ALLOW_POSITION_INCREASE = "allow position increase";
   public static final String MASTER_SCHEDULE_CHUNK_BASIS = "master schedule chunk basis";
   public static final String COMPLETION_MSG = "RunRateReadinessMultiLineMultirunEndMsg";
   
   /**
    * Maps a resource name to its usage histogram and is carried between runs. It is created empty
    * in prepareForMultirun, merged in saveResourceUtilization, read by applyResourceUtilization,
    * and set to null after completion so a later apply returns at once.
    */
   protected Map<String, Histogram> _resourceUtilizationTransfer;
   protected boolean _performOptimization;
   /**
    * Set when an optimization request is dispatched and cleared when the listener accepts
    * DoneOptimizing, so a DoneOptimizing that arrives with no request outstanding does not advance
    * the multirun.
    */
   protected boolean _expectingOptComplete = false;
   protected boolean _allowPositionIncrease = false;
   protected boolean _allowLaborIncrease  = false;
   /**
    * Layer whose node value groups activities into master schedule entries; when null, every
    * activity falls under a single null key.
    */
   LayerDefinition _masterScheduleBasisProp;
   
   public RateReadinessMultiLineMultirun(SchedulingDomainModel dataModel, Dispatcher dispatcher)
   {
      super(dataModel, dispatcher, TRIGGER_MSG);
   }
   
   /**
    * The new listener is not kept here; its constructor subscribes it to DoneOptimizing through
    * the dispatcher after the base listener constructor runs.
    */
   protected void createSchedulingListener()
   {
      new SchedulingAndOptimizationListener();
   }
   
   @Override
   public String getShortText()
   {
      return "Rate Readiness Analysis";
   }
   
   @Override
   protected boolean prepareForMultirun()
   {
      // A fresh map for each multirun keeps usage from an earlier multirun out of this one's delta
      // capacity.
      _resourceUtilizationTransfer = new HashMap<String, Histogram>();
      return super.prepareForMultirun();
   }
   
   @Override
   protected MessagingHelper createKickoffListener(String triggerMsg)
   {
      // The parameters are cached before the base helper's caching runs. Missing boolean flags
      // read as false, and a missing export destination is null, which turns off schedule dump
      // filenames.
      return new MultiLineKickoffMessagingHelper(triggerMsg)
      {
         @SuppressWarnings("unchecked")
         @Override
         protected void cacheRelevantParams(AuroraMessage msg)
         {
            _supplementalPropsToExport = (List<String>) msg.getField(SUPPLEMENTAL_COLUMNS_PARAM);
            _exportDestination         = msg.getField(EXPORT_DEST_PARAM, null);
            _performOptimization       = msg.getBooleanField(PERFORM_OPTIMIZATION, false);
            _allowPositionIncrease     = msg.getBooleanField(ALLOW_POSITION_INCREASE, false);
            _allowLaborIncrease        = msg.getBooleanField(ALLOW_LABOR_INCREASE, false);
            _masterScheduleBasisProp   = (LayerDefinition) msg.getField(MASTER_SCHEDULE_CHUNK_BASIS);
            
            System.out.println("Will export intermediate results to " + _exportDestination);
            super.cacheRelevantParams(msg);
         }
      };
   }
   
   @Override
   protected void sendScheduleCommand()
   {
      // With optimization on, the base scheduling command is not sent. A RequestOptimization
      // message listing the optimizable resources is wrapped in a DelayForNCyclesMessage with a
      // count of 5, and the flag then tells the listener to wait for DoneOptimizing.
      if (_performOptimization)
      {
         AuroraMessage remoteTrigger = new AuroraMessage("RequestOptimization");
         remoteTrigger.setField("resources to optimize", getResourcesToOptimize());
         _dispatcher.acceptMsg(new DelayForNCyclesMessage(remoteTrigger, 5));
         _expectingOptComplete = true;
      }
      else
      {
         super.sendScheduleCommand();
      }
   }
   
   /**
    * Keeps resources whose isInstance is true and whose optimizable value is exactly true, so a
    * null optimizable counts as false. For example, one optimizable instance, one instance with
    * optimizable null, and one optimizable non-instance return only the first id.
    */
   @SuppressWarnings("unchecked")
   protected List<Identifier> getResourcesToOptimize()
   {
      List<ModelElement> allResources = _dataModel.getElementsOfType("resource");
      List<Identifier> toOptimize = new ArrayList<Identifier>();
      for (ModelElement resource : allResources)
      {
         Boolean isInstance = (Boolean) resource.getPropertyValue("isInstance");
         if (!isInstance) continue;
         Boolean isOptimizable = (Boolean) resource.getPropertyValue("optimizable");
         if ((isOptimizable == null) || !isOptimizable) continue;
         toOptimize.add(resource.getId());
      }
      
      return toOptimize;
   }
   
   /**
    * The results message is dispatched before _runResults is cleared, and the base completion runs
    * before the merged usage is applied to the model. Nulling the map afterwards makes any later
    * applyResourceUtilization return without creating routines.
    */
   protected void sendCompleteMsg()
   {
      AuroraMessage completionMsg = new AuroraMessage(COMPLETION_MSG);
      completionMsg.setField("results", _runResults);
      _dispatcher.acceptMsg(completionMsg);
      _runResults = null;
      super.sendCompleteMsg();
      applyResourceUtilization();
      _resourceUtilizationTransfer = null;
   }
   
   public RunPreparationStep createRunPreparationStep()
   {
      return new RateReadinessPreparationStep(_dataModel);
   }

   public RunAnalysisStep<MultiLineMultirunResults> createRunResultAnalyzer()
   {
      return new RateReadinessResultsAnalyzer(_dataModel);
   }
   
   protected MultiLineMultirunResults createRunResults()
   {
      RateReadinessMultirunResults results = new RateReadinessMultirunResults(_numTotalIterations);
      results.setMasterScheduleTargetProp(_masterScheduleBasisProp);
      return results;
   }
   
   /**
    * A null end date becomes the model global end_of_time. Each Flow instance gets its early start
    * and late end set through EditUtilities.editFlow, and other elements are skipped.
    */
   protected void setBasisDates(ShaiCalendar startDate, ShaiCalendar endDate)
   {
      if (endDate == null) endDate = (ShaiCalendar) _dataModel.getGlobal("end_of_time");
      List<ModelElement> allFlows = _dataModel.getElementsOfType("flow");
      SchedulingRuleActionHandler srah = (SchedulingRuleActionHandler) _dataModel.getCurator().getRuleActionHandler();
      
      for (ModelElement flow : allFlows)
      {
         if (! (flow instanceof Flow)) continue;
         if (!((Flow) flow).getIsInstance()) continue;
         
         List<AttributeValue> slotsChanged =
            Arrays.asList(new AttributeValue("early start date", startDate),
                          new AttributeValue("late end date", endDate));
         
         try
         {
            EditUtilities.editFlow(srah, flow.getId(), slotsChanged);
         }
         catch (DomainException e)
         {
            // A failed edit is handed to the central handler, and the loop goes on to the next
            // flow, so one bad flow does not stop the others from being dated.
            CentralExceptionHandler.forServer().handleException(e);
         }
      }
   }
   
   @Override
   public String getScheduleDumpFilename(Object context)
   {
      // Without an export destination no dump file is named.
      if (_exportDestination == null) return null;
      LineDefinition lineDef = getCurrentStep();
      int currItr = getCurrentIteration();
      String subFilename = currItr + "_" +
                           lineDef.getLineNumber() + "_" +
                           lineDef.getModel() + ".txt";
      subFilename = FileUtil.replaceProblemCharacters(subFilename, "_");
      String filename = _exportDestination + "/" + subFilename;
      // When supplemental columns were requested, a name built from the line's supplemental values
      // replaces the default, but only if buildAustraliaFilename returns non-null.
      if (_supplementalPropsToExport != null)
      {
         String aussieFilename = buildAustraliaFilename(lineDef);
         aussieFilename = FileUtil.replaceProblemCharacters(aussieFilename, "_");
         if (aussieFilename != null) filename = _exportDestination + "/" + aussieFilename;
      }
      
      return filename;
   }
   
   protected String getLineNumberString(ModelElement actEl, Object context)
   {
      // The context is cast to a LineDefinition, and its line number is turned into a string by
      // concatenation with an empty string.
      LineDefinition lineDef = (LineDefinition) context;
      String lineNumber = "" + lineDef.getLineNumber();
      return lineNumber;
   }

   protected String getSupplementalProperty(ModelElement actEl, Object context, String property)
   {
      LineDefinition lineDef = (LineDefinition) context;
      // Reads the named column from the current line definition's supplemental information rather
      // than from the activity.
      String val = lineDef.getSupplementalInformation().get(property);
      return val;
   }
   
   /**
    * Joins the supplemental values Product, Stage, ABS, Hand and Type in that order with
    * underscores and appends .text. Null parts become empty strings, while whitespace-only parts
    * are kept as they are. The result is null when no part has non-blank text; for example P,
    * null, A, L, null gives P__A_L_.text.
    */
   protected String buildAustraliaFilename(LineDefinition lineDef)
   {
      String[] filenameKey = new String[] {lineDef.getSupplementalInformation().get("Product"),
                                           lineDef.getSupplementalInformation().get("Stage"),
                                           lineDef.getSupplementalInformation().get("ABS"),
                                           lineDef.getSupplementalInformation().get("Hand"),
                                           lineDef.getSupplementalInformation().get("Type")};

      boolean hasValue = false;
      for (int idx = 0; idx < filenameKey.length; idx++)
      {
         String curr = filenameKey[idx];
         // Only a null value is replaced, so empty parts still keep their underscore separators. A
         // part that is null or blank does not count toward hasValue.
         if ((curr == null) || "".equals(curr.trim()))
         {
            if (curr == null) filenameKey[idx] = ""; // Replace nulls with empty string
            continue;
         }
         hasValue = true;
      }
      
      if (!hasValue) return null;
      StringBuilder filename = new StringBuilder();
      boolean isFirst = true;
      for (String part : filenameKey)
      {
         if (isFirst) isFirst = false;
         else         filename.append("_");
         filename.append(part);
      }
      filename.append(".text");
      
      return filename.toString();
   }
   
   protected void saveResourceUtilization()
   {
      // Nothing is saved once _iterationsRemaining is 1 or less, so the map keeps only usage
      // gathered while further runs are pending.
      if (_iterationsRemaining <= 1) return;
      
      Map<String, Histogram> currentComposites = DeltaCapacityPlanExporter.buildHistogramMap(true, _dataModel);
      // A null histogram map from the exporter leaves the saved usage unchanged.
      if (currentComposites == null) return;
      
      for (Map.Entry<String, Histogram> entry : currentComposites.entrySet())
      {
         Histogram prevUsage = _resourceUtilizationTransfer.get(entry.getKey());
         // A resource seen for the first time stores its histogram directly; later runs merge with
         // the MAX union policy. The stored histogram is therefore the highest usage per resource
         // over the runs saved so far.
         if (prevUsage == null)
         {
            _resourceUtilizationTransfer.put(entry.getKey(), entry.getValue());
            continue;
         }
         
         Histogram newUsage = entry.getValue();
         Histogram composite = prevUsage.union(Histogram.UnionPolicy.MAX, newUsage);
         _resourceUtilizationTransfer.put(entry.getKey(), composite);
      }
   }
   
   @SuppressWarnings("unchecked")
   protected void applyResourceUtilization()
   {
      if (_resourceUtilizationTransfer == null) return;
      SchedulingRuleActionHandler srah = (SchedulingRuleActionHandler) _dataModel.getCurator().getRuleActionHandler();
      Map<String, Identifier> rsrcsByName = LookupUtilities.compileRsrcHash(srah, true);
      
      for (Map.Entry<String, Identifier> rsrcInfo : rsrcsByName.entrySet())
      {
         Histogram usage = _resourceUtilizationTransfer.get(rsrcInfo.getKey());
         if (usage == null) continue;
         
         LineDefinition currentStep = getCurrentStep();
         // With no current step the histogram is used unclipped, and a null step start or end is
         // passed to clip as a null bound.
         if (currentStep != null)
         {
            ShaiCalendar start = currentStep.getStart();
            ShaiCalendar end = currentStep.getEnd();
            usage = usage.clip((start == null) ? null : start.getTime(),
                               (end == null)   ? null : end.getTime());
         }
         
         // The bounds pair is filled by getCapacityRoutineProperties while deltaFields is built,
         // which is why the bounds check has to come after it.
         Pair<ShaiCalendar, ShaiCalendar> bounds = new Pair<ShaiCalendar, ShaiCalendar>();
         AttributeValue[] deltaFields = new AttributeValue[]
                                         {new AttributeValue("client", rsrcInfo.getValue()),
                                          new AttributeValue("slotsChangedArray", usage.getCapacityRoutineProperties(bounds))};

         // Equal bounds, including both null through Guava's Objects.equal, skip the resource
         // without sending a message.
         if (Objects.equal(bounds.first, bounds.second)) continue;
         
         try
         {
            srah.sendRuleMessage("CreateDeltaCapacityRoutine", deltaFields);
         }
         catch (DomainException e)
         {
            // A failed routine for one resource goes to the central handler, and the remaining
            // resources are still processed.
            CentralExceptionHandler.forServer().handleException(e);
         }
      }
   }
   
   protected void adjustStartingResourceQuantities()
   {
      // The labor flag permits the labor type and the position flag permits the container type;
      // types are compared in lower case.
      Set<String> resourceTypesPermittingIncrease = new HashSet<String>();
      if (_allowLaborIncrease) resourceTypesPermittingIncrease.add("labor");
      if (_allowPositionIncrease) resourceTypesPermittingIncrease.add("container");
      
      // With neither flag set, the model is left untouched and no handler is looked up.
      if (resourceTypesPermittingIncrease.size() == 0) return;
      // The editing handler comes from getActionHandler, unlike the other methods here, which use
      // getRuleActionHandler.
      SchedulingRuleActionHandler srah = (SchedulingRuleActionHandler) _dataModel.getCurator().getActionHandler();
      
      for (ModelElement rsrc : _dataModel.getElementsOfType("resource"))
      {
         boolean isInstance = (Boolean) rsrc.getPropertyValue("isInstance");
         if (!isInstance) continue;
         
         String rsrcType = (String) rsrc.getPropertyValue("resource type");
         if ((rsrcType == null) || !resourceTypesPermittingIncrease.contains(rsrcType.toLowerCase())) continue;
         
         boolean isOptimizable = (Boolean) rsrc.getPropertyValue("optimizable");
         if (!isOptimizable) continue;
         
         // Each qualifying instance resource has its quantity tripled; for example, a labor
         // resource with quantity 4.0 becomes 12.0.
         double currQuantity = (double) ((Double) rsrc.getPropertyValue("quantity"));
         double updatedQuantity = currQuantity * 3.0;
         try
         {
            EditUtilities.editResource(srah, rsrc.getId(), "quantity", (Object) updatedQuantity);
         }
         catch (DomainException e)
         {
            // A failed edit is printed, and the loop continues with the next resource.
            e.printStackTrace();
         }
      }
   }
   
   protected class RateReadinessPreparationStep extends MultiLineMultirun<LineDefinition>.MultiLinePreparationStep
   {
      public RateReadinessPreparationStep(SchedulingDomainModel dataModel)
      {
         super(dataModel);
      }
      
      /**
       * The base preparation runs first, then the step dates are set, then saved usage is applied
       * as delta capacity. In the first run the map is still empty, so no routines are created.
       * Quantities are raised last, before the optimization request goes out.
       */
      public void prepareForRun()
      {
         super.prepareForRun();
         LineDefinition currentStep = getCurrentStep();
         setBasisDates(currentStep.getStart(), currentStep.getEnd());
         applyResourceUtilization();
         if (_performOptimization) adjustStartingResourceQuantities();
      }
   }
   
   /**
    * Filters run-completion messages so the multirun step advances on the message matching the
    * chosen mode.
    */
   protected class SchedulingAndOptimizationListener extends MultirunFramework<MultiLineMultirunResults, MultiLineMultirunResults>.SchedulingListener
   {
      public SchedulingAndOptimizationListener()
      {
         super();
         _dispatcher.subscribe(this, "DoneOptimizing", 0);
      }
      
      @Override
      protected void triggerMultirunStep(AuroraMessage msg)
      {
         // Only the awaited message name gets through. With optimization on, DoneOptimizing also
         // needs an outstanding request, and the flag is cleared so a second DoneOptimizing is
         // ignored.
         String targetMsg = _performOptimization ? "DoneOptimizing" : "DoneSendingScheduleInfo";
         if (!targetMsg.equals(msg.getMsgName())) return;
         if (_performOptimization)
         {
            if (!_expectingOptComplete) return;
            _expectingOptComplete = false;
         }
         
         super.triggerMultirunStep(msg);
      }
   }
   
   protected class RateReadinessResultsAnalyzer extends MultiLineMultirun<LineDefinition>.MultiLineResultAnalyzer
   {
      public RateReadinessResultsAnalyzer(SchedulingDomainModel dataModel)
      {
         super(dataModel);
      }
      
      /**
       * The base analysis runs first, then the schedule is exported and usage is saved for later
       * runs. Peaks are then computed into the current result, the rate against the previous run
       * is set, and master schedule spans are compiled last.
       */
      public void analyzeResultsInternal(MultiLineMultirunResults results, Object context)
      {
         super.analyzeResultsInternal(results, context);
         exportCurrentSchedule(getCurrentStep());
         saveResourceUtilization();
         RateReadinessRunResult currResult = (RateReadinessRunResult) results.getCurrResult();
         compileResourceUtilizationInformation(currResult);
         LineDefinition currentStep = getCurrentStep();
         
         RateReadinessRunResult prevResult = (RateReadinessRunResult) results.getPrevResult();
         // The first run has no previous result, so no rate is set for it.
         if (prevResult != null)
         {
            Double rate = calculateRate(prevResult, currResult);
            if (rate != null)
            {
               // The same rate is stored on both the previous and the current result, so each
               // result carries the rate between it and its neighbour.
               prevResult.setRate(rate);
               currResult.setRate(rate);
            }
         }
         
         compileMasterScheduleData(currResult);
      }
      
      protected Double calculateRate(RateReadinessRunResult prevResult, RateReadinessRunResult currResult)
      {
         if ((prevResult == null) ||(prevResult.getStartDate() == null)) return null;
         
         if (currResult.getEndDate() == null) return null;
         
         ShaiCalendar prevStart = prevResult.getStartDate();
         ShaiCalendar currStart = currResult.getStartDate();
         
         Identifier workCalendar = findDominantWorkCalendar();
         int prevLine = prevResult.getLineNumber();
         int currLine = currResult.getLineNumber();
         SchedulingRuleActionHandler srah = (SchedulingRuleActionHandler) _dataModel.getCurator().getRuleActionHandler();
         
         try
         {
            double flowTimeDiff = getWorkTimeDiffInSecs(srah, workCalendar, prevStart, currStart);
            flowTimeDiff = flowTimeDiff / (double) (currLine - prevLine);
            if (flowTimeDiff == 0) return null;
            double workPerMonth = getWorkTimeForMonthInSecs(srah, currStart, 30, workCalendar);
            Double numPerMonth = workPerMonth / flowTimeDiff;
            return numPerMonth;
         }
         catch (Exception e)
         { return null; }
      }
      
      /**
       * The end basis is the start moved by daySpan days through getRelativeDay, and work time
       * between the two is measured like any other interval.
       */
      protected int getWorkTimeForMonthInSecs(SchedulingRuleActionHandler srah,
                                              ShaiCalendar startBasis, int daySpan,
                                              Identifier displayCalendarId)
      throws DomainException
      {
         ShaiCalendar endBasis = startBasis.getRelativeDay(daySpan, true);
         return getWorkTimeDiffInSecs(srah, displayCalendarId, startBasis, endBasis);
      }
      
      protected int getWorkTimeDiffInSecs(SchedulingRuleActionHandler srah, Identifier displayCalendarId,
                                          ShaiCalendar startBasis, ShaiCalendar endBasis)
      throws DomainException
      {
         // With no calendar id, or when the lookup yields null, elapsed milliseconds from
         // getMilliDifference are divided by 1000 and truncated to int. Otherwise the calendar's
         // work analysis helper gives work seconds.
         SchedulingCalendar calendar = (displayCalendarId == null) ? null :
                                       (SchedulingCalendar) srah.getElement(displayCalendarId);
         if (calendar == null)
         { return (int)(startBasis.getMilliDifference(endBasis) / 1000); }
         
         SchedulingCalendarWorkAnalysisHelper analysisHelper =
            new SchedulingCalendarWorkAnalysisHelper(calendar);
         
         int secsWorkTime = analysisHelper.getWorkTimeSecs(startBasis, endBasis);
         
         return secsWorkTime;
      }
      
      protected void compileMasterScheduleData(RateReadinessRunResult runResults)
      {
         // Instance activities that have both a start and an end date are added to a
         // ConcurrencyLogic per group. The group key is the basis layer's node value for the
         // activity, which may be null.
         ConcurrencyLogic<Activity> assignmentInfo = new ConcurrencyLogic<Activity>();
         Map<String, ConcurrencyLogic<Activity>> assignmentInfoByPropVal = new HashMap<String, ConcurrencyLogic<Activity>>();
         for (ModelElement el : _dataModel.getElementsOfType("activity"))
         {
            if (!(el instanceof Activity)) continue;
            Activity act = (Activity) el;
            if (!act.getIsInstance()) continue;
            
            ShaiCalendar start = act.getStartDate();
            ShaiCalendar end = act.getEndDate();

            if ((start == null) || (end == null)) continue;
            assignmentInfo.add(act, start.getTime(), end.getTime());

            String propVal = (_masterScheduleBasisProp == null) ? null :
                             _masterScheduleBasisProp.getNodeValue(act);
            ConcurrencyLogic<Activity> propBasedAssignments =
               assignmentInfoByPropVal.get(propVal);
            if (propBasedAssignments == null)
            {
               propBasedAssignments = new ConcurrencyLogic<Activity>();
               assignmentInfoByPropVal.put(propVal, propBasedAssignments);
            }
            propBasedAssignments.add(act, start.getTime(), end.getTime());
         }

         Map<String, GhostCompatibleEntityAdapter> masterScheduleResults =
            new HashMap<String, GhostCompatibleEntityAdapter>();
         
         // Each group's start is its first date, and its end is the date of the last marker
         // returned by the iterator. The resulting span is stored under the group key.
         for (String propVal : assignmentInfoByPropVal.keySet())
         {
            ConcurrencyLogic<Activity> currAssignmentInfo = assignmentInfoByPropVal.get(propVal);
            Iterator<ConcurrencyMarker<Activity>> iterator = currAssignmentInfo.iterator();
            ShaiCalendar lateEnd = null;
            while (iterator.hasNext())
            {
               ConcurrencyMarker<Activity> slot = iterator.next();
               lateEnd = new ShaiCalendar(slot.getDate());
            }

            GhostCompatibleEntityAdapter entry = new GhostCompatibleEntityAdapter();
            entry.setStartDate(new ShaiCalendar(currAssignmentInfo.getFirstDate()));
            entry.setEndDate(lateEnd);
            masterScheduleResults.put(propVal, entry);
         }

         runResults.setMasterScheduleResults(masterScheduleResults);
      }
      
      protected void compileResourceUtilizationInformation(RateReadinessRunResult runResults)
      {
         // Records the resource hierarchy, root resources and set memberships, then clips each
         // resource histogram to the run's start and end and stores its peak.
         Map<String, Histogram> currentComposites = DeltaCapacityPlanExporter.buildHistogramMap(true, _dataModel);
         ResourceUtilizationResults rsrcUtilizationCache = runResults.getResourceUtilizationResults();
         
         Set<String> baseResources = new HashSet<String>();
         rsrcUtilizationCache.setRsrcHier(compileResourceHierByName(baseResources));
         rsrcUtilizationCache.setRootRsrcTypes(baseResources);
         rsrcUtilizationCache.setRsrcSetMemberships(compileResourceSetsByName());
         Map<String, Histogram> trimmedComposites = new HashMap<String, Histogram>();
         ShaiCalendar windowStart = runResults.getStartDate();
         ShaiCalendar windowEnd = runResults.getEndDate();

         for (String rsrc : currentComposites.keySet())
         {
            Histogram rsrcHist = currentComposites.get(rsrc);
            Histogram trimmedHist = rsrcHist.clip(windowStart.getTime(), windowEnd.getTime());
            trimmedComposites.put(rsrc, trimmedHist);
            rsrcUtilizationCache.setPeakForRsrc(rsrc, trimmedHist.getMaxValue());
         }
         
         List<ModelElement> rsrcSets = _dataModel.getElementsOfType("resource_set");
         SchedulingRuleActionHandler srah = (SchedulingRuleActionHandler) _dataModel.getCurator().getRuleActionHandler();
         // Each resource set's member identifiers are resolved to names, and the composite of the
         // members' clipped histograms gives the set's peak. A member whose name lookup fails is
         // left out of the set.
         for (ModelElement rsrcSet : rsrcSets)
         {
            String rsrcSetName = rsrcSet.getName();
            @SuppressWarnings("unchecked")
            List<Identifier> rsrcs = (List<Identifier>) rsrcSet.getPropertyValue("resources");
            if (rsrcs == null) continue;
            Set<String> rsrcNames = new HashSet<String>();
            for (Identifier rsrc : rsrcs)
            {
               try
               {
                  String rsrcName = (String) srah.getPropertyValueSingle(rsrc, "name");
                  rsrcNames.add(rsrcName);
               }
               catch (DomainException e)
               {
                  CentralExceptionHandler.forServer().handleException(e);
               }
            }
            
            Histogram rsrcSetHistogram = rsrcUtilizationCache.buildCompositeHistogram(rsrcNames, trimmedComposites);
            if (rsrcSetHistogram == null)
            {
               rsrcSetHistogram = rsrcUtilizationCache.buildCompositeHistogram(rsrcNames, trimmedComposites);
            }
            else
            {
               rsrcUtilizationCache.setPeakForRsrcSet(rsrcSetName, rsrcSetHistogram.getMaxValue());
            }
         }
      }
      
      /**
       * Walks the resource tree from the model global rootResourceId with no parent name. The
       * root's direct children are collected into baseResources instead of being listed under a
       * parent.
       */
      protected Multimap<String, String> compileResourceHierByName(Set<String> baseResources)
      {
         SchedulingRuleActionHandler srah = (SchedulingRuleActionHandler) _dataModel.getCurator().getRuleActionHandler();
         Multimap<String, String> rsrcHier = ArrayListMultimap.create();
         Identifier rootRsrc = (Identifier) _dataModel.getGlobal("rootResourceId");
         addResourceChildrenToHierarchy(srah, rsrcHier, baseResources, rootRsrc, null, true);
         
         return rsrcHier;
      }
      
      /**
       * Depth-first recursion: children of the root go into baseResources, and deeper children are
       * put under their parent's name. For example, root, then A, then B and C gives base A and A
       * mapped to B and C. A plane-specific child is skipped before recursing, so its whole
       * subtree is left out. A parent name that already has entries means two resources share that
       * name, and a warning is printed. A DomainException stops the remaining siblings at that
       * level only.
       */
      @SuppressWarnings("unchecked")
      protected void addResourceChildrenToHierarchy(SchedulingRuleActionHandler srah,
                                                    Multimap<String, String> rsrcHierByName,
                                                    Set<String> baseResources,
                                                    Identifier currRsrc, String parentName,
                                                    boolean isFirstLayer)
      {
         try
         {
            if (rsrcHierByName.containsKey(parentName))
            { System.out.println("WARNING: has multiple definitions for " + parentName +
                               "; results may be inconsistent"); }
            
            List<Identifier> children = (List<Identifier>) srah.<Identifier>getPropertyValueMultiple(currRsrc, "children", false);
            
            for (Identifier child : children)
            {
               if (child == null) continue;
               
               // Plane-specific resources are left out of the hierarchy
               Boolean isPlaneSpecific = (Boolean) srah.getPropertyValueSingle(child, "plane specific");
               if ((isPlaneSpecific != null) && isPlaneSpecific) continue;
               
               String rsrcName = (String) srah.getPropertyValueSingle(child, "name");
               if (isFirstLayer) baseResources.add(rsrcName);
               else if (parentName != null)
               {
                  rsrcHierByName.put(parentName, rsrcName);
               }
               
               addResourceChildrenToHierarchy(srah, rsrcHierByName, baseResources, child, rsrcName, false);
            }
         }
         catch (DomainException e)
         {
            CentralExceptionHandler.forServer().handleException(e);
         }
      }
      
      /**
       * Builds a multimap from resource set name to member resource names. Sets with no resources
       * list are skipped, and a member whose name lookup fails is left out.
       */
      @SuppressWarnings("unchecked")
      protected Multimap<String, String> compileResourceSetsByName()
      {
         List<ModelElement> rsrcSets = _dataModel.getElementsOfType("resource_set");
         Multimap<String, String> rsrcSetHier = ArrayListMultimap.create();
         SchedulingRuleActionHandler srah = (SchedulingRuleActionHandler) _dataModel.getCurator().getRuleActionHandler();
         
         for (ModelElement rsrcSet : rsrcSets)
         {
            String rsrcSetName = rsrcSet.getName();
            // A repeated set name gets a warning, and its members are appended to the same key
            // because ArrayListMultimap keeps every value.
            if (rsrcSetHier.containsKey(rsrcSetName))
            { System.out.println("WARNING: has multiple definitions for " + rsrcSetName +
                               "; results may be inconsistent"); }
            
            List<Identifier> rsrcs = (List<Identifier>) rsrcSet.getPropertyValue("resources");
            if (rsrcs == null) continue;
            for (Identifier rsrc : rsrcs)
            {
               try
               {
                  String rsrcName = (String) srah.getPropertyValueSingle(rsrc, "name");
                  rsrcSetHier.put(rsrcSetName, rsrcName);
               }
               catch (DomainException e)
               {
                  CentralExceptionHandler.forServer().handleException(e);
               }
            }
         }
         
         return rsrcSetHier;
      }
   }
}
