package com.drarator.boeing.ui.integrations.cmad.capacityplans;

import com.drarator.boeing.ui.integrations.cmad.CmadImportDefinitionDialog;
import com.drarator.boeing.ui.integrations.cmad.CmadImportDefinitionPanel;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JPanel;

/**
 * Brings up a panel to manage the capacity plan import process.
 */
public class CmadCapPlanImportDefinitionDialog extends CmadImportDefinitionDialog
{
	private static final long serialVersionUID = -1900112724477089259L;

	/**
	 * Creates the dialog for the capacity plan import in the provided frame.
	 */
	public CmadCapPlanImportDefinitionDialog(Frame owner, CmadCapPlanImportMessageManager  messenger)
	{
		super(owner, messenger);
	}

	/**
	 * Provides the admittedly minimal content that this particular dialog uses, which is a panel
	 * with a BorderLayout arrangement.
	 */
	@Override
	protected JPanel getInnerContentPanel()
	{
		// A new panel each time it is called; the base dialog decides when that happens and where
		// it goes.
		return new JPanel(new BorderLayout());
	}

	/**
	 * Creates the definition panel used for this dialog.
	 */
	@Override
	protected CmadImportDefinitionPanel createDefinitionPanel()
	{
		// The change response manager is an inner class of the messenger, so it is built from that
		// same messenger instance.
		return new CmadCapPlanImportDefinitionPanel(getMessenger(), this, getMessenger().new RsrcProgramChangeResponseMgr());
	}

	/**
	 * Returns the definition panel used for this dialog.
	 */
	@Override
	protected CmadCapPlanImportDefinitionPanel getDefinitionPanel()
	{
		// The cast holds because createDefinitionPanel always builds this panel type.
		return (CmadCapPlanImportDefinitionPanel)_defPanel;
	}

	/**
	 * Starts the capacity plan import.
	 */
	@Override
	protected void initiateOkayedProcess()
	{
		// Pressing OK hands the import to the messenger; the dialog does no import work itself.
		getMessenger().startCapacityPlanImport();
	}

	/**
	 * Returns the message manager used by this dialog.
	 */
	@Override
	protected CmadCapPlanImportMessageManager getMessenger()
	{
		// Safe only while the constructor is given a CmadCapPlanImportMessageManager and the base
		// keeps it as _messenger.
		return (CmadCapPlanImportMessageManager)_messenger;
	}

}
