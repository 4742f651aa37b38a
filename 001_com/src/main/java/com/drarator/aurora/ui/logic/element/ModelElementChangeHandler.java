package com.drarator.aurora.ui.logic.element;

import com.drarator.aurora.util.datachange.DataChangeHandler;

/**
 *
 * Change handler bound to the GUI model element wrapper it reports changes for
 *
 */
public class ModelElementChangeHandler extends DataChangeHandler {

	/**
	 * The wrapper whose changes this handler reports; set once in the constructor and never
	 * changed.
	 */
	GuiModelElementWrapper _client;

	public ModelElementChangeHandler(GuiModelElementWrapper client) {
		_client=client;
	}

	public GuiModelElementWrapper getClient() {
		return _client;
	}
}
