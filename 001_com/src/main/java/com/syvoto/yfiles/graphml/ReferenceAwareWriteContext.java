package com.syvoto.yfiles.graphml;

import java.lang.reflect.Type;

import javax.annotation.Nonnull;

/**
 * A special {@code WriteContext} that takes care about writing of references for shared object.
 */
final class ReferenceAwareWriteContext extends ChildWriteContext {

  private final SharingReferenceHandler referenceHandler;

  public ReferenceAwareWriteContext(@Nonnull IWriteContext context,
      @Nonnull SharingReferenceHandler referenceHandler) {
    super(context);
    // The mode value 2 and the GRAPHML key scope apply to everything written through this context.
    setSerializationProperty(SerializationProperties.SERIALIZATION_MODE, Integer.valueOf(2));
    setSerializationProperty(SerializationProperties.CURRENT_KEY_SCOPE, KeyScope.GRAPHML);
    //register the GraphML reference handler in this context
    setLookup(IReferenceHandler.class, referenceHandler);
    this.referenceHandler = referenceHandler;
  }

  @Override
  public void serialize(Type type, IWriteContext context, Object obj) throws
      SerializationNotSupportedException {
    // A non-null handle means obj is shared and is written by reference.
    IReferenceHandle handle = referenceHandler.getHandle(context, obj);
    if (handle != null) {
      //so, serialize the handle
      Object referenceWritingContext = context.getSerializationProperty(SerializationKeys.writingReference);
      // Compared by identity: only when this exact object is being written as the reference target
      // is the object itself written, which avoids a reference to itself.
      if (referenceWritingContext == obj) {
        //then, we have to serialize the shared object and don't write the reference
        super.serialize(Object.class, context, handle.getSubject());
      } else {
        SerializationHelper2.serializeWithSharing(IReferenceHandle.class, context, handle);
      }

    } else {
      super.serialize(type, context, obj);
    }
  }
}
