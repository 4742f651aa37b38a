/*
 * Model event type for events that carry one PlotEntity.
 */
package com.drarator.aurora.ui.plugins.plot.events;

import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;

public interface PlotEntityEvent extends PlotModelEvent {

	PlotEntity getEntity();

}
