/*
 * Defines the string keys that name per-item plot settings: colors in normal, selected, snapshot
 * and context states, label font, size and rotation, date offsets, transparency, summary bar
 * colors, and the items or functions placed above, below, before, after or inside an item.
 * Rotation alone also has a fixed set of allowed values, which are exposed as a list.
 */
package com.drarator.aurora.ui.plugins.plot.config;

import java.util.Arrays;
import java.util.List;

public interface PlotItemProperty {

    /**
     * Color keys; the plain, context and snapshot variants are each keyed separately.
     */
    public static final String PROP_COLOR = "color";
    public static final String PROP_COLOR_FUNCTION = "color function";
    public static final String PROP_BORDER_COLOR = "border color";
    public static final String PROP_SELECTED_COLOR = "selected color";
    public static final String PROP_FILL_COLOR = "fill color";
    public static final String PROP_SNAPSHOT_COLOR = "snapshot color";
    public static final String PROP_CONTEXT_FILL_COLOR = "context fill color";
    public static final String PROP_CONTEXT_BORDER_COLOR = "context border color";
    public static final String PROP_CONTEXT_SELECTED_COLOR = "context selected color";
    public static final String PROP_CONTEXT_TEXT_COLOR = "context text color";
    /**
     * The value is just "font", not "label font", so lookups must use this exact string.
     */
    public static final String PROP_LABEL_FONT = "font";
    public static final String PROP_VERTICAL_OFFSET = "vertical offset";
    public static final String PROP_SYMBOL_DEFINITION = "symbol definition";
    /**
     * Keys for shifting an item's start and end dates.
     */
    public static final String PROP_START_OFFSET = "start date offset";
    public static final String PROP_END_OFFSET = "end date offset";
    public static final String PROP_TEXT_SIZE = "text size";
    public static final String PROP_TEXT_COLOR = "text color";
    /**
     * Key whose value is expected to be one of the three constants below.
     */
    public static final String PROP_ROTATE_LABELS = "rotate labels";
    public static final String PROP_VALUE_ROTATE_LABELS_NEVER = "never";
    public static final String PROP_VALUE_ROTATE_LABELS_ALWAYS = "always";
    public static final String PROP_VALUE_ROTATE_LABELS_AS_NEEDED = "as needed";
    /**
     * Arrays.asList gives a fixed-size list shared by all users of the interface: elements can be
     * replaced with set, but add or remove throws UnsupportedOperationException.
     */
    public static final List<String> ROTATE_LABELS_PROP_VALUES =
            Arrays.asList(PROP_VALUE_ROTATE_LABELS_NEVER, PROP_VALUE_ROTATE_LABELS_ALWAYS, PROP_VALUE_ROTATE_LABELS_AS_NEEDED);
    public static final String PROP_DRAW_LABELS_PER_BOX = "draw labels per box";
    public static final String PROP_STRIKEOUT_TEXT = "strikeout text";
    /**
     * Transparency keys for the fill and for snapshots.
     */
    public static final String PROP_FILL_ALPHA = "fill alpha";
    public static final String PROP_SNAPSHOT_ALPHA = "snapshot alpha";
    public static final String PROP_SUMMARY_COLOR = "summary bar color";
    public static final String PROP_CONDITIONAL_SUMMARY_COLOR = "conditional summary bar color";

    /**
     * Keys for labels: lists of items in each position around an item, and a function for each of
     * the same five positions.
     */
    public static final String PROP_LABEL_FUNCTIONS = "label functions";
    public static final String PROP_ABOVE_ITEMS = "above items";
    public static final String PROP_BELOW_ITEMS = "below items";
    public static final String PROP_BEFORE_ITEMS = "before items";
    public static final String PROP_AFTER_ITEMS = "after items";
    public static final String PROP_INSIDE_ITEMS = "inside items";
    public static final String PROP_BEFORE_FUNCTION = "before function";
    public static final String PROP_AFTER_FUNCTION = "after function";
    public static final String PROP_ABOVE_FUNCTION = "above function";
    public static final String PROP_BELOW_FUNCTION = "below function";
    public static final String PROP_INSIDE_FUNCTION = "inside function";

    /**
     * Continuity and facility keys for activities.
     */
    public static final String PROP_CONTINUOUS_WITH_SINGLE_ACTIVITY = "continuous with single activity";
    public static final String PROP_CONTINUOUS_WITH_ALL_NEIGHBORS = "continuous with all neighbors";
    public static final String PROP_USE_FACILITY_FROM_THIS_ACTIVITY = "use facility from this activity";
}
