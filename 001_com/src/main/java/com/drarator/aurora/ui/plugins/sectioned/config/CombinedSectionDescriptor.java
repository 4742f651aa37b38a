/*
 * Section descriptor that admits every element, is never affected by a property change and never
 * allows duplicates; the one-argument constructor also adds the given header.
 */
package com.drarator.aurora.ui.plugins.sectioned.config;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

import java.io.Externalizable;

public class CombinedSectionDescriptor extends PlotSectionDescriptor implements Externalizable
{
	private static final long serialVersionUID = 7762000859656129666L;

	public static final String COMBINED_SECTION_HEADER = "Combined";
	public static final String UNCATEGORIZED_SECTION_HEADER = "Uncategorized";
	
	/**
	 * The public no-argument constructor serves Externalizable reading and createInstance.
	 */
	public CombinedSectionDescriptor()
	{
		super();
	}
	
	public CombinedSectionDescriptor(String header)
	{
		super();
		addHeader(header);
	}
	
	@Override
	public boolean includeElement(GuiModelElementWrapper element) {
		return true;
	}
	
	@Override
	public boolean doesPropertyAffectMembership(String property)
	{
		return false;
	}
	
	@Override
	protected PlotSectionDescriptor createInstance() {
		// Gives a fresh descriptor of this type for the parent to fill in when copying.
		return new CombinedSectionDescriptor();
	}
	
	@Override
	public boolean doesAllowDuplicates()
	{
		return false; // never allow
	}
}
