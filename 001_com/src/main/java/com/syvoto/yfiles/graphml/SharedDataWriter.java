package com.syvoto.yfiles.graphml;

import javax.annotation.Nonnull;

/**
 * Writes the entries of the SharedData block.
 */
final class SharedDataWriter {
  private SharedDataWriter() {
  }

  /**
   * Writes the shared object of the entry itself into the block. The object is marked as the one
   * whose reference is being written, so the reference aware context writes the object and not a
   * reference to it.
   * @param type The static type of the entry.
   */
  static void write(@Nonnull Class<? extends SharedDataEntry> type, @Nonnull IWriteContext context,
      @Nonnull SharedDataEntry entry) throws SerializationNotSupportedException {
    // The marker goes into a child context so that it applies to this entry only, and the parent
    // context keeps writing references.
    ChildWriteContext entryContext = new ChildWriteContext(context);
    // The subject itself is the marker, so only this object is written in place; other shared
    // objects inside it are still referenced.
    entryContext.setSerializationProperty(SerializationKeys.writingReference, entry.getSubject());
    context.serialize(Object.class, entryContext, entry.getSubject());
  }
}
