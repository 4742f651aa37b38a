package com.drarator.aurora.model;

/**
 * This class provides static access to the core model objects of the 
 * current platform only in cases where it is
 * deemed beneficial for purposes of debugging. <b>Do not use this class when adding a feature</b>.<p/>
 * In general, it is useful for more advanced debugging features (for instance, shown
 * data within the debugger about the particular objects), but not necessary (nor 
 * recommended) for actual functionality of the system
 */
public class DomainDebug {
    /**
     * Static and shared by the whole JVM; holds null until setModel is called from this package or
     * a subclass.
     */
    private static ObjectModel _model = null;
    
    private DomainDebug() {
        //static only
    }
    
    /**
     * Gets the ObjectModel of the model (if there is already such an object)
     * otherwise, returns null.  
     */
    public static ObjectModel getModel() {
        return _model;
    }
    
    /**
     * Sets the static model
     */
    protected static void setModel(ObjectModel model) {
        _model = model;
    }
}
