/*
 * Plot logic for the histogram plot that holds the granularity, binning and color-bar sorting
 * choices and passes them to each assignment group of the current page. Setting these values does
 * not rebuild anything by itself. requestRebuild hands them, together with the criteria model, to
 * every group and posts a plot repaint, after which each group builds its histograms when next
 * asked. Groups are created as HistogramAssignmentGroup instances, which the rebuild relies on.
 */
package com.drarator.aurora.ui.plugins.histogram.logic;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.histogram.component.ColorBarConfigurationPanel;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotRepaintEvent;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotLogic;
import com.drarator.aurora.util.histogram.BinningFunction;
import com.drarator.aurora.util.histogram.GranularityFunction;

public class HistogramPlotLogic extends SpatialPlotLogic {
	/**
	 * A null value leaves histograms unbinned, and so does a null binning function.
	 */
	protected GranularityFunction _granularityFn = null;
	protected BinningFunction _binningFn;	
	protected ColorBarConfigurationPanel.ColorSorter _colorBarSorter = null;
	
	public HistogramPlotLogic(SchedulingGuiDataModel dataModel, TemporalAxisLogic xAxisLogic, SpatialAxisLogic yAxisLogic, SchedulingPlotDisplayLogic displayLogic, PlotEventHandler eventHandler) {
		super(dataModel, xAxisLogic, yAxisLogic, displayLogic, eventHandler);
	}
	
	public GranularityFunction getGranularityFunction() {
		return _granularityFn;
	}

	public BinningFunction getBinningFunction() {
		return _binningFn;
	}
	
	public void setGranularityFunction(GranularityFunction fn) {
		_granularityFn = fn;
		if (_granularityFn != null) { 
			// Gives the function a back-reference to this logic; a null function is stored without
			// one.
			_granularityFn.setPlotLogic(this);
		}
	}
	
	public void setBinningFunction(BinningFunction fn) {
		_binningFn = fn;
	}
	
	public void setColorBarSorter(ColorBarConfigurationPanel.ColorSorter colorBarSorter) {
		_colorBarSorter = colorBarSorter;
	}
	
	public ColorBarConfigurationPanel.ColorSorter getColorBarSorter() {
		return _colorBarSorter;
	}
	
	/**
	 * Asks the HistogramAssignmentGroups to rebuild their histograms with the current granularity and binning functions,
	 * then repaints the plot.
	 */
	public void requestRebuild() {
		AssignmentPage page = getYAxisLogic().getAssignmentPage();
		// With no page loaded, only the repaint is posted.
		if (page != null) {
			for (AssignmentGroup group: page.getGroups()) {
				// The cast holds for groups made by createAssignmentGroup, which are all
				// HistogramAssignmentGroup instances.
				HistogramAssignmentGroup histogramGroup = (HistogramAssignmentGroup) group;
				histogramGroup.requestBuildHistograms(getGranularityFunction(), getBinningFunction(), getCriteriaModel(), getColorBarSorter());
			}
		}
		postEvent(new PlotRepaintEvent(PlotRepaintEvent.RepaintTarget.PLOT));
	}
	
	@Override
	public boolean shouldHide(PlotElement element) {
		if (super.shouldHide(element)) {
			return true;
		}
		// On top of the superclass rule, any element marked not visible is also hidden.
		return !element.isVisible();	
	}
	
	@Override
	public HistogramAssignmentGroup createAssignmentGroup(NamedElementGroup elGroup, boolean snapshot) {
		return new HistogramAssignmentGroup(elGroup, this, snapshot);
	}
}
