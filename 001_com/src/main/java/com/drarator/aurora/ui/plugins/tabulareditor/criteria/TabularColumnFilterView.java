/*
 * Swing editor for one tabular-editor column's filter: a relation combo box and a value editor
 * laid out left to right. The context's property coordinator supplies the relations offered for
 * the column's identifier and value type, and the value editor built for whichever relation is
 * chosen. Choosing a relation rebuilds the value editor, whose choices are the distinct values
 * currently in the primary table model. Choosing a relation or a value writes both into the held
 * filter once both are set, and setFilter pushes an existing filter's relation and target value
 * back into the widgets.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.criteria;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition;
import com.drarator.aurora.ui.plugins.tabulareditor.ConfigurableColumnTabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.helpers.SteppedComboBox;
import com.drarator.aurora.ui.view.query.BasicFilter;
import com.drarator.aurora.ui.view.query.BasicFilterView;
import com.drarator.aurora.ui.view.query.CompoundFilter;
import com.drarator.aurora.ui.view.query.DefaultQueryValueEditor;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.aurora.ui.view.query.PropertyFilterCoordinator;
import com.drarator.aurora.ui.view.query.PropertyHusk;
import com.drarator.aurora.ui.view.query.QueryRelationDescriptor;
import com.drarator.aurora.ui.view.query.QueryValueEditor;
import com.drarator.aurora.ui.view.query.RelationCellRenderer;
import com.drarator.aurora.util.LazyIterator;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class TabularColumnFilterView extends BasicFilterView {

	private static final long serialVersionUID = 7742829492472228535L;

	private final ColumnDefinition _columnDef;

	private final SteppedComboBox _relationCombo;

	private final JPanel _valueEditorHolder;

	private final String _propertyName;

	private final TypeMultiplicity _propertyType;

	private QueryValueEditor _valueEditor;

	private final ConfigurableColumnTabularEditor _tabularEditor;

	private TabularColumnFilter _filter;

	private final FiltrationContext _context;

	public TabularColumnFilterView(final CompoundFilter parentFilter,
			final ConfigurableColumnTabularEditor tabularEditor,
			final ColumnDefinition columnDef, final FiltrationContext context) {

		super(parentFilter);
		_tabularEditor = tabularEditor;
		_columnDef = columnDef;
		_context = context;

		_propertyName = _columnDef.getColumnIdentifier();
		_propertyType = _columnDef.getPropertyHandler().getValueType();

		final QueryRelationDescriptor[] relations = _context
				.getPropertyCoordinator().getApplicableRelations(_propertyName,
						_propertyType);

		_relationCombo = new SteppedComboBox(relations);
		// Starts with no relation, so no usable value editor exists until the user picks one or
		// setFilter supplies one.
		_relationCombo.setSelectedItem(null);

		// Disabled placeholder shown before any relation is chosen; updateValueEditor discards it
		// as soon as it runs.
		_valueEditor = new DefaultQueryValueEditor();
		_valueEditor.setEditable(false);
		_valueEditor.getComponent().setEnabled(false);

		_valueEditorHolder = new JPanel(new BorderLayout());
		_valueEditorHolder.add(_valueEditor.getComponent());

		_relationCombo.setRenderer(new RelationCellRenderer());

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(_relationCombo);
		add(Box.createHorizontalStrut(5));
		add(_valueEditorHolder);

		_relationCombo.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent e) {
				// Only SELECTED events are handled, so a change of relation rebuilds the editor
				// once rather than also on the DESELECTED event for the old item.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					selectedRelationChanged();
				}
			}
		});
	}

	@Override
	public BasicFilter getFilter() {
		return _filter;
	}

	@Override
	public void setFilter(final BasicFilter filter) {
		// Any non-null filter passed in must be a TabularColumnFilter, or the cast throws
		// ClassCastException.
		_filter = (TabularColumnFilter) filter;

		if (_filter == null) {
			_relationCombo.setSelectedItem(null);
			updateValueEditor();
		} else {
			// Selecting the relation may already fire the combo listener and rebuild the editor;
			// the explicit call below also rebuilds it when no event fires, for example when the
			// same relation was already selected.
			_relationCombo.setSelectedItem(_filter.getRelationType());
			updateValueEditor();
			// updateValueEditor leaves _valueEditor null whenever the combo ends up with no
			// selected relation.
			if (_valueEditor != null) {
				_valueEditor.setSelectedValue(_filter.getTargetValue());
			}
		}
	}

	private void selectedRelationChanged() {
		updateValueEditor();
		updateFilter();
	}

	private void updateValueEditor() {
		// The old editor and its listener are dropped before a new one is requested, so the holder
		// holds at most one editor; with no relation it is left empty.
		_valueEditorHolder.removeAll();
		_valueEditor = null;

		final QueryRelationDescriptor relationType = (QueryRelationDescriptor) _relationCombo
				.getSelectedItem();

		if (relationType != null) {
			_valueEditor = _context.getPropertyCoordinator().getValueEditor(
					_propertyName, _propertyType, relationType.getRelation());

			_valueEditorHolder.add(_valueEditor.getComponent());

			// The table scan sits inside createIterator, so it runs when the LazyIterator asks for
			// its iterator rather than here.
			final LazyIterator<PropertyHusk> possibleTargetVals = new LazyIterator<PropertyHusk>() {
				@Override
				protected Iterator<PropertyHusk> createIterator() {
					return Arrays.asList(getPossibleTargetVals()).iterator();
				}
			};

			_valueEditor.setValues(possibleTargetVals);

			// Every item event from the value editor, not only SELECTED, leads to updateFilter.
			_valueEditor.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(final ItemEvent e) {
					selectedValueChanged();
				}
			});
		}

		_valueEditorHolder.revalidate();
		_valueEditorHolder.repaint();
	}

	/**
	 * Builds the value choices from every element the model returns for getElements(false). Each
	 * element's unparsed value for this column is wrapped in an ElementProperty with the column's
	 * name, type name and multiplicity, then turned into a husk by the coordinator. The HashSet
	 * drops equal husks and the array is sorted by the husks' natural ordering. For example, rows
	 * holding A, B and A yield the two husks A and B.
	 */
	private PropertyHusk[] getPossibleTargetVals() {
		final PropertyFilterCoordinator filterCoord = _context
				.getPropertyCoordinator();
		final TabularEditorModel tableModel = _tabularEditor
				.getPrimaryTableModel();

		final Function<Identifier, GuiModelElementWrapper> IdToElement = new Function<Identifier, GuiModelElementWrapper>() {
			@Override
			public GuiModelElementWrapper apply(final Identifier id) {
				return tableModel.getElementById(id);
			}
		};

		final Set<PropertyHusk> targetVals = new HashSet<PropertyHusk>();
		final Identifier[] elements = tableModel.getElements(false);
		for (final GuiModelElementWrapper element : Iterables.transform(
				Arrays.asList(elements), IdToElement)) {

			final Object value = tableModel.getUnparsedValue(element, _columnDef);
			final ElementProperty prop = new ElementProperty(_propertyName,
					_propertyType.getName(), _propertyType.isMultiple(), value);

			final PropertyHusk huskedValue = filterCoord.getValueHusk(prop);
			targetVals.add(huskedValue);
		}

		final PropertyHusk[] arr = targetVals.toArray(new PropertyHusk[targetVals.size()]);
		Arrays.sort(arr);

		return arr;
	}

	private void selectedValueChanged() {
		updateFilter();
	}

	/**
	 * The filter changes only when both a relation and a value are chosen; a partial selection
	 * leaves its previous values in place. _filter must already be set through setFilter, because
	 * it is dereferenced here.
	 */
	private void updateFilter() {
		final QueryRelationDescriptor selectedRelation = (QueryRelationDescriptor) _relationCombo
				.getSelectedItem();

		final PropertyHusk targetValue = (PropertyHusk) (_valueEditor != null ? _valueEditor
				.getSelectedValue() : null);

		if (selectedRelation != null && targetValue != null) {
			_filter.setRelationType(selectedRelation);
			_filter.setTargetValue(targetValue);
		}
	}
}
