/*
 * Holds icons as static fields, loaded from resources relative to this class through GuiUtil. Most
 * are loaded when the class initializes. ACTIVITY_ICON stays null until an instance is
 * constructed, because only the constructor's initIcons assigns it; SchedulingGui constructs one
 * inside its own constructor.
 */
package com.drarator.aurora.ui.view;

import javax.swing.Icon;

/**
 * Provides convenient access to gui images and functions.
 *
 */
public class SchedulingGuiUtil {
	// graphic objects
	public static Icon CALENDAR_ICON = createMultiImageIcon("icons/clock.png");
    
	public static Icon HOL_SET_ICON = loadIcon("icons/hol_set.gif");
	/**
	 * Null until the first SchedulingGuiUtil is constructed.
	 */
	public static Icon ACTIVITY_ICON;
    public static Icon ACTIVITY_INSTANCE_ICON = loadIcon("icons/activity-instance.gif");
    public static Icon COPY_ACTIVITY_ICON = loadIcon("icons/copy-activity.gif");
    public static Icon RESOURCE_ICON = loadIcon("icons/resource.gif");
    public static Icon RESOURCE_INSTANCE_ICON = loadIcon("icons/resource-instance.gif");
    public static Icon COPY_RESOURCE_ICON = loadIcon("icons/copy-resource.gif");
    public static Icon COPY_RESOURCE_INSTANCE_ICON = loadIcon("icons/copy-resource-instance.gif");
    public static Icon FLOW_ICON = createMultiImageIcon("icons/flow-grayed.png");
    public static Icon FLOW_INSTANCE_ICON = loadIcon("icons/flow-instance-grayed.gif");
    public static Icon LAYER_ICON = loadIcon("icons/layer-grayed.gif");
    public static Icon COPY_FLOW_INSTANCE_ICON = loadIcon("icons/copy-flow-instance.gif");
    public static Icon COPY_FLOW_ICON = loadIcon("icons/copy-flow.gif");
    public static Icon RESOURCE_SET_ICON = loadIcon("icons/resource-set.gif");
    public static Icon COPY_RESOURCE_SET_ICON = loadIcon("icons/copy-resource-set.gif");
    public static Icon CONSTRAINT_ICON = loadIcon("icons/constraint.gif");
    public static Icon ADD_ICON = createMultiImageIcon("icons/navigate_plus.png");
    public static Icon DELETE_ICON = createMultiImageIcon("icons/navigate_cross.png");
    public static Icon RED_DELETE_ICON = loadIcon("icons/red_delete.gif");
    public static Icon EDIT_ICON = loadIcon("icons/edit.gif");
    public static Icon REFRESH_ICON = loadIcon("icons/refresh.png");
    public static Icon REMOVE_ICON = createMultiImageIcon("icons/navigate_minus.png");
    public static Icon HIER_ICON = loadIcon("icons/hierarchy.gif");
    
	/**
	 * Creates a SchedulingGuiUtil and initializes the graphic objects loaded per instance.
	 */
	public SchedulingGuiUtil() {
	    initIcons();
	}

	protected void initIcons() {
	    // Instance code assigns a static field here, so every construction reloads it, and a
	    // subclass may override this method to change how it is loaded.
	    SchedulingGuiUtil.ACTIVITY_ICON = loadIcon("icons/activity.gif");
	}

	private static Icon loadIcon(String file) {
	    // Resolves the path against this class, so the icons are looked up next to
	    // SchedulingGuiUtil.
	    return GuiUtil.loadIcon(file, SchedulingGuiUtil.class);
	}
	/**
	 * Public, unlike loadIcon, so code outside this class can build icons from this class's
	 * resources.
	 */
	public static Icon createMultiImageIcon(String file) {
	    return GuiUtil.createMultiImageIcon(file, SchedulingGuiUtil.class);
    }
	
}
