/*
 * A Constraint subtype whose relation, qualifier and offset are read and written through a
 * TemporalConstraintPropertyMap, created and type-checked by the overrides here. getRelationString
 * turns these three values into a compact label.
 */
package com.drarator.aurora.model.elements;

import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.properties.ConstraintProperties;
import com.drarator.aurora.model.elements.properties.TemporalConstraintPropertyMap;
import com.drarator.aurora.util.identifiers.Identifier;

import java.text.NumberFormat;

public class TemporalConstraint extends Constraint implements ConstraintProperties.TemporalConstraintProperties
{
    public static final long serialVersionUID = 3275352704600036062L;
    
    public TemporalConstraint()
    {
    }
    
    public TemporalConstraint(boolean createProperties)
    {
      super(createProperties);
    }
	
	@Override
	protected PropertyMap createPropertyMap()
	{
		return new TemporalConstraintPropertyMap();
	}
	
	@Override
	protected boolean isCorrectType(PropertyMap properties)
	{
		return properties instanceof TemporalConstraintPropertyMap;
	}
	
	@Override
	public TemporalConstraintPropertyMap getProperties()
	{
		// Safe to cast only because createPropertyMap and isCorrectType admit no other map type.
		return (TemporalConstraintPropertyMap)_properties;
	}	

	@Override
	protected void addProperties()
	{
		super.addProperties();
	}
	
    public TemporalConstraint(Identifier id)
    {
        super(id);
    }

    public TemporalConstraint(Identifier id, ObjectModel om)
    {
        super(id, om);
    }

    public TemporalConstraint (Identifier id, PropertyMap propMap)
    {
       super(id, propMap);
    }
    
    public String getRelation() 
    {
        return (getProperties().getRelation());
    }
    
    public void setRelation(String relation)
    {
		getProperties().setRelation(relation);
    }
    
    public String getQualifier() 
    {
    	return (getProperties().getQualifier());       
    }
    
    public void setQualifier(String qualifier)
    {
      getProperties().setQualifier(qualifier);
    }

    public Double getOffset()
    {
        return (getProperties().getOffset());        
    }
    
    public void setOffset(Double offset)
    {
		getProperties().setOffset(offset);
    }
    
    
    /**
     * Builds the first character of the relation, the signed offset if nonzero, a space, and then,
     * for relations absent from TYPE_STRINGS, a readable qualifier, a space and the relation's
     * second character. For example, relation XY with offset -2.5 gives "X-2.5 ", then the
     * qualifier text, a space and Y when XY is not in TYPE_STRINGS. The relation must be non-null
     * with at least one character, or two in that last case.
     */
    public String getRelationString()
	{
		StringBuilder relationString = new StringBuilder();	
	
		String relation = getRelation();
		relationString.append(relation.charAt(0));
		
		Double offset = getOffset();
		if ((offset != null) && (offset.doubleValue() != 0))
		{
			relationString.append(offset.doubleValue() > 0 ? '+' : '-');
			// The sign is written by hand and only the magnitude is formatted, so the formatter
			// never adds its own minus; NumberFormat uses the default locale, so 2.5 may appear as
			// 2,5.
			relationString.append(NumberFormat.getInstance().format(Math.abs(offset.doubleValue())));			
		}
		
		relationString.append(' ');
		
		int typeIndex = TYPE_STRINGS.indexOf(getRelation());
		
		
		if ((typeIndex < 0) )
		{
			int qualIndex = QUALIFIER_STRINGS.indexOf(getQualifier());
			// An unknown or null qualifier falls back to the first readable string.
			relationString.append(READABLE_QUALIFIER_STRINGS.get(qualIndex < 0 ? 0 : qualIndex));
		
			relationString.append(' ');
		
			relationString.append(relation.charAt(1));			
		}
		

		
		return relationString.toString();
	}

}
