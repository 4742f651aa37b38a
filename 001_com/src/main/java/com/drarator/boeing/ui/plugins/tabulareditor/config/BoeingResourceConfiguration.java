/*
 * Overrides the resource editor's initial column filter so that only the "labor by shift" column
 * starts filtered, in place of whatever the inherited configuration would supply.
 */
package com.drarator.boeing.ui.plugins.tabulareditor.config;

import com.drarator.aurora.ui.plugins.tabulareditor.config.ResourceConfiguration;

import java.util.Collections;
import java.util.List;

public class BoeingResourceConfiguration extends ResourceConfiguration
{

	/**
	 * @return Names of columns that should be filtered initially
	 */
	@Override
	public List<String> getColumnsToFilterInitially()
	{
		// singletonList is immutable, so a caller that adds or removes columns gets an
		// UnsupportedOperationException.
		List<String> columns = Collections.singletonList("labor by shift");
		return columns;
	}

}
