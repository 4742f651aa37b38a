/*
 * A modal date prompt whose OK button hands the chosen date to the subclass's performAction,
 * followed by helpers that list instance identifiers from _dataModel. The constructor builds the
 * whole dialog, display shows it, and OK or Cancel closes and disposes it. _dataModel is never
 * assigned in this class, so it must be set before performAction or any get*Instances helper runs.
 */
package com.drarator.aurora.ui.view.menu;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.helpers.DatePickerBuilder;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A dialog that asks for one date and then applies an action to the schedule up to that date
 * (lock, unlock, crop ...). Subclasses set the data model and implement performAction.
 */
public abstract class SelectDateDialog extends HighlightedDialog {
	private static final long serialVersionUID = 1L;

	protected SchedulingGuiDataModel _dataModel;

	/** The chosen date; starts at today, null when the user cleared it. */
	private ShaiCalendar _selectedDate = new ShaiCalendar();

	/**
	 * The dialog is modal and owned by the main window, so display blocks until OK or Cancel
	 * closes it.
	 */
	public SelectDateDialog(String title, String prompt) {
		super(GuiFacade.getMainWindow(), title, true);
		init(prompt);
	}

	private void init(String prompt) {
		JPanel mainPanel = new JPanel(new BorderLayout(5, 5));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		mainPanel.add(new JLabel(prompt), BorderLayout.NORTH);
		// The consumer writes every pick back into _selectedDate, so OK reads the latest choice,
		// or null after the user clears the field.
		Component datePicker = (Component)new DatePickerBuilder().setInitialDate(_selectedDate)
			.setDateConsumer(date -> _selectedDate = date).build();
		mainPanel.add(datePicker, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(new JButton(new AbstractAction("OK") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// A cleared date would reach performAction as null, so the dialog instead stays
				// open with a warning until a date is chosen.
				if (_selectedDate == null) {
					JOptionPane.showMessageDialog(SelectDateDialog.this, "Please select a date.", getTitle(),
						JOptionPane.WARNING_MESSAGE);
					return;
				}
				// The dialog is hidden while performAction runs and is disposed only after it
				// returns.
				setVisible(false);
				performAction(_selectedDate);
				dispose();
			}
		}));
		buttonPanel.add(new JButton(new AbstractAction("Cancel") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				dispose();
			}
		}));
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);

		getContentPane().add(mainPanel);
		highlightContents();
		pack();
	}

	/**
	 * Shows the dialog centred on the main window.
	 */
	public void display() {
		setLocationRelativeTo(GuiFacade.getMainWindow());
		setVisible(true);
	}

	/**
	 * Applies the dialog's action up to the chosen date.
	 */
	protected abstract void performAction(Calendar compareCal);

	protected List<Identifier> getActivityInstances() {
		return getInstances("activity");
	}

	protected List<Identifier> getFlowInstances() {
		return getInstances("flow");
	}

	protected List<Identifier> getResourceInstances() {
		return getInstances("resource");
	}

	/**
	 * The activity, flow and resource instances.
	 */
	protected List<Identifier> getSchedulableInstances() {
		// The list keeps the order activities, flows, resources, and duplicates are not removed.
		List<Identifier> ids = new ArrayList<Identifier>();
		ids.addAll(getActivityInstances());
		ids.addAll(getFlowInstances());
		ids.addAll(getResourceInstances());
		return ids;
	}

	private List<Identifier> getInstances(String elementType) {
		List<Identifier> ids = new ArrayList<Identifier>();
		// Every returned element must be a GuiModelElementWrapper; any other type throws
		// ClassCastException at this cast.
		for (Object element : _dataModel.getInstanceElementsOfType(elementType)) {
			ids.add(((GuiModelElementWrapper)element).getUniqueName());
		}
		return ids;
	}
}
