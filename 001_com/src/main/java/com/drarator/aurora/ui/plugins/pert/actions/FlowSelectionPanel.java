/*
 * Builds a vertical panel for choosing which flows the PERT plot shows. Three mutually exclusive
 * radio buttons (all flows, follow the flow tree selection, selected flows) sit above one checkbox
 * per flow, sorted by descriptive name. The checkboxes are enabled only while the selected-flows
 * button is chosen. The constructor's steps must run in order: buttons are created, their state is
 * read from PertPlotLogic, listeners are attached, components are added, and then checkbox
 * enablement is synced. getFlowSelectionInput takes a snapshot of the radio buttons and the
 * checked flow ids, and the panel implements Scrollable so that inside a scroll pane it fits the
 * width and scrolls vertically.
 */
package com.drarator.aurora.ui.plugins.pert.actions;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotDisplay;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

public class FlowSelectionPanel extends JPanel implements Scrollable {
    private static final long serialVersionUID = 1L;

    /**
     * One scroll unit equals the preferred height of a default checkbox, so each arrow click moves
     * about one row.
     */
    private static final int UNIT_INCREMENT = new JCheckBox().getPreferredSize().height;

    private final PertPlotDisplay _pertDisplay;
    private final PertPlotLogic _pertLogic;
    private final SchedulingGuiDataModel _dataModel;

    private JRadioButton _allFlowsRB;
    private JRadioButton _followTreeRB;
    private JRadioButton _customSelectionRB;
    private List<FlowCheckBox> _checkBoxes;


    public FlowSelectionPanel(PertPlotDisplay pertDisplay) {
        _pertDisplay = pertDisplay;
        _pertLogic = pertDisplay.getPlotPanel().getLogic();
        _dataModel = pertDisplay.getDataModel();

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        initComponents();
        // Must follow initComponents, which creates the buttons; updateCheckBoxes runs last
        // because it reads the radio state set here.
        initSelectionStateOfRadioButtons();
        addListenersToComponents();
        addComponents();
        updateCheckBoxes();
    }


    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }


    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        // A block scroll moves two thirds of the visible height; for example, a 300-pixel view
        // scrolls 200 pixels.
        return Math.round(visibleRect.height / 1.5f);
    }


    public boolean getScrollableTracksViewportHeight() {
        // Returning false lets the panel grow taller than the viewport, so a vertical scrollbar
        // appears.
        return false;
    }


    public boolean getScrollableTracksViewportWidth() {
        // Returning true makes the panel's width follow the viewport, so there is never horizontal
        // scrolling.
        return true;
    }


    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return UNIT_INCREMENT;
    }


    public FlowSelectionInput getFlowSelectionInput() {
        boolean allFlows = _allFlowsRB.isSelected();
        boolean followTree = _followTreeRB.isSelected();
        // Checked flows are collected whichever button is chosen; the caller decides whether they
        // matter.
        Set<Identifier> selectedFlows = getSelectedFlows();
        return new FlowSelectionInput(allFlows, followTree, selectedFlows);
    }

    //
    // Private Methods
    //


    private void initComponents() {
        _allFlowsRB = new JRadioButton("All flows");
        _followTreeRB = new JRadioButton("Follow flow tree selection");
        _customSelectionRB = new JRadioButton("Selected flows:");

        // The ButtonGroup keeps at most one of the three buttons selected.
        ButtonGroup bg = new ButtonGroup();
        bg.add(_allFlowsRB);
        bg.add(_followTreeRB);
        bg.add(_customSelectionRB);

        _checkBoxes = new ArrayList<FlowCheckBox>();
        // Each checkbox starts checked if its flow is among the plot logic's current flows.
        for (Identifier flowId : getSortedFlowIds()) {
            String text = _dataModel.getFlow(flowId).getDescriptiveName();
            boolean selected = _pertLogic.getCurrentFlows().contains(flowId);
            FlowCheckBox flowRB = new FlowCheckBox(text, selected, flowId);
            _checkBoxes.add(flowRB);
        }
    }


    private void initSelectionStateOfRadioButtons() {
        // In all-flows mode the other two buttons stay unselected; otherwise exactly one of them
        // is chosen.
        boolean isAllFlows = _pertLogic.isAllFlows();
        _allFlowsRB.setSelected(isAllFlows);

        if (!isAllFlows) {
            // Outside the edit tab the follow-tree button is never shown, so the selected-flows
            // button is chosen instead.
            boolean followTree = _pertDisplay.isInEditTab() && _pertLogic.getCurrentFlowFollowsTreeSelection();
            _followTreeRB.setSelected(followTree);
            _customSelectionRB.setSelected(!followTree);
        }
    }


    private void addListenersToComponents() {
        ActionListener al = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                updateCheckBoxes();
            }
        };

        _allFlowsRB.addActionListener(al);
        _followTreeRB.addActionListener(al);
        _customSelectionRB.addActionListener(al);
    }


    private void addComponents() {
        add(_allFlowsRB);
        // The follow-tree option is only offered in the edit tab.
        if (_pertDisplay.isInEditTab()) {
            add(_followTreeRB);
        }

        // With no flows, the selected-flows button and the separator are left out, since there
        // would be nothing to tick.
        if (_checkBoxes.size() > 0) {
            add(_customSelectionRB);
            add(new JSeparator(SwingConstants.HORIZONTAL));
            for (FlowCheckBox flowCB : _checkBoxes) {
                add(flowCB);
            }
        }
    }


    private void updateCheckBoxes() {
        // Checkboxes are editable only in selected-flows mode; their checked state is kept while
        // they are disabled.
        boolean enable = _customSelectionRB.isSelected();
        for (FlowCheckBox checkBox : _checkBoxes) {
            checkBox.setEnabled(enable);
        }
    }


    private List<Identifier> getSortedFlowIds() {
        List<Identifier> flowIds = new ArrayList<>(_dataModel.getFlowList());
        // Sorts by lowercased descriptive name, so "alpha" comes before "Beta"; names that compare
        // equal keep the data model's order.
        Collections.sort(flowIds, new Comparator<Identifier>() {
            @Override
            public int compare(Identifier id1, Identifier id2) {
                String flowName1 = _dataModel.getFlow(id1).getDescriptiveName();
                String flowName2 = _dataModel.getFlow(id2).getDescriptiveName();

                return flowName1.toLowerCase().compareTo(flowName2.toLowerCase());
            }
        });
        return flowIds;
    }


    private Set<Identifier> getSelectedFlows() {
        Set<Identifier> flowIds = new HashSet<>();

        // Reads the checked state regardless of whether the checkbox is enabled.
        for (FlowCheckBox checkBox : _checkBoxes) {
            if (checkBox.isSelected()) {
                flowIds.add(checkBox._flowId);
            }
        }

        return flowIds;
    }

    //
    // Inner Classes
    //

    public static class FlowSelectionInput {
        public final boolean _allFlows;
        public final boolean _followTree;
        public final Set<Identifier> _selectedFlows;


        private FlowSelectionInput(boolean allFlows, boolean followTree, Set<Identifier> selectedFlows) {
            _allFlows = allFlows;
            _followTree = followTree;
            _selectedFlows = selectedFlows;
        }
    }


    /**
     * Checkbox that carries the id of the flow it stands for, so getSelectedFlows can map ticks
     * back to identifiers.
     */
    private static class FlowCheckBox extends JCheckBox {
        private static final long serialVersionUID = -6073948868064352908L;
        private final Identifier _flowId;


        private FlowCheckBox(String text, boolean selected, Identifier flowId) {
            super(text, selected);
            _flowId = flowId;
        }
    }
}
