/*
 * Renders tabular editor cells as top-aligned labels and builds their background in layers. The
 * base is chosen by whether the cell is editable and, for read-only summary rows, by their depth.
 * Over that it blends a fill color from the column's criteria, yellow for highlighted elements,
 * and a tint for cells in a selected row that are not themselves rendered as selected. Each call
 * asks the owning TabularEditor for the column definition, the row element and the highlight set.
 * Summary colors live in a per-renderer list indexed by hierarchy depth, seeded from the shared
 * default palette.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaContext;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaLogic;
import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class TabularCellRenderer extends DefaultTableCellRenderer {
	
	/**
	 * Tint blended over cells in a selected row when this particular cell is not rendered as
	 * selected.
	 */
	protected static final Color SELECTED_ROW_COLOR = new Color(215, 215, 255);
	
	private final TabularEditor _tabularEditor;
	
	public TabularCellRenderer(TabularEditor editor) {
		_tabularEditor = editor;
	}
	
	/**
	 * Overridable hook; by default it defers to the table, so row and column are view indices.
	 */
	protected boolean isCellEditable(JTable table, int row, int column) {
		return table.isCellEditable(row, column);
	}
	
	/**
	 * Default summary palette indexed by depth, which is hierarchy key size minus one; deeper rows
	 * fall back to white.
	 */
	static Color[] SUMMARY_DEFAULTS = new Color[] {	
		new Color(141, 180, 227),
		new Color(197, 217, 241),
		new Color(219, 238, 243),
		new Color(204, 255, 204),
		new Color(226, 236, 208),
		new Color(255, 255, 204),
		new Color(255, 225, 255) 
	};
	
	/**
	 * Copied into an ArrayList so setSummaryBackground can grow and change this list without
	 * touching SUMMARY_DEFAULTS.
	 */
	private List<Color> _summaryRowColors = new ArrayList<>(Arrays.asList(SUMMARY_DEFAULTS));
	
	protected Color getSummaryBackground(RowInterpretationHelper.SummaryRowElement summaryRow) {
		RowInterpretationHelper.SummaryRowIdentifier id = (RowInterpretationHelper.SummaryRowIdentifier) summaryRow.getId();
		List<?> key = id.getHierarchyKey();
		// A one-entry key gives depth 0 and the first palette color; an empty key gives -1, which
		// getSummaryBackground(int) maps to white.
		int depth = key.size() - 1;
		return getSummaryBackground(depth);
	}
	
	public Color getSummaryBackground(int index) {
		// Out-of-range indices render white; with seven colors, both index 7 and index -1 give
		// white.
		Color color = (index < 0 || index >= _summaryRowColors.size() ? Color.white : _summaryRowColors.get(index));
		return color;
	}
	
	public void setSummaryBackground(int index, Color color) {
		if (index < 0) return;
		// Pads with white up to the index. With seven entries, setting index 9 adds whites at 7, 8
		// and 9, and then index 9 is replaced.
		while (index >= _summaryRowColors.size()) {
			_summaryRowColors.add(Color.white);
		}
		// Remove followed by add at the same index replaces the entry in place.
		_summaryRowColors.remove(index);
		_summaryRowColors.add(index, color);
	}
	
	@Override 
	public Component getTableCellRendererComponent(
		JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		ColumnDefinition columnDef = _tabularEditor.getColumnDefinition(table, column);
		
		// Without a column definition the cell gets default rendering, with none of the coloring
		// below.
		if (columnDef == null)
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	
		GuiModelElementWrapper element = _tabularEditor.getElementAt(row);
		
		boolean editable = isCellEditable(table, row, column);
		
		if (editable || columnDef.isHideCellContent()) {
			// Must happen before the super call, because DefaultTableCellRenderer keeps this as
			// its unselected background and applies it there; null falls back to the table's own
			// background.
			setBackground(null);
		} else {
			setBackground(GuiUtil.COLOR_DISABLED);
			// Read-only summary rows take their depth color in place of the disabled color.
			if (element instanceof RowInterpretationHelper.SummaryRowElement) {
				setBackground(
					getSummaryBackground((RowInterpretationHelper.SummaryRowElement)element));
				
			}
		}
		
		// Columns that hide content render empty text, but they keep their coloring.
		JLabel label = (JLabel)super.getTableCellRendererComponent(table, (columnDef.isHideCellContent() ? "" : value),
																   isSelected, hasFocus, row, column);
		
		label.setVerticalAlignment(SwingConstants.TOP);
		
		// Each layer below blends into the background left by the previous one, so their order
		// decides the final color.
		if (columnDef.getColorCriteriaModel() != null) {
			// Takes the "fill color" value of the first applicable criteria rule for this row's
			// element; the context carries the column being rendered.
			Color highlight = (Color) new CriteriaLogic(columnDef.getColorCriteriaModel())
				.findFirstApplicableTransformValue(element, "fill color", new TabularColumnCriteriaContext(columnDef));
			if (highlight != null) {
				setBackground(GuiUtil.combineColors(getBackground(), highlight));
			}
		}
		
		// The element may be null; the highlight set is checked by element id.
		if (element != null && _tabularEditor.getHighlightedElements().contains(element.getId())) {
			setBackground(GuiUtil.combineColors(getBackground(), Color.YELLOW));
		}
		
		// binarySearch needs an ascending array, which JTable.getSelectedRows supplies because it
		// scans the selection from its lowest to its highest index.
		if (!isSelected && Arrays.binarySearch(table.getSelectedRows(), row) >= 0) {
			setBackground(GuiUtil.combineColors(getBackground(), SELECTED_ROW_COLOR));
		}
		
		return label;
	}
	
	/**
	 * Criteria context handed to CriteriaLogic so that rules can read the column being rendered.
	 */
	public static class TabularColumnCriteriaContext implements CriteriaContext {
		
		private final ColumnDefinition _column;
		
		public TabularColumnCriteriaContext(ColumnDefinition column) {
			_column = column;
		}
		
		public ColumnDefinition getColumn() {
			return _column;
		}
	}

	protected TabularEditor getTabularEditor() { return _tabularEditor; }
}
