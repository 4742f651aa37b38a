/*
 * Shows the optimizer's target resources in a table: the quantities last tried, the minimum that
 * succeeded, the maximum that failed, and an editable optimize flag. The table model reads the
 * target list from the optimizer on every call and keeps no copy. A listener registered on the
 * optimizer stores each status update on the matching target resource and repaints the table. The
 * renderer colours the last-tried column by that resource's success flag.
 */
package com.drarator.aurora.ui.view.optimization;

import com.drarator.aurora.ui.logic.element.ResourceWrapper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class OptimizationResourcePanel extends JPanel {
	private static final long serialVersionUID = 4122629514017420995L;
	private final ResultsTableModel _resultsTableModel;
	private final JTable _resultsTable;
	private final ResourceOptimizer _optimizer;

	public OptimizationResourcePanel(ResourceOptimizer optimizer) {
		super(new BorderLayout());
		_optimizer = optimizer;
		_optimizer.addOptimizationListener(new ResourceQuantitiesListener());

		_resultsTableModel = new ResultsTableModel();
		_resultsTable = new JTable(_resultsTableModel);
		_resultsTable.setDefaultRenderer(Object.class, new ResultsTableCellRenderer());
		add(new JScrollPane(_resultsTable), BorderLayout.CENTER);
	}

	private class ResultsTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 4409883716734088600L;
		/**
		 * Integer format, so quantities appear rounded to whole numbers with half-even rounding:
		 * 2.6 shows as "3" and 2.5 as "2".
		 */
		NumberFormat _nf = NumberFormat.getIntegerInstance();

		@Override
		public int getRowCount() {
			// With no optimizer or no target list, the table has zero rows.
			if (_optimizer != null && _optimizer.getTargetResources() != null)
				return _optimizer.getTargetResources().size();
			return 0;
		}

		@Override
		public int getColumnCount() {
			return 5;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			ResourceOptimizer.TargetResource target = _optimizer.getTargetResources().get(rowIndex);
			// Column indices 0 to 4 match the names returned by getColumnName.
			if (columnIndex == 0) {
				return target.getName();
			} else if (columnIndex == 1) {
				return formatDoubles(target.getQuantities());
			} else if (columnIndex == 2) {
				return formatDoubles(target.getMinSuccess());
			} else if (columnIndex == 3) {
				return formatDoubles(target.getMaxFailure());
			} else if (columnIndex == 4) {
				return target.isOptimize();
			}
			
			return null;
		}
		
		/**
		 * Each inner array becomes one bracketed group, for example {{1,2},{3}} gives "[1 2] [3]".
		 * A null array gives an empty string.
		 */
		private String formatDoubles(double[][] quantities) {
			if (quantities == null) return "";
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < quantities.length; i++) {
				sb.append("[");
				for (int j = 0; j < quantities[i].length; j++) {
					sb.append(_nf.format(quantities[i][j]));
					if (j < quantities[i].length - 1) sb.append(" ");
				}
				sb.append("]");
				if (i < quantities.length - 1) sb.append(" ");
			}
			return sb.toString();
		}
		
		@Override
		public String getColumnName(int col) {
			return (new String[] { "Name", "Last Tried", "Min Successful", "Max Failed", "Optimize" })[col];
		}
		
		@Override
		public Class<?> getColumnClass(int column) {
			// The class comes from the value in row 0. The Optimize column therefore reports
			// Boolean and gets the table's checkbox renderer and editor, while String columns use
			// the custom renderer.
			return getValueAt(0, column).getClass();
		}
		
		@Override
		public boolean isCellEditable(int row, int col) {
			if (col == 4) {
				return true;
			}
			return false;
		}
		
		@Override
		public void setValueAt(Object value, int row, int col) {
			// Only the Optimize column writes back, and it sets the flag directly on the target
			// resource.
			if (col == 4) {
				ResourceOptimizer.TargetResource target = _optimizer.getTargetResources().get(row);
				target.setOptimize((Boolean) value);
			}
		}
	}
	
	private class ResourceQuantitiesListener extends ResourceOptimizer.OptimizationListener {
		@Override
		protected void setOptimizationStatus(ResourceWrapper rsrc, double[][] currQuants, Boolean successful) {
			// The superclass handler runs first. The update then goes to the target matching the
			// resource's unique name, and unknown resources are ignored.
			super.setOptimizationStatus(rsrc, currQuants, successful);
			if (_optimizer == null || rsrc == null) return;
			
			ResourceOptimizer.TargetResource targetResource = _optimizer.getTargetResource(rsrc.getUniqueName());
			if (targetResource != null) {
				targetResource.setQuantities(currQuants, successful);
				_resultsTable.repaint();
			}
		}
	}
	
	private class ResultsTableCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 7045714564331242907L;
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// Last-tried cells are green when the last try succeeded, red when it failed, and
			// black when the result is unknown. Black is set explicitly elsewhere because the
			// renderer component is reused for every cell.
			if (column == 1) {
				ResourceOptimizer.TargetResource target = _optimizer.getTargetResources().get(row);
				Boolean success = target.isSuccessful();
				if (success != null && success.booleanValue()) {
					component.setForeground(Color.green.darker());
				} else if (success != null ) {
					component.setForeground(Color.red.darker());
				} else {
					component.setForeground(Color.black);
				} 
			} else {
				component.setForeground(Color.black);
			}
			return component;
		}
	}
}
