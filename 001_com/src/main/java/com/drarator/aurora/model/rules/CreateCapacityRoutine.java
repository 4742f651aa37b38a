/*
 * Creates a capacity routine, optionally attached to a resource passed as "client". fire creates
 * the element and takes its start and end dates from the "slotsChangedArray" list, falling back to
 * the start-of-time and end-of-time globals. It then sends the domain insert, forwards the full
 * change list as an EditCapacityRoutine message and, unless shift durations were supplied, asks
 * for the shifts to be recomputed. With a client, it appends the routine to the client's plan
 * property and sends EditResource with the complete plan list. Subclasses can change the trigger,
 * the creation call, the insert message name and the plan property.
 */
package com.drarator.aurora.model.rules;

import com.google.common.collect.Lists;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.tracking.ChangeTracker;

import java.util.Collections;
import java.util.List;

public class CreateCapacityRoutine extends SchedulingMessageRule {
	public static final String GUI_CREATE_CAPACITY_ROUTINE_MSG = "GuiCreateCapacityRoutine";
	public static final String PARAM_RSRC = "client";
	public static final String PARAM_SLOTS_CHANGED = "slotsChangedArray";
	public static final String ALT_RSRC_PROPERTY = "alternate resource property";

	public CreateCapacityRoutine() {
		super(GUI_CREATE_CAPACITY_ROUTINE_MSG);
	}

	public CreateCapacityRoutine(String trigger) {
		super(trigger);
	}

	/**
	 * Returns the first entry whose attribute matches and whose value is a ShaiCalendar; an entry
	 * with the right name but another value type is skipped, so for example a String date falls
	 * through to the global default.
	 */
	protected ShaiCalendar getDateSlot(List<AttributeValue> slotsChanged, String targetProperty) {
		if (slotsChanged == null) {
			return null;
		}

		for (AttributeValue attribute : slotsChanged) {
			if (attribute.getAttribute().equals(targetProperty) && (attribute.getValue() instanceof ShaiCalendar)) {
				return (ShaiCalendar) attribute.getValue();
			}
		}
		return null;
	}

	protected Identifier createCapacityRoutine(SchedulingRuleActionHandler srah) {
		return srah.createCapacityRoutine();
	}

	protected void setProperties(SchedulingRuleActionHandler srah, Identifier newCR,
			List<AttributeValue> slotsChanged, Identifier client) throws DomainException {
		// retrieve start & end dates from the message input:
		ShaiCalendar start = getDateSlot(slotsChanged, "start date");
		if (start == null) {
			// if not present, set to the start of time:
			start = (ShaiCalendar) srah.getGlobal("start_of_time");
		}
		ShaiCalendar end = getDateSlot(slotsChanged, "end date");
		if (end == null) {
			// if not present, set to the end of time:
			end = (ShaiCalendar) srah.getGlobal("end_of_time");
		}

		srah.setProperty(newCR, "start date", start);
		srah.setProperty(newCR, "end date", end);
		// Without a client the "client" property is left unset.
		if (client != null) {
			srah.setProperty(newCR, "client", client);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
		Identifier client = (Identifier) msg.getField(PARAM_RSRC);
		List<AttributeValue> slotsChanged = (List<AttributeValue>) msg.getField(PARAM_SLOTS_CHANGED);

		Identifier newCR = createCapacityRoutine(srah);
		setProperties(srah, newCR, slotsChanged, client);

		srah.sendAuroraMessage(getDomainInsertMsg(), new AttributeValue("uniqueName", newCR), new AttributeValue(
				"attributes", srah.getPropertyMap(newCR)));

		// Check for property change values, and create messages as makes sense:
		if (slotsChanged != null) {
			// The whole change list is forwarded, including the start and end dates already
			// applied above.
			srah.sendRuleMessage("EditCapacityRoutine", new AttributeValue("name", newCR),
					new AttributeValue(PARAM_SLOTS_CHANGED, slotsChanged));
			// Recompute shifts unless shift durations were given explicitly:
			if (!AttributeValue.includes(slotsChanged, "shift durations")) {
				// Sent with a singleton set holding only this routine and with "interactive" set
				// to false.
				srah.sendRuleMessage("UpdateCapacityRoutineShifts",
						new AttributeValue("capacity routines", Collections
								.singleton(newCR)), new AttributeValue("interactive",
								Boolean.FALSE));
			}
		}
		// If we were passed a client, set its capacity plan up:
		if (client != null) {
			// The property name defaults to "capacity plan"; the message field "alternate resource
			// property" overrides it, so the same rule can fill a different list on the resource.
			srah.addToList(client, getResourcePropertyName(msg), newCR);

			// Send the resource's complete plan list as an edit:
			List<Identifier> plan = srah.getPropertyValueMultiple(client, getResourcePropertyName(msg), true);
			List<AttributeValue> planHusk = Lists.newArrayList();
			planHusk.add(new AttributeValue(getResourcePropertyName(msg), plan));
			srah.sendRuleMessage("EditResource", new AttributeValue("name", client),
					new AttributeValue("slotsChangedArray", planHusk));
		}

		srah.returnValue(msg, newCR);
		ChangeTracker.getChangeTracker().closeOutPendingEvent();
	}

	/**
	 * A null msg also gets "capacity plan".
	 */
	protected String getResourcePropertyName(AuroraMessage msg) {
		String altField;
		if (msg != null && msg.hasField(ALT_RSRC_PROPERTY)) {
			altField = (String) msg.getField(ALT_RSRC_PROPERTY);
			return altField;
		} else {
			return "capacity plan";
		}
	}

	protected String getDomainInsertMsg() {
		return "DomainInsertCapacityRoutine";
	}
}
