/*
 * Holds one resource requirement: the resource option it names, a quantity, the element it belongs
 * to, its constraint list, an option index and the originating requirement, all keyed by
 * RoeProperties. It follows the same pattern as the other property maps: createPropertyMap plus
 * transferIngrainedProperties for copies, and matching writeExternal and readExternal for streams.
 * Each of these is layered on InheritablePropertyMap.
 */
package com.drarator.aurora.model.elements.properties;

import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.propmg.IngrainedProperty;
import com.drarator.aurora.model.propmg.flagset.BooleanPropertyManager;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

public class ResourceRequirementPropertyMap extends InheritablePropertyMap 
{
	private static final long serialVersionUID = -987824442937088233L;

	/**
	 * Registers the class and sets both flags to 10. _constrainedBy starts as an empty list, while
	 * _resourceSet, _element and _origin stay null and _whichOption and _quantity start at 0.
	 */
	public ResourceRequirementPropertyMap() {
		super();
        BooleanPropertyManager.addKnownClass(ResourceRequirementPropertyMap.class);
		_resourceSetFlag = 10;
		_quantityFlag = 10;
		_constrainedBy = new ArrayList<Identifier>();
	}

	public String getElementType() {
		return "resource_requirement";
	}

	protected PropertyMap createPropertyMap() { return new ResourceRequirementPropertyMap(); }

	/**
	 * Every field is copied by reference, except that the _constrainedBy list is copied into a new
	 * list when deepCopy is true.
	 */
	protected void transferIngrainedProperties(PropertyMap copy, boolean deepCopy)
    {
        if ( copy instanceof ResourceRequirementPropertyMap )
        {
        	ResourceRequirementPropertyMap meCopy = (ResourceRequirementPropertyMap)copy;
        	meCopy._resourceSetFlag = _resourceSetFlag;
        	meCopy._quantityFlag = _quantityFlag;
        	meCopy._resourceSet = _resourceSet;
        	meCopy._quantity = _quantity;
        	meCopy._element = _element;
        	// A null list is kept as null rather than passed to the ArrayList constructor, so a
        	// deep copy of a map with no list does not fail.
        	meCopy._constrainedBy = (deepCopy && _constrainedBy != null)
        			? new ArrayList<Identifier>(_constrainedBy) : _constrainedBy;
        	meCopy._whichOption = _whichOption;
        	meCopy._origin = _origin;
        }
        // Runs even when copy is not this type, so the inherited fields are always transferred.
        super.transferIngrainedProperties(copy, deepCopy);
    }

	/**
	 * The field order here is the stream format: two flags, resource set, quantity, element,
	 * constraint list, option index, origin. readExternal must read the same sequence after the
	 * superclass data.
	 */
	public void writeExternal(ObjectOutput stream) throws IOException
	{
		super.writeExternal(stream);
		
		stream.writeInt(_resourceSetFlag);
		stream.writeInt(_quantityFlag);
		stream.writeObject(_resourceSet);
		stream.writeDouble(_quantity);
		stream.writeObject(_element);
		stream.writeObject(_constrainedBy);
		stream.writeInt(_whichOption);
		stream.writeObject(_origin);
	}

	
	public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
	{
		super.readExternal(stream);
		
		_resourceSetFlag = stream.readInt();
		_quantityFlag = stream.readInt();
		_resourceSet = (Identifier)stream.readObject();
		_quantity = stream.readDouble();
		_element = (Identifier)stream.readObject();
		_constrainedBy = (List<Identifier>)stream.readObject();
		_whichOption = stream.readInt();
		_origin = (Identifier)stream.readObject();
	}
	
//REGULAR PROPERTIES
	@IngrainedProperty(name=RoeProperties.QUANTITY, type="Double")
	public Double getQuantity() { return _quantity; }
    public void setQuantity(Double quantity) { _quantity = getDoubleValue(quantity); }
//COMPLEX
	@IngrainedProperty(name=RoeProperties.RESOURCE_SET, type="ResourceOption")
	public Identifier getResourceSet() { return _resourceSet; }
    public void setResourceSet(Identifier id) { _resourceSet = id; }
    
	@IngrainedProperty(name=RoeProperties.ORIGIN, type="ROE", editable=false)
	public Identifier getOrigin() { return _origin; }
    public void setOrigin(Identifier id) { _origin = id; }
    
	@IngrainedProperty(name=RoeProperties.ELEMENT, type="ModelElement", editable=false)
	public Identifier getElement() { return _element; }
    public void setElement(Identifier id) { _element = id; }

	@IngrainedProperty(name=RoeProperties.CONSTRAINED_BY, type="Constraint", aggregate=true)
	public List<Identifier> getConstrainedByList() { return _constrainedBy; }
    public void setConstrainedByList(List<Identifier> constrainedBy) { _constrainedBy = constrainedBy; }
    
    @IngrainedProperty(name=RoeProperties.WHICH_OPTION, type="Integer", editable=false)
    public Integer getWhichOption() { return _whichOption; }
    /**
     * The argument must not be null, because unboxing it into the int field throws
     * NullPointerException; getWhichOption returns 0 until a value is set.
     */
    public void setWhichOption(Integer whichOption) { _whichOption = whichOption; }

	/**
	 * Holds only the is pinned key, so NUM_BOOLEANS_ACTIVE is 1.
	 */
	public static final String[] BOOL_PROP_NAMES = new String[] {
		RoeProperties.IS_PINNED, 
	};
	public static final int NUM_BOOLEANS_ACTIVE = BOOL_PROP_NAMES.length;
	
	public static final int NUM_BOOLEANS_RESERVED = 3;	
	
	public int _resourceSetFlag;
	public int _quantityFlag;

	public Identifier _resourceSet;
	public double _quantity;
	public Identifier _element;
	public List<Identifier> _constrainedBy;
	public int _whichOption;
	public Identifier _origin;


}
