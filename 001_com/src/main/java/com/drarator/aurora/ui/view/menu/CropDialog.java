package com.drarator.aurora.ui.view.menu;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Dialog to support schedule cropping... removes all activities/resources that
 * end on or before the specified date.
 */
public class CropDialog extends SelectDateDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 */
	public CropDialog() {
		// Crops activities, flows and resources whose end date is on or before the chosen date,
		// sending one destroy message per element.
		super("Crop Schedule", "Remove all activities/resources that end on or before:");
		_dataModel = GuiFacade.getGuiDataModel();
	}

	@Override
	protected void performAction(Calendar compareCal) {
		removeSchedulableList(getActivityInstances(), compareCal, "GuiDestroyActivity");
		removeSchedulableList(getFlowInstances(), compareCal, "GuiDestroyFlow");
		removeSchedulableList(getResourceInstances(), compareCal, "GuiDestroyResource");
	}

	/**
	 * Removes a list of schedulable instances from the schedule.
	 * @param ids           Identifiers of instances to be removed.
	 * @param compareCal    Remove only if instance ends on or before this date.
	 * @param destroyMessage  Message to post to remove them.
	 */
	protected void removeSchedulableList(List<Identifier> ids, Calendar compareCal, String destroyMessage) {
		Iterator<Identifier> it = ids.iterator();
		while(it.hasNext()) {
			Identifier id = it.next();
			removeSchedulable(id, compareCal, destroyMessage);
		}
	}

	/**
	 * Removes a schedulable (i.e. activity, resource, or flow instance) from the schedule.
	 * @param id          Identifier of instances to be removed.
	 * @param compareCal  Remove only if instance ends on or before this date.
	 * @param destroyMsg  Message to post to remove them.
	 */
	protected void removeSchedulable(Identifier id, Calendar compareCal, String destroyMsg) {
		GuiModelElementWrapper elem = _dataModel.getElement(id);
		// Elements with no end date are kept.
		Calendar endCal = (Calendar)elem.getPropertyValue("end date");
		// Calendar.equals also compares time zone and lenient settings, so an equal instant with
		// different settings is treated as not equal.
		if(endCal != null && (endCal.before(compareCal) || endCal.equals(compareCal))) {
			Map<String, Object> data = new HashMap<>();
			// The destroy message identifies the element under the key "name" with its identifier.
			data.put("name", id);
			AuroraMessage editMessage = new AuroraMessage(destroyMsg, data);
			GuiFacade.getDispatcher().sendMessage(editMessage);
		}
	}
}
