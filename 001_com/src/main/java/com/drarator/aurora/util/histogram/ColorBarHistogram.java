/*
 * Builds a histogram whose entries also split their quantity into colored bars, one for each fill
 * color that the criteria give an assignment's schedule. The full constructor sets up the criteria
 * logic and a per-schedule color cache around the base class's initConcurrencyLogic call.
 * entryFromResourceAssignments builds each entry, and the bars in every entry, binned ones
 * included, are ordered by the color sorter.
 */
package com.drarator.aurora.util.histogram;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaLogic;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.util.ConcurrencyLogic;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Color;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ColorBarHistogram extends Histogram {
	/**
	 * Orders bars by the supplied color comparator, or by packed RGB value when none was set.
	 */
	private static class ColorSorter implements Comparator<ColorBarHistogramEntry.ColorBar> {
		private Comparator<Color> _comparator = null;
		public void setComparator(Comparator<Color> comparator) {
			_comparator = comparator;
		}
		
		@Override
		public int compare(ColorBarHistogramEntry.ColorBar o1, ColorBarHistogramEntry.ColorBar o2) {
			if(_comparator != null) {
				return _comparator.compare(o1.getColor(), o2.getColor());
			}
			// Something to deliver the most basic comparison service
			return o1.getColor().getRGB() - o2.getColor().getRGB();
		}		
	};
	private final ColorSorter _colorSorter = new ColorSorter();
	
	private final CriteriaModel _criteria;
	private Map<Identifier, Color> _cachedColors;
	private CriteriaLogic _criteriaLogic;

	/**
	 * Used for binned copies, which keep only the criteria, with no criteria logic, color cache or
	 * comparator.
	 */
	protected ColorBarHistogram(CriteriaModel criteria) {
		_criteria = criteria;
	}

	public ColorBarHistogram(ConcurrencyLogic<ResourceAssignment> logic,
			                 CriteriaModel criteria,
			                 Comparator<Color> colorComparator) {
		_criteria = criteria;
		_criteriaLogic = new CriteriaLogic(criteria);
		_colorSorter.setComparator(colorComparator);
		// The cache exists only for the initConcurrencyLogic call and is dropped right after, so
		// each schedule's color is computed at most once during it.
		_cachedColors = new HashMap<Identifier, Color>();
		initConcurrencyLogic(logic, null);
		_cachedColors = null;
	}

	@Override
	protected HistogramEntry entryFromResourceAssignments(Set<ResourceAssignment> assignments) {
		HistogramEntry basicEntry = super.entryFromResourceAssignments(assignments);
		
		// Sums quantities per color: red 2 and red 3 plus blue 1 give the bars red 5.0 and blue
		// 1.0. An assignment with no color gets no bar.
		Map<Color, Double> colorMap = new HashMap<Color, Double>();
		for(ResourceAssignment assignment : assignments) {
			Color color = getColor(assignment.getSchedId());
			if(color != null) {
				Double quantityObj = colorMap.get(color);
				double colorQuantity = quantityObj == null ? 0.0 : quantityObj.doubleValue();
				colorQuantity += assignment.getQuantity();
				colorMap.put(color,
						     colorQuantity);
			}
		}
		// The total comes from the base entry, so the bars can add up to less than it when some
		// assignments have no color.
		ColorBarHistogramEntry entry = new ColorBarHistogramEntry(basicEntry.getQuantity());
		for(Map.Entry<Color, Double> colorMapEntry : colorMap.entrySet()) {
			entry.addColorBar(colorMapEntry.getValue().doubleValue(),
					          colorMapEntry.getKey());
		}
		// HashMap iteration order is arbitrary, and sorting gives the fixed bar order that
		// ColorBarHistogramEntry.equals compares.
		entry.sortBars(_colorSorter);
		return entry;
	}
	
	@Override
	public Histogram createBinnedHistogram(GranularityFunction granularityFn,
			                               BinningFunction binningFn,
			                               SchedulingCalendar calendar,
			                               Object context) {
		Histogram histogram = super.createBinnedHistogram(granularityFn, binningFn, calendar, context);
		// Each binned color entry is re-sorted with this histogram's sorter, not with the binned
		// copy's, which has no comparator.
		for(HistogramColumn column : histogram) {
			if(column.getEntry() instanceof ColorBarHistogramEntry) {
				ColorBarHistogramEntry entry = (ColorBarHistogramEntry) column.getEntry();
				entry.sortBars(_colorSorter);
			}
		}
		return histogram;
	}
	
	private Color getColor(Identifier schedId) {
		// The check uses containsKey rather than a null test, so a schedule whose color resolved
		// to null stays cached and is not looked up again.
		if(_cachedColors.containsKey(schedId)) {
			return _cachedColors.get(schedId);
		}
		GuiModelElementWrapper element = GuiFacade.getGuiDataModel().getElement(schedId);
		Color color = (Color) _criteriaLogic.findFirstApplicableTransformValue(element, "fill color", null);
		_cachedColors.put(schedId, color);
		return color;
	}
	
	@Override
	protected Histogram createInstanceForBinning() {
		return new ColorBarHistogram(_criteria);
	}
}
