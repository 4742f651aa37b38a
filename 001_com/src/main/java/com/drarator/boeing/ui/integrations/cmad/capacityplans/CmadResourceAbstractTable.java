/*
 * Base table for the capacity plan resource tables. It keeps the shared import definition,
 * installs a ToolTipTableHeader, and offers helpers for column widths and for a calendar combo box
 * built on the application's GUI data model.
 */
package com.drarator.boeing.ui.integrations.cmad.capacityplans;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.view.CalendarComboBox;
import com.drarator.aurora.ui.view.table.ToolTipTableHeader;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * Parent class of capacity plan resources tables with all their support code.
 */
public class CmadResourceAbstractTable
    extends JTable
{
    private static final long serialVersionUID = -3628032104193908715L;

    public CmadResourceAbstractTable(CmadCapPlanImportDefinition importDef)
    {
        super();
        _importDef = importDef;
        setTableHeader(createDefaultTableHeader());
    }

    protected JComboBox createCalendarComboBox()
    {
        // Each call replaces _calendarMap with a fresh map given to the new combo box, so the
        // field always refers to the most recent box's map.
        _calendarMap = new HashMap<Identifier, SchedulingCalendarWrapper>();
        return new CalendarComboBox(_dataModel, _calendarMap);
    }


    /**
     * maxColumnWidths must be at least as long as columnWidths, and the table needs that many
     * columns. For example, widths {75, 200} with maxima {75, NO_MAX_COLUMN_SIZE} cap the first
     * column at 75 and leave the second uncapped.
     */
    protected void setColumnWidths(int[] columnWidths, int[] maxColumnWidths)
    {
        for (int ii = 0; ii < columnWidths.length; ii++)
        {
            TableColumn column = getColumnModel().getColumn(ii);
            column.setPreferredWidth(columnWidths[ii]);
            if (maxColumnWidths[ii] != NO_MAX_COLUMN_SIZE) {
                column.setMaxWidth(maxColumnWidths[ii]);
            }
        }
    }

    @Override
    protected JTableHeader createDefaultTableHeader()
    {
        return new ToolTipTableHeader(this, columnModel);
    }

    public static int PREF_BOOL_COLUMN_SIZE = 75;
    /**
     * Marks an entry in maxColumnWidths that sets no maximum width.
     */
    public static int NO_MAX_COLUMN_SIZE = -1;

    /**
     * The data model whose data this GUI table displays
     */
    SchedulingGuiDataModel _dataModel = GuiFacade.getGuiDataModel();

    /**
     * Map used to map calendar identifiers to the calendar wrappers.
     */
    protected HashMap<Identifier, SchedulingCalendarWrapper> _calendarMap;

    CmadCapPlanImportDefinition _importDef;
}
