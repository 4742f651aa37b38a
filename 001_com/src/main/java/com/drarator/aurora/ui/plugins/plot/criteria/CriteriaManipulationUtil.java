/*
 * Edits a CriteriaCoordinator's filter tree so that one element is let in or kept out. Both paths
 * key on the property that the terminology manager reports as unique for the element's type.
 * Inclusion first strips NOT_EQUAL filters on that key and value, then ORs in an EQUALS filter
 * unless the stripping happened and already let the element through. Exclusion strips matching
 * EQUALS filters, then ANDs in a NOT_EQUAL filter if the element still passes. Each public method
 * returns whether it changed the coordinator.
 */
package com.drarator.aurora.ui.plugins.plot.criteria;

import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.query.BasicFilter;
import com.drarator.aurora.ui.view.query.CompoundFilter;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.aurora.ui.view.query.QueryFilter;

public class CriteriaManipulationUtil {
	/**
	 * 
	 * @param cCoordinator
	 * @param gmElement
	 * @param context
	 * @return whether changes were made
	 */
	public static boolean addInclusionFilter(CriteriaCoordinator cCoordinator, GuiModelElementWrapper gmElement, FiltrationContext context) {
		boolean changed = false;
		
		String uniqueKey = GuiFacade.getTerminologyManager().getUniqueKey(gmElement.getElementType());
		ElementProperty uniqueProp = gmElement.getProperty(uniqueKey);
		Object uniqueVal = uniqueProp.getValue();
		
		/* Are there exclusion filters blocking this element? */
		boolean removedException = removeAllExceptionFilters(cCoordinator, uniqueKey, uniqueVal);
		changed |= removedException;
		
		/* Removing the exceptions was enough if the element now passes; otherwise add a specific option */
		if (removedException && cCoordinator.passesFilters(gmElement)) {
			return changed;
		}
		
		// addSpecificOption always reports true, so reaching this line always yields true.
		changed |= addSpecificOption(cCoordinator, uniqueKey, uniqueProp, context);
		return changed;
	}

	private static boolean removeAllExceptionFilters(CriteriaCoordinator cCoordinator, String keyName, Object val) {
		// Final copies let the anonymous predicate capture the arguments.
		final String uniqueKey = keyName;
		final Object uniqueVal = val;
		
		BasicFilter root = cCoordinator.getFilter();
		BasicFilter newRoot = CompoundFilter.removeAllMatchingFilters(root, new Predicate<BasicFilter>() {
			@Override
			public boolean apply(BasicFilter input) {
				if (input instanceof QueryFilter && isExceptionFilter((QueryFilter) input, uniqueKey, uniqueVal)) {
					return true;
				}
				
				return false;
			}
		});
		
		// Change is detected by comparing the returned root with the old one through equals, and
		// only a differing root is written back.
		if (newRoot.equals(root)) {
			return false;
		}
		else {
			cCoordinator.setFilter(newRoot);
			return true;
		}
	}

	private static boolean isExceptionFilter(QueryFilter filter, String uniqueKey, Object uniqueVal) {
		// Objects.equal treats two nulls as equal, so a null unique value matches a filter whose
		// target value is null.
		if (Objects.equal(uniqueKey, filter.getPropName()) && 
				Objects.equal(uniqueVal, filter.getTargetVal().getValue()) &&
				filter.getRelationType().isOfType("NOT_EQUAL")) {
			return true;
		}
		
		return false;
	}

	private static boolean addSpecificOption(CriteriaCoordinator cCoordinator, String uniqueKey, ElementProperty uniqueProp, FiltrationContext context) {
		// Adding with OR widens what the coordinator accepts, so the element passes whatever the
		// other branches say.
		QueryFilter newFilter = new QueryFilter(uniqueKey, uniqueProp, "EQUALS", context);
		cCoordinator.addOrFilter(newFilter);
		return true;
	}

	
	
	
	/**
	 * 
	 * @param cCoordinator
	 * @param element
	 * @param context
	 * @return whether changes were made
	 */
	public static boolean addExceptionFilter(CriteriaCoordinator cCoordinator, GuiModelElementWrapper element, FiltrationContext context) {
		// Stays false only when no EQUALS filter matched and the element already fails.
		boolean changed = false;
		
		String uniqueKey = GuiFacade.getTerminologyManager().getUniqueKey(element.getElementType());
		ElementProperty uniqueProperty = element.getProperty(uniqueKey);
		
		/* Are there inclusion filters that apply specifically to this element? */
		changed |= removeSpecificOption(cCoordinator, uniqueKey, uniqueProperty.getValue());
		
		/* And, just in case the inclusion filter represented multiple options... */
		if (cCoordinator.passesFilters(element)) {
			// Removing the EQUALS filter is not enough when other branches of the tree still admit
			// the element; ANDing a NOT_EQUAL filter rejects it regardless.
			changed |= addExceptionToAll(cCoordinator, uniqueKey, uniqueProperty, context);
		}
		
		return changed;
	}
	
	private static boolean removeSpecificOption(CriteriaCoordinator cCoordinator, String keyName, Object val) {
		final String uniqueKey = keyName;
		final Object uniqueVal = val;
		
		Predicate<BasicFilter> matchPred = new Predicate<BasicFilter>() {
			@Override
			public boolean apply(BasicFilter input) {
				if (input instanceof QueryFilter && isSpecificFilter((QueryFilter) input, uniqueKey, uniqueVal)) {
					return true;
				}
				
				return false;
			}};
		
		BasicFilter root = cCoordinator.getFilter();
		// Same approach as the exception removal, but this matches EQUALS filters on the unique
		// key and value.
		BasicFilter newRoot = CompoundFilter.removeAllMatchingFilters(root, matchPred);
		if (!root.equals(newRoot)) {
			cCoordinator.setFilter(newRoot);
			return true;
		}
		else {
			return false;
		}
	}

	private static boolean isSpecificFilter(QueryFilter filter, String uniqueKey, Object uniqueVal) {
		if (Objects.equal(uniqueKey, filter.getPropName()) && 
				Objects.equal(uniqueVal, filter.getTargetVal().getValue()) &&
				filter.getRelationType().isOfType("EQUALS")) {
			return true;
		}
		
		return false;
	}
	
	private static boolean addExceptionToAll(CriteriaCoordinator cCoordinator, String uniqueKey, ElementProperty uniqueProperty, FiltrationContext context) {
		QueryFilter exception = new QueryFilter(uniqueKey, uniqueProperty, "NOT_EQUAL", context);
		// Adding with AND narrows the whole tree, so this single condition excludes the element
		// however many OR branches exist.
		cCoordinator.addAndFilter(exception);
		return true;
	}
}
