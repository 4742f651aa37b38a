/*
 * Extends the schedule request with the list of priority methods from the data model's schedule
 * settings. When those settings are of the imported settings subclass, a time-now parameter is
 * stored on them first. That value comes from the model's now global, or falls back to the start
 * of the current month.
 */
package com.drarator.aurora.ui.view.actions;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.preferences.ScheduleSettings;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.view.preferences.BoeingScheduleSettings;

public class PrioritizedScheduleAction extends ScheduleAction {
	

        
	public PrioritizedScheduleAction(SchedulingGuiDataModel dataModel, boolean scheduleAllFlows, boolean showGui){
		super(dataModel, scheduleAllFlows, showGui);
	}

	
	@Override
    public AuroraMessage createScheduleMsg(Identifier[] selectedFlowIds, int scheduleMode, final boolean suppressReports) {
        ScheduleSettings schedSettings = _dataModel.getScheduleSettings(); 
		if ( schedSettings instanceof BoeingScheduleSettings)
		{
			ShaiCalendar timeNow = (ShaiCalendar) GuiFacade.getGuiDataModel().getGlobal("now");
			if (timeNow == null){ //default to start of curr. month
			    timeNow = ShaiCalendar.getStartOfCurrentMonth();
			}
			schedSettings.setParameter("time now", timeNow);
		}
        AuroraMessage message = super.createScheduleMsg(selectedFlowIds, scheduleMode, suppressReports);
        // With no settings in the model, a fresh instance of that subclass supplies the priority
        // methods, so the prioritizers field is always set.
        if (  schedSettings == null){
            schedSettings = new BoeingScheduleSettings();
        }

        message.setField("prioritizers", schedSettings.getAllPriorityMethods());
        return message;
    }
	
}
