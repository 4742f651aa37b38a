/*
 * Edits a list of DelayInformation objects in a six-column table: type, number, description, start
 * date, end date and status. Dates are shown and parsed as text through a calendar parser taken
 * from ParserFactory. The type column uses an editable combo box preloaded with
 * DelayInformation.OFFICIAL_DELAY_TYPES. setValue copies the incoming collection into the widget's
 * own list and records a copy as the old value, getValue returns a fresh copy, and removeElements
 * records a snapshot before removing. addElement, removeElements and setValue each end with
 * fireTableDataChanged.
 */
package com.drarator.boeing.ui.view.dynamicslots;

import com.drarator.aurora.ui.logic.stringparser.ParserFactory;
import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.view.dynamicslots.TabularEditorWidget;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.model.elements.DelayInformation;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class DelayInformationWidget extends TabularEditorWidget {
    private static final long serialVersionUID = 5331876822176940573L;
    /**
     * The widget's own list of rows. initTable creates it, and setValue refills it in place.
     */
    private List<DelayInformation> _delayInfoList;
    private final StringParser<ShaiCalendar> _calendarParser;

    {
        // The instance initializer runs after the superclass constructor and before the
        // constructor body, and it sets the final date parser.
        ParserFactory parserFactory = ParserFactory.getInstance();
        TypeMultiplicity tm = new TypeMultiplicity("SHAICalendar", false);
        _calendarParser = parserFactory.getParser(tm);
    }

    public DelayInformationWidget() {
        super("Delay Info");
    }

    @Override
    protected List<String> getColumnNames() {
        String[] columnNames = {"Type", "Delay #", "Description", "Start Date", "End Date", "Status"};
        return Arrays.asList(columnNames);
    }

    @Override
    protected JTable initTable() {
        _delayInfoList = new ArrayList<DelayInformation>();
        JTable table = new JTable(new MyTableModel());
        // Turning auto-resize off keeps each column at its own width instead of squeezing all six
        // into the visible area.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        int vColIndex = 0;
        TableColumn col = table.getColumnModel().getColumn(vColIndex);
        JComboBox typeSelector = new JComboBox(DelayInformation.OFFICIAL_DELAY_TYPES);
        // Because the combo box is editable, a type outside the official list can be typed in.
        typeSelector.setEditable(true);
        col.setCellEditor(new MyComboBoxEditor(typeSelector));
        return table;
    }

    public void addElement() {
        _delayInfoList.add(new DelayInformation());
        ((MyTableModel) _table.getModel()).fireTableDataChanged();
    }

    public Object getElementAt(int row) {
        // Has no bounds check, so an invalid row throws IndexOutOfBoundsException.
        return _delayInfoList.get(row);
    }

    public void removeElements(List<? extends Object> els) {
        // Keeps the list contents from before the removal as the old value.
        _oldValue = new ArrayList<DelayInformation>(_delayInfoList);
        for (Object el : els) {
            // Each element removes its first equal entry, if any.
            _delayInfoList.remove(el);
        }
        ((MyTableModel) _table.getModel()).fireTableDataChanged();
    }

    public void setValue(Object obj) {
        // Clears and refills the existing list instead of replacing it, so the table model keeps
        // reading the same object and the caller's collection is never held.
        _delayInfoList.clear();

        if (obj != null) {
            Collection<DelayInformation> list = (Collection<DelayInformation>) obj;
            _delayInfoList.addAll(list);
        }
        // The copy is shallow: it shares the DelayInformation objects, and only the list structure
        // is separate.
        setOldValue(new ArrayList<DelayInformation>(_delayInfoList));

        ((MyTableModel) _table.getModel()).fireTableDataChanged();
    }

    @Override
    public Object getValue()
            throws Exception {
        // A new list on each call, so callers cannot add rows to or remove rows from the table's
        // list.
        return new ArrayList<DelayInformation>(_delayInfoList);
    }

    private class MyTableModel extends TabularWidgetTableModel {
        private static final long serialVersionUID = 9081735316793132379L;

        private MyTableModel() {
            super();
        }

        public int getRowCount() {
            return _delayInfoList.size();
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            DelayInformation delayInfo = _delayInfoList.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return delayInfo.getDelayType();
                case 1:
                    return delayInfo.getDelayNumber();
                case 2:
                    return delayInfo.getDescription();
                case 3:
                    // Start and end dates are shown as text formatted by the calendar parser.
                    return _calendarParser.format(delayInfo.getStartDate(), null);
                case 4:
                    return _calendarParser.format(delayInfo.getEndDate(), null);
                case 5:
                    return delayInfo.getStatus();
                default:
                    return null;
            }
        }

        protected void doSetValueAt(Object aValue, int rowIndex, int columnIndex)
                throws ParseException {
            DelayInformation delayInfo = _delayInfoList.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    // Text columns store aValue.toString(), so a null value throws here.
                    delayInfo.setDelayType(aValue.toString());
                    break;
                case 1:
                    delayInfo.setDelayNumber(aValue.toString());
                    break;
                case 2:
                    delayInfo.setDescription(aValue.toString());
                    break;
                case 3:
                case 4:
                    // Both date columns share one parse path; the column index picks start or end.
                    trySetStartOrEndDate(delayInfo, aValue, columnIndex);
                    break;
                case 5:
                    delayInfo.setStatus(aValue.toString());
                default:
                    break;
            }
        }

        private void trySetStartOrEndDate(DelayInformation delayInfo, Object aValue, int columnIndex) {
            ShaiCalendar cal = null;
            try {
                cal = _calendarParser.parse(aValue.toString(), null);
            }
            catch (ParseException exc) {
                // On a parse failure a warning is shown and the date stays as it was; no exception
                // leaves doSetValueAt.
                showParseErrorDialog(_calendarParser, aValue.toString(), "SHAICalendar");
                return;
            }

            if (columnIndex == 3) {
                delayInfo.setStartDate(cal);
            }
            else {
                delayInfo.setEndDate(cal);
            }
        }

        private void showParseErrorDialog(StringParser<?> aParser, String attemptedValue, String propType) {
            // Each array entry is shown on its own line. Example: "Error parsing SHAICalendar",
            // the parser's expected format, and the text that was typed.
            String[] msg = {"Error parsing " + propType,
                    "Expected: " + aParser.getExpectation(null),
                    "Received: " + attemptedValue};
            JOptionPane.showMessageDialog(null, msg, "Parse Error", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Adds nothing to DefaultCellEditor, which commits a combo-box edit as soon as an item is
     * chosen.
     */
    public class MyComboBoxEditor extends DefaultCellEditor {
        private static final long serialVersionUID = 1L;

        public MyComboBoxEditor(JComboBox box) {
            super(box);
        }
    }

}
