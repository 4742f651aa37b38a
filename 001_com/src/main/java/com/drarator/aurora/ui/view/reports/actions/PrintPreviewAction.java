/*
 * Swing action that opens a print preview of a report table, titled "Print Preview - " followed by
 * the report name. A new TableComponentPrinter is built from the table on each click.
 */
package com.drarator.aurora.ui.view.reports.actions;

import com.drarator.aurora.ui.plugins.PrintableAuroraTab;
import com.drarator.aurora.ui.printing.AuroraPrintManager;
import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

import jpdf.printer.TableComponentPrinter;

public class PrintPreviewAction extends AbstractAction
{
    private final String _reportName;

	JTable _table; 
    
    public PrintPreviewAction(String reportName, JTable table)
    {
		super("", GuiUtil.DOCUMENT_VIEW_ICON);
        _reportName = reportName;
        _table = table;
    }

    public void actionPerformed(ActionEvent e)
    {
        TableComponentPrinter printer = new TableComponentPrinter(_table, _reportName );

        // Column widths are taken from the same table the printer was built from.
        printer.copyColumnWidths(_table);

        // Preview is requested with no printable tab; the printer and the title are the only
        // inputs.
        PrintableAuroraTab selectedPlugin = null;
        AuroraPrintManager.printPreview(selectedPlugin, printer, new StringBuilder("Print Preview - ").append(_reportName).toString() );

    }
}
