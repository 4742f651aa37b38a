/*
 * Clears manual scheduling edits on every activity instance according to the operation named in
 * the message, then forwards an optional follow-on message. For each activity that has edits, the
 * chosen policy gives a new edit value: none at all, or a clone with its dates or its assignment
 * edits removed. ManualEditProcessor turns that value into a job scheduling basis, which
 * EditUtilities writes as the "manual sched edits" property.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.properties.JobSchedBasis;
import com.drarator.aurora.model.elements.properties.ManualSchedEdits;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

public class ManageManualEdits extends SchedulingMessageRule{

    public static final String MANAGE_MANUAL_EDITS = "ManageManualEditsMsg";
    public static final String FOLLOW_ON_MSG_PARAM = "follow-on message";
    public static final String MANUAL_EDIT_CHANGE_OPERATION_PARAM = "operation";
    public static final String CLEAR_EDITS = "Clear all manual edits, reschedule";
    public static final String CLEAR_TEMPORAL_EDITS = "Clear all manual temporal edits, reschedule";
    public static final String CLEAR_RSRC_EDITS = "Clear all manual resource edits, reschedule";

    public static final String[] SUPPORTED_OPERATIONS = new String[] {
            CLEAR_EDITS,
            CLEAR_TEMPORAL_EDITS,
            CLEAR_RSRC_EDITS
    };

    public ManageManualEdits() {
            super(MANAGE_MANUAL_EDITS);
        }

    @Override
    public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
        String command = (String) msg.getField(MANUAL_EDIT_CHANGE_OPERATION_PARAM);
        // The follow-on message is sent only after every activity has been processed, so it sees
        // the cleared edits.
        clearManualEdits(srah, command);
        AuroraMessage followOnMsg = (AuroraMessage)msg.getField(FOLLOW_ON_MSG_PARAM);
        if (followOnMsg != null){
            srah.sendAuroraMessage(followOnMsg);
        }
    }

    protected void clearManualEdits(SchedulingRuleActionHandler srah, String policy) throws DomainException {
        // An unknown or null operation leaves all three flags false, so each activity with edits
        // gets an unchanged clone, which is still written back.
        boolean clearAll = CLEAR_EDITS.equals(policy);
        boolean clearTemporal = CLEAR_TEMPORAL_EDITS.equals(policy);
        boolean clearRsrc = CLEAR_RSRC_EDITS.equals(policy);
        List<Identifier> actIds = srah.getActivityInstances();
        for (Identifier actId : actIds){
            ManualSchedEdits manualEdits = EditUtilities.getManualEdits(srah, actId);
            // Activities without manual edits are left alone.
            if (manualEdits == null){
                continue;
            }
            ManualSchedEdits newValue = null;
            if (clearAll){
                newValue = null;
            }
            else {
                // Changes are made to a clone rather than to the stored edits object.
                newValue = manualEdits.clone();
                if (clearTemporal){
                    newValue.setManualStartDate(null);
                    newValue.setManualEndDate(null);
                }
                if (clearRsrc){
                    newValue.setAssignmentEdits(null);
                }
            }
            // For a full clear, newValue is null and the scheduling basis is computed with no
            // manual edits.
            JobSchedBasis jobSchedBasis = ManualEditProcessor.getUpdatedJobSchedBasis(srah,actId, newValue);
            EditUtilities.editActivity(srah, actId, "manual sched edits", jobSchedBasis);
        }
    }
}
