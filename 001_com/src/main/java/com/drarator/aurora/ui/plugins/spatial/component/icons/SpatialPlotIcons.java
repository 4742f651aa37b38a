/*
 * Static icons for the spatial plot's drag modes, each loaded once from an image resource when the
 * class is first used.
 */
package com.drarator.aurora.ui.plugins.spatial.component.icons;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icons for spatial plotting.
 */
public class SpatialPlotIcons
{
	public static final Icon DRAGGING_OFF = loadIcon("dragging_off.png");
	public static final ImageIcon DRAGGING_ON = loadIcon("dragging_on.png");
	public static final ImageIcon TEMPORAL_DRAG_ONLY = loadIcon("temporal_drag_only.png");
	public static final ImageIcon RESOURCE_DRAG_ONLY = loadIcon("resource_drag_only.png");
	public static final ImageIcon BATCH_DRAG_ON = loadIcon("batch_drag_on.png");

	/**
	 * Class.getResource resolves the bare file name relative to this class's package, so each
	 * image must sit beside this class on the classpath.
	 */
	private static ImageIcon loadIcon(String file)
	{
		return new ImageIcon(SpatialPlotIcons.class.getResource(file));
	}
}
