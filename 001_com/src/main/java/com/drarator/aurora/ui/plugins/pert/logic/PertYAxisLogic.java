/*
 * Maps y locations, each a section plus an offset within that section, to screen pixels and back
 * by stacking sections end to end. reinit measures each section's content span from its elements,
 * same-section constraint polylines and markup endpoints, then lays out the section starts. Screen
 * lookups grow a section in place when an offset falls outside it, re-stack the sections and post
 * a rescale event. All conversions share the per-section ranges in _sectionPositionMap and the
 * scale factor, so configureForPlugin must run before reinit, and reinit before screen lookups can
 * return anything but 0.
 */
package com.drarator.aurora.ui.plugins.pert.logic;

import com.google.common.base.Objects;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotElement;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.component.AbstractPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintElement;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintEntity;
import com.drarator.aurora.ui.plugins.plot.events.PlotConfigEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRescaleEvent;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.ScalingYAxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.ScreenRange;
import com.drarator.aurora.ui.plugins.plot.markup.MarkupShape;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionConfiguration;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor;

import java.awt.geom.Point2D;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PERT chart y-axis logic.  The main difficulty here is that the y-space is broken up into sections, and
 * each of those sections sizes itself based on the size of the UI components within it.  That is to say,
 * the size of the y content in each section is dictated by the UI components in the pert chart.
 *
 * The position of the y content in the plot coordinates is dictated by the starts of the various sections.
 */
public class PertYAxisLogic extends ScalingYAxisLogic<PertYAxisLocation> {

    private static final Logger LOGGER = LoggerFactory.getLogger(PertYAxisLogic.class);

    /**
     * Padding in unscaled units added above and below each section's content, and beyond an offset
     * that grows a section; an empty section is 2 * 15 = 30 units tall.
     */
    private static final int INTER_SECTION_BUFFER = 15;

    /**
     * Pixels per unscaled unit; every location-to-pixel conversion multiplies by it and every
     * pixel-to-location conversion divides by it.
     */
    private double _scale = 1;
    /**
     * Unscaled sum of all section sizes, set only by recalculateSectionStarts.
     */
    private double _size = 0;
    /**
     * Keyed by section descriptor, in the order getPositionRange first sees each section, which
     * within reinit is configuration order; getAxisLocation walks the entries in that order.
     */
    final private LinkedHashMap<PlotSectionDescriptor, PositionRange> _sectionPositionMap =
            new LinkedHashMap<PlotSectionDescriptor, PositionRange>();
    /**
     * Passed through to the rescale event posted when a lookup grows a section.
     */
    private boolean _updateImmediately = false;
    private PertPlotLogic _plotLogic;

    /**
     * Creates the axis logic, posting its events to the given handler.
     *
     * @param eventHandler
     */
    public PertYAxisLogic(PlotEventHandler eventHandler) {
        super(eventHandler);
    }

    @Override
    public void configureForPlugin(AbstractPlotPlugin abstractPlugin) {
        super.configureForPlugin(abstractPlugin);
        PertPlotPlugin plugin = (PertPlotPlugin) abstractPlugin;
        // reinit and both recalculations read the section configuration, included entities and
        // markup through this logic.
        _plotLogic = plugin.getPlotLogic();
    }

    /**
     * Clearing first drops sections no longer configured and restarts _index numbering; sizes must
     * be computed before starts because each start is the sum of the preceding sizes.
     */
    public void reinit() {
        _sectionPositionMap.clear();
        recalculateSectionSizes();
        recalculateSectionStarts();
    }

    /**
     * This returns the minimum of the axis, which is always 0.
     * @return
     */
    public double getMin() {
        return 0;
    }

    /**
     * This returns the unscaled total size of all sections.
     */
    public double getMax() {
        return _size;
    }

    @Override
    public int getScreenLocation(PertYAxisLocation location, boolean isStart) {
        return getScreenLocationWithResizeOption(location, true);
    }

    /**
     * Position within the section is offset minus the section's _minOffset; that is added to the
     * section start and scaled. E.g. _minOffset -15, start 100, offset 20 and scale 2 give
     * position 35 and pixel round(135 * 2) = 270. A null location or an unknown section yields 0.
     */
    protected int getScreenLocationWithResizeOption(PertYAxisLocation location,
                                                    boolean shouldResize) {
        if (location == null) {
            LOGGER.warn("location is null");
            return 0;
        }
        PlotSectionDescriptor section = location.getSection();

        final PositionRange positionRange = _sectionPositionMap.get(section);

        if (positionRange != null) {
            double position = -positionRange._minOffset + location.getOffset();

            boolean updatedSize = false;

            // Offset lies above the section's top: e.g. _minOffset 10, _size 50 and offset 4 give
            // position -6, so _minOffset becomes 4 - 15 = -11 and _size grows by 6 + 15 to 71.
            if (position < 0) {
                double oldOffset = positionRange._minOffset;
                double oldSize = positionRange._size;

                // expanding on the low side.  Need to extend offset and reduce intrinsic position
                // so that the stationary point continues to be controlled by the offset
                positionRange._minOffset = location.getOffset() - INTER_SECTION_BUFFER;
                positionRange._size += -position + INTER_SECTION_BUFFER;

                // the position relative to the start is now offset, because of the shift in the start location
                position = 0;

                updatedSize = true;

                LOGGER.trace("Extending section {}. Offset from {} to {}, size from {} to {}",
                        positionRange._index,
                        oldOffset, positionRange._minOffset, oldSize, positionRange._size);
            } else if (position > positionRange._size) {
                // expanding on the high side, just extend the size
                double oldSize = positionRange._size;
                // Extends past the offset by the buffer rather than exactly to it: size 50 and
                // position 60 give size 75.
                positionRange._size = position + INTER_SECTION_BUFFER;
                updatedSize = true;

                LOGGER.trace("Extending section {}, from size {} to {}",
                        positionRange._index, oldSize, positionRange._size);
            }

            // Growth moves every later section down, so starts are recomputed; the recursive call
            // passes false, so it only converts, using the updated range.
            if (shouldResize && updatedSize) {
                recalculateSectionStarts();

                // just the own size changed.  All locations before this are still the same, but this one needs to be
                // recalculated, which is why we have the extra flag.
                postEvent(new PlotNeedsRescaleEvent(PlotConfigEvent.WhichAxis.Y, _updateImmediately));

                return getScreenLocationWithResizeOption(location, false);
            }
            return (int) Math.round((positionRange._start + position) * _scale);
        }
        return 0;
    }

    /**
     * For each configured section, finds the min and max y of its elements (top to top plus
     * height), of the polyline points of constraints whose parent and child both sit in it, and of
     * markup endpoints placed in it, then pads both sides by the buffer. E.g. content from 40 to
     * 90 gives _minOffset 25 and _size 80. alreadyClassified is shared across all sections in the
     * loop.
     */
    private void recalculateSectionSizes() {
        PlotSectionConfiguration sectionConfig = _plotLogic.getConfiguration();

        Set<PlotEntity> alreadyClassified = new HashSet<PlotEntity>();

        int sectionCount = 0;

        for (PlotSectionDescriptor section : sectionConfig.getSections()) {
            double min = Double.POSITIVE_INFINITY;
            double max = Double.NEGATIVE_INFINITY;
            List<PlotEntity> sectionEntities = _plotLogic.getIncludedEntities(section, alreadyClassified);
            for (PlotEntity entity : sectionEntities) {
                PertPlotEntity pertEntity = (PertPlotEntity) entity;

                PertPlotElement element = pertEntity.getPlotElement(section);

                if (element != null) {

                    min = Math.min(_plotLogic.getAxisTop(element), min);
                    max = Math.max(_plotLogic.getAxisTop(element) + _plotLogic.getAxisHeight(element), max);

                    for (ConstraintEntity constraintEntity : pertEntity.getLinks()) {
                        for (ConstraintElement constraintElement : constraintEntity.getConstraintElements()) {
                            PertPlotElement parent = (PertPlotElement) constraintElement.getParent();
                            PertPlotElement child = (PertPlotElement) constraintElement.getChild();
                            // Sections are compared by identity here; constraints that cross
                            // sections add nothing to either section.
                            if (parent.getSection() == section &&
                                    child.getSection() == section) {
                                for (Point2D point : constraintElement.getPolylineCoords().getPoints()) {
                                    min = Math.min(point.getY(), min);
                                    max = Math.max(point.getY(), max);
                                }
                            }
                        }
                    }
                }
            }
            // need to check all the markup for intersections further down.
            for (MarkupShape shape : _plotLogic.getMarkupLogic().getMarkupShapes()) {
                PertYAxisLocation y1 = (PertYAxisLocation) shape.getY1();
                if (Objects.equal(y1.getSection(), section)) {
                    min = Math.min(y1.getOffset(), min);
                    max = Math.max(y1.getOffset(), max);
                }
                PertYAxisLocation y2 = (PertYAxisLocation) shape.getY2();
                if (Objects.equal(y2.getSection(), section)) {
                    min = Math.min(y2.getOffset(), min);
                    max = Math.max(y2.getOffset(), max);
                }
            }

            // A section with no content collapses to a zero span, which the padding below turns
            // into offset -15 and size 30.
            if (Double.isInfinite(min) || Double.isInfinite(max)) {
                min = 0;
                max = 0;
            }
            PositionRange positionRange = getPositionRange(section);
            positionRange._minOffset = min;
            positionRange._size = max - min;
            positionRange._minOffset -= INTER_SECTION_BUFFER;
            positionRange._size += 2 * INTER_SECTION_BUFFER;

            LOGGER.trace("section {}, min: {}, max: {}, offset: {}, size: {}",
                    sectionCount++, min, max, positionRange._minOffset,
                    positionRange._size);
        }
    }

    /**
     * Stacks sections in configuration order with no gap beyond each section's own padding: sizes
     * 30, 80 and 50 give starts 0, 30 and 110 and a total _size of 160.
     */
    private void recalculateSectionStarts() {
        PlotSectionConfiguration sectionConfig = _plotLogic.getConfiguration();
        double previousEnd = 0;
        int sectionCount = 0;
        for (PlotSectionDescriptor section : sectionConfig.getSections()) {
            PositionRange range = getPositionRange(section);
            range._start = previousEnd;
            previousEnd = range._start + range._size;
            LOGGER.trace("section {}, start: {}", sectionCount++, range._start);
        }
        _size = previousEnd;
    }

    /**
     * Creates an entry on first use with the empty-section defaults, so callers never get null;
     * _index is the entry's insertion position and is used only in log messages.
     */
    private PositionRange getPositionRange(PlotSectionDescriptor section) {
        PositionRange range = _sectionPositionMap.get(section);
        if (range == null) {
            range = new PositionRange();
            range._index = _sectionPositionMap.size();
            range._size = 2 * INTER_SECTION_BUFFER;
            range._minOffset = 0;
            range._start = 0;
            _sectionPositionMap.put(section, range);
        }
        return range;
    }

    @Override
    public ScreenRange getScreenRange(PertYAxisLocation location) {
        return new ScreenRange(getScreenLocation(location), 0);
    }

    /**
     * Inverse of the screen conversion: pixel to unscaled position, minus the section start, plus
     * _minOffset. With start 100, _minOffset -15 and scale 2, pixel 270 gives 135 - 100 - 15 = 20.
     * An unknown or null section gives the unscaled pixel alone.
     */
    public double getRelativeAxisLocation(int py, PlotSectionDescriptor section) {
        final PositionRange range = _sectionPositionMap.get(section);
        if (range == null) {
            return py / _scale;
        }
        return py / _scale - range._start + range._minOffset;
    }

    public double getSectionStart(PlotSectionDescriptor section) {
        final PositionRange range = _sectionPositionMap.get(section);
        return range == null ? 0 : range._start;
    }

    public double getSectionMinOffset(PlotSectionDescriptor section) {
        final PositionRange range = _sectionPositionMap.get(section);
        return range == null ? 0 : range._minOffset;
    }

    /**
     * Offset at the section's bottom edge, padding included.
     */
    public double getSectionMaxOffset(PlotSectionDescriptor section) {
        final PositionRange range = _sectionPositionMap.get(section);
        return range == null ? 0 : range._size + range._minOffset;
    }

    public double getSectionSize(PlotSectionDescriptor section) {
        final PositionRange range = _sectionPositionMap.get(section);
        return range == null ? 0 : range._size;
    }

    /**
     * Returns the location in the first section ending below the given pixel.  Past the last section,
     * the last section is used; with no sections, the section is null.
     * @param py
     * @return
     */
    @Override
    public PertYAxisLocation getAxisLocation(int py) {
        PlotSectionDescriptor section = null;
        for (Map.Entry<PlotSectionDescriptor, PositionRange> entry : _sectionPositionMap.entrySet()) {
            section = entry.getKey();
            PositionRange range = entry.getValue();
            // Compared in pixels with the same rounding getScreenLocation uses.
            int endPx = (int) Math.round((range._start + range._size) * _scale);
            if (py < endPx) {
                double offset = getRelativeAxisLocation(py, section);
                return new PertYAxisLocation(section, offset);
            }
        }
        // py is past every section's end: the loop left section at the last entry, or null when
        // the map is empty.
        return new PertYAxisLocation(section, getRelativeAxisLocation(py, section));
    }

    @Override
    public PertYAxisLocation getAxisLocationFromOffset(PertYAxisLocation location, Object rawOffset) {
        final PertYAxisLocation axisOffset = ((PertYAxisLocation) rawOffset);
        final int y1 = getScreenLocation(location);
        // Steps from the base location by the offset converted to pixels and resolves the result,
        // so the new location may fall in a different section; only the offset of rawOffset is
        // used, not its section.
        final int y2 = (int) Math.round(y1 + (axisOffset).getOffset() * _scale);
        return getAxisLocation(y2);
    }

    @Override
    public Object getAxisOffset(PertYAxisLocation location1, PertYAxisLocation location2) {
        // The section is null because the difference can span several sections.
        return new PertYAxisLocation(null, getRawOffset(location1, location2));
    }

    public double getRawOffset(PertYAxisLocation location1, PertYAxisLocation location2) {
        final int y1 = getScreenLocation(location1);
        final int y2 = getScreenLocation(location2);
        // Measured through pixels, so it includes the padding of any sections between the two
        // locations and carries pixel rounding; both lookups may also grow their sections.
        return (y2 - y1) / _scale;
    }

    @Override
    public int getSize() {
        return (int) Math.round(_size * _scale);
    }

    @Override
    public void changeScale(double percent) {
        // Relative change: 0.5 halves the current scale.
        _scale *= percent;

        // intentionally does not post a rescale event here.
    }

    @Override
    public boolean isValidLocation(PertYAxisLocation location) {
        return _sectionPositionMap.containsKey(location.getSection());
    }

    @Override
    public double getScale() {
        return _scale;
    }

    @Override
    public void setScale(double scale) {
        // Either infinity becomes the largest finite double.
        if (Double.isInfinite(scale)) {
            scale = Double.MAX_VALUE;
        }
        _scale = scale;
        // Posts an immediate rescale, where changeScale posts nothing.
        postEvent(new PlotNeedsRescaleEvent(PlotConfigEvent.WhichAxis.Y, true));
    }

    /**
     * _start is the unscaled top of the section on the axis, _size its padded height, and
     * _minOffset the section offset that maps to _start.
     */
    private static class PositionRange {
        private int _index;
        public double _start;
        public double _size;
        public double _minOffset;
    }

    public void setUpdateImmediately(boolean updateImmediately) {
        _updateImmediately = updateImmediately;
    }

    @Override
    public PlotConfigEvent.WhichAxis getWhichAxis() {
        return PlotConfigEvent.WhichAxis.Y;
    }
}
