/*
 * Adapts a single ResourceCellEditor to Swing's TreeCellEditor interface and reuses it for every
 * cell. Each edit request loads the cell's value and tree into that editor. All editing lifecycle
 * calls and listener registrations are forwarded to it.
 */
package com.drarator.boeing.ui.integrations.cmad.resources;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.tree.TreeCellEditor;

public class ResourceTreeCellEditor implements TreeCellEditor
	{
	protected ResourceCellEditor _editor;
	
	public ResourceTreeCellEditor()
		{
		_editor = new ResourceCellEditor(	);		
		}

	@Override
	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row)
		{
		// Because the editor is shared, it is reset with the value and tree of whichever cell is
		// being edited.
		_editor.setValue(value);
		_editor.setTree(tree);
		
		return _editor;
		}

	@Override
	public Object getCellEditorValue()
		{
		return _editor.getCellEditorValue();
		}

	@Override
	public boolean isCellEditable(EventObject anEvent)
		{
		// Any event is accepted as a trigger to start editing.
		return true;
		}

	@Override
	public boolean shouldSelectCell(EventObject anEvent)
		{
		return _editor.shouldSelectCell(anEvent);
		}

	@Override
	public boolean stopCellEditing()
		{
		return _editor.stopCellEditing();
		}

	@Override
	public void cancelCellEditing()
		{
		_editor.cancelCellEditing();
		}

	@Override
	public void addCellEditorListener(CellEditorListener l)
		{
		_editor.addCellEditorListener(l);
		}

	@Override
	public void removeCellEditorListener(CellEditorListener l)
		{
		_editor.removeCellEditorListener(l);
		}
	}
