package com.drarator.boeing.filing.fileexport.filter;

import com.drarator.aurora.model.ModelElement;

/**
 * Base for export filters; each subclass decides, element by element, whether it is written out.
 */
public abstract class ExportFilter {
	/**
	 * Determines whether the given ModelElement passes the filter.
	 * @param el The element to check.
	 * @return True if the ModelElement should be included in the output, otherwise false.
	 */
	public abstract boolean passesExportFilter(ModelElement el);
}
