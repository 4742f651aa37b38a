package com.syvoto.yfiles.graphml.extensions.wpf;

import com.syvoto.yfiles.graphml.XamlHelper;

import java.awt.font.TextAttribute;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * A text decoration of the markup: a line drawn at one {@link Location} of the text. Only underline
 * and strikethrough have a counterpart among the font attributes; the other locations are read but
 * not shown.
 */
@XamlHelper
public final class TextDecoration {
  /**
   * The places where a decoration line can be drawn.
   */
  public enum Location {
    UNDERLINE, OVERLINE, STRIKETHROUGH, BASELINE
  }

  /**
   * Underline is the location when the markup gives none.
   */
  private Location location = Location.UNDERLINE;

  @XamlHelper
  public TextDecoration() {
  }

  @XamlHelper
  public final Location getLocation() {
    return location;
  }

  @XamlHelper
  public final void setLocation(Location value) {
    location = value;
  }

  /**
   * Adds the font attribute of this decoration to the given attributes, if there is one.
   */
  final void addTo(@Nonnull Map<TextAttribute, Object> attributes) {
    // Overline, baseline and a null location add nothing, since they have no font attribute. Put
    // replaces an earlier entry, so a repeated decoration has no further effect.
    if (location == Location.UNDERLINE) {
      attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
    } else if (location == Location.STRIKETHROUGH) {
      attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
    }
  }
}
