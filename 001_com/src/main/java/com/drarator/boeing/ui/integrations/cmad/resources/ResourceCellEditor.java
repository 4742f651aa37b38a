/*
 * Text field used as a tree cell editor for resource node names. setValue loads a node and shows
 * its resource name. Pressing Enter calls stopCellEditing, which shows an error dialog if the name
 * is already used anywhere in the node's tree. Otherwise it writes the text as the node's name,
 * and listeners are then told that editing stopped.
 */
package com.drarator.boeing.ui.integrations.cmad.resources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventObject;

import javax.swing.CellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

public class ResourceCellEditor extends JTextField implements CellEditor {
	private static final long serialVersionUID = 7999774884643753349L;

	protected ResourceDefNode _value;
	protected ArrayList<CellEditorListener> _listeners;
	protected JTree _tree;

	public ResourceCellEditor() {
		// Defaults are empty text and 10 columns.
		this("", 10);
	}

	public ResourceCellEditor(String text) {
		this(text, 10);
	}

	public ResourceCellEditor(int columns) {
		this("", columns);
	}

	public ResourceCellEditor(String text, int columns) {
		super(text, columns);
		_listeners = new ArrayList<CellEditorListener>();
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Listeners hear of a stop only when the name passed the duplicate check.
				if (stopCellEditing()) {
					fireEditingStopped();
				}
			}
		});
	}

	public void setValue(Object value) {
		// The value must be a ResourceDefNode; anything else fails the cast.
		_value = (ResourceDefNode) value;
		setText(_value.getUserObject().getResourceName());
	}

	public void setTree(JTree tree) {
		_tree = tree;
	}

	public Object getCellEditorValue() {
		// Returns the node's user object, not the typed text.
		return _value.getUserObject();
	}

	public boolean isCellEditable(EventObject anEvent) {
		return true;
	}

	public boolean shouldSelectCell(EventObject anEvent) {
		return true;
	}

	public boolean stopCellEditing() {
		String text = getText();
		if (isDuplicate(text)) {
			// The tree, set through setTree, only parents the dialog. While it is null,
			// JOptionPane falls back to a default frame.
			JOptionPane.showMessageDialog(_tree, "Name " + text
					+ " is already in use",
					"Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		_value.getName();
		_value.setName(text);
		return true;
	}
	
	/**
	 * Walks breadth-first from the root through every node and compares names with equals, so the
	 * match is case-sensitive. For example, with root Tools and children Drill and Saw, the name
	 * Saw is found on the second level and rejected.
	 */
	private boolean isDuplicate(String name) {
		ArrayList<ResourceDefNode> nodes = new ArrayList<ResourceDefNode>();
		nodes.add((ResourceDefNode) _value.getRoot());
		while (!nodes.isEmpty()) {
			ResourceDefNode node = nodes.remove(0);
			if (node.getName().equals(name)) {
				return true;
			}
			Enumeration<ResourceDefNode> e = node.getChildren();
			while (e.hasMoreElements()) {
				nodes.add(e.nextElement());
			}
		}
		return false;
	}

	public void cancelCellEditing() {
		// Clearing the text leaves the node's name unchanged.
		setText("");
	}

	public void addCellEditorListener(CellEditorListener l) {
		_listeners.add(l);
	}

	public void removeCellEditorListener(CellEditorListener l) {
		_listeners.remove(l);
	}

	protected void fireEditingStopped() {
		if (_listeners.size() > 0) {
			ChangeEvent ce = new ChangeEvent(this);
			// Listeners are called in the order they were added.
			for (CellEditorListener listener : _listeners) {
				listener.editingStopped(ce);
			}
		}
	}
}
