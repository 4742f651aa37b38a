/*
 * Shows a modal OK/Cancel dialog holding a freshly built FlowSelectionPanel in a size-limited
 * scroll pane. On OK, the panel's input is turned into the three arguments of
 * PertPlotLogic.updateCurrentFlows. Cancelling or closing the dialog leaves the plot's flows
 * unchanged. Because a new panel is built on every invocation, it always starts from the logic's
 * current state.
 */
package com.drarator.aurora.ui.plugins.pert.actions;

import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotDisplay;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class ShowFlowSelectionDialogAction implements ActionListener {
    private static final int SCROLL_PANE_WIDTH = 240;
    private static final int SCROLL_PANE_MAX_HEIGHT = 275;

    private final PertPlotDisplay _pertDisplay;
    private final PertPlotLogic _pertLogic;
    private final SchedulingGuiDataModel _dataModel;


    public ShowFlowSelectionDialogAction(PertPlotDisplay pertDisplay) {
        _pertDisplay = pertDisplay;
        _pertLogic = pertDisplay.getPlotPanel().getLogic();
        _dataModel = pertDisplay.getDataModel();
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        // The dialog is parented to the display's window, so it is placed relative to that window.
        Window window = SwingUtilities.windowForComponent(_pertDisplay);
        FlowSelectionPanel flowSelPanel = new FlowSelectionPanel(_pertDisplay);
        JScrollPane scrollPane = new JScrollPane(flowSelPanel);

        // Height is capped at 275 pixels while width is fixed at 240; a preferred height of 400
        // becomes 275 with a scrollbar, and 120 stays 120.
        int height = Math.min(SCROLL_PANE_MAX_HEIGHT, scrollPane.getPreferredSize().height);
        scrollPane.setPreferredSize(new Dimension(SCROLL_PANE_WIDTH, height));

        int result = JOptionPane.showConfirmDialog(
                window, scrollPane, "Select Flow(s) to Display",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE
        );

        if (result == JOptionPane.OK_OPTION) {
            handleFlowSelection(flowSelPanel.getFlowSelectionInput());
        }
    }


    private void handleFlowSelection(FlowSelectionPanel.FlowSelectionInput flowSelectionInput) {
        boolean isAllFlows = flowSelectionInput._allFlows;
        boolean followTree;
        // Outside the edit tab the follow-tree button is not shown, so the current follow-tree
        // setting is kept for all flows, while a choice of selected flows turns it off.
        if (_pertDisplay.isInEditTab()) {
            followTree = flowSelectionInput._followTree;
        } else {
            followTree = isAllFlows && _pertLogic.getCurrentFlowFollowsTreeSelection();
        }

        Set<Identifier> flowIds;
        if (isAllFlows) {
            // In all-flows mode the logic's current flows are passed back unchanged.
            flowIds = _pertLogic.getCurrentFlows();
        } else if (followTree) {
            // Following the tree uses the unique names of the flows the data model reports as
            // current, collected into a new set.
            flowIds = Sets.newHashSet(Iterables.transform(_dataModel.getCurrentFlows(),
                                                          GuiModelElementWrapper.GetUniqueName()));
        } else {
            // Otherwise the set of ticked checkboxes is used, which may be empty.
            flowIds = flowSelectionInput._selectedFlows;
        }

        _pertLogic.updateCurrentFlows(isAllFlows, followTree, flowIds);
    }
}
