/*
 * Edits one CriteriaTransform with a combo box of rule types and a panel that holds a value editor
 * for the chosen type. Choosing a type fires the item listener, which stores the type on the
 * transform, drops the old value when the type differs, and rebuilds the right-hand panel from
 * CriteriaModel.TRANSFORM_TYPE_MAP. Edits in that widget are written straight back to the
 * transform.
 */
package com.drarator.aurora.ui.plugins.plot.criteria;

import com.drarator.aurora.ui.view.dynamicslots.EditorWidget;
import com.drarator.aurora.ui.view.dynamicslots.Slot;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.dynamicslots.ValueChangeListener;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CriteriaTransformEditor extends JPanel
{
	private static final long serialVersionUID = -3843697698775414515L;
	private final CriteriaTransform _transform;
	private JComboBox _transformBox;
	private JPanel _objectPanel;
	
	public CriteriaTransformEditor(CriteriaTransform transform, String[] transformTypes)
	{
		_transform = transform;
		init(transformTypes);
	}
	
	private void init(String[] transformTypes)
	{
		setLayout(new GridLayout(1,2));
		_transformBox = new JComboBox(transformTypes);
		_objectPanel = new JPanel(new BorderLayout());
		JPanel temp = new JPanel();
		temp.add(new JLabel("Rule Type:"));
		temp.add(_transformBox);
		add(temp);
		add(_objectPanel);
		// The selection is cleared before the listener is attached, so no type starts selected.
		_transformBox.setSelectedIndex(-1);
		_transformBox.addItemListener(new TransformBoxListener());
		// The listener is already attached, so selecting the stored type fires a SELECTED event
		// and transformChanged builds the widget for an existing transform. Its value is kept
		// because the type is unchanged.
		if (_transform.getTransform() == null)
			_transformBox.setSelectedIndex(-1);
		else
			_transformBox.setSelectedItem(_transform.getTransform());
	}
	
	private void transformChanged(String transform)
	{
		// Only a switch from one non-null type to a different one drops the value. On a first
		// choice the existing value survives and seeds the widget below.
		if (_transform.getTransform() != null && !_transform.getTransform().equals(transform))
			_transform.setValue(null);
		_transform.setTransform(transform);
		_objectPanel.removeAll();
		TypeMultiplicity type = CriteriaModel.TRANSFORM_TYPE_MAP.get(transform);
		EditorWidget widget = null;
		if (type != null)
		{
			// Choosing a Boolean type is enough by itself, so its value is forced to true and no
			// widget is shown. A type missing from the map leaves the panel empty.
			if ("Boolean".equals(type.getType()))
			{
				_transform.setValue(Boolean.TRUE);
			}
			else
				widget = Slot.getEditorWidgetFactory().createEditorWidget(type);
		}
		if (widget != null)
		{
			widget.setValue(_transform.getValue());
			widget.setValueChangeListener(new UniversalValueChangeListener());
			_objectPanel.add(widget);
		}
		// The panel's children were swapped after layout, so it must be revalidated to show the
		// new widget.
		_objectPanel.revalidate();
	}
	
	private class TransformBoxListener implements ItemListener
	{
		@Override
		public void itemStateChanged(ItemEvent e)
		{
			if (e.getStateChange() == ItemEvent.SELECTED)
			{
				transformChanged((String)e.getItem());
			}
		}
	}
	
	private class UniversalValueChangeListener implements ValueChangeListener
	{
		@Override
		public void valueChanged(Object newValue)
		{
			_transform.setValue(newValue);
		}
	}
}
