/*
 * Contract for a Swing value editor in the query UI: it is filled from an iterator of PropertyHusk
 * values, reports the selected value, exposes its component and forwards item and mouse listeners.
 */
package com.drarator.aurora.ui.view.query;

import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.util.Iterator;

import javax.swing.JComponent;

public interface QueryValueEditor {
	public void setValues(Iterator<PropertyHusk> values);
	public void setSelectedValue(PropertyHusk value);
	public Object getSelectedValue();
	public void setEditable(boolean editable);
	public void setEnabled(boolean enabled);
	
	public JComponent getComponent();
	
	public void addItemListener(ItemListener listener);
	public void removeItemListener(ItemListener listener);
	public void addMouseListener(MouseListener listener);
	public void removeMouseListener(MouseListener listener);
}
