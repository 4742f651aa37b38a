/*
 * Keeps selected summary elements in a list of its own, apart from the selection the base
 * LinkedPlotSelectionModel holds. Each of append, set and remove splits the incoming elements by
 * type: regular elements go to the superclass, and GanttSummaryElement instances update
 * _selectedSummaries and raise a SummarySelectionEvent through notifyListeners. In SHOW_SELECTED
 * display mode, setSelection also selects the summary that contains a hidden job. Clearing the
 * selection clears both sets.
 */
package com.drarator.aurora.ui.plugins.gantt.logic;

import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotElement;
import com.drarator.aurora.ui.plugins.gantt.component.GanttSummaryElement;
import com.drarator.aurora.ui.plugins.gantt.config.I_GanttSectionDescriptor;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintSelectionModel;
import com.drarator.aurora.ui.plugins.plot.logic.ElementSelectionEvent;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotSelectionModel;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GanttSelectionModel extends LinkedPlotSelectionModel {

    /**
     * Selected summaries, in selection order, kept apart from the superclass selection; every
     * summary event carries this same list as its current state.
     */
    private final List<GanttSummaryElement> _selectedSummaries = new ArrayList<>();

    public GanttSelectionModel(ConstraintSelectionModel constraintSelectionModel,
                               GanttPlotLogic plotLogic) {
        super(constraintSelectionModel, plotLogic);
    }

    @Override
    public GanttPlotLogic getPlotLogic() {
        return (GanttPlotLogic) super.getPlotLogic();
    }

    public List<GanttSummaryElement> getSelectedSummaries() {
        // Returns the live list rather than a copy, so a caller that changes it changes the
        // selection without any event being sent.
        return _selectedSummaries;
    }

    @Override
    public void appendSelection(List<PlotElement> elements,
                                boolean directly,
                                boolean triggerAutoScroll,
                                boolean popupTrigger) {

        // separate summary plot elements into a different list
        List<PlotElement> regularElements = new ArrayList<>();
        List<GanttSummaryElement> summaryElements = new ArrayList<>();
        for (PlotElement element : elements) {
            if (element instanceof GanttSummaryElement) {
                summaryElements.add((GanttSummaryElement) element);
            } else {
                regularElements.add(element);
            }
        }

        // append the regular elements
        if (!regularElements.isEmpty()) {
            super.appendSelection(regularElements, directly, triggerAutoScroll, popupTrigger);
        }

        // append the selected summaries
        if (!summaryElements.isEmpty()) {
            for (GanttSummaryElement summaryEl : summaryElements) {
                // A summary already reported as selected is not added a second time, so the list
                // holds no duplicates from appends.
                if (!isElementSelected(summaryEl)) {
                    _selectedSummaries.add(summaryEl);
                }
            }
            // The event lists every summary passed in, including ones already selected, and its
            // last argument is true here whatever directly holds.
            SummarySelectionEvent event = new SummarySelectionEvent(ElementSelectionEvent.SelectionType.APPENDED,
                                                                    summaryElements,
                                                                    _selectedSummaries,
                                                                    true);
            notifyListeners(event);
        }
    }

    @Override
    public void setSelection(Collection<PlotElement> elements,
                             boolean directly,
                             boolean triggerAutoScroll,
                             boolean popupTrigger) {

        // separate summary plot elements into a different list
        List<PlotElement> regularElements = new ArrayList<>();
        List<GanttSummaryElement> summaryElements = new ArrayList<>();
        for (PlotElement element : elements) {
            if (element instanceof GanttSummaryElement) {
                summaryElements.add((GanttSummaryElement) element);
            } else {
                regularElements.add(element);

                // Read once per regular element: when summarized jobs show only on selection and a
                // hidden job is selected indirectly, the summary whose block holds that job's
                // entity is selected too.
                SummarizedJobDisplayMode displayMode =
                    getPlotLogic().getConfiguration().getSummarizedDisplayMode();
                if ((displayMode == SummarizedJobDisplayMode.SHOW_SELECTED) &&
                    !directly &&
                    !element.isVisible()) {
                    // Each regular element reaching this cast must be a GanttPlotElement.
                    GanttSummaryElement summary = getSummaryForElement((GanttPlotElement) element);
                    if (summary != null) {
                        summaryElements.add(summary);
                    }
                }
            }
        }

        // replace the selection
        super.setSelection(regularElements, directly, triggerAutoScroll, popupTrigger);

        // replace the selected summaries
        if (!summaryElements.isEmpty() || !_selectedSummaries.isEmpty()) {
            // The summary selection is replaced whenever there are new or earlier summaries; a set
            // with none drops the earlier summaries and sends a summary event.
            _selectedSummaries.clear();
            _selectedSummaries.addAll(summaryElements);
            SummarySelectionEvent event = new SummarySelectionEvent(ElementSelectionEvent.SelectionType.SET,
                                                                    summaryElements,
                                                                    _selectedSummaries,
                                                                    directly);
            notifyListeners(event);
        }
    }

    /**
     * Linear search over every section, every summary entity in it and every element of that
     * entity; returns the first summary whose block lists the element's entity, or null when none
     * does. Each section must be an I_GanttSectionDescriptor and each summary entity's elements
     * GanttSummaryElement instances, or the casts fail.
     */
    public GanttSummaryElement getSummaryForElement(GanttPlotElement ganttElement) {
        for (PlotSectionDescriptor sectionDescr : getPlotLogic().getConfiguration().getSections()) {
            for (GanttSummaryEntity summaryEntity :
                ((I_GanttSectionDescriptor) sectionDescr).getSummaryEntities()) {
                for (PlotElement element : summaryEntity.getPlotElements()) {
                    GanttSummaryElement summary = (GanttSummaryElement) element;
                    List<GanttPlotEntity> containedEntities =
                        summary.getSummaryBlock().getEntities();
                    if (containedEntities.contains(ganttElement.getEntity())) {
                        return summary;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void removeSelection(List<PlotElement> elements,
                                boolean directly) {

        // separate summary plot elements into a different list
        List<PlotElement> regularElements = new ArrayList<>();
        List<GanttSummaryElement> summaryElements = new ArrayList<>();
        for (PlotElement element : elements) {
            if (element instanceof GanttSummaryElement) {
                summaryElements.add((GanttSummaryElement) element);
            } else {
                regularElements.add(element);
            }
        }

        // A REMOVED summary event is sent on every call, even when no summaries were passed, and
        // it goes out before the regular elements are removed from the base selection.
        _selectedSummaries.removeAll(summaryElements);
        SummarySelectionEvent event = new SummarySelectionEvent(ElementSelectionEvent.SelectionType.REMOVED,
                                                                summaryElements,
                                                                _selectedSummaries,
                                                                directly);
        notifyListeners(event);

        if (!regularElements.isEmpty()) {
            super.removeSelection(regularElements, directly);
        }
    }

    @Override
    public void clearSelection(boolean directly) {
        super.clearSelection(directly);
        if (!_selectedSummaries.isEmpty()) {
            // The earlier summaries are copied before clearing so the CLEARED event can report
            // what was removed; no event is sent when none were selected.
            List<GanttSummaryElement> previous = new ArrayList<>(_selectedSummaries);
            _selectedSummaries.clear();
            SummarySelectionEvent event = new SummarySelectionEvent(ElementSelectionEvent.SelectionType.CLEARED,
                                                                    previous,
                                                                    _selectedSummaries,
                                                                    directly);
            notifyListeners(event);
        }
    }
}
