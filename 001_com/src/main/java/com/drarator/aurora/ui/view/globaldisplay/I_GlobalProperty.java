/*
 * Contract for a named value in the global display: initialize with the data model, provide a
 * component, terminate on removal.
 */
package com.drarator.aurora.ui.view.globaldisplay;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;

import javax.swing.JComponent;

public interface I_GlobalProperty
{
    public void initialize(SchedulingGuiDataModel dataModel);
    
    public void terminate();
    
    public JComponent getDisplayComponent();
    
    public String getPropertyName();
    
}
