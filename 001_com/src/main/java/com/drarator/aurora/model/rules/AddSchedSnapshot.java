/*
 * Records a named, dated snapshot of the schedule. First it appends a SnapshotName to the global
 * "snapshotNames" list and broadcasts the whole list. Then, for every activity instance and every
 * resource instance, it stores a new entry in that element's snapshot map, keyed by the name's
 * unique id. Each of these changes is reported through sendDomainSetValue with both the old and
 * the new map. Completion is announced only after all elements have been processed. The protected
 * getters let a subclass change which activity data goes into a snapshot.
 */
package com.drarator.aurora.model.rules;

import com.google.common.collect.Maps;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.CapacityRoutine;
import com.drarator.aurora.model.elements.Inheritable;
import com.drarator.aurora.model.elements.Resource;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.ResourceSnapshot;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.elements.Snapshot;
import com.drarator.aurora.model.elements.SnapshotName;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddSchedSnapshot extends SchedulingMessageRule {

	public static final String ADD_SNAPSHOT_MSG = "GuiAddSchedSnapshot";
	public static final String COMPLETE_ADD_SNAPSHOT_MSG = "CompleteAddSchedSnapshot";

	/**
	 * Holds calendars already cloned during the current takeSnapshot call. Resources that share a
	 * calendar id therefore share one clone: two resources on calendar C produce one clone of C.
	 */
	Map<Identifier, SchedulingCalendar> _calendarMap = new HashMap<Identifier, SchedulingCalendar>();

	public AddSchedSnapshot() {

		super(ADD_SNAPSHOT_MSG);
	}

	/**
	 * Lets a subclass attach the same snapshot logic to a different trigger message.
	 */
	public AddSchedSnapshot(String targetMsg) {
		super(targetMsg);
	}

	@Override
	public void initialize(final SchedulingRuleActionHandler srah,
			final ConfigObject config) throws DomainException {

		// Sets the global name list to a new empty list, replacing any list that was there before.
		List<SnapshotName> names = new ArrayList<SnapshotName>();

		srah.setGlobal("snapshotNames", names);

	}

	@Override
	public void fire(final SchedulingRuleActionHandler srah,
			final AuroraMessage msg) throws DomainException {

		String name = (String) msg.getField("name");

		ShaiCalendar date = (ShaiCalendar) msg.getField("date");
		// If takeSnapshot throws a DomainException, the completion message below is never sent.
		takeSnapshot(srah, name, date);

		srah.sendAuroraMessage(new AuroraMessage(COMPLETE_ADD_SNAPSHOT_MSG));

	}

	protected void takeSnapshot(final SchedulingRuleActionHandler srah,
			final String name, final ShaiCalendar date) throws DomainException {

		// Update the global list of snapshot names
		@SuppressWarnings("unchecked")
		List<SnapshotName> snapshots = (List<SnapshotName>) srah
				.getGlobal("snapshotNames");
		// Creates the list here as well, so snapshots still work if initialize has not stored one.
		if (snapshots == null) {
			snapshots = new ArrayList<SnapshotName>();
			srah.setGlobal("snapshotNames", snapshots);
		}

		// TODO: what if there's a duplicate?
		SnapshotName snapshotName = new SnapshotName(name, date);
		// The list is changed in place, so the global entry needs no second setGlobal call.
		snapshots.add(snapshotName);

		//	Send message to update list
		AuroraMessage updateMessage = new AuroraMessage("UpdateSnapshotList");
		// The whole list is sent, not only the new name.
		updateMessage.setField("snapshot names", snapshots);
		srah.sendAuroraMessage(updateMessage);

		// Clearing the cache makes sure this snapshot does not reuse calendar clones taken for an
		// earlier one.
		_calendarMap.clear();

		// First save snapshots for any subclasses of Activity
		for (Identifier id : srah.getActivityInstances()) {
			// Elements that are not instances are skipped, and so are elements that are not
			// Activity objects.
			ModelElement el = srah.getElement(id);
			if (el instanceof Activity
					&& ((Inheritable) el).getIsInstance())
				addSnapshot(srah, (Activity) el, snapshotName);

		}

		// Now save snapshots for any subclasses of Resource
		for (Identifier id : srah.getResourceInstances()) {

			// The resource pass runs after the activity pass, using the same SnapshotName.
			ModelElement el = srah.getElement(id);

			// Only resources that are actual instances
			if (el instanceof Resource
					&& ((Inheritable) el).getIsInstance())
				addSnapshot(srah, (Resource) el, snapshotName);

		}

	}

	protected void addSnapshot(final SchedulingRuleActionHandler srah,
			final Activity task, final SnapshotName snapshotName) {

		// Copying into a new map leaves oldStates unchanged, so it can be reported as the previous
		// value. An existing entry with the same unique id is replaced.
		Map<String, Snapshot> oldStates = task.getSnapshots();
		Map<String, Snapshot> newStates = Maps.newHashMap();
		if (oldStates != null)
		newStates.putAll(oldStates);

		// Each field is taken through an overridable getter rather than read from the task
		// directly.
		Snapshot newSnapshot = new Snapshot(getSnapshotStartDate(task),
				getSnapshotEndDate(task), getSnapshotResourceAssignments(task),
				getSnapShotInactiveDates(task));
		newStates.put(snapshotName.getUniqueId(), newSnapshot);

		task.setSnapshots(newStates);

		// Both maps are passed so that listeners get the value before and after the change.
		srah.sendDomainSetValue(task.getId(), new AttributeValue("snapshots",
				newStates), oldStates);

	}

	protected ShaiCalendar getSnapshotStartDate(Activity task) {
		return task.getStartDate();
	}

	protected ShaiCalendar getSnapshotEndDate(Activity task) {
		return task.getEndDate();
	}

	protected List<ResourceAssignment> getSnapshotResourceAssignments(
			Activity task) {
		return task.getResourceAssignments();
	}

	protected List<ShaiCalendar> getSnapShotInactiveDates(Activity task) {
		return task.getInactiveDates();
	}

	protected void addSnapshot(final SchedulingRuleActionHandler srah,
			final Resource resource, final SnapshotName snapshotName)
			throws DomainException {

		// First, get a copy of the capacity plan
		List<Identifier> routineIds = resource.getCapacityPlan();
		// The initial capacity is zero when the resource has no capacity plan.
		List<CapacityRoutine> capacityRoutines = new ArrayList<CapacityRoutine>(
				routineIds == null ? 0 : routineIds.size());
		if (routineIds != null) {
			for (Identifier routineId : routineIds) {
				CapacityRoutine routine = (CapacityRoutine) srah
						.getElement(routineId);
				// Clones are stored rather than the live routine elements.
				capacityRoutines.add((CapacityRoutine) routine.clone());
			}
		}

		// Snapshot the associated scheduling calendar, cloning each one once
		Identifier calendarId = resource.getCalendar();
		SchedulingCalendar calendar = null;
		if (calendarId != null) {
			calendar = _calendarMap.get(calendarId);
			// If the calendar id does not resolve to an element, calendar stays null and the
			// snapshot records no calendar.
			if (calendar == null && srah.hasElement(calendarId)) {
				calendar = (SchedulingCalendar) srah.getElement(calendarId);
				calendar = (SchedulingCalendar) calendar.clone();
				_calendarMap.put(calendarId, calendar);
			}
		}

		// If this resource doesn't have the snapshot field yet, then create it
		if (!resource.hasProperty("snapshots")) {
			// The property has to exist before it is read below. The UI is told about it through
			// the same DomainAddProperty message the Add*Property rules use.
			ElementProperty added = resource.addProperty("snapshots",
					"ResourceHistoryState", false, 0);
			AuroraMessage addMessage = new AuroraMessage("DomainAddProperty");
			addMessage.setField("uniqueName", resource.getId());
			addMessage.setField("property", added);
			srah.sendAuroraMessage(addMessage);
		}

		// Set the current status in the history
		Map<String, ResourceSnapshot> oldStates = (Map<String, ResourceSnapshot>) resource
				.getPropertyValue("snapshots");
		// Uses the same copy-then-put pattern as for activities, so oldStates stays unchanged for
		// the notification.
		Map<String, ResourceSnapshot> newStates = Maps.newHashMap();
		if (oldStates != null)
		newStates.putAll(oldStates);

		// The quantity is stored as a double, taken from the resource's current quantity at
		// snapshot time.
		ResourceSnapshot newSnapshot = new ResourceSnapshot(resource
				.getQuantity().doubleValue(), capacityRoutines, calendar);
		newStates.put(snapshotName.getUniqueId(), newSnapshot);

		// Resources keep their snapshots in the generic "snapshots" property, while activities use
		// setSnapshots.
		resource.setProperty("snapshots", newStates);

		srah.sendDomainSetValue(resource.getId(), new AttributeValue(
				"snapshots", newStates), oldStates);
	}

}
