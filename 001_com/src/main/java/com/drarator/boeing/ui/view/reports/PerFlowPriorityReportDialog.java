/*
 * Builds a tabbed "Task Priority Report" dialog whose tabs are a Global tab over all flow
 * instances, one tab for each flow, and a Workable tab that removes non-workable tasks. The tabs
 * are created once, in the constructor, by the static dialog factory. A factory set with
 * setPriorityDialogFactory therefore affects only an instance created after that call, and the
 * list of flows stays as it was at construction. getInstance creates and keeps one shared instance
 * lazily. setData refreshes every tab's dialog, and display sizes the window from the widest tab.
 */
package com.drarator.boeing.ui.view.reports;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTabbedPane;

/**
 * Priority reporting dialog with a global tab, one tab per flow and a
 * workable-tasks tab.
 */
public class PerFlowPriorityReportDialog extends HighlightedDialog {
    private static final long serialVersionUID = -648244234826655001L;
    protected static PerFlowPriorityReportDialog _instance;
    /**
     * The dialogs are kept in tab order: global first, then one per flow, then workable.
     */
    private final List<TaskPriorityReportDialog> _reports = new ArrayList<>();
    private static PriorityDialogFactory _priorityDialogFactory=new DefaultPriorityDialogFactory();

    public static PerFlowPriorityReportDialog getInstance() {
        if (_instance == null) {
            _instance = new PerFlowPriorityReportDialog();
        }

        return _instance;
    }
    
    public static void setPriorityDialogFactory(PriorityDialogFactory priorityDialogFactory) {
        _priorityDialogFactory = priorityDialogFactory;
    }
    
    private TaskPriorityReportDialog createDialog(List<Identifier> flows) {
        return _priorityDialogFactory.createDialog(flows);
    }
    
    protected PerFlowPriorityReportDialog() {
        super(GuiFacade.getMainWindow(), "Task Priority Report", false);
        JTabbedPane tabs = new JTabbedPane();
        SchedulingGuiDataModel model = GuiFacade.getGuiDataModel();
        List<Identifier> flows = model.getFlowInstanceList();
        TaskPriorityReportDialog globalReport = createDialog(flows);
        _reports.add(globalReport);
        tabs.addTab("Global", globalReport.getContentPane());
        for (Identifier flowId : flows) {
            // Each per-flow report gets a single-element list, so it covers only that flow.
            TaskPriorityReportDialog report = createDialog(Collections.singletonList(flowId));
            _reports.add(report);
            FlowWrapper flow = model.getFlow(flowId);
            tabs.addTab(flow.getDescriptiveName(), report.getContentPane());
        }

        // create 'after removing non-workable' tab
        flows = model.getFlowInstanceList();  
        // setRemoveNonWorkable returns the dialog itself, so the configured dialog is what is
        // stored and shown.
        TaskPriorityReportDialog workableReport = createDialog(flows).setRemoveNonWorkable(true);
        _reports.add(workableReport);
        tabs.addTab("Workable", workableReport.getContentPane());
        setContentPane(tabs);
    }
    
    public void display() {
        if (!isVisible()) {
            int w = getDefaultWidth();
            int h = 500;

            final Rectangle parentBounds = GuiFacade.getMainWindow() == null ? new Rectangle(0, 0, Toolkit.getDefaultToolkit().getScreenSize().width, Toolkit.getDefaultToolkit().getScreenSize().height) : GuiFacade.getMainWindow().getBounds();
            // Negative coordinates are clamped to 0. Example: a parent 800 wide at x=0 with w=1000
            // gives x=-100, which becomes 0.
            int x = parentBounds.x + (parentBounds.width - w) / 2;
            if (x < 0) {
                x = 0;
            }
            int y = parentBounds.y + (parentBounds.height - h) / 2;
            if (y < 0){
                y=0;
            }
            setBounds(x, y, w, h);
            setVisible(true);
        }
    }

    /**
     * The result is 10 more than the widest tab's default width, capped at 1000. Example: widths
     * of 600 and 850 give 860, and a width of 1200 gives 1000.
     */
    protected int getDefaultWidth() {
        int greatestWidth=0;
        for (final TaskPriorityReportDialog dlg : _reports) {
            int width = dlg.getDefaultWidth();
            if (width>  greatestWidth){
                greatestWidth=width;
            }
        }
        return Math.min(greatestWidth+10, 1000);
    }

    public void setData() {
        for (final TaskPriorityReportDialog dlg : _reports) {
            dlg.setData();
        }
    }
    
    private static class DefaultPriorityDialogFactory implements PriorityDialogFactory {
        @Override
        public TaskPriorityReportDialog createDialog(List<Identifier> flows) {
            return new TaskPriorityReportDialog(flows);
        }
    }
    
    public static interface PriorityDialogFactory {
        public TaskPriorityReportDialog createDialog(List<Identifier> flows);
    }
}
