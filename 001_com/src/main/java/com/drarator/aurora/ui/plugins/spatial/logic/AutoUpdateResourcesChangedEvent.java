/*
 * Plot event with no data, which receivers can tell apart only by its type.
 */
package com.drarator.aurora.ui.plugins.spatial.logic;

import com.drarator.aurora.ui.plugins.plot.events.PlotEvent;

public class AutoUpdateResourcesChangedEvent implements PlotEvent{

	public AutoUpdateResourcesChangedEvent() {}

}
