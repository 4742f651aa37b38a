/*
 * Shows a modal table of scheduling tasks in which a user can edit each task's hard end date and
 * choose to prioritize it by a preferred end date, then turns the accepted edits into edit
 * messages. The constructor builds one TaskEndDateRow per activity, wraps the rows in
 * TaskEndDatesTableModel and sets up the JTable with date editors and colour-coded renderers.
 * showDialog adds a toolbar whose buttons and checkbox change the shared row list in place and
 * refresh the model. Only when the dialog returns true does applyChanges send one message per row
 * that has a hard end date, setting its late end date and a derived risk value.
 */
package com.drarator.boeing.ui.view.menu;

import com.google.common.collect.Lists;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.rules.EditSchedulable;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.copypaste.BasicClipboardAdapter;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.view.multirun.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractCellEditor;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableRowSorter;

public class CompletionOverride
{
    /**
     * All toolbar listeners, the filter and the renderers read the same row list through
     * _tableModel, so edits made anywhere in the dialog show up in every view and in applyChanges.
     */
    private JTable _table;
    private SchedulingGuiDataModel _dataModel;
    private TaskEndDatesTableModel _tableModel;
    private TableRowSorter<TaskEndDatesTableModel> _sorter;

    /**
     * Background used for selected cells that are editable; selected cells that are not editable
     * get the darker SELECTED_UNEDITABLE_CELL_COLOR instead.
     */
    public static final Color SELECTED_ROW_COLOR = new Color (215,215,255);
    public static final Color UNEDITABLE_CELL_COLOR = new Color(225, 225, 225);
    public static final Color SELECTED_UNEDITABLE_CELL_COLOR = new Color(185, 185, 225);

    /**
     * 1000 * 60 = 60000, used to turn the millisecond difference in applyChanges into minutes.
     */
    public static final double MILLISECONDS_PER_MINUTE = 1000*60;
    /**
     * Factor applied to the clamped minute count to get the risk value; for example 2 minutes
     * gives a risk of 10000.
     */
    public static final int RISK_MULTIPLIER = 5000;

    public CompletionOverride(SchedulingGuiDataModel dataModel)
    {
        _dataModel = dataModel;
        _tableModel = new TaskEndDatesTableModel(getTableRowsFromActivities());
        _sorter = new TableRowSorter<>(_tableModel);
        // The filter keeps only rows whose current hard end date is non-null. It takes effect only
        // while the checkbox has installed _sorter on the table.
        RowFilter<TaskEndDatesTableModel, Integer> rowFilter = new RowFilter<TaskEndDatesTableModel, Integer>()
        {
            @Override
            public boolean include(Entry<? extends TaskEndDatesTableModel, ? extends Integer> entry)
            {
                // The entry identifier is the model row index, so it indexes _rows directly and
                // does not depend on the current sort order.
                if (_tableModel._rows.get(entry.getIdentifier())._lateEndDate != null)
                    return true;
                return false;
            }
        };
        _sorter.setRowFilter(rowFilter);
        _table = new JTable(_tableModel);
        // Both date columns are edited as plain text; the editor hands back a String, which
        // setValueAt then parses into a Date.
        _table.getColumn(TaskEndDatesTableModel.LATE_END_DATE).setCellEditor(new DateCellEditor());
        _table.getColumn(TaskEndDatesTableModel.PREFERRED_FINISH).setCellEditor(new DateCellEditor());
        _table.setRowSelectionAllowed(true);
        _table.setAutoCreateRowSorter(true);
        _table.getTableHeader().setReorderingAllowed(false);
        _table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        // Renderers are chosen by column class from getColumnClass. The Boolean column has no
        // custom renderer here, so it keeps JTable's default renderer.
        _table.setDefaultRenderer(Integer.class, new BackgroundRenderer());
        _table.setDefaultRenderer(String.class, new BackgroundRenderer());
        _table.setDefaultRenderer(Date.class, new DateRenderer());
        new BasicClipboardAdapter(_table);
        _table.setSelectionBackground(SELECTED_ROW_COLOR);
        _table.setSelectionForeground(Color.BLACK);

        _table.getColumn(TaskEndDatesTableModel.TASK).setPreferredWidth(50);
        _table.getColumn(TaskEndDatesTableModel.LATE_END_DATE).setPreferredWidth(50);
        _table.getColumn(TaskEndDatesTableModel.PREFERRED_FINISH).setPreferredWidth(50);
        _table.getColumn(TaskEndDatesTableModel.SCHEDULED_END_DATE).setPreferredWidth(50);
        _table.getColumn(TaskEndDatesTableModel.DAYS_OVER).setPreferredWidth(30);
        _table.getColumn(TaskEndDatesTableModel.PRIORITIZE_BY_PREFERRED_FINISH).setPreferredWidth(100);

        // The header is made 40 pixels tall so the long column titles have room.
        Dimension d1 = _table.getTableHeader().getPreferredSize();
        d1.height = 40;
        _table.getTableHeader().setPreferredSize(d1);
    }

    public boolean showDialog()
    {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(buildMenubar(), BorderLayout.NORTH);
        panel.add(getTableScrollPane());
        // The dialog is application-modal, so this call blocks until the user closes it. Changes
        // are applied only when it returns true; otherwise the edited rows are simply dropped with
        // this object.
        boolean answer = GuiUtil.showDialog("Completion Override", panel, true, Dialog.ModalityType.APPLICATION_MODAL);

        if (answer) applyChanges();
        return answer;
    }

    private Component buildMenubar()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
        panel.add(buildEndDateCheckbox());
        panel.add(Box.createGlue());
        panel.add(buildHelpPanel());
        panel.add(buildSelectAllButton());
        panel.add(buildSelectNoneButton());
        panel.add(buildSelectInverseButton());
        return panel;
    }

    /**
     * Rows with a null hard end date are skipped, so they produce no message. Every other row is
     * sent whether or not the user changed it, and its risk is reset to 0.0 when it is not
     * prioritized.
     */
    public void applyChanges()
    {
        List<TaskEndDateRow> rows = _tableModel.getRows();
        // This is the reference point for the risk calculation; it is moved forward by add(1, 10)
        // once and then shared by every row.
        ShaiCalendar future = new ShaiCalendar();
        future.add(1, 10);

        for (TaskEndDateRow row : rows)
        {
            if (row._lateEndDate != null)
            {
                List<AttributeValue> slotsChanged = new ArrayList<>();
                slotsChanged.add(new AttributeValue("late end date", new ShaiCalendar(row._lateEndDate)));
                if (row._prioritizeBy && row._preferredEndDate != null)
                {
                    // The millisecond difference between the preferred end date and the reference
                    // calendar is divided by 60000 to give minutes; a difference of 120000 ms
                    // gives 2.0 minutes.
                    double mins = new ShaiCalendar(row._preferredEndDate).getMilliDifference(future) / MILLISECONDS_PER_MINUTE;
                    // Negative or zero minute counts are clamped to 0.0, so risk is never
                    // negative.
                    if (mins <= 0.0) mins = 0.0;
                    slotsChanged.add(new AttributeValue("risk", (mins * RISK_MULTIPLIER)));
                }
                else
                {
                    slotsChanged.add(new AttributeValue("risk", 0.0));
                }
                // Each message starts as a copy of the task element's own edit message, then gets
                // the task id and the changed slot list before it is dispatched.
                AuroraMessage msg = new AuroraMessage(_dataModel.getElement(row._task).getEditMessage());
                msg.setField(EditSchedulable.ID_PROP, row._task);
                msg.setField(EditSchedulable.SLOTS_CHANGED_PROP, slotsChanged);
                GuiFacade.getDispatcher().sendMessage(msg);
            }
        }
    }

    private Component buildEndDateCheckbox()
    {
        JCheckBox checkbox = new JCheckBox("Only display tasks with a hard end date", false);
        // When the box is ticked, the filtering sorter is installed and rows without a hard end
        // date are hidden. When it is unticked, the sorter is removed and all rows are shown in
        // model order.
        checkbox.addActionListener(e ->
        {
            if (checkbox.isSelected())
            {
                _table.setRowSorter(_sorter);
            }
            else
            {
                _table.setRowSorter(null);
            }
        });

        // start with the checkbox selected and the hard end date filter applied
        checkbox.doClick();
        return checkbox;
    }

    private Component buildSelectAllButton()
    {
        JButton button = new JButton("All", GuiUtil.SELECT_ALL_ICON);
        button.addActionListener(e ->
        {
            _tableModel._rows.forEach(row ->
            {
                // Rows that are already prioritized are skipped. Calling setPrioritizeBy(true)
                // again would copy the end-of-time value that is now in _lateEndDate into the
                // preferred end date.
                if (!row._prioritizeBy) row.setPrioritizeBy(true);
            });
            _tableModel.fireTableDataChanged();
        });
        return button;
    }

    private Component buildSelectNoneButton()
    {
        JButton button = new JButton("None", GuiUtil.SELECT_NONE_ICON);
        button.addActionListener(e ->
        {
            _tableModel._rows.forEach(row ->
            {
                // setPrioritizeBy(false) also restores the saved original hard end date and clears
                // the preferred date, even on rows that were not prioritized.
                row.setPrioritizeBy(false);
            });
            _tableModel.fireTableDataChanged();
        });
        return button;
    }

    private Component buildSelectInverseButton()
    {
        JButton button = new JButton("Inverse", GuiUtil.SELECT_INVERSE_ICON);
        button.addActionListener(e ->
        {
            _tableModel._rows.stream().forEach(row ->
            {
                // Each row flips independently. Rows that turn on move their hard end date into
                // the preferred column, and rows that turn off have their original hard end date
                // restored.
                row.setPrioritizeBy(!row._prioritizeBy);
            });
            _tableModel.fireTableDataChanged();
        });
        return button;
    }

    private Component buildHelpPanel()
    {
        return DialogUtils.initHintPanel("", "<html>"
                + "A task with a higher priority will be more likely to be scheduled before tasks with lower priority.<br>"
                + "If certain tasks should have higher priority than others, the priorities of tasks can be set with this window.<br>"
                + "By default, all tasks will have a priority of 0. By selecting the checkbox, the hard end date will be copied to the preferred end date.<br>"
                + "Earlier preferred end dates will result in a higher priority.<br>"
                + "The hard end date column is always editable, but the preferred end date column is only editable when the checkbox is selected.<br>"
                + "<br>"
                + "Clicking OK will save the changes made and close the window. Scheduling afterwards will be affected by the priorities set.<br>"
                + "Clicking Cancel will close the window without saving any changes made and will not affect scheduling."
                + "</html>"
                , "Help");
    }

    /**
     * Builds one row per id from getAllActivityIds(true). Each row reads its dates from the data
     * model once, at construction time.
     */
    private List<TaskEndDateRow> getTableRowsFromActivities()
    {
        return _dataModel.getAllActivityIds(true).stream().map(
                taskId -> new TaskEndDateRow(taskId, _dataModel))
                .collect(Collectors.toList());
    }

    /**
     * The property value is cast to ShaiCalendar. A missing value gives a null Date, which the
     * rest of the code treats as "no date".
     */
    private static Date getDate(Identifier taskId, SchedulingGuiDataModel dataModel, String propertyName)
    {
        GuiModelElementWrapper taskWrapper = dataModel.getElement(taskId);
        ShaiCalendar endDate = (ShaiCalendar) taskWrapper.getPropertyValue(propertyName);
        if (endDate != null)
            return endDate.getTime();
        return null;
    }

    private JScrollPane getTableScrollPane()
    {
        JScrollPane scrollPane = new JScrollPane(_table);
        scrollPane.setPreferredSize(new Dimension(800, 400));
        return scrollPane;
    }

    /**
     * Columns are looked up by name from COLUMN_NAMES, so the switch statements below stay correct
     * as long as each constant appears once in that list.
     */
    public static class TaskEndDatesTableModel extends AbstractTableModel
    {
        private static final long serialVersionUID = 1L;

        private static final String TASK = "Task";
        private static final String PREFERRED_FINISH = "Preferred End Date";
        private static final String LATE_END_DATE = "Hard End Date";
        private static final String SCHEDULED_END_DATE = "Scheduled End Date";
        private static final String DAYS_OVER = "Days Over";
        private static final String PRIORITIZE_BY_PREFERRED_FINISH = "Prioritize by Preferred End Date?";

        public static final List<String> COLUMN_NAMES = Lists.newArrayList(TASK, PREFERRED_FINISH, LATE_END_DATE, SCHEDULED_END_DATE,
                DAYS_OVER, PRIORITIZE_BY_PREFERRED_FINISH);

        /**
         * This list is the live row list shared with the toolbar buttons and applyChanges; getRows
         * returns this same list.
         */
        private List<TaskEndDateRow> _rows;

        private TaskEndDatesTableModel(List<TaskEndDateRow> rows)
        {
            _rows = rows;
        }

        public List<TaskEndDateRow> getRows()
        {
            return _rows;
        }

        @Override
        public int getRowCount()
        {
            return _rows.size();
        }

        @Override
        public int getColumnCount()
        {
            return COLUMN_NAMES.size();
        }

        @Override
        public String getColumnName(int column)
        {
            return COLUMN_NAMES.get(column);
        }

        @Override
        public Class<?> getColumnClass(int columnIndex)
        {
            switch (getColumnName(columnIndex))
            {
            case TASK:
                return String.class;
            case PREFERRED_FINISH:
                return Date.class;
            case LATE_END_DATE:
                return Date.class;
            case SCHEDULED_END_DATE:
                return Date.class;
            case DAYS_OVER:
                return Integer.class;
            case PRIORITIZE_BY_PREFERRED_FINISH:
                return Boolean.class;
            }
            return super.getColumnClass(columnIndex);
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            TaskEndDateRow row = _rows.get(rowIndex);
            switch (getColumnName(columnIndex))
            {
            case TASK:
                return row._taskName;
            case PREFERRED_FINISH:
                return row._preferredEndDate;
            case LATE_END_DATE:
                return row._lateEndDate;
            case SCHEDULED_END_DATE:
                return row._scheduledEndDate;
            case DAYS_OVER:
                return row._daysOver;
            case PRIORITIZE_BY_PREFERRED_FINISH:
                return row._prioritizeBy;
            }
            return null;
        }


        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            String colName = getColumnName(columnIndex);
            // The preferred end date can be edited only while its row is prioritized. The hard end
            // date and the checkbox column can always be edited.
            if ((      colName.equals(PREFERRED_FINISH) && _rows.get(rowIndex)._prioritizeBy)
                    || colName.equals(LATE_END_DATE)
                    || colName.equals(PRIORITIZE_BY_PREFERRED_FINISH))
                return true;
            else
                return false;
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex)
        {
            TaskEndDateRow row = _rows.get(rowIndex);
            switch (getColumnName(columnIndex))
            {
            case LATE_END_DATE:
                // The text editor produces a String, which goes down this branch. Null and real
                // Date values take the else branch, so null clears the hard end date.
                if (aValue != null && aValue instanceof Date == false )
                {
                    try
                    {
                        long l = Date.parse(aValue.toString());
                        // A parsed value of 0 or less is ignored and leaves the date unchanged.
                        // Input that cannot be parsed shows an error dialog and also keeps the old
                        // value.
                        if (l > 0) row.updateLateEndDate(new Date(l));
                    }
                    catch (IllegalArgumentException e)
                    {
                        JOptionPane.showMessageDialog(null, "Can't convert input to a date.", "Date Format Error", JOptionPane.ERROR_MESSAGE, null);
                    }
                }
                else
                {
                    // updateLateEndDate also overwrites the saved original, so a later untick
                    // restores this new value rather than the one loaded from the model.
                    row.updateLateEndDate((Date) aValue);
                }
                break;
            case PREFERRED_FINISH:
                if (aValue != null && aValue instanceof Date == false )
                {
                    try
                    {
                        long l = Date.parse(aValue.toString());
                        if (l > 0) row._preferredEndDate = new Date(l);
                    }
                    catch (IllegalArgumentException e)
                    {
                        JOptionPane.showMessageDialog(null, "Can't convert input to a date.", "Date Format Error", JOptionPane.ERROR_MESSAGE, null);
                    }
                }
                else
                {
                    row._preferredEndDate = (Date) aValue;
                }
                // Days Over depends on the preferred date, so it is recomputed after every edit to
                // that column, even when parsing failed.
                row.updateDaysOver();
                break;
            case PRIORITIZE_BY_PREFERRED_FINISH:
                // Values that are not Boolean are ignored, so a pasted non-Boolean value cannot
                // change the flag.
                if (aValue instanceof Boolean == false) break;
                boolean val = (boolean) aValue;
                row.setPrioritizeBy(val);
                break;
            default:
                break;
            }
            // The row is always repainted, which also refreshes its Days Over cell and red
            // highlighting.
            fireTableRowsUpdated(rowIndex, rowIndex);
         }
    }

    /**
     * Holds one task's editable dates. _lateEndDate and _originalLateEndDate stay the same until
     * prioritization replaces _lateEndDate with the end-of-time value.
     */
    class TaskEndDateRow
    {
        private Identifier _task;
        private SchedulingGuiDataModel _dataModel;
        String _taskName;
        private Date _preferredEndDate;
        private Date _lateEndDate;
        private Date _originalLateEndDate; // value of _lateEndDate to restore when prioritizeBy is cleared
        private Date _scheduledEndDate;
        private Integer _daysOver;
        private Boolean _prioritizeBy = false;

        private TaskEndDateRow(Identifier task, SchedulingGuiDataModel dataModel)
        {
            _task = task;
            _dataModel = dataModel;
            GuiModelElementWrapper taskWrapper = _dataModel.getElement(_task);
            _taskName = taskWrapper.toString();
            _preferredEndDate = null;
            _lateEndDate = getDate(_task, dataModel, ("late end date"));
            this._originalLateEndDate = _lateEndDate;
            _scheduledEndDate = getDate(_task, dataModel, ("end date"));

            updateDaysOver();
        }

        private void setPrioritizeBy(boolean b)
        {
        	if(b)
        	{
	            // Turning prioritization on moves the current hard end date into the preferred
	            // column and pushes the hard end date out to the model's global "end_of_time"
	            // value.
	            _preferredEndDate = _lateEndDate;
	            _lateEndDate = ((ShaiCalendar) _dataModel.getGlobalValue("end_of_time")).getTime();
        	}
        	else
        	{
        		_preferredEndDate = null;
        		// Turning prioritization off clears the preferred date and puts back the last hard
        		// end date that was loaded or typed in.
        		_lateEndDate = _originalLateEndDate;
        	}
            this._prioritizeBy = b;
            updateDaysOver();
        }

        /**
         * Sets both fields so the typed date survives a later setPrioritizeBy(false).
         */
        private void updateLateEndDate(Date d) {
            this._originalLateEndDate = d;
            this._lateEndDate = d;
        }

        private void updateDaysOver()
        {
            // Stays 0 when either date is null.
            _daysOver  = 0;
            if (_scheduledEndDate != null && _preferredEndDate != null)
            {
                // Counts whole days from the preferred end date to the scheduled end date, cutting
                // off any part day; a scheduled end 3.5 days after the preferred one gives 3.
                // Negative results, where the task is scheduled early, are clamped to 0.
                long d = (int) ChronoUnit.DAYS.between(_preferredEndDate.toInstant(), _scheduledEndDate.toInstant());
                _daysOver = (int) Math.max(0, d);
            }
        }
    }

    protected static class BackgroundRenderer extends DefaultTableCellRenderer
    {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Cells are shaded by selection state and by whether the model allows editing, so
            // read-only cells stay grey whether or not they are selected.
            if (isSelected && table.isCellEditable(row, column))
            {
                c.setBackground(SELECTED_ROW_COLOR);
            }
            else if (isSelected)
            {
                c.setBackground(SELECTED_UNEDITABLE_CELL_COLOR);
            }
            else if (!table.isCellEditable(row, column))
            {
                c.setBackground(UNEDITABLE_CELL_COLOR);
            }
            else
            {
                c.setBackground(Color.WHITE);
            }
            return c;
        }
    }

    protected static class DateRenderer extends BackgroundRenderer
    {
        private static final long serialVersionUID = 615521325374583585L;
        DateFormat _formatter;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            // The view row index is converted to a model index because sorting and the hard end
            // date filter can reorder or hide rows.
            TaskEndDatesTableModel tableModel = (TaskEndDatesTableModel) table.getModel();
            int modelIndex = table.convertRowIndexToModel(row);
            TaskEndDateRow tendr = tableModel.getRows().get(modelIndex);
            // Dates are drawn in red for rows that are at least one whole day past their preferred
            // end date.
            if (tendr._daysOver > 0)
                c.setForeground(Color.red);
            else c.setForeground(Color.BLACK);

            return c;
        }

        @Override
        public void setValue(Object value)
        {
            // The formatter is created the first time a value is drawn and then reused for every
            // later cell this renderer draws.
            if (_formatter == null)
            {
                _formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm");
            }
            setText((value == null) ? "" : _formatter.format(value));
        }

    }

    protected static class DateCellEditor extends AbstractCellEditor implements TableCellEditor
    {
        // Table value is Date:
        // Editor value is String

        DateFormat _formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        /**
         * One text field is reused for every cell this editor opens.
         */
        JTextField component = new JTextField();

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int rowIndex, int colIndex)
        {
            // Dates are shown in the same "MM/dd/yyyy HH:mm" pattern the renderer uses, so the
            // text the user starts from matches what was displayed.
            if (value instanceof Date)
                component.setText(_formatter.format((Date) value));
            else
                component.setText((value == null) ? "" : value.toString());
            return component;
        }

        @Override
        public Object getCellEditorValue()
        {
            // Returns the raw text without parsing it; TaskEndDatesTableModel.setValueAt does the
            // conversion and reports bad input.
            return component.getText();
        }
    }
}
