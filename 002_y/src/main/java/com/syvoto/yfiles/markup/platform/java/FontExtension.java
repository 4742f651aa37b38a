package com.syvoto.yfiles.markup.platform.java;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 Provides access to a {@link Font} for XAML: family, size and style, plus the other text attributes
 of the font.
 **/
@Internal
@XamlHelper
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
@Deprecated
public class FontExtension extends MarkupExtension {
  /**
   The styles of a font, with the style bits of {@link Font} as values.
   */
  public enum FontStyle {
    PLAIN(Font.PLAIN),
    BOLD(Font.BOLD),
    ITALIC(Font.ITALIC),
    BOLD_ITALIC(Font.BOLD | Font.ITALIC);

    /**
     The style bits of {@link Font}.
     */
    public final int value;

    FontStyle(int value) {
      this.value = value;
    }

    /**
     Gets the style for the style bits of a {@link Font}.
     */
    @Nonnull
    public static FontStyle fromOrdinal(int value) {
      for (FontStyle style : values()) {
        if (style.value == value) {
          return style;
        }
      }
      // Only the four combinations of the bold and italic bits have a style; any other value ends
      // here.
      throw new IllegalArgumentException("No font style for value " + value);
    }
  }

  private String family = Font.DIALOG;
  private double size = 12;
  private FontStyle style = FontStyle.PLAIN;
  /**
   * Handed out live by getAttributes, so entries added there apply to every later provideValue.
   */
  private final Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();

  /**
   Creates a new instance of FontExtension for a 12 point plain dialog font.
   */
  public FontExtension() {
  }

  /**
   Creates the extension for a font: its family, size and style, and the other text attributes the
   font sets.
   @param font The font.
   @param context The context of the writing, may be null.
   */
  @Nonnull
  public static FontExtension create(@Nonnull Font font, @Nullable IWriteContext context) {
    FontExtension extension = new FontExtension();
    extension.setFamily(font.getFamily());
    // getSize2D keeps a fractional point size such as 10.5, which the int getSize would lose.
    extension.setSize(font.getSize2D());
    // The style of a Font is plain, bold, italic or both, so this lookup finds a match.
    extension.setStyle(FontStyle.fromOrdinal(font.getStyle()));
    // Attributes without a value are skipped, along with the four that the properties above cover.
    for (Map.Entry<TextAttribute, ?> entry : font.getAttributes().entrySet()) {
      TextAttribute key = entry.getKey();
      // family, size, weight and posture are covered by the properties above
      if (entry.getValue() != null && !TextAttribute.FAMILY.equals(key) && !TextAttribute.SIZE.equals(key)
          && !TextAttribute.WEIGHT.equals(key) && !TextAttribute.POSTURE.equals(key)) {
        extension.attributes.put(key, entry.getValue());
      }
    }
    return extension;
  }

  @Override
  public Object provideValue(ILookup serviceProvider) {
    // The Font constructor takes an int size, so the font is made at 1 point and derived to the
    // float size; 10.5 stays 10.5 instead of becoming 10.
    Font font = new Font(family, style.value, 1).deriveFont((float) size);
    // Attributes are applied last, so an entry for family, size, weight or posture added through
    // getAttributes overrides the matching property.
    return attributes.isEmpty() ? font : font.deriveFont(attributes);
  }

  public String getFamily() {
    return family;
  }

  public void setFamily(String family) {
    this.family = family;
  }

  public double getSize() {
    return size;
  }

  public void setSize(double size) {
    this.size = size;
  }

  public FontStyle getStyle() {
    return style;
  }

  public void setStyle(FontStyle style) {
    this.style = style;
  }

  /**
   Gets the text attributes of the font other than family, size, weight and posture; the map can be
   filled to add attributes.
   */
  @Nonnull
  public Map<TextAttribute, Object> getAttributes() {
    return attributes;
  }
}
