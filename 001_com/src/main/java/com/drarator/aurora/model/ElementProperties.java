package com.drarator.aurora.model;

/**
 * Defines several fields that are required in every element
 * (though not necessarily yet defined in contruction), or are used 
 * widely enough in the system to be essential, such as ISVISIBLE
 */
public interface ElementProperties {
    /**
     * Property names shared by all elements.
     */
    String ISVISIBLE = ("isVisible");
    
    String DESCRIPTIVE_NAME = ("name");
    
    String ELEMENT_TYPE = "elem_type";
}
