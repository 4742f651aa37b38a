/*
 * Shows a table of priority-ranked tasks drawn from a fixed list of flows. refreshDisplay collects
 * each flow's activities, keeps those that pass meetsInclusionCondition (instance check, not both
 * started and ended, not canceled, user filter criteria), optionally drops non-workable ones,
 * sorts them by priority and hands them to the table model. The header, class and width arrays are
 * matched by index, and _propMap ties each header to the activity property that fills that column.
 * Filter edits made through the Define Filter dialog reach this class as CriteriaChangeListener
 * callbacks, and each one rebuilds the table.
 */
package com.drarator.boeing.ui.view.reports;

import com.google.common.base.Objects;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.ResourceOptionElementWrapper;
import com.drarator.aurora.ui.logic.element.TemporalConstraintWrapper;
import com.drarator.aurora.ui.view.query.ActiveFilterInfo;
import com.drarator.aurora.ui.view.query.CriteriaChangeListener;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.aurora.ui.view.query.FiltrationContextFactory;
import com.drarator.aurora.ui.view.query.TreeFilterer;
import com.drarator.aurora.ui.view.query.integrated.FilterDefinitionDialog;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.logic.element.BoeingActivityWrapper;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JTable;

@Deprecated
public class TaskPriorityReportDialog extends TaskReportDialog implements CriteriaChangeListener {

    // Table Column Headers 
    protected static final String COLUMN_HEADER_PRIORITY = "Priority";
    protected static final String COLUMN_HEADER_TASKNAME = "Task Name";
    protected static final String COLUMN_HEADER_IPNUMBER = "IP#";
    protected static final String COLUMN_HEADER_PBI = "Project Buffer Impact";
    protected static final String COLUMN_HEADER_FBI = "Feeder Buffer Impact";
    protected static final String COLUMN_HEADER_PREDICTED_PROJ_INC = "Predicted Project Incursion";
    protected static final String COLUMN_HEADER_PREDICTED_FEEDER_INC = "Predicted Feeder Incursion";
    protected static final String COLUMN_HEADER_STARTTIME = "Start Date/Time";
    protected static final String COLUMN_HEADER_WORKABILITY = "Status";
    protected static final String COLUMN_HEADER_LABORRESOURCE = "Labor Resource";

    protected static class TaskInfo {
        Identifier _id;
        Vector<?> _info;
    }

    /**
     * Orders tasks by ascending "task priority", with tasks lacking a priority first; for
     * priorities 3.0, null and 1.5 the order is null, 1.5, 3.0.
     */
    private static class JobPriorityComparator implements Comparator<BoeingActivityWrapper> {

        @Override
        public int compare(BoeingActivityWrapper task1, BoeingActivityWrapper task2) {
            // The property is cast to Double, so a non-null priority of any other type throws
            // ClassCastException during the sort.
            Double priority1 = (Double) task1.getPropertyValue("task priority");
            Double priority2 = (Double) task2.getPropertyValue("task priority");
            if (Objects.equal(priority1, priority2))
                return 0; // same, including null == null
            // Only one side can be null at this point, because two nulls were already reported as
            // equal, so null sorts before any number.
            if (priority1 == null)
                return -1;
            if (priority2 == null)
                return 1;
            return priority1.compareTo(priority2);
        }
    }

    /**
     * Created on first use by DefineFilterAction and then reused, so filter edits go through a
     * single dialog instance.
     */
    private FilterDefinitionDialog _defDialog;
    /**
     * Holds the user's filter criteria; meetsInclusionCondition asks its CriteriaCoordinator
     * whether each activity passes.
     */
    protected final ActiveFilterInfo _filterInfo;
    protected final FiltrationContext _filtrationContext;

    /**
     * Only activities of these flows are listed; ids the model no longer resolves are skipped in
     * refreshDisplay.
     */
    private final List<Identifier> _flowIds;

    /**
     * Read only inside refreshDisplay, so a change takes effect at the next refresh.
     */
    private boolean _removeNonWorkable = false;

    /**
     * Registering this dialog as a criteria listener means every later filter change or
     * replacement calls refreshDisplay.
     */
    protected TaskPriorityReportDialog(List<Identifier> flowIds) {
        super("Task Priority Report", false);

        _filtrationContext = FiltrationContextFactory.create("QueryFilter");

        _filterInfo = new ActiveFilterInfo();
        // The filterer works over the model's flow tree data, which is the data the filter dialog
        // refreshes before it is shown.
        _filterInfo.setCurrentFilter(new TreeFilterer(_model.getFlowTreeData()));
        _filterInfo.addCriteriaChangeListener(this);

        _flowIds = flowIds;
        _removeNonWorkable = false;
    }

    /**
     * The order of these additions sets the column order, so indices 0 to 9 in initColumnClasses
     * and initColumnWidths must follow it.
     */
    @Override
    protected void initColumnHeaders() {
        COLUMN_HEADERS.add(COLUMN_HEADER_PRIORITY);
        COLUMN_HEADERS.add(COLUMN_HEADER_TASKNAME);
        COLUMN_HEADERS.add(COLUMN_HEADER_IPNUMBER);
        COLUMN_HEADERS.add(COLUMN_HEADER_PREDICTED_PROJ_INC);
        COLUMN_HEADERS.add(COLUMN_HEADER_PREDICTED_FEEDER_INC);
        COLUMN_HEADERS.add(COLUMN_HEADER_PBI);
        COLUMN_HEADERS.add(COLUMN_HEADER_FBI);
        COLUMN_HEADERS.add(COLUMN_HEADER_STARTTIME);
        COLUMN_HEADERS.add(COLUMN_HEADER_WORKABILITY);
        COLUMN_HEADERS.add(COLUMN_HEADER_LABORRESOURCE);
    }

    @Override
    protected void initColumnClasses() {
        // Index 0 is Integer because the table model turns priority into an int; indices 3 to 6
        // are the four incursion and impact columns that the Double renderer draws.
        COLUMN_CLASSES = new Class[10];
        COLUMN_CLASSES[0] = Integer.class;
        COLUMN_CLASSES[1] = String.class;
        COLUMN_CLASSES[2] = String.class;
        COLUMN_CLASSES[3] = Double.class;
        COLUMN_CLASSES[4] = Double.class;
        COLUMN_CLASSES[5] = Double.class;
        COLUMN_CLASSES[6] = Double.class;
        COLUMN_CLASSES[7] = String.class;
        COLUMN_CLASSES[8] = String.class;
        COLUMN_CLASSES[9] = String.class;
    }

    @Override
    protected void initColumnWidths() {
        // Widths are matched by index to the headers, e.g. 200 for Task Name at index 1.
        COLUMN_WIDTH = new int[10];
        COLUMN_WIDTH[0] = 60;
        COLUMN_WIDTH[1] = 200;
        COLUMN_WIDTH[2] = 50;
        COLUMN_WIDTH[3] = 70;
        COLUMN_WIDTH[4] = 70;
        COLUMN_WIDTH[5] = 70;
        COLUMN_WIDTH[6] = 70;
        COLUMN_WIDTH[7] = 120;
        COLUMN_WIDTH[8] = 100;
        COLUMN_WIDTH[9] = 100;
    }

    @Override
    protected void mapHeadersToProperties() {
        // Each header maps to the property name that
        // PriorityWrapperTableModel.convertPropertyValue receives as propName, so its string
        // checks must match these values.
        _propMap.put(COLUMN_HEADER_PRIORITY, "task priority");
        _propMap.put(COLUMN_HEADER_TASKNAME, "name");
        _propMap.put(COLUMN_HEADER_IPNUMBER, "IP Number");
        _propMap.put(COLUMN_HEADER_PREDICTED_PROJ_INC, "predicted project incursion");
        _propMap.put(COLUMN_HEADER_PREDICTED_FEEDER_INC, "predicted feeder incursion");
        _propMap.put(COLUMN_HEADER_PBI, "project buffer impact");
        _propMap.put(COLUMN_HEADER_FBI, "feeder buffer impact");
        _propMap.put(COLUMN_HEADER_STARTTIME, "start date");
        _propMap.put(COLUMN_HEADER_WORKABILITY, "job status");
        _propMap.put(COLUMN_HEADER_LABORRESOURCE, "resource requirement");
    }

    /**
     * Returns this so a caller can chain it after construction; it does not refresh, so call
     * setData afterwards to apply it.
     */
    public TaskPriorityReportDialog setRemoveNonWorkable(boolean removeNonWorkable) {
        _removeNonWorkable = removeNonWorkable;
        return this;
    }

    @Override
    protected String getReportName() {
        return "Task Priority Report (Old)";
    }

    @Override
    protected WrapperTableModel createTableModel() {
        return new PriorityWrapperTableModel();
    }

    /**
     * Public entry that fills the table; filter changes refresh it again without another call.
     */
    public void setData() {
        refreshDisplay();
    }

    @Override
    protected void setRenderers() {
        // Renderers are picked by column class, so the Integer column gets the priority renderer,
        // all four Double columns share the incursion renderer, and the rest get the string
        // renderer.
        _table.setDefaultRenderer(Integer.class, new PriorityCellRenderer());
        _table.setDefaultRenderer(Double.class, new Conditional100IncursionRenderer());
        _table.setDefaultRenderer(String.class, new StringCellRenderer());
    }

    protected class PriorityCellRenderer extends TaskReportCellRenderer {
        protected PriorityCellRenderer() {
            super();
        }

        @Override
        public Component getTableCellRendererComponent(
                JTable aTable,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column) {

            // intValue truncates, e.g. 7.9 shows as "7"; a null cell is drawn as an empty string.
            value = value == null ? "" : String.valueOf(((Number) value).intValue());
            return super.getTableCellRendererComponent(aTable, value, isSelected, hasFocus, row, column);
        }
    }

    protected class Conditional100IncursionRenderer extends IncursionCellRenderer {
        protected Conditional100IncursionRenderer() {
            super();
        }

        @Override
        protected boolean getStopAt100(int column) {
            // True only for the Feeder Buffer Impact column, matched by its header text; the other
            // three Double columns return false.
            return _tableModel.getColumnName(column).equals(COLUMN_HEADER_FBI);
        }
    }

    protected class PriorityWrapperTableModel extends WrapperTableModel {
        protected PriorityWrapperTableModel() {
            super();
        }

        @Override
        protected Object convertPropertyValue(String propName, String columnName, Object value) {
            // A null value is returned unchanged, so none of the conversions below see null.
            if (value == null)
                value = null;
            else if ("task priority".equals(propName)) {
                // Truncates the Double priority to an Integer to match the column class, e.g. 4.9
                // becomes 4.
                value = ((Double) value).intValue();
            }
            // keeps only the part of the start date text after the first 8 characters
            else if ("start date".equals(propName)) {
                value = value.toString().substring(8);
            }
            else if ("resource requirement".equals(propName)) {
                // Turns the list of resource combinations into a comma-separated list of labor
                // names.
                value = getLaborResourceString(value);
            }
            return value;
        }
    }

    private class DefineFilterAction extends AbstractAction {

        private DefineFilterAction() {
            super("Define Filter");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The dialog is built once; later clicks only refresh the data and show it again.
            if (_defDialog == null) {
                _defDialog = new FilterDefinitionDialog(GuiFacade.getMainWindow(), "Filter Definitions",
                        _filterInfo, _filtrationContext, false);
                _defDialog.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent we) {
                    }
                });
                // Sizes the filter dialog to three quarters of this report, e.g. 800 by 600 gives
                // 600 by 450.
                int width = (int) (getWidth() * .75);
                int height = (int) (getHeight() * .75);
                _defDialog.setSize(width, height);
                _defDialog.setLocationRelativeTo(TaskPriorityReportDialog.this);
            }
            // Filtered data is refreshed before every showing, so the dialog reflects the current
            // model.
            _filterInfo.refreshFilteredData();
            _defDialog.setVisible(true);
        }
    }

    @Override
    public void criteriaChanged() {
        refreshDisplay();
    }

    @Override
    public void criteriaReplaced(CriteriaCoordinator newCriteria) {
        refreshDisplay();
    }

    @Override
    protected void refreshDisplay() {
        // Build an array of ActivityWrappers from the monitored flows.

        Vector<BoeingActivityWrapper> activities = new Vector<>();

        // Activities are gathered per flow in flow order; the sort below sets the final order.
        for (Identifier flowId : _flowIds) {
            FlowWrapper flow = _model.getFlow(flowId);
            if (flow == null)
                continue;

            for (Identifier actId : flow.getActivities()) {
                ActivityWrapper activity = _model.getActivity(actId);
                // Included activities are cast to the subtype that JobPriorityComparator and the
                // table model work with.
                if (meetsInclusionCondition(activity)) {
                    activities.add((BoeingActivityWrapper) activity);
                }
            }
        }

        if (_removeNonWorkable) {
            // Walks backward so remove(i) only shifts entries that were already checked.
            for (int n = activities.size(), i = n - 1; i >= 0; --i) {
                ActivityWrapper activity = activities.get(i);
                if (shouldRemoveActivity(activity)) {
                    activities.remove(i);
                }
            }
        }

        // Sorting happens after removal so the table model receives the final ordered list.
        sortActivities(activities);
        _tableModel.setActivities(activities);
        _table.revalidate();
    }

    /**
     * Returns true for a task that has an actual end or is canceled, or that has a finish-to-start
     * predecessor which has neither ended nor been canceled.
     */
    private boolean shouldRemoveActivity(ActivityWrapper activity) {
        boolean isCompleted = activity.getPropertyValue("actual end") != null;
        String jobStatus = (String) activity.getPropertyValue("job status");
        boolean isCanceled = jobStatus != null && jobStatus.equals("Canceled");
        if (isCompleted || isCanceled)
            return true;

        SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
        List<Identifier> constraintIds = activity.getConstraints();
        for (Identifier constraintId : constraintIds) {
            ConstraintWrapper constraint = dataModel.getConstraint(constraintId);
            // Only temporal constraints can name a predecessor; any other constraint is skipped.
            if (!(constraint instanceof TemporalConstraintWrapper)) {
                continue;
            }
            TemporalConstraintWrapper temporalConstraint = (TemporalConstraintWrapper) constraint;

            Identifier firstId = temporalConstraint.getFirstElement();
            Identifier predecessorId = null;
            String qualifier = temporalConstraint.getQualifier();
            String relation = temporalConstraint.getRelation();
            // Only an "FS" relation with an "LEQ" qualifier marks the first element as a
            // predecessor, and only when that element is not this activity; every other
            // combination is printed to standard output and ignored.
            if ("FS".equals(relation) && "LEQ".equals(qualifier)) {
                if (!firstId.equals(activity.getUniqueName())) {
                    predecessorId = firstId;
                }
                else {
                    System.out.println("predecessor with same id?");
                }
            }
            else {
                System.out.println("qualifier = " + qualifier + ", relation = " + relation);
            }
            // One predecessor that is still open is enough to drop the task, so the loop returns
            // at the first such predecessor.
            if (predecessorId != null) {
                ActivityWrapper predecessor = dataModel.getActivity(predecessorId);
                isCompleted = predecessor.getPropertyValue("actual end") != null;
                jobStatus = (String) predecessor.getPropertyValue("job status");
                isCanceled = jobStatus != null && jobStatus.equals("Canceled");
                if (!isCompleted && !isCanceled) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void sortActivities(Vector<BoeingActivityWrapper> activities) {
        // Collections.sort is stable, so tasks with equal priority keep their flow gathering
        // order.
        Collections.sort(activities, new JobPriorityComparator());
    }

    @Override
    protected boolean meetsInclusionCondition(ActivityWrapper activity) {
        //Already have filtered on the flowIds

        if (!super.meetsInclusionCondition(activity))
            return false;

        // Only instance activities are listed.
        if (!activity.isInstance()) {
            return false;
        }

        // A task is excluded only when it has both an actual start and an actual end; one that has
        // only an actual end still passes here.
        if (activity.getPropertyValue("actual start") != null &&
                activity.getPropertyValue("actual end") != null) {
            return false;
        }

        if ("Canceled".equals(activity.getPropertyValue("job status"))) {
            return false;
        }

        // The user-defined criteria are applied last, after the cheaper property checks.
        return _filterInfo.getCriteriaCoordinator().passesFilters(activity);
    }

    /**
     * Returns an empty string when requirements is null or no labor resource is found; e.g. labor
     * resources named A and B give "A, B".
     */
    protected String getLaborResourceString(Object requirements) {
        StringBuilder sb = new StringBuilder();

        @SuppressWarnings("unchecked")
        List<ResourceCombination> rrs = (List<ResourceCombination>) requirements;
        if (rrs != null) {
            for (ResourceCombination list : rrs) {
                // Inactive combinations and combinations without requirements add nothing.
                if (!list.isActive() || !list.hasRequirements())
                    continue;

                for (Identifier id : list.getRequirements()) {
                    ResourceOptionElementWrapper el = _model.getResourceOptionElement(id);
                    Double quantity = (Double) el.getProperty("quantity").getValue();
                    if (quantity == null)
                        continue;

                    // A quantity of -1 means the referenced element itself is reported rather than
                    // its member resources.
                    boolean usesFullSet = quantity == -1;
                    Identifier rsrcId =
                            (Identifier) el.getProperty("resource").getValue();
                    ModelElement resEl = _model.getCoreElement(rsrcId);
                    // A single resource, or a full set, is appended directly; otherwise the
                    // element is treated as a group and each id in its "resources" list is
                    // appended.
                    if (usesFullSet || resEl.getElementType().equals("resource")) {
                        appendLaborSourceString(sb, resEl);
                    }
                    else {
                        @SuppressWarnings("unchecked")
                        List<Identifier> resources = (List<Identifier>) resEl.getProperty("resources").getValue();
                        if (resources != null) {
                            for (Identifier resId : resources) {
                                ModelElement resource = _model.getCoreElement(resId);
                                appendLaborSourceString(sb, resource);
                            }
                        }
                    }
                }
            }
        }
        return sb.toString();
    }

    private void appendLaborSourceString(StringBuilder sb, ModelElement el) {
        // Only elements whose "resource type" value is "Labor" and that have a "name" property
        // contribute text.
        ElementProperty type = el.getProperty("resource type");
        if (type == null)
            return;

        if ("Labor".equals(type.getValue())) {
            ElementProperty name = el.getProperty("name");
            if (name == null)
                return;

            // The separator goes before every name after the first, so the result never starts
            // with a comma.
            if (sb.length() > 0)
                sb.append(", ");

            Object value = name.getValue();
            if (value == null)
                return;

            sb.append(String.valueOf(value));
        }
    }

    @Override
    protected Color getTaskBackground(int row) {
        // Every row gets a white background regardless of the row index.
        return Color.WHITE;
    }

    @Override
    protected void initGui() {
        super.initGui();
        _toolBar.addSeparator();
        // The Define Filter button is added after the base toolbar is built and takes the
        // toolbar's background colour.
        JButton btn = _toolBar.add(new DefineFilterAction());
        btn.setBackground(_toolBar.getBackground());
    }

    @Override
    public void filterSetNameChanged() {

    }
}
