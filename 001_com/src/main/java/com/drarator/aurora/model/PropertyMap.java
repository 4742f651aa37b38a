package com.drarator.aurora.model;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A map from a string to an element property. Used to describe named aspects of a <code>ModelElement</code>.
 */

public class PropertyMap implements Cloneable, Externalizable
{

  private static final Logger LOGGER = LoggerFactory.getLogger(PropertyMap.class);

  /**
   * Starting capacity of the backing map, which is created only on the first put or remove.
   */
  private static final int INITIAL_SIZE = 10;

  //--------------------
  // INSTANCE VARIABLES
  //--------------------

  protected Map<String, ElementProperty> _properties = null;


  //-------------------
  // INTERNAL METHODS
  //-------------------

  /**
   * Creates the backing map on first use
   */
  protected void initPropertiesIfNecessary()
  {
    if (_properties == null)
    {
      _properties = new HashMap<>(INITIAL_SIZE);
    }
  }

  //-------
  // BEANS
  //-------

  /**
   * Create a deep copy of this property map.
   */
  public PropertyMap clone()
  {
    return clone(true);
  }

  /**
   * Create a copy of this PropertyMap. Depending on the boolean parameter, the copy may be deep or shallow. Even when
   * performing a shallow copy, the parent hash map is new.
   */
  public PropertyMap clone(boolean deepCopy)
  {
    // Subclasses override createPropertyMap so clones keep their runtime class.
    PropertyMap copy = createPropertyMap();
    copyInto(copy, deepCopy);
    return copy;
  }

  /**
   * Deep-copies the properties of this map into the given map
   */
  public void copyInto(PropertyMap copy)
  {
    copyInto(copy, true);
  }

  /**
   * Copies the properties of this map into the given map, cloning each property if deepcopy is set
   */
  protected void copyInto(PropertyMap copy, boolean deepcopy)
  {
    if (_properties != null)
    {

      Collection<ElementProperty> values = _properties.values();
      for (ElementProperty value : values)
      {
        // A shallow copy shares the property objects, so changing one through either map changes
        // both.
        ElementProperty propCopy = (deepcopy ? value.clone() : value);
        // Entries are keyed by property name, so the copy holds one entry per name even if the
        // target already had one.
        copy.put(propCopy);
      }
    }
  }

  /**
   * Creates the empty map used by clone
   */
  protected PropertyMap createPropertyMap()
  {
    return new PropertyMap();
  }

  /**
   * Get the specified property based on its name.
   */
  public ElementProperty get(String propName)
  {
    if (_properties == null)
    {
      return null;
    }
    else
    {
      return _properties.get(propName);
    }
  }

  /**
   * Check for a property in the element's property map
   */
  public boolean contains(String propName)
  {
    if ((_properties != null) && _properties.containsKey(propName))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Return the value of a property if it exists on the element.
   */
  @SuppressWarnings("unchecked")
  public <T> T getPropertyValue(String propName)
  {
    ElementProperty property = (_properties == null) ? null : _properties.get(propName);
    return (property == null) ? null : (T)property.getValue();
  }

  /**
   * Return the flags on a property if it exists on the element.
   */
  public int getPropertyFlags(String propName)
  {
    if (_properties == null)
    {
      return 0;
    }
    else
    {
      ElementProperty property =  _properties.get(propName);
      return (property == null) ? 0 : property.getFlags();
    }
  }

  /**
   * Get the current property map.
   * @return the property map requested
   */
  public Map<String, ElementProperty> getProperties()
  {
    return getProperties(false);
  }

  /**
   * Returns the property map.
   * @param newMap  if TRUE, then a copy of the definitions will be returned, otherwise a direct reference to the main
   *              map will be returned.
   */
  public Map<String, ElementProperty> getProperties(boolean newMap)
  {
    Map<String, ElementProperty> map;

    if (_properties == null)
    {
      // With no properties a new empty map is returned, so changes to it do not reach this
      // PropertyMap even when newMap is false.
      map = new HashMap<>();
    }
    else if (newMap)
    {
      map = new HashMap<>(_properties);
    }
    else
    {
      // Direct reference: changes through the returned map change this PropertyMap.
      map = _properties;
    }

    return map;
  }

  /**
   * Put the given property onto this element using the name of the property as the key.
   */
  public ElementProperty put(ElementProperty property)
  {
    initPropertiesIfNecessary();
    // Returns the property previously held under the same name, or null; a null property argument
    // fails on getName.
    return _properties.put(property.getName(), property);
  }

  /**
   * Put the given properties into the current map
   */
  public void putAll(PropertyMap pMap)
  {
    for (ElementProperty property : pMap.getProperties().values())
    {
      put(property);
    }
  }

  /**
   * Remove the specified property from the Element
   */
  public void remove(String name)
  {
    initPropertiesIfNecessary();
    _properties.remove(name);
  }

  /**
   * Return the set of property names for the current property map.
   * @return the set of property names
   */
  public Set<String> getPropertySet()
  {
    // With no properties a detached empty set is returned; otherwise the live key set, where
    // removals also remove properties.
    return (_properties == null) ? new HashSet<>() : _properties.keySet();
  }

  /**
   * Return a string representation of the properties of this element.
   * @return the string representation of the properties for this element
   */
  public String toString()
  {
    StringBuilder sb = new StringBuilder("[ ");

    boolean isFirst = true;
    for (String key : getPropertySet())
    {
      if (isFirst)
      {
        isFirst = false;
      }
      else
      {
        sb.append(", ");
      }
      sb.append(key);
      sb.append(" = ");
      Object propVal = getPropertyValue(key);
      sb.append((propVal == null) ? "" : String.valueOf(propVal));
    }

    sb.append(" ]");

    return sb.toString();
  }

  /**
   * Custom equality check that ignores property order.
   */
  public boolean equals(Object other)
  {
    if ((other == null) || !(other instanceof PropertyMap))
    {
      return false;
    }

    PropertyMap propertyMap = (PropertyMap)other;

    // Maps never created compare as empty, so an uninitialized map equals one whose properties
    // were all removed. No matching hashCode is shown.
    Map<String, ElementProperty> myProperties = getProperties();
    Map<String, ElementProperty> otherProperties = propertyMap.getProperties();

    return myProperties.equals(otherProperties);
  }

  /* (non-Javadoc)
   * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
   */
  public void writeExternal(ObjectOutput stream)
    throws IOException
  {
    // A null map is written as null and read back as null, keeping the lazy state.
    stream.writeObject( _properties );
  }

  /* (non-Javadoc)
   * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
   */
  @SuppressWarnings("unchecked")
  public void readExternal(ObjectInput stream  )
    throws IOException, ClassNotFoundException
  {
    try {
      _properties = (Map<String,ElementProperty>)stream.readObject();
    }
    catch (ClassNotFoundException cnfe) {
      // On a missing class the error is only logged and the previous map is kept.
      LOGGER.error("Could not find class", cnfe);
    }
  }

  /**
   * Serial version unique ID for the PropertyMap.
   */
  public static final long serialVersionUID = 1972854960L;
}
