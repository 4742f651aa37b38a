/*
 * Editor widget contract for complex objects: subclasses are told which property they edit and
 * receive callbacks completing the deletion or creation of a value with its context.
 */
package com.drarator.aurora.ui.view.dynamicslots.embedded;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.view.dynamicslots.EditorWidget;

public abstract class ComplexObjectEditorWidget extends EditorWidget {
    private static final long serialVersionUID = 1L;

    public abstract void setEditedProperty(ElementProperty elProp);
    public abstract void finishDelete(ElementProperty elProp, Object val, Object ctxt);
    public abstract void finishCreate(ElementProperty elProp, Object val, Object ctxt);
}
