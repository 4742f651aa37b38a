package com.drarator.boeing.ui.view.dynamicslots;

import com.google.common.base.Objects;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.ElContext;
import com.drarator.aurora.ui.view.dynamicslots.EditorWidget;
import com.drarator.aurora.ui.view.dynamicslots.Slot;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.rules.DurationEstimator;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Two 'fields' in one.
 * 1. a combo box selecting the duration category
 * 2. a duration editor used when the duration is entered directly
 */
public class LaborHourLinkDurationWidget extends EditorWidget {
    /** Options to represent three main states */
    public static final String UNKNOWN_STR = "fill bounds";
    public static final String STANDARD_STR = "direct entry";
    public static final String LABOR_HOUR_STR = "labor hour derived";
    
    /** configuration variable: preview labor hour derived value */
    public static final boolean PREVIEW_LABOR_HOURS = false;
    
    EditorWidget _valueHelper; // stores/displays duration values when appropriate
    JComboBox<String> _setCategory; // stores/displays duration category  
    DurationEstimator _laborBasedDurEstimator; // used to estimate durations based on labor hours
    
    /** FOR INTERNAL USE */
    boolean _isUpdating = false;
    boolean _isEditable = true;
    String _oldCategoryVal;
    Double _lastRealVal;
    Identifier _currAct;
    
    // CONSTRUCTOR
    public LaborHourLinkDurationWidget() {
        // init helper elements
        TypeMultiplicity type = new TypeMultiplicity("Duration_helper", false);
        // The helper is built through the slot factory with these constructor argument types and
        // values.
        Class<?>[] classes = new Class<?>[] { Double.TYPE, Boolean.TYPE };
        Object[] args = new Object[] { 1440.0, false };
        _valueHelper = Slot.getEditorWidgetFactory().createEditorWidget(type, classes, args);
        
        _setCategory = new JComboBox<String>(Arrays.asList(new String[] { UNKNOWN_STR, STANDARD_STR, LABOR_HOUR_STR }).toArray(new String[0]));
        _setCategory.addItemListener(new ItemListener() { @Override public void itemStateChanged(ItemEvent e) {
            // This skips the listener while setValue drives the combo box, so programmatic
            // selection does not reset the helper twice.
            if(_isUpdating) { 
                return;
            }
            
            // otherwise, per state change to reflect category change
            String newValue = (String) _setCategory.getSelectedItem();
            // Reselecting the same category keeps the value already typed.
            if(Objects.equal(_oldCategoryVal, newValue)) { return; }
            
            resetHelper(newValue);
            _oldCategoryVal = newValue;
        } });
        
        add(_setCategory);
        add(_valueHelper);
        _laborBasedDurEstimator = new DurationEstimator(GuiFacade.getGuiDataModel());
    }

    /* overridden methods */
    // EFFECTS: inits this's state
    @Override public void setContext(Object contextForProperty) {
        super.setContext(contextForProperty);

        if(contextForProperty instanceof ElContext) { // basic assertion
            // This is cleared so the first category event after a context change is never skipped
            // as a repeat.
            _oldCategoryVal = null; // category is unknown until a value is set
            
            GuiModelElementWrapper currEl = ((ElContext) contextForProperty).getElement();
            if(currEl != null) {
                _currAct = currEl.getId();
                return;
            }
        }
        
        // no current element: init null
        _currAct = null;
    }

    @Override public void setValue(Object obj) {
        _isUpdating = true;
        
        Double val = (Double) obj;

        // remember last real value
        if(val != null && val >= 0) {
            _lastRealVal = val;
        }
        
        // update fields then matching data
        if(val == null || -2.0 == val) {            
            _setCategory.setSelectedItem(STANDARD_STR);
            resetHelper(STANDARD_STR);
            _valueHelper.setValue(-2.0);
        }            
        else if(-1.0 == val) {
            _setCategory.setSelectedItem(UNKNOWN_STR);
            resetHelper(UNKNOWN_STR);
        }
        else if(-3d == val) {
            _setCategory.setSelectedItem(LABOR_HOUR_STR);
            resetHelper(LABOR_HOUR_STR);
        }
        else {
            _setCategory.setSelectedItem(STANDARD_STR);
            resetHelper(STANDARD_STR);
            _valueHelper.setValue(val);
        }

        // maintenance ops
        _oldCategoryVal = (String) _setCategory.getSelectedItem();
        // _oldValue keeps the raw object, which can be null, not the category code.
        _oldValue = obj;
        
        _isUpdating = false;
    }
    
    /** 
     * Updates the helper to match @param category:
     * 
     * - if unknown or labor hour derived ==> helper is read-only and holds -2.0
     * - if direct entry ==> helper is editable and holds the last real value, or -2.0 if none
     */    
    protected void resetHelper(String category) {
        // Read-only categories keep the placeholder -2.0 in the helper, and getValue ignores the
        // helper for them.
        if(UNKNOWN_STR.equals(category) || LABOR_HOUR_STR.equals(category)) {
            _valueHelper.setEditable(false);
            _valueHelper.setValue(-2.0);
        }
        else { // found 'standard': give editability
            _valueHelper.setEditable(_isEditable);
            
            // display/remember last value, even if 'category' is changed through switch in activity
            if(_lastRealVal != null) {
                // Switching back to direct entry brings back the last non-negative value seen.
                _valueHelper.setValue(_lastRealVal);
            }
            else { // no last real value: use dummy value
                _valueHelper.setValue(-2.0);
            }
        }
    }
    
    // @see _valueHelper, _setCategory for interaction details
    @Override public Object getValue() throws Exception {
        // deal with 'special cases' first: unknowns and labor hour derived
        String category = (String) _setCategory.getSelectedItem();
        if(UNKNOWN_STR.equals(category)) {
            // These codes mirror setValue: -1.0 means fill bounds and -3 means labor hour derived.
            return -1.0;
        }
        else if(LABOR_HOUR_STR.equals(category)) {
            return -3d;
        }

        // found 'direct entry': this is where _valueHelper IS considered
        return _valueHelper.getValue();
    }

    // EFFECTS: sets editability of both fields
    @Override public void setEditable(boolean editable) {
        // The combo box's setEditable controls typing in the box, not whether it can be selected.
        _isEditable = editable;
        _setCategory.setEditable(editable);
        _setCategory.setEnabled(editable);
        _valueHelper.setEditable(editable);
    }

    @Override public boolean shouldShow() {
        return true;
    }
    
    @Override public JComponent getFirstComponentToFocus() { return _setCategory; }
}
