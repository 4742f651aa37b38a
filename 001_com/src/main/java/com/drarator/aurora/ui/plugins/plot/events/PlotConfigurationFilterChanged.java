package com.drarator.aurora.ui.plugins.plot.events;

/**
 * Event indicating that a configuration filter has changed.
 */
public class PlotConfigurationFilterChanged implements PlotEvent {
}
