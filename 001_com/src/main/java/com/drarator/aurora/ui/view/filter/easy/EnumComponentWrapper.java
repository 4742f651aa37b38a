/*
 * Offers a fixed set of strings in a combo box. getUpdatedValue returns the selected item, not the
 * stored value.
 */
package com.drarator.aurora.ui.view.filter.easy;

import java.awt.Component;

import javax.swing.JComboBox;

public class EnumComponentWrapper extends ComponentWrapper<String> {
	String[] _options;

	public EnumComponentWrapper(String[] options) {
		super( null, false);
		_options = options;
		_widget = createWidget();
	}


	@Override
	public JComboBox<String> getWidget() {
		return (JComboBox<String>) _widget; 
	}

	
	@Override
	protected Component createWidget() {
		JComboBox<String> comboBox = new JComboBox<String>(_options);
		// The box starts with no selection, so getUpdatedValue returns null until a value is set
		// or chosen.
		comboBox.setSelectedItem( null );
		return comboBox;
	}


	@Override
	public void setInitValue(String value) {
		super.setInitValue( value );
		this.getWidget().setSelectedItem( value );
	}


	@Override
	public String getUpdatedValue() {
		return (String) this.getWidget().getSelectedItem();
	}
}
