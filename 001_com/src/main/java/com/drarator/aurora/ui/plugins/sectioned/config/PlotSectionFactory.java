/*
 * Creates section descriptors: combined ones labelled "Combined" or "Uncategorized", and new
 * criteria-based ones.
 */
package com.drarator.aurora.ui.plugins.sectioned.config;

public class PlotSectionFactory {
	public PlotSectionDescriptor createCombinedSection() {
		return new CombinedSectionDescriptor( "Combined" );
	}
	public PlotSectionDescriptor createUncategorizedSection() {
		return new CombinedSectionDescriptor( "Uncategorized" );
	}
	public CriteriaSectionDescriptor createCriteriaSection() {
		return new CriteriaSectionDescriptor();
	}
}
