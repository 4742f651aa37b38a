package com.drarator.aurora.ui.view.resource;

import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.logic.stringparser.SafeSimpleDateFormat;
import com.drarator.aurora.ui.logic.stringparser.StringParserContext;
import com.drarator.aurora.ui.logic.stringparser.StringParserPreferences;
import com.drarator.aurora.ui.plugins.tabulareditor.copypaste.BasicClipboardAdapter;
import com.drarator.aurora.ui.view.dynamicslots.EditorWidget;
import com.drarator.aurora.ui.view.dynamicslots.ParsedFieldWidget;
import com.drarator.aurora.ui.view.dynamicslots.Slot;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.table.AuroraTableModel;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.dordelio.swingutils.event.RunnableAction;
import com.dordelio.swingutils.table.ContinuousEditTableDecorator;
import com.dordelio.swingutils.window.WindowUtils;
import com.dordelio.utils.ListUtils;

import java.awt.Component;
import java.awt.Window;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

/**
 * Knowledge relating to the creation of Capacity Routines for a Resource
 * 
 */
public class DefineRoutinesByDayUI {

	/**
	 * The Date column for this table. Extends an abstract/unmodifiable column
	 * class.
	 * 
	 * 
	 */
	private static class DateColumn extends
			AuroraTableModel.ReadOnlyTableColumn<SingleDayCapacity> {

		private static final String COLUMN_NAME = "Date";

		@Override
		public String getColumnName() {
			return COLUMN_NAME;
		}

		@Override
		public Object getValue(SingleDayCapacity singleDayCapacity) {
			return DATE_FORMAT.format(singleDayCapacity.getDate().getDate());
		}
	}

	/**
	 * The shift quantity column for this table (there will be one of these
	 * columns for each shift in the shift routine). This column is editable
	 * (extends an abstract/editable column class).
	 * 
	 * 
	 */
	private static class ShiftColumn extends
			AuroraTableModel.EditableTableColumn<SingleDayCapacity> {

		private int _shiftIndex;
		private String _shiftName;

		private ShiftColumn(int shiftIndex, String shiftName) {
			_shiftIndex = shiftIndex;
			_shiftName = shiftName;
		}

		@Override
		public String getColumnName() {
			return _shiftName;
		}

		@Override
		public Class<?> getColumnClass() {
			return Integer.class;
		}

		@Override
		public Object getValue(SingleDayCapacity singleDayCapacity) {
			return singleDayCapacity.getShiftQuantity(_shiftIndex);
		}

		@Override
		public void setValue(SingleDayCapacity singleDayCapacity, Object value) {
			// An empty cell is stored as 0 instead of null.
			int quantity = (value == null ? 0 : (Integer) value);
			singleDayCapacity.setShiftQuantity(_shiftIndex, quantity);
		}
	}

	private static final DateFormat DATE_FORMAT = new SafeSimpleDateFormat(
			"MM/dd/yyyy");
	private static final StringParserContext DATE_CONTEXT = setupDateContext();

	private ResourceWrapper _resource;
	private SchedulingCalendarWrapper _schedulingCalendar;
	private List<SingleDayCapacity> _capacity;

	private JPanel _panel;

	private EditorWidget _startDateWidget;
	private EditorWidget _endDateWidget;

	private JTable _table;
	private AuroraTableModel<SingleDayCapacity> _tableModel;
	private EditorWidget _numDuplicatesWidget;

	public DefineRoutinesByDayUI(ResourceWrapper resource,
			SchedulingGuiDataModel dataModel) {
		_resource = resource;
		_schedulingCalendar = getSchedulingCalendar(resource, dataModel);

		_startDateWidget = createDateInputWidget();
		// The start date defaults to the rounded current day moved by one day.
		_startDateWidget.setValue(ShaiCalendar.getRoundedCalendar(
				new ShaiCalendar()).getRelativeDay(1.0, true));

		_endDateWidget = createDateInputWidget();

		JButton rebuildTableButton = new JButton(new RunnableAction(
				"Recalculate workdays", this::rebuildTable));

		_table = createTable(new DefaultTableModel());
		_table.setCellSelectionEnabled(true);
		new BasicClipboardAdapter(_table);
		new ContinuousEditTableDecorator().decorate(_table);
		// Commits a cell edit still in progress when focus leaves the table, for example when the
		// dialog's OK button is pressed.
		_table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

		_numDuplicatesWidget = Slot.getEditorWidgetFactory()
				.createEditorWidget(new TypeMultiplicity("Integer", false));
		JButton duplicatePeriodButton = new JButton(new RunnableAction(
				"Duplicate", this::duplicatePeriod));

		_panel = new JPanel(new MigLayout("wrap 1"));
		_panel.add(new JLabel("Start date:"), "split 2, sg");
		_panel.add(_startDateWidget);
		_panel.add(new JLabel("End date:", SwingConstants.RIGHT), "split 2, sg");
		_panel.add(_endDateWidget);
		_panel.add(rebuildTableButton);
		_panel.add(new JScrollPane(_table), "push, grow");
		_panel.add(new JLabel("Duplicate period"), "split 3");
		_panel.add(_numDuplicatesWidget);
		_panel.add(new JLabel("x times"));
		_panel.add(duplicatePeriodButton);
	}

	public JPanel getPanel() {
		return _panel;
	}

	/**
	 * Returns all of the capacity (the quantity available for each shift) that
	 * the user has entered, grouped by date
	 */
	public List<SingleDayCapacity> getCapacity() {
		return _capacity;
	}

	private static EditorWidget createDateInputWidget() {
		EditorWidget dateWidget = Slot.getEditorWidgetFactory()
				.createEditorWidget(
						new TypeMultiplicity("SHAICalendar[finite]", false));
		// The date format is applied only when the factory returns a parsed-field widget. Other
		// widget types keep their own format.
		if (dateWidget instanceof ParsedFieldWidget) {
			((ParsedFieldWidget) dateWidget).setParserContext(DATE_CONTEXT);
		}
		return dateWidget;
	}

	/**
	 * Need to create table and set up selectAll-on-edit listener
	 */
	private static JTable createTable(TableModel tableModel) {
		return new JTable(tableModel) {
			private static final long serialVersionUID = 1L;

			@Override
			public Component prepareEditor(TableCellEditor editor, int row,
					int column) {
				// The whole cell text is selected when editing starts, so typing replaces the old
				// quantity.
				Component c = super.prepareEditor(editor, row, column);
				if (c instanceof JTextComponent) {
					((JTextComponent) c).selectAll();
				}
				return c;
			}
		};
	}

	private static StringParserContext setupDateContext() {
		StringParserPreferences pref = new StringParserPreferences();
		pref.setDateFormat(DATE_FORMAT);
		return () -> {
			return pref;
		};
	}

	/**
	 * Creates the table of days and shift quantities, based on the time span
	 * the user selected
	 */
	private void rebuildTable() {
		Pair<ShaiCalendar, ShaiCalendar> timeSpan = getTimeSpan();
		// getTimeSpan returns null on any exception. validateTimeSpan reports that case as an
		// input error.
		String error = validateTimeSpan(timeSpan);
		if (error == null) {
			List<ShaiCalendar> allDays = getAllDaysInTimeSpan(timeSpan);
			List<ShaiCalendar> workdays = ListUtils.getFilteredList(allDays,
					this::isWorkday);
			if (workdays.size() > 0) {
				rebuildTable(workdays);
			} else {
				showWarningToUser("There are no workdays between the start and end dates");
			}
		} else {
			showInputErrorToUser(error);
		}
	}

	/**
	 * Called by {@link #rebuildTable()}; the list of workdays must have a size
	 * >= 1
	 */
	private void rebuildTable(List<ShaiCalendar> workdays) {
		// Shift count and names come from the first workday's routine only. Every row gets that
		// many columns even if other days' routines differ.
		DailyRoutine dailyRoutine = _schedulingCalendar
				.getDailyRoutine(workdays.get(0));

		int numShifts = dailyRoutine.getNumberShifts();
		// initCapacity reads the old _capacity through stashPreviousCapacity, so it must run
		// before the field is overwritten here.
		_capacity = initCapacity(workdays, numShifts);

		List<AuroraTableModel.AuroraTableColumn<SingleDayCapacity>> columns = new ArrayList<>();
		columns.add(new DateColumn());
		for (int i = 0; i < numShifts; i++) {
			columns.add(new ShiftColumn(i, dailyRoutine.getShiftName(i)));
		}
		// The model takes _capacity itself, so later additions to the list appear after
		// fireTableDataChanged.
		_tableModel = new AuroraTableModel<>(_capacity, () -> columns);
		_table.setModel(_tableModel);
	}

	private void duplicatePeriod() {
		// _capacity stays null until the table is first built.
		if (_capacity == null) {
			showWarningToUser("There are no workdays to duplicate");
			return;
		}

		Integer numTimesToDuplicate = getNumTimesToDuplicatePeriod();
		if (numTimesToDuplicate == null) {
			showInputErrorToUser("The number of times to duplicate must be a whole number greater than zero");
		} else {
			duplicatePeriod(numTimesToDuplicate);
		}
	}

	/**
	 * Initializes the table capacity based off of the given workdays and the
	 * number of shifts
	 */
	private List<SingleDayCapacity> initCapacity(List<ShaiCalendar> workdays,
			int numShifts) {
		// The map is keyed by date, so a rebuild over an overlapping span keeps what the user
		// already typed for the shared days.
		Map<ShaiCalendar, List<Integer>> prevCapacity = stashPreviousCapacity();
		Double resourceQuantity = _resource.getQuantity();
		// A missing resource quantity defaults to 1. Otherwise it is rounded to the nearest whole
		// number, so 2.5 becomes 3.
		int defaultCapacity = (resourceQuantity == null ? 1
				: (int) Math.round(resourceQuantity));
		SingleDayCapacityInitializer initializer = new SingleDayCapacityInitializer(
				defaultCapacity, prevCapacity);
		return ListUtils.map(workdays,
				(workday) -> initializer.init(workday, numShifts));
	}

	/**
	 * Duplicates the period currently in the table the given number of times.
	 * This is done by adding new, future workdays to the current capacity. The
	 * shift quantities of days in those workdays will come from their
	 * corresponding time period in the original table
	 */
	private void duplicatePeriod(int numTimesToDuplicate) {
		List<SingleDayCapacity> newDays = new ArrayList<>();
		// Each copy starts on the first workday after the last date already in the capacity list,
		// so successive copies follow one another without overlap.
		ShaiCalendar startAfter = ListUtils.getLastElement(_capacity).getDate();
		// Taken once before the loop so that only the original period is copied, never the rows
		// added by earlier passes.
		int workdaySetSize = _capacity.size();
		for (int i = 0; i < numTimesToDuplicate; i++) {
			List<ShaiCalendar> nextWorkdays = getNextWorkdaySet(startAfter,
					workdaySetSize);
			// Copies are positional: the j-th new workday takes the quantities of the j-th
			// original row. With 5 original rows and 2 copies, 10 rows are appended and rows 0..4
			// are reused twice.
			for (int j = 0; j < workdaySetSize; j++) {
				ShaiCalendar date = nextWorkdays.get(j);
				SingleDayCapacity copyShiftQuantitiesFrom = _capacity.get(j);
				// A new list per day, so that editing a duplicated row does not change the row it
				// was copied from.
				List<Integer> shiftQuantities = new ArrayList<>(
						copyShiftQuantitiesFrom.getShiftQuantities());
				newDays.add(new SingleDayCapacity(date, shiftQuantities));
			}
			startAfter = ListUtils.getLastElement(nextWorkdays);
		}
		// New rows are added after the loop, so _capacity.get(j) above reads only original rows.
		// The table model shares this list and only needs a data-changed event.
		_capacity.addAll(newDays);
		_tableModel.fireTableDataChanged();
	}

	/**
	 * Gets the current capacity from the table and returns a map of previous
	 * quantities, so that the table can keep track of the previous quantities
	 * if the user modifies the table and rebuilds it
	 */
	private Map<ShaiCalendar, List<Integer>> stashPreviousCapacity() {
		if (_capacity == null) {
			return null;
		}
		Map<ShaiCalendar, List<Integer>> prevCapacity = new HashMap<>();
		_capacity.forEach((singleDay) -> {
			prevCapacity.put(singleDay.getDate(), singleDay.getShiftQuantities());
		});
		return prevCapacity;
	}

	/**
	 * Returns the start and end date (second element can be null)
	 */
	private Pair<ShaiCalendar, ShaiCalendar> getTimeSpan() {
		try {
			ShaiCalendar startDate = (ShaiCalendar) _startDateWidget.getValue();
			ShaiCalendar endDate = (ShaiCalendar) _endDateWidget.getValue();
			return new Pair<>(startDate, endDate);
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the number of times to duplicate the table's current period (null
	 * is returned if there's a problem with the user's input)
	 */
	private Integer getNumTimesToDuplicatePeriod() {
		try {
			Integer numTimesToDuplicate = (Integer) _numDuplicatesWidget
					.getValue();
			// A missing value, a non-integer value, or a value of 0 or less all give null, which
			// the caller shows as an input error.
			return (numTimesToDuplicate > 0) ? numTimesToDuplicate : null;
		} catch (Exception exc) {
			return null;
		}
	}

	/**
	 * Checks for errors in the given time span and returns a message if there
	 * is something wrong. If the time span looks valid, then null is returned
	 */
	private String validateTimeSpan(Pair<ShaiCalendar, ShaiCalendar> timeSpan) {
		if (timeSpan == null) {
			return "Please enter valid start and end dates";
		}
		if (timeSpan.first == null) {
			return "Please enter the start date";
		}
		if (timeSpan.second == null) {
			return "Please enter the end date";
		}
		if (timeSpan.first.after(timeSpan.second)) {
			return "The end date cannot be before the start date";
		}
		return null;
	}

	private void showInputErrorToUser(String message) {
		Window parent = WindowUtils.getParentWindow(_panel);
		JOptionPane.showMessageDialog(parent, message, "Input Error",
				JOptionPane.ERROR_MESSAGE);
	}

	private void showWarningToUser(String message) {
		Window parent = WindowUtils.getParentWindow(_panel);
		JOptionPane.showMessageDialog(parent, message, "Warning",
				JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Creates a list of all the days within the given start, end time span.
	 * Will will be including the start date and the end date
	 */
	private List<ShaiCalendar> getAllDaysInTimeSpan(
			Pair<ShaiCalendar, ShaiCalendar> timeSpan) {
		List<ShaiCalendar> workdays = new ArrayList<ShaiCalendar>();
		// The start date is cloned so that stepping forward never changes the value the widget
		// returned.
		ShaiCalendar current = timeSpan.first.clone();
		ShaiCalendar end = timeSpan.second;
		// If the start equals the end, the loop adds nothing and only the end date is added below,
		// which gives one day.
		while (current.before(end)) {
			workdays.add(current);
			current = getNextDay(current);
		}
		// This relies on validateTimeSpan having rejected a start after the end. Otherwise the end
		// date would be the only day in the list.
		workdays.add(end); // end date is inclusive
		return workdays;
	}

	/**
	 * Tries to get a scheduling calendar to use with this resource. This will
	 * try to use the resource's own calendar property - if there isn't one,
	 * then the default root calendar will be used
	 */
	private SchedulingCalendarWrapper getSchedulingCalendar(
			ResourceWrapper resource, SchedulingGuiDataModel dataModel) {
		Identifier calId = resource.getCalendar();
		if (calId == null) {
			calId = (Identifier) (dataModel
					.getGlobalValue("rootCalendarId"));
		}
		return dataModel.getCalendarElement(calId);
	}

	private boolean isWorkday(ShaiCalendar date) {
		return _schedulingCalendar.getDailyRoutine(date).isWorkday();
	}

	/**
	 * Gets the next `count` workdays that occur after `startAfter`. This
	 * basically just returns the workdays defined by the table time span, but
	 * the extra constraint here is that this function will keep going even
	 * after reaching the end date
	 */
	private List<ShaiCalendar> getNextWorkdaySet(ShaiCalendar startAfter,
			int count) {
		List<ShaiCalendar> nextWorkdays = new ArrayList<>();
		ShaiCalendar current = getNextDay(startAfter);
		// The loop has no upper bound and ends only after count workdays are found. A calendar
		// with no workdays ahead would never finish.
		while (nextWorkdays.size() < count) {
			if (isWorkday(current)) {
				nextWorkdays.add(current);
			}
			current = getNextDay(current);
		}
		return nextWorkdays;
	}

	/**
	 * Get the next day of the given date
	 */
	private static ShaiCalendar getNextDay(ShaiCalendar date) {
		// The date is cloned before add() so that callers' dates, including entries already in
		// result lists, are never changed.
		date = date.clone();
		date.add(Calendar.DAY_OF_MONTH, 1);
		return date;
	}

	/**
	 * A helper class that encapsulates some of the logic for deciding which
	 * initial shift quantity values to choose (depending on the previous
	 * capacity, if the user rebuilds the table)
	 * 
	 * 
	 */
	private static class SingleDayCapacityInitializer {

		private int _defaultCapacity;
		private Map<ShaiCalendar, List<Integer>> _prevCapacity;

		/**
		 * @param defaultCapacity
		 *            used when there's no previous value
		 * @param prevCapacity
		 *            (null, if the table has not been built already by the
		 *            user)
		 */
		private SingleDayCapacityInitializer(int defaultCapacity,
				Map<ShaiCalendar, List<Integer>> prevCapacity) {
			_defaultCapacity = defaultCapacity;
			_prevCapacity = prevCapacity;
		}

		/**
		 * Creates a {@link SingleDayCapacity} instance for the given day with
		 * default shift quantity values
		 */
		private SingleDayCapacity init(ShaiCalendar workday, int numShifts) {
			List<Integer> shiftQuantities = new ArrayList<>();
			for (int i = 0; i < numShifts; i++) {
				shiftQuantities.add(getInitialShiftQuantity(workday, i));
			}
			SingleDayCapacity singleDayCapacity = new SingleDayCapacity(
					workday, shiftQuantities);
			return singleDayCapacity;
		}

		/**
		 * Returns the initial shift quantity for the given day/shift
		 * combination. The code tries to use the previous quantity if the user
		 * had used it before, otherwise the default value is used
		 */
		private int getInitialShiftQuantity(ShaiCalendar workday, int shiftIndex) {
			if (_prevCapacity != null) {
				List<Integer> prevShiftQuantities = _prevCapacity.get(workday);
				// An index beyond the stored list, for example after the shift count grows, falls
				// back to the default.
				if (prevShiftQuantities != null
						&& shiftIndex < prevShiftQuantities.size()) {
					return prevShiftQuantities.get(shiftIndex);
				}
			}
			return _defaultCapacity; // default amount
		}
	}
}
