package com.drarator.boeing.ui.view.multirun;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer and editor that shows the cells of a table column as buttons. The caller installs it on
 * the column both as renderer and as editor. A click on a button runs the given action with the
 * table as source and the clicked cell, in model indices, as the command "row,column".
 * <p>
 * Subclasses decide the text, tool tip and icon of a button from the cell value.
 */
public class ButtonColumn extends AbstractCellEditor implements TableCellRenderer, TableCellEditor, ActionListener
{
	private static final long serialVersionUID = 1L;

	protected final JTable table;
	protected final Action action;
	protected final JButton renderButton;
	protected final JButton editButton;
	/**
	 * The value of the last edited cell. JTable writes it back when editing stops, so a click
	 * leaves the cell unchanged.
	 */
	private Object editorValue;

	public ButtonColumn(JTable table, Action action)
	{
		this.table = table;
		this.action = action;

		// The render button is reused to paint every cell; only the edit button is live under a
		// click.
		renderButton = new JButton();
		editButton = new JButton();
		editButton.setFocusPainted(false);
		// Only the edit button listens; the render button is only painted.
		editButton.addActionListener(this);
	}

	/**
	 * The text shown on the button; by default the value's string form ("" for null).
	 */
	protected String getButtonText(Object value)
	{
		return value == null ? "" : value.toString();
	}

	/**
	 * The tool tip of the button; none by default.
	 */
	protected String getToolTipText(Object value)
	{
		return null;
	}

	/**
	 * The icon of the button; none by default.
	 */
	protected Icon getButtonIcon(Object value)
	{
		return null;
	}

	private void configure(JButton button, Object value)
	{
		button.setText(getButtonText(value));
		button.setToolTipText(getToolTipText(value));
		button.setIcon(getButtonIcon(value));
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column)
	{
		if (isSelected)
		{
			renderButton.setForeground(table.getSelectionForeground());
			renderButton.setBackground(table.getSelectionBackground());
		}
		else
		{
			renderButton.setForeground(table.getForeground());
			// An unselected button takes the look and feel's button background, not the table's.
			renderButton.setBackground(UIManager.getColor("Button.background"));
		}
		configure(renderButton, value);
		return renderButton;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		configure(editButton, value);
		editorValue = value;
		return editButton;
	}

	@Override
	public Object getCellEditorValue()
	{
		return editorValue;
	}

	/**
	 * Editing is stopped before the action runs, so the action may change the table model freely.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Read before fireEditingStopped, because stopping the edit resets JTable's editing row
		// and column to -1.
		int viewRow = table.getEditingRow();
		int viewColumn = table.getEditingColumn();
		fireEditingStopped();
		// No cell was being edited, so there is nothing to report.
		if (viewRow < 0 || viewColumn < 0)
			return;

		// Model indices keep the action on the right cell after sorting or moving columns.
		// Example: view row 0 of a sorted table may be model row 4.
		int row = table.convertRowIndexToModel(viewRow);
		int column = table.convertColumnIndexToModel(viewColumn);
		// The command is "row,column" in model indices, for example "4,2".
		ActionEvent event = new ActionEvent(table, ActionEvent.ACTION_PERFORMED, row + "," + column);
		action.actionPerformed(event);
	}
}
