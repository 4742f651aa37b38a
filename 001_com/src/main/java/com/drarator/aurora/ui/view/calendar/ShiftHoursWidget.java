/*
 * A Swing panel that shows a daily routine's shifts and their breaks as table rows, and lets the
 * user rename them, retime them, add shifts and breaks, and remove rows. Edits go first into a
 * flat list of rows, with each shift followed by its breaks. endErrMode then rebuilds a fresh
 * DailyRoutine from that list. If the routine rejects a span, the panel enters error mode, with a
 * red border around the table and around the offending row. Times are hours held as doubles
 * relative to a day baseline read from the global "calendarBaseline" value, and are converted
 * between internal time, displayed time and "HH:MM" or "HH:MM:SS" text. After every successful
 * rebuild or rename, registered listeners receive the original and the edited routine.
 */
package com.drarator.aurora.ui.view.calendar;

import static com.drarator.aurora.ui.view.TimeConverter.convertDoubleToString;

import com.drarator.aurora.model.elements.calendar.CalendarException;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.DailyRoutine.Shift;
import com.drarator.aurora.model.elements.calendar.DailyRoutine.ShiftBreak;
import com.drarator.aurora.model.elements.calendar.DailyRoutine.Span;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.OgmaTextField;
import com.drarator.aurora.util.Pair;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ShiftHoursWidget extends JPanel implements ListSelectionListener {
	
	private static final long serialVersionUID = -2611750048861962829L;
	
	/**
	 * Columns are matched by reference against these constants (COLUMN_NAMES[col] == ...), so each
	 * entry of COLUMN_NAMES must be the constant itself. The array order also fixes the column
	 * indices 0 to 5 that create and configureEditors use.
	 */
	private static final String COLOR_COL_NAME = " ";
	private static final String NAME_COL_NAME = "Shift Name";
	private static final String START_TIME_COL_NAME = "Start Time";
	private static final String END_TIME_COL_NAME = "End Time";
	private static final String DURATION_COL_NAME = "Duration";
	private static final String WORK_DUR_COL_NAME = "Work Time";

	private static final String[] COLUMN_NAMES = {COLOR_COL_NAME, NAME_COL_NAME,
		START_TIME_COL_NAME, END_TIME_COL_NAME, DURATION_COL_NAME, WORK_DUR_COL_NAME};
	
	private static final Color PALE_BLUE = new Color(0, 187, 243);
	private static final Color PALE_RED = new Color(251, 53, 53); 
	private static final Color PALE_GREEN = new Color(0, 247, 111); 
	/**
	 * Colors for the first three shifts in row order; later shifts cycle through
	 * ROTATING_SHIFT_COLORS, as chosen in getColorForShift.
	 */
	private static final Color[] BASE_SHIFT_COLORS = {PALE_BLUE, PALE_RED, PALE_GREEN};
	
	private static final Color[] ROTATING_SHIFT_COLORS = 
		{Color.blue, new Color(230, 105, 135), new Color(161, 255, 249),
			new Color(199, 146, 236),	new Color(179, 136, 69)};
	
	private static final Color VERY_LIGHT_GRAY = new Color(235, 235, 235);
	
	private static final String INCORRECT_FORM_HH_MM_WARNING = "Time should have the form \"HH:MM\"";
	private static final String INCORRECT_FORM_HH_MM_SS_WARNING = "Time should have the form \"HH:MM:SS\"";
	private static final String HOUR_RANGE_WARNING = "The hour should be between '00' and '%s'";
	private static final String MINUTE_RANGE_WARNING = "The minutes should be between '00' and '59'";
	private static final String SECOND_RANGE_WARNING = "The seconds should be between '00' and '59'";
	private static final String TIME_RANGE_WARNING = "The maximum possible time is \"%s:%s:00\"";
	private static final String START_AFTER_END_WARNING = 
			"The start time must be earlier than the end time";
	private static final String START_BEFORE_BASELINE_WARNING =
			"<html>%s is earlier than the day baseline. We tried to auto-translate the time to %s,"
			+ "<br>but that time is also invalid since it is not earlier than the end time</html>";
	private static final String END_BEFORE_START_WARNING =
			"The end time must be later than the start time";
	private static final String END_BEFORE_BASELINE_WARNING =
			"<html>%s is earlier than the day baseline. We tried to auto-translate the time to %s,"
			+ "<br>but that time is also invalid since it is not later than the start time</html>";
	
	private static final int DEFAULT_SHIFT_HOURS_SUGGESTION = 8;
	
	/**
	 * Red 2-pixel line border put on the scroll pane while in error mode. MTBDR has the same
	 * 2-pixel insets, so switching between them does not move the table.
	 */
	private static final Border ERRBDR = BorderFactory.createLineBorder(PALE_RED, 2);
	private static final Border MTBDR = BorderFactory.createEmptyBorder(2, 2, 2, 2);
	
	private ShiftHoursTable _table;
	private JScrollPane _pane;
	private ShiftHoursTableModel _model;
	
	/**
	 * The routine passed in, kept as given and sent as the first element of the pair in every edit
	 * event. _routine is the edited routine, which is replaced by a freshly built one after each
	 * successful rebuild.
	 */
	private DailyRoutine _originalRoutine;
	private DailyRoutine _routine;
	/**
	 * After resetSpanList, each shift is followed directly by its own breaks. addRow,
	 * AddBreakAction, endErrMode and assignBreaks rely on this order to pair a break with the
	 * nearest shift above it.
	 */
	private final List<Span> _visibleSpans = new ArrayList<Span>(); // List of on-screen row contents
	
	/**
	 * True while the row list holds values the routine rejected; while it is set, time edits store
	 * the raw input without baseline translation or checks. _errsrc is the row index where the
	 * last rebuild failed, or -1.
	 */
	private boolean _errmode = false;
	private int _errsrc = -1;
	
	private Action _addAction;
	private Action _removeAction;
	private AddBreakAction _addBreakAction;
	
	/**
	 * Read when editors and dialogs are built and whenever times are parsed or formatted.
	 * configureEditors runs in the constructor, before this setter can be called, so the table's
	 * time editor is always built with the five-character width.
	 */
	private boolean _includeSeconds = false;
	private boolean _allowDeleteLastShift = false;
	
	private final List<RoutineEditListener> _listeners = new ArrayList<RoutineEditListener>();

	/**
	 * @param routine the daily routine to modify
	 */
	public ShiftHoursWidget(DailyRoutine routine) {
		super(new BorderLayout());
		// setDailyRoutine runs before create, so resetSpanList finds no model or pane yet and
		// skips the table refresh and the border reset.
		setDailyRoutine(routine);
		create();
	}
	
	public void setEditable(boolean editable) {
		// Remove and Add Break keep their selection conditions, so making the panel editable does
		// not enable them without a suitable selected row.
		_table.setEnabled(editable);
		RoleManager.getInstance().setConditionallyEnabled(_addAction, editable);
		RoleManager.getInstance().setConditionallyEnabled(_removeAction,
										editable && shouldEnableRemove());
		RoleManager.getInstance().setConditionallyEnabled(_addBreakAction,
								editable && _addBreakAction.isValidRow());
	}
	
	/**
	 * Sets whether shift start and end times should consider the seconds field.
	 * @param includeSeconds true if deemed so
	 */
	public void setIncludeSeconds(boolean includeSeconds) {
		_includeSeconds = includeSeconds;
	}
	
	/**
	 * Sets whether the last shift left in the routine may be deleted.
	 * @param allow true if you want/need to allow it, false otherwise.
	 */
	public void setAllowDeleteLastShift(boolean allow) {
		_allowDeleteLastShift = allow;
	}
	
	/**
	 * Removal needs a selected row and, unless deleting the last shift is allowed, more than one
	 * row. Breaks count as rows here, so a single shift with one break already counts as two.
	 */
	private boolean shouldEnableRemove() {
		if ((_allowDeleteLastShift || _model.getRowCount() > 1) && _table.getSelectedRow() >= 0) {
			return true;
		} else {
			return false;
		}
	}

	public DailyRoutine getDailyRoutine() {
		return _routine;
	}
	
	/**
	 * The table works on a new DailyRoutine built from the given one, which is kept as
	 * _originalRoutine. The row list is rebuilt from the new routine and any error mode is
	 * dropped.
	 */
	public void setDailyRoutine(DailyRoutine routine) {
		_originalRoutine = routine;
		_routine = new DailyRoutine(routine);
		resetSpanList();
	}
	
	/**
	 * Flattens the routine into rows, each shift followed by its breaks in getBreaks order; for
	 * example, shifts A (with breaks a1 and a2) and B give A, a1, a2, B. It also clears error mode
	 * and restores the empty border. The null checks cover the call made from the constructor
	 * before create has run.
	 */
	protected void resetSpanList() {
		_visibleSpans.clear();
		
		List<Shift> shifts = _routine.getShifts();
		for (Shift shift : shifts) {
			_visibleSpans.add(shift);
			List<ShiftBreak> shiftBreaks = shift.getBreaks();
			_visibleSpans.addAll(shiftBreaks);
		}
		
		if (_model != null) {
			_model.fireTableDataChanged();
		}
		
		_errmode = false;
		
		if (_pane != null) {
			_pane.setBorder(MTBDR);
		}
	}

	/**
	 * Shifts in row order with breaks skipped; their positions here drive the shift colors and the
	 * suggested name "shift N".
	 */
	private List<Shift> getShiftSpans() {
		List<Shift> out = new ArrayList<Shift>(_visibleSpans.size());
		for (Span s : _visibleSpans) {
			if (s instanceof Shift) {
				out.add((Shift) s);
			}
		}
		
		return out;
	}
	
	@Override
	public void valueChanged(ListSelectionEvent e) {
		RoleManager.getInstance().setConditionallyEnabled(_removeAction, shouldEnableRemove());
		RoleManager.getInstance().setConditionallyEnabled(_addBreakAction, _addBreakAction.isValidRow());
	}
	
	protected void create() {
		// Column indices below follow COLUMN_NAMES: 0 color, 1 name, 2 start, 3 end, 4 duration, 5
		// work time. String and Double cells get shift/break shading by default. The time columns
		// override that with time text, and the last two use the read-only shading.
		_model = new ShiftHoursTableModel();
		_table = new ShiftHoursTable(_model);

		_table.setDefaultRenderer(String.class, new ShiftVsBreakCellRenderer());
		_table.setDefaultRenderer(Double.class, new ShiftVsBreakCellRenderer());
		_table.getColumnModel().getColumn(0).setCellRenderer(new ShiftColorCellRenderer());
		_table.getColumnModel().getColumn(0).setPreferredWidth(20);
		
		TimeCellRenderer tcr = new TimeCellRenderer();
		_table.getColumnModel().getColumn(2).setCellRenderer(tcr);
		_table.getColumnModel().getColumn(3).setCellRenderer(tcr);
		_table.getColumnModel().getColumn(4).setCellRenderer(new ReadOnlyTimeCellRenderer());
		_table.getColumnModel().getColumn(5).setCellRenderer(new ReadOnlyTimeCellRenderer());
		
		_table.setRowSelectionAllowed(true);
		_table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_table.getSelectionModel().addListSelectionListener(this);
		
		_table.setColumnSelectionAllowed(false);
		
		_pane = new JScrollPane(_table);
		_pane.setBorder(MTBDR);
		add(_pane, BorderLayout.CENTER);

		// Each action is registered at regular-user level and starts disabled. setEditable and the
		// selection listener enable them later.
		_addAction = new AddShiftAction();
		RoleManager.getInstance().registerAction(UserAuthority.UserLevel.REGULAR_USER, _addAction);
		RoleManager.getInstance().setConditionallyEnabled(_addAction, false);
		_addBreakAction = new AddBreakAction();
		RoleManager.getInstance().registerAction(UserAuthority.UserLevel.REGULAR_USER, _addBreakAction);
		RoleManager.getInstance().setConditionallyEnabled(_addBreakAction, false);
		_removeAction = new RemoveShiftAction();
		RoleManager.getInstance().registerAction(UserAuthority.UserLevel.REGULAR_USER, _removeAction);
		RoleManager.getInstance().setConditionallyEnabled(_removeAction, false);
		add(GuiUtil.createButtonPanel(new Action[] {_addAction, _addBreakAction, _removeAction}), BorderLayout.SOUTH);
	}

	/**
	 * Column reordering and resizing are switched off, which keeps view column indices equal to
	 * the model indices that the editors, the renderers and the edge borders in prepareRenderer
	 * use.
	 */
	class ShiftHoursTable extends JTable {

		private static final long serialVersionUID = 6527640186599723721L;
		
		public ShiftHoursTable(ShiftHoursTableModel model) {
			super(model);
			getTableHeader().setReorderingAllowed(false);
			getTableHeader().setResizingAllowed(false);
			
			configureEditors();
		}

		/**
		 * The start and end editors share one text field, since JTable edits only one cell at a
		 * time. The field is 8 characters wide with seconds and 5 without, and that width is read
		 * only once, here.
		 */
		protected void configureEditors() {
			OgmaTextField textField = new OgmaTextField(20, false);
			
			DefaultCellEditor textEditor = new TextCellEditor(textField);
			getColumnModel().getColumn(1).setCellEditor(textEditor);
			
			int columns = _includeSeconds ? 8 : 5;
			JTextField timeField = new JTextField(columns);
			TimeCellEditor startTimeEditor = new TimeCellEditor(timeField, true);
			TimeCellEditor endTimeEditor = new TimeCellEditor(timeField, false);
			getColumnModel().getColumn(2).setCellEditor(startTimeEditor);
			getColumnModel().getColumn(3).setCellEditor(endTimeEditor);
		}
		
		@Override
		public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
			JComponent c = (JComponent) super.prepareRenderer(renderer, row, column);
			
			int left = column == 0 ? 2 : 0;
			int right = column == getColumnCount() - 1 ? 2 : 0;
			
			if (isErrSrc(row)) {
				c.setBorder(BorderFactory.createMatteBorder(2, left, 2 , right,PALE_RED));
			} else {
				c.setBorder(BorderFactory.createEmptyBorder(2, left, 2 , right));
			}
			
			return c;
		}
	}
	
	/**
	 * Name editor that starts on a single click and hands back the field's text exactly as typed,
	 * including an empty string.
	 */
	class TextCellEditor extends DefaultCellEditor {

		private static final long serialVersionUID = -1584093225261436602L;
		OgmaTextField _textField;
		
		public TextCellEditor(OgmaTextField textField) {
			super(textField);
			_textField = textField;
			clickCountToStart = 1;
		}
		
		@Override
		public Object getCellEditorValue() {
			String txt = _textField.getText();
			return txt;
		}
	}
	
	/**
	 * Table model that reads straight from _visibleSpans. Time edits and the row operations change
	 * that list and then call endErrMode, which rebuilds the routine and refreshes the table.
	 */
	class ShiftHoursTableModel extends AbstractTableModel {

		private static final long serialVersionUID = -5136551264123482540L;

		public ShiftHoursTableModel() {
		}

		@Override
		public int getColumnCount() {
			return COLUMN_NAMES.length;
		}

		@Override
		public int getRowCount() {
			return _visibleSpans.size();
		}
		
		@Override
		public String getColumnName(int col) {
		    return COLUMN_NAMES[col];
		}
		
		/**
	     * NOTE: The end time value in here gets adjusted back by 24 if it is later than the day range max
	     */
		@Override
		public Object getValueAt(int row, int col) {
			Span currSpan = _visibleSpans.get(row);
			
			if (COLUMN_NAMES[col] == NAME_COL_NAME) {
				return currSpan.getName();
			} else if (COLUMN_NAMES[col] == START_TIME_COL_NAME) {
				double start = currSpan.getStart();
				start = CalendarGlobalsPanel.adjustTimeByDay(start, false, true);
				return start;
			} else if (COLUMN_NAMES[col] == END_TIME_COL_NAME) {
				double shiftStart = currSpan.getStart();
				double shiftDuration = currSpan.getDuration();
				double endTime = shiftStart + shiftDuration;
				endTime = CalendarGlobalsPanel.adjustTimeByDay(endTime, false, false);
				// For example, with a displayed maximum of 30.0, an end of 31.0 is shown as 7.0.
				if (endTime > getDayRangeMaxAsDouble(false))
					endTime -= 24.0;
				
				return endTime;
				
			} else if (COLUMN_NAMES[col] == DURATION_COL_NAME) {
				return currSpan.getDuration();
			} else if (COLUMN_NAMES[col] == WORK_DUR_COL_NAME) {
				if (currSpan instanceof Shift) {
					double shiftDur = currSpan.getDuration();
					List<ShiftBreak> breaks = ((Shift) currSpan).getBreaks();
					for (ShiftBreak shiftBreak : breaks) {
						shiftDur -= shiftBreak.getDuration();
					}
					return shiftDur;
				} else {
					return null;
				}
			} else {
				return null;
			}
		}

		@Override
		public Class<?> getColumnClass(int col) {
			// The color column falls back to AbstractTableModel's Object class; create puts
			// ShiftColorCellRenderer on that column directly.
			if (COLUMN_NAMES[col] == COLOR_COL_NAME) {
				return super.getColumnClass(col);
			} else if (COLUMN_NAMES[col] == NAME_COL_NAME) {
				return String.class;
			} else {
				return Double.class; 
			}
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			
			// Duration and work time are derived from start, end and breaks, so they are not
			// editable.
			if (COLUMN_NAMES[col] == NAME_COL_NAME || COLUMN_NAMES[col] == START_TIME_COL_NAME 
					|| COLUMN_NAMES[col] == END_TIME_COL_NAME) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			
			// A time editor returns null after a parse error, having already shown the dialog, so
			// null leaves the row unchanged. Name values are passed through as given.
			if (COLUMN_NAMES[col] == NAME_COL_NAME) {
				handleNameChange((String) value, row);
			} else if (value != null) {
				boolean isStartInput = COLUMN_NAMES[col] == START_TIME_COL_NAME; 
				if (isStartInput) {
					handleStartTimeChange((Double) value, row);
				} else {
					handleEndTimeChange((Double) value, row);
				}
			}
		}
		
		/**
		 * Renames the span object in place and notifies listeners, but only when the name actually
		 * differs. Unlike time edits, a rename does not rebuild the routine through endErrMode.
		 */
		private void handleNameChange(String nameInput, int row) {
			Span currSpan = _visibleSpans.get(row);
			String currentName = currSpan.getName();
			
			if (!nameInput.equals(currentName)) {
				currSpan.setName(nameInput);
				publishRoutineEdit();
			}
		}
		
		/**
		 * On a CalendarException from the checked conversion, this switches to error mode and
		 * retries. In error mode the raw input is stored without baseline translation, so the bad
		 * value lands in the row list where endErrMode can flag it.
		 */
		private void handleStartTimeChange(Double startTimeInput, int row) {
			try {
				tryStartTimeChange(startTimeInput, row);
			} catch (CalendarException ce) {
				startErrMode();
				handleStartTimeChange(startTimeInput, row);
			}
		}
		
		/**
		 * The end stays fixed and the duration absorbs the change; for example, a span 8.0–16.0
		 * given start 9.0, with a baseline at or below 9.0, becomes start 9.0 with 7.0 hours. The
		 * row gets a new Shift on a new, empty DailyRoutine, or a new ShiftBreak tied to the same
		 * shift. endErrMode then rebuilds the real routine from the rows.
		 */
		private void tryStartTimeChange(double startTimeInput, int row) throws CalendarException {
			if (row >= _visibleSpans.size()) {
				return;
			}
			Span currSpan = _visibleSpans.get(row);
			
			// An unchanged start is not an edit, so nothing is rebuilt or published.
			if (startTimeInput == currSpan.getStart()) {
				return;
			}
			
			double endTime = currSpan.getStart() + currSpan.getDuration();
			Double translatedTime = _errmode ? startTimeInput : getInternalShiftStart(startTimeInput, endTime, _includeSeconds).doubleValue();
		
			double hours = endTime - translatedTime.doubleValue();
			_visibleSpans.set(row, 
				(currSpan instanceof Shift) ?
					new Shift(new DailyRoutine(), translatedTime.doubleValue(), hours, currSpan.getName()) :
					new ShiftBreak(((ShiftBreak) currSpan).getShift(), translatedTime.doubleValue(), hours, currSpan.getName()));
			
			endErrMode();
		}
		
		private void handleEndTimeChange(Double endTimeInput, int row) {
			try {
				tryEndTimeChange(endTimeInput, row);
			} catch (CalendarException ce) {
				startErrMode();
				handleEndTimeChange(endTimeInput, row);
			}
		}
		
		/**
		 * The start stays fixed and only the duration changes; for example, start 8.0 with end
		 * input 17.0 gives 9.0 hours. With a baseline of 6.0, an end input of 5.0 becomes 29.0,
		 * giving 21.0 hours. The early return compares the input minus the start with the current
		 * duration, so an unchanged end does nothing.
		 */
		private void tryEndTimeChange(double endTimeInput, int row) throws CalendarException {
			Span currSpan = _visibleSpans.get(row);
			double startTime = currSpan.getStart();
			
			if (endTimeInput - startTime == currSpan.getDuration()) {
				return;
			}
			
			double endTime;
			if (!_errmode) {
				endTime = getInternalShiftEnd(startTime, endTimeInput, _includeSeconds).doubleValue();
			} else {
				endTime = endTimeInput;
			}
			
			double hours = endTime - startTime;
			_visibleSpans.set(row,
				(currSpan instanceof Shift) ?
						new Shift(new DailyRoutine(), startTime, hours, currSpan.getName()) :
						new ShiftBreak(((ShiftBreak) currSpan).getShift(), startTime, hours, currSpan.getName()));
			
			endErrMode();
		}
		
		/**
		 * Inserts the new shift before the first shift that starts at or after startTime, stepping
		 * over every break so a shift is never placed between another shift and its breaks. For
		 * example, rows A(6.0), a1(9.0), B(14.0) with startTime 10.0 put the new shift at index 2,
		 * before B. The new Shift sits on its own DailyRoutine until endErrMode rebuilds.
		 */
		public void addRow(double startTime, double hours, String name) {
			int index = 0;
			while (index < _visibleSpans.size() &&
					(_visibleSpans.get(index).getStart() < startTime ||
					_visibleSpans.get(index) instanceof ShiftBreak)) {
				index++;
			}
			
			_visibleSpans.add(index, new Shift(new DailyRoutine(), startTime, hours, name));
			fireTableDataChanged();
			endErrMode();
		}
		
		/**
		 * Removing a shift also drops its breaks from the rows. Those breaks follow the shift, so
		 * deleting them first still leaves the shift at index row. Removing a break also takes it
		 * out of its shift's break list.
		 */
		public void removeRow(int row) {
			Span currSpan = _visibleSpans.get(row);
			List<Shift> shifts = getShiftSpans();
			
			if (currSpan instanceof Shift) {
				int shiftIndex = shifts.indexOf(currSpan);
				if (shiftIndex != -1) {
					_visibleSpans.removeAll(((Shift) currSpan).getBreaks());
					_visibleSpans.remove(row);
				}
			} else { // Shift break
				List<ShiftBreak> breaks = ((ShiftBreak) currSpan).getShift().getBreaks();
				breaks.remove(currSpan);
				_visibleSpans.remove(row);
			}
			
			fireTableDataChanged();
			endErrMode();
		}
	}
	
	/**
	 * Form for the Add Shift dialog, with name, start and end fields filled from a suggested start
	 * and length.
	 */
	private class ShiftHoursPanel extends JPanel {

		private static final long serialVersionUID = 4725795023817573580L;
		
		private final OgmaTextField _shiftName;
		private final OgmaTextField _shiftStart;
		private final OgmaTextField _shiftEnd;
		
		/**
		 * @param start in shift hours; can be less than 0
		 * @param hours shift hours
		 */
		private ShiftHoursPanel(double start, double hours, String name) {
			super(new GridBagLayout());
			
			// Start and end are converted to displayed time the same way getValueAt does,
			// including moving an end past the displayed maximum back by a day.
			double endTime = start + hours;
			start  = CalendarGlobalsPanel.adjustTimeByDay(start, false, true);
			endTime = CalendarGlobalsPanel.adjustTimeByDay(endTime, false, false);
			
			JLabel nameLabel = new JLabel("Name ", JLabel.RIGHT);
			_shiftName = new OgmaTextField(15, false);
			_shiftName.setText(name);

			JLabel startTimeLabel = new JLabel("Start Time ", JLabel.RIGHT);
			int columns = _includeSeconds ? 8 : 5;
			_shiftStart = new OgmaTextField(columns, true);
			_shiftStart.setText(convertDoubleToString(start, _includeSeconds));
			
			JLabel endTimeLabel = new JLabel("End Time ", JLabel.RIGHT);
			_shiftEnd = new OgmaTextField(columns, true);
			if (endTime > getDayRangeMaxAsDouble(false))
				endTime -= 24.0;
			_shiftEnd.setText(convertDoubleToString(endTime, _includeSeconds));
			
			Font font = nameLabel.getFont().deriveFont(Font.BOLD);
			nameLabel.setFont(font);
			startTimeLabel.setFont(font);
			endTimeLabel.setFont(font);

			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH;
			gbc.gridheight = 1;
			gbc.gridwidth = 1;
			
			add(nameLabel, gbc);
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			add(_shiftName, gbc);
			
			gbc.gridwidth = 1;
			gbc.insets.top = 2;
			add(startTimeLabel, gbc);
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			add(_shiftStart, gbc);
			
			gbc.gridwidth = 1;
			add(endTimeLabel, gbc);
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			add(_shiftEnd, gbc);
		}
		
		private String getNameInput() {
			return _shiftName.getText();
		}
		
		/**
		 * Both getters parse with convertStringToTime and throw CalendarException on bad text. The
		 * caller still has to convert the result to internal time.
		 */
		private double getStartTime() throws CalendarException {
			return convertStringToTime(_shiftStart.getText());
		}
		
		private double getEndTime() throws CalendarException {
			return convertStringToTime(_shiftEnd.getText());
		}
	}
	
	/**
	 * Gives each row the background color of its shift, blended with the selection color when selected.
	 * Also sets the symbol (plus for a shift, minus for a break) in the shift color column.
	 */
	protected class ShiftColorCellRenderer extends DefaultTableCellRenderer {
		
		private static final long serialVersionUID = 5181044782533609727L;
		
		/**
		 * Standard selection blue, used as the blend base for selected rows.
		 */
		private final Color _normalBgSelectionColor = new Color(49, 106, 197);

		@Override
		public Component getTableCellRendererComponent(
								JTable table, Object value, boolean isSelected, 
								boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// A break takes its shift's color, so a shift and its breaks share one color band. The
			// leading spaces of the break marker indent it under the shift's plus sign.
			Span currSpan = _visibleSpans.get(row);
			Shift targetShift = null;
			if (currSpan instanceof Shift) {
				targetShift = (Shift) currSpan;
				this.setText("+");
			} else {
				targetShift = ((ShiftBreak) currSpan).getShift();
				this.setText("   -");
			}
			// Selected rows blend 60% of the selection blue with 40% of the shift color; for
			// PALE_BLUE (0, 187, 243) that gives about (29, 138, 215). A shift not found among the
			// rows gets index -1, which is drawn black.
			int shiftIndex = ShiftHoursWidget.this.getShiftSpans().indexOf(targetShift);
			Color bgColor = getColorForShift(shiftIndex);
			
			if (isSelected) {
				float[] rgb1 = new float[3]; 
				_normalBgSelectionColor.getColorComponents(rgb1);
				
				float[] rgb2 = new float[3];
				bgColor.getColorComponents(rgb2);
				
				float ratio = 0.6f;
				float inverse = 1.0f - ratio;
				
				float red = rgb1[0] * ratio + rgb2[0] * inverse;
				float green = rgb1[1] * ratio + rgb2[1] * inverse;
				float blue = rgb1[2] * ratio + rgb2[2] * inverse;
				
				bgColor = new Color(red, green, blue);
			}
			
			this.setBackground(bgColor);
			return this;
		}
	}
	
	/**
	 * Index -1 gives black and indices 0 to 2 give the base colors. Higher indices subtract three
	 * and cycle through the five rotating colors; for example, index 9 gives 6 % 5 = 1, which is
	 * ROTATING_SHIFT_COLORS[1].
	 */
	public static Color getColorForShift(int shiftIndex) {
		if (shiftIndex < 0) {
			return Color.black;
		} else if (shiftIndex < BASE_SHIFT_COLORS.length) {
			return BASE_SHIFT_COLORS[shiftIndex];
		} else {
			shiftIndex -= BASE_SHIFT_COLORS.length; // Adjust to start from 0
			int index = shiftIndex % ROTATING_SHIFT_COLORS.length;
			// Indicates shift not found case
			return (shiftIndex == -1) ? Color.black : ROTATING_SHIFT_COLORS[index];
		}
	}
	
	/**
	 * Shades unselected rows by kind, white for shifts and a pale blue for breaks, so breaks stand
	 * apart from the shift above them. Selected rows keep the JTable selection colors.
	 */
	protected class ShiftVsBreakCellRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 7809107085112029399L;

		@Override
		public Component getTableCellRendererComponent(
								JTable table, Object value, boolean isSelected, 
								boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			if (isSelected) {
				// Let the JTable handle the color, as usual, if the row is selected
				return this;
			}
			
			Span currSpan = _visibleSpans.get(row);
			Color background = getBackgroundColor(isSelected, (currSpan instanceof ShiftBreak));
			if (background != null) {
				this.setBackground(background);
			}
			
			return this;
		}
		
		/**
		 * Returning null means keeping the background that super already set; subclasses override
		 * this method to change the palette.
		 */
		protected Color getBackgroundColor(boolean isSelected, boolean isShiftBreak) {
			if (isSelected) {
				return null;
			} else {
				if (isShiftBreak) {
					return new Color(231, 237, 247);
				} else {
					return Color.white;
				}
			}
		}
	}
	
	/**
	 * Shows a Double hour value as time text through convertDoubleToString, following
	 * _includeSeconds. Null values, such as work time on break rows, show as empty text.
	 */
	class TimeCellRenderer extends ShiftVsBreakCellRenderer {

		private static final long serialVersionUID = -419667324155473322L;
		
		TimeCellRenderer() {
			super();
		}
		
		@Override
		public Component getTableCellRendererComponent(
								JTable table, Object value, boolean isSelected, 
								boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			Double time = (Double) value;
			if (time == null) {
				this.setText("");
			} else {
				this.setText(convertDoubleToString(time, _includeSeconds));
			}
			
			return this;
		}
	}
	
	/**
	 * Used for the derived duration and work-time columns. Unselected cells get gray for shifts
	 * and a slightly darker blue for breaks, which marks these columns as not editable.
	 */
	class ReadOnlyTimeCellRenderer extends TimeCellRenderer {

		private static final long serialVersionUID = -8928442327180829976L;

		ReadOnlyTimeCellRenderer() {
			super();
		}
		
		@Override
		protected Color getBackgroundColor(boolean isSelected, boolean isShiftBreak) {
			if (isSelected) {
				return new Color(getBackground().getRGB() & VERY_LIGHT_GRAY.getRGB());
			} else {
				if (isShiftBreak) {
					return new Color(219, 228, 243);
				} else {
					return VERY_LIGHT_GRAY;
				}
			}
		}
	}
	
	/**
	 * The start and end editors share one JTextField. _isStart tells adjustTimeByDay whether the
	 * value is a start or an end when it is converted back to internal time.
	 */
	class TimeCellEditor extends DefaultCellEditor {

		private static final long serialVersionUID = -7251300958448701359L;
		
		private final JTextField _textField;
		private boolean _isStart; 
		
		public TimeCellEditor(JTextField textField, boolean isStart) {
			super(textField);
			_textField = textField;
			_isStart = isStart;
			clickCountToStart = 1;
		}
		
		@Override
		public Component getTableCellEditorComponent(
								JTable table, Object value, boolean isSelected, 
								int row, int column) {
			Double time = (Double) value;
			if (time != null) {
				time = CalendarGlobalsPanel.adjustTimeByDay(time.doubleValue(), false, true);
			}
			_textField.setText(convertDoubleToString(time, _includeSeconds));
			return _textField;
		}
		
		@Override
		public Object getCellEditorValue() {
			String txt = _textField.getText();
			try {
				double convertedTime = convertStringToTime(txt);
				convertedTime = CalendarGlobalsPanel.adjustTimeByDay(convertedTime, true, _isStart);
				return convertedTime;
			} catch (CalendarException e) {
				popErrorDialog(e.getMessage());
				return null;
			}
		}
	}
	
	/**
	 * Parses "H", "H:MM" or "H:MM:SS", split on colons, into hours; for example, "7:30" gives 7.5,
	 * and with seconds on, "7:30:36" gives 7.51. Blank or null text gives 0.0, missing minutes or
	 * seconds count as 0, and tokens after the third are ignored. Seconds are range-checked even
	 * when seconds are off, but they are added only when seconds are on.
	 */
	private double convertStringToTime(String timeStr) throws CalendarException {
		if (timeStr == null || timeStr.trim().equals("")) {
			return 0.0;
		}
		
		StringTokenizer st = new StringTokenizer(timeStr, ":", false);
		int hour, minutes, seconds;
		
		try {
			hour = Integer.parseInt(st.nextToken());
			minutes = st.hasMoreTokens() ? Integer.parseInt(st.nextToken()) : 0;
			seconds = st.hasMoreTokens() ? Integer.parseInt(st.nextToken()) : 0;
		} catch (NumberFormatException nfe) {
			String msg = _includeSeconds ? INCORRECT_FORM_HH_MM_SS_WARNING : INCORRECT_FORM_HH_MM_WARNING;
			throw new CalendarException(msg);
		}

		validateTimeInput(hour, minutes, seconds);
		double time = hour + minutes/60.0;
		if (_includeSeconds)
			time += seconds/3600.0;
		
		return time;
	}
	
	/**
	 * Hours may run from 0 up to the displayed baseline hour plus 24. At that top hour, the
	 * minutes may not pass the baseline's minutes, and seconds must be zero. For example, a
	 * displayed baseline of 6:30 allows up to 30:30, rejects 30:45 and 30:30:10 on the last check,
	 * and rejects 31:00 on the hour check.
	 */
	private void validateTimeInput(int hour, int minutes, int seconds) throws CalendarException {
		int[] dayRangeMax = getDayRangeMaxAsIntArray(false);
		int hoursInDayRangeMax = dayRangeMax[0];
		int minutesInDayRangeMax = dayRangeMax[1];
		
		if (hour < 0 || hour > hoursInDayRangeMax) {
			String msg = String.format(HOUR_RANGE_WARNING, hoursInDayRangeMax);
			throw new CalendarException(msg);
		} else if (minutes < 0 || minutes > 59) {
			throw new CalendarException(MINUTE_RANGE_WARNING);
		} else if (seconds < 0 || seconds > 59) {
			throw new CalendarException(SECOND_RANGE_WARNING);
		} else {
			if (hour == hoursInDayRangeMax && 
					(minutes > minutesInDayRangeMax ||
					(minutes == minutesInDayRangeMax && seconds > 0))) {
				DecimalFormat df = new DecimalFormat("00");
				String hoursStr = df.format(hoursInDayRangeMax);
				String minutesStr = df.format(minutesInDayRangeMax);
				String msg = String.format(TIME_RANGE_WARNING, hoursStr, minutesStr);
				throw new CalendarException(msg);
			}
		}
	}
	
	/**
	 * Get the min day range of the app in hours as an int array in the form {hours, minutes}
	 * Gives values for internal use
	 */
	private static int[] getDayRangeMinAsIntArray() {
		return getDayRangeMinAsIntArray(true);
	}
	
	/**
	 * The baseline is a Long of seconds stored under "calendarBaseline"; when it is absent, the
	 * range starts at {0, 0}. For display, the value first goes through
	 * CalendarGlobalsPanel.adjustBaseline. Hours and minutes are truncated toward zero; for
	 * example, 23400 gives {6, 30} and -5400 gives {-1, -30}, which getDayRangeMinAsDouble turns
	 * back into -1.5.
	 */
	private static int[] getDayRangeMinAsIntArray(boolean forInternalUse) {
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		Long baseline = (Long) dataModel.getGlobalValue("calendarBaseline");
		if (baseline == null)
			return new int[2];
		
		if (!forInternalUse) {
			baseline = (long) CalendarGlobalsPanel.adjustBaseline(baseline, false, 3600.0, true);
		}
		
		int baselineHours = (int) (baseline / 60.0 / 60.0);
		int baselineMinutes = (int) (baseline / 60.0 - baselineHours * 60.0);
		
		return new int[] {baselineHours, baselineMinutes};
	}
	
	/**
	 * Get the min day range of the app in hours as a double
	 * Gives value for internal use
	 */
	public static double getDayRangeMinAsDouble() {
		int[] dayRangeMin = getDayRangeMinAsIntArray();
		int hoursInDayRangeMin = dayRangeMin[0];
		int minutesInDayRangeMin = dayRangeMin[1];
		return hoursInDayRangeMin + minutesInDayRangeMin/60.0;
	}
	
	/**
	 * The day runs 24 hours from the baseline, so the maximum is the baseline hour plus 24 with
	 * the same minutes; for example, {6, 30} gives {30, 30}.
	 */
	private int[] getDayRangeMaxAsIntArray(boolean forInternalUse) {
		int[] dayRangeMin = getDayRangeMinAsIntArray(forInternalUse);
		int hoursInDayRangeMin = dayRangeMin[0];
		int minutesInDayRangeMin = dayRangeMin[1];
		int hoursInDayRangeMax = hoursInDayRangeMin + 24;
		
		return new int[] {hoursInDayRangeMax, minutesInDayRangeMin};
	}
	
	/**
	 * @param forInternalUse  false if the value is to be given to the user display
	 */
	private double getDayRangeMaxAsDouble(boolean forInternalUse) {
		// For example, {30, 30} gives 30.5.
		int[] dayRangeMax = getDayRangeMaxAsIntArray(forInternalUse);
		int hoursInDayRangeMax = dayRangeMax[0];
		int minutesInDayRangeMax = dayRangeMax[1];
		return hoursInDayRangeMax + minutesInDayRangeMax/60.0;
	}
	
	private void popErrorDialog(String msg) {
		// Modal error dialog over the window holding the table; the call blocks until the user
		// dismisses it.
		Window w = SwingUtilities.getWindowAncestor(_table);
        JOptionPane.showMessageDialog(w, msg, "Error", JOptionPane.ERROR_MESSAGE);
	}
	
	public void addRoutineEditListener(RoutineEditListener listener) {
		_listeners.add(listener);
	}
	
	public void removeRoutineEditListener(RoutineEditListener listener) {
		_listeners.remove(listener);
	}
	
	/**
	 * Every listener gets an equal pair, with the original routine first and the current edited
	 * routine second.
	 */
	private void publishRoutineEdit() {
		for (RoutineEditListener listener : _listeners) {
			listener.routineEdited(Pair.of(_originalRoutine, _routine));
		}
	}

	private class AddShiftAction extends AbstractAction {

		private static final long serialVersionUID = -7200971792615371479L;

		private AddShiftAction() {
			super("Add Shift");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// Any open cell edit is committed first, so its change reaches the rows before they
			// are read for the suggestion.
			if (_table.getCellEditor() != null) {
				_table.getCellEditor().stopCellEditing();
			}
			
			String nameSuggestion = "shift " + (getShiftSpans().size() + 1); 
			double[] startAndHoursSuggestion = getSuggestionForStartAndHours();

			ShiftHoursPanel panel = new ShiftHoursPanel(startAndHoursSuggestion[0],
					startAndHoursSuggestion[1], nameSuggestion);
			
			boolean ok = GuiUtil.showDialog("Add Shift", panel, true, Dialog.ModalityType.APPLICATION_MODAL);
			// A routine whose visible rows already sum to 24 hours or more (breaks included), or a
			// start not before the end, turns on error mode before addRow. The shift is still
			// added, and the rebuild inside addRow decides the final state. Parse errors show a
			// dialog and add nothing.
			if (ok) {
				if (routineIsFull())
					startErrMode();
				
				double startTimeInput;
				double endTimeInput;
				try {
					startTimeInput = panel.getStartTime();
					// The dialog shows displayed time, so both values go through adjustTimeByDay
					// to internal time. Unlike table edits, no baseline translation by
					// getInternalShiftStart or getInternalShiftEnd happens here.
					startTimeInput = CalendarGlobalsPanel.adjustTimeByDay(startTimeInput, true, true);
					endTimeInput = panel.getEndTime();
					endTimeInput = CalendarGlobalsPanel.adjustTimeByDay(endTimeInput, true, false);
				} catch (CalendarException e) {
					popErrorDialog(e.getMessage());
					return;
				}
				
				if (startTimeInput >= endTimeInput) {
					startErrMode();
				}
				
				double hours = endTimeInput - startTimeInput;
				String nameInput = panel.getNameInput();
				
				_model.addRow(startTimeInput, hours, nameInput);
			}
		}
		
		private boolean routineIsFull() {
			double totalHours = 0;
			for (Span s : _visibleSpans) {
				totalHours += s.getDuration();
			}
			
			if (totalHours >= 24) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * First check after the last shift
		 * Else, check for the first open space from the day range min until the last shift end time
		 * Else, return zeroed out start and hours
		 * @return (startSuggestion, hoursSuggestion)
		 */
		private double[] getSuggestionForStartAndHours() {
			int shiftCount = getShiftSpans().size();
			
			// With no shifts, the suggestion is eight hours starting at the internal baseline.
			if (shiftCount == 0) { // Covers case for empty shift list
				double start = getDayRangeMinAsDouble();
				return new double[] {start, DEFAULT_SHIFT_HOURS_SUGGESTION};
			}
			
			double[] gap = findGapAfterLastShift();
			if (gap != null) {
				// Ideal case: a space after the last shift
				return gap;
			}
			
			// Less ideal cases: an open space after an earlier one
			return findFirstRoutineGap();
		}
		
		/**
		 * Looks after the last shift in row order, up to the internal day maximum. Any nonzero gap
		 * is offered, sized to the last shift's length or the gap, whichever is smaller. For
		 * example, with a baseline of 6.0 (maximum 30.0) and a last shift 14.0–22.0, the gap is
		 * 8.0 and the suggestion is (22.0, 8.0).
		 */
		private double[] findGapAfterLastShift() {
			List<Shift> shifts = getShiftSpans();
			double lastStart = shifts.get(shifts.size() - 1).getStart();
			double lastHours = shifts.get(shifts.size() - 1).getDuration();
			double lastEnd = lastStart + lastHours;
			double gap = getDayRangeMaxAsDouble(true) - lastEnd;
			
			if (gap == 0) {
				return null;
			} else {
				double gapStart = lastEnd;
				double gapHours = Math.min(lastHours, gap);
				return new double[] {gapStart, gapHours};
			}
		}
		
		/**
		 * First tries the time between the baseline and the first shift, capped at eight hours.
		 * Then it tries the first gap between consecutive shifts, capped at the earlier shift's
		 * length; for example, shifts 6.0–14.0 and 16.0–22.0 with baseline 6.0 give (14.0, 2.0).
		 * With no gap at all it returns {0, 0}.
		 */
		private double[] findFirstRoutineGap() {
			List<Shift> shifts = getShiftSpans();
			double firstShiftStart = shifts.get(0).getStart();
			double dayRangeMin = getDayRangeMinAsDouble();
			double gap = firstShiftStart - dayRangeMin;
			
			if (gap > 0) {
				double gapStart = dayRangeMin;
				double gapHours = Math.min(gap, DEFAULT_SHIFT_HOURS_SUGGESTION);
				return new double[] {gapStart, gapHours};
			}
			
			for (int i = 1; i < shifts.size(); i++) {
				double currentStart = shifts.get(i).getStart();
				double prevEnd = shifts.get(i-1).getStart() + shifts.get(i-1).getDuration();
				double aGap = currentStart - prevEnd;
				
				if (aGap > 0) {
					double gapStart = prevEnd;
					double prevHours = shifts.get(i-1).getDuration();
					double gapHours = Math.min(aGap, prevHours);
					return new double[] {gapStart, gapHours};
				}
			}
			
			return new double[] {0, 0};
		}
	}
	
	private class AddBreakAction extends AbstractAction {

		private static final long serialVersionUID = -7049484231817826716L;

		private AddBreakAction() {
			super("Add Break");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			int row = _table.getSelectedRow();
			if (!isValidRow()) {
				return;
			}
			
			if (_table.getCellEditor() != null) {
				_table.getCellEditor().stopCellEditing();
			}
			
			Shift shift = (Shift) _visibleSpans.get(row);
			ShiftBreak newBreak = generateDefaultBreak(shift);
			// The break is added to the shift's own routine. It is then inserted into the rows
			// after the shift and after any of that shift's breaks that start earlier, stopping at
			// the next shift. endErrMode then rebuilds the routine from the rows.
			shift.getRoutine().addBreak(shift, newBreak);
			
			int index = row + 1;
			while (index < _visibleSpans.size() &&
					_visibleSpans.get(index).getStart() < newBreak.getStart()) {
				if (_visibleSpans.get(index) instanceof ShiftBreak) {
					index++;
				} else {
					break;
				}
			}
			
			_visibleSpans.add(index, newBreak);
			_model.fireTableDataChanged();
			endErrMode();
		}
		
		/**
		 * Only a selected shift row qualifies; with a break row or nothing selected, Add Break
		 * stays disabled.
		 */
		public boolean isValidRow() {
			int row = _table.getSelectedRow();
			
			if (row == -1) {
				return false;
			}
			
			Span span = _visibleSpans.get(row);
			return span instanceof Shift;
		}
		
		/**
		 * For example, a shift 8.0–16.0 with no breaks gets a break at 12.0 lasting 0.25 hours. If
		 * its last break ends at 12.25, the next break starts at 14.125. A shift 8.0–8.25 gets a
		 * break at 8.125 lasting only 0.125.
		 */
		protected ShiftBreak generateDefaultBreak(Shift shift) {
			List<ShiftBreak> breaks = shift.getBreaks();
			double lastBreakEnd = shift.getStart(); // Set default if first break
			if (breaks.size() > 0) {
				ShiftBreak lastBreak = breaks.get(breaks.size() - 1);
				lastBreakEnd = lastBreak.getStart() + lastBreak.getDuration();
			}
			
			double shiftEnd = shift.getStart() + shift.getDuration();
			
			/*
			 * The break starts halfway between the last break end and the shift end,
			 * and lasts 15 minutes or until the shift end, whichever is shorter.
			 */
			double halfway = (lastBreakEnd + shiftEnd)/2;
			double maxDur = shiftEnd - halfway;
			double defaultDur = 0.25;
			double breakDur = Math.min(maxDur, defaultDur);
			
			ShiftBreak newBreak = new ShiftBreak(shift, halfway, breakDur, "break");
			
			return newBreak;
		}
	}

	private class RemoveShiftAction extends AbstractAction {

		private static final long serialVersionUID = -7399614660925460112L;

		private RemoveShiftAction() {
			super("Remove");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// Removes the selected row, whether shift or break, after committing any open cell
			// edit.
			int row = _table.getSelectedRow();
			if (row != -1) {
				if (_table.getCellEditor() != null) {
					_table.getCellEditor().stopCellEditing();
				}
				_model.removeRow(row);
			}
		}
	}
    
    /**
     * Only the first call changes anything; further calls while already in error mode leave the
     * border as it is.
     */
    private void startErrMode() {
		if (!_errmode) {
			_errmode = true;
			_pane.setBorder(ERRBDR);
		}
	}
	
	/**
	 * Rebuilds _routine from the rows. Each shift is added to a new routine, and each break is
	 * recreated on the nearest shift row above it, then added to the matching shift in the new
	 * routine, found by start time. _errsrc counts up once per row, so when the routine throws
	 * CalendarException it holds the failing row's index; for example, a failure on the third row
	 * leaves it at 2.
	 */
	private void endErrMode() {
		_errmode = false;
		
		int i = 0;
		int recentShift = -1;
		_errsrc = -1;
		try {
			DailyRoutine errfree = new DailyRoutine();
			errfree.setRoutineName(_routine.getRoutineName());
			
			for(;i < _visibleSpans.size(); i++) {
				Span s = _visibleSpans.get(i);
				_errsrc += 1;
				if(s instanceof Shift) {
					recentShift = i;
					errfree.addShift(s.getStart(), s.getDuration(), s.getName());
				} else {
					ShiftBreak br = (ShiftBreak) s;
					br = new ShiftBreak((Shift)_visibleSpans.get(recentShift),
											br.getStart(), br.getDuration(), br.getName());
					errfree.addBreak(errfree.getShift(_visibleSpans.get(recentShift).getStart()), br);
					_visibleSpans.set(i, br);
					errfree.setShiftStartAndHours(br, br.getStart(), br.getDuration());
				}
			}
			// Only a fully built routine replaces _routine. On failure the previous routine stays,
			// and the rows keep the rejected values.
			_routine = errfree;
			
		} catch(CalendarException e) {
			startErrMode();
			assignBreaks();
		} 
		
		// On success the edit is published and the rows are rebuilt from the new routine, which
		// clears the red border. On failure the rows stay as they are, so the user can correct
		// them.
		if(!_errmode) {
			_errsrc = -1;
			publishRoutineEdit();
			resetSpanList();
		}
	}
	
	/**
	 * When a shift row is replaced by a new Shift, its breaks in the rows still point at the old
	 * shift object. This reattaches each break to the shift row above it, so the color lookup in
	 * ShiftColorCellRenderer finds that shift. The new break objects are appended to that shift's
	 * break list.
	 */
	private void assignBreaks() {
		Shift recentShift = null;
		for (int i = 0; i < _visibleSpans.size(); i++) {
			Span sp = _visibleSpans.get(i);
			if (sp instanceof Shift)
				recentShift = (Shift) sp;
			else { 
				ShiftBreak br = (ShiftBreak) sp;
				ShiftBreak newBr = new ShiftBreak(recentShift, br.getStart(),
						br.getDuration(), br.getName());
				recentShift.getBreaks().add(newBr);
				_visibleSpans.set(i, newBr);
			}
		}
		_model.fireTableDataChanged();
	}

	private boolean isErrSrc(int row) {
		if(row == _errsrc)
			return true;
		return false;
	}

	/**
	 * NOTE: Translates a start time input that is earlier than the day baseline forward by 24 hours,
	 * and checks that the result is earlier than {@code endTime}.
	 */
	public static Double getInternalShiftStart(double startTimeInput, double endTime, boolean includeSeconds)
																			throws CalendarException {
		double originalInput = startTimeInput;
		double dayMin = getDayRangeMinAsDouble();
		
		// With a negative baseline, inputs at or after 24 plus the baseline are first moved back a
		// day; for example, baseline -2.0 turns 23.0 into -1.0. Then anything before the baseline
		// moves forward a day; for example, baseline 6.0 turns 3.0 into 27.0.
		if (dayMin < 0 && startTimeInput >= 24.0 + dayMin) {
			startTimeInput  -= 24;
		}
		
		boolean shouldTranslateInput = startTimeInput < dayMin;
		if (shouldTranslateInput) {
			startTimeInput += 24.0;
		}
		
		// When a translation happened, the message names it, so the user sees both the typed time
		// and the translated time.
		if (startTimeInput >= endTime) {
			if (shouldTranslateInput) {
				String origInputStr = convertDoubleToString(originalInput, includeSeconds); 
				String translatedInputStr = convertDoubleToString(startTimeInput, includeSeconds); 
				String msg = String.format(START_BEFORE_BASELINE_WARNING, origInputStr, translatedInputStr);
				throw new CalendarException(msg);
			} else {
				throw new CalendarException(START_AFTER_END_WARNING);
			}
		}
		
		return startTimeInput;
	}
	
	/**
	 * NOTE: Translates an end time input that is not later than the day baseline forward by 24 hours,
	 * and checks that the result is later than {@code startTime}.
	 */
	public static Double getInternalShiftEnd(double startTime, double endTimeInput, boolean includeSeconds)
																			throws CalendarException {
		double originalInput = endTimeInput;
		double dayMin = getDayRangeMinAsDouble();
		
		if (dayMin < 0 && endTimeInput >= 24 + dayMin) {
			endTimeInput -= 24;
		}
		
		// An end exactly at the baseline counts as the next day's baseline; for example, baseline
		// 6.0 turns an end of 6.0 into 30.0, which gives a full-day shift starting at 6.0.
		boolean shouldTranslateInput = endTimeInput <= getDayRangeMinAsDouble();
		if (shouldTranslateInput) {
			endTimeInput += 24.0;
		}

		// An end equal to the start is let through when no translation happened, leaving a
		// zero-length span for the rebuild to judge. A translated end that is not later than the
		// start gets the baseline message instead.
		if (endTimeInput <= startTime) {
			if (shouldTranslateInput) {
				String origInputStr = convertDoubleToString(originalInput, includeSeconds);
				String translatedInputStr = convertDoubleToString(endTimeInput, includeSeconds);
				String msg = String.format(END_BEFORE_BASELINE_WARNING, origInputStr, translatedInputStr);
				throw new CalendarException(msg);
			} else {
				if (endTimeInput < startTime) {
					throw new CalendarException(END_BEFORE_START_WARNING);
				}
			}
		}
		
		return endTimeInput;
	}
}
