/*
 * Collects the string keys that name plot-level settings, covering the plot type, the definitions
 * of body, milestones, activities, resources and headers/footers, and display, date, grid-line,
 * color and timeline options. As interface fields they are implicitly public, static and final,
 * and each value is a lowercase phrase that can differ from its constant name.
 */
package com.drarator.aurora.ui.plugins.plot.config;

public  interface PlotDefinitionProperties {
    public static final String PROP_PLOT_TYPE = "plot type";

    /**
     * Keys for the groups of item definitions a plot holds, by category.
     */
    public static final String PROP_BODY_DEFINITION = "body definition";
    public static final String PROP_MILESTONE_DEFINITIONS = "milestone definitions";
    public static final String PROP_ACTIVITY_DEFINITIONS = "activity definitions";
    public static final String PROP_RESOURCE_DEFINITIONS = "resource definitions";
    public static final String PROP_HEADER_AND_FOOTER_DEFINITIONS = "header/footer definitions";
    /**
     * Keys for the fallback definition of each item category.
     */
    public static final String PROP_DEFAULT_ACTIVITY_DEFINITION = "default activity";
    public static final String PROP_DEFAULT_RESOURCE_DEFINITION = "default resource";
    public static final String PROP_DEFAULT_MILESTONE_DEFINITION = "default milestone";

    /**
     * Descriptive and font keys; display and printing fonts are keyed separately.
     */
    public static final String PROP_PLOT_COMMENTS = "plot comments";
    public static final String PROP_PLOT_ID = "plot id";
    public static final String PROP_FONT_NAME_DISPLAY = "font (display)";
    public static final String PROP_FONT_NAME_PRINTING = "font (printing)";

    /**
     * Date-range keys, including whether the dates update automatically.
     */
    public static final String PROP_AUTO_UPDATE_DATES = "auto-update dates";
    public static final String PROP_START_DATE = "start date";
    public static final String PROP_END_DATE = "end date";

    /**
     * These two keys lack the PROP_ prefix but are plain string keys like the others.
     */
    public static final String TIMELINE_FONT = "timeline font";
    public static final String TIMELINE_CONFIG = "timeline configuration";

    /**
     * The on/off keys for grid lines are separate from the keys for their colors.
     */
    public static final String PROP_HORIZONTAL_LINES = "horizontal lines";
    public static final String PROP_VERTICAL_LINES = "vertical lines";
    public static final String PROP_HORIZONTAL_LINE_COLORS = "horizontal line colors";
    public static final String PROP_VERTICAL_LINE_COLORS = "vertical line colors";

    /**
     * Color and display-mode keys.
     */
    public static final String PROP_HISTOGRAM_COLOR = "histogram color";
    public static final String PROP_DELTA_CAPACITY_COLOR = "delta capacity color";
    public static final String PROP_GRAYSCALE_MODE = "grayscale mode";
    public static final String PROP_SHOW_DOWN_TIME = "show down time";
    public static final String PROP_SHOW_SLACK_TIME = "show slack time";
    public static final String PROP_FLAG_ASSIGNMENT_MODE = "flag assignment mode";

    /**
     * Row header keys: its font and whether it is rotated.
     */
    public static final String PROP_ROW_HEADER_FONT = "row header font";
    public static final String PROP_ROW_HEADER_ROTATE = "rotate row header";

    /**
     * Keys for the work timeline detail and which delay types are counted.
     */
    public static final String PROP_DETAILED_WORK_TIMELINE = "detailed work timeline";
    public static final String PROP_DELAY_TYPES_TO_COUNT = "delay types to count";

    /**
     * Keys for showing the calendar and the capacity layer.
     */
    public static final String PROP_DISPLAY_CALENDAR = "display calendar";
    public static final String PROP_SHOW_CAPACITY_LAYER = "show capacity layer";
}
