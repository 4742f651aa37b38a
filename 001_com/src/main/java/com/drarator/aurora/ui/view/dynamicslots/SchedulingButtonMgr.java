/*
 * Supplies the dynamic buttons for elements. The list is built once in the constructor and holds a
 * slot edit button only when configuration supports additional slots.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.ConfigObject;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchedulingButtonMgr extends DisplayedButtonManager {
	private static final Logger LOGGER = LoggerFactory
			.getLogger(SchedulingButtonMgr.class);

	protected List<DynamicButton> _buttonList;

	public SchedulingButtonMgr() {
		LOGGER.debug("Initing button list");
		initButtonList();
	}

	protected void initButtonList() {
		_buttonList = new ArrayList<DynamicButton>();
		LOGGER.debug("Creating Dynamic Button");
		if (ConfigObject.SUPPORT_ADDL_SLOTS) {
			DynamicButton editButton = new SchedulingSlotEditButton();
			_buttonList.add(editButton);
		}
	}

	@Override
	public List<DynamicButton> getButtons(GuiModelElementWrapper el) {
		// Every element gets the same list instance, which is empty when additional slots are off.
		return _buttonList;
	}
}
