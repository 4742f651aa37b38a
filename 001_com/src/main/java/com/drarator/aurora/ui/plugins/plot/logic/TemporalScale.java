package com.drarator.aurora.ui.plugins.plot.logic;

import com.drarator.aurora.util.Duration;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * The zoom of a time axis: so many pixels per time unit, for example 150 pixels per day. Scales
 * are immutable; the zoom methods return new scales.
 */
public class TemporalScale implements Externalizable {
	private static final long serialVersionUID = 1L;

	/**
	 * The time units a scale can be given in, each with its length in milliseconds (months and
	 * years by their average length).
	 */
	public static enum Unit {
		MILLI(1L),
		SECOND(1000L),
		MINUTE(60L * 1000L),
		HOUR(60L * 60L * 1000L),
		DAY(24L * 60L * 60L * 1000L),
		WEEK(7L * 24L * 60L * 60L * 1000L),
		/**
		 * 30 days 10.5 hours = 30.4375 days = 2,629,800,000 ms, which is one twelfth of the
		 * 365.25-day YEAR (31,557,600,000 ms).
		 */
		MONTH(30L * 24L * 60L * 60L * 1000L + 10L * 60L * 60L * 1000L + 30L * 60L * 1000L),
		YEAR(365L * 24L * 60L * 60L * 1000L + 6L * 60L * 60L * 1000L);

		private final long _millis;

		private Unit(long millis) {
			_millis = millis;
		}

		public long getMillis() {
			return _millis;
		}

		@Override
		public String toString() {
			// "DAY" becomes "Day".
			return name().charAt(0) + name().substring(1).toLowerCase();
		}
	}

	private double _pixels;
	private Unit _per;

	/** Required by Externalizable. */
	public TemporalScale() {
		this(1.0, Unit.DAY);
	}

	private TemporalScale(double pixels, Unit per) {
		_pixels = pixels;
		_per = per;
	}

	/**
	 * A scale of the given number of pixels per unit.
	 */
	public static TemporalScale create(double pixels, Unit per) {
		return new TemporalScale(pixels, per);
	}

	/**
	 * A scale that shows the given time span (in milliseconds) in the given number of pixels. A
	 * span of zero or less is treated as one millisecond.
	 */
	public static TemporalScale create(int displaySpan, long timeSpanMillis) {
		// The floor of one millisecond avoids dividing by zero.
		long span = Math.max(1L, timeSpanMillis);
		// Always stored per millisecond. For example, 983 px over 30 days gives 983 /
		// 2,592,000,000 ≈ 3.8e-7 px per MILLI.
		return new TemporalScale((double)displaySpan / (double)span, Unit.MILLI);
	}

	public double getPixels() {
		return _pixels;
	}

	public Unit getPer() {
		return _per;
	}

	/**
	 * Pixels per millisecond.
	 */
	public double getPixelsPerMilli() {
		// For example, 150 px per DAY gives 150 / 86,400,000 ≈ 1.74e-6 px per millisecond.
		return _pixels / _per.getMillis();
	}

	public double toPixels(long millis) {
		return millis * getPixelsPerMilli();
	}

	public double toPixels(Duration duration) {
		return toPixels(duration.toMillis());
	}

	/**
	 * The time that the given number of pixels stands for.
	 */
	public Duration toDuration(double pixels) {
		return Duration.millis(pixels / getPixelsPerMilli());
	}

	/**
	 * A scale showing the factor more time in the same width (factor 2 halves the pixels per
	 * unit).
	 */
	public TemporalScale zoomOutBy(double factor) {
		return new TemporalScale(_pixels / factor, _per);
	}

	/**
	 * A scale showing the factor less time in the same width.
	 */
	public TemporalScale zoomInBy(double factor) {
		return new TemporalScale(_pixels * factor, _per);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TemporalScale)) {
			return false;
		}
		// Scales compare by pixels per millisecond, so the same zoom in different units is equal:
		// 24 px per Hour equals 576 px per Day. hashCode uses the same value.
		return Double.compare(getPixelsPerMilli(), ((TemporalScale)o).getPixelsPerMilli()) == 0;
	}

	@Override
	public int hashCode() {
		return Double.valueOf(getPixelsPerMilli()).hashCode();
	}

	@Override
	public String toString() {
		return _pixels + " px / " + _per;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeDouble(_pixels);
		// The unit enum is written as an object; readExternal reads it back in the same order.
		out.writeObject(_per);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		_pixels = in.readDouble();
		_per = (Unit)in.readObject();
	}
}
