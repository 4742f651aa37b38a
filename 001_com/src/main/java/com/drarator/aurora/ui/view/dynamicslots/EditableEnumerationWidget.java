/*
 * Enumeration widget whose inherited combo box also accepts typed-in values beyond its listed
 * entries.
 */
package com.drarator.aurora.ui.view.dynamicslots;

public class EditableEnumerationWidget extends EnumerationWidget
{
    private static final long serialVersionUID = 1L;

    public EditableEnumerationWidget()
    {
        _comboBox.setEditable(true);
    }
}
