package com.drarator.boeing.analysis.prefconstraints;

import com.google.common.collect.Sets;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.functions.multirun.DefaultMultirunResults;
import com.drarator.aurora.functions.multirun.DefaultRunAnalysisStep;
import com.drarator.aurora.functions.multirun.DefaultRunResult;
import com.drarator.aurora.functions.multirun.MultirunFramework;
import com.drarator.aurora.functions.multirun.RunAnalysisStep;
import com.drarator.aurora.functions.multirun.RunPreparationStep;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.conflicts.Conflict;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.rules.SetPreferenceConstraintsActiveFlag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A {@link MultirunFramework} subclass that analyzes preference constraints by running the
 * scheduler repeatedly while turning preference constraints off and back on.
 */
public class PrefConstraintAnalyzer extends MultirunFramework<PrefConstraintAnalyzer.PrefConstraintAnalyzerResults, PrefConstraintAnalyzer.PrefConstraintAnalyzerResults> {

    public static final String TRIGGER_MSG = "AnalyzePrefConstraints";
    public static final String START_MSG = "AnalyzingPrefConstraints";
    public static final String COMPLETE_MSG = "DoneAnalyzingPrefConstraints";

    /** Allows each submode of analysis to keep track of discrete stages */
    protected static enum AnalysisStage {
        ALL_ON, ALL_OFF, UNFENCED_BASELINE, ITERATIVE_DEACTIVATE, ITERATIVE_REACTIVATE,
        RESTORE_LEDS, VERIFY_CONFLICT_FREE
    }

    /**
     * Analyzer logic for determining what to do when a run completes
     */
    protected class PrefConstraintAnalyzerResultAnalyzer extends DefaultRunAnalysisStep<PrefConstraintAnalyzerResults> {

        /**
         * Constructor. All we do here is pass the arguments to super.
         *
         * @param dataModel the scheduling data model in question
         */
        public PrefConstraintAnalyzerResultAnalyzer(SchedulingDomainModel dataModel) {
            super(dataModel);
        }

        /** Calls {@link PrefConstraintAnalyzer#getCurrentIteration()} */
        @Override
        protected int getCurrentIteration() {
            return PrefConstraintAnalyzer.this.getCurrentIteration();
        }

        @Override
        public void analyzeResults(PrefConstraintAnalyzerResults results, Object context) {
            // Iteration 0 runs with every preference constraint on; no conflicts means there is
            // nothing to analyze, so the multirun stops at once.
            if (getCurrentIteration() == 0) {
                if (!_hadConflicts) {
                    PrefConstraintAnalyzer.this.abortMultirun();
                    AuroraMessage msg = new AuroraMessage("ShowMessage");
                    msg.setField("message", "All preference constraints are turned on.\n"
                                                                + "Model scheduled without conflicts.");
                    _dispatcher.acceptMsg(msg);
                }
            } else if (getCurrentIteration() == 1) {
                if (_hadConflicts) {
                    PrefConstraintAnalyzer.this.abortMultirun();
                    AuroraMessage msg = new AuroraMessage("ShowMessage");
                    msg.setField("message", "This model still had conflicts even with all preference constraints turned off.\n"
                                                                + "Please fix the conflicts and then try again.");
                    _dispatcher.acceptMsg(msg);
                }
            } else if (_fencingReleased) {
                evaluateBounds(); // while fencing is released, check which activities violate their late end dates
            } else {
                // The multirun ends normally only once the final stage produced a run without
                // conflicts.
                if (AnalysisStage.VERIFY_CONFLICT_FREE.equals(_analysisStage) && !_hadConflicts) {
                    PrefConstraintAnalyzer.this.abortMultirun();
                }
            }
        }
    }
    
    public static class PrefConstraintAnalyzerResults extends DefaultMultirunResults<PrefConstraintAnalyzerResult> {

        private static final long serialVersionUID = 1192495651872605532L;

        /**
         * Constructor. Just calls super.
         */
        public PrefConstraintAnalyzerResults() {
            super();
        }

        /**
         * Constructor. Just calls super.
         *
         * @param numRuns the total number of runs in the multirun
         */
        public PrefConstraintAnalyzerResults(int numRuns) {
            super(numRuns);
        }

        /**
         * Concrete implementor must create a typed result, of course
         * @see DefaultMultirunResults#createRunResult(int)
         */
        @Override
        protected PrefConstraintAnalyzerResult createRunResult(int runNumber) {
            return new PrefConstraintAnalyzerResult(runNumber);
        }

        
    }

    protected boolean _shouldReleaseFencing = true;
    protected Set<ModelElement> _allPreferenceConstraints = new HashSet<ModelElement>();
    Map<Identifier, ShaiCalendar> _originalLateEndDates;
    Map<Identifier, ShaiCalendar> _lateEndDatesToCheck;
    protected boolean _aborted = false;
    protected boolean _hadConflicts = false;
    protected boolean _fencingReleased = false;
    protected AnalysisStage _analysisStage = null;
    protected Set<ModelElement> _fenceViolators = new HashSet<>();

    /**
     * Constructor. Calls the superclass, subscribes a conflict listener and reads whether fencing should be released.
     *
     * @param config the configuration to read the fencing release flag from
     * @param dataModel the model to analyze
     * @param dispatcher the dispatcher used to send and receive messages
     */
    public PrefConstraintAnalyzer(ConfigObject config, SchedulingDomainModel dataModel, Dispatcher dispatcher) {
        super(dataModel, dispatcher, TRIGGER_MSG);
        new ConflictResultListener(dispatcher);
        // The configured flag replaces the default of true; when false, late end dates are never
        // touched and softening uses conflicts only.
        _shouldReleaseFencing = config.getBooleanParam("PrefConstraintAnalyzer_releaseFencing", _shouldReleaseFencing);
    }

    /** Just returns a {@link IntermediateMessageEater} */
    @Override
    protected MultirunFramework<PrefConstraintAnalyzerResults, PrefConstraintAnalyzerResults>.IntermediateResultEater createResultEater() {
        return new IntermediateMessageEater();
    }

    @Override
    public String getMultirunName() {
        return "Constraint Analyzer";
    }

    /** Quite simple to accomplish in this case */
    @Override
    protected void notifyMultirunStarting() {
        _dispatcher.acceptMsg(new AuroraMessage(START_MSG));
    }

    /** Overridden to create {@link PrefConstraintAnalyzerPreparationStep} */
    @Override
    public RunPreparationStep createRunPreparationStep() {
        return new PrefConstraintAnalyzerPreparationStep(_dataModel);
    }

    /** Overridden to create {@link PrefConstraintAnalyzerResultAnalyzer} */
    @Override
    public RunAnalysisStep<PrefConstraintAnalyzerResults> createRunResultAnalyzer() {
        return new PrefConstraintAnalyzerResultAnalyzer(_dataModel);
    }

    @Override
    protected PrefConstraintAnalyzerResults createRunResults() {
        return new PrefConstraintAnalyzerResults(_iterationsRemaining);
    }

    @Override
    protected boolean prepareForMultirun() {
        boolean success = super.prepareForMultirun();
        // Fencing is always marked as not released at the start, so the analyzer does not evaluate
        // bounds until iteration 2 releases late end dates.
        _fencingReleased = false;
        return success;
    }
    
    
    @Override
    protected boolean performPreprocessing() {
        if (!super.performPreprocessing()) {
            return false;
        }
        return true;
    }


    /**
     * Returns a collection of elements implementing activity.
     */
    protected Collection<ModelElement> getActivitiesToCheck() {
        return _dataModel.getElementsOfType("activity");
    }

    /** Call super, then print out the results */
    @Override
    protected void sendResults() {
        super.sendResults();
        if (_runResults != null) {
            _runResults.printResults();
        }
    }

    /** Sends the completion message carrying either the results or the error info, then frees memory */
    @Override
    protected void sendCompleteMsg() {
        AuroraMessage completionMsg = new AuroraMessage(COMPLETE_MSG);
        // A run marked aborted sends error info in place of results.
        if (!_aborted) {
            completionMsg.setField("results", getResultsToDisplay());
        } else {
            completionMsg.setField("error info", "Model state failed preliminary logic checks.\nPlease review details in associated popup.");
        }
        _dispatcher.acceptMsg(completionMsg);
        // Memory is freed after the message is sent, so the results it carries are set before the
        // field is cleared.
        freeMemoryOnCompletion();
        super.sendCompleteMsg();
    } // end sendCompleteMsg() method

    /**
     * Subclasses can return any object they like to trigger display of results.
     * By default, will return the run results.
     */
    protected Object getResultsToDisplay() {
        return _runResults;
    }

    /**
     * Subclasses should call method to release any memory held onto in fields that
     * should be GC'd once results are displayed to the user
     */
    protected void freeMemoryOnCompletion() {
        _runResults = null;
        _allPreferenceConstraints.clear();
    }

    /**
     * Records the original late end dates of all activity and flow instances, sets them to the end of time,
     * and builds the map of late end dates to check against, with flow dates propagated down to their activities.
     */
    protected void recordAndReleaseLateEndDates() {
        if (!_shouldReleaseFencing)
            return;

        List<ModelElement> allActivities = _dataModel.getElementsOfType("activity");
        List<ModelElement> allFlows = _dataModel.getElementsOfType("flow");
        _originalLateEndDates = new HashMap<>(allActivities.size() + allFlows.size());

        recordLateEndDates(allActivities, "EditActivity");
        recordLateEndDates(allFlows, "EditFlow");

        // once we've seen the original LEDs and can check model against, we then next need to
        // propagate LEDs from flows down to activities. Do this by initializing a fresh map of
        // LEDs to check, and then propagating down
        _lateEndDatesToCheck = new HashMap<>(_originalLateEndDates);
        propagateLateEndDates(allFlows);
        _fencingReleased = true;
    }

    /**
     * Go through the given tasks, remember the late end date of each instance, and set it to the end of time.
     */
    protected void recordLateEndDates(List<ModelElement> tasks, String editCommand) {
        if (!_shouldReleaseFencing)
            return;

        SchedulingRuleActionHandler srah = (SchedulingRuleActionHandler) _dataModel.getCurator().getActionHandler();
        
        ShaiCalendar endOfTime = (ShaiCalendar) _dataModel.getGlobal("end_of_time");

        ShaiCalendar lateEnd;
        Boolean isInstance;
        for (ModelElement task : tasks) {
            isInstance = (Boolean) task.getPropertyValue("isInstance");
            if ((isInstance != null) && isInstance) {
                lateEnd = (ShaiCalendar) task.getPropertyValue("late end date");
                // The original is stored before the edit so that restoreLateEndDates can put it
                // back; a null late end date is stored too, but restoring skips null entries, so
                // such a task keeps the end of time.
                _originalLateEndDates.put(task.getId(), lateEnd);
                // A failed edit is reported and the loop goes on, so one bad task does not stop
                // the others from being released.
                try {
                    EditUtilities.editElement(srah, task.getId(), "late end date", endOfTime, editCommand);
                } catch (Exception e) {
                    CentralExceptionHandler.forServer().handleException(e);
                }
            }
        }

    }

    /**
     * Adds UI updates for the late end dates of all activities and flows (when fencing is released)
     * and for the active flag of every preference constraint.
     * @see MultirunFramework#getUiUpdates()
     */
    @Override
    protected List<AuroraMessage> getUiUpdates() {
        List<AuroraMessage> uiUpdates = super.getUiUpdates();

        if (_shouldReleaseFencing) {
            List<ModelElement> allActivities = _dataModel.getElementsOfType("activity");
            // Late end dates of all activities and flows are sent because they may have been
            // released or restored during the run.
            allActivities.stream().forEach(a -> sendToUi(a, "late end date", uiUpdates) );

            List<ModelElement> allFlows = _dataModel.getElementsOfType("flow");
            allFlows.stream().forEach(f -> sendToUi(f, "late end date", uiUpdates));
        }
        
        _allPreferenceConstraints.stream().forEach(c -> sendToUi(c, "active", uiUpdates));
        
        return uiUpdates;
    }

    /**
     * Send a message to the UI to update an attribute in the UI, based on the current value in the model
     * @param el the element to be updated in the UI
     * @param propName the property name to update in the UI
     * @param uiUpdates the list of messages to send the UI
     */
    protected void sendToUi(ModelElement el, String propName, List<AuroraMessage> uiUpdates) {
        AuroraMessage uiMsg = new AuroraMessage("DomainSetValue");
        uiMsg.setField("uniqueName", el.getId());
        uiMsg.setField("changedAttributes", Arrays.asList(new AttributeValue(propName, el.getPropertyValue(propName))));
        uiUpdates.add(uiMsg);
    }


    /** Since late end date may be held on activities or flows, limit
     * the bounds of the activities within a flow to be no greater than the flow's value */
    protected void propagateLateEndDates(List<ModelElement> allFlows) {
        if (!_shouldReleaseFencing)
            return;

        Boolean instance;
        ShaiCalendar flowLateEnd, actLateEnd;
        for (ModelElement flow : allFlows) {
            instance = (Boolean) flow.getPropertyValue("isInstance");
            if ((instance == null) || (!instance))
                continue;

            // The flow date is read from the original map, not the check map, so the outcome does
            // not depend on the order in which flows are visited.
            flowLateEnd = _originalLateEndDates.get(flow.getId());
            List<Identifier> actIds = (List<Identifier>) flow.getPropertyValue("activities");

            if (actIds == null)
                continue;
            for (Identifier actId : actIds) {
                actLateEnd = _lateEndDatesToCheck.get(actId);
                // The flow keeps the earlier of the two dates. For example, a flow late end of day
                // 10 over an activity late end of day 12 makes day 10 the date the activity must
                // meet, while an activity date of day 8 stays at day 8. A null flow date changes
                // nothing.
                if ((flowLateEnd != null) && ((actLateEnd == null) || (flowLateEnd.before(actLateEnd)))) {
                    _lateEndDatesToCheck.put(actId, flowLateEnd);
                }
            }
        }
    }

    /**
     * Collects every activity instance that has no end date or ends after the late end date it must satisfy.
     * @return {@code true} if no activity violates its late end date, {@code false} otherwise
     */
    protected boolean evaluateBounds() {
        if (!_shouldReleaseFencing)
            return true;

        // leave the unfenced baseline stage for iterative deactivation
        if (AnalysisStage.UNFENCED_BASELINE.equals(_analysisStage)) {
            _analysisStage = AnalysisStage.ITERATIVE_DEACTIVATE;
        }

        _fenceViolators.clear();

        List<ModelElement> activities = _dataModel.getElementsOfType("activity");
        Boolean instance;
        ShaiCalendar endDate, reqLateEnd;
        for (ModelElement act : activities) {
            instance = (Boolean) act.getPropertyValue("isInstance");
            // An activity lacking the isInstance flag is skipped, as in the other loops; only
            // instances are judged, and an instance with no end date always counts as a violator.
            if ((instance == null) || (!instance))
                continue;

            endDate = (ShaiCalendar) act.getPropertyValue("end date");
            reqLateEnd = _lateEndDatesToCheck.get(act.getId());
            // An activity violates only when its required late end date is strictly before its end
            // date; ending exactly on the date passes, and an activity with no entry in the check
            // map is never a violator unless its end date is null.
            if ((endDate == null) || ((reqLateEnd != null) && (reqLateEnd.before(endDate)))) {
                _fenceViolators.add(act);
            }
        }

        boolean noViolators = (_fenceViolators.size() == 0);
        return noViolators;
    }

    /**
     * Looks at the given task, and returns any of its constraints that are preference constraints
     * and are active.
     * 
     * @param act the activity to look at for constraints
     * @param checkedSet a set of constraint IDs that have had this method invoked on them already;
     * any found in it are left out of the result, and every constraint looked at is added to it
     * @return the list of active preference constraints on the given task, or {@code null} if
     * there weren't any
     */
    protected List<ModelElement> getUncheckedPreferenceConstraints(ModelElement act, Set<Identifier> checkedSet) {
        List<Identifier> constraints = (List<Identifier>) act.getPropertyValue("constraints");
        if (constraints == null)
            return null;
        
        List<ModelElement> preferenceConstraints = null;
        Double importance;
        Boolean isActive, isPreference;
        ModelElement constraint;
        for (Identifier constraintId : constraints) {
            if (checkedSet.contains(constraintId)) {
                continue;
            }
            checkedSet.add(constraintId);
            constraint = _dataModel.getElement(constraintId);
            isActive = (Boolean) constraint.getPropertyValue("active");
            if ((isActive != null) && (!isActive)) {
                continue;
            }
            
            importance = (Double) constraint.getPropertyValue("importance");
            isPreference = (!SetPreferenceConstraintsActiveFlag.isHard(importance));
            
            if (!isPreference) {
                continue;
            }

            if (preferenceConstraints == null) {
                preferenceConstraints = new ArrayList<ModelElement>(constraints.size());
            }
            preferenceConstraints.add(constraint);
        }
        
        return preferenceConstraints;
    }
    
    /**
     * When fencing is released, first try to soften preference constraints based on the critical chain.
     * If nothing got softened that way, soften preference constraints on tasks directly involved in conflicts.
     */
    protected void softenConstraints() {
        // Critical chain softening needs released fencing; without it, or when it softens nothing,
        // constraints on tasks directly in conflicts are softened instead.
        int numSoftened = 0;
        if (_shouldReleaseFencing) {
            numSoftened = softenConstraintsBasedOnCritChain();
        }
        
        if (numSoftened == 0) {
            if (_shouldReleaseFencing) {
                System.out.println("None softened; will soften any associated with tasks directly involved in conflicts.");
            }
            softenConstraintsOnConflicted();
        }
    }

    /**
     * Softens preference constraints based on where they're found within the critical chain.
     * @return the number of preference constraints deactivated
     */
    @SuppressWarnings("unchecked")
    protected int softenConstraintsBasedOnCritChain() {

        // The checked set is shared across all activities so that a constraint joining two
        // critical chain elements is seen and counted once, not once from each end.
        Set<Identifier> checkedSet = new HashSet<>();
        // any preference constraint that can't be determined on-the-spot to turn off is instead
        // stored & thrown on the pile for deactivation if nothing better is found
        Set<ModelElement> prefConstraintsOffCc = new HashSet<>();
        int numSoftened = 0;
        
        for (ModelElement act : _dataModel.getElementsOfType("activity")) {
            Boolean isInstance = (Boolean) act.getPropertyValue("isInstance");
            // Both flags are unboxed without null checks, so every activity instance is expected
            // to carry isInstance and the critical chain flag.
            if (!isInstance) {
                continue;
            }
            
            Boolean isCC = (Boolean) act.getPropertyValue("critical chain element");
            if (isCC) {
                List<ModelElement> preferenceConstraints = getUncheckedPreferenceConstraints(act, checkedSet);
                if (preferenceConstraints == null)
                    continue;
                for (ModelElement constraint : preferenceConstraints) {
                    Identifier firstId = (Identifier) constraint.getPropertyValue("first");
                    Identifier secondId = (Identifier) constraint.getPropertyValue("second");
                    // The other end of the constraint is whichever of first and second is not the
                    // current activity.
                    ModelElement otherEl = _dataModel.getElement(act.getId().equals(firstId) ? secondId : firstId);
                    if (otherEl == null) {
                        // the constraint refers to an element that isn't in the model
                        continue;
                    }
                    
                    Boolean isOtherCC = (Boolean) otherEl.getPropertyValue("critical chain element");

                    // turns off *all* constraints between two critical chain elements
                    if (isOtherCC) {
                        markActive(constraint, false);
                        numSoftened++;
                    } else {
                        // put it in the queue to deactivate if we can't find others to deactivate
                        prefConstraintsOffCc.add(constraint);
                    }
                }
            }
        }
        System.out.println(numSoftened+" inter cc constraints softened");

        // Constraints between a chain and an off-chain element are softened only when no
        // constraint between two chain elements was.
        if (numSoftened > 0) {
            return numSoftened;
        }
        
        // nothing between critical chain elements could be softened, so turn off every
        // preference constraint between a critical chain element and an element off the chain
        for (ModelElement constraint : prefConstraintsOffCc) {
            markActive(constraint, false);
            numSoftened++;
        }
        
        System.out.println(numSoftened+"cc/off-cc constraints softened");
        
        return numSoftened;
    }

    /**
     * Scans the cached conflicts, picks for each one the preference constraint to deactivate, and
     * deactivates them in order of lowest importance first, skipping any conflict whose tasks were
     * already addressed by an earlier deactivation.
     */
    @SuppressWarnings("unchecked")
    protected void softenConstraintsOnConflicted() {
        List<Conflict> conflicts = (List<Conflict>) _dataModel.getGlobal("cached conflicts");
        if ((conflicts == null) || (conflicts.isEmpty()))
            return;

        // The ordinal counts every cached conflict, including ones skipped below, so it keeps each
        // conflict's original position.
        int ordinol = -1;
        List<ConflictEvaluation> conflictEvaluations = new ArrayList<>(conflicts.size());
        Set<Identifier> softenedTasks = new HashSet<>();
        Pair<ModelElement, ModelElement> softenTarget;
        for (Conflict conflict : conflicts) {
            ordinol++;
            // softenedTasks is never filled in this method, so selection here is never cut short
            // by it; overlap is handled afterwards through impactedTasks.
            softenTarget = selectPreferenceConstraintToDeactivateOnConflicted(conflict, softenedTasks);
            if (softenTarget == null)
                continue;
            conflictEvaluations.add(new ConflictEvaluation(conflict, ordinol, softenTarget.first, softenTarget.second));
        }

        // lowest importance first, then by conflict order, then by constraint id
        Collections.sort(conflictEvaluations, new Comparator<ConflictEvaluation>() {
            @Override
            public int compare(ConflictEvaluation eval1, ConflictEvaluation eval2) {
                int importanceCmp = Double.compare(eval1._targetImportance, eval2._targetImportance);
                if (importanceCmp != 0)
                    return importanceCmp;
                int ordinalCmp = Integer.compare(eval1._conflictOrdinol, eval2._conflictOrdinol);
                if (ordinalCmp != 0)
                    return ordinalCmp;
                // The final comparison on constraint id makes the order total, so equal importance
                // and position still sort the same way every time.
                return eval1._targetConstraint.getId().compareTo(eval2._targetConstraint.getId());
            }
        });

        Set<Identifier> impactedTasks = new HashSet<>();
        for (ConflictEvaluation conflictSoftening : conflictEvaluations) {
            // A conflict is skipped when it shares any participant with a conflict already
            // softened in this pass, so each pass touches each task at most once and leaves the
            // rest for the next run.
            Set<Identifier> alreadyImpactedInConflict = Sets.intersection(impactedTasks, conflictSoftening._tasksInConflict);
            if (!alreadyImpactedInConflict.isEmpty()) {
                System.out.println("Skipping conflict " + conflictSoftening + " because " + alreadyImpactedInConflict
                        + " have already been addressed");
                continue;
            }
            System.out.println("softening " + conflictSoftening);
            markActive(conflictSoftening._targetConstraint, false);
            impactedTasks.addAll(conflictSoftening._tasksInConflict);
        }
    }
    
    /**
     * Helper class to get all the info necessary to make a decision about which of the preference
     * constraints we ought to shut off first in order to achieve conflict freedom
     */
    protected class ConflictEvaluation {

        // when we start, we walk the conflicts in order so we can
        // resolve consecutively, but later we've got to resort in
        // order to determine softening order
        int _conflictOrdinol;
        double _targetImportance;
        ModelElement _targetTask;
        ModelElement _targetConstraint;
        Conflict _conflict;
        Set<Identifier> _tasksInConflict = new HashSet<>();

        /**
         * Stores the given values, the target constraint's importance and the conflict's participants
         * @param conflict the conflict being evaluated
         * @param ordinol the position of the conflict in the cached conflicts
         * @param task the task whose constraint would be deactivated
         * @param constraint the preference constraint to deactivate
         */
        public ConflictEvaluation(Conflict conflict, int ordinol, ModelElement task, ModelElement constraint) {
            _conflict = conflict;
            _conflictOrdinol = ordinol;
            _targetTask = task;
            _targetConstraint = constraint;
            // The cast unboxes importance, so a chosen constraint with a null importance throws
            // here.
            _targetImportance = (double) constraint.getPropertyValue("importance");
            _tasksInConflict.addAll(conflict.getConflictParticipants());
        }
        
        @Override
        public String toString() {
            return "conflict "+_conflictOrdinol+": "+_targetConstraint.getId()+" (importance="+_targetImportance+")"; 
        }
        
    }

    /**
     * Picks, among the participants of the given conflict, the active preference constraint with the
     * lowest importance.
     * 
     * @param conflict the conflict to address
     * @param softenedTasks a set of tasks that have already been softened; if any participant is in it,
     * nothing is selected
     * @return the task and the preference constraint to deactivate, or {@code null} if none was found
     */
    protected Pair<ModelElement, ModelElement> selectPreferenceConstraintToDeactivateOnConflicted(Conflict conflict, Set<Identifier> softenedTasks) {
        List<ModelElement> candidates = getOrderedConflictCandidates(conflict, softenedTasks);
        if ((candidates == null) || (candidates.isEmpty()))
            return null;

        // A fresh checked set per conflict lets one constraint be a candidate in several
        // conflicts, while stopping it being counted twice within one conflict.
        Set<Identifier> checkedSet = new HashSet<>(10);
        List<ModelElement> preferenceConstraints;
        Double candidateImportance;
        ModelElement targetTask = null;
        ModelElement targetConstraint = null;
        Double targetImportance = null;
        
        for (ModelElement candidate : candidates) {
            // if this task was already softened, don't consider this conflict at all
            if (softenedTasks.contains(candidate.getId()))
                return null;
            
            preferenceConstraints = getUncheckedPreferenceConstraints(candidate, checkedSet);
            if ((preferenceConstraints == null) || (preferenceConstraints.isEmpty())) {
                continue;
            }
            
            // go through the PCs on this task and find any with lower importance than what we may have
            // found so far
            for (ModelElement prefConstraint : preferenceConstraints) {
                candidateImportance = (Double) prefConstraint.getPropertyValue("importance");
                // Only a strictly lower importance replaces the current target, so on ties the
                // candidate that comes first, the one scheduled latest, wins.
                if ((targetImportance == null) || (candidateImportance < targetImportance)) {
                    targetTask = candidate;
                    targetConstraint = prefConstraint;
                    targetImportance = candidateImportance;
                }
            }
        }
        
        if (targetTask == null) {
            return null;
        }

        return new Pair<>(targetTask, targetConstraint);
    }


    /**
     * A simple method for sorting a given conflict's participants in order from last to first as far
     * as the scheduler was concerned.
     *
     * @param conflict the conflict in question
     * @return a list giving the order the activities that were originally found scheduled in the conflict,
     * or {@code null} if a violation is found (some particpant being softened in a previous pass)
     */
    protected List<ModelElement> getOrderedConflictCandidates(Conflict conflict, Set<Identifier> softenedTasks) {
        List<Identifier> participants = conflict.getConflictParticipants();
        List<Pair<Integer, ModelElement>> schedOrderList = new ArrayList<>(participants.size());
        
        for (Identifier participant : participants) {
            // if this participant was already softened, then get out quick
            if (softenedTasks.contains(participant)) {
                // Returning null here makes the caller skip the whole conflict, not just this
                // participant.
                return null;
            }
            
            ModelElement task = _dataModel.getElement(participant);
            if (task == null)
                continue;
            // The scheduled order is used as the sort key, so each participant needs a non-null
            // order or the sort fails.
            schedOrderList.add(new Pair<Integer, ModelElement>((Integer) task.getPropertyValue("scheduled order"), task));
        }
        // Pairs sort ascending by scheduled order; adding each to the front then yields the
        // latest-scheduled task first.
        Collections.sort(schedOrderList); // sorts by 1st, of course

        // we always want to sort from last to first now
        LinkedList<ModelElement> orderedCandidates = new LinkedList<ModelElement>();
        for (Pair<Integer, ModelElement> candidate : schedOrderList) {
            orderedCandidates.addFirst(candidate.second);
        }
        
        return orderedCandidates;
    }

    /** Scan through all constraints and reactivate any currently deactivated preference constraints which are already satisfied
     * in the current schedule.
     * @return {@code true} if at least one preference constraint reactivated, {@code false} otherwise */
    protected boolean restoreSatisfiedConstraints() {
        int numRestored = 0;
        
        Boolean isActive, isPreference;
        Double importance;
        for (ModelElement constraint : _dataModel.getElementsOfType("constraint")) {
            importance = (Double) constraint.getPropertyValue("importance");
            isPreference = (!SetPreferenceConstraintsActiveFlag.isHard(importance));
            if (isPreference) {
                isActive = (Boolean) constraint.getPropertyValue("active");
                // isActive is unboxed without a null check, so every preference constraint must
                // carry an active flag here.
                if ((isActive) || (!isConstraintSatisfiedInSchedule(constraint)))
                    continue;
                markActive(constraint, true);
                numRestored++;
            }
        }

        if (numRestored > 0) {
            return true;
        }
        
        return false;
    }

    /**
     * Inspects the current schedule and determines if it satisfies the actual constraint
     * @param constraint the constraint to check on
     * @return {@code true} if the constraint is satisfied with the *current* schedule, {@code false} otherwise
     */
    protected boolean isConstraintSatisfiedInSchedule(ModelElement constraint) {
        String constraintType = (String) constraint.getPropertyValue("type");
        
        // only temporal constraints are checked
        if (!"temporalConstraintType".equals(constraintType)) {
            return false;
        }
        
        String relation = (String) constraint.getPropertyValue("relation");
        if ("SF".equals(relation)) {
            return false;
        }
        String qualifier = (String) constraint.getPropertyValue("qualifier");
        // A CC relation passes this test with any qualifier but still ends as unsatisfied below,
        // since only FS is evaluated.
        if ((!"CC".equals(relation)) && (!"EQ".equals(qualifier)) && (!"LEQ".equals(qualifier))) {
            return false;
        }
        
        Number offset = (Number) constraint.getPropertyValue("offset");
        if ((offset != null) && (offset.doubleValue() != 0.0)) {
            return false;
        }
        
        ModelElement el1 = _dataModel.getElement((Identifier) constraint.getPropertyValue("first"));
        ModelElement el2 = _dataModel.getElement((Identifier) constraint.getPropertyValue("second"));
        
        // if one of the elements doesn't exist, the constraint can't be considered satisfied
        if ((el1 == null) || (el2 == null)) {
            return false;
        }
        
        if ("FS".equals(relation)) {
            ShaiCalendar el1End = (ShaiCalendar) el1.getPropertyValue("end date");
            ShaiCalendar el2Start = (ShaiCalendar) el2.getPropertyValue("start date");
            if ("EQ".equals(qualifier)) {
                // For EQ the first end must equal the second start; a null second start fails the
                // equals test.
                if ((el1End == null) || (!el1End.equals(el2Start)))
                    return false;
                else
                    return true;
            } else if ("LEQ".equals(qualifier)) {
                // LEQ holds when the first element ends on or before the second starts; either
                // date being null means not satisfied.
                if ((el1End == null) || (el2Start == null) || ((!el1End.equals(el2Start)) && (!el1End.before(el2Start)))) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Go through the model data, and restore the original late end dates
     */
    protected void restoreLateEndDates() {
        if (!_shouldReleaseFencing)
            return;
        
        List<ModelElement> allActivities = _dataModel.getElementsOfType("activity");
        List<ModelElement> allFlows = _dataModel.getElementsOfType("flow");

        restoreLateEndDates(allActivities, "EditActivity");
        restoreLateEndDates(allFlows, "EditFlow");
        
    }

    /**
     * Go through the given tasks, and restore their original late end dates
     */
    protected void restoreLateEndDates(List<ModelElement> tasks, String editCommand) {
        if (!_shouldReleaseFencing)
            return;

        SchedulingRuleActionHandler srah = (SchedulingRuleActionHandler) _dataModel.getCurator().getActionHandler();
        
        ShaiCalendar lateEnd;
        for (ModelElement task : tasks) {
            // Only tasks recorded when fencing was released have an entry, so tasks added since
            // then keep their current date.
            lateEnd = _originalLateEndDates.get(task.getId());
            if (lateEnd == null)
                continue;

            try {
                EditUtilities.editElement(srah, task.getId(), "late end date", lateEnd, editCommand);
            } catch (Exception e) {
                CentralExceptionHandler.forServer().handleException(e);
            }
        }
    }

    /**
     * Sends the current active flag of every preference constraint to the UI, one message each,
     * straight through the dispatcher.
     */
    protected void resendConstraintStatus() {
        Double importance;
        Boolean isPreference;
        for (ModelElement constraint : _dataModel.getElementsOfType("constraint")) {
            importance = (Double) constraint.getPropertyValue("importance");
            isPreference = (!SetPreferenceConstraintsActiveFlag.isHard(importance));
            if (isPreference) {
                AuroraMessage dsv = new AuroraMessage("DomainSetValue");
                dsv.setField("uniqueName", constraint.getId());
                dsv.setField("changedAttributes", Arrays.asList(new AttributeValue("active", constraint.getPropertyValue("active"))));
                _dispatcher.acceptMsg(dsv);
            }
        }
    }

    /**
     * Turns on or off all preference constraints, as commanded, and remembers them
     * @param isActive {@code true} to turn everything on, {@code false} to turn everything off
     */
    protected void setActivationOfAllPrefConstraints(boolean isActive) {
        
        List<ModelElement> constraints = _dataModel.getElementsOfType("constraint");

        Boolean isPreference;
        Double importance;
        for (ModelElement constraint : constraints) {
            importance = (Double) constraint.getPropertyValue("importance");
            isPreference = (!SetPreferenceConstraintsActiveFlag.isHard(importance));
            if (isPreference) {
                // Every preference constraint seen is remembered so getUiUpdates can report its
                // active flag; the set is cleared only when the multirun completes.
                _allPreferenceConstraints.add(constraint);
                markActive(constraint, isActive);
            }
        }
    }

    /**
     * Tells the specified constraint to make itself active or inactive - unless it's already in the
     * particular state or has no active flag.
     * @param constraint the element to mark as active/inactive
     * @param isActive the requested state
     */
    protected void markActive(ModelElement constraint, boolean isActive) {
        Boolean currentlyActive = (Boolean) constraint.getPropertyValue("active");
        // No edit is issued when the flag is already in the requested state or is missing, so
        // repeated calls cost nothing and a constraint without an active flag is never changed.
        if ((currentlyActive != null) && (currentlyActive != isActive)) {
            SchedulingRuleActionHandler srah = (SchedulingRuleActionHandler) _dataModel.getCurator().getActionHandler();
            try {
                EditUtilities.editElement(srah, constraint.getId(), "active", isActive, "EditConstraint");
            } catch (DomainException e) {
                CentralExceptionHandler.forServer().handleException(e);
            }
        }
    }

    /** Prepares each run by turning preference constraints on or off, releasing or restoring late end dates,
     * and advancing the analysis stage
     */
    protected class PrefConstraintAnalyzerPreparationStep extends RunPreparationStep {

        public PrefConstraintAnalyzerPreparationStep(SchedulingDomainModel dataModel) {
            super(dataModel);
        }

        @Override
        public void prepareForRun() {
            // The flag is cleared before each run and set again by ConflictResultListener when the
            // run reports conflicts, so it always describes the latest run.
            _hadConflicts = false;
        
            int currIteration = PrefConstraintAnalyzer.this.getCurrentIteration();
            if (currIteration == 0) {
                _analysisStage = AnalysisStage.ALL_ON;
                setActivationOfAllPrefConstraints(true);
            } else if (currIteration == 1) {
                _analysisStage = AnalysisStage.ALL_OFF;
                setActivationOfAllPrefConstraints(false);
            } else if (currIteration == 2) {
                // turn all preference constraints back on and release the late end dates
                _analysisStage = AnalysisStage.UNFENCED_BASELINE;
                setActivationOfAllPrefConstraints(true);
                if (_shouldReleaseFencing) {
                    recordAndReleaseLateEndDates();
                }
                _analysisStage = AnalysisStage.ITERATIVE_DEACTIVATE;
            } else {
                // The stages below are checked in sequence without else, so one preparation step
                // can pass through several: deactivation can end, reactivation can find nothing to
                // restore, and late end dates can be restored, all before the same run.
                if (AnalysisStage.ITERATIVE_DEACTIVATE.equals(_analysisStage)) {
                    // keep softening while there are late end date violations or conflicts;
                    // otherwise start reactivating
                    @SuppressWarnings("unchecked")
                    List<Conflict> conflicts = (List<Conflict>) _dataModel.getGlobal("cached conflicts");
    
                    // Softening continues while either the last run had fence violators or the
                    // cached conflicts are not empty; only when both are clear does reactivation
                    // begin.
                    if ((_fenceViolators.size() > 0) || ((conflicts != null) && (conflicts.size() > 0))) {
                        softenConstraints();
                    } else {
                        _analysisStage = AnalysisStage.ITERATIVE_REACTIVATE;
                    }
                }
                if (AnalysisStage.ITERATIVE_REACTIVATE.equals(_analysisStage)) {
                    // Reactivation repeats run after run until a pass restores nothing; then the
                    // late end dates are restored if they were released, otherwise verification
                    // starts directly.
                    if (!restoreSatisfiedConstraints()) {
                        _analysisStage = _shouldReleaseFencing ? AnalysisStage.RESTORE_LEDS : AnalysisStage.VERIFY_CONFLICT_FREE;
                    }
                }
    
                // restore the original late end dates, then verify the result is conflict free
                if (AnalysisStage.RESTORE_LEDS.equals(_analysisStage)) {
                    if (_shouldReleaseFencing) {
                        restoreLateEndDates();
                    }
                    // Clearing this makes the result analyzer stop evaluating bounds and start
                    // checking for a conflict-free verification run.
                    _fencingReleased = false;
                    _analysisStage = AnalysisStage.VERIFY_CONFLICT_FREE;
                }
            }
        }
        
    }

    /** Just a skeletal definition */
    public static class PrefConstraintAnalyzerResult extends DefaultRunResult {

        private static final long serialVersionUID = 1192495651872605536L;

        /**
         * Constructor. Just calls super.
         */
        public PrefConstraintAnalyzerResult(int runNum) {
            super(runNum);
        }
    }

    /**
     * Inner class which subscribes to conflict updates and records whether the current run had conflicts.
     */
    protected class ConflictResultListener implements Subscriber {


        protected ConflictResultListener(Dispatcher dispatcher) {
            dispatcher.subscribe(this, "DomainUpdateConflicts", 0);
        }
        
        @Override
        public boolean receiveMsg(AuroraMessage msg) {

            // Conflict updates outside a multirun are ignored and passed on.
            if (!_isPerformingMultirun)
                return true;

            List<Conflict> conflicts = (List<Conflict>) msg.getField("totalConflicts");
            if ((conflicts != null) && (conflicts.size() > 0)) {
                System.out.println("Has " + conflicts.size() + " conflicts for iteration " + PrefConstraintAnalyzer.this.getCurrentIteration());
                PrefConstraintAnalyzer.this._hadConflicts = true;
            }
            
            // Only iteration 1 passes the message on; in other iterations it returns false.
            if (PrefConstraintAnalyzer.this.getCurrentIteration() == 1) {
                return true;
            }
            
            return false;
        }
    }

    /**
     * Let the superclass handle most of the details; we care only to determine when we're in the final round, which
     * is true once late end dates are being restored or the result is being verified as conflict free
     */
    protected class IntermediateMessageEater extends MultirunFramework<PrefConstraintAnalyzerResults, PrefConstraintAnalyzerResults>.IntermediateResultEater {
        
        @Override
        protected boolean isFinalRound() {
            // Only the restore and verify stages count as the final round.
            if (AnalysisStage.RESTORE_LEDS.equals(_analysisStage) || (AnalysisStage.VERIFY_CONFLICT_FREE.equals(_analysisStage))) {
                return true;
            } else {
                return false;
            }
        }
    }

}
