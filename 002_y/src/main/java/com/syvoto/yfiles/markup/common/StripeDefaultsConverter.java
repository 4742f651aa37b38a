/*
 * Turns a StripeDefaults object into a StripeDefaultsExtension for writing: canConvert accepts
 * only StripeDefaults instances, and convert copies insets, size, minimum size, labels, the
 * style-sharing flag and the style onto a new extension.
 */
package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.StripeDefaults;
import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;

/**
 * Converts a
 * {@link com.syvoto.yfiles.graph.StripeDefaults} instance to a
 * {@link StripeDefaultsExtension} instance.
 */
@Deprecated
@Internal
@XamlHelper
public class StripeDefaultsConverter implements IMarkupExtensionConverter {
  @Override
  @XamlHelper
  public final MarkupExtension convert(IWriteContext context, Object value) {
    // The unchecked cast relies on canConvert having returned true; any other type throws
    // ClassCastException.
    StripeDefaults defaults = (StripeDefaults)value;
    StripeDefaultsExtension stripeDefaultsExtension = new StripeDefaultsExtension();
    stripeDefaultsExtension.setInsets(defaults.getInsets());
    stripeDefaultsExtension.setSize(defaults.getSize());
    stripeDefaultsExtension.setMinimumSize(defaults.getMinimumSize());
    stripeDefaultsExtension.setLabels(defaults.getLabels());
    stripeDefaultsExtension.setShareStyleInstance(defaults.isStyleInstanceSharingEnabled());
    stripeDefaultsExtension.setStyle(defaults.getStyle());
    return stripeDefaultsExtension;
  }

  @Override
  public final boolean canConvert(IWriteContext context, Object value) {
    // A null value fails instanceof and yields false.
    return value instanceof StripeDefaults;
  }
}
