/*
 * Base for dates that also refresh when "DoneSendingScheduleInfo" arrives; that subscription is
 * added after the base ones and removed after theirs.
 */
package com.drarator.aurora.ui.view.globaldisplay;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;

public abstract class ScheduledDateProperty extends DateProperty
{
    
    @Override
    public void initialize(SchedulingGuiDataModel dataModel)
    {
        super.initialize(dataModel);
        GuiFacade.getDispatcher().subscribeToMessage("DoneSendingScheduleInfo", this);
    }
    
    @Override
    public void terminate()
    {
        super.terminate();
        GuiFacade.getDispatcher().unsubscribeToMessage(this, "DoneSendingScheduleInfo");
    }
    
}
