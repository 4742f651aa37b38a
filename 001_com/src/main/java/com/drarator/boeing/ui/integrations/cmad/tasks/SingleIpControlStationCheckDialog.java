/*
 * Asks the user which control station to use for a given IP, using an editable combo of the
 * control stations found on the current flows, with the station CMAD gave preselected. The OK
 * action parses typed text, stores the result and hides the dialog, after which getOutgoingCs
 * returns the chosen number.
 */
package com.drarator.boeing.ui.integrations.cmad.tasks;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SingleIpControlStationCheckDialog extends HighlightedDialog {

	private static final long serialVersionUID = 1L;
	
	protected JComboBox _csComboBox;
	/**
	 * Stays null until the OK action runs, and is also null if OK is pressed with nothing
	 * selected.
	 */
	protected Integer _selectedCs;
	
	public SingleIpControlStationCheckDialog(String ip, Integer cs) {
		super(GuiFacade.getMainWindow(), 
				"Set Single IP Control Station", true);
		initGraphics(ip, cs);
	}
	
	
	protected void initGraphics(String ip, Integer cs) {
		JPanel contentPanel = new JPanel(new BorderLayout());
		// The label text says whether CMAD gave a station, e.g. "7 was the control station
		// specified by CMAD".
		String defaultCs = cs == null
			? "no control station was specified by CMAD"
			: (cs + " was the control station specified by CMAD");
		JLabel label = new JLabel(
				"Please specify the desired control station for IP "
				+ ip +
				" (" + defaultCs + ")");
		contentPanel.add(label, BorderLayout.NORTH);
		
		_csComboBox = createControlStationComboBox();
		if(cs != null) {
			// The combo is editable, so the given station is shown even when no flow uses it.
			_csComboBox.setSelectedItem(cs);
		}
		JPanel comboBoxHusk = new JPanel();
		comboBoxHusk.add(_csComboBox);
		contentPanel.add(comboBoxHusk, BorderLayout.CENTER);
		
		JButton button = 
			new JButton(new CheckContentAndSetInvisibleAction());
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(button);
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		setContentPane(contentPanel);		
	}


	/**
	 * Gathers the "control station" property of each flow present in the data model and skips ids
	 * with no element. Duplicates are kept, so two flows on station 3 list 3 twice, and the values
	 * are sorted, e.g. 12, 3, 7 become 3, 7, 12. The combo is editable so any number can be typed.
	 */
	protected JComboBox createControlStationComboBox() {		
		SchedulingGuiDataModel dataModel =
			GuiFacade.getGuiDataModel();
		List<Identifier> flowInstances =
			dataModel.getFlowInstanceList();
		Vector<Integer> controlStations = 
			new Vector<Integer>();
		for(Identifier flowId : flowInstances) {
			if(!dataModel.hasElement(flowId)) {
				continue;
			}
			FlowWrapper flow = dataModel.getFlow(flowId);
			Integer cs = (Integer)flow.getPropertyValue(
					"control station");
			if(cs != null) {
				controlStations.add(cs);
			}
		}
		Collections.sort(controlStations);
		JComboBox comboBox =
			new JComboBox(controlStations);
		comboBox.setEditable(true);
		return comboBox;
	}
	
	
	/**
	 * Read after the dialog closes; holds the parsed or picked station, or null.
	 */
	public Integer getOutgoingCs() {
		return _selectedCs;
	}
	
	
	
	protected class CheckContentAndSetInvisibleAction 
		extends HighlightedDialog.SetInvisibleAction {
		
		private static final long serialVersionUID = 1L;

		public CheckContentAndSetInvisibleAction() {
			super("OK");
		}
		
		public void actionPerformed(ActionEvent e) {
			Object value = _csComboBox.getSelectedItem();
			// Typed text is parsed to an Integer, and non-numeric text shows a message and keeps
			// the dialog open; list picks are already Integers.
			if((value != null) && (value instanceof String)) {
				try {
					_selectedCs = Integer.valueOf(((String)value).trim());
				}
				catch(NumberFormatException ex) {
					JOptionPane.showMessageDialog(
							SingleIpControlStationCheckDialog.this,
							"Please enter a numeric control station.",
							"Invalid Control Station",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			else {
				// A list pick is already an Integer; a null selection stores null and the dialog
				// still closes.
				_selectedCs = (Integer)value;
			}
			// The inherited action hides the dialog, and it runs only after a value has been
			// stored.
			super.actionPerformed(e);
		}		
	}
	
}
