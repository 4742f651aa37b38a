/*
 * Extends the base global-value handler so that changes to some global properties trigger extra
 * work. setGlobalValue lets the superclass store the value and, only when that call returns true,
 * picks an action by property name. These actions are a baseline snapshot when the file is
 * approved, new schedule settings for a new scheduling mode, and re-applied actual starts and
 * durations for a new in-work pin policy. An open-delay-estimates change re-applies durations for
 * delayed jobs, and a scale-factor change recalculates job durations. Several actions publish new
 * "scheduleSettings" by sending a SetGlobalValue rule message rather than writing the global
 * directly.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.DelayInformation;
import com.drarator.boeing.ui.view.preferences.BoeingScheduleSettings;
import com.drarator.boeing.ui.view.preferences.BoeingStableScheduleSettings;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Handles messages to set the value of global properties.
 * <br>
 * 
 */
public class SetGlobalValue extends com.drarator.aurora.model.rules.SetGlobalValue 
{
	
	public static boolean IS_SCHEDULE_STALE = false;

	/**
	 * (overridden to allow additional global properties to be dealt with)
	 */
	protected boolean setGlobalValue(String globalName, Object propVal, SchedulingRuleActionHandler srah) throws DomainException
	{
		srah.getGlobal(globalName);
		
		boolean changed = super.setGlobalValue(globalName, propVal, srah);
		// When the superclass returns false, none of the follow-up actions below run.
		if (!changed)
			return changed;

		if ("file status".equals(globalName)) {
			setStatusActions((String)propVal, srah);
		} else if ("file type".equals(globalName)) { 
			setTypeActions((String)propVal, srah);
		}else if ("scheduling mode".equals(globalName)) {
			handleSchedModeChange((String)propVal, srah);
		} else if ("in work pin policy".equals(globalName)) {
                    handleInWorkPinPolicyChanged(srah, (String) propVal);
                } else if ("open delay estimates".equals(globalName)) {
                    handleOpenDelayEstimatesChange(srah);
                } else if ("duration scale factor".equals(globalName)) {
                    recalculateJobDurations(srah);
                }
                
		return changed;
	}

        private void handleInWorkPinPolicyChanged(SchedulingRuleActionHandler srah, String pinSetting) throws DomainException {
            boolean pinInWorkAtStart = "pin in-work jobs to actual start".equals(pinSetting);
            // The policy is stored on EditActivity before any job is edited, so the edits below
            // can see the new setting.
            EditActivity.setPinInWorkAtStart(pinInWorkAtStart);
            List<ModelElement> acts = srah.getElementsOfType("activity");
            for (ModelElement act : acts) {
                Boolean isInstance = act.getPropertyValue("isInstance", Boolean.FALSE);
                // Only jobs that are in work are replayed: they must be instances with an actual
                // start and no actual end, and a missing isInstance counts as false.
                if (!isInstance)
                    continue;
                ShaiCalendar actualEnd = act.getPropertyValue("actual end", null);
                if (actualEnd != null)
                    continue;
                ShaiCalendar actualStart = act.getPropertyValue("actual start", null);
                if (actualStart == null)
                    continue;
                // The property is cleared on the element before the edit, so the edit moves actual
                // start from null to the saved value instead of setting it to the value it already
                // holds.
                act.setProperty("actual start", null);
                EditUtilities.editActivity(srah, act.getId(),
                        "actual start", actualStart);
                // reset duration
                srah.sendRuleMessage("ResetSchedDuration",
                        new AttributeValue(ResetSchedDuration.ID_PROP, act.getId()));
            }
            // update durations
            srah.sendRuleMessage("UpdateActiveDurations");
            // save settings
            BoeingScheduleSettings scheduleSettings = 
                (BoeingScheduleSettings) srah.getGlobal(
                    "scheduleSettings");
            // The updated copy is sent back as the "scheduleSettings" global; that property name
            // matches none of the branches in setGlobalValue.
            scheduleSettings = createScheduleSettings(scheduleSettings);
            scheduleSettings.updateFixedOrderMethods(pinInWorkAtStart);
            AttributeValue[] fields = new AttributeValue[] {
                    new AttributeValue("prop", "scheduleSettings")
                    , new AttributeValue("value", scheduleSettings) };
            srah.sendRuleMessage("SetGlobalValue", fields);
        }
	
        protected BoeingScheduleSettings createScheduleSettings(BoeingScheduleSettings scheduleSettings) {
            // Builds a new settings object from the current one through the copy constructor, so
            // the caller edits the new object.
            return new BoeingScheduleSettings(scheduleSettings);
        }
        
        private void handleOpenDelayEstimatesChange(SchedulingRuleActionHandler srah) throws DomainException {
            List<Identifier> activityIds = srah.getActivityInstances();
            
            // re-apply days duration for all jobs that have delays
            for (Identifier activityId : activityIds) {
                List<DelayInformation> delays = srah.getPropertyValueMultiple(activityId,
                        "delays", false);
                if (delays != null && delays.size() > 0 ){
                    Double currDuration = (Double) srah.getPropertyValueSingle(activityId, "days duration");
                    // Writing -1.0 and then editing the saved value back means the edit always
                    // goes from a value other than the current one, so each delayed job's duration
                    // is applied again. Jobs with no delays are skipped.
                    srah.setProperty(activityId, "days duration", Double.valueOf(-1.0), false);
                    EditUtilities.editActivity(srah, activityId,
                                    "days duration", currDuration);
                }
            }
        }
	
	protected void handleSchedModeChange(String status, SchedulingRuleActionHandler srah) throws DomainException {
		BoeingScheduleSettings settings = createScheduleSettings(status);
		// A fresh settings object for the new mode replaces the previous one; "stable" gives
		// BoeingStableScheduleSettings, and any other mode, including null, gives the base class.
		settings.init(null);
		AttributeValue[] fields = new AttributeValue[] {
		        new AttributeValue("prop", "scheduleSettings")
		        , new AttributeValue("value", settings) };
		srah.sendRuleMessage("SetGlobalValue", fields);		
	}
	
	protected BoeingScheduleSettings createScheduleSettings(String status) {
		if ("stable".equals(status))
			return new BoeingStableScheduleSettings();
		return new BoeingScheduleSettings();
	}
	
	protected void setTypeActions(String type, SchedulingRuleActionHandler srah) 
	{
		// nothing now
	}
	
	protected void setStatusActions(String status, SchedulingRuleActionHandler srah) throws DomainException 
	{
		// Only the "approved" status causes a snapshot; other status values do nothing here.
		if ("approved".equals(status))
			saveSnapshot(srah);
	}
	
	/**
	 * Requests a schedule snapshot, with a name generated from the current date.
	 */
	protected void saveSnapshot(SchedulingRuleActionHandler srah) throws DomainException 
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("name", generateSnapshotName());
		params.put("date", new ShaiCalendar());
		srah.sendRuleMessage("AddSchedSnapshot", params);
	}
	
	/**
	 * Creates a name string for a saved snapshot representing the date.
	 * @return The name of the snapshot that would be saved were it saved right now.
	 */
	protected String generateSnapshotName() {
		ShaiCalendar now = new ShaiCalendar();
		// Calendar.MONTH counts from 0, hence the added 1; parts are not zero-padded, so the name
		// has the form "Baseline M/D/YYYY".
		String dayString = new StringBuilder().append(1 + now.get(Calendar.MONTH)).append("/").append(now.get(Calendar.DAY_OF_MONTH)).append("/").append(now.get(Calendar.YEAR)).toString();
		return new StringBuilder().append("Baseline ").append(dayString).toString();
	}
        
        protected void recalculateJobDurations(SchedulingRuleActionHandler srah) 
                throws DomainException {
            // The helper is created on first use and reused on later calls.
            if (_helper == null) {
                _helper = new EditActivity();
            }
            Double scaleFactor = (Double) srah.getGlobal("duration scale factor");
            if (scaleFactor == null) {
                // A missing scale factor is treated as 1.0.
                scaleFactor = 1.0;
            }
            List<ModelElement> allActs = srah.getElementsOfType("activity");
            for (ModelElement act : allActs) {
                Boolean isInstance = (Boolean) act.getPropertyValue("isInstance");
                // Only elements whose isInstance is true are recalculated; null or false are
                // skipped.
                if (isInstance != null && isInstance) {
                    _helper.propagateActiveDurationToScheduleDuration(srah, 
                            act.getId(), scaleFactor);
                }
            }
        }
        
        /**
         * Held between calls by recalculateJobDurations.
         */
        EditActivity _helper = null;
}
