package com.drarator.boeing.ui.plugins.barchart.logic;

import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.events.PlotConfigEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.ScreenRange;

import java.awt.Rectangle;

/**
 * Logic of a panel that holds only markup (e.g. the header beside a barchart): it has no entities
 * and no display logic, and both axes are plain pixel axes, so markup is stored in pixels. An axis
 * takes its size from the associated axis of another plot when one is given, otherwise from the
 * size set here.
 */
public class MarkupOnlyPlotLogic extends PlotLogic {

	/**
	 * An axis whose locations are pixels.
	 */
	public static class PixelAxisLogic extends AxisLogic<Integer> {
		private final PlotConfigEvent.WhichAxis _whichAxis;
		private final AxisLogic<?> _associatedLogic;
		/**
		 * Used only when no associated logic is given; otherwise getSize ignores it.
		 */
		private int _size;

		public PixelAxisLogic(PlotConfigEvent.WhichAxis whichAxis, int size, AxisLogic<?> associatedLogic,
				PlotEventHandler eventHandler) {
			super(eventHandler);
			_whichAxis = whichAxis;
			_size = size;
			_associatedLogic = associatedLogic;
		}

		public void setSize(int size) {
			_size = size;
		}

		@Override
		public int getSize() {
			return _associatedLogic != null ? _associatedLogic.getSize() : _size;
		}

		@Override
		public int getScreenLocation(Integer location, boolean preferBelow) {
			// A location is its own screen pixel, and null maps to pixel 0.
			return location == null ? 0 : location.intValue();
		}

		@Override
		public ScreenRange getScreenRange(Integer location) {
			return new ScreenRange(getScreenLocation(location, true), 0);
		}

		@Override
		public Integer getAxisLocation(int location) {
			return Integer.valueOf(location);
		}

		/**
		 * The offset is a number of pixels.
		 */
		@Override
		public Integer getAxisLocationFromOffset(Integer startPoint, Object offset) {
			int start = startPoint == null ? 0 : startPoint.intValue();
			// An offset that is not a Number counts as 0. A fraction is cut off: start 10 with
			// offset 2.7 gives 12.
			return Integer.valueOf(start + (offset instanceof Number ? ((Number) offset).intValue() : 0));
		}

		@Override
		public Object getAxisOffset(Integer startPoint, Integer endPoint) {
			// Both points must be non-null.
			return Integer.valueOf(endPoint.intValue() - startPoint.intValue());
		}

		/**
		 * Pixels have no scale; a zoom grows or shrinks the own size.
		 */
		@Override
		public void changeScale(double delta) {
			// Example: size 200 with delta 1.5 becomes 300. With an associated logic, getSize does
			// not use the new size.
			_size = (int) Math.round(_size * delta);
		}

		@Override
		public PlotConfigEvent.WhichAxis getWhichAxis() {
			return _whichAxis;
		}

		@Override
		public boolean isValidLocation(Integer location) {
			// Both ends are valid, so the range is 0 through getSize() inclusive.
			return location != null && location.intValue() >= 0 && location.intValue() <= getSize();
		}
	}

	/**
	 * @param width size of the x axis, unless associatedXAxisLogic is given
	 * @param height size of the y axis, unless associatedYAxisLogic is given
	 */
	public MarkupOnlyPlotLogic(int width, AxisLogic<?> associatedXAxisLogic, int height, AxisLogic<?> associatedYAxisLogic,
			PlotEventHandler eventHandler) {
		// No display logic is passed, which is why closing is overridden.
		super(new PixelAxisLogic(PlotConfigEvent.WhichAxis.X, width, associatedXAxisLogic, eventHandler),
				new PixelAxisLogic(PlotConfigEvent.WhichAxis.Y, height, associatedYAxisLogic, eventHandler), null,
				eventHandler);
	}

	@Override
	public PixelAxisLogic getYAxisLogic() {
		// The constructor installs a PixelAxisLogic for y, so this cast holds.
		return (PixelAxisLogic) super.getYAxisLogic();
	}

	public int getHeight() {
		return getYAxisLogic().getSize();
	}

	public void setHeight(int height) {
		// This only has an effect without an associated y logic; otherwise getHeight keeps
		// reporting the associated size.
		getYAxisLogic().setSize(height);
	}

	/**
	 * The panel has no plot elements of its own; an element keeps the bounds it has.
	 */
	@Override
	public Rectangle getBounds(PlotElement element) {
		return element.getBounds();
	}

	/**
	 * Without a display logic only the entities and the axes are closed.
	 */
	@Override
	public void closing() {
		// The status is set first, then the entities are removed, then the axes are closed.
		_plotStatus = PlotStatus.CLOSING;
		removeAllEntities();
		_xAxisLogic.closing();
		_yAxisLogic.closing();
	}
}
