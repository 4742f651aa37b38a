/*
 * Edits a boolean value with a single check box. Each user click goes to the inherited
 * tryValueChanged hook, while values set from outside are recorded in _oldValue instead.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class BooleanWidget extends EditorWidget implements ActionListener {
	private static final long serialVersionUID = 1L;

    private final JCheckBox _checkBox;
    
    public BooleanWidget() {
    	_checkBox = new JCheckBox();
    	_checkBox.addActionListener(this);
    	add(_checkBox);
    }
 
    public JCheckBox getCheckBox() {
    	return _checkBox;
    }
    
    public JComponent getFirstComponentToFocus() {
		return _checkBox;
	}
    
    public Object getValue() throws Exception {
        return _checkBox.isSelected();
    }
    
	public void setEditable(boolean editable) {
		_checkBox.setEnabled(editable);
	}

    public void setValue(Object o) {
        // The unboxing cast throws on null or on a non-Boolean argument, before the box or
        // _oldValue changes.
        boolean value = (Boolean)o;
        _checkBox.setSelected(value);
        _oldValue = value;
    }
    
    public boolean shouldShow() {
        return true;
    }
    
    /**
     * Action events come from user clicks; setSelected in setValue does not fire them, so
     * programmatic updates never reach tryValueChanged.
     */
    public void actionPerformed(ActionEvent e) {
    	tryValueChanged();
    }
}
