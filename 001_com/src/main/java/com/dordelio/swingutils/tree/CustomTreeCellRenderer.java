/*
 * Renders tree cells with the default Swing look, then replaces the label text and icon through
 * optional per-value functions set with chainable setters.
 */
package com.dordelio.swingutils.tree;

import java.awt.Component;
import java.util.function.Function;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class CustomTreeCellRenderer extends DefaultTreeCellRenderer {

	private Function<Object, String> displayTextFn;
	private Function<Object, Icon> iconFn;
	private boolean showFocusBorder = true;
	
	public CustomTreeCellRenderer setDisplayTextFn(Function<Object, String> displayTextFn) {
		this.displayTextFn = displayTextFn;
		return this;
	}
	
	public CustomTreeCellRenderer setIconFn(Function<Object, Icon> iconFn) {
		this.iconFn = iconFn;
		return this;
	}
	
	public CustomTreeCellRenderer hideFocusBorder() {
		this.showFocusBorder = false;
		return this;
	}
	
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean focused) {
		// Passing focused && showFocusBorder stops the superclass from drawing a focus border once
		// hideFocusBorder has been called.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, focused && showFocusBorder);
		// When a function is unset, the text or icon that the superclass chose for this value
		// stays.
		if (displayTextFn != null) {
			setText(displayTextFn.apply(value));
		}
		if (iconFn != null) {
			setIcon(iconFn.apply(value));
		}
		return this;
	}

}
