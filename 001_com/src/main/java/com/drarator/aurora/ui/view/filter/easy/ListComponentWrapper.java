/*
 * Shows the options in a JList inside a scroll pane, wrapped by a panel, and maps between the
 * list's selection and an ArrayList of chosen options. The constructor stores the options and the
 * display-text function before calling createWidget. createWidget keeps the JList in _list, which
 * setInitValue and getUpdatedValue then use. The JList is left in its default selection mode,
 * which allows several items to be selected.
 */
package com.drarator.aurora.ui.view.filter.easy;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ListComponentWrapper<T> extends ComponentWrapper<ArrayList<T>> { 
	private static final String OPTION_CLIENT_PROPERTY = "%%option%%";
	private List<T> _options;
	private Function<T,String> _displayTextSupplier;
	/**
	 * This list's selection holds the value; it is set only by createWidget.
	 */
	JList<T> _list;
	
	public ListComponentWrapper(List<T> options ) {
		this( options, null);
	}


	public ListComponentWrapper(List<T> options, Function<T,String> displayTextSupplier ) {
		super( null, false);
		_options = options;
		_displayTextSupplier = displayTextSupplier;
		_widget = createWidget();
	}


	@Override
	public JPanel getWidget() {
		return (JPanel) _widget;
	}

	
	@Override
	protected Component createWidget() {
		Object[] array = _options.toArray();
		_list = new JList<T>( (T[]) array );
		if( _displayTextSupplier != null ) {
			// The renderer swaps each option for its display text before the default rendering, so
			// the list still holds the option objects and getUpdatedValue returns them.
			_list.setCellRenderer( new DefaultListCellRenderer() {
				@Override
				public Component getListCellRendererComponent( JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus ) {
					return super.getListCellRendererComponent( list, _displayTextSupplier.apply( (T) value ), index, isSelected, cellHasFocus );
				}
			} );
		}
				
		JScrollPane scrollPane = new JScrollPane( _list );
		JPanel huskPanel = new JPanel( new BorderLayout() );
		huskPanel.add( scrollPane, BorderLayout.CENTER );
		
		return huskPanel;
	}


	@Override
	public void setInitValue(ArrayList<T> value) {
		super.setInitValue( value );
		if( value == null ) {
			return;
		}

		List<Integer> selIndices = new ArrayList<Integer>();
		for( T currValue : value ) {
			// Matching is by exact toString text from index 0, so it finds the first item whose text
			// equals the value's text. Values with no match are skipped.
			int index = -1;
			for( int jj = 0; jj < _options.size() && index == -1; jj++ ) {
				if( currValue.toString().equals( String.valueOf( _options.get( jj ) ) ) ) {
					index = jj;
				}
			}
			if( index != -1 ) {
				selIndices.add( index );
			}
		}
		
		// When no value matches, the method returns before clearing, so the current selection
		// stays as it was.
		if( selIndices.size() == 0 ) {
			return;
		}
		
		// Any earlier selection is replaced by the matched indices. For example, values "b" and
		// "c" against options a, b, c select indices 1 and 2.
		_list.clearSelection();
		int[] indices = new int[selIndices.size()];
		for( int ii = 0; ii < selIndices.size(); ii++ ) {
			indices[ii] = selIndices.get( ii );
		}
		_list.setSelectedIndices( indices );
	}


	@Override
	public ArrayList<T> getUpdatedValue() {
		List<T> selValues = _list.getSelectedValuesList();
		// Each call returns a new ArrayList, in list order, built from the selected options.
		ArrayList<T> arrayList = new ArrayList<T>( selValues );
		return arrayList;
	}
}
