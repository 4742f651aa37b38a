/*
 * Builds an editable stack of sort-criterion rows, each a property combo box with ascending and
 * descending radio buttons, and combines the rows into one compound comparator. The constructor
 * builds the option list first, from the property manager's sorted names for the lookup types,
 * each expanded into wrappers by the factory. It then lays out the rows with Add and Remove
 * buttons. Every row reads its options through getProperties, so the list must exist before any
 * row is made, and at least one row always stays. As a Scrollable, the panel sizes and scrolls its
 * viewport in multiples of the first row's height.
 */
package com.drarator.aurora.ui.view.comparison;

import com.drarator.aurora.model.PropertyMgr;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.util.Buttons;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.aurora.util.terminology.TranslationMap;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.Scrollable;

import net.miginfocom.swing.MigLayout;

public class SortDefinitionPanel extends JPanel implements Scrollable{

	private static final long serialVersionUID = 7304594017207434075L;
	private JPanel _innerPanel;
	private JButton _addButton;
	private JButton _removeButton;
	/**
	 * Rows in display order, so index 0 is the first sort key; initGraphics adds one row and
	 * removal stops at one, so the Scrollable methods can always read element 0.
	 */
	private final List<SingleSortDefinitionPanel > _sortPanels = new ArrayList< SingleSortDefinitionPanel >();
	/**
	 * One option list shared by every row's combo box; initPropertyList replaces it rather than
	 * editing it.
	 */
	private List<PropertyWrapperFactory.PropertyWrapper> _propertyNames;
	private final PropertyWrapperFactory _propertyWrapperFactory;
	private final Collection<String> _lookupTypes;
	
	public SortDefinitionPanel(Collection<String> lookupTypes, FiltrationContext filterContext) {
		super();	
		_propertyWrapperFactory = new PropertyWrapperFactory(filterContext, lookupTypes);
		_lookupTypes = lookupTypes;
		initGraphics();
	}
	
	/**
	 * initPropertyList must run first because the row added at the end reads getProperties; reset
	 * calls this again after removeAll to rebuild the inner panel and buttons.
	 */
	protected void initGraphics(){
		initPropertyList();	
		setLayout(new BorderLayout());
		_innerPanel = new JPanel(null);
		_innerPanel.setLayout(new BoxLayout(_innerPanel, BoxLayout.Y_AXIS));		
		_addButton = new JButton("Add");
		_addButton.addActionListener(new AddDefinitionAction());
		_removeButton = new JButton("Remove");
		_removeButton.addActionListener(new RemoveDefinitionAction());
		_removeButton.setEnabled(false);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(_addButton);
		buttonPanel.add(_removeButton);
		add(_innerPanel,BorderLayout.NORTH);
		add(buttonPanel, BorderLayout.SOUTH);
		addSortDefinitionPanel();
	}
	
	public void reset() {
		// removeAll only detaches components, so the row list is cleared too; otherwise stale rows
		// would still feed getComparator and the new first row would be numbered after them.
		removeAll();
		_sortPanels.clear();
		initGraphics();
	}
	
	protected void addSortDefinitionPanel(){
		// Labels are one-based: with two rows already present the new row shows "3: ".
		SingleSortDefinitionPanel panel = new SingleSortDefinitionPanel(_sortPanels.size()+1);
		_sortPanels.add(panel);
		_innerPanel.add(panel);
		// Remove is enabled only with two or more rows, so the last row cannot be removed.
		_removeButton.setEnabled(_sortPanels.size() > 1);
	}
	
	protected void removeSortDefinitionPanel(){
		if (_sortPanels.size() > 1){
			// Only the last row is removed, which keeps the remaining labels numbered 1 to n
			// without gaps.
			SingleSortDefinitionPanel sortPanel = _sortPanels.get(_sortPanels.size() - 1);
			_sortPanels.remove(_sortPanels.size() - 1);
			_innerPanel.remove(sortPanel);
		}
		_removeButton.setEnabled(_sortPanels.size() > 1);
	}
	
	/**
	 * Comparators are collected in row order, so the first row gives the primary key; rows with no
	 * selection are skipped.
	 */
	public CompoundPropertyComparator getComparator(){
		List <PropertyComparator> comparators = new ArrayList<PropertyComparator>();
		for(SingleSortDefinitionPanel sortPanel:_sortPanels){
			PropertyComparator comparator = sortPanel.getComparator();
			if (comparator != null){
				comparators.add(comparator);
			}			
		}
		// Null rather than an empty compound when no row has a selection, for example when the
		// property list is empty.
		return (comparators.size() > 0) ? new CompoundPropertyComparator(comparators) : null;
	}
	public List<PropertyWrapperFactory.PropertyWrapper> getProperties(){
		return _propertyNames;
	}	
	
	protected void initPropertyList(){
		_propertyNames = new ArrayList<PropertyWrapperFactory.PropertyWrapper>();
        // One property name can yield several wrappers, and all of them are appended in the order
        // the property manager returns the names.
        PropertyMgr.getPropertyMgr().getSortedPropertyNames(_lookupTypes, true).forEach((property) ->{
        	_propertyNames.addAll(_propertyWrapperFactory.createWrappers(property));
        });
	}
	
	protected void resetPropertyListOptions(){
		initPropertyList();
		// Each row gets a fresh model built from the new list and tries to keep its current
		// choice.
		_sortPanels.forEach((panel) ->{
			panel.resetOptions();
		});
	}
	
	protected class AddDefinitionAction implements ActionListener{
		public void actionPerformed(ActionEvent e){
			addSortDefinitionPanel();
			revalidate();
			// Applied to the whole panel after revalidate so that the row just added is included.
			HighlightedDialog.makeChildrenMatch(SortDefinitionPanel.this);
		}
	}
	
	protected class RemoveDefinitionAction implements ActionListener{
		public void actionPerformed(ActionEvent e){
			removeSortDefinitionPanel();
			revalidate();
		}
	}
	
	protected class SingleSortDefinitionPanel extends JPanel{

		private static final long serialVersionUID = -7138547703817958779L;
		private JComboBox _options;
		private JRadioButton _ascending;
		private JRadioButton _descending;
		protected SingleSortDefinitionPanel(int index){
			initGraphics(index);
		}
		
		protected void initGraphics(int index){
			// Column 0 holds the label across both rows, the combo box spans columns 1 and 2 on
			// the first row, and the two radio buttons sit side by side on the second.
			setLayout(new MigLayout("fillx", "[][grow][grow]", "[][]"));
			JLabel label = new JLabel(index + ": ");
			_options = new JComboBox(getProperties().toArray());
			_options.setRenderer(new MyComboBoxCellRenderer());
			_ascending = new JRadioButton("A to Z");
			_descending = new JRadioButton("Z to A");
			// Grouping makes the two choices mutually exclusive; ascending is the default.
			Buttons.newButtonGroup(_ascending,_descending);
			_ascending.setSelected(true);
			add(label, "cell 0 0, spany 2");
			add(_options, "cell 1 0, span 2, growx");
			add(_ascending, "cell 1 1, alignx right");
			add(_descending, "cell 2 1, alignx left");
			_options.addItemListener(new ItemListener(){
				public void itemStateChanged(ItemEvent e){
					// Only SELECTED events relabel, so the DESELECTED event for the previous item
					// does not relabel a second time.
					if (e.getStateChange() == ItemEvent.SELECTED){
						setAscDescMnemonic();
					}
				}
			});
			// Runs once at build time so the labels match the item the combo box selects first.
			setAscDescMnemonic();
		}
		
		protected void setAscDescMnemonic(){
			PropertyWrapperFactory.PropertyWrapper propertyName = (PropertyWrapperFactory.PropertyWrapper) _options.getSelectedItem();
			// The selection is null when the combo box has no items.
			if (propertyName == null) return;
			TypeMultiplicity propertyType = propertyName.getType();
			System.out.println(propertyName.getName());
			System.out.println(propertyType.getType());
			// Only the label text follows the property type; the ascending flag given to the
			// comparator is the same. For example, a Boolean property shows "False first" for
			// ascending, and any unlisted type falls back to "A to Z".
			if ("SHAICalendar".equals(propertyType.getType()) || "SHAICalendarEntry".equals(propertyType.getType())){
				_ascending.setText("Earliest first");
				_descending.setText("Latest first");	
			}
			else if ("HourDuration".equals(propertyType.getType()) || "MinuteDuration".equals(propertyType.getType()) || "Duration".equals(propertyType.getType())){
				_ascending.setText("Shorter first");
				_descending.setText("Longer first");
			}
			else if ("Integer".equals(propertyType.getType()) || "Double".equals(propertyType.getType()) || "FlowTime".equals(propertyType.getType())){
				_ascending.setText("0, 1, 2, ...");
				_descending.setText("..., 2, 1, 0");
			}
			else if ("Boolean".equals(propertyType.getType())){
				_ascending.setText("False first");
				_descending.setText("True first");
			}
			else{
				_ascending.setText("A to Z");
				_descending.setText("Z to A");	
			}
		}
		
		protected PropertyComparator getComparator(){
			// An index of -1 means nothing is selected, and such a row adds no comparator.
			if (_options.getSelectedIndex() == -1) return null;
			return ((PropertyWrapperFactory.PropertyWrapper) _options.getSelectedItem()).getComparator(_ascending.isSelected());
		}
		
		protected void resetOptions(){
			Object curSelected = _options.getSelectedItem();
			_options.setModel(new DefaultComboBoxModel(getProperties().toArray()));
			// If an equal item exists in the new list it is reselected; otherwise the new model's
			// default, its first item, stays selected.
			_options.setSelectedItem(curSelected);
		}
	}

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		// The width comes from the first row and the height is the first row's height times the
		// row count, e.g. three 40-pixel rows ask for 120.
		return new Dimension(_sortPanels.get(0).getWidth(), _sortPanels.get(0).getHeight()*_sortPanels.size());
	}
	
	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation,
			int direction) {
		// A block scroll moves by one row's height, and a unit scroll moves by half of that.
		return _sortPanels.get(0).getHeight();
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
		// The height is not tracked, so a vertical scroll bar appears once the rows are taller
		// than the viewport.
		return false;
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		// The width is tracked, so the rows stretch to the viewport instead of scrolling sideways.
		return true;
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation,
			int direction) {
		return getScrollableBlockIncrement(visibleRect,orientation,direction)/2;
	}
	
	/**
	 * Shows each wrapper by the terminology translator's display text for its name instead of by
	 * its toString.
	 */
	private class MyComboBoxCellRenderer extends DefaultListCellRenderer {
		private static final long serialVersionUID = -82693078253036345L;
		
        @Override
        public Component getListCellRendererComponent(
        		JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The super call sets colours and selection state first; only the text is replaced
            // afterwards.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // A null value, such as an empty selection, keeps the default rendering.
            if (value == null) return this;
            TranslationMap translator = GuiFacade.getTerminologyManager().getTranslator();
            String propName = ((PropertyWrapperFactory.PropertyWrapper) value).getName();
            setText(translator.getDisplay(propName));
            return this;
        }
    }
}
