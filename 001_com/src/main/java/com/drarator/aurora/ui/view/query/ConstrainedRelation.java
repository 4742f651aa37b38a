package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

/**
 * A constraint relation used for simple filtrations: it checks whether the subject is linked
 * through any of the candidate constraints in the direction of interest.
 */
public class ConstrainedRelation extends QueryRelation {

	public enum SetOfInterest {
		
		EITHER, 
		PREDECESSORS, 
		SUCCESSORS;
	}

	private final SetOfInterest _setOfInterest;

	public ConstrainedRelation(SetOfInterest setOfInterest) {
		
		_setOfInterest = setOfInterest;
	}
	
	@Override
	public boolean meetsRelation(Identifier subject, String propertyName, Object targetVal, Object candidate) {
		
		/*candidate is expected to be a list of constraint identifiers*/
		
		boolean inverse = Boolean.FALSE.equals(targetVal);
		
		// A non-Boolean target, an empty list or a list not holding identifiers gives the inverse
		// answer, false for a TRUE target and true for a FALSE target.
		if(!(targetVal instanceof Boolean &&
				candidate instanceof List &&
				!((List<?>)candidate).isEmpty() &&
				((List<?>)candidate).get(0) instanceof Identifier)) {
			
			//unsupported situation
			return inverse;
		}
		
		@SuppressWarnings("unchecked")
		List<Identifier> allCandidates = (List<Identifier>)candidate;
		
		for(Identifier currCandidate : allCandidates) {
			
			ConstraintWrapper constraint = GuiFacade.getGuiDataModel().getConstraint(currCandidate);
			
			// The subject as first element makes the other end a successor, so this counts for
			// SUCCESSORS or EITHER.
			boolean isNeighbor = subject.equals(constraint.getFirstElement()) && 
					(_setOfInterest == SetOfInterest.EITHER || _setOfInterest == SetOfInterest.SUCCESSORS);
			
			// The subject as second element makes the other end a predecessor.
			isNeighbor |= subject.equals(constraint.getSecondElement()) && 
					(_setOfInterest == SetOfInterest.EITHER || _setOfInterest == SetOfInterest.PREDECESSORS);
			
			if(isNeighbor) {
				// A FALSE target inverts the test: one matching constraint makes the result false.
				return !inverse;
			}
		}
		
		return inverse;
	}
}
