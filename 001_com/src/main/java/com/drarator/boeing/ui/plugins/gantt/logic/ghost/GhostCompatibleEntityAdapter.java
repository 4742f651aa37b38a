package com.drarator.boeing.ui.plugins.gantt.logic.ghost;

import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.ui.plugins.gantt.logic.GhostCompatibleEntityData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder of the data of one ghost bar (e.g. the span of one chunk of a master schedule in a
 * multirun result), from which a gantt ghost entity is built. It is kept with the run results, so
 * it is serializable.
 */
public class GhostCompatibleEntityAdapter implements GhostCompatibleEntityData, Serializable {

    /**
     * The data is kept with the run results, so its serialized form depends on this value.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Both dates are null until set.
     */
    private ShaiCalendar _startDate;
    private ShaiCalendar _endDate;
    /**
     * Final and never replaced, so filling the list returned by getInactiveDates fills this one.
     */
    private final List<ShaiCalendar> _inactiveDates = new ArrayList<ShaiCalendar>();

    @Override
    public ShaiCalendar getStartDate() {
        return _startDate;
    }

    public void setStartDate(ShaiCalendar startDate) {
        _startDate = startDate;
    }

    @Override
    public ShaiCalendar getEndDate() {
        return _endDate;
    }

    public void setEndDate(ShaiCalendar endDate) {
        _endDate = endDate;
    }

    /**
     * The days within the span on which the ghost is not active; the live list, empty unless
     * filled by the creator.
     */
    @Override
    public List<ShaiCalendar> getInactiveDates() {
        return _inactiveDates;
    }
}
