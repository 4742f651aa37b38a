package com.drarator.aurora.ui.view.calendar;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.elements.calendar.CalendarException;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.DailyRoutine.Shift;
import com.drarator.aurora.model.elements.calendar.DailyRoutine.ShiftBreak;
import com.drarator.aurora.model.elements.calendar.RoutineException;
import com.drarator.aurora.model.elements.calendar.exceptions.WorkException;
import com.drarator.aurora.model.rules.EditCalendar;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.logic.stringparser.DateParser;
import com.drarator.aurora.ui.plugins.tabulareditor.copypaste.BasicClipboardAdapter;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.TimeConverter;
import com.drarator.aurora.ui.view.calendar.DailyRoutineInfoCalculator.DailyRoutineInfo;
import com.drarator.aurora.ui.view.calendar.DailyRoutineInfoCalculator.ShiftInfo;
import com.drarator.aurora.ui.view.table.AuroraTableModel;
import com.drarator.aurora.ui.view.table.AuroraTableModel.AuroraTableColumn;
import com.drarator.aurora.ui.view.table.AuroraTableModel.ReadOnlyTableColumn;
import com.drarator.aurora.ui.view.table.autofilter.AutoFilterManager;
import com.drarator.aurora.util.Provider;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.ui.view.multirun.DialogUtils;
import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import net.miginfocom.swing.MigLayout;

public class TabularCalendarUi {

	private final DateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy");

	private SchedulingCalendarWrapper _calendar;
	private static ShaiCalendar _startDate;
	private static ShaiCalendar _endDate;

	private JPanel _panel;
	private JDateChooser _startDatePanel;
	private JDateChooser _endDatePanel;
	private JTable _table;
	private AuroraTableModel<CalendarRow> _tableModel;
	private List<CalendarRow> _calendarRows;
	private List<AuroraTableColumn<CalendarRow>> _columns;
	private AutoFilterManager<CalendarRow> _autoFilterManager;
	private boolean _pasteInProgress = false;

	private boolean _isEditable;

	/**
	 * Map from a date to an edit packet describing changes made for that date
	 */
	private Map<ShaiCalendar, DailyRoutineEditPacket> _pendingEdits = new HashMap<ShaiCalendar, TabularCalendarUi.DailyRoutineEditPacket>();

	public TabularCalendarUi(SchedulingCalendarWrapper calendar) {
		_calendar = calendar;
		_isEditable = !_calendar.getId().equals(
				GuiFacade.getGuiDataModel().getGlobalValue("rootCalendarId"));

		initStartDateAndEndDate();
		initDatePanels();
		initTable();
		buildPanel();
		addDateChangeListeners();
		addCalendarChangeListener();
	}

	public void notifyDataChanged() {
		_calendarRows.clear();
		CalendarRowListBuilder builder = new CalendarRowListBuilder();
		builder.fillRows();
		_tableModel.fireTableDataChanged();
	}

	public JPanel getPanel() {
		return _panel;
	}

	private void initStartDateAndEndDate() {
		if (_startDate == null) {
			ShaiCalendar cal = new ShaiCalendar();
			_startDate = new ShaiCalendar(cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			_endDate = new ShaiCalendar(_startDate.getTime());
			_endDate.add(Calendar.DATE, 14);
		}
	}

	private void initDatePanels() {
		_startDatePanel = new JDateChooser();
		_startDatePanel.setCalendar(_startDate);

		_endDatePanel = new JDateChooser();
		_endDatePanel.setCalendar(_endDate);
	}

	private void initTable() {
		initCalendarRows();
		new CalendarRowListBuilder().fillRows();
		initColumns();
		_tableModel = new AuroraTableModel<CalendarRow>(_calendarRows, () -> _columns);
		_table = new JTable(_tableModel);
		new TabularCalendarClipboardAdapter(_table);
		_autoFilterManager = new AutoFilterManager<CalendarRow>();

		_table.setCellSelectionEnabled(true);
		_table.setDefaultRenderer(Object.class, new MyTableCellRenderer());
	}

	private void buildPanel() {
		JPanel innerPanel = new JPanel(new BorderLayout());
		JPanel northPanel = new JPanel(new MigLayout());
		northPanel.add(new JLabel("Start:"));
		String datePanelConstraints = "w 120!";
		northPanel.add(_startDatePanel, datePanelConstraints);
		northPanel.add(new JLabel("End:"), "gapleft 20");
		northPanel.add(_endDatePanel, datePanelConstraints);
		innerPanel.add(northPanel, BorderLayout.NORTH);
		innerPanel.add(new JScrollPane(_table));

		JPanel outerPanel = new JPanel(new BorderLayout());
		outerPanel.add(getCommentaryPane(), BorderLayout.NORTH);
		outerPanel.add(innerPanel, BorderLayout.CENTER);

		_panel = outerPanel;

	}

	protected JPanel getCommentaryPane() {
		JPanel hintPanel = DialogUtils
				.initHintPanel(
						"This shows the detailed schedule for the defined time range.<br>Edit directly or copy and paste date, start time, end time data.",
						"<html>This shows the detailed schedule for the defined time range.<br>"
								+ "<br>You can edit the start time or end time for a given shift directly in the table, or<br>copy/paste more extensive data by selecting a data source structured as follows:"
								+ "<br><br>Date (mm/dd/yyyy), Shift Start (hh:mm), Shift End (hh:mm)"
								+ "<br><br>It is usually easiest to select the three columns in Excel and paste into Aurora.<br>"
								+ "<br>Select as many rows as you wish and copy."
								+ "<br>Then select any editable cell in the table and paste (control+v). You do not need to select the correct target cells."
								+ "<br>Aurora will locate any days with data and apply them to the table."
								+ "<br><br>Note that any dates that do not have any data defined will simply be skipped (they will retain their default schedule)."
								+ "<br>If any dates have a different number of shifts (more or fewer than the table's data), shifts will be added or removed as necessary.</html>",
						null);
		hintPanel.setBorder(GuiUtil.createEmptyBorder(5));
		return hintPanel;
	}

	private void initCalendarRows() {
		_calendarRows = Lists.newArrayList();
	}

	private void initColumns() {
		_columns = Lists.newArrayList();
		_columns.add(new IsDefaultScheduleColumn());
		_columns.add(new DateColumn());
		_columns.add(new WeekdayColumn());
		_columns.add(new WorkdayTypeColumn());
		_columns.add(new ShiftNameColumn());
		_columns.add(new ShiftStartTimeColumn());
		_columns.add(new ShiftEndTimeColumn());
		_columns.add(new ShiftDurationColumn());
		_columns.add(new ShiftBreaksColumn());
	}

	private void addDateChangeListeners() {
		_startDatePanel.addPropertyChangeListener(e -> {
            if ("date".equals(e.getPropertyName())) {
                _startDate.setTime((java.util.Date) e.getNewValue());
                refreshCalendarRows();
            }
        });
		_endDatePanel.addPropertyChangeListener(e -> {
            if ("date".equals(e.getPropertyName())) {
                _endDate.setTime((java.util.Date) e.getNewValue());
                refreshCalendarRows();
            }
        });
	}

	private void addCalendarChangeListener() {
		Provider<SchedulingCalendarWrapper> calendarProvider = () -> _calendar;

		Runnable callback = () -> refreshCalendarRows();

		new CalendarChangeSubscriber(calendarProvider, callback);
	}

	private void refreshCalendarRows() {
		notifyDataChanged();
	}

	/**
	 * Gets the currently active packet, creating if necessary
	 */
	protected DailyRoutineEditPacket getEditPacketForDay(ShaiCalendar day) {
		DailyRoutineEditPacket editPacket = null;
		synchronized (_pendingEdits) {
			editPacket = _pendingEdits.get(day);
			if (editPacket == null) {
				editPacket = new DailyRoutineEditPacket(day);
				_pendingEdits.put(day, editPacket);
			}
		}

		return editPacket;
	}

	/**
	 * Forces creation of a new packet
	 */
	protected DailyRoutineEditPacket createEditPacketForDay(ShaiCalendar day,
			List<? extends DailyRoutine.Span> shifts) {
		DailyRoutineEditPacket editPacket = null;
		synchronized (_pendingEdits) {
			editPacket = new DailyRoutineEditPacket(day, shifts);
			_pendingEdits.put(day, editPacket);
		}

		return editPacket;
	}

	protected void dispatchEdits() {
		if (_pasteInProgress) {
			// edits are dispatched once the paste completes
			return;
		}

		// get existing work exceptions
		List<RoutineException> existingExceptions = (List<RoutineException>) _calendar
				.getPropertyValue("work exceptions");
		// add to new array so we don't change the list that was received
		List<RoutineException> workExceptions = existingExceptions == null ? new ArrayList<RoutineException>(
				2) : new ArrayList<RoutineException>(existingExceptions);

		// remove all previous exceptions from these dates, add new
		// exceptions
		synchronized (_pendingEdits) {
			for (ShaiCalendar date : _pendingEdits.keySet()) {
				DailyRoutineEditPacket editPacket = _pendingEdits.get(date);

				if (_calendar.getWorkException(date) != null) {
					workExceptions.remove(_calendar.getWorkException(date));
				}

				workExceptions.add(editPacket.getFinalizedRoutine());
			}
			_pendingEdits.clear();
		}

		Map<String, Object> data = new HashMap<String, Object>();
		data.put(EditCalendar.ID_PROP, _calendar.getId());
		data.put("property", "work exceptions");
		data.put("action", "edit");
		data.put("value", workExceptions);

		GuiFacade.getDispatcher().sendMessage(
				new AuroraMessage("GuiEditCalendar", data));
	}

	private void applyChanges() {
		dispatchEdits();
	}

	private class DailyRoutineEditPacket {

		WorkException _exception;

		public DailyRoutineEditPacket(ShaiCalendar date) {
			_exception = new WorkException("custom", date, date
					.getRelativeDay(1d, true));
			initException(date);
		}

		public DailyRoutineEditPacket(ShaiCalendar date,
				List<? extends DailyRoutine.Span> infoForDate) {
			_exception = new WorkException("custom", date, date
					.getRelativeDay(1d, true));
			for (DailyRoutine.Span span : infoForDate) {
				try {
					_exception.addShift(span.getStart(), span.getDuration(),
							span.getName());
				} catch (CalendarException e) {
					e.printStackTrace();
				}
			}
		}

		protected WorkException getFinalizedRoutine() {
			return _exception;
		}

		protected void initException(ShaiCalendar date) {
			DailyRoutine basisRoutine = _calendar.getWorkException(date);
			if (basisRoutine == null) {
				basisRoutine = _calendar.getDailyRoutine(date);
			}
			try {
				basisRoutine.copyRoutineTo(_exception);
			} catch (CalendarException e) {
				CentralExceptionHandler.forClient().handleException(e);
			}
		}

		protected void checkSufficientShifts(int shift) {
			while (_exception.getNumberShifts() <= shift) {
				Shift prevShift = _exception.getShift(_exception
						.getNumberShifts() - 1);
				try {
					// we need to append shift
					_exception.addShift(prevShift.getEnd(), prevShift.getEnd(),
							"shift " + (shift + 1));
				} catch (CalendarException e) {
					CentralExceptionHandler.forClient().handleException(e);
				}
			}
		}

		protected void removeShift(int shiftIndex) {
			_exception.removeShift(shiftIndex);
		}

		protected void setShiftStart(int shiftIndex, double start) {
			checkSufficientShifts(shiftIndex);
			double shiftEnd = _exception.getShiftEnd(shiftIndex);
			if (start > shiftEnd) {
				// reduce hours
				double oldStart = _exception.getShiftStart(shiftIndex);
				double oldHours = _exception.getShiftHours(shiftIndex);

				double hourReduction = oldStart - start;

				double newHours = oldHours + hourReduction;
				if (newHours < 0) {
					newHours = 0d;
				}

				try {
					_exception.setShiftHours(shiftIndex, newHours);
				} catch (CalendarException e) {
					CentralExceptionHandler.forClient().handleException(e);
				}
			}

			_exception.setShiftStart(shiftIndex, start);
		}

		protected void setShiftEnd(int shiftIndex, double end) {
			checkSufficientShifts(shiftIndex);
			try {
				double oldEnd = _exception.getShiftEnd(shiftIndex);
				double shiftStart = _exception.getShiftStart(shiftIndex);
				if(shiftStart > end){
					_exception.setShiftStart(shiftIndex, end);
					_exception.setShiftHours(shiftIndex, 0d);
				}else{
					double oldHours = _exception.getShiftHours(shiftIndex);
					
					double hourDelta = end - oldEnd;
					
					double newHours = oldHours + hourDelta;
					_exception.setShiftHours(shiftIndex, newHours);
				}				
			} catch (CalendarException e) {
				CentralExceptionHandler.forClient().handleException(e);
			}
		}

	}

	private class CalendarRowListBuilder {

		private void run() {
			fillRows();
		}

		private void fillRows() {
			ShaiCalendar date = new ShaiCalendar(_startDate.getTime());
			while (!date.after(_endDate)) {
				addCalendarRows(date);
				date.add(Calendar.DATE, 1);
			}
		}

		private void addCalendarRows(ShaiCalendar date) {
			DailyRoutineInfo drInfo = DailyRoutineInfoCalculator.run(date,
					_calendar);

			String dateStr = DATE_FORMAT.format(date.getTime());
			String workdayType = getWorkdayType(drInfo);

			if (!drInfo._shifts.isEmpty()) {
				int shiftNum = 0;
				for (ShiftInfo sInfo : drInfo._shifts) {
					CalendarRow calendarRow = createBasicCalendarRow(drInfo,
							dateStr, workdayType);

					calendarRow._sInfo = sInfo;
					calendarRow._shiftIndex = shiftNum++;
					calendarRow._shiftName = sInfo._name;

					calendarRow._shiftStartTimeStr = sInfo._startStr;
					calendarRow._shiftEndTimeStr = sInfo._endStr;

					calendarRow._shiftDuration = sInfo._duration;

					calendarRow._shiftBreaks = getShiftBreaksText(sInfo);

					_calendarRows.add(calendarRow);
				}
			} else {
				_calendarRows.add(createBasicCalendarRow(drInfo, dateStr,
						workdayType));
			}
		}

		private String getWorkdayType(DailyRoutineInfo drInfo) {
			if (drInfo._isWorkExceptionDay) {
				return "work exception";
			} else if (drInfo._isHoliday) {
				return "holiday";
			} else if (drInfo._isActualWorkday) {
				return "work day";
			} else {
				return "non-work day";
			}
		}

		private CalendarRow createBasicCalendarRow(DailyRoutineInfo drInfo,
				String dateStr, String workdayType) {
			CalendarRow calendarRow = new CalendarRow(drInfo);
			calendarRow._date = dateStr;
			calendarRow._workdayType = workdayType;
			return calendarRow;
		}

		private String getShiftBreaksText(ShiftInfo sInfo) {
			List<ShiftBreak> breaks = sInfo._breaks;
			if (breaks != null && !breaks.isEmpty()) {
				List<String> breakTextList = breaks.stream().map(aBreak -> {
                    double start = aBreak.getStart();
                    String startStr = TimeConverter
                            .convertDoubleToString(start, false);

                    double end = aBreak.getEnd();
                    String endStr = TimeConverter.convertDoubleToString(end,
                            false);

                    return String.format("%s-%s", startStr, endStr);
                }).collect(Collectors.toList());

				return String.join(", ", breakTextList);
			}
			return null;
		}
	}

	private static class CalendarRow {
		private DailyRoutineInfo _drInfo;
		private boolean _isDefaultSchedule = true;
		private String _date;
		private String _workdayType;

		private ShiftInfo _sInfo;
		private int _shiftIndex;
		private String _shiftName;
		private String _shiftStartTimeStr;
		private String _shiftEndTimeStr;
		private String _shiftDuration;
		private String _shiftBreaks;

		private CalendarRow(DailyRoutineInfo drInfo) {
			_drInfo = drInfo;
			_isDefaultSchedule = !drInfo._isWorkExceptionDay;
		}
	}

	private static class IsDefaultScheduleColumn extends
			ReadOnlyTableColumn<CalendarRow> {

		private static final String COLUMN_NAME = "default schedule";

		@Override
		public String getColumnName() {
			return COLUMN_NAME;
		}

		@Override
		public Object getValue(CalendarRow calendarRow) {
			return String.valueOf(calendarRow._isDefaultSchedule).toUpperCase();
		}

	}

	private static class DateColumn extends ReadOnlyTableColumn<CalendarRow> {

		private static final String COLUMN_NAME = "date";

		@Override
		public String getColumnName() {
			return COLUMN_NAME;
		}

		@Override
		public Object getValue(CalendarRow calendarRow) {
			return calendarRow._date;
		}

	}

	private static class WeekdayColumn extends ReadOnlyTableColumn<CalendarRow> {

		private static final String COLUMN_NAME = "weekday";

		@Override
		public String getColumnName() {
			return COLUMN_NAME;
		}

		@Override
		public Object getValue(CalendarRow calendarRow) {
			return ShaiCalendar.getWeekdayName(calendarRow._drInfo._date
					.get(Calendar.DAY_OF_WEEK));
		}

	}

	private static class WorkdayTypeColumn extends
			ReadOnlyTableColumn<CalendarRow> {

		private static final String COLUMN_NAME = "workday type";

		@Override
		public String getColumnName() {
			return COLUMN_NAME;
		}

		@Override
		public Object getValue(CalendarRow calendarRow) {
			return calendarRow._workdayType;
		}

	}

	private static class ShiftNameColumn extends
			ReadOnlyTableColumn<CalendarRow> {

		private static final String COLUMN_NAME = "shift";

		@Override
		public String getColumnName() {
			return COLUMN_NAME;
		}

		@Override
		public Object getValue(CalendarRow calendarRow) {
			return calendarRow._shiftName;
		}

	}

	private static class ShiftDurationColumn extends
			ReadOnlyTableColumn<CalendarRow> {

		private static final String COLUMN_NAME = "duration";

		@Override
		public String getColumnName() {
			return COLUMN_NAME;
		}

		@Override
		public Object getValue(CalendarRow calendarRow) {
			return calendarRow._shiftDuration;
		}

	}

	private static class ShiftBreaksColumn extends
			ReadOnlyTableColumn<CalendarRow> {

		private static final String COLUMN_NAME = "breaks";

		@Override
		public String getColumnName() {
			return COLUMN_NAME;
		}

		@Override
		public Object getValue(CalendarRow calendarRow) {
			return calendarRow._shiftBreaks;
		}

	}

	private class ShiftStartTimeColumn extends AuroraTableColumn<CalendarRow> {

		private static final String COLUMN_NAME = "start time";

		@Override
		public String getColumnName() {
			return COLUMN_NAME;
		}

		@Override
		public Object getValue(CalendarRow calendarRow) {
			return calendarRow._shiftStartTimeStr;
		}

		@Override
		public boolean isEditable(CalendarRow calendarRow) {
			if (!_isEditable) {
				return false;
			}

			return true;
		}

		@Override
		public void setValue(CalendarRow calendarRow, Object shiftStartStr) {
			boolean madeEdit = false;
			Double newShiftStart = TimeConverter
					.convertStringToDouble((String) shiftStartStr);

			if (newShiftStart != null) {
				if (calendarRow._sInfo == null) {
					EditSpan initialSpan = new EditSpan(
							newShiftStart.doubleValue(), 4.0, "shift 1");
					createEditPacketForDay(
							calendarRow._drInfo._date,
							new ArrayList<EditSpan>(Arrays
									.asList(new EditSpan[] { initialSpan })));
					madeEdit = true;
				} else if (!Objects.equal(newShiftStart,
						calendarRow._sInfo._start)) {

					System.out.println(String.format(
							"For shift \"%s\" on %s, set start to %s",
							calendarRow._shiftName, calendarRow._drInfo._date,
							newShiftStart));

					DailyRoutineEditPacket editPacket = getEditPacketForDay(calendarRow._drInfo._date);
					editPacket.setShiftStart(calendarRow._shiftIndex,
							newShiftStart);
					madeEdit = true;
				}
			} else if (calendarRow._sInfo != null) {
				// this is a delete. get confirmation first.
				int result = JOptionPane.showConfirmDialog(GuiFacade
						.getMainWindow(), "Do you want to remove this shift?",
						"Confirm Removal", JOptionPane.YES_NO_OPTION);

				if (result == JOptionPane.YES_OPTION) {
					DailyRoutineEditPacket editPacket = getEditPacketForDay(calendarRow._drInfo._date);
					editPacket.removeShift(calendarRow._shiftIndex);
					madeEdit = true;
				}
			}

			if (madeEdit) {
				dispatchEdits();
			}
		}

		private String validate(CalendarRow calendarRow, Double newShiftStart) {
			double shiftEnd = calendarRow._sInfo._shift.getEnd();
			if (newShiftStart > shiftEnd) {
				return "Shift start time must be earlier than the shift end time";
			}
			return null;
		}
	}

	private class ShiftEndTimeColumn extends AuroraTableColumn<CalendarRow> {

		private static final String COLUMN_NAME = "end time";

		@Override
		public String getColumnName() {
			return COLUMN_NAME;
		}

		@Override
		public Object getValue(CalendarRow calendarRow) {
			return calendarRow._shiftEndTimeStr;
		}

		@Override
		public boolean isEditable(CalendarRow calendarRow) {
			if (!_isEditable) {
				return false;
			}

			// rows without a shift have no end time to edit
			if (calendarRow._sInfo == null) {
				return false;
			} else {
				return true;
			}
		}

		@Override
		public void setValue(CalendarRow calendarRow, Object shiftEndStr) {
			Double newShiftEnd = TimeConverter
					.convertStringToDouble((String) shiftEndStr);
			// ignore uninterpretable or unchanged times
			if (newShiftEnd == null
					|| Objects.equal(newShiftEnd, calendarRow._sInfo._end)) {
				return;
			}

			System.out.println(String.format(
					"For shift \"%s\" on %s, set end to %s",
					calendarRow._shiftName, calendarRow._drInfo._date,
					newShiftEnd));

			DailyRoutineEditPacket editPacket = getEditPacketForDay(calendarRow._drInfo._date);
			editPacket.setShiftEnd(calendarRow._shiftIndex, newShiftEnd);

			dispatchEdits();
		}

	}

	private static class MyTableCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		private static final Color COLOR_READ_ONLY = new Color(235, 235, 235);

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);

			Color fillColor;
			if (isSelected) {
				fillColor = table.getSelectionBackground();
			} else if (table.isCellEditable(row, column)) {
				fillColor = table.getBackground();
			} else {
				fillColor = COLOR_READ_ONLY; // a light gray
			}

			setBackground(fillColor);

			return this;
		}

	}

	private class TabularCalendarClipboardAdapter extends
			BasicClipboardAdapter {

		public TabularCalendarClipboardAdapter(JTable table) {
			super(table);
		}

		@Override
		protected void startPaste(boolean disableProgress) {
			super.startPaste(disableProgress);
			_pasteInProgress = true;
		}

		@Override
		protected void completePaste(boolean disableProgress) {
			super.completePaste(disableProgress);
			
			_pasteInProgress = false;
			_tableModel.fireTableDataChanged();
			applyChanges();
		}

		@Override
		protected void pasteBlock(List<List<String>> list,
				boolean disableProgress, PasteRunnable paster) {
			List<String> sampleRow = list.get(0);
			if (sampleRow.size() <= 2) {
				super.pasteBlock(list, disableProgress, paster);
			} else {
				checkForEmptyDataAtEnd(list);

				InterpretedPasteHelper helper = new InterpretedPasteHelper();
				helper.interpretPastedData(list);
			}
		}

	}

	private class InterpretedPasteHelper {
		int _dateColumn = -1;
		int _weekdayColumn = -1;
		int _startTimeColumn = -1;
		int _endTimeColumn = -1;

		protected void analyzeKey(List<List<String>> list) {
			List<String> firstRow = list.get(0);
			if (firstRow.size() != 3) {
				return;
			}

			String firstCell = firstRow.get(0);
			if (firstCell.contains("/") && Character.isDigit(firstCell.charAt(0))) {
				_dateColumn = 0;
			}

			// start and end times follow the date column
			_startTimeColumn = 1;
			_endTimeColumn = 2;
		}

		protected void interpretPastedData(List<List<String>> list) {
			analyzeKey(list);

			if (_dateColumn == -1 || _startTimeColumn == -1
					|| _endTimeColumn == -1) {
				JOptionPane
						.showMessageDialog(
								GuiFacade.getMainWindow(),
								"Could not interpret structured pasted data.\nExpected format <date months/days/years><shift start><shift end>\nFirst row:\n"
										+ list.get(0), "Interpretation Failure",
								JOptionPane.WARNING_MESSAGE);

				return;
			}

			Map<ShaiCalendar, List<List<String>>> schedulesForDate = new HashMap<ShaiCalendar, List<List<String>>>();
			DateParser dateHelper = new DateParser();

			int counter = 0;
			for (List<String> row : list) {
				++counter;

				String dateStr = row.get(_dateColumn);

				try {
					Date date = dateHelper.parse(dateStr, null);
					// group all rows of the same day
					ShaiCalendar day = ShaiCalendar
							.getRoundedCalendar(new ShaiCalendar(date));

					List<List<String>> packetForDay = schedulesForDate
							.get(day);
					if (packetForDay == null) {
						packetForDay = new ArrayList<List<String>>(4);
						schedulesForDate.put(day, packetForDay);
					}
					packetForDay.add(row);
				} catch (ParseException e) {
					JOptionPane
							.showMessageDialog(
									GuiFacade.getMainWindow(),
									"Could not interpret date on row "
											+ counter
											+ ".\n"
											+ "Expected format months/days/years (mm/dd/yyyy)\n"
											+ "Row: " + row + "\n"
											+ "Paste terminated.",
									"Interpretation Failure",
									JOptionPane.WARNING_MESSAGE);
					return;
				}
			}

			for (ShaiCalendar day : schedulesForDate.keySet()) {
				List<List<String>> dataForDate = schedulesForDate.get(day);
				interpretDataForDay(day, dataForDate);
			}
		}

		protected boolean interpretDataForDay(ShaiCalendar day,
				List<List<String>> dataForDate) {
			List<EditSpan> spans = new ArrayList<EditSpan>(dataForDate.size());
			int index = 0;
			int numNullSpans = 0; 
			for (List<String> row : dataForDate) {
				EditSpan span = interpretShift(day, row, index++);
				if (span == null) {
					continue;
				}

				if (span._isNull) {
					++numNullSpans;
				} else {
					spans.add(span);
				}
			}
			
			if(spans.size() + numNullSpans < dataForDate.size()){
				// something went wrong. we've already warned user. do not edit
				return false;
			}

			// re-sort by shift start, duration descending
			Collections.sort(spans, new Comparator<EditSpan>() {

				@Override
				public int compare(EditSpan o1, EditSpan o2) {
					int startCmp = Double.valueOf(o1.getStart()).compareTo(
							o2.getStart());
					if (startCmp != 0) {
						return startCmp;
					}

					int durCmp = Double.valueOf(o1.getDuration()).compareTo(
							o2.getDuration());
					return -durCmp; // the longer shift is first
				}
			});

			if (spans.isEmpty()) {
				createEditPacketForDay(day, new ArrayList<EditSpan>(0));
				return true;
			}

			EditSpan span = spans.get(0);
			double prevShiftEnd = span.getStart() + span.getDuration();
			for (int ii = 1; ii < spans.size(); ++ii) {
				span = spans.get(ii);
				double currShiftStart = span.getStart();
				if (currShiftStart < prevShiftEnd) {
					JOptionPane
							.showMessageDialog(
									GuiFacade.getMainWindow(),
									"Date " + day.format("MM/dd/yyyy")
											+ " has overlapping shifts.\n"
											+ "Edit rejected.",
									"Edit Verification Failure",
									JOptionPane.WARNING_MESSAGE);
					return false;
				}
				prevShiftEnd = currShiftStart + span.getDuration();
			}

			createEditPacketForDay(day, spans);
			return true;
		}

		protected EditSpan interpretShift(ShaiCalendar day,
				List<String> shiftData, int index) {
			String startStr = shiftData.get(_startTimeColumn);
			String endStr = shiftData.get(_endTimeColumn);
			
			if ( (startStr == null || "null".equals(startStr) || "".equals(startStr)) && 
					(endStr == null || "null".equals(endStr) || "".equals(endStr))) {
				return new EditSpan(true);
			}
			
			Double shiftStart = interpretHhMm(startStr);
			Double shiftEnd = interpretHhMm(endStr);

			if (shiftStart == null || shiftEnd == null) {
				JOptionPane
						.showMessageDialog(
								GuiFacade.getMainWindow(),
								"Could not interpret time for date "
										+ day.format("MM/dd/yyyy") + ".\n"
										+ "Expected format hours:minutes (hh:mm)\n"
										+ "Received " + startStr + " - "
										+ endStr, "Interpretation Failure",
								JOptionPane.WARNING_MESSAGE);

				return null;
			}

			if (shiftEnd < shiftStart) {
				JOptionPane
						.showMessageDialog(
								GuiFacade.getMainWindow(),
								"Hour range unacceptable for date "
										+ day.format("MM/dd/yyyy")
										+ ".\n"
										+ "Shift start must be before shift end."
										+ "Received " + startStr + " - "
										+ endStr, "Interpretation Failure",
								JOptionPane.WARNING_MESSAGE);

				return null;
			}

			Double shiftDuration = shiftEnd - shiftStart;

			return new EditSpan(shiftStart.doubleValue(),
					shiftDuration.doubleValue(), "shift " + (index + 1));
		}

		protected Double interpretHhMm(String hhmm) {
			Double interpretedHhMm = TimeConverter.convertStringToDouble(hhmm);
			return interpretedHhMm;
		}

	}

	protected class EditSpan extends DailyRoutine.Span {
		boolean _isNull = false;
		
		public EditSpan(boolean isNull) {
			_isNull = isNull;
		}

		public EditSpan(double start, double duration, String name) {
			super(start, duration, name);
		}

	}

}
