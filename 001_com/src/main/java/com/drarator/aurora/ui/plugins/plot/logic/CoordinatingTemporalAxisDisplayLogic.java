/*
 * Axis display logic that takes division positions, sizes and dividers from one
 * TemporalAxisDisplayLogic and label text from another. Each index move is made on the division
 * source, after which both the label source and this object copy its date info, keeping all three
 * on the same date. Division queries are delegated to the division source and label queries to the
 * label source.
 */
package com.drarator.aurora.ui.plugins.plot.logic;

import com.drarator.aurora.util.Duration;

import java.util.Date;

/**
 * Uses the intervals and divisions from one logic but recalculates the labels based
 * on another.
 */
public class CoordinatingTemporalAxisDisplayLogic extends TemporalAxisDisplayLogic {

    protected TemporalAxisDisplayLogic _divisionSource;
    protected TemporalAxisDisplayLogic _labelSource;

    public CoordinatingTemporalAxisDisplayLogic(
            TemporalAxisLogic logic,
            TemporalAxisDisplayLogic divisionSource,
            TemporalAxisDisplayLogic labelSource) {
        super(logic);
        _divisionSource = divisionSource;
        _labelSource = labelSource;
    }

    @Override
    public MajorDateChangeAnalyzer createDefaultDateChangeAnalyzer() {
        // Reuses the division source's existing analyzer so both logics judge major date changes
        // alike; a new one is built only when none is set.
        if(_divisionSource._dateChangeAnalyzer != null) {
            return _divisionSource._dateChangeAnalyzer;
        } else {
            return (_divisionSource.createDefaultDateChangeAnalyzer());
        }
    }

    public void setDivisionSource(TemporalAxisDisplayLogic divisionSource) {
        _divisionSource = divisionSource;
    }

    public TemporalAxisDisplayLogic getDivisionSource() {
        return _divisionSource;
    }

    /**
     * Division spacing limits come from the division source so divisions here match it.
     */
    @Override
    protected Duration getDivisionUpperBound() {
        return _divisionSource.getDivisionUpperBound();
    }

    @Override
    public int getDivisionSize() {
        return _divisionSource.getDivisionSize();
    }

    @Override
    public void setIndex(int positionPixels) {
        // The division source must move first, because the label source and this object copy their
        // date info from it in the next two calls.
        _divisionSource.setIndex(positionPixels);
        //set the label dates to the division date
        _labelSource.setDateInfo(_divisionSource);
        super.setDateInfo(_divisionSource);
    }

    @Override
    public void incrementIndex() {
        _divisionSource.incrementIndex();
        _labelSource.setDateInfo(_divisionSource);
        super.setDateInfo(_divisionSource);
    }

    @Override
    public int getNextDivision() {
        // Saves the division source's date so it can be restored after the lookup; without the
        // restore, its position would be left at the label source's date.
        Date stdDate = _divisionSource.getCurrentDate();
        //temporarily move the division source to the label source's current date
        _divisionSource.setCurrentDate(_labelSource.getCurrentDate());

        int nextDivision = _divisionSource.getNextDivision();

        //restore the division source's date
        _divisionSource.setCurrentDate(stdDate);
        return nextDivision;
    }


    @Override
    public String getDivisionLabel() {
        return _labelSource.getDivisionLabel();
    }

    @Override
    public String getLabel(Date d) {
        return _labelSource.getLabel(d);
    }

    @Override
    public Object getNextLabelObject() {
        // Builds the label from the label source's current date, which setIndex and incrementIndex
        // keep in step with the division source.
        return getLabel(_labelSource.getCurrentDate());
    }
    @Override
    public int getCharCount() {
        return _labelSource.getCharCount();
    }



    ///////////////////////////////////////////////////////////////////////////////////////
    //                              DIVISION_SOURCE METHODS                              //
    ///////////////////////////////////////////////////////////////////////////////////////

    public AxisDisplayLogic.AxisDivider getNextDivider() {
        return _divisionSource.getNextDivider();
    }


    public boolean hasNextDivision() {
        return _divisionSource.hasNextDivision();
    }

    public boolean hasNextLabel() {
        return _divisionSource.hasNextLabel();
    }

    public Date incrementDate(Date date) {
        // Uses the division source's caching variant of the date increment.
        return _divisionSource.incrementDateWithCaching(date);
    }


    public Date roundDownDate(Date date) {
        return _divisionSource.roundDownDate(date);
    }


    public boolean isMajorDateChange(Date prev, Date curr) {
        return _divisionSource.isMajorDateChange(prev, curr);
    }


    public TimeGranularity getTimeGranularity() {
        return _divisionSource.getTimeGranularity();
    }

}
