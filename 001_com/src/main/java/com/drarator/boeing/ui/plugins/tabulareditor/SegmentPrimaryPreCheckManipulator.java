/*
 * Checks edits to a job-segments cell for a row that already has a primary job, asking whether to
 * clear the primary or keep it and restore the old segments. It extends the segment manipulator
 * and its descriptor, so it serves the same "job segments" column, but replaces apply with a
 * simpler check. It also adds a two-choice queryUser overload. apply calls that overload when
 * needed, and the answer passes back through the inherited _selection and _applyAll fields.
 */
package com.drarator.boeing.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnManipulator;
import com.drarator.aurora.ui.plugins.tabulareditor.EditManipulatorAdaptor;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

public class SegmentPrimaryPreCheckManipulator extends SegmentEditManipulator {
    /**
     * Keys for the two choices; REVERT hides the parent's constant, which has the same value.
     */
    public static final String CHANGE = "CHANGE";
    public static final String REVERT = "REVERT";

    /**
     * Inherits isApplicable, so it applies to the same "job segments" column as the parent.
     */
    public static class Descriptor extends SegmentEditManipulator.Descriptor {

        @Override
        public ColumnManipulator createManipulator(ColumnDefinition column,
                TabularEditorModel tabEditorModel, Component parentComponentForDialog) {
            return new SegmentPrimaryPreCheckManipulator(column, tabEditorModel,
                    parentComponentForDialog);
        }

        @Override
        public String getKey() {
            return "segment primary precheck";
        }

    }


    public SegmentPrimaryPreCheckManipulator(ColumnDefinition column,
            TabularEditorModel tabEditorModel, Component parentComponentForDialog) {
        super(column, tabEditorModel, parentComponentForDialog);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object apply(GuiModelElementWrapper element, Object oldValue, Object newValue,
            boolean paste) {
        List<Identifier> newSegments = (List<Identifier>) newValue;
        // A null or empty segment list is stored without checking the primary.
        if (newSegments == null || newSegments.size() == 0)
            return newValue;

        Identifier primaryId = (Identifier) element.getPropertyValue("primary job");
        // A primary id that maps to no activity counts as having no primary, so no dialog is
        // shown.
        ActivityWrapper primary = (primaryId == null ? null
                : GuiFacade.getGuiDataModel().getActivity(primaryId));
        if (primary != null) {
            // Ask unless an apply-to-all answer is already held.
            if (_selection == null || !_applyAll)
                queryUser(element, primary);

            // CHANGE stores the new segments and REVERT restores the old value; a null answer
            // falls through and the new segments are kept.
            if (CHANGE.equals(_selection))
                return newValue;
            else if (REVERT.equals(_selection))
                return oldValue;
        }
        return newValue;
    }

    /**
     * Present an appropriate user dialog based on the state of the task.
     */
    protected void queryUser(GuiModelElementWrapper el, ActivityWrapper primary) {
        // The element's and the primary's names are both passed as format arguments.
        StringBuilder formatStr = new StringBuilder("%s already has a primary job (%s).\n");
        formatStr.append("If you continue, this primary job will be cleared.");

        String question = String.format(formatStr.toString(),
                GuiFacade.getTerminologyManager().getDisplayName(el),
                GuiFacade.getTerminologyManager().getDisplayName(primary));

        Map<String, JRadioButton> buttonMap = new HashMap<>();
        List<JRadioButton> options = new ArrayList<>(2);

        JRadioButton changeBtn = new JRadioButton("Clear primary and assign segments");
        options.add(changeBtn);
        buttonMap.put(CHANGE, changeBtn);

        JRadioButton revertBtn = new JRadioButton("Retain primary setting, revert segments to empty");
        options.add(revertBtn);
        buttonMap.put(REVERT, revertBtn);

        // Preselect the previous answer if it is one of these keys, else REVERT.
        JRadioButton setting = buttonMap.get(_selection);
        if (setting == null)
            setting = buttonMap.get(REVERT);
        setting.setSelected(true);

        EditManipulatorAdaptor.InputPanel inputPanel = new EditManipulatorAdaptor.InputPanel(question, options);

        JOptionPane.showMessageDialog(_parentComponentForDialog,
                inputPanel, "Evaluate Segment Relation", JOptionPane.QUESTION_MESSAGE);

        // Read after the modal dialog closes; the answer stays null if nothing is selected.
        _selection = null;
        for (String selection : buttonMap.keySet()) {
            JRadioButton button = buttonMap.get(selection);
            if (button != null && button.isSelected()) {
                _selection = selection;
                break;
            }
        }

        // When true, later edits reuse this answer without asking.
        _applyAll = inputPanel.shouldApplyToAll();
    }



}
