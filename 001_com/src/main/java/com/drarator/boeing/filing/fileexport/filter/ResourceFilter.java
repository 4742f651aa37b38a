package com.drarator.boeing.filing.fileexport.filter;

import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.Resource;

/**
 * Export filter for resources meant to exclude class resources.
 */
public class ResourceFilter extends ExportFilter {

	/* 
	 * @see com.drarator.boeing.filing.fileexport.filter.ExportFilter#passesExportFilter(com.drarator.aurora.model.ModelElement)
	 */
	@Override
	public boolean passesExportFilter(ModelElement el) {
		// Only instance resources pass, so class resources are dropped. el must be a Resource, or
		// the cast throws.
		return ((Resource)el).getIsInstance();
	}

}
