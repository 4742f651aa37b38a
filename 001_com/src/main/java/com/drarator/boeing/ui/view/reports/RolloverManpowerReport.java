/*
 * Turns the timeslice manpower report into a cumulative one. After the base class slices the
 * usage, each slice carries forward the positive overage from the slice before it.
 * createSlicePacket supplies CumulativeSlicePacket instances, which generateSlices casts to while
 * walking the slices in list order. getValue reports each slice's own delta plus the carried
 * amount under the "delta" property.
 */
package com.drarator.boeing.ui.view.reports;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.reports.ResourceReport;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.List;

public class RolloverManpowerReport extends TimesliceManpowerReport
    {
    public static final String REPORT_NAME = "Cumulative Overage";


    public RolloverManpowerReport(SchedulingGuiDataModel dataModel, boolean subscribe)
        {
        super( dataModel, subscribe );
        }


    @Override public String getReportName()
        {
        return REPORT_NAME;
        }


    @Override public Pair<String,String> getCommentary()
        {
        String shortComment = "Shows cumulative overage in hours through time";
        String longComment =
            "Shows cumulative overage in hours through time.\n" + "Overages roll over from the previous slice to the next slice (summing the overage from the previous slice with the delta of the current slice).";

        return new Pair<String,String>( shortComment, longComment );
        }


    @Override protected List<ResourceReport.ResourceElementRow> generateRows()
        {
        List<ResourceReport.ResourceElementRow> rows = super.generateRows();

        return rows;
        }


    /**
     * Walks forward so each previous slice's carry is final before it is used. The casts require
     * every slice to be a CumulativeSlicePacket, which createSlicePacket provides. With deltas 5,
     * -2, -8, 4, the carries are 0, 5, 3, 0 and the reported deltas are 5, 3, -5, 4.
     */
    @Override protected List<SlicePacket> generateSlices(List<ResourceUsageHelper.ResourceUsageInfo> rsrcUsage, ShaiCalendar firstSliceStart, double sliceDurationDays, int maxSlices)
        {
        List<SlicePacket> slices = super.generateSlices( rsrcUsage, firstSliceStart, sliceDurationDays, maxSlices );

        SlicePacket prevSlice = null;
        for (SlicePacket slice : slices)
            {
            if (prevSlice != null)
                ((CumulativeSlicePacket)slice).calculateRolloverFromPrev( (CumulativeSlicePacket)prevSlice );
            prevSlice = slice;
            }

        return slices;
        }


    @Override protected SlicePacket createSlicePacket(ShaiCalendar sliceStart, ShaiCalendar sliceEnd, List<ResourceUsageHelper.ResourceUsageInfo> detailedUsage)
        {
        return new CumulativeSlicePacket( sliceStart, sliceEnd, detailedUsage );
        }


    public class CumulativeSlicePacket extends SlicePacket
        {
        double _cumulativeRollover = 0.0;


        public CumulativeSlicePacket(ShaiCalendar sliceStart, ShaiCalendar sliceEnd, List<ResourceUsageHelper.ResourceUsageInfo> detailedUsage)
            {
            super( sliceStart, sliceEnd, detailedUsage );
            }


        /**
         * The carry is the previous carry plus the previous slice's own delta; a zero or negative
         * sum leaves this slice's carry at 0, so a deficit never reduces later slices.
         */
        protected void calculateRolloverFromPrev(CumulativeSlicePacket prev)
            {
            double rolloverFromPrev = prev._cumulativeRollover + prev._delta;

            if (rolloverFromPrev > 0)
                _cumulativeRollover = rolloverFromPrev;
            }


        /**
         * Only "delta" includes the carry; every other property comes from the base slice
         * unchanged.
         */
        @Override public Double getValue(String propName)
            {
            if ("delta".equals( propName ))
                return _delta + _cumulativeRollover;

            return super.getValue( propName );
            }


        public double getCumulativeRollover()
            {
            return _cumulativeRollover;
            }
        }
    }
