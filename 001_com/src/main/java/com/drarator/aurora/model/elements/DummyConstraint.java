/*
 * Constraint whose relation label is a plain field given at construction instead of a stored
 * property; the three-argument constructor also sets both elements and the type
 * "otherConstraintType".
 */
package com.drarator.aurora.model.elements;

import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.util.identifiers.Identifier;

public class DummyConstraint extends Constraint
{

    /**
     * Set only by the three-argument constructor; every other constructor leaves it null, so
     * getRelationString returns null for them.
     */
    private String _relationString;

    /**
     * Generate a new DummyConstraint with an empty properties map
     *
     */
    public DummyConstraint() {}
    
    public DummyConstraint(boolean createProperties) {super(createProperties);}
    
	public DummyConstraint(Identifier id) {
		super(id);
	}

	public DummyConstraint(Identifier id, ObjectModel om) {
		super(id, om);
	}

	public DummyConstraint(Identifier id, PropertyMap propMap) {
		super(id, propMap);
	}
	
	public DummyConstraint(Identifier firstElement, Identifier secondElement, String relationString) 
	{
	    this();
	    _relationString = relationString;
	    setFirstElement(firstElement);
	    setSecondElement(secondElement);
	    setConstraintType("otherConstraintType");
	}

    @Override
    public String getRelationString()
    {
       return _relationString; 
    }
}
