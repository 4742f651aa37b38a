/*
 * Builds a three-row time axis for temporal plots, stacking a weekday row on top, a shift-total
 * timeline in the center and a shifts row at the bottom in a BorderLayout. The parent constructor
 * registers this panel's event listeners and, through createAxisControl, attaches a
 * TimelineControl for mouse input. Width comes from the axis logic and height from the rows' minor
 * sizes. On a rescale the panel resizes itself and enlarges the weekday font, and page-change and
 * rebuild notices go only to the center timeline.
 */
package com.drarator.aurora.ui.plugins.plot.component;

import com.drarator.aurora.ui.plugins.plot.control.AxisControl;
import com.drarator.aurora.ui.plugins.plot.control.TimelineControl;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.DailyTimelineDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.FlowTimeDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.ConfigObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

public class ComplexTimelineDisplay extends AxisDisplay {
	private static final long serialVersionUID = 1L;
	
	private static final int TIMELINE_1_HEIGHT = 70;
	private static final int TICK_1_HEIGHT = 12;
	private static final int TIMELINE_2_HEIGHT = 11;
	private static final int TICK_2_HEIGHT = 11;
	private static final int FULL_AXIS_HEIGHT = 92;
	

	private final XAxisDisplay _weekdayDisplay;
	private final ShiftTotalTimelineDisplay _timelineDisplay;

	public ComplexTimelineDisplay(TemporalPlotDisplay plotDisplay, FlowTimeDisplayLogic displayLogic, TemporalAxisLogic xAxisLogic, PlotEventHandler eventHandler) {
		// The minor axis size is 92, or 82 when ConfigObject.DOMAIN equals the checked string; the
		// center row gets the same 10-pixel cut below. createAxisControl runs inside this super
		// call, before this class's fields are set, so the override must not read them.
		super(plotDisplay, displayLogic, ((ConfigObject.DOMAIN.equals("Spirit")) ? (FULL_AXIS_HEIGHT - 10) : FULL_AXIS_HEIGHT), TICK_1_HEIGHT, eventHandler);
		
		setLayout(new BorderLayout());

		DailyTimelineDisplayLogic weekdayLogic = new DailyTimelineDisplayLogic(xAxisLogic, "EEE");
		// The weekday row formats ticks with "EEE" and passes createControls false, so it adds no
		// mouse handlers and leaves input to this panel's control; all its ticks count as major
		// date changes.
		_weekdayDisplay = new XAxisDisplay(_plotDisplay, weekdayLogic, TIMELINE_2_HEIGHT, TICK_2_HEIGHT, false, eventHandler);
		_weekdayDisplay.setAllTicksMajorDateChange(true);
		
		int timelineHeight = TIMELINE_1_HEIGHT;
		if (ConfigObject.DOMAIN.equals("Spirit")) {
			timelineHeight -= 10;
		}
		
		_timelineDisplay = new ShiftTotalTimelineDisplay(plotDisplay, displayLogic, timelineHeight, TICK_1_HEIGHT, eventHandler);		
		ShiftsDisplay shiftsDisplay = new ShiftsDisplay(plotDisplay, displayLogic, TIMELINE_2_HEIGHT, TICK_2_HEIGHT, eventHandler);
		
		add(_weekdayDisplay, BorderLayout.NORTH);
		add(_timelineDisplay, BorderLayout.CENTER);
		add(shiftsDisplay, BorderLayout.SOUTH);
	}

	@Override
	protected AxisControl createAxisControl() {
		return new TimelineControl(this, getEventHandler());
	}
	
	@Override
	public Dimension getPreferredSize() {
		
		AxisLogic<?> logic = getDisplayLogic().getLogic();
		
		// Height adds the weekday row, the center row and a constant for the bottom row, for
		// example 11 + 70 + 11 = 92, the same as FULL_AXIS_HEIGHT; width is the axis logic's size.
		int height = _weekdayDisplay.getMinorAxisSize() + _timelineDisplay.getMinorAxisSize() + TIMELINE_2_HEIGHT;  
		
		return new Dimension(logic.getSize(), height);
	}
		
	@Override
	protected void handleRescaleThisAxisEvent() {
		super.handleRescaleThisAxisEvent();
		
		// Update font size.
		Font font = getTimelineFont();
		// The weekday font is the plot's timeline font two points larger and forced to plain, for
		// example 10 pt bold becomes 12 pt plain.
		font = font.deriveFont(font.getSize() + 2F).deriveFont(Font.PLAIN);
		GuiUtil.updateFontForXAxisDisplayWithFullTicks(_weekdayDisplay, font);
	}

	public void notifyAssignmentPageChanged() {
		_timelineDisplay.notifyAssignmentPageChanged();
	}

	void notifyPlotPanelRebuilt() {
		_timelineDisplay.notifyPlotPanelRebuilt();
	}
}
