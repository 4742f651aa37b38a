/*
 * Collects the rows of one named check as a table, with column classes and names describing the
 * columns. Each LogicCheckResult row holds a primary element identifier and an array of cell
 * values; addRow appends rows in insertion order.
 */
package com.drarator.aurora.domain.api.helpers;

import com.google.common.base.Joiner;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

public class LogicCheckResults
{
    private final String _resultName;

    private final String _description;

    private final Class<?>[] _columnClasses;

    private final String[] _columnNames;

    private final List<LogicCheckResult> _rows;

    public LogicCheckResults(String resultName, String description, Class<?>[] columnClasses, String[] columnNames)
    {
        _resultName = resultName;
        _description = description;
        _columnClasses = columnClasses;
        _columnNames = columnNames;

        _rows = new ArrayList<>();
    }

    public String toString()
    {
        // Prints the result name, then the rows joined by newlines; this Joiner has no useForNull,
        // so a null row makes join throw.
        return _resultName + ": " + Joiner.on("\n").join(_rows);
    }

    public String getResultName()
    {
        return _resultName;
    }

    public String getDescription()
    {
        return _description;
    }

    public Class<?>[] getColumnClasses()
    {
        // Arrays and the row list are returned as held, not copied.
        return _columnClasses;
    }

    public String[] getColumnNames()
    {
        return _columnNames;
    }

    public List<LogicCheckResult> getRows()
    {
        return _rows;
    }

    public void addRow(LogicCheckResult row)
    {
        _rows.add(row);
    }

    public static class LogicCheckResult
    {
        private final Identifier _element;
        private final Object[] _data;

        public LogicCheckResult(Identifier element, Object[] data)
        {
            _element = element;
            _data = data;
        }

        public String toString()
        {
            // Null cells print as "null", so data {5, null, "x"} gives "5; null; x".
            return Joiner.on("; ").useForNull("null").join(_data);
        }

        public Object[] getData()
        {
            return _data;
        }

        public Identifier getPrimaryElement()
        {
            return _element;
        }

        /**
         * Unlike toString, keeps a null cell as null rather than turning it into the text "null".
         */
        public String[] getStringArray()
        {
            String[] strVal = new String[_data.length];
            for(int ii = 0; ii < _data.length; ii++)
            {
                strVal[ii] = _data[ii] == null ? null : _data[ii].toString();
            }
            return strVal;
        }
    }
}
