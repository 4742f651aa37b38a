package com.drarator.aurora.ui.plugins.plot.logic;

import com.drarator.aurora.ui.plugins.plot.component.AbstractPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.events.PlotConfigEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;

/**
 * Classes extending <tt>AxisLogic</tt> contain the business logic for a
 * Cartesian axis. There is one <tt>AxisLogic</tt> instance for the X axis and one
 * for the Y axis.
 *
 *         <p>
 *         <i>This object needs to be closed with <tt>closing()</tt> when it is
 *         going away, which detaches it from its <tt>PlotEventHandler</tt>.</i>
 */
public abstract class AxisLogic <T> {
    /**
     * Width of the visible viewport in pixels; only stored here, subclasses decide how it is used.
     */
    protected int _viewportSize;
    protected boolean _aspectRatioLocked;
    /**
     * The logic for the other axis, consulted when the aspect ratio is locked; null until
     * setPerpendicularLogic is called.
     */
    protected AxisLogic <?> _perpendicularLogic;

    private final PlotEventHandler _eventHandler;

    /**
     * Registers this instance with the handler as soon as it is built, so a subclass can receive
     * events before its own constructor has finished.
     */
    public AxisLogic(PlotEventHandler eventHandler) {
        _eventHandler = eventHandler;
        // Passing this from the constructor means the handler holds a reference until closing or
        // detach is called; forgetting either keeps the logic alive and listening.
        _eventHandler.attachListeners(this);
    }

    /**
     * Returns the <tt>PlotEventHandler</tt> for this <tt>AxisLogic</tt>
     */
    public PlotEventHandler getEventHandler() {
        return _eventHandler;
    }


    /**
     * Determines where an axis location lies on the screen and reports it as a
     * pixel number.
     *
     * @param location A location on this axis.
     *
     * @return The location on the screen, relative to the edge of the plot.
     */
    public int getScreenLocation(T location) {
        // Defaults to preferring the bottom edge when a location maps to more than one pixel.
        return getScreenLocation(location, true);
    }

    /**
     * Determines where an axis location lies on the screen and reports it as a
     * pixel number.
     *
     * @param location A location on this axis.
     * @param preferBelow Whether the return value should be as close to the bottom
     * of the screen as possible.
     *
     * @return The location on the screen, relative to the edge of the plot.
     */
    public abstract int getScreenLocation(T location, boolean preferBelow);

    /**
     * Determines where an axis location lies on the screen and reports it as a
     * range of pixel numbers.
     *
     * <p> Normally, the start and end points will be the same (and will
     *     be ints). However, for <tt>TemporalAxisLogic</tt> if timelines
     *     are collapsed, they will be different.
     *
     * @param location A location on this axis.
     *
     * @return The location on the screen, relative to the edge of the plot.
     */
    public abstract ScreenRange getScreenRange(T location);

    /**
     * Determines where a pixel location lies on the axis.
     *
     * @param location The location on the screen, relative to the edge of
     * the plot.
     *
     * @return The axis location
     */
    public abstract T getAxisLocation(int location);

    /**
     * Converts a screen offset into a coordinate offset from the starting point.
     *
     * @param startPoint The starting point to offset from
     * @param offset The offset
     * @return the non-screen offset (returns <tt>T</tt> really as far as the <tt>PlotDisplayLogic</tt> is
     * concerned, but the type here cannot be pinned down.
     */
    public abstract T getAxisLocationFromOffset(T startPoint, Object offset);

    /**
     * Computes the offset between two axis locations.
     *
     * @param startPoint The starting point of the offset
     * @param offset The end point of the offset
     * @return the offset
     */
    public abstract Object getAxisOffset(T startPoint, T offset);

    /**
     * Returns the size of the axis' plotting area (in screen coordinates).
     *
     * @return the size, in pixels, of the axis.
     */
    public abstract int getSize();

    /**
     * Changes the scale of the associated axis.
     *
     * @param delta the amount by which to change the scale.
     */
    public abstract void changeScale(double delta);

    /**
     * @return which axis contains this axis logic.
     */
    public abstract PlotConfigEvent.WhichAxis getWhichAxis();

    /**
     * No range check is made, so a negative or zero size is stored as given.
     */
    public void setViewportSize(int size) {
        _viewportSize = size;
    }

    public int getViewportSize() {
        return _viewportSize;
    }

    /**
     * Sets this class's perpendicular logic.
     *
     * @param other The axis logic
     */
    public void setPerpendicularLogic(AxisLogic<?> other) {
        _perpendicularLogic = other;
    }

    /**
     * @return the perpendicular logic set with <tt>setPerpendicularLogic()</tt>
     */
    public AxisLogic<?> getPerpendicularLogic() {
        return _perpendicularLogic;
    }

    /**
     * Sets whether or not aspect ratio should be locked, overwriting any
     * existing setting.
     *
     * @param locked Whether or not to lock the aspect ratio
     */
    public void setAspectRatioLocked(boolean locked) {
        _aspectRatioLocked = locked;
    }

    /**
     * Says whether the aspect ratio is locked. Returns <tt>false</tt> if
     * <tt>setAspectRatioLocked()</tt> has not been called.
     *
     * @return if the aspect ratio is locked.
     */
    public boolean isAspectRatioLocked() {
        return _aspectRatioLocked;
    }

    /**
     *
     * @param location The location to be validated
     * @return if the location is valid in this <tt>AxisLogic</tt>
     */
    public abstract boolean isValidLocation(T location);


    /**
     * Translates a location between the axes when the aspect ratio is locked.
     * The base implementation returns <tt>null</tt>.
     *
     * @param location The location
     * @return the translated location in this <tt>AxisLogic</tt>'s axis
     */
    public T translateLocation(T location) {
        // Null means no translation exists; callers must handle it unless a subclass overrides
        // this.
        return null;
    }

    /**
     * Does what needs doing when this class shall no longer be used.
     *
     */
    public void closing() {
        // Same effect as detach; calling either more than once leaves it up to the handler what
        // happens.
        _eventHandler.detachListeners(this);
    }

    /**
     * Wrapper to post an event to this axis logic's <tt>PlotEventHandler</tt>.
     *
     * @param ev The event to post.
     */
    public void postEvent(PlotEvent ev) {
        // Events go through the shared handler, so listeners of both axes may see them.
        _eventHandler.postEvent(ev);
    }

    /**
     * Detaches this <tt>AxisLogic</tt> from the listeners of its
     * <tt>_eventHandler</tt>.
     */
    public void detach() {
        _eventHandler.detachListeners(this);
    }

    /**
     * Configures this <tt>AxisLogic</tt> for a plot plugin. Derived classes
     * should override.
     *
     * @param plugin The plugin
     */
    public void configureForPlugin(AbstractPlotPlugin plugin) {}

    /**
     * Deconfigures this <tt>AxisLogic</tt> for a plot plugin. Derived classes
     * should override.
     *
     * @param plugin The plugin
     */
    public void deconfigureForPlugin(AbstractPlotPlugin plugin) {}

}
