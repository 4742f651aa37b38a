/*
 * Configures the "resource_set" element type on the no-instances configuration base, and gives the
 * editor a ResourceSetCreationHelper for building creation requests.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.config;

import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.control.ElementCreationHelper;
import com.drarator.aurora.ui.plugins.tabulareditor.control.ResourceSetCreationHelper;

public class ResourceSetConfiguration extends ElementTypeConfigurationNoInstances
{
	public ResourceSetConfiguration()
	{
		super("resource_set");
	}
	
	@Override
	public ElementCreationHelper getElementCreationHelper(TabularEditor tabularEditor)
	{
		// A new helper is built on each call and bound to the given editor.
		return new ResourceSetCreationHelper(tabularEditor);
	}
}
