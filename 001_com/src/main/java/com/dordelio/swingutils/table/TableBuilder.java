/*
 * Collects options for a JTable and builds it. When no option is set, the result is a plain
 * JTable; otherwise it is a private subclass that puts per-row borders on renderers and editors
 * and can select an editor's text when editing starts. Repeated build calls each create a new
 * table but share the same border provider.
 */
package com.dordelio.swingutils.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
 * Builder class for {@link JTable} instances.
 */
public class TableBuilder {
	private TableModel tableModel;
	private RowSelectionBorderProvider rowSelectionBorderProvider;
	private boolean selectAllTextWhenEditStarts = false;

	public TableBuilder setTableModel(TableModel tableModel) {
		this.tableModel = tableModel;
		return this;
	}
	
	public TableBuilder useRowSelectionBorder(Color selectedColor, Color unselectedColor, int borderWidth) {
		this.rowSelectionBorderProvider = new RowSelectionBorderProvider(selectedColor, unselectedColor, borderWidth);
		return this;
	}
	
	public TableBuilder selectAllTextWhenEditStarts() {
		this.selectAllTextWhenEditStarts = true;
		return this;
	}
	
	public JTable build() {
		// The subclass is used only when at least one option needs its overrides.
		if (rowSelectionBorderProvider == null && !selectAllTextWhenEditStarts) {
			return new JTable(tableModel);
		} else {
			return new CustomTable(tableModel, rowSelectionBorderProvider, selectAllTextWhenEditStarts);
		}
	}
	
	private static class CustomTable extends JTable {
		private static final long serialVersionUID = 1L;
		
		private RowSelectionBorderProvider rowSelectionBorderProvider;
		private boolean selectAllTextWhenEditStarts;
		
		private CustomTable(TableModel tableModel, RowSelectionBorderProvider rowSelectionBorderProvider, boolean selectAllTextWhenEditStarts) {
			super(tableModel);
			
			this.rowSelectionBorderProvider = rowSelectionBorderProvider;
			this.selectAllTextWhenEditStarts = selectAllTextWhenEditStarts;
		}

		@Override
		public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
			// The cast assumes every renderer component is a JComponent, which holds for Swing's
			// default label-based renderers.
			JComponent rendererComponent = (JComponent) super.prepareRenderer(renderer, row, column);
			
			if (rowSelectionBorderProvider != null) {
				// The border is computed again on each render, so it follows the row's current
				// selection state.
				rendererComponent.setBorder(rowSelectionBorderProvider.getBorder(this, row, column));
			}
			
			return rendererComponent;
		}

		@Override
		public Component prepareEditor(TableCellEditor editor, int row, int column) {
			JComponent editorComponent = (JComponent) super.prepareEditor(editor, row, column);
			
			if (rowSelectionBorderProvider != null) {
				// An edited row counts as selected, so editors always get the selected-row border.
				editorComponent.setBorder(rowSelectionBorderProvider.getSelectedBorder(this, column));
			} 
			
			if (selectAllTextWhenEditStarts && editorComponent instanceof JTextComponent) { 
				Runnable r = () -> ((JTextComponent) editorComponent).selectAll();
				
				//select now and once more after pending events are processed
				r.run();
				// A selection made right away can be undone by event handling that runs after
				// prepareEditor returns, such as the click that started the edit placing the
				// caret.
				SwingUtilities.invokeLater(r);
			}

			return editorComponent;
		}
	}
}
