/*
 * Offers query values in a combo box whose items are filled lazily from an iterator and whose
 * tooltip follows the selection. Type-ahead is switched off while a value is set from code. A
 * value that still leaves the selection null is appended to the items and selected. Listener
 * registration passes straight through to the combo box.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.ui.view.helpers.ComboBoxLazyLoader;
import com.drarator.aurora.ui.view.helpers.SteppedComboBox;
import com.drarator.aurora.ui.view.helpers.TypeAheadListener;
import com.drarator.aurora.ui.view.helpers.WiderDropdownMenuComboBoxDecorator;

import java.awt.Dimension;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class DefaultQueryValueEditor implements QueryValueEditor {
	
	/**
	 * The minimum width equals the preferred width, and the height is taken from a plain
	 * JComboBox's preferred height.
	 */
	private SteppedComboBox _comboBox = new SteppedComboBox() {
		@Override
		public Dimension getMinimumSize() {
			Dimension d = new Dimension(getPreferredSize());
			d.height = new JComboBox<>().getPreferredSize().height;
			return d;
		}
	};
	private final TypeAheadListener _typeAheadListener;
	
	public DefaultQueryValueEditor() {
		_typeAheadListener = new TypeAheadListener(_comboBox);
		// The tooltip shows the selected item's text and is cleared when nothing is selected.
		_comboBox.addItemListener(evt -> {
			Object item = _comboBox.getSelectedItem();
			_comboBox.setToolTipText(item == null ? null : String.valueOf(item));
		});
		_comboBox.addPopupMenuListener(new WiderDropdownMenuComboBoxDecorator());
	}
	
	@Override
	public void setSelectedValue(PropertyHusk selectedValue) {
		// Nothing happens when the value is the same reference as, or equal to, the current
		// selection. For example, null over an empty selection fails the first test and is
		// skipped.
		if (selectedValue != _comboBox.getSelectedItem() && (selectedValue == null || !selectedValue.equals(_comboBox.getSelectedItem()))) {
			// Type-ahead is off only between this call and the matching enable below, which every
			// path through the block reaches.
			_typeAheadListener.setEnabled(false);
			_comboBox.setSelectedItem(selectedValue);
			// If the selection is still null after setting a non-null value, the value is appended
			// as an item and selected again.
			if (selectedValue != null && _comboBox.getSelectedItem() == null) {
				_comboBox.addItem(selectedValue);
				_comboBox.setSelectedItem(selectedValue);
			}
			_typeAheadListener.setEnabled(true);
		}
	}
	
	@Override
	public Object getSelectedValue() {
		// With an editable combo box this can be the typed entry rather than a PropertyHusk, which
		// is why the return type is Object.
		return _comboBox.getSelectedItem();
	}
	
	@Override
	public void setValues(Iterator<PropertyHusk> values) {
		// A new ComboBoxLazyLoader receives the combo box and the iterator, and the editor keeps
		// no reference to it.
		new ComboBoxLazyLoader(_comboBox, values);	
	}
	
	@Override
	public JComponent getComponent() {
		return _comboBox;
	}
	
	@Override
	public void setEditable(boolean editable) {
		_comboBox.setEditable(editable);
	}

	@Override
	public void setEnabled(boolean enabled) {
		_comboBox.setEnabled(enabled);
	}

	@Override
	public void addItemListener(ItemListener listener) {
		_comboBox.addItemListener(listener);
	}

	@Override
	public void removeItemListener(ItemListener listener) {
		_comboBox.removeItemListener(listener);
	}


	@Override
	public void addMouseListener(MouseListener listener) {
		_comboBox.addMouseListener(listener);
	}


	@Override
	public void removeMouseListener(MouseListener listener) {
		_comboBox.removeMouseListener(listener);
	}

	/**
	 * Every DefaultQueryValueEditor equals every other one, whatever its items or selection.
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof DefaultQueryValueEditor) {
			return true;
		}
		return false;
	}
}
