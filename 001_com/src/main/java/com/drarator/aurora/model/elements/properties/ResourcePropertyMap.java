/*
 * Holds the properties of a resource element: simple values and identifier lists in public fields,
 * plus eight booleans kept by name through the inherited flagset accessors. Each getter carries an
 * IngrainedProperty annotation that gives its key, its type and whether it is an aggregate list.
 * Copying goes through createPropertyMap and then transferIngrainedProperties. Persistence goes
 * through writeExternal and readExternal, which must handle the fields in the same order. Each of
 * these steps also runs the superclass step, so SchedulablePropertyMap state travels with every
 * copy and stream.
 */
package com.drarator.aurora.model.elements.properties;

import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.propmg.IngrainedProperty;
import com.drarator.aurora.model.propmg.flagset.BooleanPropertyManager;
import com.drarator.aurora.util.MasterCloner;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

public class ResourcePropertyMap extends SchedulablePropertyMap
{
	private static final long serialVersionUID = 1049520875498843557L;
//FLAGS AND STORAGE
	public ResourcePropertyMap()
	{
		super();
       	// Runs on every construction. That includes the blank maps made by createPropertyMap for
       	// copies, and the maps that externalization builds with this no-argument constructor
       	// before readExternal fills them.
       	BooleanPropertyManager.addKnownClass(ResourcePropertyMap.class);
		// Each of the fourteen flex flags starts at 10. transferIngrainedProperties and
		// readExternal overwrite them, so this start value only stands on a map built from
		// scratch.
		_quantityFlag = 10;
		_capacityPlanFlag = 10;
		_possibleLocationsFlag = 10;
		_preferredLocationFlag = 10;
		_sizeFlag = 10;
		_buildingFlag = 10;
		_moveableFlag = 10;
		_spatialFlag = 10;
		_consumableFlag = 10;
		_compatibleTargetFlag = 10;
		_shareableFlag = 10;
		_sharesSpaceFlag = 10;
		_handOffAbleFlag = 10;
		_trackingResourceFlag = 10;
		// The four lists start empty so that a fresh map never returns null from the list getters.
		// The setters and readExternal can still store null or a shared list.
		_requiredBy = new ArrayList<Identifier>();
		_memberOf = new ArrayList<Identifier>();
		_capacityPlan = new ArrayList<Identifier>();
		_possibleLocations = new ArrayList<Identifier>();
	}
	
	/**
	 * Returns the element type text for this map's kind; each property map class here returns its
	 * own, such as resource_requirement or resource_set.
	 */
	public String getElementType() { return "resource"; }

	/**
	 * Makes the blank target that a copy is built into; transferIngrainedProperties then fills it.
	 */
	protected PropertyMap createPropertyMap() { return new ResourcePropertyMap(); }

	/**
	 * Copies this layer's fields into copy only when copy is a ResourcePropertyMap, then always
	 * calls the superclass, so inherited fields are copied even into another map type. Flags, the
	 * quantity, the Doubles and the String are assigned directly, which needs no clone because
	 * those types are immutable. The four lists are cloned with MasterCloner only when deepCopy is
	 * true; otherwise they are shared, so after a shallow copy an add on one map's list shows in
	 * the other.
	 */
	protected void transferIngrainedProperties(PropertyMap copy, boolean deepCopy)
	{
		if ( copy instanceof ResourcePropertyMap )
		{
			ResourcePropertyMap meCopy = (ResourcePropertyMap)copy;
			meCopy._quantityFlag = _quantityFlag;
			meCopy._capacityPlanFlag = _capacityPlanFlag;
			meCopy._possibleLocationsFlag = _possibleLocationsFlag;
			meCopy._preferredLocationFlag = _preferredLocationFlag;
			meCopy._sizeFlag = _sizeFlag;
			meCopy._buildingFlag = _buildingFlag;
			meCopy._moveableFlag = _moveableFlag;
			meCopy._spatialFlag = _spatialFlag;
			meCopy._consumableFlag = _consumableFlag;
			meCopy._compatibleTargetFlag = _compatibleTargetFlag;
			meCopy._shareableFlag = _shareableFlag;
			meCopy._sharesSpaceFlag = _sharesSpaceFlag;
			meCopy._handOffAbleFlag = _handOffAbleFlag;
			meCopy._trackingResourceFlag = _trackingResourceFlag;
			meCopy._quantity = _quantity;
			meCopy._requiredBy = deepCopy? MasterCloner.clone(_requiredBy) : _requiredBy;
			meCopy._memberOf = deepCopy? MasterCloner.clone(_memberOf) : _memberOf;
			meCopy._capacityPlan = deepCopy? MasterCloner.clone(_capacityPlan) : _capacityPlan;
			meCopy._possibleLocations = deepCopy? MasterCloner.clone(_possibleLocations) : _possibleLocations;
			meCopy._preferredLocation = _preferredLocation;
			meCopy._size = _size;
			meCopy._building = _building;
		}
		super.transferIngrainedProperties(copy, deepCopy);
	}

	/**
	 * Writes the superclass data first, then the fourteen flags as ints, the quantity as a double,
	 * the four lists, the two Doubles and the building string. readExternal reads back in exactly
	 * this order. Any field added, removed or moved here must change there too, or every later
	 * value is read from the wrong position.
	 */
	public void writeExternal(ObjectOutput stream) throws IOException
	{
		super.writeExternal(stream);
		stream.writeInt(_quantityFlag);
		stream.writeInt(_capacityPlanFlag);
		stream.writeInt(_possibleLocationsFlag);
		stream.writeInt(_preferredLocationFlag);
		stream.writeInt(_sizeFlag);
		stream.writeInt(_buildingFlag);
		stream.writeInt(_moveableFlag);
		stream.writeInt(_spatialFlag);
		stream.writeInt(_consumableFlag);
		stream.writeInt(_compatibleTargetFlag);
		stream.writeInt(_shareableFlag);
		stream.writeInt(_sharesSpaceFlag);
		stream.writeInt(_handOffAbleFlag);
		stream.writeInt(_trackingResourceFlag);
		stream.writeDouble(_quantity);
		stream.writeObject(_requiredBy);
		stream.writeObject(_memberOf);
		stream.writeObject(_capacityPlan);
		stream.writeObject(_possibleLocations);
		stream.writeObject(_preferredLocation);
		stream.writeObject(_size);
		stream.writeObject(_building);
}

	/**
	 * Restores the fields in the order writeExternal wrote them, after the superclass has read its
	 * own part. A null written for a list, Double or String comes back as null.
	 */
	public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
	{
		super.readExternal(stream);
		_quantityFlag = stream.readInt();
		_capacityPlanFlag = stream.readInt();
		_possibleLocationsFlag = stream.readInt();
		_preferredLocationFlag = stream.readInt();
		_sizeFlag = stream.readInt();
		_buildingFlag = stream.readInt();
		_moveableFlag = stream.readInt();
		_spatialFlag = stream.readInt();
		_consumableFlag = stream.readInt();
		_compatibleTargetFlag = stream.readInt();
		_shareableFlag = stream.readInt();
		_sharesSpaceFlag = stream.readInt();
		_handOffAbleFlag = stream.readInt();
		_trackingResourceFlag = stream.readInt();
		_quantity = stream.readDouble();
		_requiredBy = (ArrayList<Identifier>)stream.readObject();
		_memberOf = (ArrayList<Identifier>)stream.readObject();
		_capacityPlan = (ArrayList<Identifier>)stream.readObject();
		_possibleLocations = (ArrayList<Identifier>)stream.readObject();
		_preferredLocation = (Double)stream.readObject();
		_size = (Double)stream.readObject();
		_building = (String)stream.readObject();
		// skip a trailing object if the stream has one; any failure is ignored
		try { stream.readObject(); } catch (Exception e) {} 
	}

//BOOLEANS
	@IngrainedProperty(name=ResourceProperties.CONSUMABLE, type="Boolean")
	public Boolean getConsumable() { return tryGetFlagsetProperty( ResourceProperties.CONSUMABLE); }
    /**
     * The boolean properties live in the inherited flagset under their key text, not in this
     * class's fields. These accessors never touch the matching int fields such as _consumableFlag,
     * which only the constructor, the copy code and the stream code handle.
     */
    public void setConsumable(Boolean consumable) {
    	trySetFlagsetProperty( ResourceProperties.CONSUMABLE, consumable);
	}
    
	/**
	 * The stored key text is can hand off, the value of HAND_OFF_ABLE, and that same text appears
	 * in BOOL_PROP_NAMES.
	 */
	@IngrainedProperty(name=ResourceProperties.HAND_OFF_ABLE, type="Boolean")
	public Boolean getHandOffable() { return tryGetFlagsetProperty( ResourceProperties.HAND_OFF_ABLE); }
    public void setHandOffable(Boolean handOffable) {
    	trySetFlagsetProperty( ResourceProperties.HAND_OFF_ABLE, handOffable);
	}
    
	@IngrainedProperty(name=ResourceProperties.COMPATIBLE_TARGET, type="Boolean")
	public Boolean getCompatibleTarget() { return tryGetFlagsetProperty( ResourceProperties.COMPATIBLE_TARGET); }
    public void setCompatibleTarget(Boolean compatibleTarget) {
    	trySetFlagsetProperty( ResourceProperties.COMPATIBLE_TARGET, compatibleTarget);
	}
//AGGREGATES    
	@IngrainedProperty(name=ResourceProperties.REQUIRED_BY, type="ResourceOptionElement", aggregate=true)
	public List<Identifier> getRequiredByList() { return _requiredBy; }
    /**
     * Stores the given list itself in place of the constructor's empty list, so later changes the
     * caller makes to it show in this map.
     */
    public void setRequiredByList(List<Identifier> requiredBy) { _requiredBy = requiredBy; }
    
	@IngrainedProperty(name=ResourceProperties.MEMBER_OF, type="ResourceSet", aggregate=true)
	public List<Identifier> getMemberOfList() { return _memberOf; }
    public void setMemberOfList(List<Identifier> memberOf) { _memberOf = memberOf; }

//SIMPLES 
	@IngrainedProperty(name=ResourceProperties.QUANTITY, type="Double")
	public Double getQuantity() { return _quantity; }
    /**
     * The Double argument goes through the inherited getDoubleValue into the primitive field, and
     * getQuantity boxes it again on each call.
     */
    public void setQuantity(Double quantity) { _quantity = getDoubleValue(quantity); }
//BOOLEANS    
	@IngrainedProperty(name=ResourceProperties.MOVEABLE, type="Boolean")
	public Boolean getMoveable() { return tryGetFlagsetProperty( ResourceProperties.MOVEABLE); }
    public void setMoveable(Boolean moveable) { trySetFlagsetProperty( ResourceProperties.MOVEABLE, moveable); }
    
	@IngrainedProperty(name=ResourceProperties.SPATIAL, type="Boolean")
	public Boolean getSpatial() { return tryGetFlagsetProperty( ResourceProperties.SPATIAL); }
    public void setSpatial(Boolean spatial) { trySetFlagsetProperty( ResourceProperties.SPATIAL, spatial); }
    
	/**
	 * shareable and shares space have no constant in ResourceProperties, so this literal text must
	 * match the entries in BOOL_PROP_NAMES letter for letter.
	 */
	@IngrainedProperty(name="shareable", type="Boolean")
	public Boolean getShareable() { return tryGetFlagsetProperty( "shareable"); }
    public void setShareable(Boolean shareable) { trySetFlagsetProperty( "shareable", shareable); }

	@IngrainedProperty(name="shares space", type="Boolean")
	public Boolean getSharesSpace() { return tryGetFlagsetProperty( "shares space"); }
    public void setSharesSpace(Boolean sharesSpace) { trySetFlagsetProperty( "shares space", sharesSpace); }
    
// AGGREGATES
	@IngrainedProperty(name="possible locations", type="Resource", aggregate=true)
    public List<Identifier> getPossibleLocations() { return _possibleLocations; }
    public void setPossibleLocations(List<Identifier> pl) { _possibleLocations = pl; }
    
//simples

    
    @IngrainedProperty(name="preferred location", type="Double[0,1]")
    public Double getPreferredLocation() { return _preferredLocation; }
    /**
     * Stores the value as given, including null; the Double[0,1] type exists only in the
     * annotation, for code that reads it.
     */
    public void setPreferredLocation(Double pl) { _preferredLocation = pl; }
  
	@IngrainedProperty(name="size", type="Double")
	public Double getSize() { return _size; }
    public void setSize(Double size) {  _size = size; }
    
	@IngrainedProperty(name="building", type="String")
	public String getBuilding() { return _building; }
    public void setBuilding(String building) { _building = building; }
    
    @IngrainedProperty(name=ResourceProperties.CAPACITY_PLAN, type="Identifier", aggregate=true)
    public List<Identifier> getCapacityPlan() { return _capacityPlan; }
    public void setCapacityPlan(List<Identifier> plan) {  _capacityPlan = plan; }
	
	@IngrainedProperty(name=ResourceProperties.TRACKING_RESOURCE, type="Boolean")
	public Boolean getTrackingResource() { return tryGetFlagsetProperty( ResourceProperties.TRACKING_RESOURCE); }
    public void setTrackingResource(Boolean trackingResource) { trySetFlagsetProperty( ResourceProperties.TRACKING_RESOURCE, trackingResource); }
    
    /**
     * Overrides only to attach an annotation that gives the parent the Resource type; the value
     * still comes from the superclass.
     */
    @IngrainedProperty(name="parent", type="Resource")
    public Identifier getParent() { return super.getParent(); }

    
    
	/**
	 * Lists the key text of the eight flagset booleans accessed above, one entry for each boolean
	 * getter and setter pair.
	 */
	public static final String[] BOOL_PROP_NAMES = new String[] {
		ResourceProperties.MOVEABLE, ResourceProperties.SPATIAL, ResourceProperties.CONSUMABLE,
		ResourceProperties.COMPATIBLE_TARGET, "shareable", "shares space",
		ResourceProperties.HAND_OFF_ABLE, ResourceProperties.TRACKING_RESOURCE
	};
	public static final int NUM_BOOLEANS_EMBEDDED_ACTIVE = BOOL_PROP_NAMES.length;
	public static final int NUM_BOOLEANS_FLEX_INTERNAL = 5;
	public static final int NUM_BOOLEANS_USER_AVAIL = 5;
	/**
	 * With eight embedded names, five flex internal and five user available, NUM_BOOLEANS_ACTIVE
	 * is 5 + 8 + 5 = 18.
	 */
	public static final int NUM_BOOLEANS_ACTIVE = NUM_BOOLEANS_USER_AVAIL + NUM_BOOLEANS_EMBEDDED_ACTIVE +
		NUM_BOOLEANS_FLEX_INTERNAL;
	public static final int NUM_BOOLEANS_RESERVED = 4;
		
// FLEX PROPERTIES
	public int _quantityFlag;
	/**
	 * The flag fields are public and start at 10 from the constructor. Apart from copying and
	 * streaming, no code in this class reads them.
	 */
	public int _capacityPlanFlag;
	public int _possibleLocationsFlag;
	public int _preferredLocationFlag;
	public int _sizeFlag;
	public int _buildingFlag;
	public int _moveableFlag;
	public int _spatialFlag;
	public int _consumableFlag;
	public int _compatibleTargetFlag;
	public int _shareableFlag;
	public int _sharesSpaceFlag;
	public int _handOffAbleFlag;
	public int _trackingResourceFlag;
	
	/**
	 * _quantity is a primitive, so it defaults to 0.0 and can never be null. The two Doubles and
	 * the building string stay null until they are set.
	 */
	public double _quantity;
	public List<Identifier> _requiredBy;
	public List<Identifier> _memberOf;
	public List<Identifier> _capacityPlan;
	public List<Identifier> _possibleLocations;
	public Double _preferredLocation;
	public Double _size;
	public String _building;
	



}
