/*
 * Checks edits to a job-segments cell. When some of the entered jobs already belong to another
 * primary or have segments of their own, it lets the user pick which version of the list to store.
 * apply sorts each entered id into groups, builds the candidate lists, and calls queryUser only
 * when a conflict exists and no apply-to-all answer is held. queryUser builds a modal dialog with
 * one radio button per candidate and records the choice in the inherited _selection and _applyAll
 * fields. apply then maps that key to the list it returns, and the string constants are the keys
 * both methods share.
 */
package com.drarator.boeing.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnManipulator;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnManipulatorDescriptor;
import com.drarator.aurora.ui.plugins.tabulareditor.EditManipulatorAdaptor;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularParserContext;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

public class SegmentEditManipulator extends EditManipulatorAdaptor {

    /**
     * Keys for the dialog's choices; apply compares _selection against them to decide which list
     * to return.
     */
    public static final String VIABLE_ONLY = "VIABLE ONLY";
    public static final String NO_SEG_OVERWR = "NO SEG OVERWRITE";
    public static final String NO_PRIM_OVERWR = "NO PRIMARY OVERWRITE";
    public static final String REVERT = "REVERT";
    public static final String AS_ENTERED = "AS ENTERED";

    /**
     * Serves only columns whose property name is "job segments".
     */
    public static class Descriptor implements ColumnManipulatorDescriptor {

        @Override
        public boolean isApplicable(ColumnDefinition column) {
            String property = column.getPropertyName();
            return "job segments".equals(property);
        }

        @Override
        public ColumnManipulator createManipulator(ColumnDefinition column,
                TabularEditorModel tabEditorModel, Component parentComponentForDialog) {
            return new SegmentEditManipulator(column, tabEditorModel, parentComponentForDialog);
        }

        @Override
        public String getKey() {
            return "segment edit";
        }

    }


    public SegmentEditManipulator(ColumnDefinition column,
            TabularEditorModel tabEditorModel, Component parentComponentForDialog) {
        super(column, tabEditorModel, parentComponentForDialog);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object apply(GuiModelElementWrapper element, Object oldValue, Object newValue,
            boolean paste) {
        List<Identifier> newSegments = (List<Identifier>) newValue;
        // A null or empty list is stored unchanged without any check.
        if (newSegments == null || newSegments.size() == 0)
            return newValue;

        SchedulingGuiDataModel model = GuiFacade.getGuiDataModel();
        List<Identifier> viableOnly = new ArrayList<Identifier>(newSegments.size());
        Set<Identifier> hasPrimary = new HashSet<>();
        Set<Identifier> hasSegments = new HashSet<>();

        // Each id lands in at most one group: an unknown id in none, a job with another element's
        // primary in hasPrimary even if it also has segments, a job with its own segments in
        // hasSegments, and the rest in viableOnly.
        for (Identifier potentialSeg : newSegments) {
            ActivityWrapper activity = model.getActivity(potentialSeg);
            // Ids with no activity in the model are left out of viableOnly, but since the later
            // lists copy newSegments, they stay in noSegList and noPrimList.
            if (activity == null) {
                // won't be in the list of viables
            } else {
                Identifier existingPrimary = (Identifier) activity.getPropertyValue("primary job");
                // A primary equal to this element's own id is not a conflict, so re-entering a job
                // that is already a segment here passes through.
                if (existingPrimary != null && !existingPrimary.equals(element.getId()))
                    hasPrimary.add(potentialSeg);
                else {
                    List<Identifier> existingSeg = (List<Identifier>) activity.getPropertyValue("job segments");
                    if (existingSeg != null && existingSeg.size() > 0)
                        hasSegments.add(potentialSeg);
                    else
                        viableOnly.add(potentialSeg);
                }
            }
        }

        // Example: entering [A, B, C], where A has another primary, B has its own segments and C
        // has neither, gives viableOnly [C], noSegList [A, C] and noPrimList [B, C].
        if (hasPrimary.size() > 0 || hasSegments.size() > 0) {
            List<Identifier> noSegList = new ArrayList<Identifier>(newSegments);
            noSegList.removeAll(hasSegments);

            List<Identifier> noPrimList = new ArrayList<Identifier>(newSegments);
            noPrimList.removeAll(hasPrimary);

            // Ask only when no answer is held or the last one wasn't applied to all.
            if (_selection == null || !_applyAll)
                queryUser(element, (List<Identifier>) oldValue, newSegments, viableOnly, noSegList,
                        noPrimList, hasPrimary, hasSegments);

            // If no button ended up selected, _selection is null, none of these match, and the
            // final return keeps the entered list.
            if (VIABLE_ONLY.equals(_selection))
                return viableOnly;
            else if (NO_SEG_OVERWR.equals(_selection))
                return noSegList;
            else if (NO_PRIM_OVERWR.equals(_selection))
                return noPrimList;
            else if (AS_ENTERED.equals(_selection))
                return newValue;
            else if (REVERT.equals(_selection))
                return oldValue;
        }
        return newValue;
    }

    /**
     * Present an appropriate user dialog based on the state of the task.
     */
    protected void queryUser(GuiModelElementWrapper el, List<Identifier> oldVal, List<Identifier> newVal,
            List<Identifier> viableOnly,
            List<Identifier> noSegList,
            List<Identifier> noPrimList,
            Set<Identifier> hasPrimary,
            Set<Identifier> hasSegments) {
        // The wording depends on whether one or several jobs were entered and on how many
        // conflicts were found.
        boolean singleVal = (newVal.size() == 1);
        int numIssues = hasPrimary.size() + hasSegments.size();
        StringBuilder formatStr = new StringBuilder("For %s in the %s column, the target job");
        if (singleVal)
            formatStr.append(" already has ");
        else {
            // Both branches append the same text, so for several entered jobs the sentence
            // continues "the target jobs include", then "a job that already has" for one issue or
            // "jobs that already have" for more.
            formatStr.append((numIssues == 1 ? "s include " : "s include "));
            formatStr.append("" + ((numIssues == 1 ? "a job " : "jobs ") + "that already ")
                    + (numIssues == 1 ? "has " : "have "));

        }
        // Example: a single entry with one primary conflict and no segment conflict gives a
        // question ending "the target job already has a primary job specified".
        formatStr.append(hasPrimary.size() > 0 ? "a primary job specified" : "");
        if (hasPrimary.size() > 0 && hasSegments.size() > 0)
            formatStr.append(" or ");
        formatStr.append(hasSegments.size() > 0 ? "segments of its own specified" : "");

        String question = String.format(formatStr.toString(),
                GuiFacade.getTerminologyManager().getDisplayName(el), _column.getColumnName());

        Map<String, JRadioButton> buttonMap = new HashMap<>();
        List<JRadioButton> options = new ArrayList<>(4);

        // The column's parser formats each candidate list as the cell would show it.
        StringParser<Object> parser = _column.getParser();
        TabularParserContext context = getParserContext(el);

        String augmentedListStr = parser.format(viableOnly, context);

        // The label names only the kinds of conflict present, e.g. "Selections without primary or
        // segments set (...)" when both occur.
        JRadioButton viableBtn = new JRadioButton(
                String.format("Selections without " + (hasPrimary.size() > 0 ? "primary" : "")
                        + (hasPrimary.size() > 0 && hasSegments.size() > 0 ? " or " : "")
                        + (hasSegments.size() > 0 ? "segments" : "")
                        + " set (%s)", augmentedListStr));
        options.add(viableBtn);
        buttonMap.put(VIABLE_ONLY, viableBtn);

        // The two partial options are offered only when both kinds of conflict are present.
        if (hasPrimary.size() > 0 && hasSegments.size() > 0) {

            JRadioButton noSegBtn = new JRadioButton(
                    String.format("Selections without segments set (will steal primary setting) (%s)",
                            parser.format(noSegList,
                                    context)));
            options.add(noSegBtn);
            buttonMap.put(NO_SEG_OVERWR, noSegBtn);

            JRadioButton noPrimBtn = new JRadioButton(
                    String.format("Selections without primaries set (will clear segment settings) (%s)",
                            parser.format(noPrimList,
                                    context)));
            options.add(noPrimBtn);
            buttonMap.put(NO_PRIM_OVERWR, noPrimBtn);
        }

        String asEnteredListStr = parser.format(newVal, context);

        JRadioButton asEnteredBtn = new JRadioButton(String.format("As entered (%s)", asEnteredListStr));
        options.add(asEnteredBtn);
        buttonMap.put(AS_ENTERED, asEnteredBtn);

        String revertListStr = parser.format(oldVal, context);

        JRadioButton revertBtn = new JRadioButton(String.format("Revert (%s)", revertListStr));
        options.add(revertBtn);
        buttonMap.put(REVERT, revertBtn);

        // Reuse the previous answer if its button exists in this dialog; a held NO_SEG_OVERWR or
        // NO_PRIM_OVERWR from a dialog that had both conflicts falls back to VIABLE_ONLY when
        // those buttons are absent.
        JRadioButton setting = buttonMap.get(_selection);
        if (setting == null)
            setting = buttonMap.get(VIABLE_ONLY);
        setting.setSelected(true);

        InputPanel inputPanel = new InputPanel(question, options);
        // Blocks until closed, so the selection read below is the user's final one.
        JOptionPane.showMessageDialog(_parentComponentForDialog, inputPanel, "Evaluate Segment Relation",
                JOptionPane.QUESTION_MESSAGE);

        // Cleared first, so if no button is selected apply sees null and keeps the entered list;
        // otherwise the first selected key in HashMap iteration order is taken.
        _selection = null;
        for (String selection : buttonMap.keySet()) {
            JRadioButton button = buttonMap.get(selection);
            if (button != null && button.isSelected()) {
                _selection = selection;
                break;
            }
        }

        // When true, later edits reuse _selection and skip the dialog.
        _applyAll = inputPanel.shouldApplyToAll();
    }



}
