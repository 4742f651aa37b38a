/*
 * Marker event with no data; dispatch relies only on its class.
 */
package com.drarator.aurora.ui.plugins.plot.events;

public class PlotNeedsEntityResetEvent implements PlotEvent {

}
