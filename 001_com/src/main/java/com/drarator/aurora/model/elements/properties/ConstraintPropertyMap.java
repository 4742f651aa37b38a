/*
 * Stores the data of a constraint element that links two element identifiers, and plugs it into
 * the property-map machinery it inherits: ingrained lookups, copying and externalization. Lookups
 * of ingrained properties go to the superclass first and then fall back to the optional
 * ConstraintHistory, so its last-updated and last-reviewed values read as properties of this map.
 * The history setters create the history on demand by cloning CONSTRAINT_HISTORY_BASIS, and it is
 * cloned again when the map is copied. Boolean settings such as active and bridging constraint
 * live in the inherited flagset rather than in fields.
 */
package com.drarator.aurora.model.elements.properties;

import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.propmg.IngrainedProperty;
import com.drarator.aurora.model.propmg.flagset.BooleanPropertyManager;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.MasterCloner;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ConstraintPropertyMap extends InheritablePropertyMap
{
	public ConstraintPropertyMap()
	{
		super();
		// Registers this class with BooleanPropertyManager on every construction, before setActive
		// below touches the flagset.
		BooleanPropertyManager.addKnownClass(ConstraintPropertyMap.class);
		// New constraints start with importance flag 10, full importance 1.0 and the active flag
		// on.
		this._importanceFlag = 10;
		this._importance = 1.0;
		this.setActive(true);
	}

	@Override public String getElementType(){return ElementTypes.CONSTRAINT;}

	//copying protocol
	@Override protected PropertyMap createPropertyMap(){return new ConstraintPropertyMap();}

	/**
	 * Identifiers, type and the numbers are assigned directly, and only the history is passed
	 * through MasterCloner.clone instead. The superclass transfer runs whether or not the copy is
	 * a ConstraintPropertyMap.
	 */
	@Override protected void transferIngrainedProperties(PropertyMap copy, boolean deepCopy)
	{
		if(copy instanceof ConstraintPropertyMap)
		{
			ConstraintPropertyMap meCopy = (ConstraintPropertyMap) copy;
			meCopy._importanceFlag = this._importanceFlag;
			meCopy._firstElement = this._firstElement;
			meCopy._secondElement = this._secondElement;
			meCopy._constraintType = this._constraintType;
			meCopy._importance = this._importance;
			meCopy._constraintHistory = MasterCloner.clone(this._constraintHistory);
		}
		//else
		super.transferIngrainedProperties(copy, deepCopy);
	}

	/**
	 * A name counts as ingrained if the superclass knows it or, once a history exists, if the
	 * history does. With no history, history property names are not recognised.
	 */
	@Override protected boolean isIngrainedProperty(String propName)
	{
		if(super.isIngrainedProperty(propName))
			return true;
		if((this._constraintHistory != null) && this._constraintHistory.isIngrainedProperty(propName))
			return true;
		//else
		return false;
	}

	@Override protected ElementProperty getIngrainedProperty(String propName)
	{
        // A null from the superclass, whether the property is unknown or only unset, sends the
        // lookup on to the history. With no history the result is null.
        ElementProperty ingrainedProperty = super.getIngrainedProperty(propName);
        if(ingrainedProperty != null)
            return ingrainedProperty;
        if(this._constraintHistory != null)
            return this._constraintHistory.getIngrainedProperty(propName);
        //else
        return null;
	}

	@SuppressWarnings("unchecked")
	@Override protected final <T> T getIngrainedPropertyValue(String propName)
	{
		// Same fallback as getIngrainedProperty: a null superclass value is replaced by the
		// history's value for that name when a history exists.
		T value = super.getIngrainedPropertyValue(propName);
		if(value != null)
			return value;
		if(this._constraintHistory != null)
			return (T) this._constraintHistory.getValue(propName);
		//else
		return null;
	}

	//serializable protocol
	private static final long serialVersionUID = -497383836415491271L;

	/**
	 * Field order here must match readExternal: superclass data, importance flag, the two element
	 * identifiers, type, importance, then the history and a null placeholder.
	 */
	@Override public void writeExternal(ObjectOutput stream) throws IOException
	{
		super.writeExternal(stream);
        stream.writeInt(this._importanceFlag);
		stream.writeObject(this._firstElement);
		stream.writeObject(this._secondElement);
		stream.writeObject(this._constraintType);
		stream.writeDouble(this._importance);
		boolean saveConstraintHistory = true;
		// When FileManager.SAVE_FOR_PREV_REV is set, the history and placeholder are left out
		// unless ConfigObject.DOMAIN equals one particular configured value. readExternal copes
		// with that shorter stream.
		if(FileManager.SAVE_FOR_PREV_REV  && !"Boeing".equals(ConfigObject.DOMAIN))
			saveConstraintHistory = false;
		if(saveConstraintHistory)
		{
			stream.writeObject(this._constraintHistory);
			stream.writeObject(null);
		}
	}

	@Override public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
	{
		super.readExternal(stream);
		this._importanceFlag = stream.readInt();
        this._firstElement = (Identifier)stream.readObject();
        this._secondElement = (Identifier) stream.readObject();
        // The type goes through setConstraintType, so a loaded value passes through
        // getInternalString just as a normal set does.
        this.setConstraintType((String)stream.readObject());
        this._importance = stream.readDouble();
		//the history is optional: older files may end before it
		try
		{
			// If these reads fail, the exception is dropped and _constraintHistory keeps its
			// previous value, which is null on a freshly constructed map.
			this._constraintHistory = (ConstraintHistory) stream.readObject();
			stream.readObject();	//trailing placeholder, ignored
        }
		catch(Exception e) {}
	}

	//non-inherited members
	//constraint-type

	@IngrainedProperty(name = "type", type = "String", editable = false)
	public String getConstraintType()
	{
		return this._constraintType;
	}

	public void setConstraintType(String type)
	{
		this._constraintType = this.getInternalString(type);
	}

	////descriptive note

	@IngrainedProperty(name = "note", type = "LongString")
	public String getNote()
	{
		// The note has no field of its own: it shares the inherited _descriptiveName, so setting
		// the note changes the descriptive name too.
		return this._descriptiveName;
	}
	
	public void setNote(String note)
	{
		this._descriptiveName = note ;
	}
	
	//importance

	@IngrainedProperty(name = "importance", type = "ConstraintImportance[0,1]")
	public Double getImportance()
	{
		return this._importance;
	}

	public void setImportance(Double importance)
	{
		// The boxed value goes through getDoubleValue to fill the primitive field.
		this._importance = this.getDoubleValue(importance);
	}

	@IngrainedProperty(name = "first", type = "ConstrainedEl", editable = false)
	public Identifier getFirstElement()
	{
		return this._firstElement;
	}

	public void setFirstElement(Identifier id)
	{
		this._firstElement = id;
	}

	@IngrainedProperty(name = "second", type = "ConstrainedEl", editable = false)
	public Identifier getSecondElement()
	{
		return this._secondElement;
	}

	public void setSecondElement(Identifier id)
	{
		this._secondElement = id;
	}

	public Identifier getConstraintGroup()
	{
		// Reads the ElementProperty entry, not the _constraintGroup field; setConstraintGroup
		// writes both.
		return (Identifier) this.getPropertyValue("constraintGroup");
	}

	public void setConstraintGroup(Identifier id)
	{
		this.put(new ElementProperty("constraintGroup", "Identifier", false, id));
		// This class neither serializes nor copies this field, and getConstraintGroup reads the
		// map entry instead.
		this._constraintGroup = id;
	}

    //"bridging constraint" flag

    public boolean isBridgingConstraint()
    {
        // Stored in the inherited flagset under one of the BOOL_PROP_NAMES keys, not in a field of
        // this class.
        return this.tryGetFlagsetProperty("bridging constraint");
    }

    public void setIsBridgingConstraint(boolean bridgingConstraint)
    {
        this.trySetFlagsetProperty("bridging constraint", bridgingConstraint);
    }

    //is active?

	public boolean isActive()
	{
	    return this.tryGetFlagsetProperty("active");
	}

    public void setActive(boolean active)
    {
		this.trySetFlagsetProperty("active", active);
    }

    ////constraint-history:
    //            History of the ELEMENT: who last updated, who last reviewed, etc

    public ConstraintHistory getConstraintHistory()
    {
        return this._constraintHistory;
    }

    @IngrainedProperty(name = "history", type = "Object")
    public void setConstraintHistory(ConstraintHistory constraintHistory)
    {
        this._constraintHistory = constraintHistory;
    }

    ////last-updated-by:

	@IngrainedProperty(name = "last updated by", type= "String")
	public String getLastUpdatedBy()
	{
		// Getters never create the history and return null when there is none, while each setter
		// first calls initConstraintHistoryIfNeeded.
		if(this._constraintHistory == null)
			return null;
		//else
		return this._constraintHistory.getLastUpdatedBy();
	}

	public void setLastUpdatedBy(String lastUpdatedBy)
	{
        this.initConstraintHistoryIfNeeded();
		this._constraintHistory.setLastUpdatedBy(lastUpdatedBy);
	}

    ////last-reviewed-by:

    @IngrainedProperty(name = "last reviewed by", type= "String")
    public String getLastReviewedBy()
    {
        if(this._constraintHistory == null)
            return null;
        //else
        return this._constraintHistory.getLastReviewedBy();
    }

    public void setLastReviewedBy(String lastReviewedBy)
    {
        this.initConstraintHistoryIfNeeded();
        this._constraintHistory.setLastReviewedBy(lastReviewedBy);
    }

    /**
     * Clones the shared CONSTRAINT_HISTORY_BASIS rather than assigning it, because the setters
     * then call set methods on the history, and those calls would otherwise go to the one shared
     * default object.
     */
    public void initConstraintHistoryIfNeeded()
    {
        if(this._constraintHistory == null)
            this._constraintHistory = CONSTRAINT_HISTORY_BASIS.clone();
    }

    ////last-updated-on:

	@IngrainedProperty(name = "last updated on", type = "ShaiCalendar")
	public ShaiCalendar getLastUpdatedOn()
	{
		if(this._constraintHistory == null)
			return null;
		//else
		return this._constraintHistory.getLastUpdatedOn();
	}

	public void setLastUpdatedOn(ShaiCalendar lastUpdatedOn)
	{
        this.initConstraintHistoryIfNeeded();
		this._constraintHistory.setLastUpdatedOn(lastUpdatedOn);
	}

    ////last-reviewed-on:

    @IngrainedProperty(name = "last reviewed on", type = "ShaiCalendar")
    public ShaiCalendar getLastReviewedOn()
    {
        if(this._constraintHistory == null)
            return null;
        //else
        return this._constraintHistory.getLastReviewedOn();
    }

    public void setLastReviewedOn(ShaiCalendar lastReviewedOn)
    {
        this.initConstraintHistoryIfNeeded();
        this._constraintHistory.setLastReviewedOn(lastReviewedOn);
    }


    //boolean properties/flags
    public static final String BOOL_PROP_NAMES[] =
		{
			"bridging constraint", "active", "is implicit"
		};
    public static final int NUM_BOOLEANS_FLEX_INTERNAL = 3;
    public static final int NUM_BOOLEANS_USER_AVAIL = 5;
    /**
     * With 5 user-available slots, 3 names in BOOL_PROP_NAMES and 3 flex-internal slots, this
     * comes to 11.
     */
    public static final int NUM_BOOLEANS_ACTIVE = NUM_BOOLEANS_USER_AVAIL + ConstraintPropertyMap.BOOL_PROP_NAMES.length + NUM_BOOLEANS_FLEX_INTERNAL;
    public static final int NUM_BOOLEANS_RESERVED = 0;

    //DATA FIELDS
    public int _importanceFlag;
    public Identifier _firstElement;
    public Identifier _secondElement;
    public Identifier _constraintGroup;	//also kept in the "constraintGroup" ElementProperty
    public String _constraintType;
    /**
     * Null until a history setter, setConstraintHistory, readExternal or a copy supplies one.
     */
    public ConstraintHistory _constraintHistory;
    /**
     * Primitive, so never null; getImportance boxes it.
     */
    public double _importance;

    //constant defaults
    public static ConstraintHistory CONSTRAINT_HISTORY_BASIS = new ConstraintHistory();//the default cloned to initialize a missing constraint history
}
