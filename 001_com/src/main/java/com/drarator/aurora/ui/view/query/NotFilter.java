package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

/**
 * Compound query filter for NOTs.
 */
public class NotFilter extends CompoundFilter implements PersistentBasicFilter {
	
    private static final long serialVersionUID = 911215809418113921L;

    public NotFilter(BasicFilter filter) {
		// The single wrapped filter sits in an AND compound. The result is negated only while the
		// NotFilter is active.
		super(CompoundFilter.Conjunction.AND); 
		addFilter(filter);
		setActive(true); 
	}
    
    public NotFilter() {
    }
    
    private BasicFilter getFilter() {
    	// Assumes exactly one wrapped filter; the no-arg constructor leaves none.
    	return getFilters().get(0); 
    }
	
	public CompoundFilter createNew() {
		return new NotFilter(getFilter());
	}
	
	public boolean passesFilter(GuiModelElementWrapper element) {
		// An inactive NotFilter lets every element pass.
		if (isActive() && super.passesFilter(element))
			return false; 
		
		return true; 
	}
	
	public String toString() {
		return "NOT " + super.toString(); 
	}
	
	public String getUniqueName() {
		return "NOT " + super.getUniqueName();  
	}

	public BasicFilter simplify() {
		BasicFilter filter = getFilter(); 
		BasicFilter simplified = filter instanceof CompoundFilter ? ((CompoundFilter)filter).simplify() : filter; 
		// The result wraps the simplified child, whose isActive equals the original's, and isActive
		// follows the wrapped filter, so the result is active exactly when this filter is.
		return new NotFilter(simplified);
	}
	
	/**
	 * Equality compares the active flag and the wrapped filters. hashCode is not overridden here.
	 */
	public boolean equals(Object o) {
		if (o instanceof NotFilter) {
			NotFilter f = (NotFilter)o; 
			if (isActive() != f.isActive() || !getFilters().equals(f.getFilters()))
				return false; 
			return true; 
		}
		else {
			return false; 
		}
	}

}
