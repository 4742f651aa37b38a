/*
 * Field-less plot-model event; its type alone carries the meaning.
 */
package com.drarator.aurora.ui.plugins.plot.events;

public class RemoveAllPlotElementsEvent
    implements PlotModelEvent
{
}
