/*
 * Opens a dialog for editing one calendar, with a CalendarEditPanel on the west, a CalendarPanel
 * in the center and a footer whose Close button disposes the dialog. Both panels are built for the
 * same calendar and given no data model.
 */
package com.drarator.aurora.ui.view.calendar;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

public class CalendarViewer extends HighlightedDialog implements DataChangeListener {
	
	private static final long serialVersionUID = 756025389454657885L;

	/**
	 * display() applies these 800 by 640 values without pack(), so this is the shown size; a 1200
	 * by 800 main window places the dialog at (200, 80).
	 */
	protected Dimension _size = new Dimension(800, 640);
	
	public CalendarViewer(SchedulingCalendarWrapper calendar){
		super(GuiFacade.getMainWindow()
			, "Calendar Editor - " + calendar.getDescriptiveName()
			, true);
		
		Container content = this.getContentPane();
		content.setLayout(new BorderLayout());
		
		// slot editing
		CalendarEditPanel editPanel = new CalendarEditPanel(calendar, null);
		content.add(editPanel, BorderLayout.WEST);
		
		// With a null data model the panel follows only this calendar's change handler, not tree
		// selection changes.
		CalendarPanel cPanel = new CalendarPanel(calendar, null);
		content.add(cPanel, BorderLayout.CENTER);
		
		// footer, close button
		AbstractAction[][] actionRows = {
			new AbstractAction[] {
				new AbstractAction("Close"){
					private static final long serialVersionUID = 1009266185139912772L;

					public void actionPerformed(ActionEvent ae){
						CalendarViewer.this.dispose();
					}
				}
			}
		};
		
		JPanel footerPanel = GuiUtil.createButtonPanel(actionRows);
		content.add(footerPanel, BorderLayout.SOUTH);
		
		this.highlightContents();
	}

	@Override
	public void changedState(DataChangeEvent dce) {
		// Any change event repaints the whole dialog.
		this.repaint();
	}
	
	public void setInterval(){
		
	}
	
	public void display(){
		Dimension parentSize = GuiFacade.getMainWindow().getSize();
		this.setSize(_size);
		this.setLocation((parentSize.width - _size.width) / 2,
				(parentSize.height - _size.height) / 2);
		this.setVisible(true);
	}
}
