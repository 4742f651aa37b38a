package com.drarator.boeing.ui.view.reports;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage;
import com.drarator.aurora.ui.view.reports.ResourceReport;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Manpower through time: the reporting period is cut into slices of equal length, and for each
 * resource group of the selected resource page every slice shows, in hours, the usage, the
 * available capacity and their difference (the delta, positive for an overage).
 */
public class TimesliceManpowerReport extends ResourceReport
    {
    public static final String REPORT_NAME = "Timeslice Manpower";

    /** the slice value shown in the table */
    public static final String DELTA = "delta";
    public static final String USED_HOURS = "used hours";
    public static final String AVAILABLE_HOURS = "available hours";

    private static final String GROUP_COLUMN = "resource";
    /**
     * 3,600,000 ms per hour; times 24 this gives one day in milliseconds.
     */
    private static final double MILLIS_PER_HOUR = 3600000.0;

    protected SchedulingGuiDataModel _dataModel;
    protected ResourceUsageHelper _helper;
    /** Length of one slice in days; one week unless set. */
    protected double _sliceDurationDays = 7.0;
    /** The most slices a row is cut into, whatever the length of the reporting period. */
    protected int _maxSlices = 104;
    /** The slice starts of the latest run, which head the table's columns. */
    protected List<ShaiCalendar> _sliceStarts = new ArrayList<ShaiCalendar>();


    public TimesliceManpowerReport(SchedulingGuiDataModel dataModel, boolean subscribe)
        {
        super( subscribe );
        _dataModel = dataModel;
        _helper = new ResourceUsageHelper( dataModel, true );
        _helper.setPageBuilder( new PageBuilderHelper( dataModel ) );
        }


    @Override public String getReportName()
        {
        return REPORT_NAME;
        }


    @Override public Pair<String,String> getCommentary()
        {
        String shortComment = "Shows usage against capacity in hours, per time slice";
        String longComment = "For each resource group, the delta of a slice is the hours used minus the hours available in it;\n" +
            "a positive delta is an overage.";

        return new Pair<String,String>( shortComment, longComment );
        }


    public double getSliceDurationDays()
        {
        return _sliceDurationDays;
        }


    /**
     * There is no check here. A length that comes to zero or fewer milliseconds makes the next run
     * produce rows without slices.
     */
    public void setSliceDurationDays(double sliceDurationDays)
        {
        _sliceDurationDays = sliceDurationDays;
        }


    /**
     * One row per resource group of the selected page. Without a page, or without a schedule,
     * there are no rows and a warning says why.
     */
    @Override protected List<ResourceReport.ResourceElementRow> generateRows()
        {
        List<ResourceReport.ResourceElementRow> rows = new ArrayList<ResourceReport.ResourceElementRow>();
        // Warnings of an earlier run are dropped first, so only this run's reasons are shown.
        clearWarnings();

        AssignmentPage page = _helper.getPageBuilder().getAssignmentPage();
        if (page == null)
            {
            addWarning( "No resources selected for report generation." );
            return rows;
            }
        // The report needs existing bounds; only then are the start and end recalculated for this
        // run.
        if (_helper.getReportBounds() == null)
            {
            addWarning( "No scheduled information available for report generation." );
            return rows;
            }

        // This must come before getReportStart here and getReportEnd in generateSlices, which both
        // read the recalculated bounds.
        _helper.calculateReportBounds();
        ShaiCalendar firstSliceStart = _helper.getReportStart();

        // The capacity cache lives only for this run.
        _helper.initCache();
        // The finally block clears the cache even when processing a group throws.
        try
            {
            List<ShaiCalendar> sliceStarts = null;
            for (AssignmentGroup group : page.getGroups())
                {
                List<ResourceUsageHelper.ResourceUsageInfo> rsrcUsage = _helper.processResourceUsage( group );
                List<SlicePacket> slices = generateSlices( rsrcUsage, firstSliceStart, _sliceDurationDays, _maxSlices );
                // The headers are taken from the first group only. The slices depend only on the
                // first start, the length, the maximum and the report end, so every group gets the
                // same slice starts.
                if (sliceStarts == null)
                    {
                    sliceStarts = new ArrayList<ShaiCalendar>();
                    for (SlicePacket slice : slices)
                        sliceStarts.add( slice.getSliceStart() );
                    }

                List<GuiModelElementWrapper> elements = group.getElements();
                // A group without elements gets a null element; its row then answers only the
                // group name.
                GuiModelElementWrapper element = (elements == null || elements.isEmpty()) ? null : elements.get( 0 );
                rows.add( new SliceRow( element, group.getName(), slices ) );
                }
            // Without groups the list is empty and the table has only the group column.
            _sliceStarts = (sliceStarts == null) ? new ArrayList<ShaiCalendar>() : sliceStarts;
            }
        finally
            {
            _helper.clearCache();
            }

        return rows;
        }


    /**
     * Cuts the time from the first slice start to the end of the reporting period into slices of
     * the given length, at most maxSlices of them; the last slice may be cut short by the end of
     * the period.
     */
    protected List<SlicePacket> generateSlices(List<ResourceUsageHelper.ResourceUsageInfo> rsrcUsage, ShaiCalendar firstSliceStart, double sliceDurationDays, int maxSlices)
        {
        List<SlicePacket> slices = new ArrayList<SlicePacket>();
        // For example, 7 days gives 7 × 24 × 3,600,000 = 604,800,000 ms. A fractional part below
        // one millisecond is dropped.
        long sliceMillis = (long)(sliceDurationDays * 24 * MILLIS_PER_HOUR);
        if (firstSliceStart == null || sliceMillis <= 0)
            return slices;

        ShaiCalendar reportEnd = _helper.getReportEnd();
        // Without a report end, only maxSlices stops the loop.
        long periodEnd = (reportEnd == null) ? Long.MAX_VALUE : reportEnd.getTimeInMillis();
        long sliceStart = firstSliceStart.getTimeInMillis();
        // For example, a 20-day period with 7-day slices gives slices of 7, 7 and 6 days. Each
        // slice starts where the previous one ended, so there are no gaps.
        while (slices.size() < maxSlices && sliceStart < periodEnd)
            {
            long sliceEnd = Math.min( sliceStart + sliceMillis, periodEnd );

            List<ResourceUsageHelper.ResourceUsageInfo> sliceUsage = new ArrayList<ResourceUsageHelper.ResourceUsageInfo>();
            for (ResourceUsageHelper.ResourceUsageInfo info : rsrcUsage)
                {
                // The intervals are half-open, so a record that ends exactly at the slice start,
                // or starts exactly at its end, is left out.
                if (info.getInfoStart().getTime() < sliceEnd && info.getInfoEnd().getTime() > sliceStart)
                    sliceUsage.add( info );
                }

            slices.add( createSlicePacket( new ShaiCalendar( new Date( sliceStart ) ), new ShaiCalendar( new Date( sliceEnd ) ), sliceUsage ) );
            sliceStart = sliceEnd;
            }

        return slices;
        }


    protected SlicePacket createSlicePacket(ShaiCalendar sliceStart, ShaiCalendar sliceEnd, List<ResourceUsageHelper.ResourceUsageInfo> detailedUsage)
        {
        return new SlicePacket( sliceStart, sliceEnd, detailedUsage );
        }


    /**
     * Columns: the group, then one column per slice, headed by the slice start and showing the
     * slice's delta.
     */
    @Override protected ElementTableModel createModel(List<ResourceReport.ResourceElementRow> rows)
        {
        // This is a copy taken now, so the columns of this model stay as they are when a later run
        // replaces _sliceStarts.
        final List<ShaiCalendar> sliceStarts = new ArrayList<ShaiCalendar>( _sliceStarts );
        return new ElementTableModel( rows )
        {
            @Override protected Object getValue(ResourceReport.ResourceElementRow row, int columnIndex)
                {
                if (row == null)
                    return null;
                if (columnIndex == 0)
                    return row.getValue( GROUP_COLUMN );
                if (!(row instanceof SliceRow))
                    return null;
                // Column 1 shows slice 0. A row with fewer slices than there are columns shows
                // null.
                return ((SliceRow)row).getSliceValue( columnIndex - 1, DELTA );
                }


            @Override public String getColumnName(int column)
                {
                if (column == 0)
                    return GROUP_COLUMN;
                return sliceStarts.get( column - 1 ).standardFormatNoTime();
                }


            @Override public Class<?> getColumnClass(int columnIndex)
                {
                return columnIndex == 0 ? String.class : Double.class;
                }


            @Override public int getColumnCount()
                {
                return 1 + sliceStarts.size();
                }
        };
        }


    /**
     * The row of one resource group; its element is the group's first element, if any.
     */
    public class SliceRow extends ResourceReport.ResourceElementRow
        {
        protected final String _groupName;
        protected final List<SlicePacket> _slices;


        public SliceRow(GuiModelElementWrapper element, String groupName, List<SlicePacket> slices)
            {
            super( element );
            _groupName = groupName;
            _slices = slices;
            }


        /**
         * The group name is answered even without an element; every other property needs one.
         */
        @Override public Object getValue(String propertyName)
            {
            if (GROUP_COLUMN.equals( propertyName ))
                return _groupName;
            if (_element == null)
                return null;
            return super.getValue( propertyName );
            }


        public List<SlicePacket> getSlices()
            {
            return _slices;
            }


        /**
         * @return the value of the slice at the index; null past the last slice
         */
        public Double getSliceValue(int sliceIndex, String propName)
            {
            // An index outside the slices gives null rather than an exception.
            if (sliceIndex < 0 || sliceIndex >= _slices.size())
                return null;
            return _slices.get( sliceIndex ).getValue( propName );
            }
        }

    /**
     * The hours used and available within one slice, summed over the usage records that overlap
     * it (each counted for the overlapping part only).
     */
    public class SlicePacket
        {
        protected final ShaiCalendar _sliceStart;
        protected final ShaiCalendar _sliceEnd;
        protected double _usedHours = 0.0;
        protected double _availableHours = 0.0;
        /** used minus available hours; positive for an overage */
        protected double _delta = 0.0;


        public SlicePacket(ShaiCalendar sliceStart, ShaiCalendar sliceEnd, List<ResourceUsageHelper.ResourceUsageInfo> detailedUsage)
            {
            _sliceStart = sliceStart;
            _sliceEnd = sliceEnd;

            long start = sliceStart.getTimeInMillis();
            long end = sliceEnd.getTimeInMillis();
            for (ResourceUsageHelper.ResourceUsageInfo info : detailedUsage)
                {
                // Only the part of the record inside the slice counts. A record from 6:00 to 12:00
                // in a slice ending at 10:00 adds 4 hours.
                long overlapStart = Math.max( start, info.getInfoStart().getTime() );
                long overlapEnd = Math.min( end, info.getInfoEnd().getTime() );
                if (overlapEnd <= overlapStart)
                    continue;
                // For example, 10 overlapping hours with used 2 and capacity 3 add 20 used hours
                // and 30 available hours, a delta of -10.
                double hours = (overlapEnd - overlapStart) / MILLIS_PER_HOUR;
                _usedHours += info.getUsed() * hours;
                _availableHours += info.getFinalCapacity() * hours;
                }
            // The delta is computed once; the packet does not change after construction.
            _delta = _usedHours - _availableHours;
            }


        /**
         * @return the hours for "used hours", "available hours" or "delta"; null for other names
         */
        public Double getValue(String propName)
            {
            if (DELTA.equals( propName ))
                return _delta;
            if (USED_HOURS.equals( propName ))
                return _usedHours;
            if (AVAILABLE_HOURS.equals( propName ))
                return _availableHours;
            return null;
            }


        public ShaiCalendar getSliceStart()
            {
            return _sliceStart;
            }


        public ShaiCalendar getSliceEnd()
            {
            return _sliceEnd;
            }
        }
    }
