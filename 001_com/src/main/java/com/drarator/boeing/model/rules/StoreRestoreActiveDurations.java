/*
 * Snapshots the "days duration" of activity instances and later writes it back, with one rule
 * instance handling two trigger messages. A store message clears the map, then records the
 * duration of each element whose "elem_type" is "activity" and whose "isInstance" is true. Any
 * other trigger sends one "EditActivity" rule message per stored entry, then announces completion.
 * A restore before any store edits nothing but still sends the done message.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.EditSchedulable;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreRestoreActiveDurations extends SchedulingMessageRule {
	public static final String STORE_ACTIVE_DURATIONS_MSG = "StoreActiveDurations";
	public static final String RESTORE_ACTIVE_DURATIONS_MSG = "RestoreActiveDurations";
	public static final String DONE_RESTORING_ACTIVE_DURATIONS_MSG = "DoneRestoringActiveDurations";
	
	/**
	 * Keyed by element identifier; filled only on store and not emptied on restore, so repeated
	 * restores reapply the same snapshot.
	 */
	protected Map<Identifier, Double> storedDurations;
	public StoreRestoreActiveDurations() {
		super(STORE_ACTIVE_DURATIONS_MSG);
		this.addTriggerMessageType(RESTORE_ACTIVE_DURATIONS_MSG);
		storedDurations = new HashMap<Identifier, Double>();
	}

	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
			throws DomainException {
		String msgName = msg.getMsgName();
		if (STORE_ACTIVE_DURATIONS_MSG.equals(msgName)){
			// Clearing first makes a second store replace the snapshot rather than merge with it,
			// so activities that no longer qualify are dropped.
			storedDurations.clear();
			for (Identifier element : srah.getAllIdentifiers()){
				String elType = (String) srah.getPropertyValueSingle(element, "elem_type");
				if ("activity".equals(elType) && (boolean) srah.getPropertyValueSingle(element, "isInstance"))
					storedDurations.put(element, (Double)srah.getPropertyValueSingle(element, "days duration"));
			}
		}else{
			for (Map.Entry<Identifier, Double> entry : storedDurations.entrySet()){
				AttributeValue durationAtt = new AttributeValue("days duration", entry.getValue());
				List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>(1);
				slotsChanged.add(durationAtt);
				// The edit names the activity by EditSchedulable.ID_PROP and carries a one-element
				// list of changed slots, so only the duration is sent.
				AttributeValue fields[] = new AttributeValue[] {new AttributeValue(EditSchedulable.ID_PROP, entry.getKey()), new AttributeValue("slotsChangedArray", slotsChanged)};
				srah.sendRuleMessage("EditActivity", fields);
			}
			// Sent even when the map is empty, so listeners get the completion signal whether or
			// not any edit went out.
			srah.sendAuroraMessage(new AuroraMessage(DONE_RESTORING_ACTIVE_DURATIONS_MSG));
		}
	}	
}
