/*
 * Lets the user choose which positions of one area selection to import, in a dialog holding a
 * multi-select list. The constructor builds the list from the selection's possible positions,
 * sorted, with the positions already stored preselected, so the list exists before showSelector
 * puts it in the dialog. OK closes the dialog and writes the selected list items back into the
 * AreaSelection as a new list. Cancel only closes the dialog and leaves the stored positions
 * unchanged.
 */
package com.drarator.boeing.ui.integrations.cmad.tasks;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.layout.VerticalFlowLayout;
import com.drarator.boeing.interfaces.cmad.areas.PersistentPosition;
import com.drarator.boeing.interfaces.cmad.areas.Position;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

public class PositionSelector {
	
	protected JobImportDefTable.AreaSelection _areaDesc;
	protected JList _list;
	/**
	 * Set by showSelector and cleared by closeDialog.
	 */
	protected JDialog _dialog;
	
	public PositionSelector(JobImportDefTable.AreaSelection areaDesc) {
		_areaDesc = areaDesc;
		initSelector();
	}
	
	protected void initSelector() {
		_list = initPosList();
	}
	
	protected JList initPosList() {
		// The list is sorted in place by prepareForPositionList before being copied into the
		// array, so the computed indices match JList order.
		List<Position> posList = _areaDesc.getPossiblePositions();
		int[] selectedIndices = prepareForPositionList(posList);
		Position[] posArray = new Position[posList.size()];
		posList.toArray(posArray);
		JList list = new JList(posArray);
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		list.setSelectedIndices(selectedIndices);
		return list;
	}
	
	/**
	 * Sorts the list of available positions so that they match the 
	 * actual ordering of items in the JList, and returns an index
	 * array corresponding to the positions currently selected.
	 * @param posList
	 * @return An array of indices of selected positions.
	 */
	protected int[] prepareForPositionList(List<Position> posList) {
		Collections.sort(posList);
		// Sized by the stored selection count; e.g. 2 stored positions and sorted list [A, B, C]
		// where A and C match give [0, 2]. Matches beyond the stored count are reported and
		// dropped.
		int[] selList = new int[_areaDesc.getSelPositions() == null
		                        ? 0 : _areaDesc.getSelPositions().size()];
		int selIndex = 0;
		for(int ii = 0; ii < posList.size(); ii++) {
			Position pos = posList.get(ii);
			if(isSelected(pos)) {
				if(selIndex < selList.length) {
					selList[selIndex++] = ii;
				}
				else {
					System.out.println("ERROR: trying to select too many things");
				}
			}
		}
		return selList;
	}
	
	/**
	 * Matching uses PersistentPosition.isPosition rather than equals.
	 */
	protected boolean isSelected(Position pos) {
		if(_areaDesc.getSelPositions() == null) {
			return false;   // no selections
		}
		for(PersistentPosition selPos : _areaDesc.getSelPositions()) {
			if(selPos.isPosition(pos)) {
				return true;
			}
		}
		return false;
	}
	
	protected void showSelector(JDialog parent) {
		// The main window owns the dialog; the parent argument only sets its position.
		_dialog = new HighlightedDialog(GuiFacade.getMainWindow(),
				"Select Positions to Import", true);
		JPanel content = new JPanel(new BorderLayout());
		content.add(new JScrollPane(initListPanel()), BorderLayout.CENTER);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(new JButton(new AbstractAction("OK") {
			public void actionPerformed(ActionEvent e) {
				completeSelection();
			}
		}));
		buttonPanel.add(new JButton(new AbstractAction("Cancel") {
			public void actionPerformed(ActionEvent e) {
				closeDialog();
			}	
		}));
		content.add(buttonPanel, BorderLayout.SOUTH);
		_dialog.setContentPane(content);
		HighlightedDialog.makeChildrenMatch(content);
		_dialog.setLocation(parent.getX()+10, parent.getY()+38);
		// Height grows 15 pixels per position, capped at 20 positions: 8 positions give 270 pixels
		// and 30 give 450.
		int numPosForHeight = Math.min(_areaDesc.getPossiblePositions().size(), 20);
		_dialog.setSize(245, 150+15*numPosForHeight); // magic numbers ;)
		
		_dialog.setVisible(true);		
	}
	
	/**
	 * Builds the panel holding the instructions and the position list.
	 * @return The list panel.
	 */
	protected JPanel initListPanel() {		
		JPanel listpanel = new JPanel();
		
		listpanel.setLayout(new BorderLayout());
		JPanel explnPanel = new JPanel();
		VerticalFlowLayout layout = 
			new VerticalFlowLayout(VerticalFlowLayout.VAlignment.NORTH, 
								VerticalFlowLayout.HAlignment.CENTER);
		layout.setJustified(true);
		explnPanel.setLayout(layout);
		
		JTextArea instructArea = new JTextArea(
				"Select the positions that you would like to import.");
		explnPanel.add(instructArea);
		initJTextArea(instructArea, listpanel.getBackground());
		
		// initJTextArea sets a bold 14-point font, so this smaller font must be applied after it
		// to take effect.
		instructArea = new JTextArea(
				"(To select more than one, hold down control)");		
		initJTextArea(instructArea, listpanel.getBackground());
		Font instructFont = new Font("SansSerif", Font.PLAIN, 10);
		instructArea.setFont(instructFont);		
		explnPanel.add(instructArea);
		
		listpanel.add(explnPanel, BorderLayout.NORTH);
		
		JPanel innerPanel = new JPanel(new BorderLayout());
		innerPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		innerPanel.add(_list, BorderLayout.CENTER);
		listpanel.add(innerPanel, BorderLayout.CENTER);		
		
		return listpanel;
	}
	
	/**
	 * Makes the text area read-only, wrapped at word boundaries, borderless and the same colour as
	 * the panel.
	 */
	protected void initJTextArea(JTextArea instructArea, Color background) {
		instructArea.setWrapStyleWord(true);
		instructArea.setLineWrap(true);
		Font instructFont = new Font("SansSerif", Font.BOLD, 14);
		instructArea.setFont(instructFont);
		instructArea.setBackground(background);
		instructArea.setEditable(false);
		instructArea.setBorder(null);
	}
	
	/**
	 * Dropping the reference lets a later showSelector call build a new dialog.
	 */
	protected void closeDialog() {
		System.out.println(_dialog.getSize());
		_dialog.setVisible(false);
		_dialog.dispose();
		_dialog = null;
	}
	
	protected void completeSelection() {
		closeDialog();
		// The list is a field separate from the dialog, so its selection can still be read after
		// the dialog is disposed.
		Object[] selectedValues = _list.getSelectedValues();
		setSelections(selectedValues);
	}
	
	protected void setSelections(Object[] selectedValues) {
		// Replaces any earlier selections with a new list, so picking nothing stores an empty list
		// and the table shows "Selected: None".
		_areaDesc.setSelPositions(new ArrayList<PersistentPosition>(
				selectedValues.length));
		System.out.println("Selections:");
		for(Object sel : selectedValues) {
			Position pos = (Position)sel;
			System.out.println("\t" + sel);
			_areaDesc.addSelectedPosition(pos);
		}
	}
	
}
