package com.drarator.aurora.model.elements;

import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.properties.ResourceRequirementPropertyMap;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

/**
 * A ResourceRequirement describes a required quantity taken from a
 * resource set on behalf of an element, together with the elements
 * constraining it and the option chosen.
 * <br><br>
 * See {@link Inheritable} for more information
 * on inheritance
 *
 */
public class ResourceRequirement extends Inheritable
{
	public static final long serialVersionUID = 8453855556248601054L;
	
	public ResourceRequirement() { }
	
	/**
     * Constructs a new instance of this class.
     * 
     * @param createProperties - whether the new ModelElement will have properties assigned upon construction
	 */
	public ResourceRequirement(boolean createProperties) 
	{
		super(createProperties);
	}

	public ResourceRequirement(Identifier id)
	{
		super(id);
	}
	
	public ResourceRequirement(Identifier id, ObjectModel om)
	{
		super(id, om);
	}
	
	public ResourceRequirement(Identifier id, PropertyMap propMap) 
	{
		super(id, propMap);
	}
	
	/**
	 * Subclass hook so the base class builds this type's own property map; isCorrectType below
	 * must accept the same class.
	 */
	@Override
	protected PropertyMap createPropertyMap() 
	{	
		return new ResourceRequirementPropertyMap();
	}
	
	@Override
	protected boolean isCorrectType(PropertyMap properties) 
	{
		// Any property map not of this class is rejected, which keeps the cast in getProperties
		// valid.
		return properties instanceof ResourceRequirementPropertyMap;
	}
	
	@Override
	public ResourceRequirementPropertyMap getProperties()
	{
		// The cast relies on isCorrectType having accepted only a ResourceRequirementPropertyMap.
		return (ResourceRequirementPropertyMap)_properties;
	}
	
	@Override
	protected void addProperties()
	{
		super.addProperties();
	}
	
	// quantity
	public Double getQuantity() {
		// All accessors below delegate to the property map, so values live there rather than in
		// fields of this class.
		return getProperties().getQuantity();
	}
	
	public void setQuantity(Double quantity) {
		getProperties().setQuantity(quantity);
	}
	
	// resourceSet
	public Identifier getResourceSet() {
		return getProperties().getResourceSet();
	}
	
	public void setResourceSet(Identifier id) {
		getProperties().setResourceSet(id);
	}
	
	// element
	public Identifier getElement() {
		return getProperties().getElement();
	}
	
	public void setElement(Identifier id) {
		getProperties().setElement(id);
	}
	
	// constrained by List
	public List<Identifier> getConstrainedByList() {
		return getProperties().getConstrainedByList();
	}
	
	public void setConstrainedByList(List<Identifier> constrainedBy) {
		getProperties().setConstrainedByList(constrainedBy);
	}
	
	// which option
	public Integer getWhichOption() {
		return getProperties().getWhichOption();
	}
	
	public void setWhichOption(Integer whichOption) {
		getProperties().setWhichOption(whichOption);
	}
}
