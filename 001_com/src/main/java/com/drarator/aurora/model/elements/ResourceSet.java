package com.drarator.aurora.model.elements;

import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.properties.ResourceSetPropertyMap;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

/**
 * A collection of resources<br><br> 
 * Represented as a list of resource identifiers, along with the list
 * of elements that require it.
 *
 */
public class ResourceSet extends Inheritable
{
	public static final long serialVersionUID = 867979412257035427L;

	public ResourceSet() { }
	
	@Override
	protected PropertyMap createPropertyMap() {
		return new ResourceSetPropertyMap();
	}

	@Override
	protected boolean isCorrectType(PropertyMap properties) {
		return properties instanceof ResourceSetPropertyMap;
	}

	@Override
	protected void addProperties(){
		
		super.addProperties();
		// Both lists are seeded empty after the properties are declared, so their getters return
		// an empty list rather than null on a freshly built set.
		addProperty("resources", "ResourceForSet", true, 10);
		addProperty("required_by", "ListOfResourceOptionElement", true);
		setResources(new ArrayList<Identifier>());
		setRequiredByList(new ArrayList<Identifier>());
	}

	/**
     * Constructs a new instance of this class.
     * 
     * @param createProperties - whether the new ModelElement will have properties assigned upon construction
	 */
	public ResourceSet(boolean createProperties) 
	{
		super(createProperties);
	}

	public ResourceSet(Identifier id)
	{
		super(id);
	}
	
	public ResourceSet(Identifier id, ObjectModel om)
	{
		super(id, om);
	}
	
	public ResourceSet(Identifier id, PropertyMap propMap) 
	{
		super(id, propMap);
	}
	
	// resources

    @SuppressWarnings("unchecked")
	public List<Identifier> getResources() 
    {
        // Unchecked cast; a non-list value under "resources" fails with ClassCastException here.
        return (List<Identifier>) getPropertyValue("resources");
    }

    public void setResources(List<Identifier> resources) 
    {
        setProperty("resources", resources);
    }

    // required by list

    @SuppressWarnings("unchecked")
	public List<Identifier> getRequiredByList() 
    {
        return (List<Identifier>) getPropertyValue("required_by");
    }

    public void setRequiredByList(List<Identifier> requiredBy) 
    {
        setProperty("required_by", requiredBy);
    }
}
