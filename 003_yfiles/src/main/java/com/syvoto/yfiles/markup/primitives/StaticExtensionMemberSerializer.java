package com.syvoto.yfiles.markup.primitives;

import com.syvoto.yfiles.graphml.IValueSerializerContext;
import com.syvoto.yfiles.graphml.IValueSerializerOwnerContext;
import com.syvoto.yfiles.graphml.ValueSerializer;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;

/**
 * Converts from and to properties that are part of the {@link StaticExtension}.
 */
@Deprecated
@Internal
@XamlHelper
public class StaticExtensionMemberSerializer extends ValueSerializer {

  /**
   * Requires the owning StaticExtension to have a member with an owner type, since convertToString
   * qualifies the string with that type.
   */
  @Override
  public boolean canConvertToString(final Object instance, final IValueSerializerContext context) {
    IValueSerializerOwnerContext ownerContext = context instanceof IValueSerializerOwnerContext
        ? (IValueSerializerOwnerContext)context : null;
    // If the owner's member is null, getMember() throws before getOwnerType() is reached; it is
    // not treated as false.
    return ownerContext != null
        && instance instanceof String
        && ownerContext.getOwner() instanceof StaticExtension
        && ((StaticExtension)ownerContext.getOwner()).getMember().getOwnerType() != null;
  }

  /**
   * Converts a member name to a string of the form "TypeName.member" with regard to the owning Static Extension.
   *
   * @return The representing string
   */
  @Override
  public String convertToString(final Object instance, final IValueSerializerContext context1) {

    // The type part is written by whatever serializer the context registers for Class, so its
    // format follows that serializer.
    ValueSerializer serializer = context1.getValueSerializerFor(Class.class);
    IValueSerializerOwnerContext serializerOwnerContext = context1 instanceof IValueSerializerOwnerContext
        ? (IValueSerializerOwnerContext)context1 : null;
    if (serializerOwnerContext != null) {
      Object owner = serializerOwnerContext.getOwner();
      StaticExtension staticExtension = owner instanceof StaticExtension ? (StaticExtension)owner : null;
      Class type = staticExtension != null && staticExtension.getMember() != null
          ? staticExtension.getMember().getOwnerType() : null;
      if (serializer != null && staticExtension != null && type != null) {
        // Serialize the type for which the property is declared.
        String typeName = serializer.convertToString(type, context1);
        // Example: a type serialized as "x:Colors" and instance "Red" give "x:Colors.Red".
        return typeName + "." + instance;
      }
    }

    // Other cases will be handled by the fallback value serializers
    return super.convertToString(instance, context1);
  }

  /**
   * Every string is accepted; the raw text is returned unchanged and is resolved to a Property
   * elsewhere.
   */
  @Override
  public boolean canConvertFromString(final String value, final IValueSerializerContext context) {
    return true;
  }

  @Override
  public Object convertFromString(final String value, final IValueSerializerContext context) {
    return value;
  }
}
