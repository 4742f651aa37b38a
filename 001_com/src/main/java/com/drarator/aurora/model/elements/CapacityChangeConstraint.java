/*
 * Models a constraint that changes resource capacity by a quantity, keeping the quantity, a
 * relation string and a delta flag in the property map inherited from the constraint base.
 * addProperties registers those three properties after the base ones, defaults the delta flag to
 * true and stamps the constraint type, so any instance built through it starts out as a delta
 * change.
 */
package com.drarator.aurora.model.elements;

import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.util.identifiers.Identifier;

public class CapacityChangeConstraint extends Constraint
{
	private static final long serialVersionUID = 5292086779425604877L;


	/**
     * Generate a new CapacityChangeConstraint with an empty properties map
     *
     */
    public CapacityChangeConstraint() {}
    
    public CapacityChangeConstraint(boolean createProperties) {super(createProperties);}
    
    @Override
    protected void addProperties()
    {
        super.addProperties();
        addProperty("quantity", "Double", false, 10);
        addProperty("relation", "String", false, 10);
        addProperty("is delta", "Boolean", false, 10);
        // Set only after "is delta" has been registered above; a constraint that is never told
        // otherwise reports a relative change.
        setProperty("is delta", true); // delta by default
        setConstraintType("capacityChangeConstraintType");
    }    
    
	public CapacityChangeConstraint(Identifier id) {
		super(id);
	}

	public CapacityChangeConstraint(Identifier id, ObjectModel om) {
		super(id, om);
	}

	public CapacityChangeConstraint(Identifier id, PropertyMap propMap) {
		super(id, propMap);
	}

    public String getRelation()
    {
        return (String)getPropertyValue("relation");
    }

    public void setRelation(String relation)
    {
        setProperty("relation", relation);
    }
    
    public Double getQuantity()
    {
        return (Double)getPropertyValue("quantity");
    }

    /**
     * The primitive argument is boxed to Double, so this setter cannot store null.
     */
    public void setQuantity(double q)
    {
        setProperty("quantity", q);
    }
    
    /**
     * Whether this is a change relative to what the resource capacity would be otherwise
     * @return
     */
    public Boolean isDeltaChange()
    {
        return (Boolean)getPropertyValue("is delta");
    }
    
    public void setDeltaChange(boolean isDelta)
    {
        setProperty("is delta", isDelta);
    }

    @Override
    public String getRelationString()
    {
       // Fixed label, the same for every instance regardless of its properties.
       return "capacity change"; 
    }
}
