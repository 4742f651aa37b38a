/*
 * Collects the settings for a jobs-behind run and starts it. The user picks one of four date
 * properties and types a minimum number of hours. OK sends an initiate message carrying both to
 * the dispatcher and then closes the enclosing window, while Cancel closes that window without
 * sending anything. Both buttons dispose the window that holds the panel, so it must sit inside
 * one.
 */
package com.drarator.boeing.analysis.results.jobsbehind;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Will be shown in a dialog.
 * Will get the properties that are to be used for the jobs behind
 * analysis.
 */
public class JobsBehindAnalysisSettingsInputPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final JComboBox _propertyInputBox;
	private final JTextField _hoursInputField;
	private final JButton _okButton;
	private final JButton _cancelButton;
	
	public JobsBehindAnalysisSettingsInputPanel()
	{
		super(new BorderLayout());
		
		_propertyInputBox = new JComboBox(new DefaultComboBoxModel(getPropertyOptions()));
		// Preselects the stable end date, which must match one of the option strings exactly.
		_propertyInputBox.setSelectedItem("stable end date");
		
		_hoursInputField = new JTextField("0");
		
		_okButton = new JButton("OK");
		_okButton.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				handleOkClick();
			}
		});
		
		_cancelButton = new JButton("Cancel");
		_cancelButton.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				SwingUtilities.getWindowAncestor(_propertyInputBox).dispose();
			}
		});
		
		JPanel mainPanel = new JPanel(new MigLayout("wrap 2, insets 10", "[fill][fill]", "[]10[]"));
		mainPanel.add(new JLabel("Date property:", SwingConstants.RIGHT));
		mainPanel.add(_propertyInputBox);
		

		mainPanel.add(new JLabel("Number of hours:", SwingConstants.RIGHT));
		mainPanel.add(_hoursInputField);
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(_okButton);
		buttonPanel.add(_cancelButton);
		
		add(mainPanel);
		add(buttonPanel, BorderLayout.SOUTH);
	}
	
	/**
	 * The date properties the user can choose from
	 */
	private Object[] getPropertyOptions()
	{
		// The analyzer reads these strings as activity property names and picks the current-date
		// property by whether the chosen one contains "start".
		return new Object[]{"stable start date", "stable end date", 
				"baseline start date", "baseline end date"};
	}
	
	/**
	 * The ok button click logic
	 */
	private void handleOkClick()
	{
		Window parent = SwingUtilities.getWindowAncestor(_propertyInputBox);
		String dateProp = (String)_propertyInputBox.getSelectedItem();
				
		Double numHours;
		
		try
		{
			// Blank or non-numeric text raises NumberFormatException and keeps the dialog open
			// with an error; any parseable value, negatives included, is accepted.
			numHours = Double.parseDouble(_hoursInputField.getText().trim());
		}
		catch (NumberFormatException exc)
		{
			String message = "Please enter a value for the number of hours.";
			String title = "Input Error";
			JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// send message
		String msgType = JobsBehindAnalyzer.INITIATE_JOBS_BEHIND_MSG;
		
		Map<String, Object> params = new HashMap<String, Object>();
		// Keys come from the analyzer's constants, which its subscriber reads back; the hours
		// travel as a Double.
		params.put(JobsBehindAnalyzer.COMPARISON_PROP_PARAM, dateProp);
		params.put(JobsBehindAnalyzer.MIN_DELAY_OF_INTEREST, numHours);
		
		// The analyzer's subscriber for this message type starts the analysis.
		GuiFacade.getDispatcher().sendMessage(new AuroraMessage(msgType, params));
		
		// dispose parent
		parent.dispose();
	}
}
