package com.drarator.aurora.model.elements;

import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * A Same Resource constraint is a constraint that two resource
 * option elements are comprised of the same resource(s)
 * <br><br>
 * As such, it's neither a logical constraint or a
 * temporal constraint.
 * 
 */
public class SameResourceConstraint extends Constraint
{
	static final long serialVersionUID = 1951276846896262314L;
	
	public SameResourceConstraint() { }
	
	/**
     * Constructs a new instance of this class.
     * 
     * @param createProperties - whether the new ModelElement will have properties assigned upon construction
	 */
	public SameResourceConstraint(boolean createProperties) {
		super(createProperties);
	}
	
	/** Adds properties for same resource constraint. */
	@Override
	protected void addProperties(){
		
		super.addProperties();
		// Holds the two resource option elements that must share the same resources, under keys
		// roe1 and roe2.
		addProperty("roe1", "ModelElement", false, 10);
		addProperty("roe2", "ModelElement", false, 10);
		setConstraintType("sameResourceConstraintType");
	}
	
	public SameResourceConstraint(Identifier id)
	{
		super(id);
	}
	
	public SameResourceConstraint(Identifier id, ObjectModel om)
	{
		super(id, om);
	}
	
	public SameResourceConstraint(Identifier id, PropertyMap propMap) 
	{
		super(id, propMap);
	}
	
	public Identifier getROE1()
	{
		return (Identifier)getPropertyValue("roe1");
	}
	
	public void setROE1(Identifier roe1)
	{
		setProperty("roe1", roe1);
	}
	
	public Identifier getROE2()
	{
		return (Identifier)getPropertyValue("roe2");
	}
	
	public void setROE2(Identifier roe2)
	{
		setProperty("roe2", roe2);
	}

	
	/**
     * Relation string of SR relation
     * 
     * @return the identifying string of this relation (never changes)
	 */
	@Override
	public String getRelationString()
	{
		// Fixed short code for this relation, beside "RM" for resource maintenance.
		return "SR";	
	}
	
}
