/*
 * Lets the user pick a calendar value and, on OK, sends it as the current time for analysis in an
 * "UpdateNowVariable" message through the GUI dispatcher, then closes. Each construction builds a
 * new non-modal dialog, registers it with DialogManager, and sizes and centers it without showing
 * it. Cancel disposes without sending.
 */
package com.drarator.boeing.ui.view.menu;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.DialogManager;
import com.drarator.aurora.ui.view.dynamicslots.ParsedCalendarFieldWidget;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.util.ShaiCalendar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CurrentTimeDialog extends HighlightedDialog {

	private static final long serialVersionUID = 1L;

	protected ParsedCalendarFieldWidget widget;

	public CurrentTimeDialog() {
		super(GuiFacade.getMainWindow(), "Set Current Time", false);
		initGUI();
	}

	private void initGUI() {

		JPanel mainPanel = new JPanel(new BorderLayout());
		JPanel timePanel = new JPanel();
		timePanel.setLayout(new BoxLayout(timePanel, BoxLayout.Y_AXIS));
		widget = new ParsedCalendarFieldWidget(false);
		widget.setType(new TypeMultiplicity("SHAICalendar[finite]", false));
		widget.setValue(new ShaiCalendar());
		timePanel.add(new JLabel("Current time for CCPM analysis: "));
		timePanel.add(widget);
		timePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		JPanel btnPanel = new JPanel();
		JButton okayBtn = new JButton("OK");
		JButton cancelBtn = new JButton("Cancel");
		okayBtn.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				setCurrentTime();
			}
		});
		cancelBtn.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		btnPanel.add(okayBtn);
		btnPanel.add(cancelBtn);
		
		mainPanel.add(timePanel, BorderLayout.CENTER);
		mainPanel.add(btnPanel, BorderLayout.SOUTH);

		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		getContentPane().add(mainPanel);
		
		highlightContents();

		pack();
		// The fixed size replaces the packed size, and the dialog cannot be resized.
		setSize(new Dimension(220, 130));
		setResizable(false);
		setLocationRelativeTo(GuiFacade.getMainWindow());

		// Registered at construction, whereas the settings dialog registers on each display.
		DialogManager.getInstance().addDialogToBlock(this);
		// Pressing Enter in the dialog triggers OK and so setCurrentTime.
		getRootPane().setDefaultButton(okayBtn);
	}
		
	/**
	 * A null widget value sends nothing and keeps the dialog open. Any exception, including a
	 * failed cast, goes to the client exception handler; because dispose comes after sending, the
	 * dialog then stays open.
	 */
	protected void setCurrentTime() {
		try {
			ShaiCalendar cal = (ShaiCalendar) widget.getValue();
			if (cal != null) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("requestedNow", cal);
				params.put("userGenerated", true);
				AuroraMessage msg = new AuroraMessage("UpdateNowVariable", params);
				GuiFacade.getDispatcher().sendMessage(msg);
				dispose();
			}
		} catch (Exception e) {
			CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT).handleException(e);;
		}
	}
}
