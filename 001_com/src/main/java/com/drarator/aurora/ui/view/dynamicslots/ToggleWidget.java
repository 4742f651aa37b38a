/*
 * Pairs a BooleanWidget check box with another EditorWidget and exposes the pair as one
 * ToggleWidgetConfig (visible flag plus the inner value). The inner widget is editable only while
 * this widget is editable and the box is ticked. Both the box's action events and setEditable
 * recompute this. setValue accepts null, which means unticked with a null inner value.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.google.common.base.Objects;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class ToggleWidget extends EditorWidget implements ActionListener {
	private static final long serialVersionUID = 3964295084431569513L;

	private final BooleanWidget _booleanWidget;
	private final EditorWidget _valueWidget;

	/**
	 * The editability last requested from outside. It is kept separately because the inner
	 * widget's editability also depends on the box.
	 */
	private boolean _editable = true;

	public ToggleWidget(EditorWidget valueWidget) {

		setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridy = 0;

		gbc.gridx = 0;
		_booleanWidget = new BooleanWidget();
		// Assumes BooleanWidget's first focus component is its JCheckBox. The same cast is used in
		// updateEditabilityOfColorsWidget.
		JCheckBox checkBox = (JCheckBox) _booleanWidget
				.getFirstComponentToFocus();
		checkBox.addActionListener(this);
		add(_booleanWidget, gbc);

		_valueWidget = valueWidget;
		gbc.gridx++;
		add(_valueWidget, gbc);
	}

	@Override
	public void tryValueChanged() {
		_booleanWidget.tryValueChanged();
		_valueWidget.tryValueChanged();
	}

	@Override
	public JComponent getFirstComponentToFocus() {
		return _booleanWidget.getFirstComponentToFocus();
	}

	@Override
	public Object getValue() throws Exception {
		// Unboxing fails if the BooleanWidget returns null.
		boolean visible = (Boolean) _booleanWidget.getValue();
		Object colors = _valueWidget.getValue();
		return new ToggleWidgetConfig(visible, colors);
	}

	@Override
	public void setEditable(boolean editable) {
		_booleanWidget.setEditable(editable);
		_editable = editable;
		updateEditabilityOfColorsWidget();
	}

	@Override
	public void setValue(Object o) {
		ToggleWidgetConfig plConfig = (ToggleWidgetConfig) o;
		_booleanWidget
				.setValue(plConfig == null ? false : plConfig._visible);
		_valueWidget
				.setValue(plConfig == null ? null : plConfig._value);
		// Editability is recomputed from the check box's new state directly, not through its
		// action listener.
		updateEditabilityOfColorsWidget();
	}
	
	/**
	 * Should the editor actually be shown in gui
	 */
	@Override
	public boolean shouldShow() {
		return true;
	}

	public BooleanWidget getBooleanWidget() {
		return _booleanWidget;
	}

	public EditorWidget getValueWidget() {
		return _valueWidget;
	}

	public static class ToggleWidgetConfig {
		private final boolean _visible;
		private final Object _value;

		public ToggleWidgetConfig(boolean visible, Object value) {
			_visible = visible;
			_value = value;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof ToggleWidgetConfig)) {
				return false;
			}
			ToggleWidgetConfig otherConfig = (ToggleWidgetConfig) obj;

			// Objects.equal is null-safe, so two configs that both have null values are equal when
			// their flags match.
			if (_visible == otherConfig._visible
					&& Objects.equal(_value, otherConfig._value)) {
				return true;
			}

			return false;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		updateEditabilityOfColorsWidget();
	}

	private void updateEditabilityOfColorsWidget() {
		JCheckBox checkBox = (JCheckBox) _booleanWidget
				.getFirstComponentToFocus();
		// For example, with setEditable(true) and the box unticked, the inner widget is set not
		// editable.
		_valueWidget.setEditable(_editable && checkBox.isSelected());
	}

}
