/*
 * Draws a day-by-day shift strip under a temporal plot. For each day in the visible date range it
 * asks the display calendar for that day's shifts and paints borders, quarter-hour ticks, a
 * multi-line label, start and end times, and a small count table at each shift's right edge. The
 * table counts come from a lazily built job list sorted by end date, plus maps of start dates, end
 * dates and delays built from visible plot entities, all guarded by the display's monitor.
 * Listeners registered in the constructor and the two notify methods null the sorted list, so the
 * next table paint rebuilds every cache; closing() removes those registrations. Level-of-detail
 * flags hide parts of the strip when the visible span is long, except during printing or image
 * export.
 */
package com.drarator.aurora.ui.plugins.plot.component;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.control.AxisControl;
import com.drarator.aurora.ui.plugins.plot.control.TimelineControl;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.DisplayCalendarProvider;
import com.drarator.aurora.ui.plugins.plot.logic.FlowTimeDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.CloseableComponent;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;
import com.drarator.aurora.util.datachange.DataChangeListenerRegistry;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.DelayInformation;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * This is a plot timeline that shows information about the shifts.  This class has a lot of code
 * related to the job/delay totals.
 */
public class ShiftTotalTimelineDisplay extends AxisDisplay implements CloseableComponent {
	private static final long serialVersionUID = 7055706244581345022L;

	/**
	 * Nulls the sorted job list when the activity or flow tree data reports an activity being
	 * added or removed, or when the schedule-info message arrives; maybeUpdateCaches then rebuilds
	 * the list and all three maps on the next table paint.
	 */
	private class CacheResetter implements DataChangeListener, Subscriber {
		@Override
		public void changedState(DataChangeEvent change) {
			// Locks the outer display, the same monitor that paintShiftTotalTable,
			// maybeUpdateCaches and the notify methods use, so a reset cannot interleave with a
			// rebuild.
			synchronized (ShiftTotalTimelineDisplay.this) {
				if (_sortedJobsCache != null) {
					String propName = change.getPropertyName();
					System.out.println(propName);
					// Only these two exact property names trigger a rebuild, and only when a cache
					// already exists; other changes keep the current counts.
					if ("add activity".equals(propName) || "remove activity".equals(propName)) {
						_sortedJobsCache = null;
					}
				}
			}
		}

		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			synchronized (ShiftTotalTimelineDisplay.this) {
				_sortedJobsCache = null;
			}
			return true;
		}
	}

	/**
	 * Orders jobs by cached end date ascending and places jobs with no end date first. It reads
	 * _jobEndDatesCache, so it only gives meaningful results after getSortedJobs has filled that
	 * map. findFirstJobThatEndsAfterShift relies on this order to turn an index into a count.
	 */
	private class JobSorter implements Comparator<ActivityWrapper> {
		@Override
		public int compare(ActivityWrapper job1, ActivityWrapper job2) {
			Date end1 = _jobEndDatesCache.get(job1);
			Date end2 = _jobEndDatesCache.get(job2);
			if (end1 == null && end2 == null) {
				return 0;
			} else if (end1 == null) {
				return -1;
			} else if (end2 == null) {
				return 1;
			}
			return end1.compareTo(end2);
		}
	}

	/**
	 * Derives three fonts from the axis display's timeline font, and re-derives them whenever the
	 * axis is rescaled. Example: a 12-point timeline font gives bold 10-point labels, plain
	 * 10-point tick times and a plain 14-point table font.
	 */
	private static class FontSupplier {
		private AxisDisplay _axisDisplay;
		private Font _timelineFont;
		private Font _centerLabelFont;
		private Font _tickTimesFont;
		private Font _shiftTotalTableFont;

		private FontSupplier(AxisDisplay axisDisplay) {
			_axisDisplay = axisDisplay;
			updateFonts();
		}

		private void updateFonts() {
			_timelineFont = _axisDisplay.getTimelineFont();
			_centerLabelFont = getFontBasedOnTimelineFont(-2, true);
			_tickTimesFont = getFontBasedOnTimelineFont(-2, false);
			_shiftTotalTableFont = getFontBasedOnTimelineFont(2, false);
		}

		/**
		 * Adds sizeDelta to the integer font size and clamps the result at 1, so a small font
		 * never yields a zero or negative size; for example, a 2-point font with delta -2 gives 1
		 * point. The style is then forced to bold or plain instead of being inherited.
		 */
		private Font getFontBasedOnTimelineFont(int sizeDelta, boolean bold) {
			float fontSize = _timelineFont.getSize() + sizeDelta;
			if (fontSize < 1.0f) {
				fontSize = 1.0f;
			}
			Font font = _timelineFont.deriveFont(fontSize);
			if (bold) {
				font = font.deriveFont(Font.BOLD);
			} else {
				font = font.deriveFont(Font.PLAIN);
			}
			return font;
		}
	}

	/**
	 * A single text pane reused for every label, reconfigured by getLabelRenderer on each call
	 * rather than created per label.
	 */
	private JTextPane _labelRenderer = null;
	/**
	 * Shared static formatters; SimpleDateFormat is not thread-safe, and here they are used only
	 * from the painting code. Five M letters print the full month name.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("MMMMM d, yyyy");
	private static final DateFormat TIME_FORMAT = new SimpleDateFormat("h:mm a");
	/**
	 * Null means stale; it is assigned only inside synchronized blocks. The three maps below are
	 * rebuilt together with it and use the same job objects as keys.
	 */
	private List<ActivityWrapper> _sortedJobsCache = null;
	private Map<ActivityWrapper, Date> _jobStartDatesCache = null;
	private Map<ActivityWrapper, Date> _jobEndDatesCache = null;
	private ListMultimap<ActivityWrapper, DelayInformation> _delayCache = null;
	/**
	 * Keeps the data-change registrations so closing can remove all of them in one call.
	 */
	private DataChangeListenerRegistry _listenerRegistry = new DataChangeListenerRegistry();
	private CacheResetter _cacheResetter = new CacheResetter();
	/**
	 * Minor-axis size at construction; rescaling adds to or subtracts from this base.
	 */
	private int _initialMinorAxisSize;
	private FontSupplier _fontSupplier;
	/**
	 * Timeline font size at construction; handleRescaleThisAxisEvent compares the current size
	 * against it.
	 */
	private int _initialTimelineFontSize;

	/**
	 * Registers the cache resetter on both tree data sources and on the dispatcher, then reads the
	 * base minor-axis size and font size after super() has set them up.
	 */
	public ShiftTotalTimelineDisplay(TemporalPlotDisplay plotDisplay, FlowTimeDisplayLogic displayLogic, int layerSize,
			int tickHeight, PlotEventHandler eventHandler) {
		super(plotDisplay, displayLogic, layerSize, tickHeight, eventHandler);
		_listenerRegistry.add(GuiFacade.getGuiDataModel().getActivityTreeData(), _cacheResetter);
		_listenerRegistry.add(GuiFacade.getGuiDataModel().getFlowTreeData(), _cacheResetter);
		GuiFacade.getDispatcher().subscribeToMessage("DoneSendingScheduleInfo", _cacheResetter);
		_initialMinorAxisSize = _minorAxisSize;
		this._fontSupplier = new FontSupplier(this);
		_initialTimelineFontSize = this._fontSupplier._timelineFont.getSize();
	}

	@Override
	public void closing() {
		// Undoes each registration made in the constructor; otherwise they stay in place after the
		// display is closed.
		GuiFacade.getDispatcher().unsubscribeToMessage(_cacheResetter, "DoneSendingScheduleInfo");
		_listenerRegistry.removeAll();
	}

	/**
	 * Narrows the superclass return value to the TemporalPlotDisplay type the constructor accepts.
	 */
	@Override
	public TemporalPlotDisplay getPlotDisplay() {
		return (TemporalPlotDisplay) super.getPlotDisplay();
	}

	@Override
	public FlowTimeDisplayLogic getDisplayLogic() {
		return (FlowTimeDisplayLogic) super.getDisplayLogic();
	}


	/**
	 * Walks day by day from the zeroed-out first visible date until the last visible date,
	 * painting every shift of each day's routine. totalDays is the whole number of days in that
	 * span, and a span of more than 365 days skips the strip entirely. Example: a 20-day span
	 * shows ticks, tick times and totals, but no center label, because 20 exceeds 15.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		DisplayCalendarProvider calendarProvider = getPlotDisplay().getDisplayCalendarProvider();
		SchedulingCalendarWrapper displayCalendar = calendarProvider.getCalendar();

		TemporalAxisLogic logic = getDisplayLogic().getLogic();
		Pair<Date, Date> rangeToDraw = GuiUtil.getDateRangeToDraw(g, logic);
		Date start = rangeToDraw.first;
		Date last = rangeToDraw.second;

		Calendar current = Calendar.getInstance();
		current.setTime(GuiUtil.zeroOutDate(start));

		long currentMillis = current.getTimeInMillis();
		long lastMillis = last.getTime();
		long diffMillis = lastMillis - currentMillis;
		// Integer division truncates, so a span of 45 days and 23 hours counts as 45 and still
		// shows ticks.
		long totalDays = diffMillis / (1000 * 60 * 60 * 24);

		if (totalDays > 365) {
			return;
		}

		boolean showTicks = true;
		boolean showCenterLabel = true;
		boolean showTickTimes = true;
		boolean showShiftTotal = true;
		// While printing or exporting an image, every part is drawn regardless of span, up to the
		// 365-day limit above.
		if (! (GuiUtil.isPrintOperationInProgress() || GuiUtil.isImageExportInProgress())) {
			showTicks         = totalDays <= 45;
			showCenterLabel   = totalDays <= 15;
			showTickTimes     = totalDays <= 30;
			showShiftTotal    = totalDays <= 30;
		}

		// This domain value turns off the count table in every case, printing included.
		if (ConfigObject.DOMAIN.equals("Spirit")) {
			showShiftTotal = false;
		}

		// Stops once current reaches or passes last; adding to DAY_OF_MONTH rolls over into the
		// next month and year.
		while (current.getTime().before(last)) {
			DailyRoutine dailyRoutine = displayCalendar.getDailyRoutine(current);
			for (DailyRoutine.Shift shift : dailyRoutine.getShifts()) {
				paintShift(g, current, logic, displayCalendar, dailyRoutine, shift, showTicks, showCenterLabel, showTickTimes, showShiftTotal);
			}

			current.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	/**
	 * Forces a job-list rebuild on the next table paint, under the same lock the resetter uses.
	 */
	void notifyAssignmentPageChanged() {
		synchronized (this) {
			_sortedJobsCache = null;
		}
	}

	/**
	 * Same effect as notifyAssignmentPageChanged: the next table paint rebuilds the caches.
	 */
	void notifyPlotPanelRebuilt() {
		synchronized (this) {
			_sortedJobsCache = null;
		}
	}

	/**
	 * After the superclass rescales, the fonts are re-derived and the minor-axis size changes by 6
	 * pixels per point of font-size change from construction. Example: a base of 60 px at 12 pt
	 * gives 60 + 2*6 = 72 px at 14 pt, and 48 px at 10 pt.
	 */
	@Override
	protected void handleRescaleThisAxisEvent() {
		super.handleRescaleThisAxisEvent();
		_fontSupplier.updateFonts();

		int timelineFontSize = _fontSupplier._timelineFont.getSize();
		if (timelineFontSize == _initialTimelineFontSize) {
			_minorAxisSize = _initialMinorAxisSize;
		} else {
			int minorAxisSizeDelta = (timelineFontSize - _initialTimelineFontSize) * 6;
			_minorAxisSize = _initialMinorAxisSize + minorAxisSizeDelta;
		}
	}

	/**
	 * Builds the shift's start and end instants on the given day from clones of current, so the
	 * day iterator in paintComponent is not moved, and maps them to x positions with the axis
	 * logic. The count table is anchored to the shift's right edge.
	 */
	private void paintShift(Graphics g, Calendar current, TemporalAxisLogic logic, SchedulingCalendarWrapper displayCalendar, DailyRoutine dailyRoutine, DailyRoutine.Shift shift, boolean showTicks, boolean showCenterLabel, boolean showTickTimes, boolean showShiftTotal) {
		Calendar start = (Calendar) current.clone();
		ShiftsDisplay.setCalendar(start, shift.getStart());

		int left = logic.getScreenLocation(start.getTime());

		Calendar end = (Calendar) current.clone();
		ShiftsDisplay.setCalendar(end, shift.getEnd());

		int right = logic.getScreenLocation(end.getTime());

		drawLeftAndRightBorders(g, left, right);

		g.setColor(Color.black);

		if (showTicks) {
			paintTicks(g, start, end, logic, shift);
		}

		if (showCenterLabel) {
			drawCenterLabel(g, shift, start, left, right);
		}

		if (showTickTimes) {
			drawTickTimes(g, start, end, left, right);
		}

		// Drawn once per shift across the full axis width at the bottom of the minor axis;
		// repeated draws overlap.
		g.drawLine(0, _minorAxisSize - 1, _displayLogic.getSize(), _minorAxisSize - 1);

		if (showShiftTotal) {
			paintShiftTotalTable(g, right, start.getTime(), end.getTime());
		}
	}

	/**
	 * Vertical lines at both shift edges, full component height, in the plot's divider colour.
	 */
	private void drawLeftAndRightBorders(Graphics g, int left, int right) {
		g.setColor(XAxisDisplay.getDividerColor(_plotDisplay, 1));
		g.drawLine(left, 0, left, getHeight());
		g.drawLine(right, 0, right, getHeight());
	}

	/**
	 * A child graphics translated and clipped to the shift's column keeps the centered label
	 * inside the borders; it is disposed after painting.
	 */
	private void drawCenterLabel(Graphics g, DailyRoutine.Shift shift, Calendar start, int left, int right) {
		Graphics g2 = g.create(left, 0, right - left, getHeight());

		String labelText = getLabelText(start, shift);
		JTextPane renderer = getLabelRenderer(labelText, _fontSupplier._centerLabelFont, StyleConstants.ALIGN_CENTER, right - left, getHeight());

		renderer.paint(g2);

		g2.dispose();
	}

	/**
	 * Paints both times into one strip at the bottom of the component, start left-aligned and end
	 * right-aligned, inset 2 px on each side. Strip height is tick size + font size + 2; for
	 * example, 12 px ticks and a 10-point font give 24 px.
	 */
	private void drawTickTimes(Graphics g, Calendar start, Calendar end, int left, int right) {
		Font font = _fontSupplier._tickTimesFont;
		int timeLabelHeight = _tickSize + font.getSize() + 2;
		int timeLabelWidth = right - left - 4;
		Graphics g2 = g.create(left + 2, getHeight() - timeLabelHeight, timeLabelWidth, timeLabelHeight);
		getLabelRenderer(TIME_FORMAT.format(start.getTime()), font, StyleConstants.ALIGN_LEFT, timeLabelWidth, timeLabelHeight).paint(g2);
		getLabelRenderer(TIME_FORMAT.format(end.getTime()), font, StyleConstants.ALIGN_RIGHT, timeLabelWidth, timeLabelHeight).paint(g2);
		g2.dispose();
	}

	/**
	 * Builds shift name, date, an optional manufacturing day and a flow day, one per line. Flow
	 * time divided by 86,400 gives a zero-based day. The manufacturing day is the configured start
	 * (default 1) + flowDay - 1. Example: with flow start 1, flowDay 0 gives 0, and when day 0 is
	 * excluded that becomes -1. A configured start of 0 with day 0 excluded is bumped to 1, so
	 * flowDay 0 shows as day 1.
	 */
	private String getLabelText(Calendar start, DailyRoutine.Shift shift) {
		FlowTimeDisplayLogic displayLogic = getDisplayLogic();
		// The adjusted calendar supplies both the flow time and the printed date.
		start = displayLogic.adjustStartForBaseline(start);
		int flowTime = displayLogic.getFlowTime(start.getTime());
		int flowDay = flowTime / (60 * 60 * 24); //Starts with day 0
		Integer mfgStartDay = (Integer) getPlotDefinition().getProperty("manufacturing start day");
		int mfgDay = (mfgStartDay == null ? 1 : mfgStartDay) + flowDay - 1;

		Integer flowStartDay = (Integer) getPlotDefinition().getProperty("flow start day");
		boolean includeDay0 = Boolean.TRUE.equals(getPlotDefinition().getProperty("include flow day 0"));
		if (flowStartDay == null) {
			flowStartDay = 1;
		} else if (flowStartDay <= 0 && ! includeDay0) {
			flowStartDay++; //Bump it up to 1. Don't include day 0
		}

		int modifiedFlowDay = (flowStartDay == null ? 1 : flowStartDay) + flowDay - 1;

		//If the model doesn't have a day 0, but we start with day 0, don't display day 0, go with day -1
		if (modifiedFlowDay <= 0 && ! includeDay0) {
			modifiedFlowDay--;
		}

		StringBuilder sb = new StringBuilder();
		sb.append(shift.getName());
		sb.append("\n");
		sb.append(DATE_FORMAT.format(start.getTime()));

		// The same domain check that hides the count table also drops the Mfg Day line.
		boolean includeMfgDay = ! ConfigObject.DOMAIN.equals("Spirit");

		if (includeMfgDay) {
			sb.append("\n");
			sb.append("Mfg Day ");
			sb.append(mfgDay);
		}

		sb.append("\n");
		sb.append("Flow Day ");
		sb.append(modifiedFlowDay);
		return sb.toString();
	}

	/**
	 * Sets font, text and paragraph alignment on the shared pane, then sizes it to w by h so
	 * painting lays the text out in that box. Since the pane is shared, each caller must paint
	 * before the next call, as drawTickTimes does for its two labels.
	 */
	private JTextPane getLabelRenderer(String text, Font font, int alignment, int w, int h) {
		if (_labelRenderer == null) {
			_labelRenderer = new JTextPane();
			_labelRenderer.setEditable(false);
			_labelRenderer.setBorder(null);
			_labelRenderer.setOpaque(false);
		}

		SimpleAttributeSet aSet = new SimpleAttributeSet();

		StyleConstants.setAlignment(aSet, alignment);
		_labelRenderer.setFont(font);
		_labelRenderer.setText(text);
		// Alignment is a paragraph attribute, applied over the whole text so every line of a
		// multi-line label is aligned; passing false keeps the other attributes.
		_labelRenderer.getStyledDocument().setParagraphAttributes(0, text.length(), aSet, false);
		_labelRenderer.setSize(w, h);

		return _labelRenderer;
	}

	/**
	 * Rounds the start minute up to the next quarter hour, then steps 15 minutes at a time until
	 * the shift end. Hour marks get the full tick height, half hours two thirds and quarter hours
	 * one third; with a 9 px tick that is 9, 6 and 3. Example: a 7:05 start rounds to 7:15, and a
	 * 7:50 start gives minute 60, which lenient Calendar rolls to 8:00.
	 */
	private void paintTicks(Graphics g, Calendar start, Calendar end, TemporalAxisLogic logic, DailyRoutine.Shift shift) {
		Calendar current = (Calendar) start.clone();
		ShiftsDisplay.setCalendar(current, shift.getStart());

		double quarterHour = current.get(Calendar.MINUTE) / 15.0d;
		int minute = (int) (Math.ceil(quarterHour) * 15.0d);
		current.set(Calendar.MINUTE, minute);
		current.set(Calendar.SECOND, 0);
		while (current.before(end)) {
			minute = current.get(Calendar.MINUTE);
			int height = minute == 0 ? _tickSize : minute == 30 ? _tickSize * 2/3 : _tickSize * 1/3;
			int x = logic.getScreenLocation(current.getTime());
			g.drawLine(x, getHeight() - height, x, getHeight());

			current.add(Calendar.MINUTE, 15);
		}
	}

	/**
	 * Draws a two-column table ending at the shift's right border, with labels on the left and
	 * counts on the right: SHIFT and TOTAL rows, plus DELAY when delay types are configured. Each
	 * column fits the word TOTAL plus 2 px on each side, and each row is a fifth of the component
	 * height with its baseline 2 px above the row's bottom line.
	 */
	private void paintShiftTotalTable(Graphics g, int right, Date shiftStart, Date shiftEnd) {
		List<ActivityWrapper> sortedJobs;
		// The list is copied into a local under the lock, so a reset that nulls the field
		// meanwhile does not change this paint's counts.
		synchronized (this) {
			maybeUpdateCaches();
			sortedJobs = _sortedJobsCache;
		}

		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setFont(_fontSupplier._shiftTotalTableFont);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		int margin = 2;//px
		int columnWidth  = g2d.getFontMetrics().stringWidth("TOTAL") + margin * 2;
		int tableWidth   = columnWidth * 2;
		int xLeftBorder  = right - tableWidth;
		int xLabelText   = xLeftBorder + margin;
		// Example: if TOTAL is 30 px wide, a column is 34 px and the table 68 px; with right at
		// 500, the left border is 432, the divider 466 and the right border 499.
		int xColumnDivider = (int)(xLeftBorder + (tableWidth / 2.0d));
		int xCountText   = xColumnDivider + margin;
		int xRightBorder = xLeftBorder + tableWidth - 1;
		int yTopBorder   = 0;
		// For example, a 100 px component gives 20 px rows, so three rows use 60 px.
		int rowHeight = (int) (getHeight() * 0.2);

		g2d.drawLine(xLeftBorder, yTopBorder, xRightBorder, yTopBorder);
		int yRowBorder1 = yTopBorder + rowHeight;
		g2d.drawLine(xLeftBorder, yRowBorder1, xRightBorder, yRowBorder1);
		int yText1 = yRowBorder1 - margin;
		g2d.drawString("SHIFT", xLabelText, yText1);
		g2d.drawString(getShiftCount(sortedJobs, shiftStart, shiftEnd) + "", xCountText, yText1);
		int yRowBorder2 = yTopBorder + rowHeight * 2;
		g2d.drawLine(xLeftBorder, yRowBorder2, xRightBorder, yRowBorder2);
		int yText2 = yRowBorder2 - margin;
		g2d.drawString("TOTAL", xLabelText, yText2);
		g2d.drawString(getTotalCount(sortedJobs, shiftEnd) + "", xCountText, yText2);
		List<String> delayTypesToCount = getDelayTypesToCount();
		boolean showDelayCount = delayTypesToCount != null && delayTypesToCount.size() > 0;
		if (showDelayCount) {
			int yRowBorder3 = yTopBorder + rowHeight * 3;
			g2d.drawLine(xLeftBorder, yRowBorder3, xRightBorder, yRowBorder3);
			int yText3 = yRowBorder3 - margin;
			g2d.drawString("DELAY", xLabelText, yText3);
			g2d.drawString(getDelayCount(sortedJobs, delayTypesToCount, shiftStart, shiftEnd) + "", xCountText, yText3);
		}

		int rowCount = showDelayCount ? 3 : 2;
		int yBottomBorder = yTopBorder + rowCount * rowHeight;
		g2d.drawLine(xLeftBorder, yTopBorder, xLeftBorder, yBottomBorder);
		g2d.drawLine(xColumnDivider, yTopBorder, xColumnDivider, yBottomBorder);
		g2d.drawLine(xRightBorder, yTopBorder, xRightBorder, yBottomBorder);

		g2d.dispose();
	}

	/**
	 * Lazily rebuilds the caches under the same lock the resetters use. The counting methods take
	 * the list read under that lock, not the field, which a resetter may clear meanwhile.
	 */
	private void maybeUpdateCaches() {
		// Re-entered from paintShiftTotalTable's lock; Java monitors are reentrant, so this does
		// not block.
		synchronized (this) {
			if (_sortedJobsCache == null) {
				_sortedJobsCache = getSortedJobs();
			}
		}
	}

	/**
	 * Counts jobs whose cached end falls in the half-open range (shiftStart, shiftEnd]. A job
	 * ending exactly at shift start belongs to the earlier shift, and one ending exactly at shift
	 * end belongs to this one. Jobs with no end date are never counted.
	 */
	private int getShiftCount(List<ActivityWrapper> sortedJobs, Date shiftStart, Date shiftEnd) {
		int shiftCount = 0;
		for (ActivityWrapper job : sortedJobs) {
			Date jobEnd = _jobEndDatesCache.get(job);
			if (jobEnd != null && jobEnd.after(shiftStart) && (jobEnd.before(shiftEnd) || jobEnd.equals(shiftEnd))) {
				shiftCount++;
			}
		}
		return shiftCount;
	}

	/**
	 * Read from the plot definition on every paint; null or empty hides the DELAY row. The cast
	 * assumes the property holds a list of strings.
	 */
	private List<String> getDelayTypesToCount() {
		SchedulingPlotLogic plotLogic = getPlotDisplay().getPlotPanel().getLogic();
		PlotDefinition plotDef = plotLogic.getDisplayLogic().getPlotDefinition();
		return (List<String>) plotDef.getProperty("delay types to count");
	}

	/**
	 * Unlike the shift count, this range uses the job's start date, [shiftStart, shiftEnd). For
	 * each job in range it counts delays whose status is "Open", in any case, and whose type is in
	 * the configured list. A job's cached delays include those of its segments.
	 */
	private int getDelayCount(List<ActivityWrapper> sortedJobs, List<String> delayTypesToCount, Date shiftStart, Date shiftEnd) {
		int delayCount = 0;
		for (ActivityWrapper job : sortedJobs) {
			Date jobStart = _jobStartDatesCache.get(job);
			if (jobStart != null && (jobStart.after(shiftStart) || jobStart.equals(shiftStart)) && jobStart.before(shiftEnd)) {

				List<DelayInformation> partData = _delayCache.get(job);
				if (partData != null) {
					for (DelayInformation delayInfo : partData) {
						String status = delayInfo.getStatus();
						if ("Open".equalsIgnoreCase(status) && delayTypesToCount.contains(delayInfo.getDelayType())) {
							delayCount++;
						}
					}
				}
			}
		}
		return delayCount;
	}

	@Override
	protected AxisControl createAxisControl() {
		return new TimelineControl(this, getEventHandler());
	}

	/**
	 * Width follows the axis logic's full size; height is the minor-axis size, which rescaling
	 * changes.
	 */
	@Override
	public Dimension getPreferredSize() {
		AxisLogic<?> logic = getDisplayLogic().getLogic();
		return new Dimension(logic.getSize(), getMinorAxisSize());
	}

	/**
	 * Collects visible activity entities that have at least one plot element. Only activities not
	 * flagged as work assignments and with no primary job become counted jobs; segment lists are
	 * recorded for every such visible activity, but only counted jobs look theirs up. Builds the
	 * three caches as new objects, then sorts. Reached only through maybeUpdateCaches, under the
	 * lock.
	 */
	private List<ActivityWrapper> getSortedJobs() {
		// A set, so entities wrapping equal activities collapse into one job.
		Set<ActivityWrapper> jobSet = Sets.newHashSet();
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		ListMultimap<ActivityWrapper, ActivityWrapper> segmentMap = ArrayListMultimap.create();

		Collection<PlotEntity> entities = getPlotDisplay().getPlotPanel().getLogic().getEntities();
		for (PlotEntity entity : entities) {
			if (entity.isVisible() && entity.getPlotElements().size() > 0) {
				GuiModelElementWrapper el = entity.getGuiModelElement();
				if (el instanceof ActivityWrapper) {
					Boolean workAssignment = (Boolean) el.getPropertyValue("work assignment");
					Identifier primary = (Identifier) el.getPropertyValue("primary job");
					if ((workAssignment == null || !workAssignment) && primary == null) {
						jobSet.add((ActivityWrapper) el);
					}
					List<Identifier> segments = (List<Identifier>) el.getPropertyValue("job segments");
					if (segments != null) {
						for (Identifier segId : segments) {
							segmentMap.put((ActivityWrapper) el, dataModel.getActivity(segId));
						}
					}
				}
			}
		}

		// New maps replace the old ones instead of clearing them.
		_jobStartDatesCache = new HashMap<ActivityWrapper, Date>();
		_jobEndDatesCache = new HashMap<ActivityWrapper, Date>();
		_delayCache = ArrayListMultimap.create();

		for (ActivityWrapper job : jobSet) {
			// Start and end are combined from the job and its segments; a job with no resulting
			// date gets no map entry, and the counters then treat it as outside every shift.
			ShaiCalendar startDate = getCompositeStartDate(job, segmentMap);
			if (startDate != null) {
				_jobStartDatesCache.put(job, startDate == null ? null : startDate.getTime());
			}

			ShaiCalendar endDate = getCompositeLateEnd(job, segmentMap);
			if (endDate != null) {
				_jobEndDatesCache.put(job, endDate == null ? null : endDate.getTime());
			}

			cacheDelays(_delayCache, job, segmentMap);
		}

		// JobSorter reads the end-date map filled just above.
		List<ActivityWrapper> jobList = Lists.newArrayList(jobSet);
		Collections.sort(jobList, new JobSorter());
		return jobList;
	}

	/**
	 * Returns the earliest start among the job and its segments; a null job start is replaced by
	 * the first segment start seen. Example: a job starting at 9:00 with segments at 8:00 and
	 * 10:00 gives 8:00.
	 */
	private ShaiCalendar getCompositeStartDate(ActivityWrapper job, ListMultimap<ActivityWrapper, ActivityWrapper> segmentMap) {
		if (! segmentMap.containsKey(job)) {
			return job.getStartDate();
		}

		ShaiCalendar earliestStart = job.getStartDate();
		for (ActivityWrapper seg : segmentMap.get(job)) {
			if (earliestStart == null || (seg.getStartDate() != null && seg.getStartDate().before(earliestStart))) {
				earliestStart = seg.getStartDate();
			}
		}

		return earliestStart;
	}

	/**
	 * Mirrors the start logic for the latest end: a job ending at 17:00 with segments ending at
	 * 16:00 and 18:30 gives 18:30.
	 */
	private ShaiCalendar getCompositeLateEnd(ActivityWrapper job, ListMultimap<ActivityWrapper, ActivityWrapper> segmentMap) {
		if (! segmentMap.containsKey(job)) {
			return job.getEndDate();
		}

		ShaiCalendar latestEnd = job.getEndDate();
		for (ActivityWrapper seg : segmentMap.get(job)) {
			if (latestEnd == null || (seg.getEndDate() != null && seg.getEndDate().after(latestEnd))) {
				latestEnd = seg.getEndDate();
			}
		}

		return latestEnd;
	}

	/**
	 * Files the job's own delays and each segment's delays under the job's key, so getDelayCount
	 * sees one combined list; ArrayListMultimap keeps repeated entries.
	 */
	private void cacheDelays(ListMultimap<ActivityWrapper, DelayInformation> delayCache,
			ActivityWrapper job, ListMultimap<ActivityWrapper, ActivityWrapper> segmentMap) {

		List<DelayInformation> delays = (List<DelayInformation>) job.getPropertyValue("delays");
		if (delays != null) {
			delayCache.putAll(job, delays);
		}

		if (! segmentMap.containsKey(job)) {
			return;
		}

		for (ActivityWrapper seg : segmentMap.get(job)) {
			delays = (List<DelayInformation>) seg.getPropertyValue("delays");
			if (delays != null) {
				delayCache.putAll(job, delays);
			}
		}
	}

	/**
	 * Because the list is sorted by end date with undated jobs first, the index of the first job
	 * ending after the shift equals the number of jobs before it: those ending by the shift end
	 * plus those with no end. If no job ends later, every job counts. Example: jobs ending at
	 * 8:00, 12:00 and 18:00 with a 16:00 shift end give index 2, so TOTAL is 2.
	 */
	private int getTotalCount(List<ActivityWrapper> sortedJobs, Date shiftEnd) {
		int jobIndex = findFirstJobThatEndsAfterShift(sortedJobs, shiftEnd);
		return jobIndex != -1 ? jobIndex : sortedJobs.size();
	}

	/**
	 * Linear scan that returns -1 when no job ends strictly after shiftEnd; a job ending exactly
	 * at shiftEnd does not stop the scan.
	 */
	private int findFirstJobThatEndsAfterShift(List<ActivityWrapper> sortedJobs, Date shiftEnd) {
		for (int i = 0; i < sortedJobs.size(); i++) {
			ActivityWrapper job = sortedJobs.get(i);
			Date jobEnd = _jobEndDatesCache.get(job);
			if (jobEnd != null && jobEnd.after(shiftEnd)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Single-method contract for supplying the identifiers of resources shown on the y axis.
	 */
	public interface I_YAxisResourcesRetriever {
		List<Identifier> getResourcesOnYAxis();
	}
}
