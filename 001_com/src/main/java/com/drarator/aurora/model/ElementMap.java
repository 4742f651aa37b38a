package com.drarator.aurora.model;

import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A map which stores ModelElements by their Identifiers
 */
public class ElementMap implements Externalizable,  Cloneable {
	private static final Logger LOGGER = LoggerFactory.getLogger(ElementMap.class);

	private static final int INITIAL_SIZE = 100;

	/**
	 * A null Identifier is accepted as a key by HashMap, so put with a null ID stores the element
	 * under null after warning.
	 */
	private HashMap<Identifier,  ModelElement> _elements = new HashMap<Identifier,  ModelElement>(INITIAL_SIZE);

	public static final long serialVersionUID = -1955921335L;

	/**
	 * @param id The ID with which the corresponding element (if any) is stored in this model
	 * @return The element in the array with the given id, null if none
	 */
	public ModelElement get(Identifier id) {
		return _elements.get(id);
	}

	/**
	 * @return The actual elements of the map in order of their keys (a new array with a copy of
	 * the element references inside)
	 */
	public ModelElement[] getOrderedElements() {
		// Sorting requires Identifier to be Comparable; a null key makes the sort throw.
		List<Identifier> orderedKeys = getOrderedKeys();
		ModelElement[] orderedElements = new ModelElement[orderedKeys.size()];
		for (int i = 0; i < orderedKeys.size(); i++) {
			orderedElements[i] = _elements.get(orderedKeys.get(i));
		}
		return orderedElements;
	}

	/**
	 * @return A copy of the elements that are stored in this map (inserts a new copy
	 * of all of the ModelElement references into a new array)
	 */
	public ModelElement[] getElements() {
		ModelElement[] elements = new ModelElement[_elements.size()];
		return _elements.values().toArray(elements);
	}

	/**
	 * Sets the given elements in the map with the given elements (and clears out any
	 * previous elements stored in the map
	 */
	public void setElements(ModelElement[] elements) {
		_elements.clear();
		for (ModelElement el : elements) {
			put(el);
		}
	}

	/**
	 * @return All of the identifiers for ModelElements in this map whose
	 * properties match the one in the given map
	 */
	public List<Identifier> getMatchingElements(Map<String, ElementProperty> filterReqs) {
		List<Identifier> satisfyingEls = new ArrayList<Identifier>();
		// Every stored element must be non-null, or matches throws NullPointerException.
		for (Identifier key: _elements.keySet()) {
			ModelElement currEl = _elements.get(key);
			if (currEl.matches(filterReqs)) {
				satisfyingEls.add(key);
			}
		}
		return satisfyingEls;
	}

	/**
	 * @return All of the identifiers for ModelElements in this map that
	 * match the given criterion
	 */
	public List<Identifier> getMatchingElements(ElementCriterion criterion) {
		List<Identifier> satisfyingEls = new ArrayList<Identifier>();
		for (Identifier key: _elements.keySet()) {
			ModelElement currEl = _elements.get(key);
			if (criterion.matches(currEl)) {
				satisfyingEls.add(key);
			}
		}
		return satisfyingEls;
	}

	/**
	 * @return A sorted copy of the keys of this map (a new list)
	 */
	public List<Identifier> getOrderedKeys() {
		List<Identifier> orderedKeys = new ArrayList<Identifier>(_elements.keySet());
		Collections.sort(orderedKeys);
		return orderedKeys;
	}

	/**
	 * Returns the live key set, so removals through it change this map.
	 */
	public Set<Identifier> getKeys() {
		return _elements.keySet();
	}

	public ModelElement put(ModelElement element) {
		Identifier id = element.getId();
		if (id == null) {
		        System.out.println("WARNING: should not be trying to insert null IDs");
		}
		// Returns the element previously stored under the same ID, which is replaced.
		return _elements.put(id, element);
	}

	public ModelElement remove(Identifier id) {
		return _elements.remove(id);
	}

	public void clear() {
		_elements.clear();
	}

	/**
	 * @return A clone of this map with its own element storage, holding the same elements
	 */
	@Override
	public Object clone() {
		// The clone gets its own HashMap, so adding or removing elements in one map leaves the
		// other unchanged.
		ElementMap cloneOfThis = null;
		try {
			cloneOfThis = (ElementMap) super.clone();
			cloneOfThis._elements = new HashMap<Identifier,  ModelElement>(_elements);
		} catch(CloneNotSupportedException cnse) {
	                LOGGER.error("Problem cloning", cnse);
		}

		return cloneOfThis;
	}

	/**
	 * Externalizes the given elements in a safe way
	 */
	@Override
	public void writeExternal(ObjectOutput stream) throws IOException {
		stream.writeObject(_elements);
	}

	/**
	 * Reads the externalized elements of this map
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
		try {
			// On ClassNotFoundException the error is only logged and _elements keeps its previous
			// content.
			_elements = (HashMap<Identifier,  ModelElement>) stream.readObject();
		}
		catch (ClassNotFoundException cnfe) {
			LOGGER.error("Could not find class", cnfe);
		}
	}

	/**
	 * Runs tests on this class.
	 */
	@SuppressWarnings("unused")
        public static class Test {
		public static void main(String[] args) {
			boolean passedTests = true;
			ElementMap myMap = new ElementMap();

			for (int i = 0; i < 30; i++) {
				// Only even IDs from 0 to 58 are stored, so 30 is present and 31 is absent.
				ModelElement elem = new ModelElement(new Identifier(i * 2));
				myMap.put(elem);
			}

			ModelElement thisElem = myMap.get(new Identifier(30));
			if (thisElem == null || thisElem.getId().getValue() != 30) {
				passedTests = false;
			}

			thisElem = myMap.get(new Identifier(31));
			if (thisElem != null) {
				passedTests = false;
			}

			myMap.remove(new Identifier(30));

			thisElem = myMap.get(new Identifier(30));
			if (thisElem != null) {
				passedTests = false;
			}

			System.out.println("Tests passed: " + passedTests);
		}
	}

	/**
	 * Decides whether an element matches
	 */
    public static abstract class ElementCriterion {
        public abstract boolean matches(ModelElement element);
    }
}
