/*
 * Builds the task-import definition dialog. Its definition panel is made from two listener
 * objects, each created as an inner instance of the task-import message manager. When the user
 * presses OK, the same manager starts the job import.
 */
package com.drarator.boeing.ui.integrations.cmad.tasks.newimp;

import com.drarator.boeing.ui.integrations.cmad.CmadImportDefinitionDialog;
import com.drarator.boeing.ui.integrations.cmad.CmadImportDefinitionPanel;
import com.drarator.boeing.ui.integrations.cmad.tasks.CmadTaskImportMessageManager;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JPanel;

public class CmadTaskImportDefinitionDialogNewImp extends CmadImportDefinitionDialog 
{

	public CmadTaskImportDefinitionDialogNewImp(Frame owner, CmadTaskImportMessageManager messenger) 
	{
		super(owner, messenger);
		setWarningMessage(null);
	}
	
	protected CmadImportDefinitionPanel createDefinitionPanel()
	{
		return new CmadTaskImportDefinitionPanelNewImp(getMessenger().new ControlCodeUpdateMgr(), getMessenger().new TaskProgramChangeResponseMgr());
	}
	
	protected JPanel getInnerContentPanel()
	{
		return new JPanel(new BorderLayout());
	}

	public CmadTaskImportDefinitionPanelNewImp getDefinitionPanel() 
	{
		// This cast holds only while _defPanel is the panel returned by createDefinitionPanel.
		return (CmadTaskImportDefinitionPanelNewImp) _defPanel;
	}

	@Override
	protected void initiateOkayedProcess()
	{
		getMessenger().startJobImport();
	}
	
	protected CmadTaskImportMessageManager getMessenger()
	{
		return (CmadTaskImportMessageManager) _messenger;
	}
	
}
