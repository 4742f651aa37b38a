package com.drarator.aurora.domain.temporal.gui;

import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.SchedulingGuiUtil;

import javax.swing.Icon;

/** Central access point for commonly used GUI utilities */
public class TemporalGuiUtil extends SchedulingGuiUtil
{

    /** Program icon */
    public static final Icon PROGRAM_ICON = loadIcon("icons/program.gif");

    @Override
    protected void initIcons() {
        // Calls the superclass first, then replaces the three activity icons with this domain's
        // versions.
        super.initIcons();
        ACTIVITY_ICON = loadIcon("icons/activity.gif");
        ACTIVITY_INSTANCE_ICON = loadIcon("icons/activity_instance.gif");
        COPY_ACTIVITY_ICON = loadIcon("icons/activity_copy.gif");
    }

    /**
     * Loads the icon with the given filename.
     * 
     * @param file filename of icon (relative to this class)
     * @return icon from file
     */
    public static Icon loadIcon(String file)
    {
        // Paths are resolved relative to this class, not to GuiUtil.
        return GuiUtil.loadIcon(file, TemporalGuiUtil.class);
    }
}
