/*
 * Provides the daily plot plugin by overriding the factory methods of TemporalPlotPlugin with
 * daily variants of the axis logic, plot logic, panel, display, display logic, plot type, find
 * strategy and state. Several factories cast fields built by the others, so each one depends on
 * its siblings returning the daily types. Saved state also records the time-of-day span visible on
 * the vertical axis and restores it afterwards.
 */
package com.drarator.aurora.ui.plugins.daily.component;

import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.daily.logic.DailyPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.daily.logic.DailyPlotLogic;
import com.drarator.aurora.ui.plugins.daily.logic.DailyPlotState;
import com.drarator.aurora.ui.plugins.daily.logic.DayLevelTemporalAxisLogic;
import com.drarator.aurora.ui.plugins.daily.logic.VerticalTimeAxisLogic;
import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.component.TemporalPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.config.PlotType;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalScale;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;
import com.drarator.aurora.ui.view.find.FindStrategy;
import com.drarator.aurora.util.Pair;

public class DailyPlotPlugin extends TemporalPlotPlugin{

	/**
	 * Key/value pairs giving the plugin's title and the subfolder for its defaults.
	 */
	public static final PluginMetadata METADATA = 
		PluginMetadata.create("title", "Daily Plot",
							  "defaults subfolder", "daily");
	
	public DailyPlotPlugin() {
		super();
	}

	@Override
	protected AxisLogic<?> createYAxisLogic() {
		return new VerticalTimeAxisLogic(_eventHandler, _plotLogic);
	}

	@Override
	protected TemporalAxisLogic createTemporalAxisLogic(
			TemporalScale scale) {
		return new DayLevelTemporalAxisLogic(_displayLogic, 
				TemporalScale.create(150.0, TemporalScale.Unit.DAY), _eventHandler);
	}

	@Override
	protected PlotLogic createPlotLogic(AxisLogic<?> xAxisLogic,
			AxisLogic<?> yAxisLogic) {
		// Casts fail unless the x axis is a TemporalAxisLogic, the y axis a VerticalTimeAxisLogic
		// and _displayLogic a SchedulingPlotDisplayLogic.
		return new DailyPlotLogic(getDataModel(), (TemporalAxisLogic)xAxisLogic, 
								  (VerticalTimeAxisLogic)yAxisLogic, 
								  (SchedulingPlotDisplayLogic)_displayLogic, 
								  _eventHandler);
	}

	@Override
	protected PlotPanel createPlotPanel() {
		return new DailyPlotPanel(_plotLogic, getEventHandler());
	}

	@Override
	protected PlotDisplay createPlotDisplay() {
		// Relies on _plotPanel being the DailyPlotPanel returned by createPlotPanel.
		return new DailyPlotDisplay(_dataModel, (DailyPlotPanel) _plotPanel, getEventHandler());
	}
	
	@Override
	protected PlotDisplayLogic createPlotDisplayLogic() {
		return new DailyPlotDisplayLogic(_dataModel, getPlotType(), _eventHandler);
	}

	@Override
	protected PlotType getPlotType() {
		// Builds a new instance on every call.
		return new DailyPlotType();
	}
	
	@Override
	public DailyPlotLogic getPlotLogic() {
		return (DailyPlotLogic) super.getPlotLogic();
	}
	
	@Override
	public DailyPlotDisplay getPlotDisplay() {
		return (DailyPlotDisplay) super.getPlotDisplay();
	}

    @Override 
    public FindStrategy createFindStrategy(){
    	return new DailyPlotFindStrategy (getPlotDisplay());
    }

	@Override
	protected UIPluginState createState() {
		return new DailyPlotState();
	}
	
	@Override
	protected void buildState(UIPluginState state) {
		super.buildState(state);
		DailyPlotState dailyPlotState = (DailyPlotState) state;
		VerticalTimeAxisLogic vtaLogic = getPlotLogic().getYAxisLogic();
		Pair<Double, Double> timeSpan  = vtaLogic.getDailyVisibleTimeSpan();
		dailyPlotState._yAxisStartTime = timeSpan.getFirst();
		dailyPlotState._yAxisEndTime   = timeSpan.getSecond();
	}
	
	@Override
	protected void restorePlotState(SchedulingPlotState state) {
		super.restorePlotState(state);
		DailyPlotState dailyPlotState = (DailyPlotState) state;
		VerticalTimeAxisLogic vtaLogic = getPlotLogic().getYAxisLogic();
		vtaLogic.setDailyVisibleTimeSpan(dailyPlotState._yAxisStartTime,dailyPlotState._yAxisEndTime);
	}
	
	/**
	 * Marker type that tags this plugin as a temporal plot type.
	 */
	public static class DailyPlotType implements PlotType.TemporalType{
		private static final long serialVersionUID = 3230560219135296685L;	
	}
}
