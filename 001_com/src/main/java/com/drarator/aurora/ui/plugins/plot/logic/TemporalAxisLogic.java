package com.drarator.aurora.ui.plugins.plot.logic;

import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.events.PlotAxisLogicChangedEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotConfigEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.util.Duration;

import java.util.Calendar;
import java.util.Date;

/**
 * Axis logic for a time axis: maps dates linearly to pixels with a {@link TemporalScale}. The
 * axis runs from the "start date" to the "end date" of the plot definition, with a pixel buffer
 * before the start and after the end.
 */
public class TemporalAxisLogic extends AxisLogic<Date> {

    private final PlotDisplayLogic _displayLogic;
    private TemporalScale _scale;
    /** The scale given at construction, restored by restoreOriginalScale. */
    private final TemporalScale _originalScale;
    private int _leftBuffer;
    private int _rightBuffer;
    private boolean _updateImmediately;

    /**
     * Pixel positions for which getVisibleRectStart/End last computed a date; -1 when there is
     * no cached value. Subclasses reset them when their mapping changes.
     */
    protected int _visibleRectStart = -1;
    protected int _visibleRectEnd = -1;
    private Date _visibleRectStartDate;
    private Date _visibleRectEndDate;

    public TemporalAxisLogic(PlotDisplayLogic displayLogic, TemporalScale scale, PlotEventHandler eventHandler) {
        super(eventHandler);
        _displayLogic = displayLogic;
        _scale = scale;
        _originalScale = scale;
    }

    public PlotDisplayLogic getDisplayLogic() {
        return _displayLogic;
    }

    /**
     * The first date of the axis, from the plot definition's "start date"; the current time if
     * the definition has none.
     */
    public Date getStartDate() {
        return getDefinitionDate("start date");
    }

    /**
     * The last date of the axis, from the plot definition's "end date"; the current time if the
     * definition has none.
     */
    public Date getEndDate() {
        return getDefinitionDate("end date");
    }

    private Date getDefinitionDate(String property) {
        PlotDefinition plotDef = _displayLogic == null ? null : _displayLogic.getPlotDefinition();
        Object value = plotDef == null ? null : plotDef.getProperty(property);
        if (value instanceof Calendar) {
            return ((Calendar)value).getTime();
        } else if (value instanceof Date) {
            return (Date)value;
        }
        // A missing or other-typed property yields a new current time on every call. With neither
        // date set, the span is near zero and the axis is about as wide as its buffers.
        return new Date();
    }

    public TemporalScale getScale() {
        return _scale;
    }

    /**
     * Sets the scale and tells the plot that the x axis changed.
     */
    public void setScale(TemporalScale scale) {
        if (scale == null || scale.equals(_scale)) {
            // A null scale is ignored. An equal scale is stored without clearing the visible
            // rectangle cache or posting an event.
            _scale = scale == null ? _scale : scale;
            return;
        }
        _scale = scale;
        // Resetting the cached pixels makes getVisibleRectStart/End recompute their dates under
        // the new scale.
        _visibleRectStart = -1;
        _visibleRectEnd = -1;
        postEvent(new PlotAxisLogicChangedEvent(PlotConfigEvent.WhichAxis.X, _updateImmediately));
    }

    public void restoreOriginalScale() {
        setScale(_originalScale);
    }

    /**
     * Whether axis change events are to be processed at once rather than batched.
     */
    public void setUpdateImmediately(boolean updateImmediately) {
        _updateImmediately = updateImmediately;
    }

    public int getLeftBuffer() {
        return _leftBuffer;
    }

    public void setLeftBuffer(int leftBuffer) {
        _leftBuffer = leftBuffer;
    }

    public int getRightBuffer() {
        return _rightBuffer;
    }

    public void setRightBuffer(int rightBuffer) {
        _rightBuffer = rightBuffer;
    }

    @Override
    public int getScreenLocation(Date location, boolean preferBelow) {
        long millis = location.getTime() - getStartDate().getTime();
        // Dates before the start date land in the left buffer or at negative pixels.
        return getLeftBuffer() + (int)Math.round(_scale.toPixels(millis));
    }

    @Override
    public ScreenRange getScreenRange(Date location) {
        // A date is a point, so the range has zero width.
        return new ScreenRange(getScreenLocation(location, true), 0);
    }

    @Override
    public Date getAxisLocation(int location) {
        // This is the inverse of getScreenLocation: with a left buffer of 20, pixel 20 maps to the
        // start date.
        Duration offset = _scale.toDuration(location - getLeftBuffer());
        return new Date(getStartDate().getTime() + offset.toMillis());
    }

    /**
     * The offset is a {@link Duration} or a number of milliseconds.
     */
    @Override
    public Date getAxisLocationFromOffset(Date startPoint, Object offset) {
        // Any other offset type throws ClassCastException, and a null offset throws
        // NullPointerException.
        long millis = offset instanceof Duration ? ((Duration)offset).toMillis() : ((Number)offset).longValue();
        return new Date(startPoint.getTime() + millis);
    }

    /**
     * Returns the {@link Duration} from the start point to the end point.
     */
    @Override
    public Object getAxisOffset(Date startPoint, Date endPoint) {
        return Duration.millis(endPoint.getTime() - startPoint.getTime());
    }

    /**
     * The width of the axis: both buffers plus the pixels from start to end date.
     */
    @Override
    public int getSize() {
        long span = getEndDate().getTime() - getStartDate().getTime();
        // A span below zero counts as zero, and the pixels are rounded up so the end date fits:
        // buffers of 10 and 10 with 2.3 pixels of span give 23.
        return getLeftBuffer() + (int)Math.ceil(_scale.toPixels(Math.max(0L, span))) + getRightBuffer();
    }

    /**
     * Multiplies the pixels per time unit by the factor (a factor of 2 zooms in twice).
     */
    @Override
    public void changeScale(double delta) {
        // Zero and negative factors are ignored.
        if (delta > 0) {
            setScale(_scale.zoomInBy(delta));
        }
    }

    @Override
    public PlotConfigEvent.WhichAxis getWhichAxis() {
        return PlotConfigEvent.WhichAxis.X;
    }

    @Override
    public boolean isValidLocation(Date location) {
        return location != null;
    }

    /**
     * The date at the left edge of a visible rectangle starting at the given pixel; cached for
     * the last pixel asked.
     */
    public Date getVisibleRectStart(int x) {
        // Only the last pixel asked is remembered; a different pixel recomputes and replaces the
        // cached date.
        if (x != _visibleRectStart || _visibleRectStartDate == null) {
            _visibleRectStart = x;
            _visibleRectStartDate = getAxisLocation(x);
        }
        return _visibleRectStartDate;
    }

    /**
     * The date at the right edge of a visible rectangle ending at the given pixel; cached for the
     * last pixel asked.
     */
    public Date getVisibleRectEnd(int x) {
        if (x != _visibleRectEnd || _visibleRectEndDate == null) {
            _visibleRectEnd = x;
            _visibleRectEndDate = getAxisLocation(x);
        }
        return _visibleRectEndDate;
    }
}
