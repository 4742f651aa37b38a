/*
 * Collects one BufferReportDialog per flow identifier and shows their content panes as tabs in a
 * single dialog titled "Buffer Incursion Report". setData and setRemainingCriticalChain pass
 * values to the tab for a flow, which getTab creates the first time that flow is seen. getInstance
 * creates a shared instance lazily. display builds the tabs only while the dialog is hidden, so a
 * flow added while it is open gets no tab until the next display after it is hidden. clearData
 * drops every per-flow dialog.
 */
package com.drarator.boeing.ui.view.reports;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTabbedPane;

public class PerFlowBufferReportDialog extends HighlightedDialog {
    private static final long serialVersionUID = 1L;
    /**
     * This is a HashMap, so the order of the tabs follows the map's iteration order and not the
     * order in which flows were added.
     */
    private final Map<Identifier, BufferReportDialog> reportMap = new HashMap<>();
    private static PerFlowBufferReportDialog instance;

    public static PerFlowBufferReportDialog getInstance() {
        if (instance == null) {
            instance = new PerFlowBufferReportDialog();
        }
        return instance;
    }

    public PerFlowBufferReportDialog() {
        super(GuiFacade.getMainWindow(), "Buffer Incursion Report", false);
    }

    public void setData(Identifier flow, List<BufferReportDialog.BufferIncursionReportInfo> data) {
        getTab(flow).setData(data);
    }

    public void setRemainingCriticalChain(Identifier flow, Double remain) {
        getTab(flow).setRemainingCriticalChain(remain);
    }

    protected BufferReportDialog getTab(Identifier flowId) {
        BufferReportDialog ret = reportMap.get(flowId);
        if (ret == null) {
            ret = new BufferReportDialog();
            reportMap.put(flowId, ret);
        }
        return ret;
    }

    /**
     * The dialog is 400x510 and centred on the main window, or on the whole screen when there is
     * no main window. Example: a 1920x1080 parent at 0,0 places it at 760,285.
     */
    public void display() {
        if (!isVisible()) {
            JTabbedPane tabs = new JTabbedPane();
            SchedulingGuiDataModel model = GuiFacade.getGuiDataModel();
            for (Map.Entry<Identifier, BufferReportDialog> entry : reportMap.entrySet()) {
                BufferReportDialog report = entry.getValue();
                FlowWrapper flow = model.getFlow(entry.getKey());
                tabs.addTab(flow.getDescriptiveName(), report.getContentPane());
            }
            setContentPane(tabs);
            int w = 400;
            int h = 510;

            Rectangle parentBounds = GuiFacade.getMainWindow() == null ?
                    new Rectangle(0, 0, Toolkit.getDefaultToolkit().getScreenSize().width,
                            Toolkit.getDefaultToolkit().getScreenSize().height) : GuiFacade.getMainWindow().getBounds();
            setBounds(parentBounds.x + (parentBounds.width - w) / 2,
                    parentBounds.y + (parentBounds.height - h) / 2, w, h);
            setVisible(true);
        }
    }

    public void clearData() {
        reportMap.clear();
    }
}
