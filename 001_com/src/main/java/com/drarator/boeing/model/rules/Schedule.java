/*
 * Sets each scheduled activity's early start and late end bounds before the base scheduling rule
 * runs, and checks flow-based bounds during model checking. Pre-schedule processing reads the
 * in-work pin policy and clears per-run caches. An inner calculator then takes the latest of the
 * activity's own early start, actual start, as-of time and time now, and narrows it against
 * flow-relative dates. It sends the resulting dates to the engine as edits and records
 * explanations for them. Flow date bases and flow calendars are cached in outer-class maps that
 * both the calculator and the flow bounds checkers use, so they are only valid within one run.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.engine.rules.AurUpdateInstance;
import com.drarator.aurora.engine.rules.ExplanationAugmenter;
import com.drarator.aurora.functions.analysis.preschedule.AnalysisResults;
import com.drarator.aurora.functions.analysis.preschedule.DateChecker;
import com.drarator.aurora.functions.analysis.preschedule.SchedulingPreprocessor;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager;
import com.drarator.aurora.ui.logic.stringparser.FlowTimeParser;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.errorchecking.preschedule.BoeingPreprocessor;
import com.drarator.boeing.model.elements.properties.FlowDateBasis;
import com.drarator.boeing.model.rules.helpers.LeadingEdgeAnalysis;
import com.drarator.boeing.model.rules.helpers.OutOfOrderHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields here are shared by the inner non-static classes: the calculator fills the caches and
 * _dataModel, and the flow checkers call back into _dateHelper.
 */
public class Schedule extends com.drarator.aurora.model.rules.Schedule
{
	/**
	 * Because this is true, scheduled durations are zeroed and restored around actuals, and
	 * getDateBoundsForScheduling reads actual start, actual end and as-of time.
	 */
	public static final boolean HANDLE_ACTUALS_AT_SCHEDULE_TIME = true;

	/**
	 * Built in initialize through createSchedBoundsCalculator, whose constructor also assigns
	 * _dataModel.
	 */
	SchedBoundsCalculator _dateHelper;
	OutOfOrderHelper _outOfOrderHelper;
	LeadingEdgeAnalysis _leadingEdgeHelper;
	/**
	 * Found by rule name in initialize; refreshFlowBasedCapacityRoutine does nothing while this is
	 * null.
	 */
	EditResource _flowBasedCapRoutineHelper;
	/**
	 * Assigned only by the SchedBoundsCalculator constructor, so it stays null until initialize
	 * has created the calculator.
	 */
	protected SchedulingDomainModel _dataModel;
	/**
	 * Recomputed at the start of each propagateDateBounds from the flow date basis global; when
	 * true, every flow uses _globalBasis instead of a per-flow basis.
	 */
	boolean _useGlobalBasis;
	ShaiCalendar _globalBasis;
	/**
	 * Per-flow basis cache, filled lazily by getFlowBasis and emptied by clearCache at the start
	 * of every run.
	 */
	Map<Identifier, ShaiCalendar> _flowBasisMap = new HashMap<Identifier, ShaiCalendar>();
    /**
     * Per-flow calendar cache filled by getCalcCalendar; it is emptied with the other caches.
     */
    Map<Identifier, SchedulingCalendar> _flowActiveCalendarMap = new HashMap<Identifier, SchedulingCalendar>();

    /**
     * Fetched from the AurUpdateInstance rule on the first propagateDateBounds after clearCache,
     * and its previous explanation info is cleared at that point.
     */
    protected ExplanationAugmenter _explanationRecorder;
    /**
     * True only when the global policy string matches exactly; a null or different policy leaves
     * it false.
     */
    protected boolean _pinInWork = false;

    @Override
    protected SchedulingPreprocessor createModelChecker(ConfigObject config)
    {
        // The model checker is the Boeing preprocessor, which runs the checkers returned by
        // getBoundsCheckers.
        return new BoeingPreprocessor(config);
    }

    @Override
    public void initialize(SchedulingRuleActionHandler srah, ConfigObject config)
            throws DomainException {
        // Base initialization runs first; the helpers are then built, and the calculator
        // constructor stores the domain model as a side effect.
        super.initialize(srah, config);
        _dateHelper = createSchedBoundsCalculator();
        // A rule registered under this name that is not an EditResource throws ClassCastException
        // here; a null result passes the cast and disables capacity routine refreshes.
        _flowBasedCapRoutineHelper = (EditResource)srah.getRule("EditResource");
        _outOfOrderHelper = new OutOfOrderHelper();
        _leadingEdgeHelper = new LeadingEdgeAnalysis();
    }

    protected SchedBoundsCalculator createSchedBoundsCalculator() {
        return new SchedBoundsCalculator((SchedulingDomainModel)CoreFacade.getDomainModel());
    }

    @Override
    protected Double setSchedDurTo0(ModelElement act)
    {
        // The previous value is returned so the caller can put it back through restoreSchedDur;
        // nothing is zeroed when the property is absent or null.
        Double schedDur = (Double)act.getPropertyValue("duration to schedule", null);
        if(HANDLE_ACTUALS_AT_SCHEDULE_TIME && schedDur != null)
            act.setProperty("duration to schedule", 0.0);
        return schedDur;
    }

    @Override
    protected void restoreSchedDur(ModelElement act, Double schedDuration)
    {
        // A null duration means nothing was zeroed, so nothing is written back.
        if(HANDLE_ACTUALS_AT_SCHEDULE_TIME && schedDuration != null)
            act.setProperty("duration to schedule", schedDuration);
    }

    @Override
	protected void runPreScheduleProcessing(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException
	{
        String inWorkPinPolicy = (String)srah.getGlobal("in work pin policy");
        // Compared with the literal on the left, so a missing global gives false instead of an
        // exception.
        _pinInWork = "pin in-work jobs to actual start".equals(inWorkPinPolicy);

        // reset cached values so we start new run with empty cache
        clearCache();
        // Runs after the cache reset.
        markActivitiesToSchedule(srah);

		// Caches were cleared just above, so this call recomputes the global basis and looks the
		// explanation recorder up again before out-of-order, leading-edge and base processing run
		// in that order.
		_dateHelper.propagateDateBounds(srah, msg);
		_outOfOrderHelper.updateOutOfOrderInfo(srah, msg);
		_leadingEdgeHelper.updateLeadingEdgeInfo(srah, msg);
		
		super.runPreScheduleProcessing(srah, msg);
	}
	
	
	/**
	 * Reads the cluster layer definitions from the globals and returns without changing any
	 * activity; it is protected and called on every pre-schedule run.
	 */
	protected void markActivitiesToSchedule(SchedulingRuleActionHandler srah) throws DomainException
	{
		List<IntermediateActivityLayerManager.LayerDefinition> layers =
				(List<IntermediateActivityLayerManager.LayerDefinition>)srah.getGlobal("cluster layers");
		if(layers != null) {
			layers.size();
		}
		return;
	}
	
	@Override
	protected List<DateChecker> getBoundsCheckers(SchedulingPreprocessor preprocessor)
	{
	    // Every inherited checker is switched to report by identifier before the two flow checkers
	    // are added.
	    List<DateChecker> checkerList = super.getBoundsCheckers(preprocessor);
	    for(DateChecker checker : checkerList)
	        checker.setUseIdentifier(true);

	    // Two flow checkers run: one built with false and one with true, which differ in their
	    // reported name and in the "flow's" wording of their messages.
	    checkerList.add(new FlowBoundsChecker(preprocessor, false));
	    checkerList.add(new FlowBoundsChecker(preprocessor, true));
	    return checkerList;
	}

    /**
     * Returns the shared global basis when the run uses one; otherwise it returns the basis cached
     * for this flow, which may be null.
     */
    protected ShaiCalendar getFlowDateBasisForAct(Identifier flowId, FlowDateBasis calcBasis)
    {
        ShaiCalendar basisForAct = _globalBasis;
        if(!_useGlobalBasis)
        {
            basisForAct = getFlowBasis(calcBasis, flowId);
        }
        return basisForAct;
    }

    protected ShaiCalendar getFlowBasis(FlowDateBasis calcBasis, Identifier flowId)
    {
        // A cached null still reads as a miss, so a flow whose basis computes to null is
        // recomputed on each call.
        ShaiCalendar basis = _flowBasisMap.get(flowId);
        if(basis != null)
            return basis;

        basis = calcBasis.getFlowBasis(_dataModel, flowId);
        _flowBasisMap.put(flowId, basis);
        return basis;
    }


    /**
     * Resets every per-run value so that dates, calendars and the explanation recorder from an
     * earlier run are not reused.
     */
    protected void clearCache()
    {
        _useGlobalBasis = false;
        _globalBasis = null;
        _flowBasisMap.clear();
        _flowActiveCalendarMap.clear();
        _explanationRecorder = null; // clear so it is looked up again on the next run
    }

    /**
     * bundles 2 dates that have explanations associated with them.
     */
    protected class ExplainedDateBounds extends Pair<ShaiCalendar, ShaiCalendar>
    {
        /**
         * Set by the constructor to the caller's text followed by " is " and the formatted date,
         * or null when the text or the date is null or the date was dropped.
         */
        protected String _startExplanation;
        protected String _endExplanation;

        /**
         * For example, a start explanation "The start date was set based on time now" with a start
         * date becomes that text plus " is " plus the date's standard format; a null explanation
         * leaves the date kept and the explanation null.
         */
        public ExplainedDateBounds(ShaiCalendar start, String startExplanation,
                                   ShaiCalendar end, String endExplanation)
        {
            super(start, end);
            _startExplanation = startExplanation;
            if(_startExplanation != null && start != null)
            {
                String dateStr = start.standardFormat();
                // A matching date is removed together with its explanation, so the bound reads as
                // unset downstream.
                if(dateStr.contains("1990")) // ignore any limit that's beyond the app's time horizon...
                {
                    setFirst(null);
                    _startExplanation = null;
                }
                else
                    _startExplanation = startExplanation + " is " + dateStr;
            }

            _endExplanation = endExplanation;
            if(_endExplanation != null && end != null)
            {
                String dateStr = end.standardFormat();
                // Same treatment as the start bound: the end date and its explanation are both
                // cleared when the formatted end matches.
                if(dateStr.contains("2058")) // ignore any limit that's beyond the app's time horizon...
                {
                    setSecond(null);
                    _endExplanation = null;
                }
                else
                    _endExplanation = endExplanation + " is " + end.standardFormat();
            }
        }

        public ShaiCalendar getStartBound()
        {
            return getFirst();
        }

        public ShaiCalendar getEndBound()
        {
            return getSecond();
        }

        /**
         * The explanation is stored as given, without the date suffix the constructor adds.
         */
        protected void setStartBound(ShaiCalendar date, String explanation)
        {
            setFirst(date);
            _startExplanation = explanation;
        }

        protected void setEndBound(ShaiCalendar date, String explanation)
        {
            setSecond(date);
            _endExplanation = explanation;
        }

        /**
         * Intersects two ranges: the result keeps the later start and the earlier end, and a null
         * bound on either side never replaces a set one.
         */
        protected ExplainedDateBounds getMergedBounds(ExplainedDateBounds otherBounds)
        {
            ExplainedDateBounds merged = new ExplainedDateBounds(getStartBound(), _startExplanation,
                                                                 getEndBound(), _endExplanation);

            // Example: this start is 5 Mar and the other start is 10 Mar, so the merged start
            // becomes 10 Mar with the other's explanation; on equal dates this side's bound is
            // kept because after is strict.
            if(otherBounds.getStartBound() != null && (getStartBound() == null || otherBounds.getStartBound().after(getStartBound())))
                merged.setStartBound(otherBounds.getStartBound(), otherBounds._startExplanation);
            // Example: this end is 20 Mar and the other end is null, so 20 Mar is kept; an other
            // end of 18 Mar would replace it.
            if(otherBounds.getEndBound() != null && (getEndBound() == null || otherBounds.getEndBound().before(getEndBound())))
                merged.setEndBound(otherBounds.getEndBound(), otherBounds._endExplanation);

            return merged;
        }
    }

    /**
     * Non-static inner class that reads and writes the outer caches and _dataModel; it is created
     * once per rule in initialize.
     */
    public class SchedBoundsCalculator
    {
        public SchedBoundsCalculator(SchedulingDomainModel dataModel)
        {
            _dataModel = dataModel;
        }

        protected void propagateDateBounds(SchedulingRuleActionHandler srah, AuroraMessage msg)
                throws DomainException
        {
            // A missing mode defaults to 1; any other value counts as execution, which lets time
            // now raise early starts.
            int schedMode = msg.getIntField("mode", 1);
            boolean isExecution = schedMode != 1;
            ShaiCalendar timeNow = (ShaiCalendar) srah.getGlobal("now");

            if(_explanationRecorder == null)
            {
                AurUpdateInstance instanceUpdater = (AurUpdateInstance)_dataModel.getAppCurator().
                        getRuleActionHandler().getRule("AurUpdateInstance");
                if(instanceUpdater != null)
                {
                    _explanationRecorder = instanceUpdater.getExplanationAugmenter();
                    if(_explanationRecorder != null)
                        _explanationRecorder.clearExplanationInfo();
                }
            }
            
            // the flow basis comes from the rule action handler
        	FlowDateBasis calcBasis = (FlowDateBasis)srah.getGlobal("flow date basis");
	        List<Identifier> actInstances = srah.getActivityInstances();
	        // A tasks field in the message replaces the handler's full activity list, so only
	        // those activities are processed.
	        Identifier[] specifiedTaskIds = (Identifier[])msg.getField("tasks");
	        if(specifiedTaskIds != null)
	            actInstances = Arrays.asList(specifiedTaskIds);
        	// Without a flow date basis global, no global basis is used and each flow's basis is
        	// resolved through getFlowBasis.
        	_useGlobalBasis = calcBasis == null ? false : calcBasis.isUsingGlobalBasis();
        	_globalBasis = !_useGlobalBasis ? null : calcBasis.getGlobalBasis(_dataModel);

            // Flow-based capacity routines are refreshed before any activity bounds are edited.
            propagateFlowBasedCapacityRoutines(srah);

            boolean isStableSchedMode = "stable".equals(srah.getGlobal("scheduling mode"));
            Pair<String,String> stableDateSource = getStableDateSource();
	        for(Identifier actId : actInstances) {
                // Only the presence of this property is tested, not its value; activities without
                // it get no bound edits.
                if(!srah.hasProperty(actId, "actual start set"))
                    continue;
                Pair<ExplainedDateBounds,ExplainedDateBounds> dateBounds =
                        getDateBoundsForScheduling(srah, timeNow, isExecution, calcBasis, actId);
                // A null pair skips the activity with no edit and no explanation.
                if(dateBounds == null)
                    continue;

                ExplainedDateBounds combinedBounds = dateBounds.getFirst();
                ExplainedDateBounds basisBounds = dateBounds.getSecond();
                // Both dates are sent even when null, so a bound that was dropped or never set is
                // written as null.
                List<AttributeValue> edits = new ArrayList<AttributeValue>();
                edits.add(new AttributeValue("early start date", combinedBounds.getStartBound()));
                edits.add(new AttributeValue("late end date", combinedBounds.getEndBound()));
                if(isStableSchedMode) {
                    tryAddStableDates(stableDateSource, srah, actId, edits);
                }
                // Edits go through the inherited sendEditToEngineOnly.
                sendEditToEngineOnly(actId, edits);
                if(_explanationRecorder != null)
                {
                    if(basisBounds.getStartBound() != null) // these explanations are those that were used as the basis for setting/overriding esd and led
                        _explanationRecorder.addExplanationAugmentation(actId, basisBounds._startExplanation, true);
                    if(basisBounds.getEndBound() != null)
                        _explanationRecorder.addExplanationAugmentation(actId, basisBounds._endExplanation, true);

                    // add explanations for what was used to override the original dates, if anything
                    if(combinedBounds.getStartBound() != null && !combinedBounds.getStartBound().equals(basisBounds.getStartBound()))
                        _explanationRecorder.addExplanationAugmentation(actId, combinedBounds._startExplanation, true);
                    if(combinedBounds.getEndBound() != null && !combinedBounds.getEndBound().equals(basisBounds.getEndBound()))
                        _explanationRecorder.addExplanationAugmentation(actId, combinedBounds._endExplanation, true);
                }
	        }
        }

        /**
         * @return Pair containing 2 ExplainedDateBounds. 1st is the one combining all sources, 2nd is the one
         *  containing the sources that were used as the *basis* for the date bounds
         * @throws DomainException
         */
        protected Pair<ExplainedDateBounds, ExplainedDateBounds> getDateBoundsForScheduling(
                SchedulingRuleActionHandler srah, ShaiCalendar timeNow, boolean isExecution, FlowDateBasis calcBasis,
                Identifier actId) throws DomainException
        {
            // Set only from the actual start property; it stays non-null below only when actual
            // end is null, which treats the job as started but not finished.
            ShaiCalendar actualStart = null;
            ShaiCalendar asOfDate = null;

            if(HANDLE_ACTUALS_AT_SCHEDULE_TIME)
            {
                // Both properties must exist. When only the end has a value, the start is copied
                // from it, which gives a zero-length range at the actual end.
                if(srah.hasProperty(actId, "actual start") && srah.hasProperty(actId, "actual end"))
                {
                    actualStart = (ShaiCalendar)srah.getPropertyValueSingle(actId, "actual start");
                    ShaiCalendar actualEnd = (ShaiCalendar)srah.getPropertyValueSingle(actId, "actual end");

                    if(actualStart == null && actualEnd != null)
                        actualStart = actualEnd;
                    if(actualStart != null && actualEnd != null) {
                           ExplainedDateBounds actualBounds = new ExplainedDateBounds(actualStart, "The start date was set based on the actual start",
                                                                  actualEnd, "The end date was set based on the actual end");
                        // The same bounds serve as both combined and basis, so flow dates never
                        // override a finished job and no override explanations are added.
                        return new Pair(actualBounds, actualBounds);
                    }
                }

                if(srah.hasProperty(actId, "as of time"))
                    asOfDate = (ShaiCalendar)srah.getPropertyValueSingle(actId, "as of time");
            }

            ShaiCalendar actEarlyStart =  (ShaiCalendar)srah.getPropertyValueSingle(actId, "early start date");
            String earlyStartExplanation = "The start date was set based on early start date";
            ShaiCalendar actLateEnd = (ShaiCalendar)srah.getPropertyValueSingle(actId, "late end date");
            String lateEndExplanation = "The end date was set based on late end date";

            // The early start becomes the latest of the stored early start, the actual start, the
            // as-of time and, in execution mode, time now. For example, early start 1 Mar, as-of 5
            // Mar and now 3 Mar give 5 Mar with the as-of explanation.
            if(actualStart != null && (actEarlyStart == null || actualStart.after(actEarlyStart))) {
                actEarlyStart = actualStart;
                earlyStartExplanation = "The start date was set based on the actual start date";
            }
            if(asOfDate != null && (actEarlyStart == null || asOfDate.after(actEarlyStart))) {
                actEarlyStart = asOfDate;
                earlyStartExplanation = "The start date was set based on the as-of date";
            }
            if(isExecution && timeNow != null && (actEarlyStart == null || timeNow.after(actEarlyStart))) {
                actEarlyStart = timeNow;
                earlyStartExplanation = "The start date was set based on time now";
            }

            // The basis keeps the activity's own late end; it is narrowed only by the flow bounds
            // merged below.
            ExplainedDateBounds basisBounds = new ExplainedDateBounds(actEarlyStart, earlyStartExplanation,
                                                                      actLateEnd, lateEndExplanation);

            // include dates coming from the flow
            ExplainedDateBounds flowDateBounds = getFlowBasedDateBounds(srah, calcBasis, actId);
            // The flow range can only make the bounds tighter: a later start or an earlier end.
            ExplainedDateBounds combinedBounds = basisBounds.getMergedBounds(flowDateBounds);

            return new Pair(combinedBounds, basisBounds);
        }

        /**
         * Property names read for stable dates; they are used only when the scheduling mode global
         * is "stable".
         */
        protected Pair<String,String> getStableDateSource() {
            return new Pair("stable start date",
                            "stable end date");
        }

        protected void tryAddStableDates(Pair<String, String> stableDateProps, SchedulingRuleActionHandler srah,
                                       Identifier actId, List<AttributeValue> edits)
            throws DomainException
        {
            // Values are copied even when null, so previous start and end may be cleared on the
            // engine side.
            edits.add(new AttributeValue("previous start",
                srah.getPropertyValueSingle(actId, stableDateProps.getFirst())));
            edits.add(new AttributeValue("previous end",
                srah.getPropertyValueSingle(actId, stableDateProps.getSecond())));
        }


        // refreshes the capacity routine of every resource whose capacity plan is flow-based
        protected void propagateFlowBasedCapacityRoutines(SchedulingRuleActionHandler srah)
            throws DomainException
        {
            List<ModelElement> resources = srah.getElementsOfType("resource", true);
        	for(ModelElement rsrc : resources)
        	{
        		if(!rsrc.hasProperty("capacity plan is flow-based"))
        			continue;
        		Boolean isFlowBased = (Boolean)rsrc.getPropertyValue("capacity plan is flow-based");
        		// A property that is present but null or false does not trigger a refresh.
        		if(isFlowBased == null || !isFlowBased)
        			continue;

        		refreshFlowBasedCapacityRoutine(srah, rsrc.getId());
        	}
        }

        protected void refreshFlowBasedCapacityRoutine(SchedulingRuleActionHandler srah, Identifier rsrcId)
            throws DomainException
        {
            if(_flowBasedCapRoutineHelper == null)
                return;
            _flowBasedCapRoutineHelper.propagateCapacityRoutineChange(srah, rsrcId, false);
        }


        // returns the flow's early start and late end dates, replaced by the activity's flow based
        // start or end dates (relative to the flow date basis) where those are set
        protected ExplainedDateBounds getFlowBasedDateBounds(SchedulingRuleActionHandler srah, FlowDateBasis calcBasis,
                                                             Identifier actId)
            throws DomainException
        {
            // The baseline global is in seconds and is converted to hours; for example, 28800
            // gives 8.0, and a missing global gives 0.0.
            Long dayBaselineSecs = (Long)srah.getGlobal("calendarBaseline");
            double dayBaselineHours = dayBaselineSecs == null ? 0.0 : ((double)dayBaselineSecs)/60./60.;
            Identifier flowId = (Identifier)srah.getPropertyValueSingle(actId, "flow");
            ShaiCalendar flowEsd = (ShaiCalendar)srah.getPropertyValueSingle(flowId, "early start date");
            ShaiCalendar flowLed = (ShaiCalendar)srah.getPropertyValueSingle(flowId, "late end date");
            // A null late end or one in year 2058 is replaced by a fixed date built from (2050, 0,
            // 1), so the flow end bound is never null from here.
            if(flowLed == null || flowLed.get(Calendar.YEAR) == 2058)
                flowLed = new ShaiCalendar(2050,0,1);
            String startExpln = "The start date was set based on the flow's early start date";
            String endExpln = "The end date was set based on the flow's late end date";

            // The offsets are seconds from the flow basis; each one that is set replaces the
            // matching flow date.
            Integer flowStart = (Integer)srah.getPropertyValueSingle(actId, "flow based early start date");
            Integer flowEnd = (Integer)srah.getPropertyValueSingle(actId, "flow based late end date");

            if(flowStart != null || flowEnd != null)
            {
                // Offsets are applied only when both a basis and a calendar are found; otherwise
                // the flow's own dates and default explanations are returned.
                ShaiCalendar basisForAct = getFlowDateBasisForAct(flowId, calcBasis);
                if(basisForAct != null)
                {
                    SchedulingCalendar calcCal = getCalcCalendar(srah, flowId);
                    if(calcCal != null)
                    {
                        // these dates are inclusive, so the end needs to be move such that the entire day of the end is removed
                        if(flowStart != null) {
                            flowEsd = calcCal.getRelativeDateByFlowTime(basisForAct, flowStart, dayBaselineHours, false, true);
                            startExpln = "The start date was affected by the flow based early start date; the start of day " +
                                         FlowTimeParser.getFlowTimeFromSeconds(flowStart) + " from basis " +
                                         basisForAct.standardFormat();
                        }
                        if(flowEnd != null) {
                            // One day of 86400 seconds is added to the end offset; for example, an
                            // offset of 172800 is passed as 259200, so the bound falls at the end
                            // of that day and not its start.
                            flowLed = calcCal.getRelativeDateByFlowTime(basisForAct, flowEnd + 24*60*60, dayBaselineHours, false, true);
                            endExpln = "The end date was affected by the flow based late end date; the end of day " +
                                       FlowTimeParser.getFlowTimeFromSeconds(flowEnd) + " from basis " +
                                       basisForAct.standardFormat();
                        }
                    }
                }
            }

            return new ExplainedDateBounds(flowEsd, startExpln, flowLed, endExpln);
        }


        /**
         * Uses the flow's display calendar if set, else its calendar, else the root calendar
         * global; the result is cached per flow for the rest of the run.
         */
        protected SchedulingCalendar getCalcCalendar(SchedulingRuleActionHandler srah, Identifier flowId)
            throws DomainException
        {
            SchedulingCalendar calendar = _flowActiveCalendarMap.get(flowId);
            if(calendar != null )
                return calendar;
            Identifier calId = (Identifier)srah.getPropertyValueSingle(flowId, "display calendar");
            if(calId == null)
            	calId = (Identifier)srah.getPropertyValueSingle(flowId, "calendar");
            if(calId == null)
                calId = (Identifier)srah.getGlobal("rootCalendarId");
            ShaiCalendar flowEsd = (ShaiCalendar)srah.getPropertyValueSingle(flowId, "early start date");
            if(flowEsd == null)
                flowEsd = new ShaiCalendar();
            // A null element is cached, but it reads as a miss, so the lookup is repeated on later
            // calls for that flow.
            calendar = (SchedulingCalendar)_dataModel.getModelElement(calId);
            _flowActiveCalendarMap.put(flowId, calendar);
            return calendar;
        }
    }

    /**
     * Model-check counterpart of the calculator: it uses the same flow-based bounds to report jobs
     * whose flow dates conflict with their direct constraints.
     */
    protected class FlowBoundsChecker extends AbstractSchedBoundsChecker
    {
        /**
         * Taken from the domain model's action handler when each checker is constructed.
         */
        SchedulingRuleActionHandler _srah = (SchedulingRuleActionHandler)CoreFacade.getDomainModel().
        		getCurator().getActionHandler();

        public FlowBoundsChecker(SchedulingPreprocessor preprocessor, boolean flowBased)
        {
            super(preprocessor, flowBased);
        }

        @Override
        protected AnalysisResults createErrorAnalysisResults()
        {
            // Results use the flow-specific columns defined below.
            return new FlowBasedDateAnalysisResults(getName(), _useIdentifier);
        }

        @Override
        public String getName()
        {
            // Example: the checker built with true reports as "Flow-Based Date Bounds Failure (vs.
            // Project Flow Dates)".
            return "Flow-Based Date Bounds Failure" + (_flowBased ? " (vs. Project Flow Dates)" : "");
        }

        @Override
        protected boolean checkJobStart(Activity activity) 
        {
            // Any exception is printed and the job is treated as passing, so a lookup failure
            // never adds a result.
            try {
	            FlowDateBasis calcBasis = (FlowDateBasis)_srah.getGlobal("flow date basis");
	            ExplainedDateBounds bounds =_dateHelper.getFlowBasedDateBounds(_srah, calcBasis, activity.getId());
	            ShaiCalendar flowBasedStart = bounds.getStartBound();
	            // The flow bound is replaced by the flow's own dates when no offsets apply, so
	            // null here means the flow itself has no start date.
	            if(flowBasedStart == null) // not flow based start date
	                return true;
	            ShaiCalendar directEndConstraint = getDirectEndDateConstraint(activity);
	            // An end constraint equal to the flow-based start fails as well, because after is
	            // strict.
	            if(directEndConstraint != null && !directEndConstraint.after(flowBasedStart))
	            {
	            	bounds =_dateHelper.getFlowBasedDateBounds(_srah, calcBasis, activity.getId());
	                getErrorAnalysisResults().addResult(activity.getId(), activity.getPrimaryIdentifier(),
	                                                    activity.getName(), getFlowName(activity),
	                                                    "job's flow-based early start date is after the " + (_flowBased ? "flow's " : "") + "late end date",
	                                                    directEndConstraint, flowBasedStart);
	                return false;
	            }
	            // Reaching this point means the end constraint is null or later than the start.
	            if(isSpaceBetweenStartAndEnd(flowBasedStart, directEndConstraint, activity))
	                return true;
	
	            getErrorAnalysisResults().addResult(activity.getId(), activity.getPrimaryIdentifier(),
	                                                 activity.getName(), getFlowName(activity),
	                                                "insufficient duration between job's flow-based early start date and " + (_flowBased ? "flow's " : "") + "late end date",
	                                                directEndConstraint, flowBasedStart);
	
	            return false;
	        }
	        catch(Exception e) {
	            e.printStackTrace();
	            return true;
	        }
       }

        /**
         * Always returns true, so the insufficient-duration results are reached only if an
         * overriding class returns false.
         */
        protected boolean isSpaceBetweenStartAndEnd(ShaiCalendar startBound, ShaiCalendar endBound, Activity activity) {
            return true; // the space between the bounds is not checked
        }

        @Override
        protected boolean checkJobEnd(Activity activity)
        {
	        try {
            FlowDateBasis calcBasis = (FlowDateBasis)_srah.getGlobal("flow date basis");
            ExplainedDateBounds bounds = _dateHelper.getFlowBasedDateBounds(_srah, calcBasis, activity.getId());
            ShaiCalendar flowBasedEnd = bounds.getEndBound();
            if(flowBasedEnd == null) // not flow based end date
                return true;

            ShaiCalendar directStartConstraint = getDirectStartDateConstraint(activity);
            // A null start constraint skips this comparison and goes straight to the space check
            // with a null start.
            if(directStartConstraint != null && !flowBasedEnd.after(directStartConstraint))
            {
            	bounds =_dateHelper.getFlowBasedDateBounds(_srah, calcBasis, activity.getId());
                getErrorAnalysisResults().addResult(activity.getId(), activity.getPrimaryIdentifier(),
                                                    activity.getName(), getFlowName(activity),
                                                    "job's flow-based late end date is before the " + (_flowBased ? "flow's " : "") + "early start date",
                                                    directStartConstraint, flowBasedEnd);
                return false;
            }
            if(isSpaceBetweenStartAndEnd(directStartConstraint, flowBasedEnd, activity))
                return true;

            getErrorAnalysisResults().addResult(activity.getId(), activity.getPrimaryIdentifier(),
                                                 activity.getName(), getFlowName(activity),
                                                "insufficient duration between " + (_flowBased ? "flow's " : "") + "early start date and flow-based late end date",
                                                directStartConstraint, flowBasedEnd);

            return false;
            }  
            catch(Exception e) {
        		// As in checkJobStart, failures are printed and the job is reported as passing.
        		e.printStackTrace();
        		return true;
        	}
        }
    }

    /**
     * Only the two date column headings differ from the base date analysis results: the first
     * holds the constraining date and the second the flow-based date.
     */
    protected static class FlowBasedDateAnalysisResults extends DateChecker.DateAnalysisResults
    {
        public FlowBasedDateAnalysisResults(String resultName)
        {
            super(resultName);
        }

        public FlowBasedDateAnalysisResults(String resultName, boolean useIdentifier)
        {
            super(resultName, useIdentifier);
        }

        @Override
        protected String getDateColumn1()
        {
            return "Constraining Date";
        }

        @Override
        protected String getDateColumn2()
        {
            return "Flow-Based Date";
        }
    }
}
