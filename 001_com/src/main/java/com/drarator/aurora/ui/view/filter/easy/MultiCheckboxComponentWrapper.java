/*
 * Shows one checkbox per option in a MigLayout panel with a chosen number of columns, and turns
 * the checked boxes into an ArrayList of options. Each checkbox carries its option object as a
 * client property, so setInitValue and getUpdatedValue map between boxes and options without
 * reading labels. Both methods walk every child of the panel and cast it to JCheckBox, so the
 * panel must hold only the boxes that createWidget adds.
 */
package com.drarator.aurora.ui.view.filter.easy;

import com.google.common.collect.Lists;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class MultiCheckboxComponentWrapper<T> extends ComponentWrapper<ArrayList<T>> { 
	private static final String OPTION_CLIENT_PROPERTY = "%%option%%";
	private List<T> _options;
	private int _columns;
	private Function<T,String> _displayTextSupplier;
	
	public MultiCheckboxComponentWrapper(List<T> options ) {
		this( options, 1,null);
	}


	public MultiCheckboxComponentWrapper(List<T> options, int columns ) {
		this( options, columns, null);
	}


	public MultiCheckboxComponentWrapper(List<T> options, Function<T,String> displayTextSupplier ) {
		this( options, 1, displayTextSupplier);
	}


	public MultiCheckboxComponentWrapper(List<T> options, int columns,Function<T,String> displayTextSupplier ) {
		super( null, false);
		_options = options;
		_columns = columns;
		_displayTextSupplier = displayTextSupplier;
		_widget = createWidget();
	}


	@Override
	public JPanel getWidget() {
		return (JPanel) _widget;
	}

	
	@Override
	protected Component createWidget() {
		// With 3 columns the constraint is "wrap 3", so MigLayout starts a new row after every
		// third checkbox.
		String layoutConstraints = String.format( "wrap %s", _columns );
		JPanel panel = new JPanel( new MigLayout( layoutConstraints ) );
		panel.setBorder( BorderFactory.createTitledBorder("") );

		_options.forEach( option -> {
			JCheckBox checkBox = new JCheckBox( getDisplayText( option ));
			checkBox.putClientProperty( OPTION_CLIENT_PROPERTY, option );

			panel.add( checkBox );
		});
		
		return panel;
	}


	@Override
	public void setInitValue(ArrayList<T> value) {
		super.setInitValue( value );
		for( Component c : this.getWidget().getComponents() ) {
			JCheckBox checkBox = (JCheckBox) c;
			T option = getOption( checkBox );
			// Every box is either checked or cleared. A null value clears all boxes, and matching
			// uses contains, so it depends on the options' equals.
			checkBox.setSelected( value != null && value.contains( option ));
		}
	}


	@Override
	public ArrayList<T> getUpdatedValue() {
		ArrayList<T> value = Lists.newArrayList();
		
		for( Component c : this.getWidget().getComponents() ) {
			JCheckBox checkBox = (JCheckBox) c;
			if( checkBox.isSelected() ) {
				// Options come back in panel order, which is the order of the options list, not
				// the order in which they were checked.
				value.add( getOption( checkBox ));
			}
		}
		
		return value;
	}
	
	
	private String getDisplayText(T option) {
		if( _displayTextSupplier != null ) {
			return _displayTextSupplier.apply( option );
		}
		
		// Without a display function, the label is the option's toString.
		return option.toString();
	}


	private T getOption(JCheckBox checkBox ) {
		return (T) checkBox.getClientProperty(OPTION_CLIENT_PROPERTY);
	}
}
