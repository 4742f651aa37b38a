package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Collection;

/**
 * A relation that tests whether the candidate matches a set of criteria.
 * For a candidate list, the given connective denotes if "any" of the
 * elements must match the criteria, or "all" of the elements must match it. 
 */
public abstract class MatchesCriteriaRelation extends RecursiveQueryRelation {

	public static enum Connective { 
		ANY, ALL
	}; 

	private final Connective _connective;

	public MatchesCriteriaRelation(Connective connective) {
		super();
		_connective = connective;
	}
	
	public MatchesCriteriaRelation() {
		this(Connective.ANY); 
	}
	
	/**
	 * A null candidate, or a target that is not a CriteriaCoordinator, never matches.
	 */
	public boolean meetsRelation(Identifier subject, String propertyName, Object targetVal,
			Object candidate) {
		if (candidate == null)
			return false; 
		
		if (!(targetVal instanceof CriteriaCoordinator))
			return false;
		
		return listOrElementMatchesCriteria(GuiFacade.getGuiDataModel(), 
				(CriteriaCoordinator)targetVal, subject, candidate); 
	}
	
	private boolean listOrElementMatchesCriteria(SchedulingGuiDataModel dataModel, 
			CriteriaCoordinator criteria, Identifier subject, Object candidate) { 
		
		// Nested collections are handled by recursion. With ANY, an empty list gives false; with
		// ALL, an empty list gives true.
		if (candidate instanceof Collection) {
			Collection<?> subcandidates = (Collection<?>)candidate; 
			// The prefilter runs at every collection level, before the connective is applied.
			subcandidates = prefilterSubcandidates(dataModel, subject, subcandidates); 

			if (_connective == Connective.ANY) {
				for (Object subcandidate : subcandidates) {
					if (listOrElementMatchesCriteria(dataModel, criteria, subject, subcandidate))
						return true; 
				}
				return false;
			}
			else {
				for (Object subcandidate : subcandidates) {
					if (!listOrElementMatchesCriteria(dataModel, criteria, subject, subcandidate))
						return false; 
				}
				
				return true; 
			}
		}
		else {
			return elementMatchesCriteria(dataModel, criteria, subject, candidate); 
		}
	}
	
	/** 
	 * Returns if a single (i.e, not a list) candidate value matches the criteria. 
	 */ 
	protected boolean elementMatchesCriteria(SchedulingGuiDataModel dataModel, CriteriaCoordinator criteria, 
			Identifier subject, Object singleCandidate) {
		
		// Each single candidate must be an Identifier. An unknown ID is passed to the criteria as
		// null.
		return criteria.passesFilters(dataModel.getElement((Identifier)singleCandidate)); 
	}
	
	/**
	 * Filters a list of subcandidates based on some arbitrary criteria before we apply
	 * the query filter.
	 */
	protected Collection<?> prefilterSubcandidates(SchedulingGuiDataModel dataModel, 
			Identifier subject, Collection<?> subcandidates) {
		return subcandidates; 
	}
	
	
	
	
}
