/*
 * Ties the shared CMAD import listener to calendars by supplying a calendar message manager that
 * works through the GUI's dispatcher.
 */
package com.drarator.boeing.ui.integrations.cmad.calendars;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.boeing.ui.integrations.cmad.CmadImportListener;
import com.drarator.boeing.ui.integrations.cmad.CmadImportMessageManager;

public class CmadCalendarImportListener extends CmadImportListener {

	@Override
	protected CmadImportMessageManager createMessageManager() {
		return new CmadCalendarImportMessageManager(GuiFacade.getDispatcher());
	}
}
