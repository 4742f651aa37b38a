package com.drarator.aurora.ui.plugins.plot.component;

import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotState;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalScale;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;

/**
 * Plot tab whose x axis is time. The zoom of the time axis is saved with the tab's state and
 * restored with it.
 */
public abstract class TemporalPlotPlugin extends SchedulingPlotPlugin {
	private static final long serialVersionUID = 1L;

	/** The zoom a new time axis starts with, until the plot fits it to its time span. */
	public static final TemporalScale DEFAULT_SCALE = TemporalScale.create(50.0, TemporalScale.Unit.DAY);

	@Override
	protected AxisLogic<?> createXAxisLogic() {
		// A new time axis starts at the default zoom.
		return createTemporalAxisLogic(DEFAULT_SCALE);
	}

	/**
	 * The time axis of this plot, starting with the given scale.
	 */
	protected TemporalAxisLogic createTemporalAxisLogic(TemporalScale scale) {
		return new TemporalAxisLogic(_displayLogic, scale, _eventHandler);
	}

	@Override
	public TemporalPlotDisplay getPlotDisplay() {
		return (TemporalPlotDisplay) super.getPlotDisplay();
	}

	@Override
	protected UIPluginState createState() {
		return new TemporalPlotState();
	}

	@Override
	protected void buildState(UIPluginState state) {
		super.buildState(state);
		// The scale is saved only when both the state and the x axis are temporal; otherwise the
		// state holds no scale.
		if (state instanceof TemporalPlotState && getPlotLogic().getXAxisLogic() instanceof TemporalAxisLogic) {
			((TemporalPlotState) state)._scale = ((TemporalAxisLogic) getPlotLogic().getXAxisLogic()).getScale();
		}
	}

	/**
	 * A saved time scale is put back after the common plot state.
	 */
	@Override
	protected void restorePlotState(SchedulingPlotState state) {
		super.restorePlotState(state);
		// A state without a saved scale leaves the axis at its current zoom.
		if (state instanceof TemporalPlotState && ((TemporalPlotState) state)._scale != null
				&& getPlotLogic().getXAxisLogic() instanceof TemporalAxisLogic) {
			((TemporalAxisLogic) getPlotLogic().getXAxisLogic()).setScale(((TemporalPlotState) state)._scale);
		}
	}
}
