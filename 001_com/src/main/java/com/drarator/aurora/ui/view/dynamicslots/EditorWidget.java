package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.LayoutFocusTraversalPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for slot editor widgets: remembers the value on focus gain and reports to the listener on
 * focus loss only if the value changed.
 */
public abstract class EditorWidget extends JPanel implements FocusListener
{
    private static final long serialVersionUID = -6288014925521164890L;
    private static final Logger LOGGER = LoggerFactory.getLogger(EditorWidget.class);
    
    protected Object _oldValue;
    protected ValueChangeListener _valueListener;
    private TypeMultiplicity _type;
    protected Object _contextForProperty;
    
    public EditorWidget()
    {
        this.setFocusable(true);
        this.addFocusListener(this);
        this.setFocusTraversalPolicyProvider(true);
        LayoutFocusTraversalPolicy policy = new LayoutFocusTraversalPolicy()
        {
            @Override
            public Component getFirstComponent(Container aContainer)
            {
                Component firstComponent = getFirstComponentToFocus();
                if (firstComponent != null)
                {
                    return firstComponent;
                }
                return super.getFirstComponent(aContainer);
            }
        };
        this.setFocusTraversalPolicy(policy);
    }

    public void setValueChangeListener(ValueChangeListener listener)
    {
        _valueListener = listener;
    }
    
    public ValueChangeListener getValueChangeListener()
    {
        return _valueListener;
    }
    
    @Override
    public void focusGained(FocusEvent e)
    {
        try
        {
            // A failing getValue is logged and leaves the previous old value in place.
            setOldValue(this.getValue());
        }
        catch (Exception ex)
        {
            LOGGER.error("Unexpected exception", ex);
        }
        
        // Pass the focus to the first component we want to focus on
        Component firstComponent = this.getFocusTraversalPolicy().getFirstComponent(this);
        if (firstComponent != null)
        {
            firstComponent.requestFocus();
        }
    }
    
    @Override
    public void focusLost(FocusEvent e)
    {
        tryValueChanged();
    }
    
    public abstract void setValue(Object value);
    
    public void resetValue()
    {
        this.setValue(_oldValue);
    }

    /**
     * Signals to this widget that it should try a value change. Note that a value change is only necessary
     * if the value has changed since gaining focus. Should be called only on focus loss to avoid excessive events.
     */
    public void tryValueChanged()
    {
        // A null type counts as editable.
        if (getType() != null)
        {
            if (!getType().isEditable())
            { // Don't do anything if we're not editable
                return;
            }
        }

        if (_valueListener == null)
        {
            return;
        }

        // If getValue throws, the error is handled and no change is reported.
        Object newValue;
        try
        {
            newValue = getValue();
        }
        catch (Exception e)
        {
            CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT).handleException(e);
            return;
        }

        if (valueChanged(_oldValue, newValue))
        {
            _valueListener.valueChanged(newValue);
            // Updating the old value keeps a second focus loss from repeating the same
            // notification.
            setOldValue(newValue);
        }
    }

    protected void setOldValue(Object value)
    {
        _oldValue = value;
    }

    protected boolean valueChanged(Object oldValue, Object newValue)
    {
        // Null to null is no change; otherwise equality uses the old value's equals.
        return (((oldValue == null) && (newValue != null)) || ((oldValue != null) && (!oldValue.equals(newValue))));
    }

    /**
     * Notifies even if the value is unchanged and does not update the old value; editability is
     * not checked.
     */
    public void forceValueChangedNotification()
    {
        if (_valueListener == null)
        {
            return;
        }

        Object newValue = null;
        try
        {
            newValue = getValue();
        }
        catch (Exception e)
        {
            CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT).handleException(e);
        }

        _valueListener.valueChanged(newValue);
    }

    public abstract Object getValue() throws Exception;
    
    /**
     * Returns the editor this EditorWidget is wrapping. The returned component should display the String
     * obtainable from {@link EditorWidget#getDisplayString()}. By default, this method returns this.
     * 
     * @return the component wrapped by this EditorWidget.
     */
    public JComponent getEditor()
    {
        return this;
    }
    
    /**
     * Returns a String that should be displayed in the table cell renderer of the DynamicSlotTable. This
     * should be the unabridged text equivalent of {@link EditorWidget#getEditor()}.
     * 
     * @return the text equivalent of the editor component.
     */
    public String getDisplayString()
    {
        try
        {
            Object value = getValue();
            if (value == null)
            {
                return "";
            }
            
            return value.toString();
        }
        catch (Exception e)
        {
            LOGGER.error("Unexpected exception", e);
        }
        // Null is returned only when getValue throws; a null value gives an empty string.
        return null;
    }
    
    public TypeMultiplicity getType()
    {
        return _type;
    }
    
    public void setType(TypeMultiplicity type)
    {
        _type = type;
        // A null type clears the constraint.
        this.setConstraint(type == null ? null : type.getConstraint());
    }
    
    protected void setConstraint(String constraint)
    {
        // Clients may choose to implement if validation of input data is needed
    }
    
    public void setContext(Object contextForProperty)
    {
        _contextForProperty = contextForProperty;
    }
    
    /**
     * Sets the editability of the widget. This method implementation should disable the widget's ability to obtain the
     * user's input, such that {@link EditorWidget#getValue()} is not affected. This method should also provide a visual
     * indication that the widget is no longer editable through the use of colors, dotted borders, or similar methods.
     * 
     * @param editable
     *            - {@code true} if the widget should be editable, {@code false} otherwise.
     */
    public abstract void setEditable(boolean editable);
    
    public abstract boolean shouldShow();
    
    public abstract JComponent getFirstComponentToFocus();
    
    public boolean isCompoundWidget()
    {
        return false;
    }
    
    /**
     * If this element is a compound (it contains more than 1 element) element,
     * this method returns the elements its composed of otherwise returns itself
     */
    public List<EditorWidget> getSingleForm()
    {
        return Arrays.asList(this);
    }

    public Object getObjectToCompare() throws Exception
    {
        return getValue();
    }
}
