/*
 * Lets a GraphML writer replace any GeneralPath value with a GeneralPathExtension built from that
 * path's segments.
 */
package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;

/**
 * Converts the given {@link GeneralPath} object to an equivalent {@link GeneralPathExtension}.
 * @deprecated
 */
@Internal
@XamlHelper
@Deprecated
public class GeneralPathMarkupExtensionConverter implements IMarkupExtensionConverter {
  @Override
  public final boolean canConvert(final IWriteContext context, final Object value) {
    // A null value fails the instanceof test, so null is never offered for conversion.
    return value instanceof GeneralPath;
  }

  @Override
  public final MarkupExtension convert(final IWriteContext context, final Object value) {
    // Any other value becomes null here, which the extension constructor rejects with an
    // argument-null exception.
    final GeneralPath generalPath = value instanceof GeneralPath ? (GeneralPath) value : null;
    return new GeneralPathExtension(generalPath);
  }
}
