package com.drarator.aurora.ui.plugins.spatial.logic;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.CapacityRoutineWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRebuildEvent;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.ui.plugins.spatial.events.PlotResetCapacityLayerEvent;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

public class ResourcePlotEntity extends PlotEntity {
    private class CalendarListener implements DataChangeListener {
        /**
         * Something's changed. If this entity is displayed in a y-axis
         * assignment, we need to update the plot accordingly.
         */
        public void changedState(DataChangeEvent change) {
            // if this element is no longer in the assignments, then do nothing.
            final AssignmentGroup assignmentGroup = findAssignmentGroup();
            // Calendar changes always reset the capacity layer and never request a full rebuild.
            if (assignmentGroup != null)
                getPlotLogic().postEvent(
                        new PlotResetCapacityLayerEvent(assignmentGroup));
        }
    }

    private class CapacityRoutineListener implements DataChangeListener {
        /**
         * Something's changed. If this entity is displayed in a y-axis
         * assignment, we need to update the plot accordingly.
         */
        public void changedState(DataChangeEvent change) {
            // if this element is no longer in the assignments, then do nothing.
            final AssignmentGroup assignmentGroup = findAssignmentGroup();
            // Changes are ignored while the resource is not shown in any y-axis group.
            if (assignmentGroup == null)
                return;

            if ("shift quantities".equals(change.getPropertyName())
                    || "shift durations".equals(change.getPropertyName())) {

                // this might have caused the plot size to change. Try
                // to do it elegantly first (maybe nobody really cares
                // about this plot...).
                if (assignmentGroup.updateSpecifiedSize())
                    getPlotLogic().postEvent(new PlotNeedsRebuildEvent(false));
                else
                    // otherwise, will have to do what we have to.
                    getPlotLogic().postEvent(
                            new PlotResetCapacityLayerEvent(assignmentGroup));
            }
        }
    }

    // our capacity routine listener. For efficiency purposes, we reuse the
    // same one, rather than create a new one for each element.
    private final CapacityRoutineListener _capacityListener = new CapacityRoutineListener();

    // our calendar listener. The same goes for this listener.
    private final CalendarListener _calendarListener = new CalendarListener();

    public ResourcePlotEntity(final GuiModelElementWrapper el,
            final SpatialPlotLogic logic) {
        super(el, logic);
    }

    /*
     * overriding to return a spatial-specific type.
     */
    public SpatialPlotLogic getPlotLogic() {
        return (SpatialPlotLogic) super.getPlotLogic();
    }

    /**
     * Find our assignment group.
     * 
     * @return the assignment group that matches our resource ID, or null if not
     *         found.
     */
    protected AssignmentGroup findAssignmentGroup() {
        final SpatialAxisLogic yAxisLogic = getPlotLogic().getYAxisLogic();

        if (yAxisLogic != null) {
            final AssignmentPage page = yAxisLogic.getAssignmentPage();

            if (page != null) {
                // The first group containing this resource's unique name wins; null means the
                // resource is not shown on the y-axis.
                for (Object obj : page.getGroups()) {
                    AssignmentGroup group = (AssignmentGroup) obj;
                    if (group.containsId(getGuiModelElement().getUniqueName()))
                        return group;
                }
            }
        }

        return null;
    }

    /*
     * Overriding because we've got work to do at the resource level. If the
     * change is a quantity change, then we must reflect that change in the plot
     * - usually by changing the profile of the y-axis assignment corresponding
     * to this resource. This requires the plot to rebuild.
     */
    public void changedState(DataChangeEvent change) {
        // The base class handles the change first; the resource-specific reaction follows only
        // when a y-axis group shows this resource.
        super.changedState(change);

        // if this element is no longer in the assignments, then do nothing.
        final AssignmentGroup assignmentGroup = findAssignmentGroup();
        if (assignmentGroup == null)
            return;

        final boolean quantity = "quantity".equals(change.getPropertyName());
        final boolean capacityPlanChanged = "capacity plan".equals(change
                .getPropertyName());
        final boolean deltaCapacityChanged = "delta capacity plan"
                .equals(change.getPropertyName());

        if (quantity || capacityPlanChanged || deltaCapacityChanged) {

            /* this might mean a lot of changes. See if it isn't simpler
             * to be accomplished by simply changing the plot's layers. */
            if (deltaCapacityChanged	// if delta capacity changed, we need to rebuild
            		|| assignmentGroup.updateSpecifiedSize())
            	getPlotLogic().postEvent(new PlotNeedsRebuildEvent(false));
            else
                getPlotLogic().postEvent(
                        new PlotResetCapacityLayerEvent(assignmentGroup));

            // if the plan changed, that means that we're watching a
            // new capacity routine - we need to change our listener.
            if (capacityPlanChanged) {
                // remove the capacity listener from all those removed.
                List<?> ids = (List<?>) change.getOldValue();
                // Removal runs before addition, so a routine present in both lists ends up with
                // the listener still attached.
                for (Object obj : ids) {
                    GuiModelElementWrapper el = GuiFacade.getGuiDataModel().getElement(
                            (Identifier) obj);
                    if (el != null)
                        el.getChangeHandler().removeDataChangeListener(_capacityListener);
                }

                // add the capacity listener to all those added.
                ids = (List<?>) change.getNewValue();
                for (Object obj : ids) {
                    GuiModelElementWrapper el = GuiFacade.getGuiDataModel().getElement(
                            (Identifier) obj);
                    if (el != null)
                        el.getChangeHandler().addDataChangeListener(_capacityListener);
                }
            }
        }
        // Checked separately from the branch above, so a calendar change moves the calendar
        // listener and resets the layer.
        if ("calendar".equals(change.getPropertyName())) {
            SchedulingCalendarWrapper oldCalendar = getPlotLogic().getGuiDataModel()
                    .getCalendarElement((Identifier) change.getOldValue());
            SchedulingCalendarWrapper newCalendar = getPlotLogic().getGuiDataModel()
                    .getCalendarElement((Identifier) change.getNewValue());

            // swap the listeners.
            if (oldCalendar != null)
                oldCalendar.getChangeHandler().removeDataChangeListener(_calendarListener);
            if (newCalendar != null)
                newCalendar.getChangeHandler().addDataChangeListener(_calendarListener);

            // and redraw.
            getPlotLogic().postEvent(new PlotResetCapacityLayerEvent(assignmentGroup));
        }
    }

    /*
     * Override and do nothing, since the plot really adds no elements.
     */
    public void createAndAddElements() {
        // This entity contributes no plot elements of its own.
        return;
    }

    /**
     * registers listeners on the capacity routines and the calendar.
     */
    public void addChangeListeners() {
        super.addChangeListeners();
        ResourceWrapper resource = (ResourceWrapper) getGuiModelElement();
        // A null plan or null routine entries are tolerated; only existing routines get the
        // listener.
        List<CapacityRoutineWrapper> capacityRoutines = resource
                .getCapacityPlan(getPlotLogic().getGuiDataModel());

        // add a listener to all capacity routines.
        if (capacityRoutines != null) {
            for (CapacityRoutineWrapper routine : capacityRoutines) {
                if (routine != null)
                    routine.getChangeHandler().addDataChangeListener(_capacityListener);
            }
        }
        // add the calendar listener
        Identifier calendarId = resource.getCalendar();
        SchedulingCalendarWrapper calendar = getPlotLogic().getGuiDataModel()
                .getCalendarElement(calendarId);
        if (calendar != null)
            calendar.getChangeHandler().addDataChangeListener(_calendarListener);
    }

    public void removeChangeListeners() {
        super.removeChangeListeners();
        ResourceWrapper resource = (ResourceWrapper) getGuiModelElement();
        // The plan is read again now, so routines attached under an earlier plan are detached only
        // if still in it.
        List<CapacityRoutineWrapper> capacityRoutines = resource
                .getCapacityPlan(getPlotLogic().getGuiDataModel());

        if (capacityRoutines != null) {
            for (CapacityRoutineWrapper routine : capacityRoutines) {
                // remove the listener from all capacity routines previously
                // registered.
                if (routine != null)
                    routine.getChangeHandler().removeDataChangeListener(_capacityListener);
            }
        }
        // remove the calendar listener
        Identifier calendarId = resource.getCalendar();
        // The calendar is also looked up again, so detaching works only if the resource still
        // names the same calendar.
        SchedulingCalendarWrapper calendar = getPlotLogic().getGuiDataModel()
                .getCalendarElement(calendarId);
        if (calendar != null)
            calendar.getChangeHandler().removeDataChangeListener(_calendarListener);
    }

}
