/*
 * Field-less plot-config event; its type alone carries the meaning.
 */
package com.drarator.aurora.ui.plugins.plot.events;

public class PlotRecalculateBoundsEvent
    implements PlotConfigEvent
{
}
