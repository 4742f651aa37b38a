/*
 * Keeps a named page's ordered list of assignment groups plus an index from each element's unique
 * name and the group's snapshot flag to the group that holds it. Adding and removing groups keeps
 * that index in step. Snapshot groups are skipped by copyInto and writeExternal, so copies and
 * serialized pages hold only live groups. readExternal and copyInto restore the list but not the
 * index, so repopulateIdMap must run afterwards.
 */
package com.drarator.aurora.ui.plugins.spatial.logic;

import com.drarator.aurora.database.HibernateRoot;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class AssignmentPage extends HibernateRoot implements Externalizable {
	private static final long serialVersionUID = 6097399630935103105L;

	final int DEFAULT_PIXEL_SIZE = 60;
	
	final static int GROUP_BUFFER = 50;
	
	protected String _name;
	private List<AssignmentGroup> _groups = new ArrayList<AssignmentGroup>();
	
	/**
	 * One element can map to a live group and a snapshot group at once; with the same flag, the
	 * group added last wins.
	 */
	protected Map<Pair<Identifier, Boolean>, AssignmentGroup> _idMap = new HashMap<Pair<Identifier, Boolean>, AssignmentGroup>();
	
	public AssignmentPage() {
	}
	
	public AssignmentPage(String name) {
		_name = name;
	}
	
	public AssignmentPage createInstance() {
		return new AssignmentPage();
	}

	/**
	 * The target's index stays empty until repopulateIdMap is called on it.
	 */
	public void copyInto(AssignmentPage page) {
		page._name = _name;
		
		for (AssignmentGroup group : _groups) {
			if (!group.isSnapshot()) {
				AssignmentGroup groupCopy = group.createInstance();
				group.copyInto(groupCopy);
				page._groups.add(groupCopy);
			}
		}
	}
	
	public void repopulateIdMap() {
		// Adds entries without clearing first, overwriting keys already present.
		for (AssignmentGroup group : _groups) {
			addGroupToMap(group);
		}
	}
	
	protected void addGroupToMap(AssignmentGroup group) {
		for (GuiModelElementWrapper el : group.getElements()) {
			Pair<Identifier, Boolean> key = new Pair<Identifier, Boolean>(el.getUniqueName(), group.isSnapshot());
			_idMap.put(key, group);
		}
	}
	
	public String getName() {
		return _name;
	}
	
	public void setName(String name) {
		_name = name;
	}
	
	public List<AssignmentGroup> getGroups() {
		return _groups;
	}
	
	private void setGroups(List<AssignmentGroup> groups) {
		_groups = groups;
	}
	
	public void addGroup(AssignmentGroup group) {
		addGroup(_groups.size(), group);
	}
	
	public void addGroupAfter(AssignmentGroup newGroup, AssignmentGroup referencePoint) {
		// indexOf gives -1 for a reference not in the list, so the new group then goes to the
		// front.
		int index = _groups.indexOf(referencePoint) + 1;
		addGroup(index, newGroup);
	}
	
	/**
	 * The group's entries are removed from _idMap as well.
	 */
	public void removeGroup(AssignmentGroup group) {
		if(_groups != null) {
			_groups.remove(group);
		}
		// Drops every index key that points to this exact group object.
		Iterator<AssignmentGroup> it = _idMap.values().iterator();
		while (it.hasNext()) {
			if (it.next() == group) {
				it.remove();
			}
		}
	}
	
	private void addGroup(int index, AssignmentGroup group) {
		// The index must lie within 0..size for the list insert.
		addGroupToMap(group);
		_groups.add(index, group);
	}

	public AssignmentGroup getGroup(Identifier id, boolean snapshot) {
		// Null when no group holds that id with that flag.
		return _idMap.get(Pair.of(id, snapshot));
	}

	public void clearAssignments() {
		for (AssignmentGroup group : _groups) {
			group.clearAssignments();
		}
	}

	public void closing() {
		for (AssignmentGroup group : _groups) {
			group.closing();
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(_name);
		
		// Filters a copy so the live list keeps its snapshot groups.
		List<AssignmentGroup> groupsCopy = new ArrayList<AssignmentGroup>(_groups);
		ListIterator<AssignmentGroup> it = groupsCopy.listIterator();
		while (it.hasNext()) {
			if (it.next().isSnapshot()) {
				it.remove();
			}
		}
		
		out.writeObject(groupsCopy);
	}
	
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		_name = (String)in.readObject();
		_groups = (List<AssignmentGroup>)in.readObject();
	}
}
