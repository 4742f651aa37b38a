package com.drarator.boeing.analysis.scheduling.execution.ccpm.compression;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.DelayForNCyclesMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.rules.EditSchedulable;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.scheduling.AnalysisNeighborFinder;
import com.drarator.boeing.analysis.scheduling.Analyzer;
import com.drarator.boeing.analysis.scheduling.element.AnalysisConstraint;
import com.drarator.boeing.analysis.scheduling.element.AnalysisFlow;
import com.drarator.boeing.analysis.scheduling.element.AnalysisTask;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.CriticalChainAnalyzer;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.CriticalChainDataModel;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainActivity;
import com.drarator.boeing.analysis.scheduling.nonexecution.AncestorAnalyzer;
import com.drarator.boeing.model.elements.BoeingActivity;
import com.drarator.boeing.model.elements.BoeingJob;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class to support interactive compressed scheduling (task compression)<br>
 * Duration changes are sent out as activity edit messages. The original end date of each<br>
 * task is kept so that the user can see it and revert tasks.
 */
public class CompressedScheduleAnalyzer extends Analyzer<CriticalChainActivity> implements Subscriber {
	/**
	 * Property holding each task's end date from before its first compression; it is written only
	 * when absent, so later compressions never overwrite it.
	 */
	public static final String ORIGINAL_END_DATE_PROP = "original end date";
	
	public static final String INIT_COMPRESSED_SCHEDULE_MSG = "InitCompressedSchedule";
	public static final String COMPRESSED_SCHEDULE_MSG = "CompressedSchedule";
	public static final String REVERT_COMPRESSION_MSG = "RevertCompression";
	public static final String ADD_COMPRESSION_TASK_MSG = "AddCompressionTask";
	public static final String REMOVE_COMPRESSION_TASK_MSG = "RemoveCompressionTask";
	public static final String COMPRESSION_ITR_START = "CompressionIterationStarting";
	public static final String COMPRESSION_ITR_END = "CompressionIterationEnding";
	
	/** Modes for the scheduling operation */
	public static enum SchedMode{ 
		/** Unschedule and reschedule the plan */ 
		PLANNING, 
		/** Re-level the schedule using the buffer scheduling mode */
		EXECUTION
	};
	
	/**
	 * Globals property listing the ids of the monitored tasks, so the list can be rebuilt by
	 * initPersistentTaskList after _tasks is cleared.
	 */
	private static final String PERSISTENT_TASKS_PROP = "compressed task list"; 
	private static final double SECONDS_TO_HOURS = 3600.0;
	/**
	 * Extra fraction applied to the target work time per iteration beyond the first, e.g.
	 * iteration 3 shifts it by 2 * 0.01 = 2%.
	 */
	private static final double ITER_BONUS = 0.01;
	
	private final SchedulingDomainModel _domainModel;
	private final List<AnalysisTask> _tasks = new ArrayList<AnalysisTask>();
	private final List<CompressionTarget> _iterTargets = new ArrayList<CompressionTarget>();
	private final AncestorAnalyzer<CriticalChainActivity> _ancestorAnalyzer;
	
	private int _currIter;
	private int _maxIter;
	private SchedMode _iterSchedMode;
	/** 'True' if we're compressing, 'False' if we're de-compressing */
	private boolean _compressing;
	
	/**
	 * One activity to be moved to a target end date, together with the upstream jobs whose
	 * durations are scaled with it.
	 */
	private class CompressionTarget{
		public Identifier _activityId;
		public ShaiCalendar _target;
		public Collection<Identifier> _upstreamJobs;
		/**
		 * Tells calculateTargetPercent whether the wider upstream search has already been tried,
		 * which bounds its recursion to one retry.
		 */
		public boolean _doesUpstreamIncludeDrivers;
		
		/**
		 * Constructor. Sets up the upstream jobs
		 */
		public CompressionTarget(Identifier activityId, ShaiCalendar target, boolean includeDrivers){
			_activityId = activityId;
			_target = target;
		
			if (!includeDrivers)
				computeUpstream();
			else
				computeUpstreamWithDrivers();
		}
		
		/**
		 * Compute the set of upstream jobs, without drivers (default);
		 */
		public void computeUpstream(){
			// Ancestors with no resource links and stopping at temporal gaps; only the key set is
			// kept.
			Map<Identifier, Integer> upstreamJobs 
					= _ancestorAnalyzer.getAllAncestors(
							Arrays.asList(new Identifier[]{ _activityId }), 
							AnalysisNeighborFinder.ResourceRestrictionInclusion.NONE,
							AnalysisNeighborFinder.TemporalGapHandling.STOP, 
							false);
			_upstreamJobs = upstreamJobs.keySet();
			_doesUpstreamIncludeDrivers = false;
		}
		
		/**
		 * Compute the set of upstream jobs, including drivers
		 */
		public void computeUpstreamWithDrivers(){
			Map<Identifier, Integer> upstreamJobs 
					= _ancestorAnalyzer.getAllAncestors(
							Arrays.asList(new Identifier[]{ _activityId }), 
							AnalysisNeighborFinder.ResourceRestrictionInclusion.INCLUDE,
							AnalysisNeighborFinder.TemporalGapHandling.STOP, 
							false);
			_upstreamJobs = upstreamJobs.keySet();
			_doesUpstreamIncludeDrivers = true;
		}
		
		/**
		 * @return An array of all jobs that need to be changed for this compression target
		 */
		public Identifier[] getAllJobs(){
			// The target activity always sits at index 0, followed by its upstream jobs in key-set
			// order.
			Identifier[] allJobs = new Identifier[_upstreamJobs.size() + 1];
			allJobs[0] = _activityId;
			System.arraycopy(_upstreamJobs.toArray(), 0, allJobs, 1, _upstreamJobs.size());
			return allJobs;
		}
	}
	
	private static class ImpossibleCompressionException extends Exception{
		private static final long serialVersionUID = 7322922007876826760L;

		public ImpossibleCompressionException(String message){
			super(message);
		}
	}
	
	/**
	 * The ancestor analyzer gets its own CriticalChainDataModel rather than sharing the one passed
	 * to the superclass.
	 */
	public CompressedScheduleAnalyzer(SchedulingDomainModel domainModel, Dispatcher dispatcher){ 
		super(new CriticalChainDataModel(domainModel, dispatcher), dispatcher);
		_domainModel = domainModel;
		_ancestorAnalyzer = new AncestorAnalyzer<CriticalChainActivity>(new CriticalChainDataModel(domainModel, dispatcher), _dispatcher);
		subscribe();
	}
	
	protected CriticalChainDataModel getDataModel(){
		return (CriticalChainDataModel)_dataModel;
	}
	
	private void subscribe(){
		_dispatcher.subscribe(this, INIT_COMPRESSED_SCHEDULE_MSG);
		_dispatcher.subscribe(this, ADD_COMPRESSION_TASK_MSG);
		_dispatcher.subscribe(this, REMOVE_COMPRESSION_TASK_MSG);
		_dispatcher.subscribe(this, COMPRESSED_SCHEDULE_MSG);
		_dispatcher.subscribe(this, REVERT_COMPRESSION_MSG);
		_dispatcher.subscribe(this, "DoneSendingScheduleInfo");
		_dispatcher.subscribe(this, FileManager.DATA_MODEL_CLEARED );
	}
	
	/**
	 * The compression loop is message driven: COMPRESSED_SCHEDULE_MSG starts the first iteration,
	 * and each "DoneSendingScheduleInfo" after the requested reschedule either runs another
	 * iteration or finishes. Every message is reported as handled.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public boolean receiveMsg(AuroraMessage msg){
		String msgName = msg.getMsgName();
			
		if (FileManager.DATA_MODEL_CLEARED.equals(msgName)) {
			clear();
		}
		else if (INIT_COMPRESSED_SCHEDULE_MSG.equals(msgName)){
			initCompressedSchedule();
		}
		else if (ADD_COMPRESSION_TASK_MSG.equals(msgName)){
			// The task is added even if already present; no duplicate check is made here.
			Identifier id = (Identifier)msg.getField("id");
			addCompressionTask(id);
			updatePersistentTaskList();
			updateCompressedSchedule();
		}
		else if (REMOVE_COMPRESSION_TASK_MSG.equals(msgName)){
			Identifier id = (Identifier)msg.getField("id");
			AnalysisTask removed = removeCompressionTask(id);
			// Ids that are not in the list are ignored, so nothing is persisted or redrawn for
			// them.
			if (removed != null){
				updatePersistentTaskList();
				unsetOriginalEndDate(removed);
				updateCompressedSchedule();
			}
		}
		else if(REVERT_COMPRESSION_MSG.equals(msgName)){
			List<Identifier> tasksToRevert = (List<Identifier>)msg.getField("ids");
			SchedMode scheduleMode = (SchedMode)msg.getField("scheduleMode");
			revertTasks(tasksToRevert, scheduleMode);
		}
		else if (COMPRESSED_SCHEDULE_MSG.equals(msgName)){
			List<Pair<Identifier, ShaiCalendar>> targetIds = (List<Pair<Identifier, ShaiCalendar>>)msg.getField("targets");
			if (targetIds != null && !targetIds.isEmpty()){
				beginCompression(
						targetIds, 
						(SchedMode)msg.getField("scheduleMode"), 
						msg.getField("maxIterations", 1).intValue());
				doCompressionIteration();
			}
			else{
				System.out.println("Can't complete compressed scheduling because we haven't received valid IDs");
			}
		}
		else if ("DoneSendingScheduleInfo".equals(msgName)){
			// Keeps iterating while iterations remain and at least one target is still on the
			// wrong side of its date. Either way the display is refreshed, and the final branch
			// resets iteration state.
			if (_currIter < _maxIter && !isAdequatelyCompressed()){
				_currIter++;
				System.out.println("Compressed schedule iteration #" + _currIter);
				updateCompressedSchedule();
				doCompressionIteration();
			}
			else{
				updateCompressedSchedule();
				completeCompression();
			}
		}
		
		return true;
	}
	
	/** 
	 * Clear internal data structures when we receive a DataModelCleared message
	 */
	public void clear(){
		_tasks.clear();
	}
	
	// Begin coordinating a compressed scheduling operation. 
	private void beginCompression(List<Pair<Identifier, ShaiCalendar>> targetPairs, SchedMode scheduleMode, int maxIterations){
		// Targets always include only upstream jobs without drivers at first; drivers are added
		// later only if the target lies before the earliest upstream start.
		_iterTargets.clear();
		buildTargetList(targetPairs, false, _iterTargets);
		
		_currIter = 1;
		_maxIter = maxIterations;
		_iterSchedMode = scheduleMode;
		// The run is a compression if any target is on or before its activity's current end date;
		// it is a decompression only when every target lies after its end date.
		_compressing = false;
		
		for (CompressionTarget target : _iterTargets){
			ShaiCalendar endDate = getDataModel().getAnalysisActivity(target._activityId).getEndDate(); 
			if (!target._target.after(endDate)){
				_compressing = true;
				break;
			}
		}
	}
	
	
	/**
	 * Build the list of activities to be optimized (special handling for flows)
	 * @param targetPairs The tasks to be optimized, each with its target date
	 */
	private void buildTargetList(List<Pair<Identifier, ShaiCalendar>> targetPairs, 
			boolean includeDrivers,
			List<CompressionTarget> compressionTargets){
		ShaiCalendar now = getDataModel().getNow();
		for (Pair<Identifier, ShaiCalendar> targetPair : targetPairs){
			buildTargetList(targetPair.getFirst(), targetPair.getSecond(), now, includeDrivers, compressionTargets);
		}
	}
	
	/**
	 * Build the list of activities to be optimized (special handling for flows)
	 * @param task The task representing the targets to be optimized
	 * @param target The target date to compress to. May be null.
	 * @param now The active date
	 * @param compressionTargets The list to which targets should be added
	 */
	private void buildTargetList(Identifier task, 
			ShaiCalendar target,
			ShaiCalendar now,
			boolean includeDrivers,
			List<CompressionTarget> compressionTargets){
		if ("flow".equals(getDataModel().getElementType(task))){
			AnalysisFlow flow = getDataModel().getAnalysisFlow(task);
			for (Identifier activityId : flow.getActivities()){
				CriticalChainActivity activity = getDataModel().getAnalysisActivity(activityId);
				if (isEndJob(activity)){
					// Only flow end jobs still ending after now (when now is known) and not already
					// ending at the target (when a target is given) become targets; with both null, as when
					// reverting, every end job qualifies.
					if ((now == null || now.before(activity.getEndDate())) && (target == null || activity.getEndDate().compareTo(target) != 0))
						compressionTargets.add(new CompressionTarget(activity.getID(), target, includeDrivers));
				}
			}
		}
		else{
			// Non-flow ids are taken as targets unconditionally, with no date filtering.
			compressionTargets.add(new CompressionTarget(task, target, includeDrivers));
		}
	}
	
	/**
	 * Ensure that all jobs are adequately, but not over-compressed (exceeding the target value)
	 */
	private boolean isAdequatelyCompressed(){
		for (CompressionTarget target : _iterTargets){
			Activity activity = (Activity)_domainModel.getCoreElement(target._activityId);
			int compare = activity.getEndDate().compareTo(target._target); 
			// When compressing, an end date after the target fails; when decompressing, an end
			// date before it fails. Equal dates count as adequate in both modes.
			if ((_compressing && compare > 0) || (!_compressing && compare < 0))
				return false;
		}
		
		return true;
	}
	
	/** 
	 * Method called from the 'RevertCompression' message
	 * @param tasksToRevert The tasks whose compression should be undone
	 * 
	 * The upstream jobs of each reverted task include drivers
	 */
	private void revertTasks(List<Identifier> tasksToRevert, SchedMode schedMode){
		List<CompressionTarget> compressionTargets = new ArrayList<CompressionTarget>();
		for (Identifier taskId : tasksToRevert){
			AnalysisTask task;
			if ("flow".equals(getDataModel().getElementType(taskId)))
				task = getDataModel().getAnalysisFlow(taskId);
			else
				task = getDataModel().getAnalysisActivity(taskId);
			unsetOriginalEndDate(task);
			
			// Reverting always uses upstream sets that include drivers, so jobs pulled in by a
			// driver-inclusive compression are also restored.
			buildTargetList(taskId, null, null, true, compressionTargets);
		}
		
		// Catalogue all activities which need to be reverted
		Set<Identifier> activitiesToRevert = new HashSet<Identifier>();
		for (CompressionTarget target : compressionTargets){
			activitiesToRevert.add(target._activityId);
			activitiesToRevert.addAll(target._upstreamJobs);
		}	
		
		// Apply the inverse compression to actually un-do the compression
		Map<Identifier, Float> compressions = new HashMap<Identifier, Float>();
		for (Identifier activityId : activitiesToRevert){
			BoeingActivity activity = (BoeingActivity)_domainModel.getCoreElement(activityId);
			float currPercent = activity.getCompressedPercent();
			// The inverse of the stored cumulative percent restores the duration, e.g. a stored
			// 0.8 gives 1.25, and storeCompressedPercent then records 0.8 * 1.25 = 1.
			if (currPercent != 1)
				compressions.put(activityId, 1.0f / currPercent);
		}
		
		// When nothing is compressed, no reschedule is requested and only the display is
		// refreshed.
		if (!compressions.isEmpty())
			doCompressedSchedule(compressions, schedMode);
		else
			updateCompressedSchedule();
	}
	
	/**
	 * Perform one compression iteration
	 * This will set up calls to the rest of Aurora to re-schedule the project
	 * If we can't achieve the target compression, we'll stop iterating
	 */
	private void doCompressionIteration(){
		Map<Identifier, Float> maxCompressions = new HashMap<Identifier, Float>();

		try{
			// Listeners are told an iteration starts before any duration edits are sent.
			_dispatcher.acceptMsg(new AuroraMessage(COMPRESSION_ITR_START));
			
			for (CompressionTarget target : _iterTargets){
				// For each job, keep the smallest compression percentage
				// of all targets it belongs to
				float compression = calculateTargetPercent(target);
				for (Identifier id : target.getAllJobs()){
					// A job shared by several targets gets the smallest factor, so the tightest
					// target wins; for decompression this is also the least stretch.
					if (!maxCompressions.containsKey(id) || compression < maxCompressions.get(id))
						maxCompressions.put(id, compression);
				}
			}

			// Announce the end of the iteration after a delay
			_dispatcher.acceptMsg(new DelayForNCyclesMessage(new AuroraMessage(COMPRESSION_ITR_END), 2));
			
			// Apply the compressions and request the reschedule
			doCompressedSchedule(maxCompressions, _iterSchedMode);
		} catch (ImpossibleCompressionException e){
			// Failure paths still send the end notice so listeners see a balanced start and end,
			// then reset state and refresh the display without rescheduling.
			_dispatcher.acceptMsg(new DelayForNCyclesMessage(new AuroraMessage(COMPRESSION_ITR_END), 2));
			displayCompressionWarning("Compression Failure", e.getMessage());
			completeCompression();
			updateCompressedSchedule();
		} catch (RuntimeException e){
			_dispatcher.acceptMsg(new DelayForNCyclesMessage(new AuroraMessage(COMPRESSION_ITR_END), 2));
			displayCompressionWarning("Compression Failure", "Error getting work time from Aurora. Cannot complete compressed scheduling");
			completeCompression();
			updateCompressedSchedule();
		}
	}
	
	private void doCompressedSchedule(Map<Identifier, Float> taskCompressions, SchedMode schedMode){
		// First, change the durations and record the compressed percentages
		setCompressedDurations(taskCompressions);
		storeCompressedPercent(taskCompressions);

		Map<String, Object> params = new HashMap<String, Object>();
		switch(schedMode){
		case PLANNING:
			// PLANNING unschedules and reschedules with mode 1; EXECUTION re-levels using the
			// buffer scheduling mode.
			params.put("mode", 1);
			params.put("key", "UnscheduleScheduleAction");
			break;
		case EXECUTION: 
			params.put("mode", CriticalChainAnalyzer.BUFFER_SCHED_MODE);
			params.put("key", "ReLevelScheduleAction");
			break;
		}
		// Problem reports are suppressed because each iteration triggers its own reschedule.
		params.put("suppress problem reports", true);
		_dispatcher.acceptMsg(new DelayForNCyclesMessage(new AuroraMessage("RequestReschedule", params), 3));
	}
	

	/**
	 * Store the compressed percentage
	 * @param compressions The compression to apply to each activity
	 */
	private void storeCompressedPercent(Map<Identifier, Float> compressions){
		for (Map.Entry<Identifier, Float> entry : compressions.entrySet()) {
			Identifier actId = entry.getKey();
			float targetPercent = entry.getValue();
			CriticalChainActivity activity = getDataModel().getAnalysisActivity(actId);
			float oldPercent = activity.getCompressedPercent();
			// Percentages accumulate multiplicatively across iterations, e.g. 0.9 then 0.8 is
			// stored as 0.72, relative to the uncompressed duration.
			float adjustedPercent = targetPercent * oldPercent;
			activity.setPropertyValue(
					"compressed percent", 
					adjustedPercent,
					"Float");
			activity.dispatchWaitingEdits();
		}
	}
	
	/**
	 * Calculate the compression percentage to be applied to all jobs upstream of the given task
	 * @param target The compression target
	 * @throws ImpossibleCompressionException 
	 */
	private float calculateTargetPercent(CompressionTarget target) throws RuntimeException, ImpossibleCompressionException{
		// The span measured runs from the earliest start among the target and its upstream jobs to
		// the target's end.
		ShaiCalendar startDate = null;
		
		for (Identifier id : target.getAllJobs()){
			CriticalChainActivity activity = getDataModel().getAnalysisActivity(id);
			if (startDate == null || activity.getStartDate().before(startDate))
				startDate = activity.getStartDate();
		}

		CriticalChainActivity activity = getDataModel().getAnalysisActivity(target._activityId);
		ShaiCalendar endDate = activity.getEndDate();
		
		// A target on or before that earliest start cannot be reached by scaling durations.
		if (startDate.before(target._target)){
			// Example: 36000 s now and 28800 s to the target give a factor of 0.8; on iteration 3
			// while compressing, the target becomes 28800 * 0.98 = 28224 s and the factor 0.784.
			double currWorkTime = getWorkTime(target._activityId, startDate, endDate);
			double targetWorkTime = getWorkTime(target._activityId, startDate, target._target);
			
			System.out.println(String.format("Compressing [%s - %s] = %d secs to [%s - %s] = %d secs", 
					startDate.getFormattedDate(), endDate.getFormattedDate(), (int)currWorkTime,
					startDate.getFormattedDate(), target._target.getFormattedDate(), (int)targetWorkTime));
			
			// On later iterations, adjust the target work time by an extra
			// percent per iteration.
			if (_currIter > 1){
				int changePercent = _currIter - 1;
				double change = changePercent * ITER_BONUS;
				String action; 
				if (_compressing){
					action = "Reducing";
					targetWorkTime *= 1 - change;
				}
				else{
					action = "Increasing"; 
					targetWorkTime *= 1 + change;
				}
				
				System.out.println(String.format("%s target work time by %s%% due to iteration", action, changePercent));
			}
			
			System.out.println("Compressing " + currWorkTime + " seconds (" + (currWorkTime / SECONDS_TO_HOURS) + 
					" hours) to " + targetWorkTime + " seconds (" + (targetWorkTime / SECONDS_TO_HOURS) + " hours)");
			
			// Clamped to 1 so a compression never lengthens jobs and a decompression never
			// shortens them.
			float compression = (float)(targetWorkTime / currWorkTime);
			if (_compressing)
				compression = Math.min(1, compression);
			else
				compression = Math.max(1, compression);
			
			System.out.println(String.format("Resizing jobs to %s duration", compression));
			return compression;			
		}
		else{
			if (!target._doesUpstreamIncludeDrivers){
				// We need to re-do the upstream analysis to include everything
				target.computeUpstreamWithDrivers();
				return calculateTargetPercent(target);
			}
			else{
				String message = String.format("Impossible to compress %s. Target is before the start time of the earliest upstream job  (%s)",
						activity.getIpNumber(), startDate.getFormattedDate());
				throw new ImpossibleCompressionException(message);
			}
		}
	}	
	
	/**
	 * Get the work time between two dates for the given flow
	 * @param representativeFlow
	 * @param start
	 * @param end
	 */
	private int getWorkTime(Identifier representativeFlow, ShaiCalendar start, ShaiCalendar end) throws RuntimeException {
		// Work time is measured on the target activity's calendar; the last argument is passed
		// through as given.
		int work = CoreFacade.getAuroraCalcSupport().getWorkTime(
				representativeFlow,
				start,
				end,
				2);
		
		// A negative work time signals an error
		if (work < 0)
			throw new RuntimeException();
				
		return work;
	}
	
	
	/**
	 * Get whether the activity is an end job (no forward constraint leads to an activity in the same flow)
	 */
	private boolean isEndJob(CriticalChainActivity activity){
		// An activity is an end job when no forward constraint reaches an activity in its own
		// flow; two activities with no flow count as the same flow.
		List<AnalysisConstraint<CriticalChainActivity>> constraints = activity.getConstraintsForDirection(AnalysisConstraint.DirectionT.FORWARDS);
		
		AnalysisFlow flow1 = activity.getFlow();
		for (AnalysisConstraint<CriticalChainActivity> constr : constraints){
			CriticalChainActivity second = constr.getConstrainedElement(activity);
			AnalysisFlow flow2 = second.getFlow();
			if ((flow1 == null && flow2 == null) || (flow1 != null && flow1.equals(flow2)))
				return false;
		}
		
		return true;
	}
	
	/**
	 * Send out messages to set task durations for the given activities to be reduced or increased appropriately
	 * @param compressions The compression to apply to each activity
	 */
	private void setCompressedDurations(Map<Identifier, Float> compressions){
		Map<Identifier, List<AttributeValue>> allSlotsChanged = new HashMap<Identifier, List<AttributeValue>>();
		for (Map.Entry<Identifier, Float> entry : compressions.entrySet()) {
			Identifier actId = entry.getKey();
			float percent = entry.getValue();
			List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
			
			BoeingActivity bAct = (BoeingActivity)_domainModel.getCoreElement(actId);
			// Jobs with an actual end keep their durations, although their percent is still stored
			// by storeCompressedPercent.
			if (bAct instanceof BoeingJob && ((BoeingJob)bAct).getActualEnd() != null){
				// Don't adjust actually finished activities
				continue;
			}
			else{
				
				Double activeDur = bAct.getDaysDuration();
				// Only positive durations are scaled; null or zero durations are left untouched,
				// and an activity with none gets no edit message.
				if (activeDur != null && activeDur > 0){
					activeDur = activeDur * percent;
					slotsChanged.add(new AttributeValue("days duration", activeDur));
				}
				
				Double aggressiveDur = bAct.getAggressiveDuration();
				if (aggressiveDur != null && aggressiveDur > 0){
					aggressiveDur = aggressiveDur * percent;
					slotsChanged.add(new AttributeValue("aggressive duration", aggressiveDur));
				}
				
				Double safeDur = bAct.getSafeDuration();
				if (safeDur != null && safeDur > 0){
					safeDur = safeDur * percent;
					slotsChanged.add(new AttributeValue("safe duration", safeDur));
				}
				
				if (!slotsChanged.isEmpty())
					allSlotsChanged.put(bAct.getId(), slotsChanged);
			}
		}
		
		// Send out edit messages to change the activity durations
		for (Map.Entry<Identifier, List<AttributeValue>> entry : allSlotsChanged.entrySet()) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put(EditSchedulable.ID_PROP, entry.getKey());
			data.put(EditSchedulable.SLOTS_CHANGED_PROP, entry.getValue());
			// Edits are tagged with the analysis context and not inherited.
			data.put(EditSchedulable.EDIT_CONTEXT_PROP, "analysis");
			data.put("inherit", false);
			_dispatcher.acceptMsg(new AuroraMessage("GuiEditActivity", data));
		}
	}
	
	/**
	 * Display the dialog to begin compressed scheduling
	 */
	private void initCompressedSchedule(){
		// now is refreshed before the scheduled check and before target filtering uses it.
		getDataModel().updateNow();
		if (!getDataModel().isScheduled()){
			displayCompressionWarning("Compression Failure", "Please schedule the project before attempting to compress it.");
			System.out.println("The project hasn't been scheduled yet, so compressed scheduling can't continue.");
		}
		else{
			initPersistentTaskList();
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("tasks", getTaskInfo());
			_dispatcher.acceptMsg(new AuroraMessage("ShowCompressedScheduleDialog", data));
		}
	}
	
	/** 
	 * Update the persistent task list globals property
	 */
	private void updatePersistentTaskList(){
		List<Identifier> compressedTaskIds = new ArrayList<Identifier>();
		for (AnalysisTask task : _tasks){
			compressedTaskIds.add(task.getID());
		}
		
		ModelElement globals = _domainModel.getModelElement(ObjectModel.GLOBALS);

		// An empty list removes the property rather than storing an empty value.
		if (compressedTaskIds.isEmpty() ){
			if (globals.hasProperty(PERSISTENT_TASKS_PROP)){
				globals.removeProperty(PERSISTENT_TASKS_PROP);
			}
		}
		else{
			if (!globals.hasProperty(PERSISTENT_TASKS_PROP))
				globals.addProperty(PERSISTENT_TASKS_PROP, "Identifier", true);
			globals.setProperty(PERSISTENT_TASKS_PROP, compressedTaskIds);
		}
	}
	
	
	/** Initialize our persistent task list based on the globals property 
	 * (only do this if we don't yet have anything defined) 
	 */
	@SuppressWarnings("unchecked")
	private void initPersistentTaskList(){
		// Restores from globals only when nothing is loaded, so reopening the dialog does not add
		// the same tasks again.
		if (_tasks.isEmpty()){
			ModelElement globals = _domainModel.getModelElement(ObjectModel.GLOBALS);
			List<Identifier> compressedTaskIds = (List<Identifier>)globals.getPropertyValue(PERSISTENT_TASKS_PROP);
			if (compressedTaskIds != null){
				for (Identifier compressedTaskId : compressedTaskIds){
					addCompressionTask(compressedTaskId);
				}
			}
		}
	}
	
	/**
	 * Add a compression task
	 * @param id
	 */
	private void addCompressionTask(Identifier id){
		AnalysisTask task;
		int index;
		if ("flow".equals(getDataModel().getElementType(id))){
			task = getDataModel().getAnalysisFlow(id);
			index = findLastFlowIndex(_tasks);
		}
		else{
			task = getDataModel().getAnalysisActivity(id);
			index = _tasks.size();
		}
		
		setOriginalEndDate(task);
		// Flows are inserted after the leading run of flows, ahead of any activities; activities
		// are appended.
		_tasks.add(index, task);
	}
	
	/** Find the index in the task list where flows end, so we can insert flows earlier than activities */
	private int findLastFlowIndex(List<AnalysisTask> tasks){
		int index = 0;
		for (AnalysisTask task : _tasks){
			if (!(task instanceof AnalysisFlow))
				break;
			++index;
		}
		
		return index;
	}
	
	/** 
	 * Remove the given compression task
	 * @param id
	 */
	private AnalysisTask removeCompressionTask(Identifier id){
		Iterator<AnalysisTask> iterator = _tasks.iterator();
		AnalysisTask found = null;
		// Only the first match is removed.
		while (iterator.hasNext() && found == null){
			AnalysisTask next = iterator.next();
			if (next.getID().equals(id)){
				found = next;
				iterator.remove();
			}
		}
		
		return found;
	}
	
	/** 
	 * Set the 'original end date' value on the task. 
	 * This should be set as we're adding the task to the 'compressed schedule' list
	 * @param task
	 */
	private void setOriginalEndDate(AnalysisTask task){
		ShaiCalendar origEnd = (ShaiCalendar)task.getPropertyValue(ORIGINAL_END_DATE_PROP);
		if (origEnd == null){
			task.setPropertyValue(ORIGINAL_END_DATE_PROP, task.getEndDate(), "ShaiCalendar");
			task.dispatchWaitingEdits();
		}
	}
	
	/**
	 * Un-set the 'original end date' property.
	 * This should be called as we're removing the task from the 'compressed schedule' list
	 * @param task
	 */
	private void unsetOriginalEndDate(AnalysisTask task){
		task.removeProperty(ORIGINAL_END_DATE_PROP);
	}
	
	/**
	 * @return A list of information on tasks being monitored
	 */
	private Collection<TaskCompressionInfo> getTaskInfo(){
		Collection<TaskCompressionInfo> infos = new ArrayList<TaskCompressionInfo>();
		for (AnalysisTask task : _tasks){
			double compression;
			if (task instanceof AnalysisFlow){
				compression = determineFlowCompression((AnalysisFlow)task);
			}
			else{
				compression = ((CriticalChainActivity)task).getCompressedPercent().floatValue();
			}
			
			// Ensures every listed task has an original end date before it is reported.
			setOriginalEndDate(task);
			ShaiCalendar origEnd = (ShaiCalendar)task.getPropertyValue(ORIGINAL_END_DATE_PROP);
			infos.add(new TaskCompressionInfo(task.getID(), origEnd, task.getStartDate(), task.getEndDate(), compression));
		}
		
		return infos;
	}
	
	/** Determine the compression of this flow (the smallest compression of its end jobs) */
	private double determineFlowCompression(AnalysisFlow flow){
		// Starts at 1, so a flow with no end jobs, or only uncompressed ones, reports 1.
		double compression = 1d;
		for (Identifier activityId : flow.getActivities()){
			CriticalChainActivity activity = getDataModel().getAnalysisActivity(activityId);
			if (isEndJob(activity)){
				float activityCompression = activity.getCompressedPercent().floatValue();
				compression = Math.min(compression, activityCompression);
			}
		}
		
		return compression;
	}
	
	/**
	 * Send the current task compression info to the display
	 */
	private void updateCompressedSchedule(){
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("tasks",getTaskInfo());
		_dispatcher.acceptMsg(new AuroraMessage("UpdateInfo", data));
	}
	
	/**
	 * Reset the iteration state and clean up the data model at the end of compression
	 */
	private void completeCompression(){
		_iterTargets.clear();
		_iterSchedMode = null;
		_currIter = 0;
		_maxIter = 0;
		
		// Called on both success and failure; _compressing is not reset here but is set afresh by
		// beginCompression.
		getDataModel().cleanup();
	}
	
	/** 
	 * Display a warning dialog to the user
	 * @param windowTitle
	 * @param message
	 */
	private void displayCompressionWarning(String windowTitle, String message){
		AuroraMessage warningMessage = new AuroraMessage("DisplayWarning");
		warningMessage.setField("windowTitle", windowTitle);
		warningMessage.setField("directions", message);
		_dispatcher.acceptMsg(warningMessage);
	}
}
