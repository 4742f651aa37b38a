/*
 * Builds a one-column, auto-filterable report whose rows wrap model elements of a single type.
 * generateReport hands the work to the GUI thread pool. There, doGenerateReport fetches elements
 * of _elementType, drops those whose isInstance property disagrees with _isInstance or that fail
 * the optional predicate, and turns the rest into rows through the abstract createRow. It then
 * wraps the rows in an ElementTableModel and passes it on with the callback. Cell values are read
 * from each row's element through a shared column-name-to-property map.
 */
package com.drarator.aurora.ui.view.reports;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.function.ElementPropertyFn;
import com.drarator.aurora.ui.plugins.plot.function.PlotLabelFunction;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.table.autofilter.AutoFilterableTableModel;
import com.drarator.aurora.util.Callback;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.terminology.TerminologyManager;
import com.drarator.boeing.ui.view.reports.ReportTableModel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public abstract class ElementBasedTabularReport<S, T extends ElementBasedTabularReport.ElementRow> extends AutoFilterableTabularReport<ElementBasedTabularReport.ElementRow, JComponent, Object>
{
    /**
     * Table model with exactly one column. Its header is the primary identifying property name,
     * and its cells are that property read from each row's element after name translation.
     */
    public class ElementTableModel extends AutoFilterableTableModel<T> implements ReportTableModel
    {
        protected String _primaryIdProperty = null;

        public ElementTableModel(List<T> allRows)
        {
            super(allRows);
            // "name" is the fallback. It stays for a null or empty list, a first row without an
            // element, no terminology manager, or a label function that is not an
            // ElementPropertyFn.
            _primaryIdProperty = "name";

            if (allRows != null && allRows.size() > 0)
            {
                // Only the first row is sampled, and the property found is used for every row. For
                // example, if that element's type maps to an ElementPropertyFn reading "title",
                // the column becomes "title".
                GuiModelElementWrapper sampleEl = allRows.get(0).getElement();
                if (sampleEl != null)
                {
                    TerminologyManager translator = GuiFacade.getTerminologyManager();
                    PlotLabelFunction plotLabel = translator == null ?
                                    null : translator.getFunctionForType((String)sampleEl.getPropertyValue("elem_type"));
                    if (plotLabel instanceof ElementPropertyFn)
                    {
                        _primaryIdProperty = ((ElementPropertyFn)plotLabel).getPropName();
                    }
                }
            }
        }

        public void registerNameTranslation(String columnName, String propertyName)
        {
            // The mapping goes into the outer report's map, which ElementRow.getValue also reads,
            // so one registration affects both the model and the rows.
            _columnNameToPropertyNameMap.put(columnName, propertyName);
        }

        @Override
        protected Object getValue(T row, int columnIndex)
        {
            if (row == null)
            {
                return null;
            }

            // Path for a cell: getColumnName gives the primary property, which is translated if a
            // mapping is registered. The row then reads that property from its element, yielding
            // null if the element lacks it.
            return row.getValue(getPropertyName(columnIndex));
        }

        @Override
        public String getColumnName(int column)
        {
            // Every index gives the same name, matching the single column reported by
            // getColumnCount.
            return getPrimaryIdColumn();
        }

        protected String getPrimaryIdColumn()
        {
            return _primaryIdProperty;
        }

        protected String getPropertyName(int columnIndex)
        {
            String columnName = getColumnName(columnIndex);
            return translateColumnNameToPropertyName(columnName);
        }

        protected String translateColumnNameToPropertyName(String columnName)
        {
            // Unmapped names pass through unchanged, so with no registrations the column name is
            // used directly as the property name.
            String convName = _columnNameToPropertyNameMap.get(columnName);
            if (convName != null)
            {
                return convName;
            }
            return columnName;
        }

        @Override
        public int getColumnCount()
        {
            return 1;
        }

        /**
         * Gets the identifier for the element associated with a given row
         * Implements ReportTableModel method
         */
        @Override
        public Identifier getAssociatedId(int row)
        {
            // A missing row or a row without an element gives a null identifier instead of
            // throwing.
            T rowEl = getRow(row);

            if (rowEl == null)
            {
                return null;
            }

            if (rowEl._element == null)
            {
                return null;
            }

            return rowEl._element.getId();

        }
    }

    protected String _elementType;
    /**
     * Three-state switch. Null keeps every element; TRUE or FALSE keeps elements whose isInstance
     * property matches or is absent.
     */
    protected Boolean _isInstance;
    /**
     * Optional extra filter; null accepts every element.
     */
    protected Predicate<S> _predicate;
    protected JToolBar _toolbar;

    public ElementBasedTabularReport(String elementType, Boolean isInstance, boolean subscribe)
    {
        super(subscribe);
        _elementType = elementType;
        _isInstance = isInstance;
    }

    public JToolBar getToolBar()
    {
        return _toolbar;
    }

    public Predicate<S> getPredicate()
    {
        return _predicate;
    }

    public void setPredicate(Predicate<S> predicate)
    {
        _predicate = predicate;
    }

    protected ReportTableModel createTableModel()
    {
        // Built from null rows, so the sampling step is skipped and the column is named "name".
        return new ElementTableModel(null);
    }

    @Override
    public void generateReport(final AuroraMessage message)
    {
        // Uses the callback from constructCallback and returns before any rows are built.
        generateReport(message, constructCallback());
    }

    protected void generateReport(final AuroraMessage message, final Callback<JComponent> cb)
    {
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                doGenerateReport(message, cb);
            }
        };

        // The wait cursor is set on the calling thread. generateRows, createRow and the predicate
        // then run on the shared pool, off the event dispatch thread.
        GuiUtil.setWaitCursor();
        GuiUtil.getThreadPool().execute(r);
    }

    protected List<T> doGenerateReport(AuroraMessage message, Callback<JComponent> cb)
    {
        List<T> evaluationResults = generateRows();
        ElementTableModel model = createModel(evaluationResults);
        doGenerateReport(model, cb);
        // The rows are returned as well, so callers can reuse them after the model has been handed
        // on.
        return evaluationResults;
    }

    @Override
    protected JTable getTable(TableModel model)
    {
        JTable table = super.getTable(model);
        // ShaiCalendar cells use DateCellRenderer, showing the time unless a subclass overrides
        // showHhMmOnDates to return false.
        table.setDefaultRenderer(ShaiCalendar.class, new DateCellRenderer(showHhMmOnDates()));
        return table;
    }

    protected boolean showHhMmOnDates()
    {
        return true;
    }

    protected ElementTableModel createModel(List<T> rows)
    {
        return new ElementTableModel(rows);
    }

    /**
     * Generates the rows
     *
     * @return	rows
     */
    protected List<T> generateRows()
    {
        List<GuiModelElementWrapper> els = getElementsToAnalyze();
        List<T> rows = new ArrayList<T>(els.size());

        for (GuiModelElementWrapper el : els)
        {
            // For example, with _isInstance TRUE, an element whose isInstance is FALSE is skipped,
            // while TRUE or a missing property lets it continue.
            if (_isInstance != null)
            {
                Boolean isInstance = (Boolean)el.getPropertyValue("isInstance");
                if (isInstance != null && isInstance.booleanValue() != _isInstance.booleanValue())
                {
                    continue;
                }
            }

            if (passesFilter(el))
            {
                T row = createRow(el);
                // createRow may return null to leave an element out of the report.
                if (row != null)
                {
                    rows.add(row);
                }
            }
        }

        return rows;
    }

    protected List<GuiModelElementWrapper> getElementsToAnalyze()
    {
        SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
        List<GuiModelElementWrapper> els = dataModel.getElementsOfType(_elementType);
        return els;
    }

    /**
     * Checks if a given element passes the filter for the current dialog view
     *
     * @param el	element to filter
     * @return		true for elements that pass the filter
     */
    protected boolean passesFilter(GuiModelElementWrapper el)
    {
        if (_predicate == null)
        {
            return true;
        }

        // The cast to S is unchecked, so the predicate must accept the element wrapper type; a
        // mismatch surfaces as a ClassCastException inside test.
        if (_predicate.test((S)el))
        {
            return true;
        }

        return false;
    }

    /**
     * Creates a row
     *
     * @param element  element for the row
     * @return generated row
     */
    protected abstract T createRow(GuiModelElementWrapper element);

    /**
     * Renderer for ShaiCalendar cells that swaps the default text for the calendar's standard
     * format, with or without the time.
     */
    public static class DateCellRenderer extends DefaultTableCellRenderer
    {
        private static final long serialVersionUID = 1L;
        boolean _showHhMm = true;

        public DateCellRenderer(boolean showHhMm)
        {
            _showHhMm = showHhMm;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // Calling super first applies colours, selection and focus styling; a null value keeps
            // the default empty text.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            // The cast relies on the renderer being installed only for ShaiCalendar, as getTable
            // does.
            ShaiCalendar calendar = (ShaiCalendar)value;
            if (calendar != null)
            {
                String text = _showHhMm ? calendar.standardFormat() : calendar.standardFormatNoTime();
                setText(text);
            }

            return this;
        }
    }

    /**
     * Shared by ElementTableModel and ElementRow. As an instance field initializer it is ready
     * before the constructor body runs, so every model and row can use it.
     */
    Map<String, String> _columnNameToPropertyNameMap = new HashMap<String, String>();

    /**
     * A report row backed by a model element
     */
    public abstract class ElementRow
    {
        protected GuiModelElementWrapper _element;

        /**
         * Inner class, so each row reads the same name map as its report's table model.
         */
        public ElementRow(GuiModelElementWrapper element)
        {
            _element = element;
        }

        public Object getValue(String propertyName)
        {
            // Translation also happens here, so a column name can be passed directly. For example,
            // after registerNameTranslation("Start", "start_time"), getValue("Start") reads
            // start_time.
            if (_columnNameToPropertyNameMap.containsKey(propertyName))
            {
                propertyName = _columnNameToPropertyNameMap.get(propertyName);
            }

            // Missing properties give null instead of reaching getPropertyValue.
            if (!_element.hasProperty(propertyName))
            {
                return null;
            }

            return _element.getPropertyValue(propertyName);
        }

        public GuiModelElementWrapper getElement()
        {
            return _element;
        }

        public Identifier getId()
        {
            // Unlike getAssociatedId, this expects a non-null element.
            return _element.getId();
        }
    }
}
