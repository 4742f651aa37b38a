/*
 * Dialog wrapping a HolidaySetPanel for one holiday set. It is titled with the set's descriptive
 * name and sized through PositionMemoryDialog with the default size and a shared bounds rectangle.
 * Its OK button runs the panel's own editing action and then disposes the dialog. Callers then
 * read editingWasCompleted and getNameInput, which only delegate to the panel.
 */
package com.drarator.aurora.ui.view.calendar;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.HolidaySetWrapper;
import com.drarator.aurora.ui.view.helpers.PositionMemoryDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;

public class HolidaySetChooser extends PositionMemoryDialog{
	private static final int DEFAULT_DIALOG_WIDTH = 450;
	private static final int DEFAULT_DIALOG_HEIGHT = 480;
	/**
	 * Static, so every HolidaySetChooser passes the same Rectangle to PositionMemoryDialog.
	 */
	private static final Rectangle SAVED_BOUNDS = new Rectangle();
	
	HolidaySetPanel _holidaySetPanel;
	
	public HolidaySetChooser(HolidaySetWrapper holidaySet){
		super(GuiFacade.getMainWindow(),new StringBuilder("Holiday Set - ")
								.append(holidaySet.getDescriptiveName()).toString(), true, 
					DEFAULT_DIALOG_WIDTH,DEFAULT_DIALOG_HEIGHT, SAVED_BOUNDS);
		setContentPane(buildContentPane(holidaySet));
	}
	
	public boolean editingWasCompleted() {
		return _holidaySetPanel.editingWasCompleted();
	}

	public String getNameInput() {
		return _holidaySetPanel.getNameInput();
	}

	private JPanel buildContentPane(HolidaySetWrapper holidaySet) {
		_holidaySetPanel = new HolidaySetPanel(holidaySet);
		
		// The helper runs before dispose, so the panel's editing result is settled before the
		// dialog closes.
		CompleteEditingAction ceAction = new CompleteEditingAction(_holidaySetPanel.new PerformEditingAction());
		JPanel bottomPanel = new JPanel(new FlowLayout());
		
		bottomPanel.add(new JButton(ceAction));
		
		// The panel itself becomes the content pane, and the OK button row is placed in its SOUTH
		// area.
		_holidaySetPanel.add(bottomPanel,BorderLayout.SOUTH);
		return _holidaySetPanel;
	}
	
	private class CompleteEditingAction extends AbstractAction{
		AbstractAction _helper;
		private CompleteEditingAction(AbstractAction helper){
			super("OK");
			_helper = helper;
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			_helper.actionPerformed(ae);
			dispose();
		}
		
	}
}
