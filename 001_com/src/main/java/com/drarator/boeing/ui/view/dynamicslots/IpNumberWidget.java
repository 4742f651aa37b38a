package com.drarator.boeing.ui.view.dynamicslots;

import com.drarator.aurora.ui.view.ElContext;
import com.drarator.aurora.ui.view.dynamicslots.TextFieldWidget;

/**
 * If CMAD has set this IP number, then do not allow its editability.
 * Otherwise, editability is as supplied.
 */
public class IpNumberWidget extends TextFieldWidget {
    /**
     * Remembers the editability asked for by callers, separate from the effective state, which a
     * set CMAD ID can turn off.
     */
    boolean _suppliedEditability = true;
    
    // EFFECTS: as TextFieldWidget, also calls setEditable
    @Override public void setContext(Object contextForProperty) {
        super.setContext(contextForProperty);
        // Editability is reapplied so the CMAD ID check runs against the newly set context.
        setEditable(_suppliedEditability);
    }
    
    // EFFECTS: returns whether field object in @param context should be editable
    // (IE if there is NO CMAD ID specified, or it is '-1')
    protected boolean getEditability(ElContext context) {
        boolean editable = true;
        
        if(context._element.hasProperty("CMAD ID")) {
            Integer cmadId = (Integer) context._element.getPropertyValue("CMAD ID");
            // A CMAD ID of null or -1 counts as unset, so the field stays editable.
            editable = (cmadId == null || cmadId == -1);
        }
        
        return editable;
    }
    
    @Override public void setEditable(boolean editable) {
        _suppliedEditability = editable;
        
        // The CMAD ID check can only turn editing off; a request for read-only is never turned
        // back on.
        if(editable && _contextForProperty instanceof ElContext) {
            editable = getEditability((ElContext) _contextForProperty);
        }
        
        super.setEditable(editable);
    }
}
