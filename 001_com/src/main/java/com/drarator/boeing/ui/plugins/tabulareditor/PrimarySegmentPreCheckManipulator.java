/*
 * Guards edits to a primary-job cell. When a row that already lists job segments of its own is
 * given a primary, it asks the user whether to keep the new primary or go back to the old value.
 * apply does the checks and picks the value to store. queryUser shows a modal dialog and writes
 * the answer into the inherited _selection and _applyAll fields, which apply reads right after the
 * call. Because those fields live on the instance, a choice made with apply-to-all ticked is
 * reused for later cells without asking again.
 */
package com.drarator.boeing.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnManipulator;
import com.drarator.aurora.ui.plugins.tabulareditor.EditManipulatorAdaptor;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.view.dynamicslots.SegmentSelectorWidget;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

public class PrimarySegmentPreCheckManipulator extends PrimaryEditManipulator {

    /**
     * Builds this manipulator for a column; which columns it serves is left to the parent
     * descriptor, since no isApplicable is declared here.
     */
    public static class Descriptor extends PrimaryEditManipulator.Descriptor {

        @Override
        public ColumnManipulator createManipulator(ColumnDefinition column,
                TabularEditorModel tabEditorModel, Component parentComponentForDialog) {
            return new PrimarySegmentPreCheckManipulator(column, tabEditorModel,
                    parentComponentForDialog);
        }

        @Override
        public String getKey() {
            return "primary segment precheck";
        }

    }


    public PrimarySegmentPreCheckManipulator(ColumnDefinition column,
            TabularEditorModel tabEditorModel, Component parentComponentForDialog) {
        super(column, tabEditorModel, parentComponentForDialog);
    }


    @Override
    public Object apply(GuiModelElementWrapper element, Object oldValue, Object newValue,
            boolean paste) {
        Identifier newPrimary = (Identifier) newValue;
        // Clearing the primary is stored as given without asking.
        if (newPrimary == null)
            return newValue;

        @SuppressWarnings("unchecked")
        List<Identifier> segments = (List<Identifier>) element.getPropertyValue("job segments");
        // Only a row whose own segment list is non-empty triggers the check; a null or empty list
        // falls through and the new primary is stored.
        if (segments != null && segments.size() > 0) {
            // Ask when no answer is held yet or the last answer wasn't applied to all; otherwise
            // the held _selection is reused without a dialog.
            if (_selection == null || !_applyAll)
                queryUser(element, newPrimary, segments);

            // CHANGE keeps the new primary and REVERT restores the previous one; if no button was
            // selected, _selection is null and the final return keeps the new value.
            if ("CHANGE".equals(_selection))
                return newValue;
            else if ("REVERT".equals(_selection))
                return oldValue;
        }
        return newValue;
    }

    /**
     * Present an appropriate user dialog based on the state of the task.
     */
    protected void queryUser(GuiModelElementWrapper el, Identifier newPrimary,
            List<Identifier> segments) {
        String thisName = GuiFacade.getTerminologyManager().getDisplayName(el);
        String segmentStr = SegmentSelectorWidget.getSegmentListing(segments);

        // With one segment the text reads "has a segment", with two or more it reads "has
        // segments".
        StringBuilder formatStr = new StringBuilder(
                "%s already has " + (segments.size() == 1 ? "a segment" : "segments")
                + " of its own (%s). \n");
        formatStr.append("Multi-layered relationships are not allowed. If you continue, %s's segments will be cleared.");

        // thisName and segmentStr are passed as format arguments.
        String question = String.format(formatStr.toString(), thisName, segmentStr, thisName);

        Map<String, JRadioButton> buttonMap = new HashMap<>();
        List<JRadioButton> options = new ArrayList<>(2);

        String primaryName = GuiFacade.getTerminologyManager()
                .getDisplayName(GuiFacade.getGuiDataModel().getActivity(newPrimary));

        JRadioButton changeBtn = new JRadioButton(
                "Clear " + thisName + "'s segments and assign "
                        + primaryName + " as a primary");
        options.add(changeBtn);
        buttonMap.put("CHANGE", changeBtn);

        JRadioButton revertBtn = new JRadioButton("Retain " + thisName + "'s segments ("
                + segmentStr + "), revert primary value to empty");
        options.add(revertBtn);
        buttonMap.put("REVERT", revertBtn);

        // Preselect the previous answer if it names one of these buttons, else default to REVERT.
        JRadioButton setting = buttonMap.get(_selection);
        if (setting == null)
            setting = buttonMap.get("REVERT");
        setting.setSelected(true);

        EditManipulatorAdaptor.InputPanel inputPanel = new EditManipulatorAdaptor.InputPanel(question, options);

        // showMessageDialog blocks until the dialog closes, so the radio button states read below
        // reflect the user's final pick.
        JOptionPane.showMessageDialog(_parentComponentForDialog,
                inputPanel, "Evaluate Primary Relation", JOptionPane.QUESTION_MESSAGE);

        // Reset first so that, if no button is selected, the answer is null and apply keeps the
        // new value; otherwise the first selected key in the map's iteration order wins.
        _selection = null;
        for (String selection : buttonMap.keySet()) {
            JRadioButton button = buttonMap.get(selection);
            if (button != null && button.isSelected()) {
                _selection = selection;
                break;
            }
        }

        // Kept for apply: when true, later edits reuse _selection without showing the dialog.
        _applyAll = inputPanel.shouldApplyToAll();
    }


}
