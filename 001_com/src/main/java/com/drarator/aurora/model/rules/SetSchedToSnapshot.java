/*
 * Restores the schedule data of activity instances from a named snapshot. fire brackets the work
 * with start and complete messages and walks every element of type "activity", skipping those that
 * are not instances. For each instance that has the snapshot, it copies the snapshot's dates,
 * inactive dates and resource assignments onto the activity through EditUtilities. A ShowMessage
 * then reports how many instances were restored, and DoneSendingScheduleInfo is sent last.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Snapshot;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.AttributeValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SetSchedToSnapshot extends SchedulingMessageRule {
    public static String TRIGGER_MSG = "SetSchedToSnapshotMsg";
    public static String TARGET_SNAPSHOT = "target snapshot";
    
    public static String START_MSG = "StartSetSchedToSnapshot";
    public static String COMPLETE_MSG = "CompleteSetSchedToSnapshot";
    
    public SetSchedToSnapshot() {
        super(TRIGGER_MSG);
    }

    @Override
    public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
        String targetSnapshot = (String) msg.getField(TARGET_SNAPSHOT);
        // A fixed snapshot name is used when the message names no target.
        if (targetSnapshot == null)
            targetSnapshot = "baseline_1516819140000";
        
        
        srah.sendAuroraMessage(new AuroraMessage(START_MSG));
        
        int numRestored = 0;
        int numActInstances = 0;
        List<ModelElement> activities = srah.getElementsOfType("activity");
        for (ModelElement activity : activities) {
            Boolean isInstance = (Boolean) activity.getPropertyValue("isInstance");
            // Only activities whose isInstance property is true are counted and restored; the rest
            // are skipped without being counted.
            if (!isInstance)
                continue;
            
            numActInstances++;
            if (restoreSnapshotData(srah, (Activity)activity, targetSnapshot))
                numRestored++;
        }

        AuroraMessage resultNotification = new AuroraMessage("ShowMessage");
        // With 3 restored of 5 instances the text reads "...for 3 of 5 activities."; the singular
        // "activity" is used only when exactly one instance exists.
        resultNotification.setField("message", "Updated schedule data based on snapshot for " + numRestored + " of " + numActInstances + ((numActInstances == 1) ? " activity" : " activities") + ".");
        srah.sendAuroraMessage(resultNotification);
        
        srah.sendAuroraMessage(new AuroraMessage(COMPLETE_MSG));
        srah.sendAuroraMessage(new AuroraMessage("DoneSendingScheduleInfo"));
    }

    /**
     * Returns false, leaving the activity untouched, when it has no snapshot map or no entry under
     * the target name; such activities still count toward the total in the summary.
     */
    protected boolean restoreSnapshotData(SchedulingRuleActionHandler srah,
            Activity activity, String targetSnapshot) throws DomainException {
        Map<String,Snapshot> snapshots = activity.getSnapshots();
        Snapshot snapshot = (snapshots == null) ? null : snapshots.get(targetSnapshot);
        if (snapshot == null)
            return false;
        
        String explanation = "restored from snapshot '" + targetSnapshot + "'";
        // All four schedule fields are overwritten together, plus an explanation naming the
        // snapshot, wrapped in a one-element mutable list.
        List<AttributeValue> edits = Arrays.asList(
            new AttributeValue("start date", snapshot.getStartDate()),
            new AttributeValue("end date", snapshot.getEndDate()),
            new AttributeValue("inactive dates", snapshot.getInactiveDates()),
            new AttributeValue("resource assignments", snapshot.getResourceAssignments()),
            new AttributeValue("explanation", new ArrayList<String>(Arrays.asList(explanation)))
        );
        EditUtilities.editActivity(srah, activity.getId(), edits);
        return true;
    }
    
}
