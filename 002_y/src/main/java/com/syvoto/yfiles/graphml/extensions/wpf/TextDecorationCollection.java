package com.syvoto.yfiles.graphml.extensions.wpf;

import com.syvoto.yfiles.graphml.XamlHelper;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * The text decorations of a {@link TypefaceFormat} in the markup; the markup adds the decorations as
 * elements of this list.
 */
@XamlHelper
public final class TextDecorationCollection extends ArrayList<TextDecoration> {
  @XamlHelper
  public TextDecorationCollection() {
  }

  /**
   * Returns the given font with the decorations of this collection; without decorations the font
   * itself.
   */
  @Nonnull
  final Font applyTo(@Nonnull Font font) {
    Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
    for (TextDecoration decoration : this) {
      // Null elements are skipped.
      if (decoration != null) {
        decoration.addTo(attributes);
      }
    }
    // The font is derived only when some decoration gave an attribute; overline or baseline alone
    // give back the same font object.
    return attributes.isEmpty() ? font : font.deriveFont(attributes);
  }
}
