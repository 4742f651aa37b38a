/*
 * Resolves a default paint from its markup name: the key comes from the constructor or setKey, and
 * provideValue looks it up in DefaultPaints.
 */
package com.syvoto.yfiles.markup.primitives;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;

import javax.annotation.Nullable;

/**
 * Markup extension for one of the {@link DefaultPaints} given by its name, such as
 * <code>GroupNodeStyle.DefaultTabBrush</code>.
 */
@XamlHelper
public class StaticPaintExtension extends MarkupExtension {
  private String key;

  @XamlHelper
  public StaticPaintExtension() {
  }

  @XamlHelper
  public StaticPaintExtension(@Nullable String key) {
    this.key = key;
  }

  @XamlHelper
  @Nullable
  public final String getKey() {
    return key;
  }

  @XamlHelper
  public final void setKey(@Nullable String value) {
    key = value;
  }

  @Override
  public Object provideValue(ILookup serviceProvider) {
    Object paint = DefaultPaints.get(key);
    // Any name other than the group node tab paint's name, including a null or unset key, finds no
    // paint, so reading the markup fails here instead of yielding null.
    if (paint == null) {
      throw new IllegalArgumentException("Unknown default paint " + key);
    }
    return paint;
  }
}
