/*
 * Manual schedule edit action that pins or unpins an activity date; pinning copies the element's
 * current start or end date into the manual edits, and unpinning clears both manual dates.
 */
package com.drarator.aurora.ui.plugins.spatial.actions;

import com.drarator.aurora.model.elements.properties.ManualSchedEdits;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.ShaiCalendar;

public class SetDatePinStatus extends ManualSchedEditAction {
    boolean _isStartDate;

    public  SetDatePinStatus(GuiModelElementWrapper element, boolean pin, boolean isStartDate, 
            ManualSchedEdits schedEditSource) {
        // The label follows the flags; for example, pin false with isStartDate true gives "Unpin
        // Start Date".
        super(element, pin, (pin ? "Pin " : "Unpin ") + (isStartDate ? "Start" : "End") + " Date", schedEditSource);
        _isStartDate = isStartDate;
    }

    @Override
    protected void makePinEdits(ManualSchedEdits edit) {

        if (_isStartDate)
            edit.setManualStartDate((ShaiCalendar) _element
                    .getPropertyValue("start date"));
        else
            edit.setManualEndDate((ShaiCalendar) _element
                    .getPropertyValue("end date"));

    }

    @Override
    protected void makeUnpinEdits(ManualSchedEdits edit) {
        // Both dates are cleared, whichever one this action was built for.
        edit.setManualStartDate(null);
        edit.setManualEndDate(null);
        
    }

    
}
