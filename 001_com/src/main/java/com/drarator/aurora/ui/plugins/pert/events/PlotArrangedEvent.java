package com.drarator.aurora.ui.plugins.pert.events;

import com.drarator.aurora.ui.plugins.plot.events.PlotConfigEvent;

/**
 * Occurs when the elements are arranged on the plot.
 */
public class PlotArrangedEvent implements PlotConfigEvent {}
