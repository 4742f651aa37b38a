package com.drarator.aurora.model;

import com.drarator.aurora.database.hibernate.Dehibernatable;
import com.drarator.aurora.model.elements.IdentifiableElement;
import com.drarator.aurora.util.MasterCloner;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.hibernate.collection.AbstractPersistentCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Element identified by an Identifier whose properties live in a PropertyMap; equality and hash
 * code follow the id alone, so the id must be set before the element goes into a hash-based
 * collection.
 */
public class ModelElement extends CoreElement implements
      IdentifiableElement, Cloneable, Externalizable, Dehibernatable
{
   private static final Logger LOGGER = LoggerFactory.getLogger(ModelElement.class);

   /** A static mechanism for storing the current highest id assigned to
    *  a ModelElement.
    */
   protected static int MAX_ID = -1;
   public final static int NAME_LENGTH_LIMIT = 512;
   
   // -------------------
   // Constructors
   // -------------------

   /**
    * @param id  The id of the element
    */
   public ModelElement(Identifier id) {
      // The property map is built and populated before the id is set, so addProperties overrides
      // cannot read the id.
      this(true);
      this.setId(id);
   }

   /**
    * @param id  The id of the element
    * @param propMap  the ModelElementPropertyMap for the element
    */
   public ModelElement(Identifier id, PropertyMap propMap) {
      // Unlike the other constructors, this one never calls addProperties; the given map, or a
      // fresh one if null, is taken as is.
      this.setId(id);
      if(propMap == null)
      {
         propMap = createPropertyMap();
      }
      this.setPropertyMap(propMap);
   }

   public ModelElement()
   {
      this(true);
   }

   /**
    * Passing false leaves _properties null, so the subclass must call setPropertyMap before any
    * property access or it gets a NullPointerException.
    */
   public ModelElement(boolean createProperties)
   {
      /** If this parameter is false, that means that some subclass is
       *  handling the allocation of the property map directly and doesn't want
       *  a generic one allocated by this constructor.
       */
      if(createProperties) {
         _properties = createPropertyMap();
         
         // Links the map back to this element so internal-id lookups and sensitive-save naming can
         // reach the id.
         if(_properties instanceof ModelElementPropertyMap) {
            ((ModelElementPropertyMap)_properties).setElement(this);
         }
         addProperties();
      }
   }
   
   /** 
    * Create the ModelElementPropertyMap for holding properties of this element.
    * Can be overriden.
   **/
   protected PropertyMap createPropertyMap()
   {
      return new ModelElementPropertyMap();
   }
   
   /**
    * @param id  The id of the element
    * @param om  The ObjectModel this element belongs to
    * Create an fully instantiated ModelElement
    */
   public ModelElement(Identifier id, ObjectModel om){
      this(id);
      setModel(om);
   }

   public static void setMaxId(int maxId){
      MAX_ID = maxId;
   }

   public static int getMaxId(){
      return MAX_ID;
   }

   protected void addProperties()
   {
   }

   // -------------------
   // Property methods
   // -------------------
   @Override
   public Object clone()
   {
      ModelElement copy = null;
      
      try {
         // super.clone is a shallow copy, so the id and the property map are shared until they are
         // replaced below.
         copy = (ModelElement)super.clone();
      }
      catch (CloneNotSupportedException cnse) {}
      
      // copy is null only if CloneNotSupportedException was swallowed, which cannot happen because
      // this class implements Cloneable.
      if(copy != null) {

         // replace references with copies
         copy._id = (Identifier) _id.clone();
         // Goes through setPropertyMap so the cloned map points back to the copy and not to this
         // element.
         copy.setPropertyMap(_properties.clone());
      }

      return copy;
   }

   /**
    * Tests if this model element has properties matching the filter requirements
    * @param filterReqs Filter requirements Map. Maps a property name to an ElementProperty
    * @return Whether the given model element properties match the filter requirements
    */
   public boolean matches(Map<String, ElementProperty> filterReqs)
   {
      // For each requirement
      for (Iterator iterator = filterReqs.keySet().iterator(); iterator.hasNext();)
      {
         // Extract property name and value
         String key = (String) iterator.next();
         ElementProperty thisPropVal = this.getProperty(key);
         ElementProperty matchPropVal = filterReqs.get(key);

         // If this doesn't have property, or property value does not equal filter value
         if (thisPropVal == null
             || (thisPropVal.getValue() == null && matchPropVal.getValue() != null)
             || (thisPropVal.getValue() != null && !thisPropVal.getValue().equals(
                   matchPropVal.getValue())))
         {
            // Return false
            return false;
         }
      }

      // Return true
      return true;
   }

   /**
    * @param  propName  The name of the property to return
    * 
    * @return  The ElementProperty or null if not found
    */
   @Override
   public ElementProperty getProperty(String propName)
   {
      return _properties.get(propName);
   }
   
   public int getPropertyFlags(String propName)
   {
      return _properties.getPropertyFlags(propName);
   }
   
   @Override
   public <T> T getPropertyValue(String propName)
   {
      return _properties.getPropertyValue(propName);
   }

   /**
    * @param propName The name of the property
    * 
    * @return true if name of property exists
    */
   @Override
   public boolean hasProperty(String propName)
   {
      return _properties.contains(propName);
   }

   /**
    * @param propName
    * @param propValue
    * @return  the old value of the property
    */
   public Object setProperty(String propName, Object propValue)
   {
      // On a ModelElementPropertyMap this returns a new wrapper for the internal id and for
      // ingrained properties, so setValue on such a wrapper must reach the map itself.
      ElementProperty prop = getProperty(propName);

      if (prop == null) {
         /* A missing Notes property is added on demand. */
         if("Notes".equals(propName)) {
            // Only "Notes" is created on demand; the recursive call then finds it, so it recurses
            // only once.
            this.addProperty("Notes", "String", false);
            return setProperty(propName, propValue);
         } else {
            throw new ElementPropertyException(propName, "Unknown property '" + propName + "' in " +
                                               this);
         }
      }

      Object oldValue = prop.getValue();
      prop.setValue(propValue);

      return oldValue;
   }

   /**
    * @param properties   Properties to put into this element's property map
    */
   public void setMultipleProperties(PropertyMap properties)
   {
      if(_properties == null) {
         _properties = createPropertyMap();
      }
      // Entries are copied one by one, so ingrained names are routed through put into this map's
      // own fields.
      for(String propName : properties.getPropertySet()) {
         _properties.put(properties.get(propName));
      }
   }

   public void setPropertiesFrom(PropertyMap properties)
   {
      properties.copyInto(_properties);
   }

   /**
    * @param properties
    */
   public void setPropertyMap(PropertyMap properties)
   {
      // The default isCorrectType always returns true, so the map is adopted by reference, and
      // later changes on either side are shared.
      if(!isCorrectType(properties)) {
         _properties = createPropertyMap();
         Set<String> propSet = properties.getPropertySet();
         for (String key : propSet)
         {
            _properties.put(properties.get(key));
         }
      }
      else {
         _properties = properties;
      }

      if(_properties instanceof ModelElementPropertyMap) {
         ((ModelElementPropertyMap)_properties).setElement(this);
      }
   }

   protected boolean isCorrectType(PropertyMap properties)
   {
      return true;
   }

   /**
    * @param id
    */
   public void setId(Identifier id)
   {
      _id = id;
      if (null != id) {
         // Keeps MAX_ID at or above every id value assigned so far; for example, setting ids 5
         // then 3 leaves it at 5.
         if (id.getValue() > MAX_ID) {
            MAX_ID = id.getValue();
         }
      }
   }

   /**
    * @return  The id of the element
    *
    */
   @Override
   public Identifier getId()
   {
      return _id;
   }

   /**
    * Adds the given property to the ModelElement
    * @param propName
    * @param type
    * @param isAgg
    * @return
    */
   public ElementProperty addProperty(String propName, String type, boolean isAgg)
   {
      if(getProperty(propName) != null)
      {
         // Return existing property
         return getProperty(propName);
      }

      ElementProperty newProp = new ElementProperty(propName, type, isAgg);
      _properties.put(newProp);
      return newProp;
   }

   /**
    * Adds the given property to the ModelElement
    * @param propName
    * @param type
    * @param isAgg
    * @param flags
    * @return
    */
   public ElementProperty addProperty(String propName, String type, boolean isAgg, int flags)
   {
      if (getProperty(propName) != null) {
         throw new ElementPropertyException(propName, "Property already exists");
      }

      ElementProperty newProp = new ElementProperty(propName, type, isAgg, null, flags);
      _properties.put(newProp);
      return newProp;
   }

   /**
    * removes the given property from the ModelElement
    * @param propName
    */
   public void removeProperty(String propName)
   {
      if(getProperty(propName) == null)
      {
         throw new ElementPropertyException(propName, "Can't remove nonexistent property '" +
                                            propName + "'");
      }
      _properties.remove(propName);
   }
   
   public Boolean getIsVisible() {
      return getProperties().getIsVisible();
   }
   
   public void setIsVisible(Boolean val) {
      getProperties().setIsVisible(val);
   }
   
   @Override
   public String getName() {
      return getProperties().getName();
   }
   
   @Override
   public String getDescriptiveName() {
      return getName();
   }

   public void setName(String name) {
      getProperties().setName(name);
   }
   
   private long getBooleanPropertySet() {
      return getProperties().getBooleanPropertySet(0);
   }

   private void setBooleanPropertySet(long set) {
      getProperties().setBooleanPropertySet(0, set);
   }
   
   @Override
   public String getElementType() {
      return getProperties().getElementType();
   }
   
   /**
    * Ignored because the element type is fixed by the property map class in getElementType.
    */
   public void setElementType(String type) {
      // element type is fixed; set calls are ignored
   }

   @Override
   public String toString()
   {
      return "ModelElement [" + _id  + "]";
   }

   public Set<String> getPropertySet() {
      return _properties.getPropertySet();
   }
   
   /**
    * @return A clone of this element's property map 
    */
   public PropertyMap getPropertiesClone() {
      return _properties.clone();
   }

   /**
    * @return The actual property map.
    */
   public ModelElementPropertyMap getProperties() {
      // This cast throws ClassCastException if a subclass's createPropertyMap returns a
      // PropertyMap that is not a ModelElementPropertyMap.
      return (ModelElementPropertyMap)_properties;
   }
   
   public PropertyMap getPropertyMap() {
      return _properties;
   }

   @Override
   public void dehibernate() {
      // walk through property map and handle any Dehib
      PropertyMap properties = getProperties();
      
      Map<String,ElementProperty> elProps = properties.getProperties();
      
      for(String propName : elProps.keySet())
      {
         ElementProperty prop = elProps.get(propName);
         
         Object value = prop.getValue();
         if (value != null) {
            // Persistent collections are swapped for plain copies so the value can be used outside
            // its session; other Dehibernatable values are converted where they stand.
            if (value instanceof AbstractPersistentCollection) {
               prop.setValue(MasterCloner.clone(value));
            }
            else if (value instanceof Dehibernatable) {
               ((Dehibernatable)value).dehibernate();
            }
         }
      }
   }
   
   public void print()
   {
      LOGGER.info("--------------------------");
      LOGGER.info("Model Element " + this._id.getValue());
      Set<String> properties = _properties.getPropertySet();
      Iterator<String> propIt = properties.iterator();
      while(propIt.hasNext())
      {
         String propertyName = propIt.next();
         ElementProperty property = _properties.get(propertyName);
         LOGGER.info(property.getName() + " = " + property.getValue());
      }
      LOGGER.info("--------------------------");
   }

   @Override
   public void writeExternal(ObjectOutput stream) throws IOException
   {
      /** Ensure that this links back to us prior to any serialization. */
      if(_properties != null && _properties instanceof ModelElementPropertyMap) {
         ((ModelElementPropertyMap)_properties).setElement(this);
      }
      // Map first, then id; readExternal must read them in the same order.
      stream.writeObject(_properties);
      stream.writeObject(_id);
   }

   @Override
   public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
   {
      try {
         PropertyMap inProps = (PropertyMap)stream.readObject();
         _properties = inProps;
         
         if(_properties instanceof ModelElementPropertyMap) {
            ((ModelElementPropertyMap)_properties).setElement(this);
         }
      
         _id = (Identifier) stream.readObject();
      }
      catch(ClassNotFoundException cnfe) {
         // A missing class is logged and not thrown, leaving the element with a partly or fully
         // unset map and id.
         LOGGER.error("Could not find class", cnfe);
      }
   }
   
   @Override
   public boolean equals(Object obj) {
      if(obj == null)
         return false;
      if(this == obj)
         return true;
      if(!(obj instanceof ModelElement))
         return false;
      ModelElement me = (ModelElement) obj;
      // Two distinct elements without ids are never equal, even though hashCode would throw for
      // them.
      if((me == null) || (me.getId() == null) || this.getId() == null)
         return false;
      else if(!me.getId().equals(this.getId()))
         return false;
      return true;
   }
   
   @Override
   public int hashCode() {
      // Throws NullPointerException when the id is null.
      return this.getId().getValue();
   }

   protected PropertyMap _properties;
   private Identifier _id;
   public static final long serialVersionUID = 1138648219;
}
