package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.MapExtensions;
import com.syvoto.yfiles.utils.ObjectReference;
import com.syvoto.yfiles.utils.TypeExtensions;

import java.lang.reflect.Type;
import java.util.HashMap;

import javax.annotation.Nonnull;

/**
 * An index on the read-only properties of a type.
 */
class ReadOnlyPropertyIndex {
  /**
   * Supplies the public properties and type descriptors from which read-only property values are
   * collected.
   */
  private final PropertyRegistry provider;
  /**
   * Extra types per owner class; only the first registration for a class is kept.
   */
  private final HashMap<Class,Class[]> extraTypes;
  /**
   * Per concrete owner class, maps each read-only property's static value to the property that
   * holds it.
   */
  private final HashMap<Class,HashMap<Object,Property>> readOnlyCache;

  /**
   * Declares a relation between element types to be used to infer their property types from the element type.
   * @param type The actual type.
   * @param associatedTypes An array with additional types of which properties can be used to describe properties of {@code type}.
   */
  public final void addAssociatedTypes(Class type, Class... associatedTypes) {
    // Lookups in buildReadOnlyProperties read this map outside this lock.
    synchronized (extraTypes) {
      // Later calls for the same type are ignored, and a type already indexed is not rebuilt.
      if(!extraTypes.containsKey(type)) {
        extraTypes.put(type, associatedTypes);
      }
    }
  }

  /**
   * Initializes a new instance of the ReadOnlyPropertyIndex class.
   * @param provider the provider
   */
  public ReadOnlyPropertyIndex(PropertyRegistry provider) {
    extraTypes = new HashMap<>();
    readOnlyCache = new HashMap<>();
    this.provider = provider;
  }

  /**
   * Returns null when the owner's class has not been indexed yet; only hasReadOnlyProperty builds
   * the index, so call it first.
   */
  final Property getReadOnlyProperty(Object owner) {
    ObjectReference<HashMap<Object,Property>> propertiesForType = new ObjectReference<>();
    Class ownerType = owner.getClass();
    synchronized (readOnlyCache) {
      MapExtensions.tryGetValue(readOnlyCache, ownerType, propertiesForType);
    }

    if(propertiesForType.value != null) {
      ObjectReference<Property> foundProperty = new ObjectReference<>();
      // The key lookup uses the owner's equals and hashCode, so an equal value, not just the same
      // instance, finds the property.
      MapExtensions.tryGetValue(propertiesForType.value, owner, foundProperty);
      return foundProperty.value;
    }
    return null;
  }

  // this is slowish as the key lookup calls Object.equals on the property values, which is
  // slow when called repeatedly; use it only when we have to
  final boolean hasReadOnlyProperty(@Nonnull Object owner) {
    ObjectReference<HashMap<Object,Property>> propertiesForType = new ObjectReference<>();
    Class ownerType = owner.getClass();
    synchronized (readOnlyCache) {
      MapExtensions.tryGetValue(readOnlyCache, ownerType, propertiesForType);
    }

    // Two threads may both miss here and both build the map; the later put replaces the earlier,
    // with an equal result.
    if(propertiesForType.value == null) {
      //not present in our cache, build the hash map with all property instances for this concrete "owner" type
      synchronized (readOnlyCache) {
        propertiesForType.value = buildReadOnlyProperties(ownerType);
        readOnlyCache.put(ownerType, propertiesForType.value);
      }
    }
    // Locks the per-type map, which is only written while being built.
    synchronized (propertiesForType.value) {
      return propertiesForType.value.containsKey(owner);
    }
  }


  /**
   * Extra types registered through addAssociatedTypes come first, then the types the descriptor
   * reports; when both give a property for the same value, the descriptor's wins because it is put
   * last.
   */
  private HashMap<Object,Property> buildReadOnlyProperties(Class sourceClass) {
    //create the instances
    HashMap<Object,Property> propertiesForType = new HashMap<>();

    ObjectReference<Class[]> extraTypesForType = new ObjectReference<>();

    if(MapExtensions.tryGetValue(extraTypes, sourceClass, extraTypesForType)) {
      for (Class concreteType : extraTypesForType.value) {
        collectReadOnlyProperties(concreteType, sourceClass, propertiesForType);
      }
    }
    // get the associated types from the type descriptor
    extraTypesForType.value = provider.getTypeDescriptor((Type) sourceClass).getSingletonContainers();
    if(extraTypesForType.value != null) {
      // get all the properties for the types that the type descriptor reports for 'sourceClass'
      for (Class concreteType : extraTypesForType.value) {
        collectReadOnlyProperties(concreteType, sourceClass, propertiesForType);
      }
    }
    return propertiesForType;
  }

  /**
   * Collects static, read-only properties whose declared type can hold targetType, keyed by their
   * current value.
   */
  private void collectReadOnlyProperties(Class sourceType, Class targetType, HashMap<Object,Property> properties) {
    for (Property property : provider.getPublicProperties(sourceType)) {
      if(property.isReadable() && !property.isWritable() && TypeExtensions.getClassFromType(property.getType()).isAssignableFrom(targetType)) {
        // A null instance works only for static members, so each property is read as a constant.
        Object key = property.getValue(null);
        // Two constants with equal values share one key, and the later property replaces the
        // earlier.
        properties.put(key, property);
      }
    }
  }

}
