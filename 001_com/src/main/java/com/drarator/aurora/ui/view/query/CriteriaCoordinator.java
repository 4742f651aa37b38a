package com.drarator.aurora.ui.view.query;

import com.google.common.base.Objects;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.drarator.aurora.database.HibernateRoot;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.filedialog.ModelAgnosticSettings;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * A CriteriaCoordinator encapsulates a complex set of filtration criteria.
 * 
 * The goal of this class is to provide an abstraction for the complex set of criteria that
 * a user can specify in order to filter out elements.
 * 
 */
public class CriteriaCoordinator extends HibernateRoot implements
		ModelAgnosticSettings, Externalizable
{
	private static final long serialVersionUID = 8112949260501182106L;

	protected BasicFilter _filter;
	
	/**
	 * A user-provided name for the coordinator, helping to make the coordinator more readable for the user.
	 */
	protected String _name;
	
	/**
	 * A unique identifier from the point of view of the user. Notice that 
	 * the name of the coordinator may have been changed by the user in the 
	 * current iteration of the coordinator.
	 */
	private String _userName;

	private BasicFilter _secondaryFilter;
	
	public CriteriaCoordinator() {
		
		_filter = null;
		CriteriaCoordinatorRegistry.register(this);
	}

	/**
	 * Copies the name and filter of the given coordinator into this one.
	 */
	public CriteriaCoordinator(CriteriaCoordinator criteria) {
		
		_name = criteria.getName();
		// The filter is deep-copied so edits to the copy leave the source untouched; the user name
		// and secondary filter are not carried over.
		_filter = criteria._filter == null ? null : criteria._filter.copy();
		CriteriaCoordinatorRegistry.register(this);
	}
	
	public BasicFilter getFilter() {
		return _filter;
	}

	public void setFilter(BasicFilter filter) {
		
		_filter = filter;
	}
	
	/**
	 * An existing and-filter is extended in place; any other root is wrapped in a new and-filter
	 * together with the new one.
	 */
	public CriteriaCoordinator addAndFilter(BasicFilter newFilter) {
		
		if(_filter == null) {
			
			setFilter(newFilter);
		}
		else if(CompoundFilter.isAndFilter(_filter)) {
			
			((CompoundFilter)_filter).addFilter(newFilter);
		}
		else {
			//add a new, compound "and" filter which wraps the previous filter:
			CompoundFilter newParent = CompoundFilter.newAndFilter();
			newParent.addFilter(_filter);
			newParent.addFilter(newFilter);
			
			setFilter(newParent);
		}
		
		return this;
	}
	
	/**
	 * Removes an instance of the {@linkplain BasicFilter} if it existed in the list of filters
	 * under an <b>And</b> filter, while maintaining other <b>and</b> filters still intact.
	 * @return true if at least one occurrence of the filter was removed.
	 */
	public boolean removeAndFilter(BasicFilter toRemove) {
		
		if(Objects.equal(_filter, toRemove)) {
			setFilter(null);
			
			return true;
		}
		else if(CompoundFilter.isAndFilter(_filter)) {
			return removeAndFilter((CompoundFilter)_filter, toRemove);
		}
		else {
			return false;
		}
	}
	
	/**
	 * Removes all occurrences of <code>removeFilter</code> found in the parent's list of direct children,
	 * recursing into children that are compound <b>and</b> filters as well. 
	 */
	private boolean removeAndFilter(CompoundFilter parent, BasicFilter removeFilter) {
		
		boolean removed = false;
		
		List<BasicFilter> toRemove = new ArrayList<BasicFilter>();
		for(BasicFilter filter : parent.getFilters()) {
			
			// Matches are collected and removed after the loop so the child list isn't changed
			// while it is being iterated.
			if(filter.equals(removeFilter)) {
				toRemove.add(filter);
				continue;
			}
			
			// Only nested and-filters are searched; filters inside or-filters stay in place.
			if(CompoundFilter.isAndFilter(filter)) {
				
				removed |= removeAndFilter((CompoundFilter)filter, removeFilter);
			}
		}
		
		//clear the list from offending filters:
		for(BasicFilter filter : toRemove) {
			parent.removeFilter(filter);
			removed = true;
		}
		
		return removed;
	}
	
	/**
	 * Mirrors addAndFilter, with an or-filter as the wrapper.
	 */
	public CriteriaCoordinator addOrFilter(BasicFilter newFilter) {

		if(_filter == null) {
			
			_filter = newFilter;
		}
		else if(CompoundFilter.isOrFilter(_filter)) {
			
			((CompoundFilter)_filter).addFilter(newFilter);
		}
		else {
			//add a new, compound "or" filter which wraps the previous filter:
			CompoundFilter newParent = CompoundFilter.newOrFilter();
			newParent.addFilter(_filter);
			newParent.addFilter(newFilter);
			
			setFilter(newParent);
		}
		
		return this;
	}
	
	/**
	 * @param filter the filter which, if set, must be passed together with {@linkplain #_filter} in order 
	 * 		to pass all filters. 
	 */ 
	public void setSecondaryFilter(BasicFilter filter) {
		
		_secondaryFilter = filter;
	}
	
	/**
	 * Decides whether the given element passes all the filters in this collection.
	 * 
	 * @param element the element tested for whether it passes filters.
	 * 
	 * @return	true if the element passes both _filter and _secondaryFilter; a filter that is null,
	 * 		uninitialized or inactive is considered passed.
	 */
	public boolean passesFilters(GuiModelElementWrapper element) {
		
		if(passesFilter(element, _filter) && passesFilter(element, _secondaryFilter)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Null, uninitialized and inactive filters all pass, so an empty coordinator accepts every
	 * element.
	 */
	private boolean passesFilter(GuiModelElementWrapper element, BasicFilter filter) {
		
		if(filter != null) {
			
			//ignore uninitialized or inactive filters
			if(filter != null && !filter.isUninitialized() && filter.isActive()) {
				if(! filter.passesFilter(element)) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getUserName() {
		return _userName;
	}

	public void setUserName(String name) {
		_userName = name;
	}
	
	/**
	 * Convenience method to determine if the current filter is an empty CompoundFilter
	 */
	public boolean isEmpty() {
		
		// Only an empty compound counts as empty; a null filter returns false.
		if((_filter instanceof CompoundFilter) && 
				((CompoundFilter)_filter).getFilters().isEmpty()) {
			
			//an empty compound filter is considered "empty"
			return true;
		}
		
		return false;
	}
	
	@Override
	public String toString() {
		
		if(_name != null) {
			return _name;
		}
		else if(_filter == null) {
			return "[unnamed filter]";
		}
		else {
			return _filter.toString();
		}
	}
	
	/**
	 * @see BasicFilter#getUniqueName()
	 */
	public String getUniqueName() {
		
		// Throws if no filter is set.
		return _filter.getUniqueName();
	}
	
	public boolean equals(Object o) {
		
		if(o instanceof CriteriaCoordinator) {
			CriteriaCoordinator c = (CriteriaCoordinator) o;
			
			BasicFilter leftFilter = _filter;
			BasicFilter rightFilter = c.getFilter();
			
			// Both sides are simplified before comparing, so structurally different trees with the
			// same meaning can be equal.
			if(leftFilter instanceof CompoundFilter) {
				leftFilter = ((CompoundFilter)leftFilter).simplify();
			}
			if(rightFilter instanceof CompoundFilter) {
				rightFilter = ((CompoundFilter)rightFilter).simplify();
			}
			
			return Objects.equal(leftFilter, rightFilter);
		}
		
		return false;
	}
	
	public int hashCode() {
		// The hash uses the simplified filter, as equals does, so equal coordinators hash alike.
		BasicFilter filter = _filter;
		if(filter instanceof CompoundFilter) {
			filter = ((CompoundFilter)filter).simplify();
		}
		return filter == null ? 0 : filter.hashCode();
	}

	@Override
	public void makeReferencesAbstract() {
		
		if(_filter instanceof ModelAgnosticSettings) {
			((ModelAgnosticSettings)_filter).makeReferencesAbstract();
		}
	}

	@Override
	public void makeReferencesConcrete() {
		
		if(_filter instanceof ModelAgnosticSettings) {
			((ModelAgnosticSettings)_filter).makeReferencesConcrete();
		}
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		
		super.writeExternal(out);
		
		// Only the name and filter are written; the user name and secondary filter are lost on
		// reload.
		out.writeObject(_name);
		
		out.writeObject(_filter);
	}
	
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		
		super.readExternal(in);
		
		_name = (String)in.readObject();
		
		// Must read in the same order as writeExternal writes.
		_filter = (BasicFilter)in.readObject();
	}
	
	/**
	 * Performs any operations required to finalize the load of the coordinator data.
	 */
	public void finalizeLoad(FiltrationContext context) {
		
		if(_filter instanceof PersistentBasicFilter) {
			((PersistentBasicFilter)_filter).finalizeLoad(context);
		}
	}
	
	/**
	 * Collects and returns all the filters in the criteria, breadth first.
	 * @param simpleOnly only add non- {@linkplain CompoundFilter}s
	 * 	to the list.
	 */
	public List<BasicFilter> collectAllFilters(boolean simpleOnly) {
		
		// Breadth-first: the root comes first, then its children, then grandchildren.
		Queue<BasicFilter> queue = Lists.newLinkedList();
		List<BasicFilter> all = Lists.newArrayList();
		
		if(getFilter() != null) {
			queue.add(getFilter());
		}
		
		while(! queue.isEmpty()) {
			
			BasicFilter filter = queue.poll();
			
			boolean isCompound = filter instanceof CompoundFilter;
			if(!simpleOnly || !isCompound) {
				all.add(filter);
			}
			
			if(isCompound) {
				queue.addAll(((CompoundFilter)filter).getFilters());
			}
		}
		
		return all;
	}
	
	/**
	 * Returns true if the first simple filter of the given coordinator is of the same class as
	 * the first simple filter of <code>this</code>.
	 */
	public boolean isCompatible(CriteriaCoordinator coord) {
		
		BasicFilter thisLeaf = Iterables.getFirst(collectAllFilters(true), null);
		BasicFilter thatLeaf = Iterables.getFirst(coord.collectAllFilters(true), null);
		
		// Both coordinators need at least one simple filter; with none on either side they count
		// as incompatible.
		if(thisLeaf != null && thatLeaf != null && thisLeaf.getClass() == thatLeaf.getClass()) {
			
			return true;
		}
		
		return false;
	}
}
