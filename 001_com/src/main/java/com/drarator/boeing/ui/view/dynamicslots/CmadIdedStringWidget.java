/*
 * Edits the string part of an IdString in a tall text field and carries its id through unchanged,
 * so getValue returns the same id with the edited text.
 */
package com.drarator.boeing.ui.view.dynamicslots;

import com.drarator.aurora.ui.view.dynamicslots.TallTextFieldWidget;
import com.drarator.boeing.model.elements.properties.IdString;

public class CmadIdedStringWidget extends TallTextFieldWidget {
    protected Integer _id;

    @Override
    public void setValue(Object o) {
        IdString idObj = (IdString) o;
        _id = (idObj == null ? null : idObj.getFirst());

        super.setValue(idObj == null ? null : idObj.getSecond());
        // Rewraps the old value with the id, so old and new values are both IdString objects.
        _oldValue = new IdString(_id, (String) _oldValue);
    }

    @Override
    public Object getValue() throws Exception {
        return new IdString(_id, (String) super.getValue());
    }
}
