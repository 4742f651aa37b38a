/*
 * Runs a Monte Carlo multirun over the scheduling model and splits its results by flow line
 * number. The preparation step makes activities joined by "CC" constraints with equal cached
 * durations share one averaged duration. The pairs are found on the first iteration and dropped
 * after the last. After each run, results are analyzed once per line through a LineFilter,
 * resource usage histograms are added, and the schedule is exported, optionally into one compiled
 * CSV with a leading Run column. createRunResults builds the line filters and the per-line result
 * map that later analysis and printing read.
 */
package com.drarator.aurora.functions.multirun.montecarlo;

import com.google.common.base.Objects;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.drarator.aurora.functions.multirun.DefaultRunAnalysisStep;
import com.drarator.aurora.functions.multirun.RunAnalysisStep;
import com.drarator.aurora.functions.multirun.RunPreparationStep;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Resource;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.histogram.Histogram;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.montecarlo.distributions.ConstantDistribution;
import com.drarator.boeing.filing.fileexport.DeltaCapacityPlanExporter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MonteCarloMultirun
		extends AbstractMonteCarloMultirun<MonteCarloAnalysisResults> {

    /**
     * TRIGGER_MSG is handed to the superclass constructor; the starting and completion names are
     * returned by getStartingMsg and getCompletionMsg.
     */
    public static final String TRIGGER_MSG = "MonteCarloMultirunStartMsg";
    public static final String STARTING_MSG = "MonteCarloMultirunStartingMsg";
    public static final String COMPLETION_MSG = "MonteCarloMultirunEndMsg";
    /**
     * Boolean message field read in cacheMonteCarloParameters; when true, all iterations are
     * dumped into one schedule file.
     */
    public static final String PARAM_COMPILE_RESULTS = "compile results";

    /**
     * Orders Integers with nulls at one end: nullFirst true (the default) puts null before every
     * value, false puts it after.
     */
    public static class NullSafeIntegerCmp implements Comparator<Integer> {

        boolean _nullFirst = true;
        public NullSafeIntegerCmp(){};
        public NullSafeIntegerCmp(boolean nullFirst){ _nullFirst = nullFirst; };
        
        @Override
        public int compare(Integer o1, Integer o2) {
            // Reference check returns 0 when both are null or the same object; equal but distinct
            // Integers fall through to compareTo, which also returns 0.
            if(o1 == o2) return 0;
            // For example, compare(null, 5) gives -1 with nullFirst and 1 without.
            if(o1 == null) return _nullFirst ? -1 : 1;
            if(o2 == null) return _nullFirst ? 1 : -1;
            
            return o1.compareTo(o2);
        }
        
    }
    
	protected ConstantDistribution _defaultDistribution = new ConstantDistribution();


	protected DurationDistributionAnalysisResults _preCheckResults; 

	protected List<LineFilter> _perLineFilters;

	/**
	 * Symmetric map of activities whose CC constraint links equal durations, with each pair stored
	 * both ways. It is null before the first iteration's evaluation and after the last iteration,
	 * which coordinateDurationsForConcurrentClusters treats as nothing to do.
	 */
	protected Multimap<ModelElement, ModelElement> _exactConcurrentPairs = null;


	// control params
    protected boolean _compileSchedResults = false;

    protected boolean _aborted = false;

    
	public MonteCarloMultirun(SchedulingDomainModel dataModel,
			Dispatcher dispatcher) {
		super(dataModel, dispatcher, TRIGGER_MSG);
	}


    // =================================================================================================================
    // DURATION DISTR ANALYSIS RUN CONTROL METHODS
    // =================================================================================================================
    @Override
    protected void cacheMonteCarloParameters(AuroraMessage msg) {
        super.cacheMonteCarloParameters(msg);
        _compileSchedResults = msg.getBooleanField(PARAM_COMPILE_RESULTS, false);
    }

    @Override
    protected String getStartingMsg() {
        return STARTING_MSG;
    }

    @Override
    protected String getCompletionMsg() {
        return COMPLETION_MSG;
    }
	
	
    // =================================================================================================================
	// TEMPLATE METHOD IMPLEMENTATIONS
    // =================================================================================================================
    @Override
	public RunAnalysisStep<MonteCarloMultirunResults> createRunResultAnalyzer() {
		return new MonteCarloResultAnalyzer(_dataModel);
	}

	@Override
    public RunPreparationStep createRunPreparationStep() {
        // The override appends duration coordination after the base preparation, so it acts on the
        // state that step leaves behind.
        MonteCarloPreparationStep runPreper = new MonteCarloPreparationStep(_dataModel){
            @Override
            public void prepareForRun() {
                super.prepareForRun();
                enforceExactConcurrentConsistency();
            }
        };
        return runPreper;
    }


    protected void enforceExactConcurrentConsistency() {
        // Remaining equal to total means no iteration has consumed a count yet, so the pair map is
        // built once per multirun.
        boolean isFirstIteration = _iterationsRemaining == _numTotalIterations;
        if(isFirstIteration) {
            evaluateExactConcurrentPairs();
        }
        coordinateDurationsForConcurrentClusters();

        // After the final iteration the map is released, so a later multirun rebuilds it from
        // fresh durations.
        if(_iterationsRemaining == 0) {
            _exactConcurrentPairs = null;
        }
        
    }

    /**
     * Rebuilds the pair map from scratch. A constraint is skipped unless its relation is exactly
     * "CC", both referenced elements exist and both have a cached duration. A pair is recorded
     * only if AuroraUtil.equals judges the two durations equal.
     */
    protected void evaluateExactConcurrentPairs() {
        _exactConcurrentPairs =  ArrayListMultimap.create();
        
        for(ModelElement constraint : _dataModel.getElementsOfType("constraint")) {
            if(!constraint.hasProperty("relation")) continue;
            String relation = (String)constraint.getPropertyValue("relation");
            if(!"CC".equals(relation)) continue;
            
            ModelElement act1 = _dataModel.getElement((Identifier)constraint.getPropertyValue("first"));
            ModelElement act2 = _dataModel.getElement((Identifier)constraint.getPropertyValue("second"));
            if(act1 == null || act2 == null) continue;

            Double duration1 = _durationCache.get(act1);
            Double duration2 = _durationCache.get(act2);
            if(duration1 == null || duration2 == null) continue;
            
            if(AuroraUtil.equals(duration1.doubleValue(), duration2.doubleValue())) {
                // Stored in both directions so a breadth-first walk from either end reaches the
                // other.
                _exactConcurrentPairs.put(act1, act2);
                _exactConcurrentPairs.put(act2, act1);
            }
        }
        
    }    
    
    /**
     * Walks the cached activities; each one not yet visited seeds a cluster search, and every
     * member of a found cluster is given the cluster's average "days duration".
     */
    protected void coordinateDurationsForConcurrentClusters() {
        if(_exactConcurrentPairs == null) return;
        if(_exactConcurrentPairs.isEmpty()) return;
        
        // Cast assumes the curator's action handler is a SchedulingRuleActionHandler; it is passed
        // to setActDuration for every update.
        SchedulingRuleActionHandler srah = (SchedulingRuleActionHandler)_dataModel.getCurator().getActionHandler();
        
        
        // this set keeps track of all the activities processed so we don't waste time iterating the same activities
        Set<ModelElement> visitedSet = new HashSet<>(_durationCache.size());
        
        // for each activity find its 'exact concurrent cluster' (connected graph containing all exact-concurrently constrained nodes)
        for(Map.Entry<ModelElement, Double> actDurInfo : _durationCache.entrySet()) {
            // Null comes back for activities already placed in a cluster or with no exact partner,
            // so each cluster is averaged once.
            Collection<ModelElement> exactCluster = getExactConcurrentCluster(actDurInfo.getKey(), visitedSet);
            // if no cluster found then activity is not in a concurrent cluster
            if(exactCluster == null) continue;
            
            // find the average duration - in case duration wasn't set consistently we want all activities to use the same (average) duration
            Double aveDur = getAverageDuration(exactCluster);
            // assign the average duration to all members of the cluster
            exactCluster.forEach(act -> setActDuration(srah, act, aveDur));
        }
    }


    /**
     * Averages the current "days duration" property, not the cached value, so every activity must
     * carry a non-null Double there since it is unboxed. For example, durations 4 and 6 give 5.0.
     * Callers pass only non-empty clusters, so the division never sees zero.
     */
    protected Double getAverageDuration(Collection<ModelElement> activities) {
        double totalDur = 0;
        for(ModelElement act : activities) {
            Double duration = (Double)act.getPropertyValue("days duration");
            totalDur += duration;
        }

        double ave = totalDur / activities.size();
        return ave;
    }

    /**
     * Breadth-first search over the pair map from basis. Every element popped is marked visited in
     * the shared set, so later searches skip it. The cluster is created lazily and stays null when
     * basis has no partner; the LinkedHashSet drops duplicates while keeping basis first. For
     * example, pairs A-B and B-C searched from A give {A, B, C}.
     */
    protected Collection<ModelElement> getExactConcurrentCluster(ModelElement basis, Set<ModelElement> visitedSet) {
        if(visitedSet.contains(basis)) return null;
        
        
        Collection<ModelElement> concurrentCluster = null;
        LinkedList<ModelElement> queue  = new LinkedList<>();
        queue.add(basis);
        
        while(!queue.isEmpty()) {
            ModelElement curr = queue.pop();
            // The queue can hold an element more than once, since neighbours are queued before
            // being visited; this check discards the repeats.
            if(visitedSet.contains(curr)) continue;
            
            visitedSet.add(curr);
            
            Collection<ModelElement> exactConstrainedWith = _exactConcurrentPairs.get(curr);
            if(exactConstrainedWith.isEmpty()) continue;

            if(concurrentCluster == null) {
                concurrentCluster = new LinkedHashSet<>(3);
            }
            
            concurrentCluster.add(curr);
            concurrentCluster.addAll(exactConstrainedWith);
            queue.addAll(exactConstrainedWith);
        }
        
        return concurrentCluster;
    }
    


    // =================================================================================================================
    // ANALYSIS AND REPORTING
    // =================================================================================================================

	@Override
	protected void performResultAnalysis() {
		// Each LineFilter restricts the analyzer to its line's activities before that line's
		// result bucket is analyzed, so the filter must be set before analyzeResults.
		for(LineFilter line : _perLineFilters) {
			((MonteCarloResultAnalyzer)_runResultAnalyzer).setResultFilter(line);
			_runResultAnalyzer.analyzeResults(_runResults._perLineResults.get(line._targetLine), line._targetLine);	
		}
		
        // The resulting per-resource histogram map is attached to the shared run results.
        Map<Resource, Histogram> histogramMap = DeltaCapacityPlanExporter.buildHistogramMapByRrsc(true, _dataModel);
        _runResults.addResourceUsageInfo(histogramMap);
		
        // The human-friendly iteration number becomes the dump context, which names the file or
        // fills the Run column.
        exportCurrentSchedule(String.valueOf(getCurrentIterationHumanFriendly()));
	}
	
    @Override
    public String getScheduleDumpFilename(Object context) {
        // No base dump name means no schedule dump.
        if(_dataDumpFilename == null) return null;

        // Compiled mode writes one file for all iterations; otherwise there is one file per
        // context, so base "out/" and context 3 give "out/schedule itr 3.csv".
        String itrFilename = _compileSchedResults ? "schedule itr compiled.csv" : "schedule itr " + context + ".csv";
        String schedDumpFilename = _dataDumpFilename + itrFilename;

        return schedDumpFilename;
    }
    
    @Override
    protected boolean shouldAppendSchedDump() {
        // Compiled mode must append, or each iteration would replace the previous ones in the
        // shared file.
        if(_compileSchedResults) return true;
        return super.shouldAppendSchedDump();
    }
	
    @Override
    protected boolean includeKeyInSchedDump(){
        if(_compileSchedResults) {
            // In compiled mode the key is included only when _numDumpRows is 1, so the shared file
            // gets one header rather than one per iteration.
            if(_numDumpRows == 1) return true;
            return false;
            
        }
        
        return super.includeKeyInSchedDump();
    }
	    
    @Override
    protected String[] getSchedDumpKey(int numKeyProps, int numSupplementalProps) {
        if(!_compileSchedResults){
            return super.getSchedDumpKey(numKeyProps, numSupplementalProps);
        }
        
        // The overload is asked for one leading column, which is labelled "Run"; data rows fill
        // the same column in getActDataForSchedDump.
        String[] key = getSchedDumpKey(1, numKeyProps, numSupplementalProps);
        key[0] = "Run";
        
        return key;
    }
	
    @Override
    protected String[] getActDataForSchedDump(Object context, Activity act, int numKeyProps, int numSupplementalProps) {
        if(!_compileSchedResults){
            return super.getActDataForSchedDump(context, act, numKeyProps, numSupplementalProps); 
        }
        
        String[] actData = getActDataForSchedDump(context, act,  1, numKeyProps, numSupplementalProps); 
        // The leading column carries the context (the iteration number passed from
        // performResultAnalysis), or "?" when none is given.
        actData[0] = context == null ? "?" : context.toString();
        
        return actData;
    }


    @Override
    protected char getDumpDelimiter() {
        return ',';
    }


    @Override
    protected String getLineNumberString(ModelElement actEl, Object context) {
        // Returns the owning flow's "line number", or an empty string when the activity has no
        // flow, the flow is not found or it has no line number.
        Identifier flowId = (Identifier)actEl.getPropertyValue("flow");
        ModelElement flowEl = flowId == null ? null : _dataModel.getElement(flowId);
        if(flowEl != null) {
            Integer lineNumber = (Integer)flowEl.getPropertyValue("line number");
            if(lineNumber != null) {
                return lineNumber.toString();
            }
        }
        
        return "";
    }


    /**
     * Collects the distinct line numbers of instance flows and makes one LineFilter and one result
     * bucket per line, each bucket sized by _iterationsRemaining at call time.
     */
    @Override
    protected MonteCarloAnalysisResults createRunResults() {

        List<ModelElement> allFlows = _dataModel.getElementsOfType("flow");
        Set<Integer> lnSet = new HashSet<>();
        
        for(ModelElement flow : allFlows) {
            Boolean isInstance = (Boolean)flow.getPropertyValue("isInstance");
            // isInstance is unboxed, so every flow must have a non-null Boolean there.
            if(!isInstance) continue;
                    
            Integer ln = getLineNumberFromFlow(flow);
            // All qualifying flows without a line number collapse into one null entry, which both
            // HashSet and HashMap accept; its filter then matches activities with no line number.
            if(ln == null) {
                // if no line-number: include flow only if it has at least one non-work-assignment activity
                boolean includeFlow = false;
                for(Identifier actId: (List<Identifier>)flow.getPropertyValue("activities")) {
                    ModelElement actEl = _dataModel.getElement(actId);
                    Boolean isWorkAssignment = actEl == null ? null : (Boolean)actEl.getPropertyValue("work assignment");
                    // A missing activity or a missing flag does not qualify the flow.
                    if((isWorkAssignment != null) && !isWorkAssignment) {
                        includeFlow = true;
                        break;
                    }
                }
                
                if(!includeFlow) continue;
            }
            
            lnSet.add(ln);
        }

        // Rebuilt on each call, replacing any filters from an earlier multirun.
        _perLineFilters = new ArrayList<>();
        Map<Integer, MonteCarloMultirunResults> resultMap = new HashMap<>();
        
        for(Integer ln : lnSet){
            _perLineFilters.add(new LineFilter(ln));
            resultMap.put(ln, new MonteCarloMultirunResults(_iterationsRemaining));
        }

        return new MonteCarloAnalysisResults(resultMap);
    }

    @Override
    protected void printResults() {
        List<Integer> lines = new ArrayList<>(_runResults._perLineResults.keySet());
        // The default comparator puts the null-line group first, then lines in ascending order.
        Collections.sort(lines, new NullSafeIntegerCmp());
        
        for(Integer line : lines) {
            System.out.println("Results for line=" + line);
            _runResults._perLineResults.get(line).printResults();
        }
    }

    
    
    /**
     * Line number of the activity's flow, or null when getLineNumberFromFlow finds none.
     */
    protected Integer getLineNumberFromActivity(ModelElement activity) {
        Identifier flowId = (Identifier) activity.getPropertyValue("flow");
        ModelElement flow = _dataModel.getElement(flowId);
        return getLineNumberFromFlow(flow);
    }     
    
    protected Integer getLineNumberFromFlow(ModelElement flow) {
        // Null when the flow is null or lacks the "line number" property.
        Integer lineNumber = (flow != null) && flow.hasProperty("line number")
                ? (Integer)flow.getPropertyValue("line number")
                : null;
                return lineNumber;
    }
    
	
    // =================================================================================================================
    // UTILITY
    // =================================================================================================================


	
	
	
	protected class LineFilter extends DefaultRunAnalysisStep.ActivityResultFilter {
		
		/**
		 * Line this filter accepts; null selects activities whose flow has no line number or
		 * cannot be found.
		 */
		Integer _targetLine;
		
		public LineFilter(Integer targetLine) {
			super();
			_targetLine = targetLine;
		}

		@Override
		public boolean passesFilterForAnalysis(ModelElement activity) {
			// The base filter runs first, so only activities it accepts are compared by line.
			if(!super.passesFilterForAnalysis(activity)) return false;

			Integer lineNumber = getLineNumberFromActivity(activity);

			// Guava's Objects.equal treats two nulls as equal, which lets the null-line bucket
			// match.
			if(!Objects.equal(_targetLine, lineNumber)) return false;
			
			return true;
		}
	}

	


	
}
