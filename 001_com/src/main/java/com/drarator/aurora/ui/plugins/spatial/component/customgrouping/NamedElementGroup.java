/*
 * Holds a named, ordered list of GUI element wrappers that can be saved and reloaded through Java
 * externalization. Saving writes the name and one representative per element, or the
 * still-unresolved representatives if some were kept from an earlier load. Loading reads the
 * representatives back and turns them into elements once the GUI data model is available; until
 * then they are kept in _tempReps. Equality and hashing use the name and the element list only, so
 * two groups with the same name and elements in the same order are equal.
 */
package com.drarator.aurora.ui.plugins.spatial.component.customgrouping;

import com.google.common.base.Function;
import com.drarator.aurora.database.HibernateRoot;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.ElementRepresentative;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class NamedElementGroup extends HibernateRoot
		implements Externalizable {
	private static final long serialVersionUID = -5766594176675720538L;

	/**
	 * Shared marker instance with no elements; the tree renderer tests for it by reference, so
	 * code must use this instance rather than a new group named "Separator".
	 */
	public static final NamedElementGroup SEPARATOR =
			new NamedElementGroup("Separator", new ArrayList<GuiModelElementWrapper>());
	
	private String _name;	
	
	/**
	 * Created once in every constructor and only changed in place; getElements hands out this same
	 * list.
	 */
	private final List<GuiModelElementWrapper> _elements;
	
	// should be null, but set after loading to mark representatives
	// that have been loaded but not resolved to elements yet, i.e.
	// dataModel was not available yet.
	private List<ElementRepresentative> _tempReps = null;
	
	public NamedElementGroup() {
		_elements = new ArrayList<GuiModelElementWrapper>();
	}
	
	public NamedElementGroup(String name, Collection<GuiModelElementWrapper> elements) {
		_elements = new ArrayList<GuiModelElementWrapper>();
		_name = name;
		_elements.clear();
		_elements.addAll(elements);
	}
	
	/**
	 * Copies into a new element list and a new representative list, so changing one group's lists
	 * does not affect the other.
	 */
	public NamedElementGroup(NamedElementGroup elementGroup) {
		_elements = new ArrayList<GuiModelElementWrapper>();
		_name = elementGroup._name;
		_elements.addAll(elementGroup._elements);
		if (elementGroup._tempReps != null)
			_tempReps = new  ArrayList<ElementRepresentative>(elementGroup._tempReps);
	}
	
	public String getName() {
		return _name;
	}
	
	public static Function<NamedElementGroup, String> GetName =
		new Function<NamedElementGroup, String>() {
			public String apply(NamedElementGroup input) {
				return input.getName();
			}		
		};
	
	@SuppressWarnings("unused")
	private void setName(String name) {
		_name = name;
	}
	
	/**
	 * Returns the live list, so callers that add or remove entries change this group, along with
	 * its equality and hash.
	 */
	public List<GuiModelElementWrapper> getElements() {
		return _elements;
	}

	/**
	 * Compares the given id against each element's unique name in list order and stops at the
	 * first match; an empty group returns false.
	 */
	public boolean containsId(Identifier id) {
		for (GuiModelElementWrapper el : _elements) {
			if (id.equals(el.getUniqueName()))
				return true;
		}
		return false;		
	}
	
	@Override
	public boolean equals(Object obj) {
		// Any object that is not a group is handled by the superclass equality.
		if (!(obj instanceof NamedElementGroup))
			return super.equals(obj);
		NamedElementGroup g2 = (NamedElementGroup)obj;
		if (_name.equals(g2.getName()) &&
				_elements.equals(g2.getElements())) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		// The hash is the sum of the name hash (0 for a null name) and the list hash, so groups
		// that are equal here also get the same hash.
		int code = 0;
		code += (_name == null ? 0 : _name.hashCode());
		code += _elements.hashCode();
		return code;
	}
	
	@Override
	public String toString() {
		return String.format("NamedElementGroup: %s", _name);
	}

	private List<ElementRepresentative> getRepresentatives() {
		// When unresolved representatives remain from a load, they are returned unchanged, so
		// saving again does not lose entries that could not be matched to elements.
		if (_tempReps == null) {
			List<ElementRepresentative> reps = new ArrayList<ElementRepresentative>();
			for (GuiModelElementWrapper el : _elements) {
				reps.add(new ElementRepresentative(el));
			}
			return reps;
		} else {
			return _tempReps;			
		}
	}

	/**
	 * Without a GUI data model the representatives are only stored for later; with one, the
	 * element list is rebuilt from them and any that cannot be found are left out. _tempReps is
	 * cleared only when every representative resolved, e.g. 3 representatives with 2 found keeps
	 * all 3 for the next save.
	 */
	private void setRepresentatives(List<ElementRepresentative> reps) {
		System.out.println("Setting representatives to " + reps);
		_tempReps = reps;
		if (GuiFacade.getGuiDataModel() == null) {
			_tempReps = reps;
		} else {
			_elements.clear();
			if (reps != null) {
				for (ElementRepresentative rep : reps) {
					GuiModelElementWrapper el = rep.findElement();
					if (el != null) {
						_elements.add(el);
					} else {
						System.out.println("Could not find " + rep);
						el = rep.findElement();
					}
				}
			}
			if (_tempReps.size() == _elements.size()) {
				_tempReps = null;
			}
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(_name);
		out.writeObject(getRepresentatives());		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		_name = (String)in.readObject();
		List<ElementRepresentative> reps = (List<ElementRepresentative>)in.readObject();
		// An empty or null list is replaced by a single representative built from the group name
		// and the literal "resource", so the group still has one entry to resolve.
		if (reps == null || reps.isEmpty()) {
			reps = new ArrayList<ElementRepresentative>(
					Arrays.asList(new ElementRepresentative[] { new ElementRepresentative(_name, "resource") }));
		}
		setRepresentatives(reps);
	}
	
	
}
