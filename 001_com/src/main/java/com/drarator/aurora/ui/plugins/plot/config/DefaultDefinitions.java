/*
 * Builds the default property sets for plot definitions and their embedded activity definitions,
 * choosing properties and colours by whether the plot type is PERT, Gantt, spatial, temporal or
 * histogram. createPlotDefinition calls createPlotProperties, which builds the nested activity
 * definition through createActivityProperties, and then installs the augmenting property order.
 * Subclasses override the protected hooks to add or change defaults. A process-wide instance is
 * reached through getInstance or replaced through setInstance. updateDefinitions reuses the same
 * path to add defaults that an existing definition lacks.
 */
package com.drarator.aurora.ui.plugins.plot.config;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.daily.component.DailyPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.logic.TimelineConfiguration;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.ShaiCalendar;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

public class DefaultDefinitions {
	private SchedulingGuiDataModel _dataModel;
	private static DefaultDefinitions _singletonInstance;

	public DefaultDefinitions() {
		super();
	}

	/**
	 * Works like the five-argument overload and also records the property name in the definition's
	 * augmenting order. This happens only when the definition is a DefaultPlotDefinition and the
	 * flag is true; for other definition types the flag has no effect.
	 */
	public static ElementProperty createProperty(ScheduleDefinition def,
			String propName, String propType, boolean isAggregate, Object value, boolean augmentPropDisplayList) {
		ElementProperty prop = createProperty(def, propName, propType, isAggregate,
				value);
		if (def instanceof DefaultPlotDefinition && augmentPropDisplayList) {
			((DefaultPlotDefinition)def).addAugmentingPropToOrder(propName);
		}

		return prop;
	}

	public static ElementProperty createProperty(ScheduleDefinition def,
			String propName, String propType, boolean isAggregate, Object value) {
		// Sets flags 1 and 3 on the new property. DefaultScheduleDefinition.getProperties filters
		// on flag 3, so properties made here are listed there and take part in equals. A null
		// definition is allowed and just yields a detached property.
		ElementProperty prop = new ElementProperty(propName, propType,
				isAggregate, value);
		prop.setFlag(1, true);
		prop.setFlag(3, true);
		if(def != null)
			def.setProperty(prop);
		return prop;
	}

	/**
	 * Creates a property without setting any flags.
	 * @param def {@link ScheduleDefinition} to add property to.
	 * @param propName The name of the property to create
	 * @param propType The type of the property to create
	 * @param isAggregate If the ElementProperty should be aggregate or not.
	 * @param value The initial value of the property
	 * @return the property that was created.
	 */
	public static ElementProperty createCleanProperty(ScheduleDefinition def,
			String propName, String propType, boolean isAggregate, Object value) {
		// Unlike createProperty, the definition must be non-null. Because no flag is set, the
		// property is left out of getProperties.
		ElementProperty prop = new ElementProperty(propName, propType,
				isAggregate, value);
		def.setProperty(prop);
		return prop;
	}
	public static DefaultDefinitions getInstance() {
		// Created lazily on the first call unless setInstance has already installed an instance,
		// such as a subclass. setInstance can also replace it later.
		if (_singletonInstance == null)
			setInstance(new DefaultDefinitions());
		return _singletonInstance;
	}

	public static void setInstance(DefaultDefinitions defs) {
		_singletonInstance = defs;
	}

	public void setOgmaDataModel(SchedulingGuiDataModel dataModel) {
		_dataModel = dataModel;
	}

	public SchedulingGuiDataModel getOgmaDataModel() {
		return _dataModel;
	}

	public ScheduleDefinition createActivityDefinition(PlotType plotType) {
		// A plain DefaultScheduleDefinition rather than a broadcasting one, so edits to it send no
		// dispatcher messages.
		ScheduleDefinition def = new DefaultScheduleDefinition();
		
		createActivityProperties(def, plotType);
		return (def);
	}

	protected void createActivityProperties(ScheduleDefinition def, PlotType plotType) {
		// Define Properties
		createProperty(def, "font", "Font", false, GuiUtil.DEFAULT_FONT);

		// PERT activities get their own colour set. All other types share the common set created
		// after the Gantt and spatial additions, so a type that is neither of those gets only that
		// common set plus the font.
		if (plotType instanceof PlotType.PertType) {
			createProperty(def, "border color", "Color", false, new Color(226, 225, 221));
			createProperty(def, "fill color", "Color", false, Color.white);
			createProperty(def, "selected color", "Color", false, new Color(255, 162, 0));
			createProperty(def, "text color", "Color", false, new Color(65, 76, 89));
			createProperty(def, "fill alpha", "Double", false, new Double(1.0));
			
		} else {
			if (plotType instanceof PlotType.GanttType) {
				createProperty(def, "snapshot color", "Color", false, new Color(236, 236, 236));
				createProperty(def, "snapshot alpha", "Double", false, new Double(0.6));
				createProperty(def, "summary bar color", "Color", false, new Color(200, 200, 200));
				createProperty(def, "conditional summary bar color", "Color", false, new Color(255, 225, 100));
			} else if (plotType instanceof PlotType.SpatialType) {
				// The type string lists the allowed label rotation values, with "never" as the
				// initial choice.
				createProperty(def, "rotate labels", getRotateLabelsPropertyType(), false, "never");
				createProperty(def, "draw labels per box", "Boolean", false, Boolean.FALSE);
		        // Spatial activities start with no snapshot colour and full alpha, unlike Gantt
		        // ones.
		        createProperty(def, "snapshot color", "Color", false, null);
		        createProperty(def, "snapshot alpha", "Double", false, new Double(1.0));
			}
	        createProperty(def, "fill color", "Color", false, new Color(207, 222, 240));
            createProperty(def, "border color", "Color", false, new Color(200, 200, 200));
            createProperty(def, "selected color", "Color", false, new Color(225, 162, 0));
            createProperty(def, "text color", "Color", false, new Color(75, 75, 75));
            createProperty(def, "fill alpha", "Double", false, new Double(1.0));
		}
	}
	
	protected String getRotateLabelsPropertyType() {
		// Joins the allowed values with semicolons inside "Enumeration[...]". For values a and b
		// the result is "Enumeration[a;b]".
		return String.format("Enumeration[%s]", String.join(";", PlotItemProperty.ROTATE_LABELS_PROP_VALUES));
	}
	
	public DefaultPlotDefinition createPlotDefinition(PlotType plotType) {
		DefaultPlotDefinition def = new DefaultPlotDefinition();
		
		createPlotProperties(plotType, def);

		// Runs after the properties exist, so it replaces any names that createPlotProperties
		// added through the augmenting createProperty overload. The base order is an empty list.
		def.setAugmentingPropOrder(getAugmentingPropOrder());

		return def;
	}

	public void updateDefinitions(DefaultPlotDefinition def) {
		if (def == null)
			return;
		// Builds a fresh default definition of the same plot type so that updateFrom can copy over
		// any default the stored definition lacks, leaving its existing values untouched.
		DefaultPlotDefinition newDef = createPlotDefinition(def.getPlotType());
		def.updateFrom(newDef);
	}

	public List<String> getAugmentingPropOrder() {
		return new ArrayList<>();
	}

	/**
	 * Creates and adds the properties of a plot definition for the given plot type.
	 * 
	 * @param plotType
	 *
	 * @param def
	 */
	protected void createPlotProperties(PlotType plotType, PlotDefinition def) {
		// General Properties
		createCleanProperty(def, "plot type", "PlotType", false, plotType);
		// The plot type above is stored without flags, so it is not among getProperties. The
		// default activity definition is built for the same plot type and embedded as this
		// property's value.
		createProperty(def, "default activity", "EmbeddedObject", false, createActivityDefinition(plotType));
		createProperty(def, "grayscale mode", "Boolean", false, Boolean.FALSE);

		// PERT plot Properties
		if (plotType instanceof PlotType.PertType) {
			createProperty(def, "flag assignment mode", "Boolean", false, Boolean.FALSE);
			createProperty(def, "horizontal lines", "Boolean", false, Boolean.TRUE);
		}

		// Temporal plot properties
		if (plotType instanceof PlotType.TemporalType) {
			createProperty(def, "show down time", "Boolean", false, Boolean.TRUE);

			// True only when ConfigObject.DOMAIN equals "Lear" and the plot is
			// not Gantt.
			Boolean b = (plotType instanceof PlotType.GanttType || !"Lear".equals(ConfigObject.DOMAIN)) ? Boolean.FALSE : Boolean.TRUE;
			createProperty(def, "show slack time", "Boolean", false, b);
			createProperty(def, "row header font", "Font", false, GuiUtil.DEFAULT_FONT);
			createProperty(def, "rotate row header", "Boolean", false, Boolean.FALSE);

			// Dates Properties
			b = getDefaultValueForDetailedWorkTimeline(plotType);
			createProperty(def, "detailed work timeline", "Boolean", false, b);
			createProperty(def, "auto-update dates", "Boolean", false, Boolean.TRUE);
			// The start date is fixed to January 1st, 2005; the end date is derived from it.
			ShaiCalendar cal = new ShaiCalendar();
			// Clears every time field before setting the date, so the start is exactly midnight on
			// the first day of the year.
			cal.set(Calendar.MILLISECOND, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.MONTH, 0);
			cal.set(Calendar.YEAR, 2005);
			createProperty(def, "start date", "SHAICalendar", false, cal);
			// Copies the start time so that shifting the end date leaves the start property
			// unchanged.
			ShaiCalendar cal2 = new ShaiCalendar(cal.getTime());
			// Daily plots end exactly seven days after the start. Other temporal plots add two
			// years and subtract one millisecond, so they end at the last millisecond of the
			// second year.
			if (plotType instanceof DailyPlotPlugin.DailyPlotType) {
				cal2.add(Calendar.DAY_OF_MONTH, 7);
			} else {
				cal2.add(Calendar.YEAR, 2);
				cal2.add(Calendar.MILLISECOND, -1);
			}
			
			createProperty(def, "end date", "SHAICalendar", false, cal2);
			
			
			// Timeline affectation properties
			createProperty(def, "timeline font", "Font", false, GuiUtil.DEFAULT_TIMELINE_FONT);
			
			TimelineConfiguration timelineConfig = getTimelineConfiguration();
			// Comes from an overridable hook, so subclasses can change which timeline rows are
			// offered and selected.
			createProperty(def, "timeline configuration", "TimelineConfiguration", false, timelineConfig);

			// Color Properties
			Color lightGray = new Color(226, 225, 221), mediumGray = new Color(200, 200, 200),
				darkGray = new Color(51, 51, 51);

			// Horizontal Line Properties
			createProperty(def, "horizontal lines", "Boolean", false, Boolean.TRUE);
			// The value is a list because the property is created as aggregate.
			List<Color> lineColorList = new ArrayList<Color>();
			lineColorList.add(lightGray); // Major line
				lineColorList.add(mediumGray); // Minor line
				createProperty(def, "horizontal line colors", "Color", true, lineColorList);

			// Vertical Line Properties
			createProperty(def, "vertical lines", "Boolean", false, Boolean.TRUE);
			lineColorList = new ArrayList<Color>();
			lineColorList.add(lightGray); // Major line
			lineColorList.add(darkGray); // Minor line
			createProperty(def, "vertical line colors", "Color", true, lineColorList);
			
			// Calendar
			createProperty(def, "display calendar", "Calendar", false, null);

		}

		// Spatial plot Properties
		if (plotType instanceof PlotType.SpatialType) {
			createProperty(def, "delta capacity color", "Color", false, Color.GRAY);
			createProperty(def, "show capacity layer", "Boolean", false, Boolean.TRUE);
		}

		// Histogram plot Properties
		if (plotType instanceof PlotType.HistogramType) {
			createProperty(def, "histogram color", "Color", false, Color.DARK_GRAY);
		}
	}

	protected TimelineConfiguration getTimelineConfiguration() {
		TimelineConfiguration timelineConfig = new TimelineConfiguration();
		
		// All eight timeline rows are offered, in this order.
		String[] initialConfig = new String[] {"year", "month", "day", "flow day", "weekday", "shift", "hour", "minute"};
		timelineConfig.setOrderedOptions(new ArrayList<>(Arrays.asList(initialConfig)));

		// Copies the same order and drops "flow day", leaving seven selected rows.
		List<String> orderedSelections = new ArrayList(Arrays.asList(initialConfig));
		orderedSelections.remove("flow day"); // don't show flow day by default
		
		// Each setter receives its own new collection, so later changes to the ordered selections
		// do not alter the selected set or the offered options.
		timelineConfig.setOrderedSelections(new ArrayList<>(orderedSelections));
		timelineConfig.setSelectedOptions(new HashSet<>(orderedSelections));
		
		return timelineConfig;
	}

	public PlotDomainKnowledge createDomainKnowledge() {
		return new DefaultPlotDomainKnowledge();
	}

	/**
	 * Gets the default value for the detailedWorkTimeline property based on the plot type, which here
	 * is always false.
	 * 
	 * @param plotType
	 * @return The default value for the detailedWorkTimeline property
	 */
	protected Boolean getDefaultValueForDetailedWorkTimeline(PlotType plotType) {
		// The plot type argument is not consulted here.
		return false;
	}
	
	public Dimension getDefaultPertPlotElementSize() {
		return new Dimension(100, 30);
	}
}
