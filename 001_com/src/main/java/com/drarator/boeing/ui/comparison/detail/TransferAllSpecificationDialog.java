/*
 * Dialog that collects three transfer options and whether the user confirmed. The constructor asks
 * the editor which options it allows and shows a checkbox only for those. Each checkbox's listener
 * copies its selected state into the matching field. Both buttons record the choice in
 * _completeTransfer and hide the dialog, after which the caller reads the fields. An option that
 * is not offered keeps its initial false.
 */
package com.drarator.boeing.ui.comparison.detail;

import com.drarator.aurora.ui.view.helpers.HighlightedDialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextPane;

public class TransferAllSpecificationDialog  extends HighlightedDialog
{

	private static final long serialVersionUID = -4156480695243927521L;
	
	public TransferAllSpecificationDialog(Frame owner, ComparisonTableEditor client)
	{
		super(owner, "Define Transfer Parameters", true);
		initGui(client.canCreateElements(), client.canDeleteElements(), client.canAutoTransferProps());
	}
	
	protected void initGui(boolean allowCreate, boolean allowDelete, boolean allowTransfer)
	{
		JPanel contentPane = new JPanel(new BorderLayout());
		
		JTextPane explanation = new JTextPane();
		explanation.setOpaque(false);
		explanation.setText("Select the desired transfer options below. \n  Any that are selected will be applied toward resolving all" +
				"\n  differences between the two files.\n" +
				"  The system will make all of the changes automatically,\n" +
				"  but you will have an opportunity to undo selected changes\n" +
				"  from the updated comparison display.");
		contentPane.add(explanation, BorderLayout.NORTH);
		
		// The outer panel uses JPanel's default FlowLayout, so the vertical box of checkboxes
		// keeps its preferred size instead of stretching across the centre.
		JPanel selPanelHusk = new JPanel();
		JPanel selPanel = new JPanel();
		BoxLayout layout = new BoxLayout(selPanel, BoxLayout.Y_AXIS);
		selPanel.setLayout(layout);
		
		if (allowCreate)
		{
			// Each checkbox starts unselected, which matches the initial false value of its field.
			selPanel.add(constructLabelledCheckbox("Create All Missing", new CreateListener(), false));
		}
		if (allowDelete)
		{
			selPanel.add(constructLabelledCheckbox("Delete All Extra", new DeleteListener(), false));
		}
		if (allowTransfer)
		{
			selPanel.add(constructLabelledCheckbox("Transfer All Properties", new TransferListener(), false));
		}
		selPanelHusk.add(selPanel);
		contentPane.add(selPanelHusk, BorderLayout.CENTER);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(new JButton(new FinalizeTransferAction("Transfer Changes", true)));
		buttonPanel.add(new JButton(new FinalizeTransferAction("Cancel", false)));
		contentPane.add(buttonPanel, BorderLayout.SOUTH);
		setContentPane(contentPane);
		setResizable(false);
	}
	
	/**
	 * setClient must run before any click, since the listener reads the checkbox it was given each
	 * time it fires.
	 */
	protected JPanel constructLabelledCheckbox(String label, BooleanSetter actionListener, boolean defaultSel)
	{
		JPanel checkBoxPanel = new JPanel(new BorderLayout());
		JCheckBox checkBox = new JCheckBox(label, defaultSel);
		checkBox.addActionListener(actionListener);
		actionListener.setClient(checkBox);
		checkBoxPanel.add(checkBox);
		return checkBoxPanel;
	}
	
	/**
	 * Reads the checkbox state when the event fires rather than toggling a value, so the field
	 * always matches what is shown.
	 */
	protected abstract class BooleanSetter extends AbstractAction
	{
		protected JCheckBox _client;
		protected void setClient(JCheckBox client)
		{
			_client = client;
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			boolean value = _client.isSelected();
			setBooleanValue(value);
		}
		
		protected abstract void setBooleanValue(boolean value);
	}
	
	/**
	 * Records the "Create All Missing" choice.
	 */
	protected class CreateListener extends BooleanSetter
	{
		@Override
		protected void setBooleanValue(boolean value)
		{
			_createAll = value;
		}
	}
	
	/**
	 * Records the "Delete All Extra" choice.
	 */
	protected class DeleteListener extends BooleanSetter
	{
		@Override
		protected void setBooleanValue(boolean value)
		{
			_deleteAll = value;
		}
	}
	
	/**
	 * Records the "Transfer All Properties" choice.
	 */
	protected class TransferListener extends BooleanSetter
	{
		@Override
		protected void setBooleanValue(boolean value) 
		{
			_transferAllProps = value;
		}
	}
	
	/**
	 * Shared by both buttons: "Transfer Changes" records true and "Cancel" records false.
	 */
	protected class FinalizeTransferAction extends AbstractAction
	{
		protected boolean _performTransfer;
		public FinalizeTransferAction(String text, boolean performTransfer)
		{
			super(text);
			_performTransfer = performTransfer;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			_completeTransfer = _performTransfer;
			// Hiding rather than disposing keeps the dialog and its fields available to the
			// caller.
			setVisible(false);
		}	
	}

	/**
	 * Option flags changed only by the checkbox listeners.
	 */
	protected boolean _createAll = false;
	protected boolean _deleteAll = false;
	protected boolean _transferAllProps = false;
	
	/**
	 * Set only by the two buttons; closing the dialog any other way leaves the last value, which
	 * starts as false.
	 */
	protected boolean _completeTransfer = false;
}
