package com.syvoto.yfiles.graphml;

import java.lang.reflect.Type;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

final class SerializationHelper2 {
  private SerializationHelper2() {
  }

  /**
   * Serializes an object as a shared reference.
   *
   * @param type    The static type of the object.
   * @param context The {@link IWriteContext context}.
   * @param owner   The owner of the shared object.
   * @throws SerializationNotSupportedException
   *
   */
  public static final void serializeWithSharing(
      Type type,
      @Nonnull IWriteContext context,
      @Nullable Object owner)
      throws SerializationNotSupportedException {
    // Switches to a child context only when another owner is current; with no owner, or the same
    // one, the existing context is reused unchanged.
    Object current = context.getSerializationProperty(SerializationProperties.SHARING_OWNER);
    if (current != null && !current.equals(owner)) {
      // The child context keeps the AUTO policy and new owner local to this write, so the parent's
      // settings are untouched for siblings.
      ChildWriteContext childContext = new ChildWriteContext(context);
      childContext.setSerializationProperty(SerializationKeys.sharedCurrentObject, GraphMLSharingPolicy.AUTO);
      childContext.setSerializationProperty(SerializationProperties.SHARING_OWNER, owner);
      context.serialize(type, childContext, owner);
    } else {
      context.serialize(type, context, owner);
    }
  }

  /**
   * Serializes an object directly without adding 'Shared' etc.
   *
   * @param context The {@link IWriteContext context}.
   * @param type    The static type of the object.
   * @param obj    The owner of the shared object.
   * @throws SerializationNotSupportedException
   *
   */
  public static final void serializeDirect(@Nonnull IWriteContext context, @Nullable Object obj,
                                           @Nonnull Type type)
      throws SerializationNotSupportedException {
    context.serialize(type, context, obj);
  }

  /**
   * Serializes an object that is owned by another object.
   *
   * @param type    The static type of the object.
   * @param context The {@link IWriteContext context}.
   * @param owner   The owner.
   * @param obj     The object.
   */
  public static final void serializeWithOwner(Type type, @Nonnull final IWriteContext context,
      @Nullable Object owner,
      @Nullable Object obj) {
    // The owner and object pair is visible only to writers under this child context.
    final ChildWriteContext childContext = new ChildWriteContext(context);
    childContext.setSerializationProperty(SerializationProperties.OWNED_OBJECT, new SerializationProperties.OwnedObject(owner, obj));
    try {
      context.serialize(type, childContext, obj);
    } catch (SerializationNotSupportedException e) {
      // This method declares no checked exceptions, so an unsupported type surfaces as an
      // unchecked exception.
      throw new RuntimeException(e);
    }
  }
}
