/*
 * Excludes a resource set from export when it holds exactly one resource whose name equals the
 * set's own name; every other set passes. The domain model is kept to resolve that lone member's
 * identifier to its Resource.
 */
package com.drarator.boeing.filing.fileexport.filter;

import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.Resource;
import com.drarator.aurora.model.elements.ResourceSet;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

public class RsrcSetFilter extends ExportFilter {

	private final DomainModel domainModel;
	
	public RsrcSetFilter(DomainModel domainModel) {
		super();
		this.domainModel = domainModel;
	}

	/* 
	 * @see com.drarator.boeing.filing.fileexport.filter.ExportFilter#passesExportFilter(com.drarator.aurora.model.ModelElement)
	 */
	@Override
	public boolean passesExportFilter(ModelElement el) {
		ResourceSet set = (ResourceSet)el;
		List<Identifier> resources = set.getResources();
		// Sets with null contents, zero or several members, or no name take the else branch and
		// are exported.
		if(resources != null && resources.size() == 1 && set.getName() != null) {
			Resource rsrc = (Resource)domainModel.getModelElement(resources.get(0));
			return !set.getName().equals(rsrc.getName());			
		} else {
			return true;
		}
	}

}
