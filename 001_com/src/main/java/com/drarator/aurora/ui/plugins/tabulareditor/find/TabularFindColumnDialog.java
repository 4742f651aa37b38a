/*
 * Dialog that lets the user choose which columns a find operation searches. Only columns whose
 * isEnabled is true are listed, each drawn with a colour swatch taken from a ColumnLegend by
 * property category, and the legend is shown beside the list. The initial selection comes from
 * includedProperties when present; otherwise every listed column is selected. OK passes the listed
 * columns and the selected subset to the callback and closes, while Cancel closes without calling
 * it. The static SAVED_BOUNDS rectangle is the same object handed to every instance's superclass.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.find;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.primitives.Ints;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnLegend;
import com.drarator.aurora.ui.view.helpers.PositionMemoryDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class TabularFindColumnDialog extends PositionMemoryDialog {

	private static final long serialVersionUID = 521668483154976879L;

	private static final Rectangle SAVED_BOUNDS = new Rectangle();

	private JList _columnList;

	private TabularFindColumnCallback _callback;

	/**
	 * Holds the same columns the JList shows and is passed to the callback as availableColumns.
	 */
	private ImmutableList<ColumnDefinition> _visibleColumns;
	
	public TabularFindColumnDialog(Window parent, String lookupType,
			List<ColumnDefinition> allEditorColumns,
			Optional<Set<ColumnDefinition>> includedProperties,
			TabularFindColumnCallback resultCallback) {
		super(parent, 300, 400, SAVED_BOUNDS);
		
		setTitle("Select Columns to Search");
		
		this._callback = resultCallback;
		
		Predicate<ColumnDefinition> isEnabled = new Predicate<ColumnDefinition>() {
			@Override
			public boolean apply(ColumnDefinition input) {
				return input.isEnabled();
			}			
		};
		
		List<ColumnDefinition> onlyEnabledColumns = ImmutableList.copyOf(Iterables.filter(allEditorColumns, isEnabled));
		
		// The legend gets a single-entry map from the lookup type to the enabled columns.
		Map<String, List<ColumnDefinition>> myColumnMap = 
				ImmutableMap.<String, List<ColumnDefinition>> of(lookupType, onlyEnabledColumns);
		_visibleColumns = ImmutableList.copyOf(onlyEnabledColumns);
		
		ColumnLegend legend = new ColumnLegend(lookupType, myColumnMap);		
		_columnList = new JList(onlyEnabledColumns.toArray());
		_columnList.setCellRenderer(new ColumnsListCellRenderer(legend));
		_columnList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		// if we received an initial value for selected properties, use it
		// otherwise (initial empty), select all
		if (includedProperties.isPresent()) {
			List<Integer> indices = Lists.newArrayList();
			// Matching uses contains on the set, so columns are matched by ColumnDefinition
			// equality. Set entries that are not listed are ignored, and a present but empty set
			// selects nothing.
			for (int i = 0 ; i < _columnList.getModel().getSize() ; ++i) {
				Object element = _columnList.getModel().getElementAt(i);
				
				if (includedProperties.get().contains(element)) {
					indices.add(i);
				}
			}
			
			_columnList.setSelectedIndices(Ints.toArray(indices));
		} else {
			// For three listed columns this selects indices 0, 1 and 2.
			int[] allIndicies = new int[_columnList.getModel().getSize()];
			for (int i = 0 ; i < allIndicies.length ; ++i) allIndicies[i] =  i;
			_columnList.setSelectedIndices(allIndicies);
		}
		
		JPanel legendPanel = new JPanel();		
		legendPanel.add(legend);
		
		JScrollPane scroller = new JScrollPane(_columnList);
		// Adds a 5-pixel empty margin on the top and left, outside the scroll pane's own border.
		scroller.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0), scroller.getBorder()));
		
		JPanel buttonPanel = new JPanel();
		// Both columns share the size group "sg", so OK and Cancel get equal widths.
		buttonPanel.setLayout(new MigLayout("center", "[sg][sg]", "[]"));
		
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				ok();				
			}		
		});
		buttonPanel.add(okButton, "cell 0 0, growx");
		
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				cancel();				
			}		
		});
		buttonPanel.add(cancelButton, "cell 1 0, growx");
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(scroller, BorderLayout.CENTER);
		panel.add(legendPanel, BorderLayout.EAST);
		panel.add(buttonPanel, BorderLayout.SOUTH);
		
		getContentPane().add(panel);		
	}
	
	private void ok() {		
		Set<ColumnDefinition> set = Sets.newHashSet();
		// Collecting into a HashSet drops the list order of the selection.
		for (Object selected : _columnList.getSelectedValues()) {
			ColumnDefinition def = (ColumnDefinition)selected;
			set.add(def);
		}
		
		// With nothing selected the callback still runs, with an empty set.
		_callback.callback(_visibleColumns, set);
		
		dispose();
	}
	
	private void cancel() {
		dispose();
	}
	
	/**
	 * Draws each cell as the default label beside a small colour swatch. The label itself sits
	 * inside _panel, so the panel, not the label, is returned.
	 */
	private class ColumnsListCellRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = -5619960107484938209L;
		
		private final ColumnLegend _legend;
		private final JPanel _colorBox, _panel;
		
		
		private ColumnsListCellRenderer(ColumnLegend legend) {
			this._legend = legend;
			
			_colorBox = new JPanel();
			_colorBox.setMaximumSize(new Dimension(6, 6));
			_colorBox.setOpaque(true);
			
			_panel = new JPanel();
			_panel.setOpaque(false);
			_panel.setLayout(new MigLayout("insets 0", "5[]5[grow,fill]"));
			_panel.add(_colorBox);
			// Adding the renderer to the panel makes the label configured by the superclass a
			// child of what is returned.
			_panel.add(this, "grow");
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {			
			ColumnDefinition definition = (ColumnDefinition)value;
			
			// Passes the column name instead of the definition, so the label shows the name rather
			// than the definition's toString.
			super.getListCellRendererComponent(list, definition.getColumnName(), index, isSelected, cellHasFocus);
			Color color = _legend.getColor(definition.getPropertyCategory());
			_colorBox.setBackground(color);
			
			return _panel;
		}
		
	}
	
	public interface TabularFindColumnCallback {
		/**
		 * Callback used to report on the selected list of columns
		 */
		void callback(List<ColumnDefinition> availableColumns, Set<ColumnDefinition> selectedColumns);
	}
}
