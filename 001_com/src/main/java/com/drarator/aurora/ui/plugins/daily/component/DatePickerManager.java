/*
 * Shows a popup calendar under a button and scrolls the daily plot to the picked date. An action
 * from the button places an undecorated dialog just below it and makes it visible. Picking a date
 * hides the dialog and calls ensureDateVisible, and losing focus hides it too. The date panel is
 * built before the dialog because the dialog embeds it.
 */
package com.drarator.aurora.ui.plugins.daily.component;

import com.drarator.aurora.ui.plugins.daily.logic.DailyPlotLogic;
import com.drarator.aurora.util.ShaiCalendar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.sourceforge.jdatepicker.JDateComponentFactory;
import net.sourceforge.jdatepicker.JDatePanel;

public class DatePickerManager implements ActionListener{

	private JDatePanel _datePanel;
	private JDialog _dialog;
	
	public DatePickerManager(final DailyPlotLogic temporalLogic){
		initDatePanel(temporalLogic);
		initDialog();
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// The event source must be a JButton. The dialog's left edge lines up with the button's,
		// directly under the button's bottom.
		JButton button = (JButton) e.getSource();
		Point pt = button.getLocationOnScreen();
		_dialog.setLocation(pt.x, pt.y + button.getHeight());
		_dialog.setVisible(true);
	}

	private void initDatePanel(final DailyPlotLogic temporalLogic) {
		_datePanel = JDateComponentFactory.createJDatePanel();
		hideClearButton();
		_datePanel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				_dialog.setVisible(false);
				Calendar cal = (Calendar) _datePanel.getModel().getValue();
			    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			    Date date = null;
				// Formatting to yyyy-MM-dd and parsing back drops the time of day, giving midnight
				// in the default time zone.
				try {date = dateFormat.parse(dateFormat.format(cal.getTime()));
				} catch (ParseException e1) {}
			    temporalLogic.ensureDateVisible(new ShaiCalendar(date));
			}
		});
	}
	
	private void initDialog() {
		_dialog = new JDialog();
		_dialog.setUndecorated(true);
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
		panel.add((Component) _datePanel);
		_dialog.getContentPane().add(panel);
		_dialog.pack();
		_dialog.addWindowFocusListener(new WindowFocusListener(){
			public void windowLostFocus(WindowEvent evt) {
				_dialog.setVisible(false);
			}
			public void windowGainedFocus(WindowEvent evt) {
				//nothing
			}
		});
	}
	
	/**
	 * Finds the label with the text "Clear" anywhere in the panel tree and hides it.
	 */
	private void hideClearButton(){
		findClearButton((Container) _datePanel).setVisible(false);
	}
	
	/**
	 * Searches depth-first and returns the first match, or null if none is found. A JLabel that
	 * does not match is also searched as a Container.
	 */
	private JLabel findClearButton(Container container){
		for(Component c : container.getComponents()){
			if (c instanceof JLabel){
				if ("Clear".equals(((JLabel) c).getText()))
					return (JLabel) c;
			} 
			if (c instanceof Container){
				JLabel label = findClearButton((Container) c);
				if (label != null)
					return label;
			}
		}
		return null;
	}
}
