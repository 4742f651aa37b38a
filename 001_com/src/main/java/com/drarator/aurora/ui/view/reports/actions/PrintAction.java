/*
 * Swing action that sends a report table to the print manager under the title "Print - " followed
 * by the report name. A new TableComponentPrinter is built on each click, so it uses the table as
 * it is at that moment.
 */
package com.drarator.aurora.ui.view.reports.actions;

import com.drarator.aurora.ui.plugins.PrintableAuroraTab;
import com.drarator.aurora.ui.printing.AuroraPrintManager;
import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

import jpdf.printer.TableComponentPrinter;

public class PrintAction extends AbstractAction
{
    private final String _reportName;

    JTable _table;

    public PrintAction( String reportName, JTable table )
    {
        super( "", GuiUtil.PRINT_ICON );
        _reportName = reportName;
        _table = table;
    }

    public void actionPerformed(ActionEvent e)
    {
        TableComponentPrinter printer = new TableComponentPrinter( _table, _reportName );

        printer.copyColumnWidths(_table);

        // No printable tab is passed, and only the printer and the title are used.
        PrintableAuroraTab selectedPlugin = null;
        AuroraPrintManager.print(selectedPlugin, printer, new StringBuilder("Print - ").append(_reportName).toString() );
    }
}
