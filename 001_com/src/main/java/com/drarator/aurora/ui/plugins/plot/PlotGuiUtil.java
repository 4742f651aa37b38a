/*
 * Holds the plot plugin's shared icons as public constants, each built once when the class is
 * first initialised, in declaration order. Every constant goes through one of two private helpers,
 * which forward the resource path together with PlotGuiUtil.class to the GuiUtil method of the
 * same name; the helpers differ only in which GuiUtil method they call.
 */
package com.drarator.aurora.ui.plugins.plot;

import com.drarator.aurora.ui.view.GuiUtil;

import javax.swing.Icon;

public class PlotGuiUtil {
	
	/**
	 * Calling helpers declared at the bottom is fine during static initialisation because they
	 * read no fields of this class; createMultiImageIcon and loadIcon constants are mixed freely
	 * through the list.
	 */
	public static final Icon ARRANGE_ICON = createMultiImageIcon("icons/branch.png");

	/**
	 * The resource path contains a space and is handed to GuiUtil exactly as written.
	 */
	public static final Icon TWO_WAY_TOGGLE_ICON = loadIcon("icons/two-way toggle2.png");
	
	/**
	 * The same file backs both FIT_TO_SIZE_ICON and ZOOM_FULL_ICON, built once through each
	 * helper.
	 */
	public static final Icon FIT_TO_SIZE_ICON = createMultiImageIcon("icons/fit_to_size.png"); 
	public static final Icon ZOOM_FULL_ICON = loadIcon("icons/fit_to_size.png"); 

	public static final Icon LOCATE_ICON = createMultiImageIcon("icons/find.png");
	public static final Icon CARABINER_ICON = createMultiImageIcon("icons/carabiner.png");
	public static final Icon CARABINER_FIND_ICON = loadIcon("icons/carabiner-find.png");
	public static final Icon EDIT_ICON = createMultiImageIcon("icons/edit.png");
	public static final Icon FORM_ICON = createMultiImageIcon("icons/form_blue.png");
	public static final Icon VIEW_1_1_ICON = createMultiImageIcon("icons/view_1_1.png");

	public static final Icon PALETTE_ICON = createMultiImageIcon("icons/palette.png");

	/**
	 * The arrow icons are GIF files, read through loadIcon like the PNG ones.
	 */
	public static final Icon UP_ARROW_ICON = loadIcon("icons/up_arrow_icon.gif");
	public static final Icon UP_ARROW_SMALL_ICON = loadIcon("icons/up_arrow_small_icon.gif");
	public static final Icon DOWN_ARROW_ICON = loadIcon("icons/down_arrow_icon.gif");
	public static final Icon DOWN_ARROW_SMALL_ICON = loadIcon("icons/down_arrow_small_icon.gif");
	public static final Icon RIGHT_ARROW_ICON = loadIcon("icons/right_arrow_icon.gif");
	public static final Icon LEFT_ARROW_ICON = loadIcon("icons/left_arrow_icon.gif");
    
	public static final Icon SORT_ICON = createMultiImageIcon("icons/navigate_down2.png");

	public static final Icon GRANULARITY_ICON = createMultiImageIcon("icons/box.png");
	public static final Icon RESET_DATES_ICON = createMultiImageIcon("icons/clock.png");
	public static final Icon COMPARE_ICON = loadIcon("icons/elements1.png");

	public static final Icon CHART_ICON = createMultiImageIcon("icons/chart.png");
	public static final Icon HIGHLIGHT_ICON = createMultiImageIcon("icons/flag_yellow.png");

	public static final Icon ELEMENT_NEW_ICON = loadIcon("icons/element_new.png");
	public static final Icon ELEMENT_DELETE_ICON = loadIcon("icons/element_delete.png");
	public static final Icon ELEMENT_SELECTION_ICON = loadIcon("icons/element_selection.png");
	public static final Icon ELEMENT_COPY_ICON = loadIcon("icons/element_copy.png");
	public static final Icon ELEMENT_UP_ICON = loadIcon("icons/element_up.png");
	public static final Icon ELEMENT_DOWN_ICON = loadIcon("icons/element_down.png");

	public static final Icon LABEL_ICON = createMultiImageIcon("icons/label_config3.png"); 
	
	public static final Icon DATA_ICON = createMultiImageIcon("icons/data.png"); 
	public static final Icon MONITOR_ICON = createMultiImageIcon("icons/monitor.png"); 
    
    public static final Icon CUBES_ICON = loadIcon("icons/cubes_blue.png");
    public static final Icon LOCK_ICON=createMultiImageIcon("icons/lock.png");
    public static final Icon DATE_TIME_ICON=createMultiImageIcon("icons/date-time.png");    
    /**
     * COLUMN_PREFERENCES, LOGIC_OR, CONSTRAINT_CONFIG and PRECISE_SCALE hold Icons too, though
     * their names lack the _ICON suffix.
     */
    public static final Icon COLUMN_PREFERENCES=createMultiImageIcon("icons/column_preferences.png");        
    public static final Icon LOGIC_OR = createMultiImageIcon("icons/logic_or.png");
    public static final Icon STAR_ICON = createMultiImageIcon("icons/star_yellow.png");
    public static final Icon BLUE_STAR_ICON = createMultiImageIcon("icons/star_blue.png");

    public static final Icon TOP_PANE_ICON = loadIcon("icons/top_pane.png");
    public static final Icon BOTTOM_PANE_ICON = loadIcon("icons/bottom_pane.png");
    public static final Icon LEFT_PANE_ICON = loadIcon("icons/left_pane.png");
    public static final Icon RIGHT_PANE_ICON = loadIcon("icons/right_pane.png");

    public static final Icon LINK_TIME_ICON = createMultiImageIcon("icons/link-time.png");
    public static final Icon LINK_SELECTION_ICON = createMultiImageIcon("icons/link-selection.png");
    public static final Icon LINK_PALETTE_ICON = createMultiImageIcon("icons/link-palette.png");
    public static final Icon PALETTE_PREFERENCES_ICON = createMultiImageIcon("icons/palette_preferences.png");
    public static final Icon LINK_ICON = loadIcon("icons/link.png");
    public static final Icon CONSTRAINT_CONFIG = loadIcon("icons/link_config5.png");

    public static final Icon COLLAPSE_ICON = loadIcon("icons/collapse.png");
    public static final Icon COMPRESS_ICON = loadIcon("icons/compress.png");
    public static final Icon EXCHANGE_ICON = createMultiImageIcon("icons/exchange.png");
    public static final Icon PRECISE_SCALE = loadIcon("icons/precise_scale4.png");
    
    
    
    /**
     * Whatever GuiUtil.loadIcon returns for the path, including for a file it cannot find, is what
     * the constant holds.
     */
    private static Icon loadIcon(String file) {
    	return GuiUtil.loadIcon(file, PlotGuiUtil.class);
    }
    
    /**
     * Same shape as loadIcon but builds the icon through GuiUtil.createMultiImageIcon.
     */
    private static Icon createMultiImageIcon( String file) {
    	return GuiUtil.createMultiImageIcon(file, PlotGuiUtil.class);
    }
}
