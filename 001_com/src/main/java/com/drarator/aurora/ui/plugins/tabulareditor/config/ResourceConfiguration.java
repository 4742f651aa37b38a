/*
 * Configures the tabular editor for the "resource" internal element type, optionally under a
 * configuration name, and gives the editor a ResourceCreationHelper for creating new rows.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.config;

import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.control.ElementCreationHelper;
import com.drarator.aurora.ui.plugins.tabulareditor.control.ResourceCreationHelper;

public class ResourceConfiguration extends ElementTypeConfiguration
{
	public ResourceConfiguration()
	{
		super("resource");
	}
	
	/**
	 * A distinct configuration name lets several configurations share the "resource" type, since
	 * TabularEditorSettings keys its map by configuration name.
	 */
	public ResourceConfiguration(String configurationName)
	{
		super("resource", configurationName);
	}
	
	@Override
	public ElementCreationHelper getElementCreationHelper(TabularEditor tabularEditor)
	{
		return new ResourceCreationHelper(tabularEditor);
	}
}
