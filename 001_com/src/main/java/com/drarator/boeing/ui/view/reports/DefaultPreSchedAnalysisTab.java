/*
 * Presents one pre-schedule analysis result set as a tab holding a table. Rows are built from the
 * results list in order, and cell tooltips come from the results. Selecting a row opens an edit
 * dialog for the model element behind it, and a popup offers navigation to that element. Rows and
 * results share one order, so a table row index is used directly as an index into the results
 * list.
 */
package com.drarator.boeing.ui.view.reports;

import com.drarator.aurora.functions.analysis.preschedule.AnalysisResults;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.EditDialog;
import com.drarator.aurora.ui.view.helpers.NavigableElementHelper;
import com.drarator.aurora.ui.view.reports.ElementBasedTabularReport;
import com.drarator.aurora.ui.view.reports.PreSchedAnalysis;
import com.drarator.aurora.ui.view.reports.TabularReport;
import com.drarator.aurora.util.ShaiCalendar;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

public class DefaultPreSchedAnalysisTab extends TabularReport implements PreSchedAnalysis.PreSchedAnalysisTab {

    /**
     * Parent for the edit dialogs opened from a row selection.
     */
    private final Component _parentComponent;
    private final SchedulingGuiDataModel _dataModel;
    private final AnalysisResults _results;

    public DefaultPreSchedAnalysisTab(Component parentComponent, SchedulingGuiDataModel dataModel, AnalysisResults results) {
        super(false);
        _parentComponent = parentComponent;
        _dataModel = dataModel;
        _results = results;
    }

    @Override
    public Component getTabComponent() {
        // Column names and classes come from the results, and calendar cells get a date renderer.
        final JTable table = getTable(getReportData(), _results.getResultColumnNames(), _results.getResultColumnClasses());
        table.setDefaultRenderer(ShaiCalendar.class, new ElementBasedTabularReport.DateCellRenderer(true));
        table.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                // The tooltip is recomputed on every mouse move, so it follows the cell under the
                // pointer.
                Point p = e.getPoint();
                int row = table.rowAtPoint(p);
                int column = table.columnAtPoint(p);
                table.setToolTipText(String.valueOf(_results.getTooltip(row, column)));
            }
        });
        return getTablePane(table);
    }

    /**
     * One row per result, in the results list order that respondToUserSelection and
     * tryMakeNavHelper depend on.
     */
    protected Object[][] getReportData() {
        List<Object[]> report = new ArrayList<Object[]>();
        for (AnalysisResults.AnalysisResult record : _results.getResults()) {
            report.add(record.getArrayFormOfResult());
        }

        return report.toArray(new Object[0][]);
    }

    @Override
    public void generateReport(AuroraMessage message) {
    }

    @Override
    public String getReportName() {
        return _results.getResultName();
    }

    @Override
    public String getTabName() {
        return _results.getResultName();
    }

    @Override
    public String getTabDescription() {
        return _results.getDescription();
    }


    @Override
    protected void respondToUserSelection(JTable table, int selIndex) {
        if (_results == null) {
            return;
        }

        List<AnalysisResults.AnalysisResult> results = _results.getResults();
        // Out-of-range indexes, such as -1 when nothing is selected, are ignored.
        if (selIndex < 0 || selIndex >= results.size()) {
            return;
        }

        AnalysisResults.AnalysisResult selResult = results.get(selIndex);
        GuiModelElementWrapper element = _dataModel.getElement(selResult.getElementForResult());
        // A result whose element is not found in the model opens nothing.
        if (element != null) {
            // The dialog title is "Edit " followed by the element's translated type name.
            String typeName = GuiFacade.getTerminologyManager().getTranslatedTypeName(element.getElementType());
            EditDialog.showEditDialog(_parentComponent, _dataModel, element, new StringBuilder("Edit ").append(typeName).toString());
        }
    }

    @Override
    protected void showPopupMenu(JTable table, MouseEvent me, int selIndex) {
        final NavigableElementHelper navHelper = tryMakeNavHelper(selIndex);
        // No helper when the selection has no element behind it
        if (navHelper != null) {
            navHelper.getPopupMenu().show((Component) me.getSource(), me.getX(), me.getY());
        }
    }

    /**
     * Returns null for an out-of-range index or an element that cannot be found, so callers must
     * check the result before use.
     */
    protected NavigableElementHelper tryMakeNavHelper(int selIndex) {
        List<AnalysisResults.AnalysisResult> results = _results.getResults();
        if (selIndex >= 0 && selIndex < results.size()) {
            AnalysisResults.AnalysisResult selResult = results.get(selIndex);
            GuiModelElementWrapper selEl = _dataModel.getElement(selResult.getElementForResult());
            if (selEl != null) {
                final NavigableElementHelper navHelper = new NavigableElementHelper(selEl);
                return navHelper;
            }
        }

        return null;
    }
}
