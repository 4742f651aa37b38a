/*
 * Builds a read-only table of resource usage for the spatial plot, run as an ActionListener. When
 * triggered, generateReport sets the report window on a ResourceUsageHelper from the plot's start
 * and end dates, or lets the helper work them out. It then initializes the helper's cache before
 * handing off to the inherited report generation. generateRows walks the helper's assignment page
 * group by group and turns each usage entry into one row per detailed assignment, or into a single
 * row named after the group when there are none. MyElementTableModel fixes the eleven columns and
 * their types, and each TaskResourceUsageInfo row answers cell values by column name.
 */
package com.drarator.aurora.ui.plugins.spatial.actions;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotDisplay;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage;
import com.drarator.aurora.ui.view.reports.ElementBasedTabularReport;
import com.drarator.aurora.ui.view.reports.TaskReport;
import com.drarator.aurora.ui.view.reports.actions.ExportAction;
import com.drarator.aurora.ui.view.reports.actions.RendererAwareExportAction;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.ui.view.reports.PageBuilderHelper;
import com.drarator.boeing.ui.view.reports.ResourceUsageHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * Invokes a plot specific version of the generate TaskReport, since this plots forward calculates the resource
 * continuing in time until fully allocated to the next tasks until completion.
 */
public class GenerateTabularView extends TaskReport implements ActionListener {

    /**
     * Set by the field initializer, so it is already available when the constructor body builds
     * the helper with it and when the inner row classes look up elements.
     */
    SchedulingGuiDataModel _dataModel = GuiFacade.getGuiDataModel();
    SpatialPlotDisplay _client;
    protected ResourceUsageHelper _helper;

    public GenerateTabularView(SpatialPlotDisplay client) {
        super(false);
        this._client = client;
        // Detailed assignment tracking is turned on because generateRows splits each usage entry
        // into one row per detailed assignment; the page builder on the same data model supplies
        // the assignment page those rows come from.
        _helper = new ResourceUsageHelper(_dataModel, true);
        _helper.setTrackDetailedAssignments(true);
        _helper.setApplyDisplayCalendar(false);
        _helper.setPageBuilder(new PageBuilderHelper(_dataModel));
    }

    @Override
    protected ExportAction createExportAction(JTable table) {     
        return new RendererAwareExportAction(table.getModel(), table);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        generateReport();
    }

    public void generateReport() {
        // Both bounds come from the plot definition's "start date" and "end date" properties, and
        // they are used only when both are present, so a plot with just one date set still falls
        // back to calculateReportBounds.
        PlotDefinition plotDefinition = _client.getPlugin().getDisplayLogic().getPlotDefinition();
        ShaiCalendar plotStart = (ShaiCalendar) plotDefinition.getProperty("start date");
        ShaiCalendar plotEnd = (ShaiCalendar) plotDefinition.getProperty("end date");
        if (plotStart != null && plotEnd != null) {
            _helper.setReportStart(plotStart);
            _helper.setReportEnd(plotEnd);
        } else
            _helper.calculateReportBounds();

        // The cache is initialized only after the bounds are fixed, and both steps happen before
        // the inherited generateReport overload is called with null.
        _helper.initCache();
        generateReport(null);
    }

    @Override
    protected List<TaskElementRow> generateRows() {
        // A missing page and a page with no groups are handled the same way: a message asks the
        // user to add a resource, and null is returned instead of a list.
        AssignmentPage page = _helper.getPageBuilder().getAssignmentPage();
        List<AssignmentGroup> groups = page == null ? null : page.getGroups();
        if (groups == null || groups.isEmpty()) {
            JOptionPane.showMessageDialog(GuiFacade.getMainWindow(),
                    "No data available to display. Please add at least one resource to the plot.");
            return null;
        }
        List<TaskElementRow> convertedUsage = new LinkedList<TaskElementRow>();

        // Row count example: a group whose usage yields two entries, one with three detailed
        // assignments and one with none, adds four rows, three tied to their activities and one
        // showing the group name as its resource.
        for (AssignmentGroup group : groups) {
            List<ResourceUsageHelper.ResourceUsageInfo> resourceUsage = _helper.processResourceUsage(group);

            for (ResourceUsageHelper.ResourceUsageInfo info : resourceUsage) {
                List<ResourceAssignment> detailedAssignments = info.getDetailedAssignments();
                // Entries without detailed assignments still get a row, so their interval,
                // capacity and availability appear even when nothing was assigned.
                if (detailedAssignments == null || detailedAssignments.isEmpty()) {
                    convertedUsage.add(new TaskResourceUsageInfo(info, group.getName()));
                    continue;
                }

                for (ResourceAssignment assignment : detailedAssignments) {
                    convertedUsage.add(new TaskResourceUsageInfo(info, assignment));
                }
            }
        }
        // Rows keep group order, and within a group the order in which processResourceUsage
        // returned the entries.
        return convertedUsage;
    }

    @Override
    protected ElementBasedTabularReport<ActivityWrapper, TaskReport.TaskElementRow>.ElementTableModel createModel(
            List<TaskElementRow> rows) {
        // Supplies the fixed-column model below in place of the inherited one.
        return new MyElementTableModel(rows);
    }

    /**
     * One table row built from a usage entry and optionally tied to a single resource assignment;
     * the assignment, when present, determines the activity, its flow and the resource, while
     * timing, capacity and shift always come from the usage entry.
     */
    protected class TaskResourceUsageInfo extends TaskElementRow {
        ResourceUsageHelper.ResourceUsageInfo _rsrcUsage;
        ActivityWrapper _activity;
        FlowWrapper _flow;
        ResourceWrapper _resource;
        String _altRsrcName;
        ResourceAssignment _assignment;

        /*
         * Row without a resource assignment; the given name is shown as the resource
         */
        public TaskResourceUsageInfo(ResourceUsageHelper.ResourceUsageInfo rsrcUsage, String altRsrcName) {
            // With no element passed up and no assignment, the activity, flow and resource stay
            // null, so activity and flow lookups return null and the resource column falls back to
            // the given name.
            super(null);
            this._rsrcUsage = rsrcUsage;
            this._altRsrcName = altRsrcName;
        }
        
        public TaskResourceUsageInfo(ResourceUsageHelper.ResourceUsageInfo rsrcUsage, ResourceAssignment assignment) {
            // The element for the assignment's schedule id is both the row's base element and,
            // once cast, its activity, so that id must resolve to an ActivityWrapper or to null;
            // the flow is looked up only when the activity exists.
            super(_dataModel.getElement(assignment.getSchedId()));
            this._rsrcUsage = rsrcUsage;
            this._assignment = assignment;
            _activity = (ActivityWrapper) _dataModel.getElement(assignment.getSchedId());
            _resource = (ResourceWrapper) _dataModel.getElement(assignment.getResourceId());
            if (_activity != null)
                _flow = (FlowWrapper) _dataModel.getElement(_activity.getFlow());
        }

        public boolean hasActivity() {
            if (_activity != null)
                return true;
            return false;
        }

        /**
         * Both property lookups return null rather than failing when the row has no activity or
         * flow, which is the case for every row built with a group name.
         */
        public Object getActivityProperty(String propName) {
            if (_activity == null)
                return null;
            return _activity.getPropertyValue(propName);
        }

        public Object getFlowProperty(String propName) {
            if (_flow == null)
                return null;
            return _flow.getPropertyValue(propName);
        }

        /*
         * Returns the remaining quantity: final capacity minus the quantity used
         */
        protected double getQuantAvailable() {
            // Example: a final capacity of 10 with 4 used leaves 6; the result is not clamped, so
            // usage above capacity gives a negative number.
            return _rsrcUsage.getFinalCapacity() - _rsrcUsage.getUsed();
        }

        protected String getShiftName() {
            return _rsrcUsage.getShiftInfo();
        }

        protected String getResourceName() {
            if (_resource != null)
                return _resource.getName();
            return _altRsrcName;
        }

        @Override
        public String toString() {
            // Gives 0.0 for the quantity when the row has no assignment, whereas getValue returns
            // null for the same column.
            return getActivityProperty("name") + ", " + getResourceName() + ", " + _rsrcUsage.getInfoStart() + ", "
                    + _rsrcUsage.getInfoEnd() + ", "
                    + (_assignment == null ? 0.0 : _assignment.getQuantity().doubleValue()) + ", "
                    + _rsrcUsage.getFinalCapacity() + ", " + getQuantAvailable();
        }

        @Override
        public Object getValue(String propName) {
            // Dispatches on the column name; any name not matched below returns the string
            // "unknown" rather than null.
            if ("flow".equals(propName))
                return getFlowProperty("name");
            if ("IP Number".equals(propName))
                return getActivityProperty("IP Number");
            if ("name".equals(propName))
                return getActivityProperty("name");
            // Same fallback as getResourceName.
            if ("resource".equals(propName))
                return _resource == null ? _altRsrcName : _resource.getName();
            // Each date cell gets a new ShaiCalendar built from the usage entry's start or end.
            if ("start date".equals(propName))
                return new ShaiCalendar(_rsrcUsage.getInfoStart());
            if ("end date".equals(propName))
                return new ShaiCalendar(_rsrcUsage.getInfoEnd());
            if ("duration".equals(propName)){
                ShaiCalendar start = new ShaiCalendar(_rsrcUsage.getInfoStart()); 
                ShaiCalendar end =  new ShaiCalendar(_rsrcUsage.getInfoEnd());
                // Converted from milliseconds to whole minutes with rounding: 5,400,000 ms gives
                // 90, and 90,000 ms, which is 1.5 minutes, rounds to 2.
                long milliDiff = start.getMilliDifference(end);
                return (int) Math.round(milliDiff / 1000.0 / 60.0);
            } 
                
            if ("quant used".equals(propName))
                return _assignment == null ? null : _assignment.getQuantity();
            if ("capacity".equals(propName))
                return _rsrcUsage.getFinalCapacity();
            if ("quant avail".equals(propName))
                return getQuantAvailable();
            if ("shift".equals(propName))
                return getShiftName();
            
            return "unknown";
        }

    }

    /**
     * Table model with a fixed column set; the column names, the count and the classes are all
     * read from COLUMN_NAMES, so its order is the column order and its entries are the same
     * strings that getValue checks.
     */
    protected class MyElementTableModel
            extends ElementBasedTabularReport<ActivityWrapper, TaskReport.TaskElementRow>.ElementTableModel {

        private static final long serialVersionUID = 1L;
        private String[] COLUMN_NAMES = { "flow", "IP Number", "name", "resource", "start date", "end date",
                "duration", "quant used", "capacity", "quant avail", "shift" };

        protected MyElementTableModel(List<TaskElementRow> allRows) {
            super(allRows);

        }

        @Override
        public String getColumnName(int column) {
            return getColumnNames()[column];
        }

        @Override
        public int getColumnCount() {
            return getColumnNames().length;
        }

        public String[] getColumnNames() {
            return COLUMN_NAMES;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // No cell is ever editable.
            return false;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // The quantity columns are typed Double, the dates ShaiCalendar and the duration
            // Integer; every other column, including shift, is a String.
            String columnName = getColumnNames()[columnIndex];
            if (("quant used".equals(columnName) || "capacity".equals(columnName))
                    || "quant avail".equals(columnName)) {
                return Double.class;
            }

            if ("start date".equals(columnName) || "end date".equals(columnName)) {
                return ShaiCalendar.class;
            }

            if ("duration".equals(columnName)) {
                return Integer.class;
            }

            if ("shift".equals(columnName)) {
                return String.class;
            }

            return String.class;
        }

    }

}
