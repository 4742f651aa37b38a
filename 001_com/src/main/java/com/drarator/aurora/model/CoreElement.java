package com.drarator.aurora.model;

import com.drarator.aurora.util.identifiers.Identifier;

/**
 * The base class for all elements, of which the only requirement 
 * is that they have a unique identifier
 */
public abstract class CoreElement {
    protected CoreModel _model;
    
    public CoreModel getModel() {
        return _model;
    }
    
    public void setModel(CoreModel model) {
        _model = model;
    }
    
    /**
     * Gets the given property, if set for this element
     * @return Null if the property is not set 
     */
    public abstract ElementProperty getProperty(String propertyName);

    /**
     * Gets the value of the given property
     * @return Null if the property is not present
     */
    public abstract <T> T getPropertyValue(String propertyName);

    /**
     * @return the value of the given property, or defaultValue if of the 
     * property is not present
     */
    public <T> T getPropertyValue(String propertyName, T defaultValue) {
        // A property present with a null value is indistinguishable from an absent one here; both
        // yield defaultValue.
        T value = getPropertyValue(propertyName);
        return (value == null) ? defaultValue : value;
    }

    public abstract boolean hasProperty(String propertyName);

    public abstract String getElementType();

    public abstract String getName();

    /**
     * Gets the identifier for the element
     */
    public abstract Identifier getId();
    
    /**
     * @return A name which will fully describe the element when printed out
     */
    public abstract String getDescriptiveName();
}
