/*
 * Tracks the objects met while writing GraphML and decides which are written once with an id and
 * referenced afterwards. registerResource and markAsUnshared are called as objects are written.
 * They record seen objects, objects needing a generated id, and handles whose ids come from
 * QueryReferenceId listeners. assignInternalIds must then run before getHandle or
 * getInternalHandles can return internal handles, since only it fills the handle maps and the
 * internalHandles list. Collections and maps live in identity maps, other objects in
 * equality-based sets, so equal but distinct collections stay apart.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.graph.LookupExtensions;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.Bridge;
import com.syvoto.yfiles.utils.HashSet;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.MapExtensions;
import com.syvoto.yfiles.utils.ObjectReference;
import com.syvoto.yfiles.utils.StringExtensions;
import com.syvoto.yfiles.utils.TypeExtensions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nonnull;

/**
 * Implementation of {@link IReferenceHandler} that keeps track of shared objects while writing.
 * Collections and maps are tracked by identity.
 */
final class SharingReferenceHandler implements IReferenceHandler {
  /**
   * Non-collection objects written at least once; together with sharedIdentities this forms the
   * seen set checked by isSeen.
   */
  private final HashSet<Object> uniqueObjects;
  /**
   * Values recorded by recordValue for non-collection handles; getHandle reads them when a handle
   * is the replaced object.
   */
  private final Map<Object, Object> mappedValues;
  /**
   * Non-collection objects whose later occurrences become references; trackObject returns false on
   * a repeat, which keeps them from being queued twice.
   */
  private final HashSet<Object> registeredObjects;
  /**
   * Objects that need a generated id; assignInternalIds numbers them after the remaining internal
   * handles.
   */
  private final ArrayList<Object> duplicateObjects;
  /**
   * Handles whose listener-supplied ids are external; assignInternalIds reserves their ids so no
   * generated number reuses them.
   */
  private final ArrayList<IReferenceHandle> externalHandles;
  /**
   * Internal handles collected before numbering; those with an empty id receive a generated number
   * in assignInternalIds.
   */
  private final ArrayList<IReferenceHandle> newInternalHandles;
  /**
   * Final handle per non-collection subject, filled by storeHandle and read by getHandle.
   */
  private final Map<Object, IReferenceHandle> handleByObject;

  /**
   * Internal handles after id assignment, in the order their ids were assigned.
   */
  private final ArrayList<IReferenceHandle> internalHandles;

  /**
   * Combined delegate of all query listeners; null while none are registered.
   */
  private IEventListener.Delegate<QueryReferenceIdEventArgs> queryIdListeners;

  public SharingReferenceHandler() {
    this.uniqueObjects = new HashSet<Object>();
    this.mappedValues = new HashMap<Object, Object>();
    this.registeredObjects = new HashSet<Object>();
    this.duplicateObjects = new ArrayList<Object>();
    this.externalHandles = new ArrayList<IReferenceHandle>();
    this.newInternalHandles = new ArrayList<IReferenceHandle>();
    this.handleByObject = new HashMap<Object, IReferenceHandle>();

    this.internalHandles = new ArrayList<IReferenceHandle>();
  }

  @Override
  @Nonnull
  public final SharingState registerResource(IWriteContext context, Object resource) {
    // we need the seen objects to determine that the reference is actually needed
    if(isSeen(resource)) {
      // arrange for the id to be written
      if (trackObject(resource)) {
        // initial request
        duplicateObjects.add(resource);
      }
      // Example: an object first registered without a listener id is only marked seen, so its
      // second registration makes trackObject report it as new and it joins duplicateObjects; an
      // object that took the internal-listener path was tracked at once, so its existing handle is
      // not queued a second time.
      return SharingState.DUPLICATE;
    }

    // Objects that are not sharable are not recorded here at all and return UNSHARED.
    if (this.isSharable(context, resource)) {
      QueryReferenceIdEventArgs queryEvent = queryReferenceId(context, resource);
      if(queryEvent != null) {
        // there is a ref id for it
        if(queryEvent.getReferenceType() == GraphMLReferenceType.EXTERNAL) {
          // external reference - already has an ID -> no writing needed
          externalHandles.add(createHandle(resource, queryEvent.getReferenceId(), GraphMLReferenceType.EXTERNAL));
          // External objects are never marked seen, so each later registration queries the
          // listeners again; caching only adds them to the tracked set.
          if(context.getSerializationProperty(SerializationProperties.CACHE_EXTERNAL_REFERENCES)) {
            // arrange for that resource to be cached
            trackObject(resource);
          }
          // An external reference needs no element of its own, so the object counts as a duplicate
          // from its first occurrence.
          return SharingState.DUPLICATE;
        }
        else {
          // will need internal ID: make sure it is seen, but arrange for referenceable ID to be written
          markSeen(resource);
          // internal -> store for assigned process
          newInternalHandles.add(createHandle(resource, queryEvent.getReferenceId(), GraphMLReferenceType.INTERNAL));
          // the second occurance of the object will be written as a reference...
          trackObject(resource);
          // Internal handles from listeners are tracked at once, so a second occurrence is not
          // queued again in duplicateObjects.
          return SharingState.FIRST_SEEN;
        }
      } else {
        //no id from event args
        markSeen(resource);
        //are all resources potentially be referenceable
        if ((GraphMLSharingPolicy) context.getSerializationProperty(InternalSerializationProperties.SHARING_POLICY) == GraphMLSharingPolicy.ALWAYS) {
          // will need internal id - upcoming requests should be written as reference
          trackObject(resource);
          // initial request requires assigning index - arrange for the id to be written
          duplicateObjects.add(resource);
          // Under the ALWAYS policy every sharable object is queued for an id on its first
          // occurrence and reported as DUPLICATE at once.
          return SharingState.DUPLICATE;

        }
        // Without a listener id the first occurrence is written in full; only a repeat queues it
        // for an id.
        return SharingState.FIRST_SEEN;
      }
    }
    return SharingState.UNSHARED;
  }



  @Override
  public final void markAsUnshared(IWriteContext context, Object value) {

    //track the object
    trackObject(value);
    if (isSeen(value)) {
      // ArrayList.remove compares with equals and drops the first matching entry, withdrawing the
      // object from id generation.
      duplicateObjects.remove(value);
    }
    else {
      // Also check for unsharable objects if they have external references.
      QueryReferenceIdEventArgs queryEvent = queryReferenceId(context, value);
      if (queryEvent != null) {
        // A listener answer counts as external only with a nonempty id; otherwise the value is
        // marked seen and given an internal handle, which is numbered later if its id is empty.
        if (queryEvent.getReferenceType() == GraphMLReferenceType.EXTERNAL && !StringExtensions.isNullOrEmpty(queryEvent.getReferenceId())) {
          externalHandles.add(createHandle(value, queryEvent.getReferenceId(), GraphMLReferenceType.EXTERNAL));
        } else {
          markSeen(value);
          newInternalHandles.add(createHandle(value, queryEvent.getReferenceId(), GraphMLReferenceType.INTERNAL));
        }
      }
    }
  }

  @Override
  public final IEnumerable<IReferenceHandle> getInternalHandles() {
    // Stays empty until assignInternalIds has run.
    return Bridge.wrapIterable(this.internalHandles);
  }

  private QueryReferenceIdEventArgs queryReferenceId(@Nonnull IWriteContext context, @Nonnull Object resourceValue) {
    // Returns null when no listener is registered or none marks the event handled.
    if(this.queryIdListeners != null) {
      QueryReferenceIdEventArgs evt = new QueryReferenceIdEventArgs(context, resourceValue);
      this.queryIdListeners.onEvent(this, evt);
           
      if (evt.isHandled()) {
        // A handled event without an id is forced to INTERNAL, so it later receives a generated
        // number.
        if (StringExtensions.isNullOrEmpty(evt.getReferenceId())) {
          evt.setReferenceType(GraphMLReferenceType.INTERNAL);
        }
        return evt;
      }
    }
    return null;
  }

  /**
   * Adds a listener for queries for referencable identifiers.
   * @param value The listener
   */
  final void addQueryReferenceIdListener(@Nonnull IEventListener<QueryReferenceIdEventArgs> value) {
    this.queryIdListeners = AbstractDelegate.combine(this.queryIdListeners, IEventListener.Delegate.create(value));
  }

  /**
   *
   * Removes a listener for queries for referencable identifiers.
   * @param value The listener
   */
  final void removeQueryReferenceIdListener(@Nonnull IEventListener<QueryReferenceIdEventArgs> value) {
    this.queryIdListeners = AbstractDelegate.remove(this.queryIdListeners, IEventListener.Delegate.create(value));
  }

  private IReferenceHandle createHandle(Object value, String id, @Nonnull GraphMLReferenceType referenceType) {
    return new SimpleReferenceHandle(value, id, referenceType);
  }

  @Override
  public final IReferenceHandle getHandle(IWriteContext context, Object handle) {
    ObjectReference<IReferenceHandle> outValue = new ObjectReference<>();
    // A null or unsharable handle returns null without any lookup.
    if(handle != null && this.isSharable(context, handle)) {
      boolean isCollection = isCollectionOrMap(handle);
      // Collections and maps are looked up by identity, other objects by equals.
      MapExtensions.tryGetValue(isCollection? collectionHandles : handleByObject, handle, outValue);
      if(outValue.value != null) {
        // With caching on, the stored external handle is returned as is; otherwise the listeners
        // are asked again, and a fresh handle replaces it if they answer.
        if(outValue.value.getReferenceType() == GraphMLReferenceType.EXTERNAL) {
          // external references are queried again unless they are cached
          if(context.getSerializationProperty(SerializationProperties.CACHE_EXTERNAL_REFERENCES)) {
            return outValue.value;
          }

          QueryReferenceIdEventArgs queryEvent = queryReferenceId(context, handle);
          if (queryEvent != null) {
            outValue.value = createHandle(handle, queryEvent.getReferenceId(), queryEvent.getReferenceType());
          }
          return outValue.value;
        }

        // When the handle is the object flagged as replaced, the returned handle keeps its id and
        // type but takes the value recorded for it by recordValue as its subject.
        if (context.getSerializationProperty(InternalSerializationProperties.REPLACED_OBJECT) == handle){
          ObjectReference<Object> initialValue = new ObjectReference<>();
          if (MapExtensions.tryGetValue(isCollection ? collectionValues : mappedValues, handle, initialValue)) {
            outValue.value = createHandle(initialValue.value, outValue.value.getId(), outValue.value.getReferenceType());
          }
        }

      }
      return outValue.value;
    }
    return null;
  }

  /**
   * Must run after all registration: it reserves external and predefined internal ids first, then
   * numbers the remaining handles and the queued duplicates.
   */
  public final void assignInternalIds(IWriteContext context) {
    HashSet<String> usedIds = new HashSet<String>();
    // External ids are reserved first so no generated number can collide with them.
    for(IReferenceHandle externalHandle : externalHandles) {
      usedIds.add(externalHandle.getId());
      storeHandle(externalHandle.getSubject(), externalHandle);
    }

    ArrayList<IReferenceHandle> remainingHandles = new ArrayList<IReferenceHandle>();
    // phase 1: assign ids to all handles with pre-defined ids.
    // that way we won't need to query the non-reserved identifiers once more for dupes
    for(IReferenceHandle handle : newInternalHandles) {
      boolean needsId = StringExtensions.isNullOrEmpty(handle.getId());
      if(!needsId) {
        usedIds.add(handle.getId());
        storeHandle(handle.getSubject(), handle);
        internalHandles.add(handle);
      }
      else {
        remainingHandles.add(handle);
      }
    }
    {
      // phase 2: assign new ids
      int nextIdCounter = 1;
      Iterator<IReferenceHandle> remainingHandleI = remainingHandles.iterator();
      // first, the handles without a pre-defined id.
      if (remainingHandleI.hasNext()) {
        IReferenceHandle e = remainingHandleI.next();
        while (true) {
          while(usedIds.contains(Integer.toString(nextIdCounter))) nextIdCounter++;
          // Generated ids are decimal integers counting up from 1 and skipping reserved ones; with
          // "2" reserved, two remaining handles get "1" and "3".
          IReferenceHandle newHandle = createHandle(e.getSubject(), Integer.toString(nextIdCounter), GraphMLReferenceType.INTERNAL);
          nextIdCounter++;
          internalHandles.add(newHandle);
          storeHandle(e.getSubject(), newHandle);
          // Handles are numbered in the order they were registered, and the loop ends when the
          // iterator runs out.
          if (!remainingHandleI.hasNext()) break;
          e = remainingHandleI.next();
        }
      }
      // then the objects that were registered as duplicates.
      Iterator<Object> duplicateObjectI = duplicateObjects.iterator();
      // Duplicates continue the same counter, so after the example above the first duplicate gets
      // "4".
      if (duplicateObjectI.hasNext() ) {
        Object e = duplicateObjectI.next();
        while (true) {
          while(usedIds.contains(Integer.toString(nextIdCounter))) nextIdCounter++;
          IReferenceHandle newHandle = createHandle(e, Integer.toString(nextIdCounter), GraphMLReferenceType.INTERNAL);
          nextIdCounter++;
          internalHandles.add(newHandle);
          storeHandle(e, newHandle);
          if (!duplicateObjectI.hasNext()) break;
          e = duplicateObjectI.next();
        }
      }
    }
  }

  /**
   * Dummy value stored in the identity maps that serve as identity sets.
   */
  private final static Object marker = new Object();

  /**
   * Seen collections and maps, keyed by identity; the counterpart of uniqueObjects.
   */
  private final Map<Object,Object> sharedIdentities = new IdentityHashMap<>();
  /**
   * Values recorded for collection and map handles, keyed by identity.
   */
  private final Map<Object,Object> collectionValues = new IdentityHashMap<>();

  /**
   * Final handles for collections and maps, keyed by identity.
   */
  private final Map<Object,IReferenceHandle> collectionHandles = new IdentityHashMap<>();
  /**
   * Tracked collections and maps; the counterpart of registeredObjects.
   */
  private final Map<Object,Object> collectionMarkers = new IdentityHashMap<>();
  /**
   * Stores the value written for a handle so getHandle can use it when that handle is the replaced
   * object; a null non-collection handle is ignored.
   */
  public final void recordValue(IWriteContext context, Object handle, Object value) {
    if (isCollectionOrMap(handle)) {
      collectionValues.put(handle, value);
    } else {
      if(handle != null) {
        mappedValues.put(handle, value);
      }
    }
  }

  /**
   * Decision order: null is never sharable, then a NEVER or ALWAYS policy decides outright, then
   * the unshared predicate can exclude the object, and finally isShareableObject judges its type.
   */
  private boolean isSharable(IWriteContext context, Object obj) {
    if (obj ==null) return false;
    GraphMLSharingPolicy policy = context.getSerializationProperty(InternalSerializationProperties.SHARING_POLICY);
    if (policy == GraphMLSharingPolicy.NEVER) return false;
    if (policy == GraphMLSharingPolicy.ALWAYS) return true;
    Predicate<Object> notShared = context.getSerializationProperty(InternalSerializationProperties.UNSHARED_PREDICATE);
    if (notShared!=null && notShared.test(obj)) return false;
    return isShareableObject(context, obj);
  }


  private static boolean isShareableObject(@Nonnull IWriteContext context, @Nonnull Object value){
    final Class <?>clazz = value.getClass();
    // Primitives, strings and types the color serializer supports are not sharable.
    if (TypeExtensions.isPrimitive(clazz) || value instanceof String || isPlainValueType(clazz)) {
      return false;
    }

    GraphML graphmlAttribute = LookupExtensions.safeLookup(PropertyRegistry.class, context)
        .getTypeDescriptor(clazz)
        .getAnnotation();
    // A GraphML annotation on the type can force NEVER or ALWAYS; any other setting falls through
    // to the filter and value-type checks.
    if (graphmlAttribute != null) {
      if (graphmlAttribute.shareable() == GraphMLSharingPolicy.NEVER) {
      return false;
      }
      if (graphmlAttribute.shareable() == GraphMLSharingPolicy.ALWAYS) {
        return true;
      }
    }

    // objects excluded by a filter from the context are not shared
    SharingFilter filter = context.lookup(SharingFilter.class);
    if (filter != null && filter.excludes(value)) {
      return false;
    }

    // Remaining objects are sharable unless their class counts as a value type.
    return !TypeExtensions.isValueType(clazz);
  }


  /**
   * Returns true only the first time an object is tracked; for identity maps, put returning null
   * means the key was absent.
   */
  private boolean trackObject(Object handle) {
    if (isCollectionOrMap(handle)) {
      return collectionMarkers.put(handle, marker) == null;
    }
    return registeredObjects.add(handle);
  }


  /**
   * Returns true only the first time an object is marked seen, using the same identity-map rule as
   * trackObject.
   */
  private boolean markSeen(Object handle) {
    if(isCollectionOrMap(handle)) {
      return sharedIdentities.put(handle, marker) == null;
    }
    return uniqueObjects.add(handle);
  }


  /**
   * Checks both seen sets, so one call serves collections and other objects alike.
   */
  private boolean isSeen(Object handle) {
    return uniqueObjects.contains(handle) || sharedIdentities.containsKey(handle);
  }

  private void storeHandle(Object subject, IReferenceHandle handle) {
    if (isCollectionOrMap(subject)) {
      collectionHandles.put(subject, handle);
    } else {
      handleByObject.put(subject, handle);
    }
  }
  /**
   * Collection and Map instances are routed to the identity-keyed maps throughout this class.
   */
  private static boolean isCollectionOrMap(Object obj) {
    return obj instanceof Collection || obj instanceof Map;
  }


  /**
   * Plain value types here are exactly the types ColorValueSerializer supports.
   */
  private static boolean isPlainValueType(Class<?> type) {
    return ColorValueSerializer.isSupportedType(type);
  }

  /**
   * Holds a subject with its id and reference type; the setters are private, so a new handle is
   * created whenever the id or subject must change.
   */
  private static final class SimpleReferenceHandle implements IReferenceHandle {
    private Object subject;
    @Override
    public final Object getSubject() {
      return subject;
    }
    private void setSubject(Object value) {
      subject = value;
    }

    private String id;
    @Override
    public final String getId() {
      return id;
    }
    private void setId(String value) {
      id = value;
    }

    public SimpleReferenceHandle(@Nonnull Object subject, @Nonnull String id, @Nonnull GraphMLReferenceType referenceType) {
      this.setSubject(subject);
      this.setReferenceType(referenceType);
      this.setId(id);
    }

    private GraphMLReferenceType referenceType = GraphMLReferenceType.INTERNAL;
    @Override
    @Nonnull public final GraphMLReferenceType getReferenceType() {
      return referenceType;
    }
    private void setReferenceType(@Nonnull GraphMLReferenceType value) {
      referenceType = value;
    }
  }
}
