package com.drarator.aurora.ui.plugins.plot.events;

/**
 * Shown labels have changed.
 */
public class PlotLabelsEvent implements PlotConfigEvent {

}
