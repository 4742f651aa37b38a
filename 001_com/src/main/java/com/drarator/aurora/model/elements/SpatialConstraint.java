/*
 * A Constraint subtype that tags itself as a spatial constraint and keeps a relation value and a
 * distance as properties. getRelationString builds a short label from the two.
 */
package com.drarator.aurora.model.elements;

import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.util.identifiers.Identifier;

public class SpatialConstraint extends Constraint
{
    static final long serialVersionUID = 763976030010158553L;

	public SpatialConstraint()
	{
		
	}
	
	public SpatialConstraint(boolean createProperties)
	{
		super(createProperties);
	}
     
    protected void addProperties()
	{
		super.addProperties();
		
		addProperty("distanceValue","Double",false,10);
		addProperty("spatialConstraintValue","String",false,10);
		
		setConstraintType("spatialConstraintType");	
	}
    
    public SpatialConstraint(Identifier id)
    {
    	super (id);
    }
	public SpatialConstraint(Identifier id, ObjectModel om)
    {
    	super(id, om);
    }
    public SpatialConstraint (Identifier id, PropertyMap propMap)
    {
       super(id, propMap);
    }
    
    public String getSpatialConstraintValue()
    {
        return ((String)getPropertyValue("spatialConstraintValue"));
    }
    
    public void setSpatialConstraintValue(String value)
    {
        setProperty("spatialConstraintValue", value);
    }
    
    public Double getDistance() 
    {
        return ((Double)getPropertyValue("distanceValue"));
    }
    
    public void setDistance(Double distance) 
    {
        setProperty("distanceValue",distance);
    }
    
    public String getRelationString()
    {
    	// For the relation "distance" the distance is appended, so 5.0 gives "distance 5.0" and a
    	// null distance gives "distance null"; any other value, or null, is returned unchanged.
    	String relationString = getSpatialConstraintValue();
    
    	if ("distance".equals(relationString))
    		relationString += " " + getDistance();

    	return relationString;
    }	
}
