/*
 * Acts as the root write context for GraphML output and adds checks for shared and cyclic items
 * before any item is serialized. Its constructor sets the nesting level and key scope, and
 * registers the reference handler so that child contexts can look it up. serialize resolves a key
 * for each non-null item, asks the handler whether that key was already seen, and marks the item
 * in a child context so that nested calls for the same item pass straight through.
 */
package com.syvoto.yfiles.graphml;

import java.lang.reflect.Type;

import javax.annotation.Nonnull;

final class GraphMlWriteContext extends ChildWriteContext {
  /**
   * Marker stored in the child context that serialize creates, holding the key of the item
   * currently being written.
   */
  @Nonnull
  private final static TypedKey<Object> seenItemKey =
      new TypedKey<Object>(Object.class, "yWorks.yFiles.GraphML.Writer.SerializationProperties.SeenItem", null);

  @Nonnull
  private final SharingReferenceHandler referenceHandler;

  public GraphMlWriteContext(@Nonnull final IWriteContext parentContext,
      @Nonnull final SharingReferenceHandler graphMLReferenceHandler) {
    super(parentContext);
    setSerializationProperty(SerializationProperties.NESTING_LEVEL, 1);
    setSerializationProperty(SerializationProperties.CURRENT_KEY_SCOPE, KeyScope.GRAPHML);
    // Set our reference handler so that child contexts can query it
    setLookup(IReferenceHandler.class, graphMLReferenceHandler);
    referenceHandler = graphMLReferenceHandler;
    setWriter(new NullXmlWriter());
  }

  @Override
  public void serialize(final Type type, final IWriteContext context, final Object item)
      throws SerializationNotSupportedException {
    Object key = item;

    if (item != null) {
      SerializationProperties.DefaultValueEntry builtDefaultValue =
          context.getSerializationProperty(SerializationProperties.DEFAULT_VALUE_ENTRY);
      // Compared by identity, so only the exact default-value instance is replaced by its entry
      // key and recorded with the handler.
      if (builtDefaultValue != null && builtDefaultValue.getValue() != null &&
          builtDefaultValue.getValue() == item) {
        key = builtDefaultValue.getKey();
        referenceHandler.recordValue(context, key, builtDefaultValue.getValue());
      }
      // A nested call for the same key skips registration, which would otherwise report DUPLICATE
      // and drop the item's own content.
      if (context.getSerializationProperty(seenItemKey) == key) {
        // this is a nested call for a single item
        super.serialize(type, context, item);
        return;
      }

      // check for circular references
      if (key != null && referenceHandler.registerResource(context, key) == SharingState.DUPLICATE) {
        // this happens for cyclic dependencies
        return;
      }

      // A child context keeps the marker visible only to calls nested under this item, not to
      // siblings that share the parent context.
      ChildWriteContext subContext = new ChildWriteContext(context);
      subContext.setSerializationProperty(seenItemKey, key);
      super.serialize(type, subContext, item);
    } else {
      super.serialize(type, context, item);
    }
  }
}
