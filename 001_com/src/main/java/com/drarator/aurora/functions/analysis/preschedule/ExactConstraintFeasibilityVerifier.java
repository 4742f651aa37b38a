package com.drarator.aurora.functions.analysis.preschedule;

import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Constraint;
import com.drarator.aurora.model.elements.TemporalConstraint;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.BoeingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This step of the verification process checks that all exact constraints are feasible.  For every exact successor of an
 * activity (followed transitively through exact constraints), a depth-first search over the active constraints looks for a
 * path back to that successor that requires it to be reached earlier than the exact constraint allows.  If such a path is
 * found for any exact successor, the activity is reported as infeasible together with that path.
 */
public class ExactConstraintFeasibilityVerifier extends ActivityInstanceVerificationStep {

	/**
	 * Tolerance for floating-point rounding: a path is infeasible only when the remaining duration
	 * falls below -0.000001, so sums like 0.1 + 0.2 - 0.3 are not reported.
	 */
	private static double SIGMA = -0.000001;
	protected int _numChecked = 0; 
	protected boolean _shortCircuit = false;
	
	protected boolean _isProblemModel = false;

	public ExactConstraintFeasibilityVerifier(SchedulingPreprocessor preprocessor) {
		super(preprocessor);
	}

	@Override
	public String getName() {
		return "Exact Constraint Feasibility Check";
	}
	
	static final double UNKNOWN_DURATION = -1.0;

	private static class Successor {
		public Activity _activity;
		public double _offset;
		public Successor(Activity activity, double offset) {
			_activity = activity;
			_offset = offset;
		}
		@Override
		public String toString() {
			return _activity.getName() + " = " + _offset;
		}
	}
	
	@Override
	public void prepareForAnalysisRound() {
		// Cleared before the base round starts so that a short circuit in an earlier round does
		// not skip every check in this one.
		_isProblemModel = false;
		super.prepareForAnalysisRound();
	}
	
	@Override
	protected boolean activityIsValidForScheduling(Activity activity) {
		if(_isProblemModel) {
			return true;
		}
		//Otherwise, do the DFS on every exact constraint chain
		Double duration = activity.getDaysDuration();
		// A duration of -1 marks an unknown duration. Without a duration the offsets cannot be
		// computed, so the activity passes.
		if(duration != null && duration == UNKNOWN_DURATION) {
			//Can't do this test if we don't know how long the job takes
		} else {
			List<Successor> exactSuccessors = getExactSuccessors(activity);
			// Stops at the first infeasible exact successor, so only one path is reported for each
			// activity.
			for(Successor exactSuccessor : exactSuccessors) {				
				// Both flags are per search and must be reset before each dfs call.
				_numChecked = 0;
				_shortCircuit = false;
				LinkedList<Activity> path = dfs(activity, exactSuccessor._activity, exactSuccessor._offset);
				if(_shortCircuit) {
					System.out.println("Had to terminate exact constraint check prematurely for " + getDescriptiveIdentifier(activity) +
							" --> " + getDescriptiveIdentifier(exactSuccessor._activity));
				}
				if(path != null) {
					getErrorAnalysisResults().addResult(activity, exactSuccessor._activity, path);
					return false;
				}
			}
		}
		return true;
	}
	
	protected String getDescriptiveIdentifier(Activity act) {
		if(act instanceof BoeingActivity) {
			return ((BoeingActivity)act).getIpNumber();
		} else {
			return act.getName();
		}
	}

	private LinkedList<Activity> dfs(Activity current, Activity target, double requiredDuration) {
		Map<Activity, Double> visitedDurationMap = new HashMap<Activity, Double>();
		return dfs(current, target, requiredDuration, visitedDurationMap, 0);
	}
	//This is like a very simple linear program.
	//Each followed constraint reduces the remaining required duration by its offset; a path that reaches the
	//target while still requiring a negative duration makes the exact constraint infeasible.
	private LinkedList<Activity> dfs(Activity current, Activity target, double requiredDuration, Map<Activity, Double> visitedDurationMap, int depth) {
		_numChecked++;
		// The node count is reset for each exact successor. Passing 100000 sets _isProblemModel,
		// and every later activity is then accepted unchecked until prepareForAnalysisRound clears
		// the flag.
		if(_numChecked > 100000) {
			_shortCircuit = true;
		    System.out.println("Short circuiting because more than " + _numChecked + " jobs have been checked");
		    _isProblemModel = true;
		    System.out.println("Marking this as a problem model; analysis will terminate");
		    return null;
		}
		// Hitting the depth limit ends only this branch and does not mark the model as a problem
		// model.
		if(depth > 500) {
			_shortCircuit = true;
			System.out.println("Short circuiting because depth has reached " + depth);
			return null;
		}
		// Reaching the target is an error only when the path demands it be reached earlier than
		// the exact offset. For example, an exact offset of 5 followed by path offsets of 3 and 4
		// leaves 5 - 7 = -2, which is infeasible.
		if(current == target && requiredDuration < SIGMA)
			//It's only an error if you should have gotten there sooner, but you didn't
		{
			LinkedList<Activity> path = new LinkedList<Activity>();
			path.add(current);
			return path;
		}
		//Remember the smallest required duration with which this node has been visited
		if(!hasBeenVisitedByLongerPath(current, requiredDuration, visitedDurationMap)) {
			visitedDurationMap.put(current, requiredDuration);
		}
		List<Successor> successors = getSuccessors(current);
		for(Successor successor : successors) {
			if(current == successor._activity) {
				//Self-constraints are disregarded
				System.out.println("Disregarding self-referential constraint on " + current.getDescription());
				continue;
			}
			// For example, a required duration of 5 and a successor offset of 2 leave 3 for the
			// rest of the path.
			double successorRequiredDuration = requiredDuration - successor._offset;
			//If the node has been visited before with a required duration no larger than this one, then don't bother
			if(!hasBeenVisitedByLongerPath(successor._activity, successorRequiredDuration, visitedDurationMap)) {
				LinkedList<Activity> path = dfs(successor._activity, target, successorRequiredDuration, visitedDurationMap, depth + 1);
				if(path != null) {
					// The path is built while the recursion unwinds, so it runs from the starting
					// activity to the target.
					path.addFirst(current);
					return path;
				}
			}
		}
		return null;
	}
	private boolean hasBeenVisitedByLongerPath(Activity current, double requiredDuration, Map<Activity, Double> visitedDurationMap) {
		Double previousRequiredDuration = visitedDurationMap.get(current);
		// Returns true when the earlier visit needed no more than this one. A tie also counts as
		// already covered.
		if(previousRequiredDuration != null && previousRequiredDuration <= requiredDuration) {
			return true;
		}
		return false;
	}


	private List<Successor> getExactSuccessors(Activity activity) {
		return getExactSuccessors(activity, new HashSet<Activity>());
	}
	private List<Successor> getExactSuccessors(Activity activity, Set<Activity> visited) {
		//Collects the exact successors transitively, accumulating their offsets
		visited.add(activity);
		List<Successor> successors = new ArrayList<Successor>();
		List<Identifier> constraintIds = activity.getConstraints(); 
		for(Identifier constraintId : constraintIds) {
			if(constraintId == null) continue; //Bad constraint ID
			Constraint constraint = (Constraint)getDomainModel().getCoreElement(constraintId);
			if(constraint == null) continue; //Constraint doesn't exist
			Successor successor = describeExactSuccessor(activity, constraint);
			if(successor != null && !visited.contains(successor._activity)) {
				successors.add(successor);
				List<Successor> recursiveSuccessors = getExactSuccessors(successor._activity, visited);
				if(recursiveSuccessors != null) {
					for(Successor recursiveSuccessor : recursiveSuccessors) {
						// Offsets add along the chain. For example, A to B at 2 and B to C at 3
						// put C at 5 from A.
						successors.add(new Successor(recursiveSuccessor._activity, successor._offset + recursiveSuccessor._offset));
					}
				} 
			} 
		}
		return successors;		
	}
	
	private Successor describeExactSuccessor(Activity activity, Constraint constraint) {
		//TODO: I'm not sure I understand what should happen if "otherElement" is also the same as the "activity"
		if("temporalConstraintType".equals(constraint.getConstraintType())) {
			TemporalConstraint temporal = (TemporalConstraint)constraint;
			if("EQ".equals(temporal.getQualifier())) {
				Activity other = (Activity)getDomainModel().getCoreElement(temporal.getOtherElement(activity.getId()));
				String constraintRelation = temporal.getRelation();
				//Different types of offset constraints
				if(temporal.getFirstElement().equals(activity.getId()) && "FS".equals(constraintRelation)) {
					//Forward temporal - This is in the direction being followed
					//Act.Finish + Offset = Other.start 
					//Act.Start + AD + Offset = Other.Start
					Double constraintOffset = temporal.getOffset();
					// A missing offset or duration counts as 0, so an FS constraint with duration
					// 4 and no offset gives 4.
					if(constraintOffset == null) constraintOffset = 0.0;
					Double actDuration = activity.getDaysDuration();
					if(actDuration == null) actDuration = 0.0;
					double offset = actDuration + constraintOffset;
					return new Successor(other, offset);
				} else if(temporal.getSecondElement().equals(activity.getId()) && "SF".equals(constraintRelation)) {
					//Reverse temporal - This is in the reverse direction from the one being referenced
					Double actDuration = activity.getDaysDuration();
					Double constraintOffset = temporal.getOffset();
					double offset = (actDuration == null ? 0.0 : actDuration) - (constraintOffset == null ? 0.0 : constraintOffset);
					return new Successor(other, offset);
				} else if("SS".equals(constraintRelation)) {
					// The offset is stored from the first element to the second, so its sign flips
					// when this activity is the second element.
					Double constraintOffset = temporal.getOffset();
					if(constraintOffset == null) constraintOffset = 0.0;
					double offset = temporal.getFirstElement().equals(activity.getId()) ? constraintOffset : -constraintOffset;		
					return new Successor(other, offset);
				} else if("FF".equals(constraintRelation)) {
					Double constraintOffset = temporal.getOffset();
					if(constraintOffset == null) constraintOffset = 0.0;
					double offset = temporal.getFirstElement().equals(activity.getId()) ? constraintOffset : -constraintOffset;		
					// Offsets are measured start to start, so this activity's duration and the other
					// activity's duration convert a finish alignment. For example, an offset of 2 with
					// this duration 0 and the other's duration 3 gives -1.
					Double actDuration = activity.getDaysDuration();
					offset += (actDuration == null ? 0.0 : actDuration) - (other.getDaysDuration() == null ? 0.0 : other.getDaysDuration());
					return new Successor(other, offset);		
				} 
				
			}
		}
		return null;
	}
	private List<Successor> getSuccessors(Activity activity) {
		List<Successor> successors = new ArrayList<Successor>();
		List<Identifier> constraintIds = activity.getConstraints(); 
		for(Identifier constraintId : constraintIds) {
			// Unlike getExactSuccessors, this lookup does not skip null identifiers.
			Constraint constraint = (Constraint)getDomainModel().getCoreElement(constraintId);
			if(constraint == null) continue; //Constraint doesn't exist
			Successor successor = describeSuccessor(activity, constraint);
			if(successor != null) {
				successors.add(successor);
			} 
		}
		return successors;		
	}

	
	/**
	 * Describes the successor reached through an active FS (LEQ or EQ) or SF (GEQ or EQ) constraint, treating
	 * negative activity durations as zero.
	 */
	private Successor describeSuccessor(Activity activity, Constraint constraint) {
		//TODO: I'm not sure I understand what should happen if "otherElement" is also the same as the "activity"
		if("temporalConstraintType".equals(constraint.getConstraintType())) {
			TemporalConstraint temporal = (TemporalConstraint)constraint;
			Activity other = (Activity)getDomainModel().getCoreElement(temporal.getOtherElement(activity.getId()));
			//Different types of offset constraints
			if(temporal.isActive() && 
					temporal.getFirstElement().equals(activity.getId()) && 
					"FS".equals(temporal.getRelation()) &&
					("LEQ".equals(temporal.getQualifier()) || "EQ".equals(temporal.getQualifier()))) {
				//Forward temporal - This is in the direction being followed
				//Act.Finish + Offset = Other.start 
				//Act.Start + AD + Offset = Other.Start
				Double actDur = activity.getDaysDuration();
				if(actDur == null) actDur = 0.0;
				// Negative durations are treated as zero so they cannot shorten a path.
				actDur = Math.max(0.0, actDur);
				Double offset = temporal.getOffset();
				return new Successor(other, actDur + (offset == null ? 0.0 : offset));
			} else if(temporal.isActive() && 
					temporal.getSecondElement().equals(activity.getId()) && 
					"SF".equals(temporal.getRelation()) &&
					("GEQ".equals(temporal.getQualifier()) || "EQ".equals(temporal.getQualifier()))) {
				//Reverse temporal - This is in the reverse direction from the one being referenced
				Double actDur = activity.getDaysDuration();
				if(actDur == null) actDur = 0.0;
				actDur = Math.max(0.0, actDur);
				Double offset = temporal.getOffset();
				return new Successor(other, actDur - (offset == null ? 0.0 : offset));
			}
		}
		return null;
	}

	@Override
	public ExactConstraintAnalysisResults getErrorAnalysisResults() {
		return (ExactConstraintAnalysisResults)super.getErrorAnalysisResults();
	}

	@Override
	public ExactConstraintAnalysisResults getWarningAnalysisResults() {
		return (ExactConstraintAnalysisResults)super.getWarningAnalysisResults();
	}

	@Override
	protected ExactConstraintAnalysisResults createErrorAnalysisResults() {
		return new ExactConstraintAnalysisResults();
	}

	@Override
	protected ExactConstraintAnalysisResults createWarningAnalysisResults() {
		// This step produces only error results, never warnings.
		return null;
	}
	
	public static class ExactConstraintAnalysisResults extends AnalysisResults {		
		private static final long serialVersionUID = 7918662391649938994L;
 
		/**
		 * The three properties fill the columns named in getResultColumnNames: start, end and the
		 * comma-separated path.
		 */
		public void addResult(Activity start, Activity end, List<Activity> path) {
			List<String> properties = new ArrayList<String>();
			properties.add(start.getPrimaryIdentifier());
			properties.add(end.getPrimaryIdentifier());
			StringBuilder pathString = new StringBuilder();
			boolean first = true;
			for(Activity pathActivity : path) {
				if(!first) {
					pathString.append(", ");
				}
				pathString.append(pathActivity.getPrimaryIdentifier());
				first = false;
			}
			properties.add(pathString.toString());
			AnalysisResults.BasicAnalysisResult result = new AnalysisResults.BasicAnalysisResult(start.getId(), properties.toArray(new String[0]));
			this.addResult(result);
		}
		
		@Override
		public Class<?>[] getResultColumnClasses() {
			return new Class[] {String.class, String.class, String.class};
		}

		@Override
		public String[] getResultColumnNames() {
			return new String[] {"Exact Start", "Exact End", "Non-Trivial Path"};
		}
		
		@Override
		public String getResultName() {
			return "Infeasible Exact Constraints";
		}
		
		@Override
		public boolean isError() {
			return true;
		}
	}
	
}
