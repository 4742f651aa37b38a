/*
 * Table model for report tables that also maps a row, or a single cell, to an Identifier.
 */
package com.drarator.boeing.ui.view.reports;

import com.drarator.aurora.util.identifiers.Identifier;

import javax.swing.table.TableModel;

public interface ReportTableModel extends TableModel
    {
    public Identifier getAssociatedId(int row);
    public Identifier getAssociatedId(int row, int column);
    }
