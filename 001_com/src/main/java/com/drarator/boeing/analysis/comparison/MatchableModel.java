/*
 * Indexes one model's elements under text keys built from chosen attributes, then finds elements
 * of another model by the same keys and reports which indexed elements were never found.
 * processDomainModel resets the index and files each element whose type has match attributes under
 * a pair of its key and its isInstance value. getComparisonElement builds the same pair for an
 * outside element, returns the indexed element and records the pair as matched.
 * getUnmatchedElements returns the indexed elements whose pairs were never recorded. Extractors
 * read attributes through the shared _model field, which each indexing or lookup call first sets
 * to the model that owns the element.
 */
package com.drarator.boeing.analysis.comparison;

import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A class to encapsulate logic for caching a model for the purpose of finding related elements based on attributes.
 * Procedure:
 * 1. run processDomainModel: the model builds its index
 * 2. run getComparisonElement: the matcher searches in its cached by-key map for elements that match the input element
 * @see MatchableModel#initDefaultBoeingCriteria()
 */
public class MatchableModel {
	protected DomainModel _model;
	/**
	 * Per element type, the ordered attributes whose values are joined into that type's key; types
	 * with no entry are never indexed or matched.
	 */
	protected HashMap<String, List<AttributeExtractor>> _matchAttributesByType = new HashMap<String, List<AttributeExtractor>>();
	/**
	 * Keyed by match string plus isInstance, so an instance and a non-instance with equal
	 * attributes stay apart. The map is created only by clear(), so processDomainModel or clear
	 * must run before any lookup. When two elements share a key, the later one in the model's
	 * element order replaces the earlier.
	 */
	protected HashMap<Pair<String, Boolean>, ModelElement> _secondaryModelMatchMap;
	/**
	 * Keys returned by a successful lookup since the last clear; getUnmatchedElements subtracts
	 * them from the index.
	 */
	protected Set<Pair<String, Boolean>> _matchedKeys= new HashSet<Pair<String,Boolean>>();

	public MatchableModel() {
		initDefaultBoeingCriteria();
	}

	/**
	 * By default, activities are matched across models by their IP Number
	 * together with the line number of their flow.
	 */
	protected void initDefaultBoeingCriteria() {
		// With these two extractors, an activity whose IP Number is A12 and whose flow element has
		// line number 7 gets the key "A12;7"; with no flow it gets "A12;null".
		List<AttributeExtractor> actMatchList = new ArrayList<AttributeExtractor>(2);
		actMatchList.add(new AttributeExtractor("IP Number"));
		actMatchList.add(new SecondOrderAttributeExtractor("flow", "line number"));
		setMatchAttributes("activity", actMatchList);
	}

	public void clear() {
		// A new map is made rather than emptying the old one, so a key set obtained earlier from
		// getModelKeySet keeps viewing the previous index.
		_secondaryModelMatchMap = new HashMap<Pair<String, Boolean>, ModelElement>();// for released models, prep for next
		_matchedKeys.clear();
	}

	public ModelElement getComparisonElement(ModelElement el, DomainModel model) {
		// Set before the key is built because the flow extractor resolves the flow identifier
		// through _model, so the element's own model must be current.
		_model = model;

		String matchKey = getMatchString(el);
		Boolean isInstance = (Boolean) el.getPropertyValue("isInstance");

		return getComparisonElement(matchKey, isInstance);
	}
	
	public ModelElement getComparisonElement(String matchKey, Boolean isInstance) {
		if (matchKey == null) {
			return null;
		}

		Pair<String, Boolean> key = new Pair<String, Boolean>(matchKey, isInstance);
		ModelElement compEl = _secondaryModelMatchMap.get(key);
		// Only hits are recorded; a miss returns null and leaves the key counted as unmatched.
		if (compEl != null) {
			_matchedKeys.add(key);
		}
		return compEl;
	}

	protected String getMatchString(ModelElement el) {
		String type = el.getElementType();
		List<AttributeExtractor> matchAttributes = _matchAttributesByType.get(type);
		if (matchAttributes == null) {
			return null;
		}

		// Values are joined with ';' in list order, so reordering the extractors changes every key
		// and stops matching against an index built with the old order.
		StringBuilder matchString = new StringBuilder();
		boolean firstAtt = true;
		for (AttributeExtractor matchAttribute : matchAttributes) {
			String value = matchAttribute.getPropStr(el);
			if (!firstAtt) {
				matchString.append(';');
			}
			else {
				firstAtt = false;
			}
			matchString.append(value);
		}
		return matchString.toString();
	}

	public void processDomainModel(DomainModel model) {
		clear();
		// Set before the loop so second-order extractors resolve references inside the model being
		// indexed.
		_model = model;
		ModelElement[] elements = model.getModelElements();
		for (ModelElement el : elements) {
			if (meetsCacheCriteria(el)) {
				cacheElementByMatchKey(el);
			}
		}
	}

	/**
	 * Hook for subclasses to keep elements out of the index; here every element qualifies.
	 */
	protected boolean meetsCacheCriteria(ModelElement el) {
		return true;
	}

	protected void cacheElementByMatchKey(ModelElement el) {
		String matchKey = getMatchString(el);
		Boolean isInstance = (Boolean) el.getPropertyValue("isInstance");

		if (matchKey == null) {
			return;
		}

		_secondaryModelMatchMap.put(new Pair<String, Boolean>(matchKey, isInstance), el);
	}

	public void setMatchAttributes(String type, List<AttributeExtractor> attributes) {
		_matchAttributesByType.put(type, attributes);
	}

	/**
	 * Appends one plain attribute, creating and registering the list on first use; because lists
	 * are stored by reference, this also grows a list a caller passed to the other overload.
	 */
	public void setMatchAttributes(String type, String attribute) {
		List<AttributeExtractor> attributes = _matchAttributesByType.get(type);
		if (attributes == null) {
			attributes = new ArrayList<AttributeExtractor>();
			setMatchAttributes(type, attributes);
		}
		attributes.add(new AttributeExtractor(attribute));
	}

	public Set<Pair<String, Boolean>> getModelKeySet() {
		// This is the map's live key set, so removing from it removes entries from the index.
		Set<Pair<String, Boolean>> elKeys = _secondaryModelMatchMap.keySet();
		return elKeys;
	}

	public ModelElement getElementByKey(String key, Boolean isInstance) {
		return _secondaryModelMatchMap.get(new Pair<String, Boolean>(key, isInstance));
	}

	/**
	 * Removed keys are no longer found by lookups and are left out of getUnmatchedElements.
	 */
	public void removeElementsByKey(List<Pair<String, Boolean>> remKeys) {
		for (Pair<String, Boolean> key : remKeys) {
			_secondaryModelMatchMap.remove(key);
		}
	}

	/**
	 * When doing a comparison, the matcher calls this method to find model keys that *did not* appear in the 
	 * first model processed
	 */
	public Collection<ModelElement> getUnmatchedElements() {
		// Copied so that removing the matched keys does not alter the index itself.
		Set<Pair<String, Boolean>> allKeys = new HashSet<Pair<String, Boolean>>(_secondaryModelMatchMap.keySet());
		for (Pair<String, Boolean> matched : _matchedKeys) {
			allKeys.remove(matched);
		}

		Collection<ModelElement> unmatchedElements = new ArrayList<ModelElement>();
		for (Pair<String, Boolean> unmatched : allKeys) {
			unmatchedElements.add(_secondaryModelMatchMap.get(unmatched));
		}

		return unmatchedElements;
	}

	/**
	 * Reads one named property of an element as text for use in a key.
	 */
	public class AttributeExtractor {
		protected String _matchAttribute;

		public AttributeExtractor(String matchAttribute) {
			_matchAttribute = matchAttribute;
		}

		/**
		 * @return the string representation of an element's property or a
		 *         "null" string if the element does not have the property.
		 */
		protected String getPropStr(ModelElement el) {
			ElementProperty prop = el.getProperty(_matchAttribute);
			// A missing property and a null value both give the text "null", so such elements
			// still get a key and match each other.
			String value = prop != null && prop.getValue() != null ? prop.getValue().toString() : getNullVal();
			return value;
		}

		protected String getNullVal() {
			return "null";
		}
	}

	/**
	 * Follows a property holding an identifier to another element in _model and reads the named
	 * attribute from that element instead.
	 */
	protected class SecondOrderAttributeExtractor extends AttributeExtractor {
		protected String _complexElProp;

		public SecondOrderAttributeExtractor(String complexElProp, String matchAttribute) {
			super(matchAttribute);
			_complexElProp = complexElProp;
		}

		@Override
		protected String getPropStr(ModelElement el) {
			// Gives the null text when the reference property is absent or its identifier is not
			// found in the current model.
			Identifier secondOrderElId = (Identifier) el.getPropertyValue(_complexElProp);
			if (secondOrderElId == null) {
				return getNullVal();
			}
			ModelElement secondOrderEl = _model.getModelElement(secondOrderElId);
			if (secondOrderEl == null) {
				return getNullVal();
			}
			return super.getPropStr(secondOrderEl);
		}

	}

}
