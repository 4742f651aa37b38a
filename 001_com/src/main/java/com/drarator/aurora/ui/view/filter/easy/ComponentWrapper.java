/*
 * Holds a value of type T with a Swing component that edits it. Subclasses override createWidget,
 * setInitValue and getUpdatedValue, so callers read the edited value back through getUpdatedValue.
 */
package com.drarator.aurora.ui.view.filter.easy;

import java.awt.Component;

import javax.swing.JPanel;

public class ComponentWrapper<T> {
	protected T _value;

	protected Component _widget; 
	
	public ComponentWrapper(T value) {
		this( value, true );
	}


	/**
	 * Subclasses pass false here so that createWidget runs only after their own fields are set in
	 * their constructor.
	 */
	public ComponentWrapper(T value, boolean createWidgetImmediately) {
		_value = value;
		if( createWidgetImmediately ) {
			_widget = createWidget();
		}
	}
	
	public Component getWidget() {
		return _widget;
	}


	public void setInitValue(T value) {
		_value = value;
	}
	
	
	public void setValue(T value) {
		_value = value;
	}

	
	protected Component createWidget() {
		return new JPanel();
	}

	
	public T getUpdatedValue() {
		return _value;
	}
}
