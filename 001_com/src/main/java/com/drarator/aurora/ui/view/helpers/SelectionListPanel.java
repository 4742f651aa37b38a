package com.drarator.aurora.ui.view.helpers;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class SelectionListPanel<T> extends JPanel {

	public SelectionListPanel(T[] allElems, T[] selectedElems) {
		super();
		this.setLayout(new BorderLayout());
		_list = new JList(allElems);
		_list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Null or empty leaves nothing selected.
		if (selectedElems != null && selectedElems.length > 0) {
			int[] selectedIndices = new int[selectedElems.length];
			List<T> searchList = Arrays.asList(allElems);
			// Use them to determine index. Values that don't exist get -1 and are ignored by the list.
			for (int i = 0; i < selectedElems.length; i++) {
				final int pos;
				// Matching uses equals, and a duplicated element in allElems always resolves to
				// its first index.
				pos = searchList.indexOf(selectedElems[i]);
				selectedIndices[i] = pos;
			}
			_list.setSelectedIndices(selectedIndices);
		}
		JScrollPane scrollPane = new JScrollPane(_list);
		this.add(scrollPane, BorderLayout.CENTER);
	}

	public List<T> getSelected() {
		// Checking the first selected value tells an empty selection apart.
		T element = (T) _list.getSelectedValue(); 
		/* Ensure we'll return a list, empty when nothing is selected. */
		if( element == null ){ return new ArrayList<T>(); }

		Object[] objects = _list.getSelectedValues();
		// The returned list is backed by a fixed size array, so callers cannot add or remove
		// elements.
		return Arrays.asList((T[]) objects);

	}
	JList _list;

}
