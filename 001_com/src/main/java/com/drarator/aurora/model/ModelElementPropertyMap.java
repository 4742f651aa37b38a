/*
 * Holds an element's properties, combining a stored property map from the base class with
 * "ingrained" properties that live in fields or in a packed boolean word instead of map entries.
 * Lookups such as get, contains, put, remove and getPropertySet each check the synthetic
 * internal-ID name first where it applies, then ingrained names (flagset booleans via
 * BooleanPropertyManager, then annotated accessors via IngrainedPropertyDictionary), and only then
 * the stored map. The back-reference to the owning ModelElement must be set for the internal-ID
 * property and for placeholder values during sensitive saves. Serialization appends the
 * descriptive name, its flags and the boolean word after the base data, and reads them back in the
 * same order.
 */
package com.drarator.aurora.model;

import com.google.common.base.Objects;
import com.google.common.collect.Sets;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.model.propmg.IngrainedElementProperty;
import com.drarator.aurora.model.propmg.IngrainedProperty;
import com.drarator.aurora.model.propmg.IngrainedPropertyAccessor;
import com.drarator.aurora.model.propmg.IngrainedPropertyDictionary;
import com.drarator.aurora.model.propmg.IngrainedPropertyHost;
import com.drarator.aurora.model.propmg.flagset.BooleanPropertyClient;
import com.drarator.aurora.model.propmg.flagset.BooleanPropertyManager;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.FlagHelpers;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModelElementPropertyMap extends PropertyMap implements BooleanPropertyClient, IngrainedPropertyHost
{
   public static final String INTERNAL_ID_VISUAL_PROP ="Aurora internal ID";

   protected static final boolean PRINT_PROPERTY_WARNINGS = false;

   /** Editable (bit 1) and visible (bit 3). */
   public static final int DEFAULT_FLAGS = 10;
   /** Visible (bit 3) only. */
   public static final int DEFAULT_NON_EDITABLE_FLAGS = 8;
   
   /**
    * Registers this class with the boolean manager on every construction, so flagset lookups for
    * this map resolve. The descriptive name starts editable and visible.
    */
   public ModelElementPropertyMap()
   {
      BooleanPropertyManager.addKnownClass(ModelElementPropertyMap.class);
      _descriptiveNameFlags = DEFAULT_FLAGS;
   }
   
   /**
    * Factory override so maps created through it keep the ingrained-property handling of this
    * class.
    */
   @Override
   protected PropertyMap createPropertyMap()
   {
      return new ModelElementPropertyMap();
   }
   
   /**
    * Read-only ingrained property exposed as "elem_type". setElementType ignores writes, so the
    * value stays fixed.
    */
   @IngrainedProperty(name="elem_type", type="String", editable=false)
   public String getElementType() {
      return "None";
   }
   
   /**
    * Ingrained values live in fields, not in the stored map, so copyInto must transfer them
    * separately. Copying references is enough for both shallow and deep copies because a String
    * and a primitive long cannot be changed in place. The owner reference is not copied; the new
    * owner sets it.
    */
   protected void transferIngrainedProperties(PropertyMap copy, boolean deepCopy)
   {
      if(copy instanceof ModelElementPropertyMap) {
         ModelElementPropertyMap meCopy = (ModelElementPropertyMap)copy; 
         meCopy._descriptiveNameFlags = this._descriptiveNameFlags;
         meCopy._descriptiveName = this._descriptiveName;
         meCopy._booleans = this._booleans;
      }
   }
   
   @Override
   protected void copyInto(PropertyMap copy, boolean deepcopy)
   {
      super.copyInto(copy, deepcopy);
      transferIngrainedProperties(copy, deepcopy);
   }

   /**
    * Precedence is the internal ID name, then ingrained names, then stored entries. The ID
    * property is built anew on each call from the owner's id, with a null value when there is no
    * owner or id, so it is never stored.
    */
   @Override
   public ElementProperty get(String propName)
   {
      if(INTERNAL_ID_VISUAL_PROP.equals(propName)) {
         if(_element != null && _element.getId() != null) {
            return new ElementProperty(INTERNAL_ID_VISUAL_PROP, "String", false, _element.getId().toString(), DEFAULT_NON_EDITABLE_FLAGS);
         }
         else {
            return new ElementProperty(INTERNAL_ID_VISUAL_PROP, "String", false, null, DEFAULT_NON_EDITABLE_FLAGS);
         }
      }
      else if(isIngrainedProperty(propName)) {
         return getIngrainedProperty(propName);
      }
      else {
         return super.get(propName);
      }
   }
   
   /**
    * The internal ID name always reports present, even before an owner is attached.
    */
   @Override
   public boolean contains(String propName)
   {
      if(INTERNAL_ID_VISUAL_PROP.equals(propName)) {
         return true;
      }
      else if(isIngrainedProperty(propName) || super.contains(propName)) {
         return true;
      }
      return false;
   }
   
   @Override
   public <T> T getPropertyValue(String propName)
   {
      if(isIngrainedProperty(propName)) {
         return getIngrainedPropertyValue(propName);
      }
      else {
         return super.getPropertyValue(propName);
      }
   }
   
   @Override
   public int getPropertyFlags(String propName) 
   {
      if(INTERNAL_ID_VISUAL_PROP.equals(propName)) {
         return DEFAULT_NON_EDITABLE_FLAGS;
      }
      else if(isIngrainedProperty(propName)) {
         return getIngrainedPropertyFlags(propName);
      }
      else {
         return super.getPropertyFlags(propName);
      }
   }
   
   /**
    * The argument is ignored; a fresh map is always built through get(), so ingrained and
    * internal-ID entries appear alongside stored ones.
    */
   @Override
   public Map<String, ElementProperty> getProperties(boolean newMap)
   {
      Map<String, ElementProperty> mapCopy = new HashMap<String, ElementProperty>();
      for(String key : getPropertySet()) {
         ElementProperty prop = get(key);
         mapCopy.put(prop.getName(), prop);
      }
      return mapCopy;
   }
   
   /**
    * Ingrained values are routed to their field or bit and never enter the stored map, so null is
    * returned rather than a previous property.
    */
   @Override
   public ElementProperty put(ElementProperty property)
   {
      if(isIngrainedProperty(property.getName())) {
         setIngrainedPropertyValue(property.getName(), property.getValue(), property.getFlags());
         return null;
      }
      else {
         return super.put(property);
      }
   }
   
   /**
    * Ingrained properties cannot be dropped, so their value is nulled instead. A null value skips
    * the flagset path, so only names with a dictionary accessor actually change.
    */
   @Override
   public void remove(String name)
   {
      if(isIngrainedProperty(name)) {
         System.out.println("Attempting to remove ingrained property " + name + "; will null value instead");
         setIngrainedPropertyValue(name, null, 0);
      }
      else {
         super.remove(name);
      }
   }
   
   /**
    * Names come from the boolean manager, keyed by the runtime class's canonical name, so
    * subclasses get their own set.
    */
   public Set<String> getFlagsetProperties() {
      BooleanPropertyManager boolMgr = BooleanPropertyManager.getInstance();
      return boolMgr.getAllPropertiesOnUp(this.getClass().getCanonicalName());
   }
   
   /**
    * Builds a new set on each call, so callers may modify it freely. Duplicate names across the
    * four sources collapse.
    */
   @Override
   public Set<String> getPropertySet()
   {
      Set<String> propSet = Sets.newHashSet();
      propSet.addAll(super.getPropertySet());
      propSet.addAll(IngrainedPropertyDictionary.getPropertyNames(this.getClass()));
      propSet.addAll(getFlagsetProperties());
      propSet.add(INTERNAL_ID_VISUAL_PROP);
      
      return propSet;
   }
   
   /** Coerce functions. These convert stored values to primitives, treating null as the default. */
   protected boolean getBooleanValue(Object value) {
      return (value == null) ? false : (Boolean)value;
   }
   
   protected double getDoubleValue(Object value) {
      return (value == null) ? 0.0d : (Double)value;
   }   
   
   protected int getIntValue(Object value) {
      return (value == null) ? 0 : (Integer)value;
   }
   
   protected Float getFloatValue(Object value)
   {
      return value == null ? 0.0f : (Float)value;
   }
   
   /**
    * Interning lets equal strings share one instance; null passes through unchanged.
    */
   protected String getInternalString(String value) {
      if(value == null) {
         return value;
      }
      return value.intern();
   }
   
   protected List<Identifier> getIdentifierListValue(Object value) {
      return (List<Identifier>)value;
   }
   
   /** Sets the element that owns this property map. */
   public void setElement(ModelElement element) {
      _element = element;
   }
   
   /**
    * An index of -1 means the manager has no bit assigned to this name for this map.
    */
   protected boolean isFlagsetProperty(String propName)
   {
      if (propName == null) {
         return false;
      }
      BooleanPropertyManager boolMgr = BooleanPropertyManager.getInstance();
      int index = boolMgr.getPropertyIndex(this, propName);
      if (-1 == index) {
         return false;
      }
      return true;
   }
   
   /** Returns true if given string corresponds to something handled by this class's automatic ingrained property support. */
   protected boolean isIngrainedProperty(String propName) {
      // Check for Boolean first
      if(isFlagsetProperty(propName)) {
         return true;
      }
      
      if(IngrainedPropertyDictionary.hasPropertyNamed(getClass(), propName)) {
         return true;
      }
      
      return false;
   }

   public static final String[] BOOL_PROP_NAMES = new String[] {
      "isVisible",
   };
   
   public static final int NUM_BOOLEANS_EMBEDDED_ACTIVE = 0;
   public static final int NUM_BOOLEANS_FLEX_INTERNAL = 0;
   public static final int NUM_BOOLEANS_USER_AVAIL = 0;
   
   /**
    * Evaluates to 1, the length of BOOL_PROP_NAMES.
    */
   public static final int NUM_BOOLEANS_ACTIVE = BOOL_PROP_NAMES.length;
   
   public static final int NUM_BOOLEANS_RESERVED = 1;
   
   
   /**
    * Splits the manager's global index into a flagset number and a bit within it. For a limit of
    * 64 bits per long, index 5 reads bit 5 of flagset 0, while index 70 needs flagset 1, which
    * this class lacks, so null is returned after a warning. Null therefore means either an unknown
    * name or an out-of-range set.
    */
   protected Boolean tryGetFlagsetProperty(String propName) {
      BooleanPropertyManager boolMgr = BooleanPropertyManager.getInstance();
      int index = boolMgr.getPropertyIndex(this, propName);
      if ( -1 == index ) {
         return null;
      } else {
         int bitLimit = boolMgr.getBitLimitForLong();
         int flagSet = (int) Math.floor(index/bitLimit);
         if ( ! hasBooleanPropertySet(flagSet) ) {
            System.out.println("WARNING: currently only support " + getMaxBooleanPropertySets() + " batch of flags; " + propName + " is over limit.");
            System.out.println("WARNING: " + this.getClass() + " does not have "+(flagSet+1)+" flagsets available; returning null");
            return null;
         } else {
            long propertySet = getBooleanPropertySet(flagSet);	
            index = index % boolMgr.getBitLimitForLong();
            boolean val = boolMgr.getProperty(propertySet, index);
            return val; 
         }
      }
   }
   
   /** Returns the current value of the given property. */
   @SuppressWarnings("unchecked")
   protected <T> T getIngrainedPropertyValue(String propName) {
      Object tryVal = tryGetFlagsetProperty(propName);
      if (tryVal != null) {
         return (T) tryVal;
      }
      IngrainedPropertyAccessor accessor = IngrainedPropertyDictionary.getAccessor(getClass(), propName);
      if(accessor != null) {
         return (T) accessor.get(this);
      }
      else {
         return null;
      }
   }
   
   /** Returns the metadata object for the given property. */
   private IngrainedProperty getIngrainedPropertyMetadata(String propName) {
      IngrainedProperty metadata = IngrainedPropertyDictionary.getMetadata(getClass(), propName);
      
      return metadata;
   }
   
   /**
    * Dictionary metadata decides the flags when present; otherwise the name must be a flagset
    * boolean.
    */
   private int getIngrainedPropertyFlags(String propName) {
      IngrainedProperty metadata = getIngrainedPropertyMetadata(propName);
      if(metadata != null) {
         return convertMetadataToFlags(metadata);
      }
      else {
         assert( this.isFlagsetProperty(propName));
         // visible and editable
         return FlagHelpers.setFlags(3, 1);
      }
   }
   
   /**
    * Example: editable true and visible false sets only bit 1, giving 2. Both true give 10, equal
    * to DEFAULT_FLAGS. Null metadata gives 0.
    */
   private int convertMetadataToFlags(IngrainedProperty metadata) {
      int flags = 0;
      
      if(metadata != null) {
         // bit 1: editable, bit 3: visible
         flags = FlagHelpers.setFlag(flags, 1, metadata.editable());
         flags = FlagHelpers.setFlag(flags, 3, metadata.visible());
      }
      
      return flags;
   }
   
   /** Returns an ElementProperty filled with the ingrained properties value and flags. */
   protected ElementProperty getIngrainedProperty(String propName) {
      IngrainedPropertyDictionary.Entry entry = IngrainedPropertyDictionary.getDictionaryEntry(getClass(), propName);
      if(entry != null) {
         
         Object value = entry.getAccessor().get(this);
         int flags = convertMetadataToFlags(entry.getMetadata());
         String type = entry.getMetadata().type();
         boolean aggregate = entry.getMetadata().aggregate();
         
         return new IngrainedElementProperty(propName, type, aggregate, value, flags, this);
      }
      else {
         if(isFlagsetProperty(propName)) {
            // editable and visible
            int flags = FlagHelpers.setFlags(1, 3);
            Object value = tryGetFlagsetProperty(propName);
            return new IngrainedElementProperty(propName, "Boolean", false, value, flags, this);
         }
         else {
            return null;
         }
      }
   }
   
   /** Sets an ingrained property to the given value and flags. */
   protected boolean setIngrainedPropertyValue(String propName, Object value, int flags) {
      if(setIngrainedPropertyValue(propName,value) && setIngrainedPropertyFlags(propName,flags))
      {
         return true;
      }
      else
      {
         return false;
      }
   }

   /**
    * Boolean values go to the flagset first. When the manager refuses the name, the value falls
    * through to the accessor, as do all non-Boolean values. False means no handler took the name.
    */
   @Override
   public boolean setIngrainedPropertyValue(String propName, Object value) {
      if (value instanceof Boolean ) {
         if(trySetFlagsetProperty(propName, (Boolean)value)) {
            return true;
         }
      }
      IngrainedPropertyAccessor accessor = IngrainedPropertyDictionary.getAccessor(getClass(), propName);
      if(accessor != null) {
         accessor.set(this, value);
         return true;
      }
      else {
         return false;
      }
   }
   
   /**
    * A null value is stored as false.
    */
   protected boolean trySetFlagsetProperty(String propName, Boolean value) {
      BooleanPropertyManager boolMgr = BooleanPropertyManager.getInstance();
      boolean success = boolMgr.setProperty(this, propName, value == null ? false : value);
      return success;
   }
   
   /** Flags of ingrained properties are not stored; always succeeds. */
   @Override
   public boolean setIngrainedPropertyFlags(String propName, int flags) {
      return true;
   }
   
   // -------------------
   // Fields
   // -------------------
   
   protected static int IS_VISIBLE_FLAG_DEFAULT = 0x00;
   
   
   // -------------------
   // Storage methods
   // -------------------
   
   private static final long serialVersionUID = -4025706831639272538L;

   /**
    * @param stream
    * @throws IOException
    */
   @Override
   public void writeExternal(ObjectOutput stream) throws IOException
   { 
      super.writeExternal(stream);
      
      /** Descriptive name is saved separately along with its own set of flags. */
      stream.writeInt(_descriptiveNameFlags);
      stream.writeObject(getNameToSave());
      stream.writeLong(_booleans);
   }
   
   /** Derived classes generally should redirect toward this if they want to handle any fields in a manner unique to file saving. */
   protected Object getPropToSave(String propName)
   {
      // Outside "strip sensitive" mode the real value is saved. In that mode, names selected by
      // isPropToClearOnSensitiveSave get getClearedProperty(); every other property gets a generic
      // placeholder.
      Object propVal = getPropertyValue(propName);
      
      // bandage to avoid hitting ALL names
      if("Honda".equals(ConfigObject.DOMAIN) && "name".equals(propName) && "resource".equals(getElementType())) {
         // Domain-specific exception: the name of a resource element is kept regardless of save
         // mode.
         return propVal;
      }
      
      // don't need to overwrite general things like this
      if(!Objects.equal(FileManager.SAVE_MODE, "strip sensitive")) {
         return propVal;
      }
      
      if(isPropToClearOnSensitiveSave(propName)) {
         return getClearedProperty();
      }
      else {
         return getGenericPropertyToSave(propName);
      }
   }

   /**
    * Hook: false here, so in sensitive mode every property takes the placeholder path.
    */
   protected boolean isPropToClearOnSensitiveSave(String propName) {
      return false;
   }
   
   protected Object getClearedProperty() {
      return null;
   }
   
   /** Virtual function to generate the text to save in place of a property's real value. */
   protected String getGenericPropertyToSave(String propName)
   {
      if("name".equals(propName)) {
         return this.getElementType() + " " + this._element.getId().getLongValue();
      }
      else {
         return propName + " " + this._element.getId().getLongValue();
      }
   }
   
   protected String getNameToSave()
   {
      return (String)getPropToSave("name");
   }
   
   /**
    * @param stream
    * @throws IOException
    * @throws ClassNotFoundException
    */
   @Override
   public void readExternal(ObjectInput stream)
      throws IOException, ClassNotFoundException
   {
      // Reads back in the order writeExternal wrote: base data, name flags, name, boolean word.
      super.readExternal(stream);
      
      _descriptiveNameFlags = stream.readInt();
      _descriptiveName      = (String)stream.readObject();
      _booleans             = stream.readLong();
   }
   
   /**
    * Can return null if the flagset lookup fails.
    */
   @IngrainedProperty(name="isVisible", type="Boolean")
   public Boolean getIsVisible() {
      Boolean val = tryGetFlagsetProperty("isVisible");
      return val;
   }
   
   /**
    * Writes the bit directly; null becomes false.
    */
   public void setIsVisible(Boolean val) {
      trySetFlagsetProperty("isVisible", val);
   }

   @IngrainedProperty(name="name", type="String")
   public String getName()
   {
      return _descriptiveName;
   }
   
   public void setName(String name)
   {
      this._descriptiveName = name;
   }
   
   public void setElementType(String type)
   {
      // element type is fixed; set calls are ignored
   }

   // -------------------
   // Boolean properties 
   // -------------------
   @Override
   public boolean hasBooleanPropertySet(int flagsetIndex) 
   { 
      /* Only one boolean set is supported */
      if ( flagsetIndex < getMaxBooleanPropertySets() ) {
         return true;
      } else {
         return false;
      }
   }
   
   @Override
   public int getMaxBooleanPropertySets() { return 1; }
   /**
    * Indexes above 0 log a warning and return 0, so every bit in them reads as false.
    */
   @Override
   public long getBooleanPropertySet(int flagsetIndex) { 
      if ( flagsetIndex > 0 ) {
         System.out.println("WARNING: " + this.getClass() + " does not have "+(flagsetIndex+1)+" flagsets available");
         return 0;
      } else {
         return _booleans; 
      }
   }
   
   /**
    * Writes to indexes above 0 are dropped after a warning.
    */
   @Override
   public void setBooleanPropertySet(int flagsetIndex, long booleans) {
      if ( flagsetIndex > 0 ) {
         System.out.println("WARNING: " + this.getClass() + " does not have "+(flagsetIndex+1)+" flagsets available; could not set to " + booleans);
         return;
      } else {
         _booleans = booleans; 
      }
   }
   
   // -------------------
   // Fields
   // -------------------
   /** Descriptive name of the element and its flags. */
   public int _descriptiveNameFlags;
   public String _descriptiveName;
   
   /**
    * Bits of flagset 0; which bit belongs to which name is decided by the manager's index.
    */
   public long _booleans;
   
   /**
    * Owning element, set through setElement by ModelElement. It is neither copied nor written by
    * this class, so the owner must set it again after cloning or reading.
    */
   protected ModelElement _element;
}
