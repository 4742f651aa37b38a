/*
 * Keeps a combo box sized to its current selection: construction, selection through
 * setSelectedItem and each SELECTED item event all rerun autoSetWidths, which either fixes widths
 * for the empty case or makes the selected item the prototype display value.
 */
package com.drarator.aurora.ui.view.helpers;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class SteppedComboBox extends JComboBox implements ItemListener {

	private static final long serialVersionUID = -735149344817994436L;

	public SteppedComboBox() {
		super();
		init();
	}

	public SteppedComboBox(java.lang.Object[] items) {
		super(items);
		init();
	}

	public SteppedComboBox(java.util.Vector<?> items) {
		super(items);
		init();
	}

	public SteppedComboBox(ComboBoxModel aModel) {
		super(aModel);
		init();
	}

	private void init() {
		addItemListener(this);
		autoSetWidths();
	}

	public void setPreferredSize(Dimension p) {
		super.setPreferredSize(p);
	}

	public void reset() {
		autoSetWidths();
	}
	
	/**
	 * Sizes the combo box to the selected item, or to a fixed width when nothing is selected.
	 */
	public void autoSetWidths() {
		// Both sizes are cleared first so that getPreferredSize below is recomputed by the UI
		// rather than returning a value set by an earlier pass.
		Object selectedItem = getSelectedItem();
		setPreferredSize(null);
		setMinimumSize(null);

		if (selectedItem == null) {
			// Only the widths are fixed here; the height comes from the recomputed preferred size,
			// so an empty box asks for 200 pixels but may shrink to 20.
			Dimension emptyPrefSize = new Dimension(getPreferredSize());
			Dimension emptyMinSize = new Dimension(emptyPrefSize);
			emptyMinSize.width = 20;
			emptyPrefSize.width = 200;
			setMinimumSize(emptyMinSize);
			setPreferredSize(emptyPrefSize);
		} else {
			setPrototypeDisplayValue(selectedItem);
		}
		revalidate();
	}

	public void setSelectedItem(Object anObject) {
		super.setSelectedItem(anObject);
		autoSetWidths();
	}
	
	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			autoSetWidths();
		}
	}

}
