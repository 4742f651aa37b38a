package com.drarator.boeing.analysis.comparison.detailed;

import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.Constraint;
import com.drarator.aurora.model.elements.ResourceRequirement;
import com.drarator.aurora.model.parallel.SecondaryDomainModelManager;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.comparison.ModelComparisonManager;
import com.drarator.boeing.analysis.comparison.detailed.identifiers.AbstractIdentifier;
import com.drarator.boeing.analysis.comparison.detailed.identifiers.ControlStationLineNumberIdentifier;
import com.drarator.boeing.analysis.comparison.detailed.identifiers.TemporaryConstraint;
import com.drarator.boeing.analysis.comparison.detailed.identifiers.TemporaryModelElement;
import com.drarator.boeing.analysis.comparison.detailed.identifiers.TemporaryResourceRequirement;
import com.drarator.boeing.model.elements.BoeingFlow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DetailedModelComparisonManager extends ModelComparisonManager {

	/** Convenience constant for storing and handling two compared doubles as identical if they differ by only this much */
	protected static final double DOUBLE_FUDGE_RANGE = 0.000001;
	
	public static String RUN_DETAILED_COMPARISON_MSG = "RunDetailedComparison";
	public static String TRANSFER_SINGLE_MISMATCH_MSG = "TransferSingleMismatch";
	public static String TRANSFER_ALL_MISMATCHES_MSG = "TransferAllMismatches";
	public static String RELEASE_ALL_MISMATCH_INFO_MSG = "ReleaseAllMismatches";
	
	// Completion constant params
	/** Key for list of mismatched properties from last comparison */
	public static String MISMATCHES = "mismatched properties";
	/** Param for msg properties when transferring a single toTransfer property */
	public static String MISMATCH_PROP_TYPE = "PropSet";
	public static String MISMATCH_RESULTS = "comparison results";
	
	protected DetailedComparisonResults _results;
	
	public DetailedModelComparisonManager(DomainModel primaryModel, Dispatcher dispatcher) {
		super(primaryModel, dispatcher, RUN_DETAILED_COMPARISON_MSG);
		// The primary model is kept after completion, and only the secondary model is released in
		// completeComparison.
		_releaseModel = false;
		subscribe(dispatcher);
	}
	
	protected void subscribe(Dispatcher dispatcher) {
	}

	protected void releaseComparison() {
		_results = null;
	}
	
	@Override
	public void runComparison(SecondaryDomainModelManager.DomainLoadMethod loadMethod) {
		// Fresh results are created before the base run begins, because performComparison writes
		// into them while the run is in progress.
		_results = new DetailedComparisonResults();
		super.runComparison(loadMethod);
	}
	
	@Override
	protected void completeComparison() {
		super.completeComparison();
		releaseSecondaryModel();
	}

	@Override
	protected void performComparison(ModelElement el, ModelElement compEl) {
		// Elements that are not activities are skipped completely and leave no entry in the
		// results.
		if (!compareElement(el)) {
			return;
		}
		
		// An activity with no counterpart is still recorded, with null details.
		if (compEl == null) {
			_results.addMappedComparison(el.getId(), null);
			return;
		}	
		
		PropertyMap mismatchedProperties = new PropertyMap();
		Map<String, ElementProperty> compProps = compEl.getProperties().getProperties();
		// Only keys present on the comparison element are checked. Properties that exist only on
		// the primary element are never reported.
		Collection<String> propsToCheck = propertiesToCheck(compProps.keySet());
		for (String prop : propsToCheck) {
			ElementProperty compProp = compProps.get(prop);
			ElementProperty currProp = el.getProperty(prop);
			// The reported property is the comparison model's one, not a copy. Enriching the
			// mismatch map later rewrites the value inside the comparison element itself.
			if (currProp == null || !propertiesMatch(compProp, currProp) || alwaysIncludeInUnmatched(prop)) {
				ElementProperty mismatchProperty = compProp;					// not cloned
				mismatchedProperties.put(mismatchProperty);
			}
		}
		_results.addMappedComparison(el.getId(), 
				new PropertyComparisonObject((String) el.getPropertyValue("IP Number"),
											 (Boolean) el.getPropertyValue("isInstance"), 
						 					 convertIdentifierProperties(mismatchedProperties)));
	}

	protected Collection<String> propertiesToCheck(Set<String> elKeys) {
		return elKeys;
	}
	
	protected boolean alwaysIncludeInUnmatched(String property) {
		return false;
	}
	
	@Override
	protected void runUnmatchedComparison(ModelElement unmatchedEl) {
		super.runUnmatchedComparison(unmatchedEl);
		
		PropertyComparisonObject comparisonObject = 
				new PropertyComparisonObject((String) unmatchedEl.getPropertyValue("IP Number"),
												 (Boolean) unmatchedEl.getPropertyValue("isInstance"), 
				 					 convertIdentifierProperties(unmatchedEl.getProperties()));
		_results.addUnmappedComparison(comparisonObject);
	}
	
	protected PropertyMap convertIdentifierProperties(PropertyMap properties) {
		convertIdentifiersToRich(properties);
		return properties;
	}
	
	/** Convert the PropertyMap's Identifier properties into rich identifiers, replacing the property values in place
	 * @param propertyMap The properties to convert */
	protected void convertIdentifiersToRich(PropertyMap propertyMap) {
		Map<String, ElementProperty> properties = propertyMap.getProperties();
		for (String property : properties.keySet()) {
			ElementProperty prop = properties.get(property);
			convertIdentifiersToRich(prop, _domainModel);
		}
	}
	
	protected void convertIdentifiersToRich(ElementProperty prop, DomainModel model) {
		if (prop.isAggregate()) {
			enrichListIfIdentifierSet(prop, model);
		} else {
			enrichIdentifier(prop, model);
		}
	}
	
	/** Expand each Identifier in list - if this ElementProperty is a list of Identifier values 
	 * @param aggregateProp The aggregate property
	 * @param model DomainModel Either :_primaryModel or :_domainModel depending on whether we are processing the model or its comparison */
	protected void enrichListIfIdentifierSet(ElementProperty aggregateProp, DomainModel model) {
		List<?> aggregateVal = (List<?>) aggregateProp.getValue();
		List<?> replacement = getReplacementList(aggregateVal, model);
		aggregateProp.setValue(replacement);
	}

	protected List<?> getReplacementList(List<?> aggregateVal, DomainModel model) {
		// Only the first entry is inspected to decide the list's type, so lists that mix entry
		// types are handled by whatever the first entry is. Null and empty lists are returned as
		// they are.
		if (aggregateVal != null && aggregateVal.size() > 0 && aggregateVal.get(0) instanceof Identifier) {
			List<Identifier> replacement = enrichIdsInList((List<Identifier>) aggregateVal, model);
			return replacement;
		} else if (aggregateVal != null && aggregateVal.size() > 0 && aggregateVal.get(0) instanceof List<?>) {
			List<List<?>> replacement = checkNestedList((List<List<?>>) aggregateVal, model);
			return replacement;
		} else {
			return aggregateVal;
		}
	}
	
	/**
	 * Method to resolve list of Identifiers to their rich identifier counterpart for comparison
	 * @param idList The list of ids to convert
	 * @param model The model associated with these ids
	 */
	protected List<Identifier> enrichIdsInList(List<Identifier> idList, DomainModel model) {
		List<Identifier> replacementList = new ArrayList<Identifier>(idList.size());
		for (Identifier id : idList) {
			replacementList.add(getEnrichedId(id, model));
		}
		return replacementList;
	}
	
	/**
	 * Each sub-list goes back through getReplacementList, so any depth of nesting is enriched.
	 */
	protected List<List<?>> checkNestedList(List<List<?>> nestedList, DomainModel model) {
		List<List<?>> nestedListReplacement = new ArrayList<List<?>>(nestedList.size());
		for (List<?> subList : nestedList) {
			nestedListReplacement.add(getReplacementList(subList, model));
		}
		return nestedListReplacement;
	}
	
	/** Expand the identifier if this is an identifier-type ElementProperty
	 * @param prop The element property to expand if necessary
	 * @param model The model to look the identifier up in
	 */
	protected void enrichIdentifier(ElementProperty prop, DomainModel model) {
		Object propVal = prop.getValue();
		if (propVal instanceof Identifier) {
			prop.setValue(getEnrichedId((Identifier) propVal, model));
		}
	}
	
	/** Convert an identifier into a rich identifier, with special handling for resource requirements, constraints and flows
	 * @param inId The identifier to convert
	 * @param model The model to look the identifier up in; the identifier is returned unchanged if it is null
	 *        or the element is not found
	 */
	protected Identifier getEnrichedId(Identifier inId, DomainModel model) {
		Identifier outId = inId;
		// With no model loaded, identifiers stay plain. The same happens for ids that cannot be
		// resolved.
		if (model == null) {
			return outId;
		}
		
		ModelElement el = model.getModelElement(inId);
		if (el == null) {
			return outId;
		}
		
		if ("resource_requirement".equals(el.getElementType())) {
			outId = getRichRsrcReqId((ResourceRequirement) el, model);
		} else if ("constraint".equals(el.getElementType())) {
			outId = getRichConstraintId((Constraint) el, model);
		} else if ("flow".equals(el.getElementType()) && el instanceof BoeingFlow) {
			String controlStation = ((BoeingFlow) el).getControlStation();
			Integer lineNumber = ((BoeingFlow) el).getLineNumber();
			// A missing control station or line number becomes "none", so two flows that both lack
			// a value still compare equal.
			String csStr = (controlStation == null ? "none" : controlStation);
			String lnStr = (lineNumber == null ? "none" : String.valueOf(lineNumber));
			outId = new ControlStationLineNumberIdentifier(((BoeingFlow) el).getName(), csStr, lnStr);
		} else {
			outId = getRichId(el);
		}
		return outId;
	}
	
	protected Identifier getRichRsrcReqId(ResourceRequirement req, DomainModel model) {
		Identifier targetRsrcId = req.getResourceSet();
		// The resource set is expected to resolve in the model. A missing one throws here instead
		// of falling back.
		ModelElement targetRsrc = model.getModelElement(targetRsrcId);
		AbstractIdentifier rsrcIdentifier = new AbstractIdentifier("name", targetRsrc.getName(), targetRsrc.getElementType());
		TemporaryResourceRequirement richReq =  new TemporaryResourceRequirement(req, rsrcIdentifier);
		return richReq;
	}
	
	/** Convert a constraint to a temporary constraint with rich element identifiers for comparison
	 * @param constraint The model constraint to convert to a rich identifier
	 * @param model The model to get constraint elements from
	 */
	protected Identifier getRichConstraintId(Constraint constraint, DomainModel model) {
		Identifier first = getEnrichedId(constraint.getFirstElement(), model);
		Identifier second = getEnrichedId(constraint.getSecondElement(), model);
		// If either end does not resolve, the constraint falls back to its own plain id.
		if (first != null && second != null) {
			return new TemporaryConstraint(constraint, first, second);
		} else {
			return constraint.getId();
		}
	}
	
	/** Rich identifier for comparing elements across models
	 * @param el The model element to convert to a temporary model element for comparison
	 **/
	protected Identifier getRichId(ModelElement el) {
		return new TemporaryModelElement(el);
	}
	
	/** Determine whether the element takes part in the comparison (only activities do)
	 * @param el Model Element to compare
	 */
	protected boolean compareElement(ModelElement el) {
		String elemType = el.getElementType();
		return "activity".equals(elemType);
	}

	/** Compare ElementProperty properties, converting identifiers to objects first
	 * @param compProp The property from the comparison model
	 * @param currProp The property from the primary model
	 */
	protected boolean propertiesMatch(ElementProperty compProp, ElementProperty currProp) {
		// Clones are enriched so that the stored properties keep their plain identifiers for later
		// use.
		compProp = compProp.clone();
		currProp = currProp.clone();
		
		// The comparison property is resolved against the secondary model and the current one
		// against the primary, since each identifier only has meaning in its own model.
		convertIdentifiersToRich(compProp, _domainModel);
		convertIdentifiersToRich(currProp, _primaryModel);
		Object compValue = compProp.getValue();
		Object currValue = currProp.getValue();
		
		return propertiesMatch(compValue, currValue);
	}

	/** 
	 * Compare values between two properties, comparing small floating point errors as identical
	 * For consideration: Bounded errors in floating point rounding accruing to larger magnitude
	 * @param firstVal 
	 * @param secondVal 
	 */
	protected boolean propertiesMatch(Object firstVal, Object secondVal) {
		// A null value and an empty string count as the same, in either order. Two nulls also
		// match.
		if (firstVal == null) {
			if ("".equals(secondVal) || secondVal == null) {
				return true;
			} else {
				return false;
			}
		}
		if (secondVal == null) {
			if ("".equals(firstVal) || firstVal == null) {
				return true;
			} else {
				return false;
			}
		}
		if (firstVal instanceof Double && secondVal instanceof Double) {
			return doublesMatch((Double) firstVal, (Double) secondVal);
		} else if (firstVal instanceof List<?> && secondVal instanceof List<?>) {
			return unorderedListMatch((List) firstVal, (List) secondVal);
		} else {
			return firstVal.equals(secondVal);
		}
	}

	private boolean doublesMatch(Double first, Double second) {
		// Strict bounds on both sides: values exactly DOUBLE_FUDGE_RANGE apart do not match. For
		// example 1.0 and 1.0000005 match, while 1.0 and 1.000002 do not.
		if (first < (second + DOUBLE_FUDGE_RANGE) && first > (second - DOUBLE_FUDGE_RANGE)) {
			return true;
		}
		return false;
	}
	
	private boolean unorderedListMatch(List<Object> list, List<Object> other) {
		if (list.size() != other.size()) {
			return false;
		} else {
			// Matched entries are removed from a copy, so the caller's list is left unchanged and
			// each entry of other is used at most once.
			List<Object> temp = new ArrayList<Object>();
			temp.addAll(other);
			other = temp;
			
			// Greedy pairing: each element takes the first equal entry still left. Equal sizes
			// plus an empty remainder means every element found a partner.
			for (Object o : list) {
				for (Object o2 : other) {
					if (propertiesMatch(o, o2)) {
						// Removing and then breaking at once keeps the for-each iterator from
						// being used after the list changed.
						other.remove(o2);
						break;
					}
				}
			}
			
			if (other.isEmpty()) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	@Override
	protected String getComparisonType() {
		return "detailed";
	}

	@Override
	protected Map<String, Object> initCompletionParams() {
		Map<String, Object> data = super.initCompletionParams();
		data.put(MISMATCH_RESULTS, _results);
		// Results are dropped once they are placed in the params, so the same results are not kept
		// or reused by a later run.
		releaseComparison();		// results are handed on in the completion params
		return data;
	}
}
