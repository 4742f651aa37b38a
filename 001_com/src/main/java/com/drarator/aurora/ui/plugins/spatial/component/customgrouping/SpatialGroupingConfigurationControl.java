/*
 * Handles the button actions of the spatial grouping panel by editing the panel's list of selected
 * groups and then refreshing its tree. Elements are gathered from whichever tab is active:
 * resources directly, resource sets expanded to their member resources, or tasks mapped to
 * resources through their assignments or requirements. Single elements and named groups are added
 * only if no group with the same elements is already present. Up and down move the selected rows
 * one place, converting between tree rows and list indices depending on whether the root row is
 * shown.
 */
package com.drarator.aurora.ui.plugins.spatial.component.customgrouping;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceOptionElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceSetWrapper;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

public class SpatialGroupingConfigurationControl implements
		ActionListener {

	protected SpatialGroupingConfigurationPanel _dialog;
	
	/**
	 * This is the panel's own list object, so changes made here are what the panel shows after a
	 * refresh.
	 */
	protected List<NamedElementGroup> _selectedElements;	
	
	private final SchedulingGuiDataModel _dataModel;
	
	public SpatialGroupingConfigurationControl(SpatialGroupingConfigurationPanel dialog) {
		_dialog = dialog;
		_dataModel = dialog._dataModel;
		_selectedElements = dialog._selectedElements;
	}

	protected Collection<GuiModelElementWrapper> getSelection() {		
		// A LinkedHashSet drops repeated elements but keeps the order in which they were first
		// found.
		LinkedHashSet<GuiModelElementWrapper> elements = new LinkedHashSet<GuiModelElementWrapper>();
		
		switch (_dialog.getSelectedTab()) {
			case 0: {
				elements.addAll(_dialog.getSelectedResources());				
				break;
			}
			
			case 1: {
				// Members of a resource set are added in its place; any other selected element is
				// added as is.
				for (GuiModelElementWrapper el : _dialog.getSelectedResourceSets()) {
					if (el instanceof ResourceSetWrapper) {
						Identifier[] resources = ((ResourceSetWrapper)el).getResources();        			
						for (Identifier rsrcId : resources) {
							GuiModelElementWrapper rsrcEl = _dataModel.getElement(rsrcId);
							elements.add(rsrcEl);
						}
					} else {
						elements.add(el);
					}
				}
				break;
			}
		
			case 2: {
				int reqsOrAssns = JOptionPane.showOptionDialog(_dialog,
						"Add resources based on requirements or assignments?",
						"Task Resources", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
						new Object[] { "Requirements", "Assignments" }, "Requirements"); 
				// Only the "Assignments" choice (option 1) selects assignments; closing the dialog
				// returns -1 and falls back to requirements.
				boolean byAssignments = (reqsOrAssns == 1);
				
				List<GuiModelElementWrapper> taskList = _dialog.getSelectedTasks();
				for (GuiModelElementWrapper task : taskList) {
					if (byAssignments == true) {
						// Assumes every selected task is a SchedulableWrapper; a task with no
						// assignment list adds nothing.
						List<ResourceAssignment> assnList = ((SchedulableWrapper)task).getResourceAssignments();
						if (assnList != null) {
							for (ResourceAssignment assn : assnList) {
								GuiModelElementWrapper resource = _dataModel.getElement(assn.getResourceId());
								elements.add(resource);
							}
						}
					} else {
						List<ResourceCombination> outerList = ((SchedulableWrapper)task).getResourceRequirements();
						for (ResourceCombination list : outerList) {
							if (!list.hasRequirements())
								continue;
							
							for (Identifier id :list.getRequirements()) {
								// Each requirement id names a resource option, which in turn
								// points to a resource or a resource set; sets are expanded to
								// their members as on the resource-set tab.
								ResourceOptionElementWrapper roe = (ResourceOptionElementWrapper)_dataModel.getElement(id);
								GuiModelElementWrapper el = _dataModel.getElement(roe.getResourceOrSet());
								if (el instanceof ResourceSetWrapper) {
									Identifier[] resources = ((ResourceSetWrapper)el).getResources();        			
									for (Identifier rsrcId : resources) {
										GuiModelElementWrapper rsrcEl = _dataModel.getElement(rsrcId);
										elements.add(rsrcEl);
									}
								} else {
									elements.add(el);
								}
							}
						}
					}
				}
				break;
			}
			
			default:
		}
		
		return elements;
	}
	
	/**
	 * Tab numbers match those in getSelection; any other tab gives an empty default name.
	 */
	protected String getDefaultGroupName() {
		switch (_dialog.getSelectedTab()) {
			case 0: {
				return _dialog.getDefaultResourceName();				
			}
			
			case 1: {
				return _dialog.getDefaultResourceSetName();
			}
		
			case 2: {
				return _dialog.getDefaultTaskName();
			}
			
			default:
				return "";				
		}
	}
	
	/**
	 * Treats the new group as a duplicate of an existing one of the same size when every element
	 * of the existing group also occurs in it; names are ignored. Single-element groups are
	 * compared by unique id, and e.g. {A,B} matches an existing {B,A}, so the group is rejected
	 * and false is returned.
	 */
	public boolean addSelectedElement(NamedElementGroup group) {
		for (NamedElementGroup other : _selectedElements) {
			if (group.getElements().size() != other.getElements().size())
				continue;
			if (group.getElements().size() == 1 && other.getElements().size() == 1) {
				if (other.containsId(group.getElements().get(0).getUniqueName())) {
					return false;
				}
			}
			Set<GuiModelElementWrapper> otherSet = new HashSet<GuiModelElementWrapper>(other.getElements());
			otherSet.removeAll(group.getElements());
			if (otherSet.isEmpty()) {
				return false;
			}
		}
		
		_selectedElements.add(group);
		return true;
	}
	
	protected void add() {
		int failCount = 0;
		
		Collection<GuiModelElementWrapper> elements = getSelection();		
			
    	for (GuiModelElementWrapper el : elements) {
    		// Each element becomes its own group named after the element, and rejected duplicates
    		// are counted for one warning at the end.
    		NamedElementGroup group = new NamedElementGroup(el.getDescriptiveName(), Arrays.asList(new GuiModelElementWrapper[] { el }));
    		if (!addSelectedElement(group)) {
    			failCount++;
    		}
    	}
    	
    	if (failCount > 0) {
    		JOptionPane.showConfirmDialog(_dialog, failCount + " not added, already exist in display", "Element(s) exist",
    				JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);   		    		
    	}
    	
    	_dialog.clearSelections();
		_dialog.refreshSelectedTree();
	}
	
	protected void addGroup() {
		String name = JOptionPane.showInputDialog(_dialog, "Group name?", getDefaultGroupName());
		// A null name means the user cancelled, so nothing is added and the selections stay as
		// they were.
		if (name == null)
			return;
		
		NamedElementGroup group = new NamedElementGroup(name, getSelection());
		if (!addSelectedElement(group)) {
			JOptionPane.showConfirmDialog(_dialog, "Group not added, already exists in display", "Group exists",
					JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);   		    		
    	}
		
		_dialog.clearSelections();
		_dialog.refreshSelectedTree();
	}
	
	protected void addSeparator() {
		int[] selRows = _dialog.getSelectionRows();
		
		// With no selected row the separator goes to the end; otherwise the first selected row
		// number is used directly as the insert position.
		if (selRows == null || selRows.length == 0)
			_selectedElements.add(NamedElementGroup.SEPARATOR);
		else
			_selectedElements.add(selRows[0], NamedElementGroup.SEPARATOR);
		
		_dialog.clearSelections();
		_dialog.refreshSelectedTree();
	}

	
	protected void remove() {
		List<NamedElementGroup> groups = _dialog.getSelectedTreeSelection();
		
		for (NamedElementGroup group : groups) {
			// Removal uses equals, so it takes out the first group with the same name and
			// elements.
			_selectedElements.remove(group);			
		}
		_dialog.refreshSelectedTree();
	}
	
	protected void up() {
		int[] selRows = _dialog.getSelectionRows();
		if (selRows == null || selRows.length == 0)
			return;	
	
		boolean rootIsVisible = _dialog.isSelectedRootVisible();
		
		int firstSelIndex = translateRowToIndex(selRows[0], rootIsVisible);
		final int minIndex = 0;
		// Returns when the first selected item is already at the top, or when the root row is
		// selected (index -1).
		if (firstSelIndex <= minIndex)
			return;
		
		int[] selectAfter = new int[selRows.length];
		// Rows are moved top-down, so each item swaps with the one above, already shifted. The
		// block stops only if the first row is at index 0 or is the root.
		for (int i = 0; i < selRows.length; i++) {
			// Example with the root shown: rows {2,3} are indices 1 and 2; they become 0 and 1,
			// and rows {1,2} are selected again.
			int index = translateRowToIndex(selRows[i], rootIsVisible);
			
			NamedElementGroup group = _selectedElements.remove(index);			
			int newIndex = index - 1;
			_selectedElements.add(newIndex, group);		
			
			selectAfter[i] = translateIndexToRow(newIndex, rootIsVisible);
		}
		_dialog.refreshSelectedTree();
		_dialog.setSelectionRows(selectAfter);
		
	}	
	
	protected void down() {
		int[] selRows = _dialog.getSelectionRows();
		if (selRows == null || selRows.length == 0)
			return;
		
		boolean rootIsVisible = _dialog.isSelectedRootVisible();
		
		int lastSelIndex = translateRowToIndex(selRows[selRows.length - 1], rootIsVisible);
		final int maxIndex = _selectedElements.size() - 1;
		// Returns when the last selected item is already at the end, or when the first selected
		// row is the root.
		if (lastSelIndex == maxIndex || translateRowToIndex(selRows[0], rootIsVisible) < 0)
			return;
		
		int[] selectAfter = new int[selRows.length];
		// Rows are moved bottom-up so each one moves into a slot that is already free. With the
		// root hidden and rows {1,2}, index 2 moves to 3, then 1 moves to 2, and rows {2,3} are
		// selected.
		for (int i = selRows.length - 1; i >= 0; i--) {
			int index = translateRowToIndex(selRows[i], rootIsVisible);

			NamedElementGroup group = _selectedElements.remove(index);
			int newIndex = index + 1;
			_selectedElements.add(newIndex, group);
			
			selectAfter[i] = translateIndexToRow(newIndex, rootIsVisible);
		}
		_dialog.refreshSelectedTree();
		_dialog.setSelectionRows(selectAfter);
	}

	
	private int translateRowToIndex(int row, boolean rootIsVisible) {		
		// When the root is shown it takes row 0, so list index = row - 1; the root row itself maps
		// to -1.
		return (rootIsVisible ? row - 1 : row);
	}
	
	private int translateIndexToRow(int index, boolean rootIsVisible) {		
		return (rootIsVisible ? index + 1 : index);
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Event sources are compared by reference against the panel's buttons; events from any
		// other source are ignored.
		if (e.getSource() == _dialog._addButton) {
			add();
		} else if (e.getSource() == _dialog._addGroupButton) {
			addGroup();
		} else if (e.getSource() == _dialog._addSeparatorBtn) {
			addSeparator();		
		} else if (e.getSource() == _dialog._removeButton) {
			remove();
		} else if (e.getSource() == _dialog._upButton) {
			up();
		} else if (e.getSource() == _dialog._downButton) {
			down();
		}	
	}
}
