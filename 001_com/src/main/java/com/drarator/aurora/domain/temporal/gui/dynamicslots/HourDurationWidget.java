package com.drarator.aurora.domain.temporal.gui.dynamicslots;

import com.drarator.aurora.ui.view.dynamicslots.DurationWidget;

/**
 * Duration widget which gives time for nulls/unknowns as hours.
 */
public class HourDurationWidget extends DurationWidget{
    private static final long serialVersionUID = 1L;
    public HourDurationWidget()
    {
        // The inherited values are scaled by 24 here, so this widget gives them in hours.
        _unknownValue *= 24;
        _nullValue *= 24;
    }
}
