package com.drarator.boeing.ui.view.reports;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage;

import java.awt.Component;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A report of the utilization of each resource group of the page: the load (used resource
 * time over available resource time in the report period) and the peak (the highest usage over
 * capacity of any interval). Both are kept as fractions (0.85) and shown as percentages.
 */
public class UtilizationPercentageReport extends ResourceUsageReport
{
    public static final String UTILIZATION_PERC_REPORT_NAME = "Utilization Percentage";

    /**
     * The names and classes line up by index. Columns 1 and 2 hold fractions and get the
     * percentage renderer below.
     */
    private static final Object[] COLUMN_NAMES = new Object[] { "resource", "load", "peak" };
    private static final Class<?>[] COLUMN_CLASSES = new Class<?>[] { String.class, Double.class, Double.class };

    public UtilizationPercentageReport(SchedulingGuiDataModel dataModel)
    {
        super(dataModel);
    }

    public UtilizationPercentageReport(SchedulingGuiDataModel dataModel, boolean subscribe)
    {
        super(dataModel, subscribe);
    }

    public UtilizationPercentageReport(SchedulingGuiDataModel dataModel, boolean subscribe, PageBuilderHelper pageBuilder)
    {
        super(dataModel, subscribe, pageBuilder);
    }

    @Override
    public String getReportName()
    {
        return UTILIZATION_PERC_REPORT_NAME;
    }

    /**
     * Shows one row per resource group; nothing is shown when generation was refused.
     */
    @Override
    protected boolean performUpdateReportAction(boolean aboutToShowDialog)
    {
        Map<String, UtilizationPacket> reportInfo = getReportData(_reportPage);
        // null means the user declined; nothing is shown, and false is returned.
        if (reportInfo == null)
        {
            return false;
        }
        // The rows follow the TreeMap order, i.e. they are sorted by group name.
        Object[][] rows = new Object[reportInfo.size()][];
        int row = 0;
        for (Map.Entry<String, UtilizationPacket> entry : reportInfo.entrySet())
        {
            UtilizationPacket packet = entry.getValue();
            rows[row++] = new Object[] { entry.getKey(), packet.getUtilizationPercentage(), packet.getUtilizationPeak() };
        }
        JTable table = getTable(rows, COLUMN_NAMES, COLUMN_CLASSES);
        PercentageCellRenderer percentageRenderer = new PercentageCellRenderer();
        // The indexes 1 and 2 must stay on load and peak as placed in each row above.
        table.getColumnModel().getColumn(1).setCellRenderer(percentageRenderer);
        table.getColumnModel().getColumn(2).setCellRenderer(percentageRenderer);
        setReportContent(getTablePane(table));
        return true;
    }

    /**
     * The utilization of each group of the page, by group name. Empty for a null page; null when
     * the user declined to report on too many groups.
     */
    protected Map<String, UtilizationPacket> getReportData(AssignmentPage page)
    {
        // A TreeMap keeps the groups sorted by name. Groups of the same name share one entry, and
        // the last one wins.
        Map<String, UtilizationPacket> reportInfo = new TreeMap<String, UtilizationPacket>();
        if (page == null)
        {
            return reportInfo;
        }
        List<AssignmentGroup> groups = page.getGroups();
        // The check may ask the user. Its refusal is reported as null, so callers can tell it from
        // an empty page.
        if (!continueReportGeneration(groups))
        {
            return null;
        }
        _helper.checkBoundsDisagreement();
        for (AssignmentGroup group : groups)
        {
            List<ResourceUsageHelper.ResourceUsageInfo> rsrcUsage = _helper.processResourceUsage(group);
            // A group whose usage is null is left out of the result.
            if (rsrcUsage != null)
            {
                reportInfo.put(group.getName(), new UtilizationPacket(rsrcUsage));
            }
        }
        return reportInfo;
    }

    /**
     * The load (as a fraction) of every resource group of the current page, computed over the
     * default report period; groups without available time are left out.
     */
    public Map<String, Double> getPercentUtilization()
    {
        // This replaces _reportPage with the current page and recalculates the bounds before
        // reading the data. A later performUpdateReportAction therefore uses this page.
        _reportPage = _helper.getPageBuilder().getAssignmentPage();
        _helper.calculateReportBounds();
        Map<String, Double> utilization = new TreeMap<String, Double>();
        Map<String, UtilizationPacket> reportInfo = getReportData(_reportPage);
        if (reportInfo != null)
        {
            for (Map.Entry<String, UtilizationPacket> entry : reportInfo.entrySet())
            {
                Double load = entry.getValue().getUtilizationPercentage();
                // Groups with no available time have a null load and are dropped.
                if (load != null)
                {
                    utilization.put(entry.getKey(), load);
                }
            }
        }
        return utilization;
    }

    /**
     * Load and peak of one resource group, from its usage intervals.
     */
    public static class UtilizationPacket
    {
        private final Double _load;
        private final Double _peak;

        /**
         * The load weighs each interval by its length; intervals without capacity count for the
         * load only with their usage, and are left out of the peak.
         */
        public UtilizationPacket(List<ResourceUsageHelper.ResourceUsageInfo> usageInfo)
        {
            double usedTime = 0;
            double availableTime = 0;
            Double peak = null;
            for (ResourceUsageHelper.ResourceUsageInfo info : usageInfo)
            {
                // Durations are in milliseconds; the unit cancels out in the load ratio.
                double duration = info.getInfoEnd().getTime() - info.getInfoStart().getTime();
                usedTime += info.getUsed() * duration;
                availableTime += info.getFinalCapacity() * duration;
                // For example, 2 h with used 3 and capacity 4, plus 1 h with used 2 and capacity
                // 0, give used 8 and available 8, a load of 1.0. The peak is 0.75, from the first
                // interval only.
                if (info.getFinalCapacity() > 0)
                {
                    double usage = info.getUsed() / info.getFinalCapacity();
                    peak = (peak == null) ? usage : Math.max(peak, usage);
                }
            }
            // Without any capacity the load is null instead of a division by zero.
            _load = availableTime > 0 ? usedTime / availableTime : null;
            _peak = peak;
        }

        /**
         * The load as a fraction; null when no capacity was available in the report period.
         */
        public Double getUtilizationPercentage()
        {
            return _load;
        }

        /**
         * The peak as a fraction; null when no interval had capacity.
         */
        public Double getUtilizationPeak()
        {
            return _peak;
        }
    }

    /**
     * Shows a fraction as a percentage with one decimal (0.853 as 85.3%), right aligned; null
     * shows as empty.
     */
    public static class PercentageCellRenderer extends DefaultTableCellRenderer
    {
        private static final long serialVersionUID = 1L;
        private final DecimalFormat _format = new DecimalFormat("0.0%");

        public PercentageCellRenderer()
        {
            setHorizontalAlignment(SwingConstants.RIGHT);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column)
        {
            // The superclass call supplies the selection colors and the border. The text is then
            // replaced, and a value that is not a Number shows as empty.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            setText(value instanceof Number ? _format.format(((Number)value).doubleValue()) : "");
            return this;
        }
    }
}
