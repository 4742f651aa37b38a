/*
 * Specializes the import definition dialog for calendars. It builds a calendar definition panel
 * tied to the calendar message manager and loads that manager's known calendars into the panel.
 * When the user confirms with OK, it asks the manager to start the detailed calendar import.
 */
package com.drarator.boeing.ui.integrations.cmad.calendars;

import com.drarator.boeing.ui.integrations.cmad.CmadImportDefinitionDialog;
import com.drarator.boeing.ui.integrations.cmad.CmadImportDefinitionPanel;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JPanel;

public class CmadCalendarImportDefinitionDialog extends CmadImportDefinitionDialog {
	private static final long serialVersionUID = 1856574918393802876L;

	public CmadCalendarImportDefinitionDialog(Frame owner, CmadCalendarImportMessageManager messenger) {
		super(owner, messenger);
		getDefinitionPanel().setAvailableCalendars(messenger.getAvailableCalendars());
	}
	
	@Override
	protected JPanel getInnerContentPanel() {
		return new JPanel(new BorderLayout());
	}


	@Override
	protected CmadImportDefinitionPanel createDefinitionPanel() {
		// The response manager is an inner class bound to this messenger, so a program change made
		// in the panel updates this dialog's panel and requests that program's calendar names.
		return new CmadCalendarImportDefinitionPanel(getMessenger().new CalendarProgramChangeResponseMgr());
	}
	
	@Override
	protected CmadCalendarImportDefinitionPanel getDefinitionPanel() {
		return (CmadCalendarImportDefinitionPanel)_defPanel;
	}

	@Override
	protected void initiateOkayedProcess() {
		getMessenger().startDetailedCalendarImport();
	}

	@Override
	protected CmadCalendarImportMessageManager getMessenger() {
		return (CmadCalendarImportMessageManager)_messenger;
	}
}
