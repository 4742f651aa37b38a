/*
 * Abstract base for exclusivity rules; each concrete subclass turns its fields into an Exclusivity
 * via interpretSpecification.
 */
package com.drarator.boeing.interfaces.cmad.jobimport;

import com.drarator.boeing.model.exclusivity.Exclusivity;

public abstract class CmadExclusivitySpecification extends CmadJobTableObject
{
    private static final long serialVersionUID = -8858194282356617483L;
    
    public abstract Exclusivity interpretSpecification();
}
