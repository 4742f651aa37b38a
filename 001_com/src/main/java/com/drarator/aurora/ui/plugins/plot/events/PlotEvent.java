/*
 * Root marker type; PlotEventHandler dispatches and batches only its subtypes.
 */
package com.drarator.aurora.ui.plugins.plot.events;

public interface PlotEvent {

}
