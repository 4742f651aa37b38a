/*
 * Simulates execution of the active job instances in time stripes of _stripeSizeHours, driven
 * entirely by dispatcher messages. START_SIMULATION_MSG resets state and asks for
 * reprioritization. "DoneAnalyzingBufferIncursions" then leads to SIMULATE_WORK_MSG, which edits
 * risks and randomly drawn durations and asks for a reschedule. "DoneSendingScheduleInfo" leads to
 * processAndContinue, which records actuals up to the stripe end, drops finished jobs and starts
 * the next round until none remain. Flags in the messenger make completion messages that were not
 * requested do nothing. Durations come from a Random seeded with _seed, so a run with the same
 * seed repeats its draws.
 */
package com.drarator.boeing.analysis.scheduling.execution.ccpm;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.DelayForNCyclesMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.rules.EditSchedulable;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.BoeingFlow;
import com.drarator.boeing.model.elements.BoeingJob;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import umontreal.iro.lecuyer.probdist.BetaDist;

public class ExecutionSimulator
{
	/* Messaging constants */
	public static final String START_SIMULATION_MSG = "StartSimulation";
	public static final String INIT_REPRIORITIZATION_MSG = "Simulation_Reprioritize";
	public static final String DONE_REPRIORITIZATION_MSG = "Simulation_DoneReprioritize";
	public static final String SIMULATE_WORK_MSG = "Simulation_SimulateWork";
	public static final String DONE_SIMULATE_WORK_MSG = "Simulation_SimulateWorkComplete";
	public static final String SIMULATION_COMPLETE_MSG = "SimulationComplete";
	
	public ExecutionSimulator(SchedulingDomainModel domainModel, Dispatcher dispatcher)
	{
		_messenger = new SimulationMessenger(dispatcher);
		_domainModel = domainModel;
	}
	
	protected void runSimulation()
	{
		// start running it!
		_runningSimulation = true;
		
		// initialize variables
		_numberGenerator = new Random(_seed);
		// The count starts at 1, so the first stripe ends one stripe size after the schedule
		// start.
		_stripeItrCount = 1;
		_numCompleted = 0;
		// A new map per run means durations are drawn again for each run but kept for each job
		// across that run's iterations.
		_durationMap = new HashMap<String, Double>();
	
		// setup which activities to consider
		setActiveActivities();
		initReprioritization();
	}
	
	protected void setActiveActivities()
	{
		List<Activity> activities = _domainModel.getActivities();
		_activities = new LinkedList<BoeingJob>();
		_flows = new LinkedList<BoeingFlow>();
		
		// Records flow ids already seen, so each distinct flow is looked up and added only once.
		List<Identifier> flowIds = new LinkedList<Identifier>();
		
		for (Activity act : activities)
		{
			// see if this is one we want to consider
			if (isActiveJobInstance(act))
			{
				_activities.add((BoeingJob) act);
				
				// get the corresponding flow
				if (! flowIds.contains(act.getFlow()))
				{
					Identifier flowId = act.getFlow();
					flowIds.add(flowId);
					_flows.add((BoeingFlow) _domainModel.getModelElement(flowId));
					
					// set the initial flow time
					_initFlowTime = _flows.get(0).getFlowTime();
				}
			}
		}
		_numActivities = _activities.size();
	}
	
	protected boolean isActiveJobInstance(Activity activity)
	{
		if (! (activity instanceof BoeingJob)) return false;
		else
		{
			BoeingJob job = (BoeingJob) activity;
			
			// Only job instances count, and among those only ones whose status is neither Canceled
			// nor Complete; a null status counts as active.
			if (! job.getIsInstance()) return false;
			else
			{
				String jobStatus = job.getJobStatus();
				// if it's already done or canceled, ignore it
				if ("Canceled".equals(jobStatus) || "Complete".equals(jobStatus))
				{
					return false;
				}
				else return true;
			}
		}
	}
	
	protected void simulateProgress()
	{
		convertPrioritiesToRisk();
		assignDurations();
		triggerScheduleAndWait();
	}
	
	protected void convertPrioritiesToRisk()
	{
		for (BoeingJob job : _activities)
		{
			Double priority = job.getTaskPriority();
			
			if (priority == null)
			{
				System.out.println("No priority available for " + job.getName());
				continue;
			}
			
			// Risk is the current job count minus priority, so a higher priority gives a lower
			// risk; with 10 jobs, priority 3 becomes risk 7. The count shrinks as jobs complete,
			// so risks shift between iterations, and jobs with no priority are skipped.
			List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>(1);
			
			/// gotta make things go backwards in terms of priority
			slotsChanged.add(new AttributeValue("risk", 
						new Double(_activities.size() - priority.doubleValue())));
				
			_messenger.sendEditMessage(job.getId(), slotsChanged);
		}
	}
	
	/**
	 * Assigns durations to each of the activities
	 */
	protected void assignDurations()
	{
		for (BoeingJob job : _activities)
		{
			double hoursDuration = calculateHoursDuration(job);
			
			List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>(1);
			
			// The slot is in days, so hours are divided by 24; 36 hours become 1.5.
			slotsChanged.add(new AttributeValue("days duration", new Double(hoursDuration / 24.0)));
			
			_messenger.sendEditMessage(job.getId(), slotsChanged);
		}
	}
	
	/**
	 * Returns the duration for the specified task in hours.
	 */
	protected double calculateHoursDuration(BoeingJob job)
	{
		Double savedDur = getSavedDuration(job);
		if (savedDur == null)
		{
			// not calculated yet, draw one and remember it
			savedDur = new Double(getDurationBasedOnBetaDist(job.getAggressiveDuration().doubleValue(),
							job.getSafeDuration().doubleValue()));
			// Cached by IP number, so jobs sharing one IP number share a single draw.
			_durationMap.put(job.getIpNumber(), savedDur);
		}
			
		return savedDur;
	}
	
	protected Double getSavedDuration(BoeingJob job)
	{
		return _durationMap.get(job.getIpNumber());
	}
	
	public static final double ALPHA = 1.5;
	public static final double BETA = 3.0;
	public static final int PRECISION = 5;
	public static final double AGGRESSIVE_X = 0.307;
	public static final double SAFE_X = 0.151;
	
	protected double getDurationBasedOnBetaDist(double aggDur, double safeDur)
	{
		// Equal durations return at once without drawing, which leaves the random sequence for
		// later jobs unchanged.
		if (aggDur == safeDur) return aggDur;
		
		/// determine the timeframe outside of which the probability is 0
		double maxVal = 2 * safeDur; /// cut off the max allowed at 2 * the safe duration
		// Samples Beta(1.5, 3) over [0.75 × aggressive, 2 × safe] by inverting the CDF at a
		// uniform draw. With aggressive 8 and safe 12 the range is [6, 24], and since the beta
		// mean is 1/3 of the range, the mean duration is 12.
		double minVal = 0.75 * aggDur; /// allow the min value to be .75 * the aggressive duration
		
		double A = minVal;
		double B = maxVal;
		
		double rand = _numberGenerator.nextDouble();
		double randDur = BetaDist.inverseF(ALPHA, BETA, A, B, PRECISION, rand);
		
		return randDur;
	}
	
	protected void triggerScheduleAndWait()
	{
		_messenger.initiateScheduling();
	}
	
	protected void processAndContinue()
	{
		System.out.println("Processing iteration " + _stripeItrCount + 
			"--------------------------------------------------------------\n");
		
		// Actuals must be set first, because the continuation check tests whether any unfinished
		// jobs remain.
		setActualsInStripe();
		checkContinuationStatus();
		
		if (_runningSimulation)
		{
			_stripeItrCount++;
			
			// In auto mode the next round starts at once; otherwise a status message is sent and
			// the next step waits for another message.
			if (_runOnAuto)
			{
				initReprioritization();
			}
			else
			{
				_messenger._dispatcher.acceptMsg(new AuroraMessage(DONE_SIMULATE_WORK_MSG, getUpdatedStatusStatus()));
			}
		}
	}
	
	protected void setActualsInStripe()
	{
		// The active list is rebuilt from the jobs that did not finish within this stripe.
		List<BoeingJob> remainingJobs = new LinkedList<BoeingJob>();
		ShaiCalendar stripeEnd = getStripeEnd();
		
		for (BoeingJob job : _activities)
		{
			if (! setJobActualsAndResetProperties(job, stripeEnd))
			{
				remainingJobs.add(job);
			}
		}
		
		_activities = remainingJobs;
	}
	
	/**
	 * Sets the actual start and end and resets the jobs properties.
	 * 
	 * @param job
	 * @param stripeEnd
	 * @return true if the job is complete, false if not
	 */
	protected boolean setJobActualsAndResetProperties(BoeingJob job, ShaiCalendar stripeEnd)
	{
		// Risk is always cleared. A job ending by the stripe end becomes Complete with its actuals
		// set; a started job becomes In Work; an unstarted job has its duration reset to its safe
		// or aggressive value, dropping the drawn duration until assignDurations runs again.
		List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>(1);
		
		/// set the risk to null to allow it to revert to whatever the risk should be given prioritization
		slotsChanged.add(new AttributeValue("risk", null));
		
		ShaiCalendar start =  job.getStartDate();
		ShaiCalendar end = job.getEndDate();
		
		boolean inStripe = false;
		
		// Times equal to the stripe end count as inside the stripe, here and for the end check.
		if (start != null && (start.before(stripeEnd) || start.equals(stripeEnd)))
		{
			slotsChanged.add(new AttributeValue("actual start", start));
			inStripe = true;
		}
		
		if (end != null && (end.before(stripeEnd) || end.equals( stripeEnd)))
		{
			slotsChanged.add(new AttributeValue("actual end", end));
			slotsChanged.add(new AttributeValue("job status", "Complete"));
			
			/// set the info
			_messenger.sendEditMessage(job.getId(), slotsChanged);
			
			/// update the status
			_numCompleted++;
			
			// Returns before the shared send below, so the edit is sent only once.
			return true;
		}
		else if (! inStripe)
		{
			/// reset the actual duration
			Double basisDuration = (_replaceDurationWithSafe ? job.getSafeDuration() : job.getAggressiveDuration());
			// Safe and aggressive durations are in hours and are divided by 24 for the days slot.
			Double replacementDuration = (basisDuration) / 24.0; /// duration is in days
			slotsChanged.add(new AttributeValue("days duration", replacementDuration ));
		}
		else
		{
			slotsChanged.add(new AttributeValue("job status", "In Work"));
		}
		
		_messenger.sendEditMessage(job.getId(), slotsChanged);
		return false;
	}
	
	protected void initReprioritization()
	{
		_messenger.initiatePrioritizationProcess();
	}
	
	protected void checkContinuationStatus()
	{
		if (isSimulationComplete())
		{
			/// yay we're done!
			_runningSimulation = false;
			reportSimulationResults();
		}
	}
	
	protected boolean isSimulationComplete()
	{
		// The simulation is complete once no active jobs remain.
		if (_activities.size() == 0) return true;
		else return false;
		
	}
	
	protected void reportSimulationResults()
	{
		System.out.println("seed " + _seed + "\t" +
				" init flow " + _initFlowTime + "\t" + 
				" fin flow " + _flows.get(0).getFlowTime());
		
		Map<String, Object> params = getUpdatedStatusStatus();
		
		_messenger._dispatcher.acceptMsg(new AuroraMessage(SIMULATION_COMPLETE_MSG, params));
	}
	
	protected Map<String, Object> getUpdatedStatusStatus()
	{	
		List<Pair<String,String>> results = new ArrayList<Pair<String,String>>();
		
		// Each result is a label and value pair, and the whole list is sent under the "results"
		// key.
		results.add(new Pair("progress", getProgressString()));
		results.add(new Pair("original scheduled flow time", getFormattedFlowTime(_initFlowTime)));
		
		int currFlowTime = _flows.get(0).getFlowTime();
		results.add(new Pair("execution flow time", getFormattedFlowTime(currFlowTime)));
		
		DecimalFormat df = new DecimalFormat("#0.00");
		// Ratio of current to initial flow time; 90000 against 100000 gives "0.90".
		results.add(new Pair("% of original", df.format(((double) currFlowTime) / ((double) _initFlowTime))));
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("results", results);
		
		return params;
	}
	
	protected String getProgressString()
	{
		// Reports "complete" only when every job counted at setup has completed; otherwise it
		// reports, for example, "3 / 10".
		if (_numCompleted == _numActivities) return "complete";
		else
		{
			String progress = _numCompleted + " / " + _numActivities;
			return progress;
		}
	}
	
	protected String getFormattedFlowTime(int flowTime)
	{
		// Flow time is divided by the seconds in a day; 172800 gives "2.00".
		double daysFlow = ((double) flowTime) / (24.0 * 60.0 * 60.0); 
		DecimalFormat df = new DecimalFormat("#0.00");
		return df.format(daysFlow);
	}
	
	protected ShaiCalendar getStripeEnd()
	{
		ShaiCalendar schedStart = getScheduleStart();
		// The stripe end moves forward one stripe for each iteration; with 3-hour stripes,
		// iteration 4 ends 12 hours, or 0.5 days, after the schedule start.
		double hourShift = _stripeSizeHours * ((double) _stripeItrCount);
		return schedStart.getRelativeDay(hourShift / 24.0, true);
	}
	
	protected ShaiCalendar getScheduleStart()
	{
		// there should only be one but whatever
		ShaiCalendar start = null;
		// Picks the earliest flow start date, or null if there are no flows.
		for (BoeingFlow flow : _flows)
		{
			if (start == null || flow.getStartDate().before(start))
				start = flow.getStartDate();
		}
		
		return start;
	}
	
	// solving for A and B
	protected double calculateAforBeta(double aggDur, double safeDur)
	{
		return calculateAforBeta(AGGRESSIVE_X, SAFE_X, aggDur, safeDur);
	}
	
	protected double calculateAforBeta(double aggX, double safeX, double aggDur, double safeDur)
	{
		// Solves aggDur = A + aggX·(B−A) together with safeDur = A + safeX·(B−A) for the lower
		// bound A.
		double numerator = (aggDur * safeX) - (safeDur * aggX);
		double denominator = (safeX - aggX);
		
		return numerator / denominator;
	}
		
	protected double calculateBforBeta(double aggDur, double safeDur, double valOfA)
	{
		return calculateBforBeta(AGGRESSIVE_X, SAFE_X, aggDur, safeDur, valOfA);
	}
	
	protected double calculateBforBeta(double aggX, double safeX, double aggDur, double safeDur, double valOfA)
	{
		// Rearranges safeDur = A + safeX·(B−A) to give B from a known A.
		double numerator = safeDur - valOfA;
		double denominator = safeX;
		double supplement = valOfA;
		
		return (numerator / denominator) + supplement;
	}
	
	/**
	 * When true, iterations chain automatically without status messages in between.
	 */
	protected boolean _runOnAuto = false;
	
	/** if true, will replace the duration with the safe duration. If false, will replace with the
	 *  aggressive duration
	 */
	protected boolean _replaceDurationWithSafe = true;
	
	protected Random _numberGenerator;
	protected long _seed = 1; 
	/**
	 * Maps a job's IP number to its drawn duration in hours.
	 */
	protected HashMap<String, Double> _durationMap; 
	
	/**
	 * Flow time of the first flow, captured when active activities are chosen and used as the
	 * baseline in reports.
	 */
	public int _initFlowTime;
	
	protected int _numActivities = 0;
	protected int _numCompleted = 0;
	protected boolean _runningSimulation = false;
	
	protected double _stripeSizeHours = 3; // every 3 hours
	protected int _stripeItrCount;
	
	/**
	 * Shrinks each iteration as completed jobs are dropped.
	 */
	protected List<BoeingJob> _activities;
	protected List<BoeingFlow> _flows;
	protected SimulationMessenger _messenger;
	protected SchedulingDomainModel _domainModel;
	
	public class SimulationMessenger implements Subscriber
	{	
		public SimulationMessenger(Dispatcher dispatcher)
		{
			_dispatcher = dispatcher;
			// Subscribing in the constructor means building the simulator is enough to register it
			// with the dispatcher.
			subscribe();
		}
		
		protected void subscribe()
		{
			_dispatcher.subscribe(this, "DoneSendingScheduleInfo");
			_dispatcher.subscribe(this, START_SIMULATION_MSG);
			_dispatcher.subscribe(this, "DoneAnalyzingBufferIncursions");
			_dispatcher.subscribe(this, INIT_REPRIORITIZATION_MSG);
			_dispatcher.subscribe(this, SIMULATE_WORK_MSG);
		}
		
		@Override
		public boolean receiveMsg(AuroraMessage msg)
		{
			String msgName = msg.getMsgName();
			
			if (START_SIMULATION_MSG.equals(msgName))
			{
				runSimulation();
			}
			else if ("DoneSendingScheduleInfo".equals(msgName))
			{
				/// wait for the schedule results
				if (_waitingScheduleResults)
				{
					// Cleared before processing, so a repeated schedule message is ignored until
					// scheduling is requested again.
					_waitingScheduleResults = false;
					processAndContinue();
				}
			}
			else if (INIT_REPRIORITIZATION_MSG.equals(msgName))
			{
				initReprioritization();
			}
			else if ("DoneAnalyzingBufferIncursions".equals(msgName))
			{
				// Any of the handled message names is accepted the same way, and the method
				// returns true for every message.
				if (_waitingPrioritizationResults)
				{
					_waitingPrioritizationResults = false;
					
					if (_runOnAuto)
					{
						_dispatcher.acceptMsg(new AuroraMessage(SIMULATE_WORK_MSG));
					}
					else
					{
						_dispatcher.acceptMsg(new AuroraMessage(DONE_REPRIORITIZATION_MSG));
					}
				}
			}
			else if (SIMULATE_WORK_MSG.equals(msgName))
			{
				simulateProgress();
			}
			
			return true;
		}
		
		protected void initiateScheduling()
		{
			// send a reschedule message
			_waitingScheduleResults = true;
			
			// Requests a reschedule in the analyzer's buffer mode, delayed by 5 dispatcher cycles.
			HashMap<String,Object> params = new HashMap<String,Object>();
			params.put("mode", CriticalChainAnalyzer.BUFFER_SCHED_MODE);
			params.put("key", "ReLevelScheduleAction");
			
			_dispatcher.acceptMsg(new DelayForNCyclesMessage(
					new AuroraMessage("RequestReschedule", params), 
					5));
		}
		
		protected void initiatePrioritizationProcess()
		{
			// The flag is set before the request is sent, so the matching completion message is
			// not missed.
			_waitingPrioritizationResults = true;
			
			_dispatcher.acceptMsg(new DelayForNCyclesMessage(
							new AuroraMessage("ReLevelAndAnalyze"),
							5));
		}
		
		protected void sendEditMessage(Identifier task, List<AttributeValue> slotsChanged)
		{
			HashMap<String,Object> params = new HashMap<String,Object>();
			// Edits are tagged with the "simulation" context and sent through the normal activity
			// edit message.
			params.put(EditSchedulable.ID_PROP, task);
			params.put(EditSchedulable.SLOTS_CHANGED_PROP, slotsChanged);
			params.put(EditSchedulable.EDIT_CONTEXT_PROP, "simulation");
				
			_dispatcher.acceptMsg(new AuroraMessage("GuiEditActivity", params));
		}
		
		protected boolean _waitingScheduleResults = false;
		protected boolean _waitingPrioritizationResults = false;
		
		protected Dispatcher _dispatcher;
	}
}
