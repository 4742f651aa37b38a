/*
 * Handles the editor's create button. It looks up the creation helper registered under the
 * selected configuration's name and runs a BatchOfElementsCreator for one element, or shows an
 * error dialog if no helper is registered. As the batch helper, it begins a batch change on the
 * primary table model when creation starts and listens for table events, recording each event's
 * first row. When creation completes, it ends the batch, stops listening, then selects the
 * recorded rows in view order and scrolls them into view. Helpers must be registered before the
 * button is used.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.control;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.ui.plugins.tabulareditor.config.ElementTypeConfiguration;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.table.CellSelectionTable;
import com.drarator.aurora.ui.view.table.TableSorter;
import com.drarator.aurora.util.BatchOfElementsCreator;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class CreateButtonControl implements ActionListener, TableModelListener, BatchOfElementsCreator.Helper
{
	private final TabularEditor _tabularEditor;
	private final Map<String, I_ElementCreationHelper> _elCreationHelperMap;
	/**
	 * Model row indexes collected between notifyAddStarting and notifyAddComplete; cleared at each
	 * start.
	 */
	private final List<Integer> _newRows = new ArrayList<Integer>();
	
	public CreateButtonControl(TabularEditor tabularEditor)
	{
		_tabularEditor = tabularEditor;
		_elCreationHelperMap = new HashMap<String, I_ElementCreationHelper>();
	}
	
	public void actionPerformed(ActionEvent e)
	{
		ElementTypeConfiguration selectedElType = (ElementTypeConfiguration)_tabularEditor.getTypeCombo().getSelectedItem();
		// Keyed by configuration name, the same key registerElementCreationHelper must be given.
		I_ElementCreationHelper ech = _elCreationHelperMap.get(selectedElType.getConfigurationName());
		if(ech != null)
		{
			new BatchOfElementsCreator(this).createElements(ech, 1);
		}
		else
		{
			Window parent = GuiUtil.getParentWindow(_tabularEditor);
			String message = String.format("You can't create new rows for the selected type (%s)", selectedElType);
			JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	// INHERITED
	public void tableChanged(TableModelEvent e)
	{
		// Records only the first row of each event, so a multi-row insert contributes one index.
		_newRows.add(e.getFirstRow());
	}
	
	// INHERITED
	public Component getOptionPaneDialogParent()
	{
		return _tabularEditor.getRootPane();
	}
	
	// INHERITED
	public void notifyAddStarting()
	{
		TabularEditorModel tableModel = _tabularEditor.getPrimaryTableModel();
		tableModel.beginBatchElementChange();
		_newRows.clear();
		tableModel.addTableModelListener(this);
	}
	
	// INHERITED
	public void notifyAddComplete(AuroraMessage reply)
	{
		TabularEditorModel tableModel = _tabularEditor.getPrimaryTableModel();
		tableModel.completeBatchElementChange();
		tableModel.removeTableModelListener(this);

		CellSelectionTable table = _tabularEditor.getTable();
		table.clearSelection();
		
		// Model-to-view translation is only possible through a TableSorter; for any other model
		// the new rows stay unselected.
		if(table.getModel() instanceof TableSorter)
		{
			TableSorter ts = (TableSorter)table.getModel();
			int[] modelToView = ts.getModelToView();
			
			ListSelectionModel lsModel = table.getSelectionModel();
			
			for(int newRow : _newRows)
			{
				// Skips negative indexes and rows beyond the sorter's mapping.
				if(newRow >= 0 && newRow < modelToView.length)
				{
					int row = modelToView[newRow];
					lsModel.addSelectionInterval(row, row);
				}
			}
			
			// Scrolls to the union of the first and last selected rows' rectangles; for view rows
			// 4 and 9 the rectangle spans both, so all new rows show when they fit.
			int minSelRow = lsModel.getMinSelectionIndex();
			Rectangle r1 = table.getCellRect(minSelRow, 0, true);
			int maxSelRow = lsModel.getMaxSelectionIndex();
			Rectangle r2 = table.getCellRect(maxSelRow, 0, true);
			
			table.scrollRectToVisible(r1.union(r2));
		}
	}
	
	/**
	 * Registers an element creation helper for a specific configuration
	 * @param elType
	 * @param ech
	 */
	public void registerElementCreationHelper(String elType, I_ElementCreationHelper ech)
	{
		// A later registration under the same name replaces the earlier helper.
		_elCreationHelperMap.put(elType, ech);
	}
}
