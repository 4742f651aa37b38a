/*
 * Collects a milestone buffer's duration and preceding activity through a modal dialog and
 * dispatches them as an InsertMilestoneBuffer message. insertMilestoneBuffer calls showDialog,
 * which blocks in setVisible until the OK or Cancel listener, or the window's close button,
 * disposes the dialog. The listeners report the outcome through the dialog's isOK flag, which is
 * read once the dialog has closed.
 */
package com.drarator.boeing.ui.view.preferences;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainActivity;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class MilestoneBufferSettings
{
	public static void insertMilestoneBuffer(Vector<CriticalChainActivity> activities)
	{
		// Null means the user cancelled or closed the dialog, and nothing is sent.
		Object[] settings = showDialog(activities);
		if (settings != null)
		{
			Map<String,Object> data = new HashMap<String, Object>();
			// The entries carry the parsed duration (a Double) and the chosen
			// CriticalChainActivity.
			data.put("duration", settings[0]);
			data.put("predecessor", settings[1]);
			AuroraMessage msg = new AuroraMessage("InsertMilestoneBuffer", data);
			MessagingFacade.uiDispatcher().acceptMsg(msg);
		}
	}


	static public Object[] showDialog(Vector<CriticalChainActivity> activities)
	{
		MilestoneBufferDialog dlg = new MilestoneBufferDialog(activities);
		dlg.setVisible(true);
		// True only when the OK listener accepted a numeric duration; the window close button
		// leaves it false.
		if (dlg.isOK)
		{
			// Index 0 is the duration and index 1 is the preceding activity, the order
			// insertMilestoneBuffer reads them in.
			Object[] ret = {dlg.getDuration(), dlg.getPredActivity()};
			return ret;
		}

		return null;
	} // showDialog

	static class MilestoneBufferDialog extends HighlightedDialog
	{
		private static final long serialVersionUID = -7163687612811165166L;
		/**
		 * Package-visible, like durationEditor, so the OK and Cancel listeners can set it and read
		 * the duration field.
		 */
		boolean isOK = false;
		private Vector<CriticalChainActivity> activities;
		JTextField durationEditor;
		private JComboBox predCombo;

		public MilestoneBufferDialog(Vector<CriticalChainActivity> activities)
		{
			super(GuiFacade.getMainWindow(), "Milestone Buffer", true);
			init(activities);
		}

		public double getDuration() {return Double.parseDouble(durationEditor.getText());}
		/**
		 * The combo's names are built in the same order as activities, so the selected index maps
		 * straight back to its activity.
		 */
		public CriticalChainActivity getPredActivity() {return activities.get(predCombo.getSelectedIndex());}

		private void init(Vector<CriticalChainActivity> activities)
		{
			this.activities = activities;

			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

			int w = 220;
			int h = 160;
			Rectangle pr = GuiFacade.getMainWindow().getBounds();
			// Centres a 220x160 box within the main window's width and height; a 1020x760 window
			// gives origin (400, 300). pack() later replaces the size but keeps this location.
			setBounds((pr.width - w) / 2, (pr.height - h) / 2, w, h);

			JPanel mainPanel = new JPanel(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(2,2,2,2);

			c.gridx = 0;
			c.gridy = 0;
			c.anchor = GridBagConstraints.EAST;
			JLabel durLabel = new JLabel("Duration (in minutes): ", SwingConstants.RIGHT);
			mainPanel.add(durLabel, c);
			c.gridx = 1;
			c.anchor = GridBagConstraints.WEST;
			durationEditor = new JTextField(5);
			mainPanel.add(durationEditor, c);

			c.gridx = 0;
			c.gridy = 1;
			c.anchor = GridBagConstraints.EAST;
			JLabel predLabel = new JLabel("Preceding Activity: ", SwingConstants.RIGHT);
			mainPanel.add(predLabel, c);
			c.gridx = 1;
			c.anchor = GridBagConstraints.WEST;
			String[] names = new String[activities.size()];
			for(int i = 0; i < names.length; i++)
				names[i] = activities.get(i).getName();
			predCombo = new JComboBox(names);
			mainPanel.add(predCombo, c);

			// main buttons
			JPanel buttonPanel = new JPanel();
			JButton okButton = new JButton("OK");
			buttonPanel.add(okButton);
			okButton.addActionListener(new OkButtonListener(this));
			JButton cancelButton = new JButton("Cancel");
			buttonPanel.add(cancelButton);
			cancelButton.addActionListener(new CancelButtonListener(this));

			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);

			pack();

			highlightContents();

		} // init
	} // MilestoneBufferDialog
}
