package com.drarator.aurora.ui.view.dynamicslots.embedded;

import com.drarator.aurora.model.ElementProperty;

import java.util.Collection;

/**
 * Callbacks through which a complex object editor creates, copies and deletes objects and fetches
 * their choices.
 */
public interface ComplexObjectContext {
    /**
     * These codes are the values passed as editType to notifyEdit.
     */
    public static final int EDIT_START = 1; // The edit of the specified property has just started
    public static final int EDIT_FINISH = 2;  // The edit of the specified property has just finished
    
    // Create
    void createNewObject(ElementProperty elProp, String instanceName, Object ctxt, ComplexObjectEditorWidget objNameEditor);
    
	// Copy
    void createCopyObject(ElementProperty elProp, Object val, Object ctxt, ComplexObjectEditorWidget objNameEditor);
    
	// Delete
	void deleteObject(ElementProperty elProp, Object val, Object ctxt, ComplexObjectEditorWidget objNameEditor);
    
	/*
	 * Get the full range of values for the specified property type - for the purposes of providing choices
	 * to the user on a cell editor combo box.
	 */
	Collection<?> getDomainValues(ElementProperty elProp, String constraintObj);
	
	// Provides contextual data for the embedded object editor
	Object getContextForProperty(ElementProperty elProp);

    /**
     * editType is either EDIT_START or EDIT_FINISH.
     */
    void notifyEdit(ElementProperty elProp, int editType);   // This is used to notify this object when the user starts or finishes an edit of the given property
    
}
