/*
 * Extends the inherited manufacturing plot defaults with more configurable properties, each
 * registered through createProperty as a key, a type string, a flag and a default value.
 * createPlotProperties and createActivityProperties each call the superclass first, so the
 * inherited properties are registered before these. They then add groups chosen by separate
 * instanceof checks on the plot type, not else-if, so a type that passes several checks gets every
 * matching group. getAugmentingPropOrder appends two keys to the inherited order. The detailed
 * work timeline default is switched on only for bar charts.
 */
package com.drarator.boeing.ui.plugins.plot.config;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.drarator.aurora.ui.plugins.plot.config.ManufacturingDefaultDefinitions;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.config.PlotType;
import com.drarator.aurora.ui.plugins.plot.config.ScheduleDefinition;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.boeing.model.elements.DelayInformation;

import java.awt.Color;
import java.util.List;

public class BoeingDefaultDefinitions extends ManufacturingDefaultDefinitions
		implements BoeingPlotItemProperty {

	/**
	 * The percent-complete flag is registered for every plot type. The bar-chart, gantt and
	 * temporal groups below are then added independently of one another.
	 */
	@Override
	protected void createPlotProperties(PlotType plotType, PlotDefinition def) {
		// ===============================================================================================
		// Add inherited properties
		super.createPlotProperties(plotType, def);
		
		// ===============================================================================================
		// Show percent complete
		createProperty(def, PROP_SHOW_PERCENT_COMPLETE, "Boolean", false, Boolean.FALSE);
		
		// ===============================================================================================
		// Handle BarchartType properties
		if (plotType instanceof BoeingPlotType.BarchartType) { 
			// chart title
			createProperty(def,
					PROP_CHART_TITLE, "String", false,
					"<Chart Title>");

			// Filler text property
			createProperty(def,
					FILLER_TEXT, "String", false,
					"Report to Supervisor");
			// Markup panel
			createProperty(
					def, PROP_SHOW_MARKUP_PANEL,
					"Boolean", false, Boolean.TRUE);
			// Detailed row headers
			createProperty(def,
					PROP_SHOW_DETAILED_ROW_HEADER, "Boolean", false, Boolean.TRUE);
		}
		
		// ===============================================================================================
		// Handle GanttType properties
		if (plotType instanceof PlotType.GanttType) {
			// date source
			createProperty(def, PROP_DATE_SOURCE,
					"Enumeration[scheduled dates;stable dates;baseline dates]", false,
					"scheduled dates");
		}
		
		// ===============================================================================================
		// Handle TemporalType properties
		if (plotType instanceof PlotType.TemporalType) {	
			// Add officially supported delay types
			String supportedTypes = Joiner.on(";").join(
					DelayInformation.OFFICIAL_DELAY_TYPES);
			// Builds the enumeration type string with the same syntax as the date-source property
			// above. For example, official delay types A and B give "Enumeration[A;B]".
			String type = String
					.format("Enumeration[%s]", supportedTypes);

			// This is the only call in this file that passes true as the third argument. The
			// default is a new empty list, so no delay type is selected at first. The key is a
			// string literal, not a constant.
			createProperty(def, "delay types to count",
					type, true, Lists
							.<String> newArrayList());
		}
	}
	
	/**
	 * Add attributes from this class to the list of augmenting property names
	 */
	@Override
	public List<String> getAugmentingPropOrder() {
		// Appends to the list returned by the superclass, so that list must be mutable. These two
		// keys end up after all the inherited ones.
		List<String> augmentingProps = super.getAugmentingPropOrder();
		augmentingProps.add(PROP_SHOW_PERCENT_COMPLETE);
		augmentingProps.add(PROP_DATE_SOURCE);
		return augmentingProps;
	}

	/**
	 * The parameters come in the reverse order of createPlotProperties. As there, the inherited
	 * activity properties are registered before the type-specific ones.
	 */
	@Override
	public void createActivityProperties(ScheduleDefinition def, PlotType plotType) {
		super.createActivityProperties(def, plotType);
		if (plotType instanceof PlotType.HistogramType) {
			// fill alpha
			createProperty(def,
					"fill alpha",
					"Double", false, Double.valueOf(0.9));
		}

		if (plotType instanceof PlotType.GanttType) {
			// == Indicators ==
			// Show Entry Date on gantt charts
			createProperty(def,
					PROP_ENTRY_DATE_INDICATOR, "Boolean", false,
					Boolean.FALSE);

			// Planned date outline
			createProperty(def,
					PROP_PLANNED_DATES_OUTLINE, "Boolean", false,
					Boolean.FALSE);

			// Parts shortage highlight
			createProperty(def,
					PROP_PARTS_SHORTAGE_INDICATOR, "Boolean", false,
					Boolean.FALSE);
			// The default shortage color is RGB (204, 0, 0).
			createProperty(def,
					PROP_PARTS_SHORTAGE_COLOR, "Color", false, new Color(204, 0, 0));

			// Percent complete
			createProperty(def,
					PROP_SHOW_COMPLETION_BAR_IN_PROGRESS, "Boolean", false,
					Boolean.TRUE);
			// Both completion bars, in progress and complete, are shown by default and drawn in
			// black.
			createProperty(
					def, PROP_COMPLETION_BAR_IN_PROGRESS_COLOR,
					"Color", false, Color.black);
			createProperty(def,
					PROP_SHOW_COMPLETION_BAR_COMPLETE, "Boolean", false,
					Boolean.TRUE);
			createProperty(def,
					PROP_COMPLETION_BAR_COMPLETE_COLOR, "Color", false,
					Color.black);
		}

		// The filler color default depends on ConfigObject.DOMAIN. It is white when the domain
		// equals one specific string and light gray for any other value.
		if (plotType instanceof BoeingPlotType.BarchartType) { // barchart types
			// Background shading
			createProperty(def,
					PROP_FILLER_COLOR, "Color", false,
					ConfigObject.DOMAIN.equals("Spirit") ? Color.white : Color.LIGHT_GRAY);
			// Reverse text rotation
			createProperty(def,
					PROP_REVERSE_TEXT_ROTATION, "Boolean", false,
					Boolean.FALSE);
			// Rotate labels
			createProperty(def,
					"rotate labels", getRotateLabelsPropertyType(), false, "as needed");
			// Draw labels per box
			createProperty(def,
					"draw labels per box", "Boolean", false, Boolean.TRUE);
		}
	}
	/**
	 * Returns true only for the bar-chart type or its subclasses and false for every other plot
	 * type, gantt included. It never returns null.
	 */
	@Override
	protected Boolean getDefaultValueForDetailedWorkTimeline(
			PlotType plotType) {
		// Override so that barcharts show detailed work timeline by default
		return plotType instanceof BoeingPlotType.BarchartType;
	}
}
