package com.dordelio.swingutils.table;

import java.awt.Component;
import java.util.function.Function;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Gives client complete control over cell based on what type of column contains it, or
 * based on the completely arbitrary object its hold.
 * <p>
 * You could do, for example, conditional formatting based on the contents of the model
 * cell, or if the displayed value requires graphical formatting in order to render in
 * a legible way.
 * </p>
 * <p>
 * See {@link Builder} for more details.
 * </p>
 *
 */
public class CustomTableCellRenderer extends DefaultTableCellRenderer {
	
	private static final long serialVersionUID = 1L;
		
	private Function<Object, String> displayTextFn;
	private Function<Object, Icon> iconFn;
	
	private CustomTableCellRenderer( Function<Object, String> displayTextFn,
			Function<Object, Icon> iconFn ) {
		this.displayTextFn = displayTextFn;
		this.iconFn = iconFn;
	}
	
	@Override
	public Component getTableCellRendererComponent( JTable table, Object value,
													boolean isSelected, boolean hasFocus, int row, int column ) {
		// The superclass sets colors, border and font for selection and focus; its text and icon
		// are then replaced.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// With no text function the cell shows no text, not the value's toString.
		String displayText = displayTextFn != null ? displayTextFn.apply( value ) : null;
		setText( displayText );
		// The icon is set on every call because the one component is reused for every cell.
		setIcon( iconFn != null ? iconFn.apply( value ) : null );
		return this;
	}
		
	/**
	 * Build an instance of {@link CustomTableCellRenderer} with no constructor-injected parameters.
	 */
	public static class Builder {
		
		// Optional fields.
		
		private Function<Object, String> displayTextFn;
		private Function<Object, Icon> iconFn;
		
		// Static constructor.
		
		public static Builder get() {
			return new Builder();
		}
		
		// Setters - Optional.
		
		/**
		 * Sets the text that will be displayed in the cell.  If no function is set, no text is displayed.
		 * <p>
		 * For example: Say you have a Duration object that is not pretty-rendered by its toString.  You could specify
		 * <code>setDisplayTextFn( duration -> ( (Duration)duration ).toMinutes() + " minutes" );</code> to specify
		 * a prettier text to display in the JTable.
		 * </p>
		 */
		public Builder setDisplayTextFn( Function<Object, String> displayTextFn ) {
			this.displayTextFn = displayTextFn;
			return this;
		}
		
		/**
		 * Sets the icon that will be displayed in the cell.
		 */
		public Builder setIconFn( Function<Object, Icon> iconFn ) {
			this.iconFn = iconFn;
			return this;
		}
		
		// Build method.
		
		public CustomTableCellRenderer build() {
			return new CustomTableCellRenderer( displayTextFn, iconFn );
		}
		
	}
	
}
