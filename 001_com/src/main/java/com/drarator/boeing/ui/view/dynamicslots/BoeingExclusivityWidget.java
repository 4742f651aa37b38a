package com.drarator.boeing.ui.view.dynamicslots;

import com.google.common.base.Objects;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.view.dynamicslots.EditorWidget;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.aurora.ui.view.query.FiltrationContextFactory;
import com.drarator.aurora.ui.view.query.PropertyHusk;
import com.drarator.aurora.ui.view.query.QueryValueEditor;
import com.drarator.aurora.util.LazyIterator;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.exclusivity.Exclusivity;
import com.drarator.boeing.model.exclusivity.ExclusivityRelation;
import com.drarator.boeing.model.exclusivity.ExclusivityRelationType;
import com.drarator.boeing.model.exclusivity.InverseRelation;
import com.drarator.boeing.model.exclusivity.SimplePropertyExclusivityRelation;
import com.drarator.boeing.ui.logic.ExclusivityLogic;
import com.drarator.boeing.ui.logic.ExclusivityLogic.ExclusivityInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Editor for an Exclusivity: a combo box of relation options, an optional value editor for the
 * chosen option, and an "inverse" checkbox. getValue builds a new Exclusivity from these three
 * each time it is called.
 */
public class BoeingExclusivityWidget extends EditorWidget {

	private static final long serialVersionUID = -3592724708327484241L;

	private final JComboBox<IRelationOption> _relationBox;

	/**
	 * value editor, which can exist when a property relation has been chosen
	 */
	private IValueEditor _valueEditor = null;

	/**
	 * value chosen by value editor (if one exists)
	 */
	private Object _value = null;

	/**
	 * listens for relations being selected in the combo box
	 */
	private final RelationListener _relationListener = new RelationListener();

	/**
	 * listens for values being selected in the value editor
	 */
	private final ValueListener _myValueListener = new ValueListener();

	/**
	 * whether widget is editable
	 */
	private boolean _editable = true;

	/**
	 * context to be used when creating value editors for properties and values
	 */
	private final FiltrationContext _filtrationContext;

	/**
	 * checkbox for the 'inverse' option
	 */
	private JCheckBox _inverseCheckBox;

	public BoeingExclusivityWidget() {
		this(true);
	}

	public BoeingExclusivityWidget(boolean includeNull) {
		this.setLayout(new BorderLayout());

		this._filtrationContext = FiltrationContextFactory.create("QueryFilter");

		List<IRelationOption> relationOptions = new ArrayList<>();

		// A null entry lets the box show "no relation"; getValue then returns null.
		if (includeNull) {
			relationOptions.add(null);
		}

		// NOT_JOB_TYPE and ACTIVITY are left out of the box. An Exclusivity using NOT_JOB_TYPE shows
		// as job type with inverse set; one using ACTIVITY finds no matching option and shows with
		// no relation selected.
		for (ExclusivityRelationType relationType : ExclusivityRelationType.values()) {
			if (relationType == ExclusivityRelationType.NOT_JOB_TYPE) {
				continue;
			}

			if (relationType == ExclusivityRelationType.ACTIVITY) {
				continue;
			}

			relationOptions.add(new ExclusivityRelationTypeOption(relationType, _filtrationContext));
		}

		// The specified-property option is always last, after every relation type option.
		relationOptions.add(new SimplePropertyExclusivityRelationOption());

		this._relationBox = new JComboBox<>(relationOptions.toArray(new IRelationOption[0]));
		this._relationBox.addItemListener(this._relationListener);

		this._inverseCheckBox = new JCheckBox("inverse");
		// Toggling inverse changes the built Exclusivity, so listeners must hear of it even though
		// the value itself is unchanged.
		this._inverseCheckBox.addActionListener(evt -> {
			this.tryValueChanged();
		});

		initValueEditor();
	}

	private IRelationOption getSelectedRelationOption() {
		return (IRelationOption) this._relationBox.getSelectedItem();
	}

	/**
	 * The old editor's listener is cleared first so that a discarded editor can no longer write
	 * into _value.
	 */
	private void initValueEditor() {
		if (_valueEditor != null) {
			this._valueEditor.setValueChangeListener(null);
		}

		updateValueEditor();
		reAddWidgetComponents();
	}

	@Override
	public JComponent getFirstComponentToFocus() {
		return this._relationBox;
	}

	@Override
	public Object getValue() throws Exception {
		IRelationOption selectedRelationOption = getSelectedRelationOption();

		// null relation option means we have no current selection
		if (selectedRelationOption == null) {
			return null;
		}

		boolean inverse = this._inverseCheckBox.isSelected();

		// _value may still be null when a relation is chosen but no value yet; the option decides
		// what that yields.
		return selectedRelationOption.createExclusivity(this._value, inverse);
	}

	@Override
	public void setEditable(boolean editable) {
		this._editable = editable;

		this._relationBox.setEnabled(editable);
		if (this._valueEditor != null) {
			this._valueEditor.setEnabled(editable);
		}
		this._inverseCheckBox.setEnabled(editable);
	}

	@Override
	public void setValue(Object o) {
		// The value is kept as given; the widget's own components are not read back here.
		this._oldValue = o;

		if (o == null) {
			updateWidgetComponentsForNullValue();
		} else {
			Exclusivity exclusivity = (Exclusivity) o;

			updateWidgetComponents(exclusivity);
		}
	}

	@Override
	public boolean shouldShow() {
		return true;
	}

	private void updateValueEditor() {
		// Every call builds a fresh editor, so any value shown in the previous one is lost.
		this._valueEditor = null;

		IRelationOption selectedRelationOption = getSelectedRelationOption();

		if (selectedRelationOption != null) {
			this._valueEditor = selectedRelationOption.createValueEditor();

			if (this._valueEditor != null) {
				this._valueEditor.setEnabled(this._editable);
				this._valueEditor.setValueChangeListener(this._myValueListener);
			}
		}
	}

	private void reAddWidgetComponents() {
		this.removeAll();

		if (this._valueEditor != null) {
			// display the relation-box next to the value editor

			JPanel subpanel = new JPanel(new GridLayout(1, 2));
			subpanel.add(this._relationBox);
			subpanel.add(this._valueEditor.getComponent());

			this.add(subpanel);
		} else {
			this.add(this._relationBox);
		}

		// The checkbox is re-added on each rebuild because removeAll above also removes it.
		this.add(this._inverseCheckBox, BorderLayout.EAST);

		// Both calls are needed after removeAll for Swing to lay out and redraw the new children.
		this.revalidate();
		this.repaint();
	}

	private void updateWidgetComponentsForNullValue() {
		this._relationBox.setSelectedItem(null);

		if (this._valueEditor != null) {
			this._valueEditor.setSelectedValue(null);
		}

		this._inverseCheckBox.setSelected(false);
	}

	private void updateWidgetComponents(Exclusivity exclusivity) {
		ExclusivityRelation exclusivityRelation = exclusivity.getExclusivityRelation();

		IRelationOption relationOption;
		boolean inverse;

		if (exclusivityRelation == null) {
			relationOption = null;
			inverse = false;
		} else {
			ExclusivityInfo exclusivityInfo = new ExclusivityInfo(exclusivity);

			relationOption = findComboBoxItem(exclusivityInfo);
			inverse = exclusivityInfo._inverse;
		}

		// Setting the item only when it differs avoids firing RelationListener, which would clear
		// _value. A null option is always set, so an unmatched relation clears the box.
		if (relationOption == null || !relationOption.equals(this._relationBox.getSelectedItem())) {
			this._relationBox.setSelectedItem(relationOption);
		}

		// The editor is rebuilt even when the selection did not change, so it is fresh before the
		// value is put into it.
		initValueEditor();

		if (this._valueEditor != null) {
			this._valueEditor.setSelectedValue(exclusivity);
		}

		this._inverseCheckBox.setSelected(inverse);
	}

	private IRelationOption findComboBoxItem(ExclusivityInfo exclusivityInfo) {
		// First match wins, in combo order; the null entry is skipped because it cannot match.
		for (int i = 0; i < this._relationBox.getItemCount(); i++) {
			IRelationOption relationOption = this._relationBox.getItemAt(i);

			if (relationOption == null) {
				continue;
			}

			if (relationOption.matches(exclusivityInfo)) {
				return relationOption;
			}
		}

		return null;
	}

	/**
	 * Listens for the relation box having new items selected. Resets data and
	 * updates the value editor to support the newly chosen relation
	 * 
	 */
	private class RelationListener implements ItemListener {

		@Override
		public void itemStateChanged(ItemEvent e) {
			// A value from the previous relation is not valid for the new one, so it is cleared
			// before the editor is rebuilt. ItemListener fires for both deselect and select, so
			// this whole step runs twice per change.
			BoeingExclusivityWidget.this._value = null;

			initValueEditor();
			tryValueChanged();
		}
	}

	/**
	 * Listens for new values being selected in the value editor
	 * 
	 */
	private class ValueListener implements Consumer<Object> {

		@Override
		public void accept(Object value) {
			BoeingExclusivityWidget.this._value = value;
			tryValueChanged();
		}

	}

	/**
	 *
	 * Used to tell the property-editor enough information to create a value
	 * editor based on the result of changing between properties
	 * 
	 *
	 */
	private static class ExclusivityRelationTypeOption implements IRelationOption {
		private ExclusivityRelationType _relationType;
		private FiltrationContext _filtrationContext;

		private ExclusivityRelationTypeOption(ExclusivityRelationType relationType, FiltrationContext filtrationContext) {
			this._relationType = relationType;
			this._filtrationContext = filtrationContext;
		}

		@Override
		public IValueEditor createValueEditor() {
			ExclusivityRelation relation = _relationType.getRelation();

			// A relation type with no relation or no property name gets no value editor; only the
			// combo box is shown.
			if (relation == null) {
				return null;
			}

			String propertyName = relation.getPropertyName();

			if (propertyName == null) {
				return null;
			}

			TypeMultiplicity propertyType = new TypeMultiplicity(relation.getValueType(), relation.getValueIsAggregate());

			QueryValueEditor valueEditor = _filtrationContext.getPropertyCoordinator().getValueEditor(propertyName, propertyType, null);

			if (valueEditor != null) {
				return new QueryValueEditorWrapper(valueEditor, _relationType, _filtrationContext);
			}

			return null;
		}

		@Override
		public boolean matches(ExclusivityInfo exclusivityInfo) {
			// Matching is by equality of the underlying relation, so an inverse relation matches
			// only if ExclusivityInfo has already unwrapped it.
			return Objects.equal(exclusivityInfo._relation, _relationType.getRelation());
		}

		@Override
		public Exclusivity createExclusivity(Object target, boolean inverse) {
			return ExclusivityLogic.createExclusivity(_relationType, target, inverse);
		}

		@Override
		public String toString() {
			return _relationType.toString();
		}
	}

	/**
	 *
	 * Used to tell the property-editor enough information to create
	 * SimplePropertyExclusivityRelations
	 *
	 */
	static class SimplePropertyExclusivityRelationOption implements IRelationOption {

		private SimplePropertyExclusivityRelationOption() {
		}

		@Override
		public IValueEditor createValueEditor() {
			return new StringPropertiesComboBoxWrapper() {
				@Override
				public void setSelectedValue(Exclusivity exclusivity) {
					ExclusivityRelation relation = exclusivity.getExclusivityRelation();

					// An inverse is unwrapped to find the property; the checkbox holds the
					// inversion.
					if (relation instanceof InverseRelation) {
						relation = ((InverseRelation) relation).getRelationBasis();
					}

					if (relation instanceof SimplePropertyExclusivityRelation) {
						String internalProperty = ((SimplePropertyExclusivityRelation) relation).getPropertyName();
						// The combo box lists display names, so the stored internal name is
						// translated before selecting.
						String externalProperty = GuiFacade.getTerminologyManager().getTranslator().getDisplay(internalProperty);

						setSelectedValue(externalProperty);
					}
				}
			};
		}

		@Override
		public boolean matches(ExclusivityInfo exclusivityInfo) {
			// Exact class check: subclasses of SimplePropertyExclusivityRelation do not match this
			// option.
			if (exclusivityInfo._relation.getClass() == SimplePropertyExclusivityRelation.class) {
				return true;
			}

			return false;
		}

		@Override
		public Exclusivity createExclusivity(Object value, boolean inverse) {
			// value is a display name from the string combo box; it is translated back to the
			// internal name for the relation. The label stays in display terms, e.g. "not Color"
			// when inverse is set.
			String extPropName = (String) value;
			String internalPropName = GuiFacade.getTerminologyManager().getTranslator().getReal(extPropName);

			ExclusivityRelation relation = new SimplePropertyExclusivityRelation(internalPropName, "String");

			if (inverse) {
				relation = new InverseRelation(relation);
			}

			String altPropName = inverse ? "not " + extPropName : extPropName;

			return new Exclusivity(new Pair<String, ExclusivityRelation>(altPropName, relation), null);
		}

		@Override
		public String toString() {
			return "specified property";
		}
	}

	/**
	 *
	 * Wraps a selector for the value of an EXclusivity, with ability to set the
	 * selected value (helper method exists to set selected value from an
	 * exclusivity) enable and disable it, and listen for values being chosen
	 *
	 */
	interface IValueEditor {
		Component getComponent();

		void setValueChangeListener(Consumer<Object> valueChangeListener);

		void setEnabled(boolean enabled);

		/**
		 * A null exclusivity leaves the current selection untouched instead of clearing it.
		 */
		default void setSelectedValue(Exclusivity exclusivity) {
			if (exclusivity == null) {
				return;
			}

			setSelectedValue(exclusivity.getTargetForProcessing());
		}

		void setSelectedValue(Object value);
	}

	/**
	 * Wraps a queryValueEditor as an IValueEditor. Takes the values for the
	 * relation-type it's given and populates its internal editor with them
	 *
	 */
	static class QueryValueEditorWrapper implements IValueEditor {

		/**
		 * underlying value editor
		 */
		private QueryValueEditor _valueEditor;

		/**
		 * relation-type for which we're giving values
		 */
		private ExclusivityRelationType _relationType;

		/**
		 * filtration context for creating values
		 */
		private FiltrationContext _filtrationContext;

		/**
		 * listener to be notified of new values
		 */
		private Consumer<Object> _valueChangeListener;

		private QueryValueEditorWrapper(QueryValueEditor valueEditor, ExclusivityRelationType relationType,
				FiltrationContext filtrationContext) {

			this._valueEditor = valueEditor;
			this._relationType = relationType;
			this._filtrationContext = filtrationContext;

			// The iterator is lazy, so the costly scan of all flows runs only when the editor
			// first reads its values.
			LazyIterator<PropertyHusk> possibleValues = new LazyIterator<PropertyHusk>() {
				@Override
				protected Iterator<PropertyHusk> createIterator() {
					return getPossibleValues().iterator();
				}
			};

			// set the value editor's set of possible values to its set of
			// appropriate objects
			this._valueEditor.setValues(possibleValues);

			// select null and make editable. to be replaced with values after
			// isntance creation as needed
			this._valueEditor.setSelectedValue(null);
			this._valueEditor.setEditable(true);

			// The listener is added after the initial null selection, so that setup is not
			// reported.
			this._valueEditor.addItemListener(this::itemStateChanged);
		}

		@Override
		public Component getComponent() {
			return this._valueEditor.getComponent();
		}

		@Override
		public void setValueChangeListener(Consumer<Object> valueChangeListener) {
			this._valueChangeListener = valueChangeListener;
		}

		@Override
		public void setEnabled(boolean enabled) {
			this._valueEditor.setEnabled(enabled);
		}

		@Override
		public void setSelectedValue(Object value) {
			PropertyHusk propertyHusk = value != null ? getPropertyHusk(value) : null;
			this._valueEditor.setSelectedValue(propertyHusk);
		}

		/**
		 *
		 * @param evt
		 *            new value from the encapsulated value editor
		 */
		private void itemStateChanged(ItemEvent evt) {
			// Deselect events and events before a listener is attached are dropped.
			if (this._valueChangeListener == null || evt.getStateChange() != ItemEvent.SELECTED) {
				return;
			}

			Object value = evt.getItem();

			// Husks are unwrapped so callers get the raw property value, matching what
			// getPropertyHusk wraps.
			if (value != null && value instanceof PropertyHusk) {
				value = ((PropertyHusk) value).getValue();
			}

			this._valueChangeListener.accept(value);
		}

		/**
		 * @return list with all of the value-options to appear in the encapsulated value editor
		 */
		final List<PropertyHusk> getPossibleValues() {

			// A set removes duplicate values collected from many activities.
			Set<Object> values = new HashSet<>();

			SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();

			for (Identifier flowID : dataModel.getFlowInstanceList()) {
				FlowWrapper flow = dataModel.getFlow(flowID);

				for (Identifier activityID : flow.getActivities()) {
					this._relationType.getRelation().getValues(dataModel, dataModel.getCoreElement(activityID), values);
				}
			}

			this._relationType.getRelation().getOtherValues(dataModel, values);

			// Sorting relies on PropertyHusk being comparable.
			return values.stream().map(this::getPropertyHusk).sorted().collect(Collectors.toList());
		}

		/**
		 * @param value
		 *            actual value
		 * @return husk from the encapsulated value editor that wraps the given value
		 */
		private PropertyHusk getPropertyHusk(Object value) {
			ExclusivityRelation relation = this._relationType.getRelation();

			String propertyType = relation.getValueType();
			boolean multiple = relation.getValueIsAggregate();

			ElementProperty property = new ElementProperty(relation.getPropertyName(), propertyType, multiple, value);

			return this._filtrationContext.getPropertyCoordinator().getValueHusk(property);
		}
	}

	/**
	 *
	 * Wraps a combo box that lists the specified-property options, for use
	 * with SimplePropertyExclusivityRelations
	 *
	 */
	static class StringPropertiesComboBoxWrapper implements IValueEditor {

		/**
		 * list of properties to choose from
		 */
		private JComboBox<String> _comboBox;

		/**
		 * listens for selected values
		 */
		private Consumer<Object> _valueChangeListener;

		StringPropertiesComboBoxWrapper() {

			List<String> properties = ExclusivityLogic.getSpecifiedPropertyOptions();

			this._comboBox = new JComboBox<>(properties.toArray(new String[0]));

			// select null. to be replaced with a value after instance creation
			// if needed
			this._comboBox.setSelectedItem(null);

			this._comboBox.addItemListener(this::itemStateChanged);
		}

		@Override
		public Component getComponent() {
			return this._comboBox;
		}

		@Override
		public void setValueChangeListener(Consumer<Object> valueChangeListener) {
			this._valueChangeListener = valueChangeListener;
		}

		@Override
		public void setEnabled(boolean enabled) {
			this._comboBox.setEnabled(enabled);
		}

		@Override
		public void setSelectedValue(Object value) {
			this._comboBox.setSelectedItem(value);
		}

		/**
		 *
		 * @param evt
		 *            new value from the encapsulated value editor
		 */
		private void itemStateChanged(ItemEvent evt) {
			if (this._valueChangeListener == null || evt.getStateChange() != ItemEvent.SELECTED) {
				return;
			}

			this._valueChangeListener.accept(evt.getItem());
		}
	}

	private interface IRelationOption {
		IValueEditor createValueEditor();

		boolean matches(ExclusivityInfo exclusivityInfo);

		Exclusivity createExclusivity(Object target, boolean inverse);
	}

}
