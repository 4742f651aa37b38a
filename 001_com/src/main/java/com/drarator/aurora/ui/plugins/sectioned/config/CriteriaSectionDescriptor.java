/*
 * Section descriptor whose members are the elements that pass its CriteriaCoordinator; with no
 * coordinator the section admits nothing and no property affects it. Copying gives the copy its
 * own coordinator built from this one, and serialization appends the coordinator after the
 * parent's state. Equality and hash both add the coordinator to the parent's, and reference
 * conversion and finalizeLoad pass on to the coordinator only when one is set.
 */
package com.drarator.aurora.ui.plugins.sectioned.config;

import com.google.common.base.Objects;
import com.drarator.aurora.ui.logic.criteria_group.CriteriaGroup;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.filedialog.ModelAgnosticSettings;
import com.drarator.aurora.ui.view.query.BasicFilter;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.ui.view.query.FiltrationContext;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Iterator;

/**
 * Represents a Sectioned Chart section that tracks a set of filters and contains 
 * all objects that pass these filters. 
 */
public class CriteriaSectionDescriptor extends PlotSectionDescriptor implements ModelAgnosticSettings, Externalizable, CriteriaGroup
{
	private static final long serialVersionUID = 5720800093765070227L;
	
	/**
	 * Null means no filters are set, and the section stays empty.
	 */
	private CriteriaCoordinator _criteria;

	@Override
	public boolean includeElement(GuiModelElementWrapper element) 
	{
		if (_criteria == null || !_criteria.passesFilters(element))
			return false;
		
		return true;
	}

	public CriteriaCoordinator getCriteria()
	{
		return _criteria;
	}
	
	@Override
	public void setCriteria(CriteriaCoordinator criteria) 
	{
		_criteria = criteria;
	}

	@Override
	public boolean doesAllowDuplicates()
	{
		return true; // Criteria Sections always allow duplicates
	}
	
	@Override
	public boolean doesPropertyAffectMembership(String property)
	{
		// Lists every filter, including nested ones per the argument; a section with no criteria
		// has no property that affects membership.
		if (_criteria == null)
			return false;
		Iterator iterator = _criteria.collectAllFilters(true).iterator();
		while (iterator.hasNext())
		{
			BasicFilter filter = (BasicFilter) iterator.next();
			// Null filters are skipped, and a null property never matches; for example, a filter
			// whose property name is "priority" makes "priority" return true.
			if (filter == null  || property == null) continue;
			if (property.equals(filter.getPropName()))
				return true;
		}
		
		return false;
	}
	
	@Override
	protected PlotSectionDescriptor createInstance() {
		return new CriteriaSectionDescriptor();
	}
	
	@Override
	protected void copyInto(PlotSectionDescriptor copy) {
		// The parent's state is copied first, then the copy gets a new coordinator built from this
		// one, or null when this one has none.
		super.copyInto(copy);
		((CriteriaSectionDescriptor)copy).setCriteria(_criteria == null ? null : new CriteriaCoordinator(this.getCriteria()));
	}

	@Override
	public boolean equals(Object o)
	{
		// Both must pass the parent's equality and have equal coordinators, where two null
		// coordinators count as equal.
		if (super.equals(o) && o instanceof CriteriaSectionDescriptor)
		{
			CriteriaSectionDescriptor other = (CriteriaSectionDescriptor) o;
			return Objects.equal(_criteria, other._criteria);
		}
		else
			return false;
	}

	@Override
	public int hashCode()
	{
		// A null coordinator adds nothing, which keeps the hash in step with equals.
		int hc = super.hashCode();
		if (_criteria != null)
			hc += _criteria.hashCode();
		return hc;
	}

	@Override
	public void makeReferencesAbstract()
	{
		if (_criteria != null)
			_criteria.makeReferencesAbstract();
	}

	@Override
	public void makeReferencesConcrete()
	{
		if (_criteria != null)
			_criteria.makeReferencesConcrete();
	}

	@Override
	public String toString()
	{
		return String.format("CriteriaSection[%s]", _criteria);
	}
	
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The read order must match writeExternal: first the parent's state, then the coordinator
		// object.
		super.readExternal(in);
		_criteria = (CriteriaCoordinator) in.readObject();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeObject(_criteria);
	}

	@Override
	public void finalizeLoad(FiltrationContext context) {
		// The parent is finalized before the coordinator.
		super.finalizeLoad(context);
		// Nothing to finalize when no criteria are set.
		if (_criteria != null)
			_criteria.finalizeLoad(context);
	}	
}
