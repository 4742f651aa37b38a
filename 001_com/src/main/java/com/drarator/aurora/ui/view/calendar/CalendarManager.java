/*
 * Builds a dialog for creating, opening and deleting scheduling calendars. The left side collects
 * a name and description and sends a GuiCreateCalendar message through the GUI dispatcher. The
 * right side lists calendars from the data model's calendar tree in a single-selection tree panel,
 * and its Edit and Delete buttons act on the first selected entry. Edit closes this dialog before
 * showing a CalendarViewer, and Delete sends a GuiDestroyCalendar message keyed by the calendar's
 * unique name. While open, the dialog listens to the data model's change handler and repaints the
 * tree on each change.
 */
package com.drarator.aurora.ui.view.calendar;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.logic.trees.TreePanelData;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.trees.SelectionTreePanel;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class CalendarManager extends HighlightedDialog implements DataChangeListener {

	/**
	 * Used by display() for setSize and for centering; pack() runs after setSize, so the shown
	 * size comes from the layout's preferred sizes while centering still uses these 300 by 200
	 * values.
	 */
	protected Dimension _size = new Dimension(300, 200);
	
	// left
	protected JTextField _nameField;
	protected JTextArea _descArea;
	
	// right
	protected SelectionTreePanel<SchedulingCalendarWrapper> _selectionPanel;
	
	/**
	 * Kept as a field because dispose() must remove this listener from the same change handler it
	 * was added to.
	 */
	protected SchedulingGuiDataModel _dataModel;
	
	public CalendarManager() {
		super(GuiFacade.getMainWindow(), "Calendars", true);
		_dataModel = GuiFacade.getGuiDataModel();
		// The dialog registers itself as a listener here and removes itself in dispose().
		_dataModel.getChangeHandler().addDataChangeListener(this);
		
		Container c = this.getContentPane();
		JPanel panel = createPanel();
		c.add(panel);
		
		this.highlightContents();
	}
	
	private JPanel createPanel(){
		
		JPanel nameLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		nameLabel.add(new JLabel("Calendar Name:", SwingConstants.LEFT));
		
		_nameField = new JTextField(10);
		_nameField.setPreferredSize(new Dimension(40, 25));
		
		JPanel descLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		descLabel.add(new JLabel("Description:", SwingConstants.LEFT));
		
		_descArea = new JTextArea(4, 10);
		_descArea.setPreferredSize(new Dimension(40, 100));
		_descArea.setLineWrap(true);
		_descArea.setWrapStyleWord(true);
		
		// create button
		JPanel createButtonPanel = new JPanel();
		createButtonPanel.add(
			GuiUtil.createButton(
				new AbstractAction("Create Calendar"){
					public void actionPerformed(ActionEvent ae){
						Map<String, Object> data = new HashMap<String, Object>();
						
						String name = _nameField.getText();
						// An empty name opens an error dialog and sends nothing; a name of only
						// spaces has a length above zero and passes.
						if (name == null || name.length() == 0){
							JLabel errLabel = new JLabel("Please enter a name for this calendar.");
							GuiUtil.showDialog(errLabel, false);
						} else {
							// The fields are cleared only after sendMessage returns, so if the
							// send throws, the typed name and description stay in place.
							data.put("name", _nameField.getText());
							data.put("description", _descArea.getText());
							AuroraMessage msg = new AuroraMessage("GuiCreateCalendar", data);
							
							GuiFacade.getDispatcher().sendMessage(msg);
							_nameField.setText("");
							_descArea.setText("");
						}
					}
				}
			)
		);
		
		JPanel box = new JPanel();
		BoxLayout boxLayout = new BoxLayout(box, BoxLayout.Y_AXIS);
		box.setLayout(boxLayout);
		box.add(nameLabel);
		box.add(_nameField);
		box.add(descLabel);
		box.add(_descArea);
		box.add(createButtonPanel);
		
		JPanel leftPanel = new JPanel();
		leftPanel.add(box);
		
		JPanel rightPanel = new JPanel(new BorderLayout());
		
		// selection panel
		TreePanelData treeData = _dataModel.getCalendarTreeData();
		_selectionPanel =
			SelectionTreePanel.builder(treeData, SchedulingCalendarWrapper.class).setSingleSelection(true).build();
		_selectionPanel.setBorder(GuiUtil.createTitledBorder(treeData.getTitle()));
		_selectionPanel.setPreferredSize(new Dimension(150, 200));
		
		// other actions
		AbstractAction[] actions = {
			new AbstractAction("Edit"){
				public void actionPerformed(ActionEvent ae){
					List<SchedulingCalendarWrapper> elements = _selectionPanel.getSelectedAll();
					if (!elements.isEmpty()){
						SchedulingCalendarWrapper calendar = elements.get(0);
						CalendarViewer viewer = new CalendarViewer(calendar);
						// The manager is disposed, which drops its data-change listener, before
						// the viewer is displayed, so this path never leaves both dialogs open.
						CalendarManager.this.dispose();
						viewer.display();
					}
				}
			},
			new AbstractAction("Delete"){
				public void actionPerformed(ActionEvent ae){
					List<SchedulingCalendarWrapper> elements = _selectionPanel.getSelectedAll();
					
					if (!elements.isEmpty()){
						Map<String, Object> data = new HashMap<String, Object>();
						// Deletion is requested by the calendar's unique name, not by the
						// descriptive name shown to the user.
						data.put("name", elements.get(0).getUniqueName());
						GuiFacade.getDispatcher().sendMessage(new AuroraMessage("GuiDestroyCalendar", data));
					}
				}
			}
		};
		JPanel buttonPanel = GuiUtil.createButtonPanel(actions);
		
		rightPanel.add(_selectionPanel, BorderLayout.CENTER);
		rightPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		JPanel exitButton = new JPanel(new FlowLayout(FlowLayout.CENTER));
		exitButton.add(
			GuiUtil.createButton(
				new AbstractAction("OK"){
					public void actionPerformed(ActionEvent ae){
						CalendarManager.this.dispose();
					}
				}
			)
		);
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(leftPanel, BorderLayout.CENTER);
		panel.add(rightPanel, BorderLayout.EAST);
		panel.add(exitButton, BorderLayout.SOUTH);
		return panel;
	}
	
	public void display(){
		// Centers using the fixed _size; for example, a 1200 by 800 main window gives a location
		// of (450, 300).
		Dimension parentSize = GuiFacade.getMainWindow().getSize();
		this.setSize(_size);
		this.pack();
		
		this.setLocation((parentSize.width - _size.width) / 2,
				(parentSize.height - _size.height) / 2);
		this.setVisible(true);
	}

	@Override
	public void dispose() {
		// Pairs with the registration in the constructor; both the OK button and Edit close the
		// dialog through this override.
		_dataModel.getChangeHandler().removeDataChangeListener(this);
		super.dispose();
	}

	@Override
	public void changedState(DataChangeEvent dce) {
		// Any change event repaints the selection tree; nothing in the event is read.
		_selectionPanel.repaint();
	}
	
}
