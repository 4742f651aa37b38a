package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.GraphItemTypes;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.SerializationProperties;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;

/**
 * Converts an {@link ILabel} instance to a {@link LabelExtension} instance.
 */
@Deprecated
@Internal
@XamlHelper
public final class LabelConverter implements IMarkupExtensionConverter {
  @Override
  @XamlHelper
  public final boolean canConvert(IWriteContext context, Object value) {
    // Only labels are accepted; the cast in the conversion method depends on this check.
    return value instanceof ILabel;
  }

  @Override
  @XamlHelper
  public final MarkupExtension convert(IWriteContext context, Object value) {
    // This cast relies on canConvert having returned true for the same value.
    ILabel label = (ILabel) value;
    LabelExtension extension = new LabelExtension(label.getText());
    extension.setLayoutParameter(label.getLayoutParameter());
    extension.setStyle(label.getStyle());
    extension.setPreferredSize(label.getPreferredSize());
    // Like the other converters, the tag is left out when user tags of labels are not written.
    if (!GraphItemTypes.LABEL.equals(context.getSerializationProperty(SerializationProperties.DISABLE_USER_TAGS).and(GraphItemTypes.LABEL))) {
      extension.setTag(label.getTag());
    }
    return extension;
  }
}
