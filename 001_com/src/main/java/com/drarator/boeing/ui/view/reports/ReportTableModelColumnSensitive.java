/*
 * Report table model whose associated Identifier depends on the column as well as the row.
 */
package com.drarator.boeing.ui.view.reports;

import com.drarator.aurora.util.identifiers.Identifier;

public interface ReportTableModelColumnSensitive extends ReportTableModel
    {
    @Override public Identifier getAssociatedId(int row, int column);
    }
