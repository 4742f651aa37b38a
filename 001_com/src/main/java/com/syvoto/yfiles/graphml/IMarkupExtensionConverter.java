package com.syvoto.yfiles.graphml;

import javax.annotation.Nonnull;

/**
 * Converts an object into a {@link MarkupExtension} that stands for it in GraphML markup, for objects
 * that cannot be written directly.
 */
public interface IMarkupExtensionConverter
{
  /**
   * Whether this converter can convert the given value in the given context.
   */
  boolean canConvert(@Nonnull IWriteContext context, @Nonnull Object value);

  /**
   * Converts the value into a markup extension.
   */
  @Nonnull
  MarkupExtension convert(@Nonnull IWriteContext context, @Nonnull Object value);
}
