/*
 * Accepts elements whose identifier is in a given set. getLookupValue supplies each element's ID,
 * and createInstance makes clone return this subclass.
 */
package com.drarator.aurora.ui.view.filter.predicates;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Set;

public class IsInElementSet<T extends GuiModelElementWrapper> extends IsInPrespecifiedSet<T,Identifier> {
	private static final long serialVersionUID = 1L;

	public IsInElementSet() { }
	
	public IsInElementSet(String description, Set<Identifier> toExclude) {
		super( description, toExclude );
	}


	@Override
	protected Identifier getLookupValue(GuiModelElementWrapper el) {
		return el.getId();
	}

	
	@Override
	protected IsInPrespecifiedSet<T,Identifier> createInstance() {
		return new IsInElementSet<T>();
	}
}
