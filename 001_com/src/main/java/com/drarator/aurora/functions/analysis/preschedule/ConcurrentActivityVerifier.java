package com.drarator.aurora.functions.analysis.preschedule;

import com.google.common.base.Objects;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Constraint;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.model.elements.ResourceRequirement;
import com.drarator.aurora.model.elements.TemporalConstraint;
import com.drarator.aurora.model.elements.properties.ConstraintProperties;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Checks requirements. For jobs connected by CC relationships (or SS/FF with EQ)
 * to be feasible, their requirements must collectively be possible to satisfy.
 */
public class ConcurrentActivityVerifier extends ResourceRequirementVerifier
	implements ConstraintProperties, ConstraintProperties.TemporalConstraintProperties {

	/**
	 * Orders activities by id so the first element is stable; foundUnsatisfiableCombination
	 * reports under the smallest id.
	 */
	private class IdentifierComparator implements Comparator<ModelElement> {
		@Override
		public int compare(ModelElement o1, ModelElement o2) {
			return o1.getId().compareTo(o2.getId());
		}
	}
	

	public ConcurrentActivityVerifier(SchedulingPreprocessor preprocessor) {
		super(preprocessor);
	}

	@Override
	public String getName() {
		return "Concurrent Activity Verification";
	}
	
	@Override
	protected AnalysisResults createErrorAnalysisResults() {
		return new ConcurrencyOverlapAnalysisResults(true, getPreprocessor().usePrimaryIdentifierProperty());
	}

	@Override
	protected AnalysisResults createWarningAnalysisResults() {
		return new ConcurrencyOverlapAnalysisResults(false, getPreprocessor().usePrimaryIdentifierProperty());
	}
	
	@Override
	protected void foundUnsatisfiableCombination(Collection<Activity> activities, Identifier needTarget,
			double requiredQuant, double availableQuant) {
		// An empty collection has no activity to report under, so nothing is recorded.
		if(activities.isEmpty())
			return;
		
		// Sorting gives a repeatable order for the joined names and primary identifiers, whatever
		// the collection's iteration order.
		Activity[] activityArray = activities.toArray(new Activity[0]);
		Arrays.sort(activityArray, new IdentifierComparator());
		
		
		Identifier progenitor = activityArray[0].getId();
		StringBuilder nameBuilder = new StringBuilder();
		StringBuilder ipBuilder = new StringBuilder();
		
		for(int i = 0; i < activityArray.length; i++) {
			String name = activityArray[i].getName();
			nameBuilder.append(name);
			
			// The separator is skipped after an empty name, so blank names leave no stray ", "
			// behind.
			if(i < activityArray.length-1 && !"".equals(name))
				nameBuilder.append(", ");
			
			String ipNumber = activityArray[i].getPrimaryIdentifier();
			ipBuilder.append(ipNumber);
			
			if(i < activityArray.length-1 && !"".equals(ipNumber))
				ipBuilder.append(", ");
		}
		
		ConcurrencyOverlapAnalysisResults result;
		
		// The flag set in activityIsValidForScheduling routes this report to warnings when only
		// the mixed-duration neighborhood fails.
		if(_justAWarning)
			result = (ConcurrencyOverlapAnalysisResults)getWarningAnalysisResults();
		else
			result = (ConcurrencyOverlapAnalysisResults)getErrorAnalysisResults();
		
		result.addResult(progenitor, ipBuilder.toString(), nameBuilder.toString(),
				getDomainModel().getModelElement(needTarget).getName(),
				requiredQuant, availableQuant);
	}
	
	@Override
	protected void foundDuplicateRequirement(Collection<Activity> activities, Identifier requiredEl) {
	}

	@Override
	public void prepareForAnalysisRound() {
		super.prepareForAnalysisRound();
		// Sets checked in one round must not suppress checks in the next, so the memo is cleared
		// per round.
		_checkedSets.clear();
	}
	
	@Override
	protected boolean activityIsValidForScheduling(Activity activity) {
		
		// An activity already marked invalid is not checked again; returning true leaves its
		// earlier result in place.
		Boolean validSoFar = isValid(activity.getId());
		if(validSoFar != null && !validSoFar)
			return true;
		
		// Reset here so failures from pairwise and same-duration checks are always reported as
		// errors.
		_justAWarning = false;
		
		boolean valid = checkConcurrentPairs(activity);
		
		if(valid) {
			valid = checkConcurrentNeighborhood(activity, true);
			
			//If it passes when only checking same duration ones, but not otherwise,
			//it's still invalid, but only by a warning for now.
			//Basically, we're saying, if they agree on duration it's an error, but if it's different
			//the some changes made to the constraints or resources can make it valid.
			//If it is valid if we just look at the same duration ones, we set the just a warning flag
			//so if there's an error, it will be reported as a warning
			if(valid) {
				// This second pass only reports; its result is ignored, so a failure here yields a
				// warning but does not make the activity invalid.
				_justAWarning = true;
				checkConcurrentNeighborhood(activity, false);
			}
		}
				
		return valid;
	}
	
	private boolean checkConcurrentPairs(Activity activity) {
		boolean valid = true;
		
		// Each pair is checked once per round: the set {A, B} equals {B, A}, so visiting B later
		// skips the pair.
		for(Activity other : getConcurrentNeighbors(activity, false)) {
			Set<Activity> pair = new HashSet<Activity>(5);
			pair.add(activity);
			pair.add(other);
			if(!_checkedSets.contains(pair)) {
				_checkedSets.add(pair);
				valid &= checkConcurrentJobs(activity, pair);
			}
		}	
		return valid;
	}
	
	private boolean checkConcurrentNeighborhood(Activity activity, boolean onlySameDuration) {
		boolean valid = true;
		Set<Activity> concurrentSet = getConcurrentSet(activity, onlySameDuration);
		// A set of fewer than two activities has nothing concurrent to conflict with.
		if(concurrentSet.size() < 2)
			return true;
		
		// The whole connected set is the memo key, so every member of one group shares a single
		// check per round.
		if(!_checkedSets.contains(concurrentSet)) {
			_checkedSets.add(concurrentSet);
			valid = checkConcurrentJobs(activity, concurrentSet);
		}
		
		return valid;
	}
	
	/**
	 * Walks every combination of one active resource combination per activity, like an odometer
	 * over comboIndices, and passes if any combination is satisfiable. With 2 and 3 options that
	 * is 6 combinations.
	 */
	public boolean checkConcurrentJobs(Activity first, Collection<Activity> concurrentJobs) {
		Activity[] concurrentArray = concurrentJobs.toArray(new Activity[0]);
		int[] comboIndices = new int[concurrentArray.length];
		boolean valid = false;
		boolean anyRequirements = false; //Not valid if there are no requirements but should be counted as valid since no way that could be a problem
		
		int numIterations = 0;
		outer:
		while(true) {
			// Caps the search at about 100 combinations; after that, validity is whatever was
			// found so far.
			if(numIterations++ > 100) {
				System.out.println("Terminating large knot analysis to avoid hang");
				break;
			}
			
			boolean anyEmpty = false;
			List<Identifier> overlappingReqs = new ArrayList<Identifier>();
			
			for (int i = 0; i < concurrentArray.length; i++) {
				List<ResourceCombination> reqCombos = concurrentArray[i].getActiveResourceRequirements();
				// Activities without combinations take no part, so their index stays 0.
				if(reqCombos == null || reqCombos.isEmpty())
					continue;
				
				ResourceCombination reqCombo = reqCombos.get(comboIndices[i]);
				if(reqCombo.isActive() && reqCombo.hasRequirements())
					overlappingReqs.addAll(reqCombo.getRequirements());
				else
					anyEmpty = true;
			}
			
			// A combination that includes an inactive or empty choice is skipped rather than
			// counted as satisfiable.
			if(!anyEmpty && ! overlappingReqs.isEmpty()) {
				anyRequirements = true;
				// determineQuantity reads _reqsByResource, so it must hold only the requirements
				// of the combination now being checked.
				_reqsByResource.clear();
				valid = valid || isValidCombination(overlappingReqs, concurrentJobs, true);
			}
			
			if(!incrementIndex(concurrentArray, comboIndices, comboIndices.length - 1))
				break outer;
			
		}
						
		// If no combination ever had requirements, nothing can conflict, so the group passes.
		if(!anyRequirements)
			return true;
			
		return valid;
	}
	
	//track requirements by resource set so we can have more efficient processing for the lookups that take place
	//in determine quantity when there are compatible activities
	private final Map<Identifier, List<ResourceRequirement>> _reqsByResource = new HashMap<Identifier, List<ResourceRequirement>>();
	
	/**
	 * Records each requirement by resource set in addition to the super's handling.
	 */
	@Override 
	protected boolean addRequirement(ResourceRequirement req, Collection<Activity> activities, Map<Identifier, Double> totalReqs) {
		// The super's return value is ignored; this override always returns true.
		super.addRequirement(req, activities, totalReqs);
		
		List<ResourceRequirement> list = _reqsByResource.get(req.getResourceSet());
		if(list == null) {
			list = new ArrayList<ResourceRequirement>();
			_reqsByResource.put(req.getResourceSet(), list);
		}
		
		list.add(req);
		
		return true;
	}
	
	
	@Override
	@SuppressWarnings("unchecked")
	protected Double determineQuantity(ResourceRequirement req) {
		Double baseQuantity = super.determineQuantity(req);
		
		ModelElement resourceOrSet = getDomainModel().getModelElement(req.getResourceSet());
		
		//If the target can't be combined so far as selecting one of a set, then there is definitely no way compatibility matters here
		if(Boolean.FALSE.equals(resourceOrSet.getPropertyValue("compatible target")))
			return baseQuantity;
		
		ModelElement requirer = getDomainModel().getModelElement(req.getElement());
		
		List<Pair<Identifier, Boolean>> compatibleActivities =
				(List<Pair<Identifier, Boolean>>)requirer.getPropertyValue("compatible activities");
		
		if(compatibleActivities == null || compatibleActivities.isEmpty())
			return baseQuantity;		
		
		//Okay, there are compatible jobs. Let's build a set of their IDs
		Set<Identifier> compatibleSet = new HashSet<Identifier>();
		for(Pair<Identifier, Boolean> compat : compatibleActivities)
			compatibleSet.add(compat.getFirst());
		
		//And look up the requirements to see if they are in there
		List<ResourceRequirement> existingReqs = _reqsByResource.get(req.getResourceSet());
		if(existingReqs == null)
			return baseQuantity;
		
		// Compatible activities can share the resource, so only the largest of their quantities is
		// subtracted. Example: base 5 with compatible requirements of 2 and 3 gives 5 - 3 = 2,
		// never below 0.
		Double maxCompatibleQuantity = null;
		
		for(ResourceRequirement existingReq : existingReqs) {
			//Okay, so we find something
			if(compatibleSet.contains(existingReq.getElement())) {
					
					//this one is compatible, track the maximum quantity
					//which, on an overlapping basis, is the only one we care about
					if(maxCompatibleQuantity == null ||
							(existingReq.getQuantity() != null && existingReq.getQuantity() > maxCompatibleQuantity))
						maxCompatibleQuantity = existingReq.getQuantity();
			}
		}
		
		if(maxCompatibleQuantity != null)
			baseQuantity = Math.max(0, baseQuantity - maxCompatibleQuantity);
		
		
		return baseQuantity;
	}
	

	private boolean incrementIndex(Activity[] concurrent, int[] indices, int currentIndex) {
		boolean success = false;
		List<ResourceCombination> requirements = concurrent[currentIndex].getActiveResourceRequirements();
		// Jumps over combinations without requirements by recursing on the same position after the
		// increment.
		if(requirements != null && indices[currentIndex] < requirements.size()-1) { //can we increase it without overflow
			indices[currentIndex]++; 
			if(!requirements.get(indices[currentIndex]).hasRequirements()) //jump over null requirements
				success = incrementIndex(concurrent, indices, currentIndex); //re-call so we can use same non-terminal logic, notice no -1
			else
				success = true;
		}
		else { //Need to roll it back to the begining and increment the next one up
			// Carry: reset this position to 0 and advance the one to its left; running out at
			// position 0 ends the enumeration.
			indices[currentIndex] = 0;
			if(currentIndex > 0) //We will never roll over index 0, just that it's impossible to make it work
				success = incrementIndex(concurrent, indices, currentIndex-1);
			else
				success = false;
		}
		
		return success;
	}
	
	/**
	 * First call to the recursive getConcurrentSet.
	 * 
	 * Creates the set
	 */
	private Set<Activity> getConcurrentSet(Activity first, boolean onlySameDuration) {
		
		Set<Activity> concurrentSet = new HashSet<Activity>();
		getConcurrentSet(first, onlySameDuration, concurrentSet);
		return concurrentSet;
	}
	
	/**
	 * Collects all members of this small CC group to put into one
	 * big set so we can walk the set of the combinations
	 * 
	 * Note: this does not account cases where for A, B, C, A CC B, B CC C but A cannot overlap C.
	 * Overlap in this case should be treated as a knot involving all three. Otherwise, the results
	 * from the search are not sufficient.
	 */
	private void getConcurrentSet(Activity first, boolean onlySameDuration, Set<Activity> concurrentSet) {
		
		concurrentSet.add(first);
		Collection<Activity> neighbors = getConcurrentNeighbors(first, onlySameDuration);
		for(Activity other : neighbors) {
			if(!concurrentSet.contains(other))
				getConcurrentSet(other, onlySameDuration, concurrentSet);
		}
	}
	
	
	/**
	 * Gets all the activities this one is concurrent with
	 */
	protected Collection<Activity> getConcurrentNeighbors(Activity activity, boolean onlySameDuration) {
		List<Activity> neighbors = new ArrayList<Activity>();
		List<Identifier> constraints = activity.getConstraints();
		for(Identifier constraintId : constraints) {
			Constraint constraint = (Constraint)getDomainModel().getModelElement(constraintId);
			if(constraint == null)
				continue;

			Identifier otherID = constraint.getOtherElement(activity.getId());
			
			if(otherID == null)
				continue;
			
			ModelElement otherEl = getDomainModel().getModelElement(otherID);
			if(!(otherEl instanceof Activity))
				continue;
			
			Activity other = (Activity)otherEl;
			
			// When onlySameDuration is set, neighbors must have equal day durations, and two null
			// durations count as equal.
			if(onlySameDuration) {
				Double duration1 = activity.getDaysDuration();
				Double duration2 = other.getDaysDuration();
				if(!Objects.equal(duration1, duration2))
					continue;
			}
			
			// Only CC, or SS/FF with qualifier EQ, force activities to overlap; all other
			// constraints are ignored here.
			if(constraint.getConstraintType().equals("temporalConstraintType")) {
				TemporalConstraint tConstraint = (TemporalConstraint)constraint;
				if("CC".equals(tConstraint.getRelation()) ||
						("SS".equals(tConstraint.getRelation()) && "EQ".equals(tConstraint.getQualifier())) ||
						("FF".equals(tConstraint.getRelation()) && "EQ".equals(tConstraint.getQualifier())))
					
					neighbors.add(other);
			}
		}
		
		return neighbors;
	}
	
		
	protected static class ConcurrencyOverlapAnalysisResults extends AnalysisResults {

		private static final long serialVersionUID = -6150397847465040676L;
		private boolean _usePrimaryIdentifier;
		private boolean _error;
			
		/** Default constructor */
		public ConcurrencyOverlapAnalysisResults() {}
		
		/**
		 * error decides whether the result is named and flagged as error or warning;
		 * usePrimaryIdentifier adds a leading identifier column.
		 */
		public ConcurrencyOverlapAnalysisResults(boolean error, boolean usePrimaryIdentifier) {
			_error = error;
			_usePrimaryIdentifier = usePrimaryIdentifier;
		}
		
		
		@Override
		public String getResultName() {
			return String.format("Concurrency Overlap %s", (_error ? "Error" : "Warning"));
		}
		
		@Override
		public String getDescription() {
			return "Combined, the concurrent jobs require more of the specified resource than is possible to satisfy";
		}
		
		protected void addResult(Identifier id, String ipNumbers, String names,
				String reqName, double reqQuant, double maxQuantAvail) {
			
			// The value order must match getResultColumnClasses and getResultColumnNames,
			// including the optional first column.
			List<Object> properties = new ArrayList<Object>();

			//1 - IP Number
			if(_usePrimaryIdentifier)
				properties.add(ipNumbers);
			
			//2 - Job Names
			properties.add(names);
			
			//3 - Requirement name
			properties.add(reqName);
			
			//4 - Required quantity
			properties.add(reqQuant);
			
			//5 - Available Quantity
			properties.add(maxQuantAvail);
			
			AnalysisResults.BasicAnalysisResult result = new AnalysisResults.BasicAnalysisResult(id, properties.toArray());
			
			addResult(result);
		}


		@Override
		public Class<?>[] getResultColumnClasses() {
			List<Class<?>> classes = new ArrayList<Class<?>>();
			
			//1 - IP Number
			if(_usePrimaryIdentifier)
				classes.add(String.class);
			
			//2 - Job Names
			classes.add(String.class);
			
			//3 - Requirement
			classes.add(String.class);
			
			//4 - Required quantity
			classes.add(Double.class);
			
			//5 - Available Quantity
			classes.add(Double.class);
						
			return classes.toArray(new Class[0]);
		}

		
		@Override
		public String[] getResultColumnNames() {
			List<String> columns = new ArrayList<String>();
			//1 - IP Number
			if(_usePrimaryIdentifier)
				columns.add(getPrimaryIdColumn());
			
			//2 - Job Names
			columns.add("Job Names");
			
			//3 - Requirement
			columns.add("Requirement");
			
			//4 - Required quantity
			columns.add("Required Quantity");
			
			//5 - Available Quantity
			columns.add("Available Quantity");
			
			return columns.toArray(new String[0]);
		}


		@Override
		public boolean isError() {
			return _error;
		}
		
	}
	
	private boolean _justAWarning = false;
	private final Set<Set<Activity>> _checkedSets = new HashSet<Set<Activity>>();
}
