/*
 * Lets the user pick which calendars of one program to import, and the date range to use for
 * holidays. setAvailableCalendars supplies a map of calendar lists keyed by program. That call, or
 * setSelectedProgram, refills the table with the current program's list, one unchecked row per
 * calendar in list order. The table shows a TableSorter over a plain model, and checkboxes in the
 * first column, ticked by hand or by the All and None buttons, decide what getSelectedCalendars
 * returns. The two holiday date editors default to one year back and two years ahead.
 */
package com.drarator.boeing.ui.integrations.cmad.calendars;

import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.dynamicslots.EditorWidget;
import com.drarator.aurora.ui.view.dynamicslots.EditorWidgetFactory;
import com.drarator.aurora.ui.view.dynamicslots.Slot;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.table.TableSorter;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.interfaces.cmad.calendars.CalendarDefinition;
import com.drarator.boeing.ui.integrations.cmad.CmadImportDefinitionPanel;
import com.drarator.boeing.ui.integrations.cmad.CmadImportMessageManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class CmadCalendarImportDefinitionPanel extends CmadImportDefinitionPanel implements ActionListener {
	private static final long serialVersionUID = 7531132432180970784L;
	
	private static final String INCLUDE_NAME = "Include?";
	private static final String NAME_NAME = "Name";
	private static final String DATE_MODIFIED_NAME = "Date Modified";
	/**
	 * Column order is fixed because rows are built by index, and column 0 (Include?) holds the
	 * check state that getSelectedCalendars reads and the All/None buttons set.
	 */
	private static final Object[] COLUMN_NAMES = {
		INCLUDE_NAME, NAME_NAME, "Owner", "Description", DATE_MODIFIED_NAME, "Workdays", "Shift Count"
	};
	/**
	 * Renders modified dates as two-digit month and day, four-digit year and 24-hour time.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy HH:mm");
	
	public CmadCalendarImportDefinitionPanel(CmadImportMessageManager.ProgramChangeResponseMgr progUpdateMgr) {
		super(progUpdateMgr);
		initGraphics();
	}

	protected String getSelectedProgram() {
		return _program;
	}
	
	protected void setSelectedProgram(String program) {
		_program = program;
		setAvailableCalendarsForActiveProgram();
	}
	protected String _program = CmadCalendarImportDefinitionPanel.getDefaultProgram();

	@Override
	protected void initGraphics() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(3, 3, 0, 3));
		
		// Two equal rows sit on top: the holiday range inputs, then the program widget with the
		// selection toolbar; the table takes the center.
		JPanel topPanel = new JPanel(new GridLayout(2, 1));
		addHolidayRangeInputPanel(topPanel);
		addToolBar(topPanel);
		add(topPanel, BorderLayout.NORTH);
		
		addTable();
	}

	protected void setAvailableCalendars(Map<String, List<CalendarDefinition>> availableCalendars) {
		_availableCalendars = availableCalendars;
		setAvailableCalendarsForActiveProgram();
	}
	
	protected void setAvailableCalendarsForActiveProgram() {
		// The JTable's model is the TableSorter, so rows are added, read and changed in the
		// wrapped DefaultTableModel, whose row order sorting does not affect.
		TableSorter tableSorter = (TableSorter)_table.getModel();
		DefaultTableModel tableModel = (DefaultTableModel)tableSorter.getTableModel();
		
		
		// Clear any existing table info.
		for (int i = tableModel.getRowCount() - 1; i >= 0; i--) {
			// Removing from the last row down keeps each index valid when its row is removed.
			tableModel.removeRow(i);
		}
		
		// Get the available calendars for the current program.
		_availableCalendarsForCurrProgram = null;
		// With no map yet, or no entry for _program, the table stays empty and the current list
		// stays null, so getSelectedCalendars loops over no rows.
		if (_availableCalendars == null) {
			return; // Don't continue
		}
		_availableCalendarsForCurrProgram = _availableCalendars.get(_program);
		
		if (_availableCalendarsForCurrProgram == null) {
			return;
		}
		
		// Add all the calendars to the table
		for (CalendarDefinition calendarDef : _availableCalendarsForCurrProgram) {
			// Row i is built from list element i and starts unchecked, so model row indices match
			// list indices, which getSelectedCalendars depends on.
			Object[] rowData = new Object[COLUMN_NAMES.length];
			rowData[0] = Boolean.FALSE;
			rowData[1] = calendarDef.getName();
			rowData[2] = calendarDef.getOwnerName();
			rowData[3] = calendarDef.getDescription();
			// The cell keeps the raw value, which DateColumnRenderer casts to ShaiCalendar for
			// display.
			rowData[4] = calendarDef.getLastModifiedDate();
			rowData[5] = calendarDef.getWorkDayArrayStr();
			rowData[6] = calendarDef.getShiftCount();
		
			tableModel.addRow(rowData);
		}
	}
	
	/**
	 * @return
	 * a list of all selected calendar definitions
	 */
	protected List<CalendarDefinition> getSelectedCalendars() {
		List<CalendarDefinition> selectedCals = new ArrayList<CalendarDefinition>();
		
		TableSorter tableSorter = (TableSorter)_table.getModel();
		DefaultTableModel tableModel = (DefaultTableModel)tableSorter.getTableModel();
		
		// Walks the unsorted model, so row i is list element i whatever the view order: with list
		// [A, B, C] sorted so C shows first, ticking that top row sets model row 2 and adds C.
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			Boolean include = (Boolean)tableModel.getValueAt(i, 0);
			// Include values are Booleans because rows start as FALSE and change only through the
			// Boolean editor or the All/None buttons.
			if (include) {
				selectedCals.add(_availableCalendarsForCurrProgram.get(i));
			}
		}
		
		return selectedCals;
	}

	
	/** Return null if it can't be parsed. */
	protected ShaiCalendar getHolidayRangeStart() {
		Date date;
		try {
			// Any failure reading or casting the editor's value is printed and turned into a null
			// result, which startDetailedCalendarImport sends on as the range start.
			date = (Date)_holidayStartInput.getValue();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return new ShaiCalendar(date);
	}
	
	/** Return null if it can't be parsed. */
	protected ShaiCalendar getHolidayRangeEnd() {
		Date date;
		try {
			date = (Date)_holidayEndInput.getValue();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return new ShaiCalendar(date);
	}
	
	private void addHolidayRangeInputPanel(JPanel topPanel) {
		JLabel startLabel = new JLabel("Holiday Range Start:");
		
		EditorWidgetFactory ewf = Slot.getEditorWidgetFactory();
		TypeMultiplicity tm = new TypeMultiplicity("Date", false);
		_holidayStartInput = ewf.createEditorWidget(tm);
		_holidayStartInput.setValue(getDate(-1)) ; // default to last year
		
		JLabel endLabel = new JLabel("End:");
		_holidayEndInput = ewf.createEditorWidget(tm);
		_holidayEndInput.setValue(getDate(2)); // default to 2 years from now.
		
		JPanel hriPanel = new JPanel(new BorderLayout());
		
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		// Default constraints put each component in the next cell of one row; the left inset of 3
		// is set after the first label, so it spaces only the later three components.
		panel.add(startLabel, gbc);
		gbc.insets.left = 3;
		panel.add(_holidayStartInput, gbc);
		
		panel.add(endLabel, gbc);
		panel.add(_holidayEndInput, gbc);
		
		hriPanel.add(panel, BorderLayout.WEST);
		
		topPanel.add(hriPanel);
	}


	private Date getDate(int yearDeltaFromToday) {
		// Shifts only the year of the current moment and keeps month, day and time: at 14:30 on 10
		// June of year Y, a delta of -1 gives 14:30 on 10 June of Y-1.
		Calendar calendar = Calendar.getInstance();
		
		int year = calendar.get(Calendar.YEAR);
		year += yearDeltaFromToday;
		
		calendar.set(Calendar.YEAR, year);
		
		return calendar.getTime();
	}
	
	private void addToolBar(JPanel topPanel) {
		JPanel programWidget = generateProgramWidget();
		
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		
		// Both buttons share this panel as listener, and actionPerformed tells them apart by text,
		// so the label "All" must stay as it is.
		JButton selectAllBtn = new JButton("All", GuiUtil.SELECT_ALL_ICON);
		JButton selectNoneBtn = new JButton("None", GuiUtil.SELECT_NONE_ICON);
		selectAllBtn.addActionListener(this);
		selectNoneBtn.addActionListener(this);
		selectAllBtn.setToolTipText("Select all");
		selectNoneBtn.setToolTipText("Select none");
		toolBar.add(selectAllBtn);
		toolBar.add(new JToolBar.Separator());
		toolBar.add(selectNoneBtn);
		
		JPanel toolBarPanel = new JPanel(new GridBagLayout());
		
		GridBagConstraints gbc = new GridBagConstraints();
		// The program widget keeps its natural width while the toolbar takes all extra horizontal
		// space.
		toolBarPanel.add(programWidget, gbc);
		
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		toolBarPanel.add(toolBar, gbc);
		
		topPanel.add(toolBarPanel);
	}



	private void addTable() {
		// Starts with no rows; setAvailableCalendarsForActiveProgram fills it later.
		Object[][] data = {};
		MyTableModel tableModel = new MyTableModel(data, COLUMN_NAMES);
		TableSorter sorter = new TableSorter(tableModel);
		_table = new JTable(sorter);
		// Giving the sorter the header lets clicks on column headers change the sort.
		sorter.setTableHeader(_table.getTableHeader());
		
		// sort by the name column
		int col = _table.getColumnModel().getColumnIndex(NAME_NAME);
		// The index is looked up by header name, so it follows the Name column wherever it sits in
		// COLUMN_NAMES.
		sorter.setSortingStatus(col, 1);
		
		// MyTableModel does not override getColumnClass, so this column needs the Boolean renderer
		// and editor set here to show checkboxes.
		TableColumn includeCol = _table.getColumn(INCLUDE_NAME);
		// Use the standard Boolean renderer and editor.
		includeCol.setCellRenderer(_table.getDefaultRenderer(Boolean.class));  
		includeCol.setCellEditor(_table.getDefaultEditor(Boolean.class));
		
		TableColumn dateModCol = _table.getColumn(DATE_MODIFIED_NAME);
		// Needed because Date Modified values are ShaiCalendar objects rather than Dates.
		dateModCol.setCellRenderer(new DateColumnRenderer());
		
		JScrollPane scrollPane = new JScrollPane(_table);
		scrollPane.setPreferredSize(new Dimension(815, 450));
		add(scrollPane);
	}

	public void actionPerformed(ActionEvent e) {
		JButton btn = (JButton)e.getSource();
		
		// Any button other than "All" yields FALSE, so None clears every check.
		Boolean include = btn.getText().equals("All");

		TableSorter tableSorter = (TableSorter)_table.getModel();
		DefaultTableModel tableModel = (DefaultTableModel)tableSorter.getTableModel();
		
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			// Writes to the wrapped model, so every row changes whatever the current sort.
			tableModel.setValueAt(include, i, 0);
		}
	}

	private EditorWidget _holidayStartInput;
	private EditorWidget _holidayEndInput;
	private JTable _table;

	private Map<String, List<CalendarDefinition>> _availableCalendars; // keyed off of program
	/**
	 * The list shown for _program in table row order, or null when nothing is loaded for it.
	 */
	private List<CalendarDefinition> _availableCalendarsForCurrProgram;


	private class MyTableModel extends DefaultTableModel {
		private static final long serialVersionUID = 5326391625574257389L;
		
		private MyTableModel(Object[][] data, Object[] columnNames) {
			super(data, columnNames);
		}
		
		@Override
		public boolean isCellEditable(int row, int column) {
			// Only the Include checkbox column is editable; the calendar details are read-only.
			if (column == 0)
				return true;
			else
				return false;
		}
	}
	
	private class DateColumnRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = -4853415010923724887L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			// The superclass call applies selection and focus colors before the text is replaced
			// with the formatted date.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			ShaiCalendar cal = (ShaiCalendar)value;
			setText(DATE_FORMAT.format(cal.getTime()));

			return this;
		}
	}
}
