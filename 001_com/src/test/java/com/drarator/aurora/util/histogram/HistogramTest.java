package com.drarator.aurora.util.histogram;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * The histogram plot bins a resource's load by day or month; each bin's average is taken over the
 * calendar of that bin alone.
 */
public class HistogramTest {

	@Test
	public void theLastDayIsAveragedOverItsOwnCalendar() {
		// GregorianCalendar months start at 0, so 0 is the first month.
		Date day1 = new GregorianCalendar(2026, 0, 5).getTime();
		Date day2 = new GregorianCalendar(2026, 0, 6).getTime();
		Date noon2 = new GregorianCalendar(2026, 0, 6, 12, 0).getTime();
		Histogram load = new Histogram();
		load.add(day1, new HistogramEntry(1.0));
		load.add(day2, new HistogramEntry(0.5));
		load.add(noon2, new HistogramEntry(1.0));

		Histogram binned = load.createBinnedHistogram(new GranularityFunction.DayGranularity(),
				new BinningFunction.PercentageFunction(), null, null);

		// Each day bin is dated at the day's midnight, which is why it equals day1 and day2.
		assertEquals(day1, binned.get(0).getDate());
		assertEquals(1.0, binned.get(0).getEntry().getQuantity(), 1e-9);
		assertEquals(day2, binned.get(1).getDate());
		// The second day holds 0.5 and 1.0, so its bin averages (0.5 + 1.0) / 2 = 0.75. The first
		// day's 1.0 does not enter it.
		assertEquals(0.75, binned.get(1).getEntry().getQuantity(), 1e-9);
	}
}
