/*
 * Adds a parent-child hierarchy to a model element's property map: a parent identifier, a list of
 * child identifiers and a counter used when naming children, plus an isInstance flag kept in the
 * inherited flagset. Copying, serialization and the annotated getters expose these fields to the
 * property-map machinery, and ConstraintPropertyMap builds on this class. The typed setters for
 * parent and children go through protected FromObject methods, so a subclass that overrides those
 * changes both paths.
 */
package com.drarator.aurora.model.elements.properties;

import com.drarator.aurora.model.ModelElementPropertyMap;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.propmg.IngrainedProperty;
import com.drarator.aurora.model.propmg.flagset.BooleanPropertyManager;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

public class InheritablePropertyMap extends ModelElementPropertyMap
{
	public InheritablePropertyMap()
	{
		super();
		BooleanPropertyManager.addKnownClass(InheritablePropertyMap.class);
		// Child naming starts at 1 on a new map; copies and reloads overwrite it.
		_childCounter = 1;
	}

    /**
     * Static and mutable, so changing it affects every later copy of every inheritable map, not
     * just one.
     */
    public static boolean COPY_CHILDREN_WHEN_COPYING = true;

	//copying protocol
	@Override protected PropertyMap createPropertyMap(){return new InheritablePropertyMap();}

	@Override protected void transferIngrainedProperties(PropertyMap copy, boolean deepCopy)
	{
		if(copy instanceof InheritablePropertyMap)
		{
			InheritablePropertyMap meCopy = (InheritablePropertyMap) copy;
			// The parent identifier is shared. The children get a new list holding the same
			// identifiers, so adding to or removing from one list leaves the other unchanged. With
			// the flag off or no source list, the copy's children end up null.
			meCopy._parent = this._parent;
			//children are shallow-copied, if at all
            if(COPY_CHILDREN_WHEN_COPYING  &&  (this._children != null))
            {
                meCopy._children = new ArrayList<Identifier>(this._children.size());
                meCopy._children.addAll(this._children);
            }
			else
				meCopy._children = null;
			//
			meCopy._childCounter = this._childCounter;
		}
		//else
		super.transferIngrainedProperties(copy, deepCopy);
	}

	/**
	 * Sets the children from a value converted to a list of identifiers
	 * @param value
	 */
	protected void setChildrenFromObject(Object value)
	{
		this._children = getIdentifierListValue(value);
	}

	/**
	 * Sets the parent from a value expected to be an Identifier
	 * @param value
	 */
	protected void setParentFromObject(Object value)
	{
		this._parent = (Identifier) value;
	}


	//serializable protocol
	private static final long serialVersionUID = -4215911787201638762L;

	@Override public void writeExternal(ObjectOutput stream) throws IOException
	{
		super.writeExternal(stream);
		// The order parent, children, counter must match readExternal.
		stream.writeObject(this._parent);
		stream.writeObject(this._children);
		stream.writeInt(this._childCounter);
	}

	@SuppressWarnings("unchecked")
	@Override public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
	{
		super.readExternal(stream);
		this._parent = (Identifier) stream.readObject();
		// The children list comes back through AuroraUtil.cast without a type check, and a null
		// written for an absent list reads back as null.
		this._children = (List<Identifier>) AuroraUtil.cast(stream.readObject());
		this._childCounter = stream.readInt();
	}

	//non-inherited members

	@IngrainedProperty(name = "parent",
            type = "Identifier",
            editable = false)
	public Identifier getParent()
	{
		return _parent;
	}

	public void setParent(Identifier id)
	{
		setParentFromObject(id);
	}

	@IngrainedProperty(name = "children", type = "Identifier", aggregate = true, editable = false)
	public List<Identifier> getChildren()
	{
		// Returns the field itself, so a caller who changes this list changes the map's children
		// directly.
		return _children;
	}

	public void setChildren(List<Identifier> children)
	{
		setChildrenFromObject(children);
	}

	@IngrainedProperty(name = "isInstance", type = "Boolean", editable = false)
	public Boolean getIsInstance()
	{
		// Kept in the flagset under the single BOOL_PROP_NAMES entry rather than in a field, so
		// writeExternal here does not write it.
		return this.tryGetFlagsetProperty("isInstance");
	}

	public void setIsInstance(Boolean val)
	{
		this.trySetFlagsetProperty("isInstance", val);
	}

	@IngrainedProperty(name = "childCounter", type = "Integer", editable = false)
	public Integer getChildCounter()
	{
		return _childCounter;
	}

	public void setChildCounter(Integer counter)
	{
		// The boxed counter goes through getIntValue before being stored in the primitive field.
		this._childCounter = getIntValue(counter);
	}

	//built-in boolean members: flagset protocol and static data
    //boolean properties/flags
    public static final String BOOL_PROP_NAMES[] =
		{
			"isInstance"
		};
    /**
     * There is one flag name, so this is 1.
     */
    public static final int NUM_BOOLEANS_ACTIVE = InheritablePropertyMap.BOOL_PROP_NAMES.length;
    public static final int NUM_BOOLEANS_RESERVED = 1;

	//DATA FIELDS

	/**
	 * The immediate "owner" of this Element
	 */
	public Identifier _parent;
	
	/**
	 * The identifiers of the children of this Element
	 */
	public List<Identifier> _children;
	
	/**
	 * Counter used in naming the children
	 */
	public int _childCounter;
}
