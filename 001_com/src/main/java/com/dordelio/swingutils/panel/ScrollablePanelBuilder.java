package com.dordelio.swingutils.panel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.function.Function;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * A builder for creating multiple kinds of scrollable panels.
 */
public class ScrollablePanelBuilder {

	private LayoutManager _layoutManager;
	private Function<JPanel, Dimension> _preferredViewportSizeFn;
	private boolean _tracksViewportWidth;
	private Function<JPanel, Boolean> _tracksViewportWidthFn;
	private boolean _tracksViewportHeight;
	private Function<JPanel, Boolean> _tracksViewportHeightFn;

	private double _unitIncrementDivisor;
	/**
	 * Matches the Scrollable increment methods, with the panel passed in so one function can serve
	 * many panels.
	 */
	public interface ScrollableIncrementFn {
		public int getIncrement(JPanel panel, Rectangle visibleRect, int orientation, int direction); 
	}
	private ScrollableIncrementFn _unitIncrementFn;

	private double _blockIncrementDivisor;
	private ScrollableIncrementFn _blockIncrementFn;

	public ScrollablePanelBuilder() {
		// Default configuration
		_tracksViewportWidth = false;
		_tracksViewportHeight = false;
		// Without an increment function, one unit step moves an eighth of the visible extent. For
		// a 400px-high view that is 50px.
		_unitIncrementDivisor = 8;
		// One block step moves two thirds of the visible extent. For a 400px-high view that is
		// 267px (400 / 1.5 = 266.7).
		_blockIncrementDivisor = 1.5;
	}

	public ScrollablePanelBuilder setLayoutManager(LayoutManager layoutManager) {
		_layoutManager = layoutManager;
		return this;
	}

	public ScrollablePanelBuilder setPreferredViewportSizeFn(Function<JPanel, Dimension> preferredViewportSizeFn) {
		_preferredViewportSizeFn = preferredViewportSizeFn;
		return this;
	}

	public ScrollablePanelBuilder setTracksViewportWidth(boolean tracksViewportWidth) {
		_tracksViewportWidth = tracksViewportWidth;
		return this;
	}

	public ScrollablePanelBuilder setTracksViewportWidthFn(Function<JPanel, Boolean> tracksViewportWidthFn) {
		_tracksViewportWidthFn = tracksViewportWidthFn;
		return this;
	}

	public ScrollablePanelBuilder setTracksViewportHeight(boolean tracksViewportHeight) {
		_tracksViewportHeight = tracksViewportHeight;
		return this;
	}

	public ScrollablePanelBuilder setTracksViewportHeightFn(Function<JPanel, Boolean> tracksViewportHeightFn) {
		_tracksViewportHeightFn = tracksViewportHeightFn;
		return this;
	}

	/**
	 * Sets the value by which the {@link Scrollable#getScrollableUnitIncrement} method
	 * uses to divide the base dimension of the visible rectangle of the scrollable
	 * panel to determine its return value.
	 * 
	 * @param unitIncrementDivisor division value used by the
	 * 			{@link Scrollable#getScrollableUnitIncrement} method
	 */
	public ScrollablePanelBuilder setUnitIncrementDivisor(double unitIncrementDivisor) {
		_unitIncrementDivisor = unitIncrementDivisor;
		return this;
	}

	/**
	 * Sets the {@link ScrollableIncrementFn} to override the
	 * {@link Scrollable#getScrollableUnitIncrement(Rectangle, int, int)} method.
	 * 
	 * @param unitIncrementFn function configuring the {@link Scrollable#getScrollableUnitIncrement}
	 * 			method
	 */
	public ScrollablePanelBuilder setUnitIncrementFn(ScrollableIncrementFn unitIncrementFn) {
		_unitIncrementFn = unitIncrementFn;
		return this;
	}

	/**
	 * Sets the value by which the {@link Scrollable#getScrollableBlockIncrement} method
	 * uses to divide the base dimension of the visible rectangle of the scrollable
	 * panel to determine its return value.
	 * 
	 * @param blockIncrementDivisor division value used by the
	 * 			{@link Scrollable#getScrollableBlockIncrement} method
	 */
	public ScrollablePanelBuilder setBlockIncrementDivisor(double blockIncrementDivisor) {
		_blockIncrementDivisor = blockIncrementDivisor;
		return this;
	}

	/**
	 * Sets the {@link ScrollableIncrementFn} to override the
	 * {@link Scrollable#getScrollableBlockIncrement(Rectangle, int, int)} method.
	 * 
	 * @param blockIncrementFn function configuring the {@link Scrollable#getScrollableBlockIncrement}
	 * 			method
	 */
	public ScrollablePanelBuilder setBlockIncrementFn(ScrollableIncrementFn blockIncrementFn) {
		_blockIncrementFn = blockIncrementFn;
		return this;
	}

	/**
	 * Build the scrollable panel according to the configuration on the builder.
	 */
	public JPanel build() {
		if (_layoutManager == null)
			_layoutManager = new FlowLayout();
		// Each build takes the current settings, so changing the builder afterwards does not
		// affect panels already built.
		return new ScrollablePanel(
			_layoutManager,
			_preferredViewportSizeFn,
			_tracksViewportWidth, _tracksViewportWidthFn,
			_tracksViewportHeight, _tracksViewportHeightFn,
			_unitIncrementDivisor, _unitIncrementFn,
			_blockIncrementDivisor, _blockIncrementFn);
	}

	/**
	 * A {@link JPanel} that allows you to specify how you want it to behave as a
	 * {@link Scrollable} component. Note that if you use {@link ScrollableIncrementFn}
	 * to configure the unit or block increment of the {@link JPanel}, that increment
	 * function takes precedence over any increment divisor option.
	 */
	private static class ScrollablePanel extends JPanel implements Scrollable {

		private static final long serialVersionUID = 1L;

		private Function<JPanel, Dimension> _preferredViewportSizeFn;
		private boolean _tracksViewportWidth;
		private Function<JPanel, Boolean> _tracksViewportWidthFn;
		private boolean _tracksViewportHeight;
		private Function<JPanel, Boolean> _tracksViewportHeightFn;
		private double _unitIncrementDivisor;
		private ScrollableIncrementFn _unitIncrementFn;
		private double _blockIncrementDivisor;
		private ScrollableIncrementFn _blockIncrementFn;

		private ScrollablePanel(LayoutManager layoutManager,
								Function<JPanel, Dimension> preferredViewportSizeFn, 
								boolean tracksViewportWidth,
								Function<JPanel, Boolean> tracksViewportWidthFn,
								boolean tracksViewportHeight,
								Function<JPanel, Boolean> tracksViewportHeightFn,
								double unitIncrementDivisor,
								ScrollableIncrementFn unitIncrementFn,
								double blockIncrementDivisor,
								ScrollableIncrementFn blockIncrementFn) {
			super(layoutManager);
			_preferredViewportSizeFn = preferredViewportSizeFn;
			_tracksViewportWidth = tracksViewportWidth;
			_tracksViewportWidthFn = tracksViewportWidthFn;
			_tracksViewportHeight = tracksViewportHeight;
			_tracksViewportHeightFn = tracksViewportHeightFn;
			_unitIncrementDivisor = unitIncrementDivisor;
			_unitIncrementFn = unitIncrementFn;
			_blockIncrementDivisor = blockIncrementDivisor;
			_blockIncrementFn = blockIncrementFn;
		}

		@Override
		public Dimension getPreferredScrollableViewportSize() {
			// A size function takes precedence over the default below.
			if (_preferredViewportSizeFn != null)
				return _preferredViewportSizeFn.apply(this);
			return getPreferredSize(); // Return our preferred size (just do default thing)
		}

		@Override
		public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
			// Handle unit increment
			if (_unitIncrementFn != null)
				return _unitIncrementFn.getIncrement(this, visibleRect, orientation, direction);

			int baseDimension = getBaseDimension(visibleRect, orientation);
			// A divisor of 0 yields an infinite quotient, which rounds to Long.MAX_VALUE and wraps
			// to -1 when cast to int.
			return (int)Math.round((baseDimension / _unitIncrementDivisor));
		}

		@Override
		public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
			// Handle block increment
			if (_blockIncrementFn != null)
				return _blockIncrementFn.getIncrement(this, visibleRect, orientation, direction);

			int baseDimension = getBaseDimension(visibleRect, orientation);
			// The same divisor rules apply as for the unit increment.
			return (int)Math.round((baseDimension / _blockIncrementDivisor));
		}

		@Override
		public boolean getScrollableTracksViewportWidth() {
			// A size function, when set, takes precedence over the fixed flag.
			if (_tracksViewportWidthFn != null)
				return _tracksViewportWidthFn.apply(this);
			return _tracksViewportWidth;
		}

		@Override
		public boolean getScrollableTracksViewportHeight() {
			// A size function, when set, takes precedence over the fixed flag. A null from it
			// throws when unboxed.
			if (_tracksViewportHeightFn != null)
				return _tracksViewportHeightFn.apply(this);
			return _tracksViewportHeight;
		}

		private int getBaseDimension(Rectangle visibleRect, int orientation) {
			// Any orientation other than VERTICAL is treated as horizontal.
			return (orientation == SwingConstants.VERTICAL) ? visibleRect.height : visibleRect.width;
		}
	}
}
