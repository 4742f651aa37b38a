/*
 * A tab that places a single-selection, alphabetically sorted, unfiltered tree of holiday sets
 * beside a HolidaySetPanel in a horizontal split pane. Selecting a node passes the tree's first
 * selected element, cast to HolidaySetWrapper, to the panel. The tree panel's edit button, found
 * by its label text, is swapped for an empty panel.
 */
package com.drarator.aurora.ui.view.calendar;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.HolidaySetWrapper;
import com.drarator.aurora.ui.logic.trees.HolidaySetTreeData;
import com.drarator.aurora.ui.view.ObservableChildTab;
import com.drarator.aurora.ui.view.trees.SelectionTreePanel;
import com.drarator.aurora.util.ConfigObject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class HolidaySetEditor extends JPanel implements ObservableChildTab{
	private static final long serialVersionUID = 1L;
	private SchedulingGuiDataModel _dataModel;
	private SelectionTreePanel<GuiModelElementWrapper> _listPanel;
	private HolidaySetPanel _editPanel;
	
	public HolidaySetEditor(SchedulingGuiDataModel dataModel, ConfigObject config){
		_dataModel = dataModel;
		
		HolidaySetTreeData treeData = _dataModel.getHolidaySetTreeData();
		
		_listPanel = SelectionTreePanel
				.builder(treeData,GuiModelElementWrapper.class)
				.setTreeListener(new HolidaySetSelectionListener())
				.setSingleSelection(true)
				.setSortAlpha(true)
				.setFilter(false)
				.build();
		// This must run after build(), because it searches the component tree that build produced.
		removeButton(_listPanel, treeData.getEditButtonString());
		
		_editPanel = new HolidaySetPanel();
		
		setLayout(new BorderLayout());
		add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,_listPanel,_editPanel));
	}
	
	// Replaces the first button with the given text by an empty placeholder panel
	private void removeButton(Container container, String buttonText) {
		Component[] components = container.getComponents();
		for(int ii=0; ii<components.length; ii++){
			Component component = components[ii];
			if(component instanceof AbstractButton && buttonText.equals(((AbstractButton)component).getText())){
				container.remove(ii);
				// An empty JPanel is inserted at the same index, so the sibling components keep
				// their positions.
				container.add(new JPanel(),ii);
				return;
			}
			if(component instanceof Container){
				// Every container is searched, including buttons whose text does not match. A
				// return inside a nested call only ends that level, so the outer loop goes on, and
				// separate containers can each lose one matching button.
				removeButton( (Container)component, buttonText);
			}
		}
		
	}

	@Override
	public void setTabSelected(boolean selected) {
		
	}
	
	private class HolidaySetSelectionListener implements TreeSelectionListener{

		@Override
		public void valueChanged(TreeSelectionEvent e) {
			HolidaySetWrapper holidaySet = (HolidaySetWrapper)HolidaySetEditor.this._listPanel.getFirstSelection();
			HolidaySetEditor.this._editPanel.setHolidaySet(holidaySet,true);
			
		}
		
	}

}
