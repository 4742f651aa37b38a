/*
 * Assignment group for the histogram plot that builds its histograms lazily.
 * requestBuildHistograms stores the granularity, binning, criteria and color-sorting inputs and
 * discards any built histograms. The next getHistograms call builds from those inputs and then
 * clears them. The built histograms also raise the group's maximum resource quantity.
 */
package com.drarator.aurora.ui.plugins.histogram.logic;

import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotLogic;
import com.drarator.aurora.util.histogram.BinningFunction;
import com.drarator.aurora.util.histogram.ColorBarHistogram;
import com.drarator.aurora.util.histogram.GranularityFunction;
import com.drarator.aurora.util.histogram.Histogram;

import java.awt.Color;
import java.io.Externalizable;
import java.util.Comparator;

public class HistogramAssignmentGroup extends AssignmentGroup implements Externalizable {
	private static final long serialVersionUID = 7833968571813575114L;
	private Histogram[] _histograms;
	private GranularityFunction _cachedGranularityFn;
	private BinningFunction _cachedBinningFn;
	private CriteriaModel _cachedCriteriaModel;
	private Comparator<Color> _cachedColorSorter;

	public HistogramAssignmentGroup() { }
	
	public HistogramAssignmentGroup(NamedElementGroup elementGroup, SpatialPlotLogic plotLogic,  boolean snapshot) { 
		super(elementGroup, plotLogic, snapshot);
	}

	public AssignmentGroup createInstance() {
		return new HistogramAssignmentGroup();
	}
	
	public void copyInto(AssignmentGroup group) {
		super.copyInto(group);
		
		HistogramAssignmentGroup histGroup = (HistogramAssignmentGroup) group;
		histGroup._cachedGranularityFn = _cachedGranularityFn;
		histGroup._cachedBinningFn = _cachedBinningFn;
		histGroup._cachedCriteriaModel =  _cachedCriteriaModel;
		histGroup._cachedColorSorter = _cachedColorSorter;
		// Both groups end up sharing the same histogram array.
		histGroup._histograms = _histograms;
	}

	public double getMaxResourceQuantity() {
		// Starts at zero, so the result is never below zero; for example, histogram maxima 3 and 7
		// with a superclass value of 5 give 7.
		double histQuantity = 0;
		if (_histograms != null) {
			for (Histogram hist: _histograms) {
				histQuantity = Math.max(histQuantity,hist.getMaxValue());
			}
		}
		return Math.max(histQuantity, super.getMaxResourceQuantity());
	}
	
	public void requestBuildHistograms (GranularityFunction granularityFn, BinningFunction binningFn, CriteriaModel criteriaModel, Comparator<Color> colorSorter) {
		_cachedGranularityFn = granularityFn;
		_cachedBinningFn = binningFn;
		_cachedCriteriaModel = criteriaModel;
		_cachedColorSorter = colorSorter;
		// Nothing is built here; clearing the array makes the next getHistograms call rebuild it.
		_histograms = null;
	}
	
	public Histogram[] getHistograms() {
		// With no elements nothing is built, so after a rebuild request the result stays null.
		if (_histograms == null && !getElements().isEmpty()) {
			Histogram histogram = new ColorBarHistogram(getAssignments(), _cachedCriteriaModel, _cachedColorSorter);
			// Binning needs both functions; otherwise the unbinned color-bar histogram is kept.
			if (_cachedGranularityFn != null && _cachedBinningFn != null) {
				SchedulingCalendar calendar = extractCalendar();
				
				histogram = histogram.createBinnedHistogram(_cachedGranularityFn, _cachedBinningFn, calendar, this);
			}
			Histogram useProfile = getDeltaCapacityHistogram(_cachedGranularityFn, _cachedBinningFn);
			if (useProfile != null) {				
				// A delta capacity histogram, when present, comes first in the array.
				_histograms = new Histogram[]{ useProfile, histogram };				
			} else {
				_histograms = new Histogram[]{ histogram };	
			}
			
			// The inputs are dropped once used, so getCachedCriteriaModel returns null after a
			// build until the next request.
			_cachedGranularityFn = null;
			_cachedBinningFn = null;
			_cachedCriteriaModel = null;
			_cachedColorSorter = null;
		}
		return _histograms;
	}
	
	public CriteriaModel getCachedCriteriaModel() {
		return _cachedCriteriaModel;
	}
}
