/*
 * Adds a PERT-only "show intergroup links" checkbox to the base constraint display dialog.
 * initComponents creates the checkbox and ticks it from the configuration, buildVisAndHlPanel
 * places it in the visibility panel, and handleOkClicked writes its state back. The field stays
 * null until initComponents runs, so that call has to come before the panel is built.
 */
package com.drarator.aurora.ui.plugins.pert.constraints;

import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfigurationDialog;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.HeadlessException;
import java.awt.Window;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The PERT constraint display configuration dialog, which adds an option to show links between
 * groups. 
 */
public class PertConstraintDisplayConfigurationDialog extends ConstraintDisplayConfigurationDialog {

	private static final long serialVersionUID = 1L;
	
	private JCheckBox _showIntergroupLinksCB;

	protected PertConstraintDisplayConfigurationDialog(Dialog owner, 
			PertConstraintDisplayConfiguration configurationMgr) throws HeadlessException {
		super(owner, configurationMgr);
	}
	
	protected PertConstraintDisplayConfigurationDialog(Frame owner, 
		PertConstraintDisplayConfiguration configurationMgr) throws HeadlessException {
		super(owner, configurationMgr);
	}
	
	/**
	 * The owner comes from the component's window: a Frame or Dialog ancestor becomes the owner,
	 * and any other case, including no window at all, falls back to a null owner.
	 */
	public static PertConstraintDisplayConfigurationDialog newInstance(
			Component component,
			PertConstraintDisplayConfiguration configurationMgr) {
		Window window = SwingUtilities.getWindowAncestor(component);
		if(window instanceof Frame) {
			return new PertConstraintDisplayConfigurationDialog((Frame) window, configurationMgr);
		} else if(window instanceof Dialog) {				
			return new PertConstraintDisplayConfigurationDialog((Dialog) window, configurationMgr);				
		} else {
			// The cast to Frame picks one constructor; a bare null would be ambiguous between the
			// Frame and Dialog overloads.
			return new PertConstraintDisplayConfigurationDialog(
				(Frame) null, configurationMgr);
		}
	}

	@Override
	public PertConstraintDisplayConfiguration getConfigurationManager() {
		return (PertConstraintDisplayConfiguration) super.getConfigurationManager();
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		_showIntergroupLinksCB = new JCheckBox("Show intergroup links");
		_showIntergroupLinksCB.setSelected(getConfigurationManager().isIntergroupLinksVisible());
	}
	
	@Override
	protected void buildVisAndHlPanel(JPanel visAndHLPanel, GridBagConstraints gbc) {
		super.buildVisAndHlPanel(visAndHLPanel, gbc);
		// Moves the shared constraints down one row so the checkbox goes below the base class's
		// rows instead of onto the last one.
		gbc.gridy++;
		visAndHLPanel.add(_showIntergroupLinksCB, gbc);
	}
	
	@Override
	public void handleOkClicked() {
		super.handleOkClicked();
		// Runs after the base handler, and the checkbox state reaches the configuration only when
		// OK is clicked.
		getConfigurationManager().setIntergroupLinksVisible(_showIntergroupLinksCB.isSelected());
	}
}
