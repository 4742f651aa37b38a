/*
 * Shows the data model's global "now" value under the name "Current Time". Besides the base load
 * and new messages it subscribes to "GlobalValueChanged", and terminate removes that extra
 * subscription after the base ones.
 */
package com.drarator.aurora.ui.view.globaldisplay;

import com.google.common.base.Objects;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.util.ShaiCalendar;

public class NowProperty extends DateProperty
{
    @Override
    public void initialize(SchedulingGuiDataModel dataModel)
    {
        super.initialize(dataModel);
        GuiFacade.getDispatcher().subscribeToMessage("GlobalValueChanged", this);
    }
    
    @Override
    public void terminate()
    {
        super.terminate();
        GuiFacade.getDispatcher().unsubscribeToMessage(this, "GlobalValueChanged");
    }

    @Override
    protected void updateDate()
    {
        // The value is cast to ShaiCalendar; a null value clears the flag, which blanks the label.
        ShaiCalendar now = (ShaiCalendar) _dataModel.getGlobalValue("now");
        if (now == null)
        {
            _validDate = false;
        }
        else
        {
            _validDate = true;
            _date = now.getTime();
        }
    }
    
    @Override
    protected boolean shouldUpdate(AuroraMessage msg)
    {
        // A "SetGlobalValue" message updates only when its "prop" field is "now"; Objects.equal
        // returns false for a null field. Every other message updates.
        if ("SetGlobalValue".equals(msg.getMsgName()))
        {
            String propName = (String) msg.getField("prop");
            return Objects.equal(propName, "now");
        }
        return true;
    }
    
    @Override
    public String getPropertyName()
    {
        return "Current Time";
    }
    
}
