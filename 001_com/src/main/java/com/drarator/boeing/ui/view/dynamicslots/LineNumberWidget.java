package com.drarator.boeing.ui.view.dynamicslots;

import com.google.common.base.Objects;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.ElContext;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.dynamicslots.IntegerFieldWidget;
import com.drarator.boeing.ui.logic.LineNumberEditValidator;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The line number widget ensures that a line number which is set makes sense.
 * Otherwise, it shows an invalid-input message.
 */
public class LineNumberWidget extends IntegerFieldWidget {
    private static final long serialVersionUID = 1L;
    
    private SchedulingGuiDataModel _dataModel;
    private GuiModelElementWrapper _element;
    
    /**
     * Holds the last accepted line number and is used both to detect no change and to restore the
     * field on rejection.
     */
    private Integer _currentLineNumber; // tracks the current line number; used for comparison with future line numbers
    
    // EFFECTS: AS super
    public LineNumberWidget(int numColumns, boolean limitRangeToNonNegative) {
        super(numColumns, limitRangeToNonNegative);
    }

    // EFFECTS: AS super
    public LineNumberWidget() { }

    /**
     * MODIFIES: this, _dataModel, _element
     * EFFECTS: inits this's state based on @param context, which MAY be an ElContext. If not,
     * no data is set
     */
    @Override public void setContext(Object context) {
        // A context that is not an ElContext leaves the previous model and element in place.
        if(context instanceof ElContext) {
            _dataModel = ((ElContext) context).getDataModel();
            _element = ((ElContext) context).getElement();
        }
    }

    /**
     * MODIFIES: this
     * EFFECTS: if the line number is unchanged, nothing happens.
     * 
     * If the new line number is valid, it is recorded and SUPER.TRYVALUECHANGED IS PERFORMED.
     * 
     * Otherwise, the old value is restored and a popup message is generated indicating the error.
     */
    @Override public void tryValueChanged() {
        Integer newLineNumber = getInteger();
        // Without this early return, restoring a rejected value or a repeat commit would validate
        // the unchanged number again.
        if(Objects.equal(newLineNumber, _currentLineNumber)) {
            return;
        }
        
        // otherwise, validate; update UI appropriately based on result
        LineNumberEditValidator validator = new LineNumberEditValidator(_dataModel, _element);
        
        // Only a validated number reaches super.tryValueChanged, so rejected numbers are never
        // committed.
        if(validator.validateNewLineNumber(newLineNumber)) {
            _currentLineNumber = newLineNumber;
            super.tryValueChanged();
        }
        else {
            // reset old value
            setValue(_currentLineNumber);
            
            // display error message
            String title = "Invalid Line Number";
            // _currentLineNumber is still the old number here, because setValue just restored it.
            String errorMessage = validator.createErrorMessage(_currentLineNumber, newLineNumber, "\n");
            Object message = GuiUtil.getPackableMultilineLabelComponent(errorMessage, 350);
            JOptionPane.showConfirmDialog(SwingUtilities.getWindowAncestor(this), message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
        }
    }

    // MODIFIES: this
    // EFFECTS: AS super, also updating _currentLineNumber
    @Override public void setValue(Object num) {
        // Every programmatic set becomes the new baseline for comparison, without validation.
        _currentLineNumber = (Integer) num;
        super.setValue(num);
    }
}
