/*
 * A date dialog that, when confirmed, marks as frozen each schedulable instance whose start date
 * falls on or before the chosen date, sending one edit message per element through the dispatcher.
 * Flows and elements without a start date are skipped.
 */
package com.drarator.aurora.ui.view.menu;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FreezeDialog extends SelectDateDialog {
	
	private static final long serialVersionUID = 1L;

	public FreezeDialog() {
		super("Lock Schedule","Lock all activities/resources that start on or before:");
		// Assigned here so that freezeSchedulable can resolve identifiers to elements.
		_dataModel = GuiFacade.getGuiDataModel();
	}

	@Override
	protected void performAction(Calendar compareCal) {
		Iterator<Identifier> it = getSchedulableInstances().iterator();
		while (it.hasNext()) {
			Identifier id = it.next();
			freezeSchedulable(id, compareCal);
		}
	}
	
	protected void freezeSchedulable(Identifier id, Calendar compareCal) {
		GuiModelElementWrapper elem = _dataModel.getElement(id);
		if (elem instanceof FlowWrapper) {
			return;
		}
		Calendar startCal = (Calendar) elem.getPropertyValue("start date");
		// Inclusive: a start equal to the chosen Calendar, by Calendar.equals, is frozen too.
		if (startCal != null && (startCal.before(compareCal) || startCal.equals(compareCal))) {
			List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
			slotsChanged.add(new AttributeValue("is frozen", Boolean.TRUE));
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("name", id);
			// The change list holds one entry, "is frozen" set to true, and is sent under the
			// element's own edit message type.
			data.put("slotsChangedArray", slotsChanged);
			String messageType = elem.getEditMessage();
			AuroraMessage editMessage = new AuroraMessage(messageType, data);
			GuiFacade.getDispatcher().sendMessage(editMessage);
		}
	}
}
