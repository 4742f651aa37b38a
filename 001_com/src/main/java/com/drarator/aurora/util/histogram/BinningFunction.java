package com.drarator.aurora.util.histogram;

import com.drarator.aurora.database.HibernateRoot;

import java.awt.Color;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public interface BinningFunction {	
	/**
	 * The order here is the order the functions are offered; each entry is a shared single
	 * instance.
	 */
	BinningFunction FUNCTIONS[] = { new PercentageFunction(),
			                        new MaximumFunction(),
			                        new MinimumFunction() };
	HistogramEntry processHistogram(Histogram oneBin, Date binStart, Date binEnd, Histogram calendar, Object context);
	String toString();
	
	void setId(Long id);
	Long getId();

	static class PercentageFunction extends HibernateRoot implements BinningFunction {
		private static final long serialVersionUID = 5138198260211088259L;
		
		/**
		 * Averages utilisation over the bin, weighting each column by its duration and skipping
		 * time whose calendar quantity is zero. Example: 2h at 1.0 and 2h at 0.5 with no downtime
		 * gives 3/4 = 0.75.
		 */
		@Override
		public HistogramEntry processHistogram(Histogram onebin, Date start,
			Date end, Histogram calendarHistogram, Object context)
		{
			double usedArea = 0;
			Map<Color, Double> usedAreaByColor = new HashMap<Color, Double>();
			double totalArea = 0.0;
			Iterator<HistogramCompoundColumn> iterator = Histogram.compoundIterator(calendarHistogram, onebin);
			// Each column's value holds until the next column's date, so durations are taken
			// between consecutive columns and the last one runs to end.
			if(iterator.hasNext()) {
				HistogramCompoundColumn prevcol = iterator.next();
				while(iterator.hasNext()) {
					HistogramCompoundColumn currcol = iterator.next();
					// Entry 0 is the calendar and entry 1 the bin data; a zero calendar quantity
					// marks downtime that counts neither as used nor as total time.
					boolean isDowntime = (prevcol.getEntry(0).getQuantity() == 0);
					if(!isDowntime) {
						usedArea += accumulateUsedArea(prevcol.getDate(), currcol.getDate(),
								                       prevcol.getEntry(1), usedAreaByColor);
						totalArea += currcol.getDate().getTime() - prevcol.getDate().getTime();
					}			
					prevcol = currcol;
				}
				// Last column is for end of
				// interval
				boolean isDowntime = (prevcol.getEntry(0).getQuantity() == 0);
				if(!isDowntime) {
					totalArea += end.getTime() - prevcol.getDate().getTime();
					usedArea += accumulateUsedArea(prevcol.getDate(), end, prevcol.getEntry(1), usedAreaByColor);
				}
			}

			if(usedAreaByColor.isEmpty()) {
				// A bin that is entirely downtime has zero total area, so it yields 0 rather than
				// dividing by zero.
				return new HistogramEntry(totalArea == 0 ? 0.0 : usedArea / totalArea);				
			}
			
			ColorBarHistogramEntry colorEntry = new ColorBarHistogramEntry(totalArea == 0 ? 0.0 : usedArea / totalArea);
			for(Map.Entry<Color, Double> entry : usedAreaByColor.entrySet()) {
				// Colour shares are divided by the same total area, so they add up to at most the
				// overall average.
				colorEntry.addColorBar(entry.getValue() / totalArea,
						               entry.getKey());
			}
			return colorEntry;
		}
		
		private double accumulateUsedArea(Date startTime,
				                          Date endTime,
				                          HistogramEntry entry,
				                          Map<Color, Double> usedAreaByColor)
		{
			long duration = endTime.getTime() - startTime.getTime();
			if(entry instanceof ColorBarHistogramEntry) {
				ColorBarHistogramEntry colorEntry = (ColorBarHistogramEntry) entry;
				for(ColorBarHistogramEntry.ColorBar colorBar : colorEntry.getColorBars()) {
					Color color = colorBar.getColor();
					if(!usedAreaByColor.containsKey(color)) {
						usedAreaByColor.put(color, 0.0);
					}
					usedAreaByColor.put(color, usedAreaByColor.get(color) + (duration * colorBar.getQuantity()));
				}
			}
			// Area is milliseconds times quantity, e.g. 1000 ms at quantity 0.5 adds 500.
			return duration * entry.getQuantity();
		}
		
		@Override
		public String toString() {
			return "Average";
		}
	};
	
	static class MaximumFunction extends HibernateRoot implements BinningFunction {
		private static final long serialVersionUID = 2617523453701333273L;
		
		@Override
		public HistogramEntry processHistogram(Histogram oneBin, Date start,
				Date end, Histogram calendar, Object context) {
			// Starting at 0 means an empty bin, or one with only negative values, reports 0.
			// Downtime is not excluded here, unlike Average and Minimum.
			double maxValue = 0.0;
			Map<Color, Double> maxValueByColor = new HashMap<Color, Double>();
			for(HistogramColumn column : oneBin) {
				maxValue = Math.max(column.getEntry().getQuantity(), maxValue);
				if(column.getEntry() instanceof ColorBarHistogramEntry) {
					ColorBarHistogramEntry colorEntry = (ColorBarHistogramEntry) column.getEntry();
					for(ColorBarHistogramEntry.ColorBar colorBar : colorEntry.getColorBars()) {
						Color color = colorBar.getColor();
						if(!maxValueByColor.containsKey(color)) {
							maxValueByColor.put(color, 0.0);
						}
						maxValueByColor.put(color, Math.max(colorBar.getQuantity(), maxValueByColor.get(color)));
					}
				}
			}
			if(maxValueByColor.isEmpty()) {
				return new HistogramEntry(maxValue);
			}
			ColorBarHistogramEntry colorEntry = new ColorBarHistogramEntry(maxValue);
			for(Map.Entry<Color, Double> entry : maxValueByColor.entrySet()) {
				colorEntry.addColorBar(entry.getValue(),
						               entry.getKey());
			}
			return colorEntry;			
		}
		
		@Override
		public String toString() {
			return "Maximum";
		}
	};
	
	static class MinimumFunction extends HibernateRoot implements BinningFunction {
		private static final long serialVersionUID = -7959699422878608205L;
		
		@Override
		public HistogramEntry processHistogram(Histogram onebin, Date start,
				Date end, Histogram calendarHistogram, Object context)
		{
			// An empty bin returns 0 at once; otherwise an all-downtime bin would report
			// Double.MAX_VALUE.
			if(onebin.isEmpty()) {
				return new HistogramEntry(0);
			}
			
			// If every column is downtime, Double.MAX_VALUE is returned unchanged.
			double minValue = Double.MAX_VALUE;
			Map<Color, Double> minValueByColor = new HashMap<Color, Double>();
			Iterator<HistogramCompoundColumn> iterator = Histogram.compoundIterator(calendarHistogram, onebin);
			while(iterator.hasNext()) {
				HistogramCompoundColumn column = iterator.next();
				HistogramEntry calentry = column.getEntry(0);
				HistogramEntry entry = column.getEntry(1);
				boolean isDowntime = (calentry.getQuantity() == 0);
				if(!isDowntime) {
					minValue = Math.min(entry.getQuantity(), minValue);
					if(entry instanceof ColorBarHistogramEntry) {
						ColorBarHistogramEntry colorEntry = (ColorBarHistogramEntry) entry;
						for(ColorBarHistogramEntry.ColorBar colorBar : colorEntry.getColorBars()) {
							Color color = colorBar.getColor();
							// A colour's minimum covers only the columns where that colour
							// appears, not columns where it is absent.
							if(!minValueByColor.containsKey(color)) {
								minValueByColor.put(color, Double.MAX_VALUE);
							}
							minValueByColor.put(color, Math.min(colorBar.getQuantity(), minValueByColor.get(color)));
						}
					}
				}
			}
			if(minValueByColor.isEmpty()) {
				return new HistogramEntry(minValue);
			}
			ColorBarHistogramEntry colorEntry = new ColorBarHistogramEntry(minValue);
			for(Map.Entry<Color, Double> entry : minValueByColor.entrySet()) {
				colorEntry.addColorBar(entry.getValue(),
						               entry.getKey());
			}
			return colorEntry;			
		}
		
		@Override
		public String toString() {
			return "Minimum";
		}
	};
}
