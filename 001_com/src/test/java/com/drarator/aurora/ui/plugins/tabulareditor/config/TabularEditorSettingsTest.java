/*
 * Checks that two configurations of the flow type, told apart only by name, are both offered in
 * the order given. It also checks that the initial selection resolves to the configuration with
 * the given name.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The element type configurations that the tabular editor offers in its type choice.
 */
public class TabularEditorSettingsTest {

	@Test
	public void offersEachOfTwoNamedConfigurationsOfOneElementType() {
		FlowConfiguration byLine = new FlowConfiguration("flows by line");
		FlowConfiguration byDate = new FlowConfiguration("flows by date");
		TabularEditorSettings settings = new TabularEditorSettings(Arrays.asList(byLine, byDate), "flows by line");

		List<ElementTypeConfiguration> offered = settings.getElTypeConfigs();
		assertEquals(2, offered.size());
		assertSame(byLine, offered.get(0));
		assertSame(byDate, offered.get(1));
		// The initial selection "flows by line" must map back to the byLine instance itself.
		assertSame(byLine, settings.getElTypeConfig(settings.getInitialElTypeSelection()));
	}
}
