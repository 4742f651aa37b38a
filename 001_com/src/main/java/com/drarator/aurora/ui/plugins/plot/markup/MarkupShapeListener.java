package com.drarator.aurora.ui.plugins.plot.markup;

/**
 * Indicates that this listener is interested in a markup shape's actions.
 */
public interface MarkupShapeListener {
    /** Notified whenever the control points of the shape have changed. */
    public void boundsChanged(MarkupShape shape);

    /**
     * Fired when drawing attributes such as colors or font change, as opposed to control points.
     */
    public void appearanceChanged(MarkupShape shape);
}
