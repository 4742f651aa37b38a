/*
 * Edits a boolean with a check box that reports through item events. The _externalChange flag
 * stays raised during setValue, so the item event fired by setSelected is not passed to
 * tryValueChanged. User toggles, made while the flag is down, are passed on.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class CheckBoxWidget extends EditorWidget implements ItemListener {
	private static final long serialVersionUID = 1L;
	
	protected JCheckBox _checkBox;
	protected boolean _externalChange = false; // for distinguishing between externally and internally changed values

    public CheckBoxWidget() {
    	_checkBox = new JCheckBox();
    	_checkBox.addItemListener(this);
        add(_checkBox);
    }
    
    public void setValue(Object o) {
        _externalChange = true;
        Boolean value = (Boolean)o;
        // A null value shows as unchecked rather than making the cast or unboxing throw.
        if(value != null && value) {
            _checkBox.setSelected(true);
        }
        else {
            _checkBox.setSelected(false);
        }
        // _oldValue is read back from the box, so a null input is stored as false.
        _oldValue = (Boolean)_checkBox.isSelected();
        _externalChange = false;
    }

    public Object getValue() throws Exception {
        return _checkBox.isSelected();
    }

    public JComponent getEditor() {
        return this;
    }

    public void setConstraint(String constraint) {
        // constraint not applicable
    }
    
    public void setEditable(boolean editable) {
        _checkBox.setEnabled(editable);
        _checkBox.repaint();
    }
    
    public void itemStateChanged(ItemEvent e) {
    	
        // flag value changed
        if(!_externalChange) {
            tryValueChanged();
        }
    }
    
    public boolean shouldShow() {
        return true;
    }

	public JComponent getFirstComponentToFocus() {
		return _checkBox;
	}
}
