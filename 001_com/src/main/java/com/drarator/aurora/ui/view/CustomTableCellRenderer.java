/*
 * Table cell renderer whose text and icon come from two optional functions of the cell value,
 * configured through the nested Builder; this one component is reconfigured and returned for every
 * cell it paints.
 */
package com.drarator.aurora.ui.view;

import java.awt.Component;
import java.util.function.Function;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class CustomTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	private Function<Object, String> _displayTextFn;
	private Function<Object, Icon> _iconFn;
	
	private CustomTableCellRenderer(Function<Object, String> displayTextFn, 
			Function<Object, Icon> iconFn) {
		_displayTextFn = displayTextFn;
		_iconFn = iconFn;
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
	            row, column);
        // The superclass call first applies selection and focus colours and the value's string as
        // text; both text and icon are then replaced, and a missing function leaves the cell with
        // no text or no icon.
        setText(_displayTextFn != null ? _displayTextFn.apply(value) : null);
        setIcon(_iconFn != null ? _iconFn.apply(value) : null);
		
		return this;
	}
	
	public static class Builder {
		
		private Function<Object, String> _displayTextFn;
		private Function<Object, Icon> _iconFn;
	
		public static Builder get() {
			return new Builder();
		}
		
		public Builder setDisplayTextFn(Function<Object, String> displayTextFn) {
			_displayTextFn = displayTextFn;
			return this;
		}
		
		public Builder setIconFn(Function<Object, Icon> iconFn) {
			_iconFn = iconFn;
			return this;
		}
		
		public CustomTableCellRenderer build() {
			return new CustomTableCellRenderer(_displayTextFn, _iconFn);
		}
		
	}
	
}
