/*
 * Marker subtype of PlotEvent shared by element and entity events.
 */
package com.drarator.aurora.ui.plugins.plot.events;

public interface PlotModelEvent extends PlotEvent {

}
