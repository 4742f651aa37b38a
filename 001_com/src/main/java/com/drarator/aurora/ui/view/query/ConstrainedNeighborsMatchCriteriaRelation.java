package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.trees.SimpleElementCollection;
import com.drarator.aurora.ui.logic.trees.SimpleTreeData;
import com.drarator.aurora.ui.view.query.ConstrainedRelation.SetOfInterest;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A MatchesCriteriaRelation between an activity and the activities linked to it through constraints.
 * A constraint candidate matches when the activity on its other end meets the filtration criteria.
 */
public class ConstrainedNeighborsMatchCriteriaRelation extends MatchesCriteriaRelation {

	private final SetOfInterest _setOfInterest;
	
	/**
	 * setOfInterest picks which end of each constraint the subject must sit on for it to stay a
	 * candidate.
	 */
	public ConstrainedNeighborsMatchCriteriaRelation(Connective connective, SetOfInterest setOfInterest) {
		
		super(connective);
		
		_setOfInterest = setOfInterest;
	}

	@Override
	protected boolean elementMatchesCriteria(SchedulingGuiDataModel dataModel, CriteriaCoordinator criteria, Identifier subject,
			Object singleCandidate) {
		
		// Candidates are constraint identifiers; the test is made on the activity at the far end
		// of the constraint, never on the constraint itself.
		ConstraintWrapper constraint = dataModel.getConstraint((Identifier)singleCandidate);
		
		Identifier otherElementID = constraint.getOtherElement(subject);
		
		//we now have the ID of the element which is linked to the subject through
		//the candidate constraint:
		return criteria.passesFilters(dataModel.getElement(otherElementID));
	}
	
	@Override
	public SimpleTreeData getTreeData(SchedulingGuiDataModel dataModel) {
		
		// The tree offers activities only, so criteria are built against activities, not
		// constraints.
		return new SimpleElementCollection("activity", dataModel.getElementsOfType("activity"));
	}

	@Override
	protected Collection<?> prefilterSubcandidates(SchedulingGuiDataModel dataModel, Identifier subject,
			Collection<?> subcandidates) {
		
		// EITHER skips the direction test and returns the input collection itself rather than a
		// copy.
		if(SetOfInterest.EITHER.equals(_setOfInterest)) {
			//all neighbors are qualified to pass the filter: 
			return subcandidates;
		}
		
		List<Identifier> list = new ArrayList<Identifier>();
		
		// PREDECESSORS keeps constraints whose second element is the subject, so the activity on
		// the other end comes first; SUCCESSORS keeps those where the subject comes first.
		I_SubcandidateTest test = SetOfInterest.PREDECESSORS.equals(_setOfInterest) ? 
				new IsSuccessor() : new IsPredecessor();

		for(Object obj : subcandidates) {
			Identifier id = (Identifier) obj;
			ConstraintWrapper constraint = dataModel.getConstraint(id);
			
			if(test.passes(subject, constraint)) {
				list.add(id);
			}
		}
		
		return list;
	}
	
	private interface I_SubcandidateTest {
		public boolean passes(Identifier subject, ConstraintWrapper constraint);
	}

	private class IsPredecessor implements I_SubcandidateTest {
		@Override
		public boolean passes(Identifier subject, ConstraintWrapper constraint) {
		
			return constraint.getFirstElement().equals(subject);
		}
		
	}
	
	private class IsSuccessor implements I_SubcandidateTest {

		@Override
		public boolean passes(Identifier subject, ConstraintWrapper constraint) {
		
			return constraint.getSecondElement().equals(subject);
		}
	}
}
