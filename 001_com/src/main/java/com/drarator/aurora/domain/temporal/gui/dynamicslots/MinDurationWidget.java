package com.drarator.aurora.domain.temporal.gui.dynamicslots;

import com.drarator.aurora.ui.view.dynamicslots.DurationWidget;

/**
 * Duration widget which gives time for nulls/unknowns as minutes.
 */
public class MinDurationWidget extends DurationWidget{
    private static final long serialVersionUID = 1L;
    public MinDurationWidget()
    {
        // The inherited values are scaled by 1440 (24 times 60) here, so this widget gives them in
        // minutes.
        _unknownValue *= 1440;
        _nullValue *= 1440;
    }
}
