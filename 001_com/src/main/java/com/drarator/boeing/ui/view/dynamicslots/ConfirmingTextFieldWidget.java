/*
 * A text field that shows "<not set>" for a null value and opens a modal OK/Cancel dialog before
 * accepting an edit. The dialog names the translated property that the change affects, and on
 * cancel the field is reset.
 */
package com.drarator.boeing.ui.view.dynamicslots;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.ElContext;
import com.drarator.aurora.ui.view.dynamicslots.TextFieldWidget;

import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ConfirmingTextFieldWidget extends TextFieldWidget {
    private static final long serialVersionUID = 1L;
    
    /**
     * Set while the confirm dialog is open, so that calls arriving during that time are rejected.
     */
    private boolean _isShowingDialog = false;

    @Override
    public void setValue(Object o) {
        // Null is shown as the literal text "<not set>".
        if (o == null) o = "<not set>";
        super.setValue(o);
    }

    @Override
    /**
     * Overridden to prompt the user to confirm that the change should really go ahead.
     */
    protected boolean valueChanged(Object oldValue, Object newValue) {
        if(_isShowingDialog) {
            return false;
        }
        boolean b = super.valueChanged(oldValue, newValue);
        if(b) {
            _isShowingDialog = true;
            Window parent = SwingUtilities.getWindowAncestor(this);
            // The property name comes from the element's "intermediate layer property" when the
            // context is an ElContext; otherwise it is "position". Either way it is then passed
            // through the terminology translator.
            GuiModelElementWrapper element = _contextForProperty instanceof ElContext ?
                    ((ElContext) _contextForProperty).getElement() : null;
            String propName = element == null ? "position" : (String) element.getPropertyValue("intermediate layer property");
            propName = GuiFacade.getTerminologyManager().getTranslator().getDisplay(propName);
            String format = "<html>Changing %s to %s will change the " + propName + " property for all " +
                            "jobs that belong to this container to value \"%s\"." +
                            "<br>Do you want to go ahead with the edit?</html>";
            String message = String.format(format, oldValue, newValue, newValue);
            String title = "Confirm Edit";
            int result = JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.OK_CANCEL_OPTION);
            // Cleared once the modal dialog returns, before the answer is handled.
            _isShowingDialog = false;
            // JOptionPane.OK_OPTION and YES_OPTION are both 0, so OK accepts the edit; Cancel or
            // closing the dialog resets the value and reports no change.
            if(result != JOptionPane.YES_OPTION) {
                resetValue();
                return false;
            }
        }
        return b;
    }
}
