/*
 * Chooses one of two multi-select editors by the number of options and forwards the value calls to
 * it. The constructor sorts the options when they are comparable, stores them, and builds the
 * helper through createWidget. The helper's component is also kept in _widget, and getWidget,
 * setInitValue and getUpdatedValue all go to the helper.
 */
package com.drarator.aurora.ui.view.filter.easy;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import javax.swing.JPanel;

public class MultiChoiceComponentWrapper<T> extends ComponentWrapper<ArrayList<T>> { 

	ComponentWrapper<ArrayList<T>> _helper;
	private List<T> _options;
	private int _columns;
	private Function<T,String> _displayTextSupplier;
	
	public MultiChoiceComponentWrapper(List<T> options ) {
		this( options, 1,null);
	}


	public MultiChoiceComponentWrapper(List<T> options, int columns ) {
		this( options, columns, null);
	}


	public MultiChoiceComponentWrapper(List<T> options, Function<T,String> displayTextSupplier ) {
		this( options, 1, displayTextSupplier);
	}


	public MultiChoiceComponentWrapper(List<T> options, int columns, Function<T,String> displayTextSupplier ) {
		super( null, false);
		
		// sorts the given list in place when its elements are comparable
		if( options.size() > 0 && options.get( 0 ) instanceof Comparable<?> ) {
			@SuppressWarnings("unchecked")
			List<? extends Comparable<? super Object>> cast = (List<? extends Comparable<? super Object>>) options;
			Collections.sort( cast );
		}

		_options = options;
		_columns = columns;
		_displayTextSupplier = displayTextSupplier;
		_widget = createWidget();
	}


	@Override
	public JPanel getWidget() {
		return (JPanel) _helper.getWidget();
	}

	
	@Override
	protected Component createWidget() {
		// below this many options checkboxes are used, otherwise a list
		final int BREAKPOINT = 20;
		// For example, 19 options give checkboxes and 20 or more give a scrolling list. The column
		// count only affects the checkbox case.
		if( _options.size() < BREAKPOINT ) {
			_helper = new MultiCheckboxComponentWrapper<T>( _options, _columns, _displayTextSupplier );
			
		} else {
			_helper = new ListComponentWrapper<T>( _options, _displayTextSupplier );
		}
		
		return _helper.getWidget();
	}


	@Override
	public void setInitValue(ArrayList<T> value) {
		_helper.setInitValue( value );
	}


	@Override
	public ArrayList<T> getUpdatedValue() {
		return _helper.getUpdatedValue();
	}
	
	
	private String getDisplayText(T option) {
		if( _displayTextSupplier != null ) {
			return _displayTextSupplier.apply( option );
		}
		
		return option.toString();
	}
}
