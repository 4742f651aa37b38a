package y.D;

import java.awt.Color;

/**
 * An option item whose value is a color. Its attributes tell the color editor what to offer: a
 * "no color" choice, the predefined colors, the recently chosen colors, and whether the color
 * button shows the red, green and blue values and the alpha value as text.
 */
public class g extends yA {
  /** Attribute key (Boolean, default true): the editor offers "no color". */
  public static final String ATTRIBUTE_SHOW_NO_COLOR = "ColorOptionItem.ATTRIBUTE_SHOW_NO_COLOR";
  /** Attribute key (Boolean, default true): the editor offers the predefined colors. */
  public static final String ATTRIBUTE_SHOW_PREDEFINED_COLORS =
      "ColorOptionItem.ATTRIBUTE_SHOW_PREDEFINED_COLORS";
  /** Attribute key (Boolean, default false): the editor offers the recently chosen colors. */
  public static final String ATTRIBUTE_SHOW_RECENT_COLORS =
      "ColorOptionItem.ATTRIBUTE_SHOW_RECENT_COLORS";
  /** Attribute key (Boolean, default false): the button shows the red, green and blue values. */
  public static final String ATTRIBUTE_SHOW_RGB = "ColorOptionItem.ATTRIBUTE_SHOW_RGB";
  /** Attribute key (Boolean, default false): the button shows the alpha value of a translucent color. */
  public static final String ATTRIBUTE_SHOW_ALPHA = "ColorOptionItem.ATTRIBUTE_SHOW_ALPHA";

  /** Background of a color editor that shows no value. */
  static final Color Ŝ = new Color(238, 238, 238);

  /** Creates the item with the given color (null for no color). */
  public g(final String name, final Color value) {
    super(name, value);
    // The value type is Color, and null still stands for no color.
    Ă(Color.class);
  }

  public String ħ() {
    return "Color";
  }

  /** Returns whether the editor offers "no color". */
  public boolean Ļ() {
    return flag(ATTRIBUTE_SHOW_NO_COLOR, true);
  }

  /** Returns whether the editor offers the predefined colors. */
  public boolean ļ() {
    return flag(ATTRIBUTE_SHOW_PREDEFINED_COLORS, true);
  }

  /** Returns whether the editor offers the recently chosen colors. */
  public boolean Ĺ() {
    return flag(ATTRIBUTE_SHOW_RECENT_COLORS, false);
  }

  /** Returns whether the color button of the item shows the red, green and blue values. */
  static boolean Ć(final g item) {
    return item.flag(ATTRIBUTE_SHOW_RGB, false);
  }

  /** Returns whether the color button of the item shows the alpha value of a translucent color. */
  static boolean Ĉ(final g item) {
    // The color chooser dialog also reads this, to decide whether translucent colors can be
    // chosen.
    return item.flag(ATTRIBUTE_SHOW_ALPHA, false);
  }

  private boolean flag(final String key, final boolean defaultValue) {
    final Object value = ā(key);
    // Only a Boolean attribute counts. A missing or otherwise typed value falls back to the
    // default, so absent keys give the defaults named at the keys.
    return value instanceof Boolean ? ((Boolean) value).booleanValue() : defaultValue;
  }
}
