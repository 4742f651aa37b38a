package com.syvoto.yfiles.graphml.extensions.wpf;

import com.syvoto.yfiles.graphml.XamlHelper;

import java.awt.Font;

import javax.annotation.Nonnull;

/**
 * A typeface of the markup: font family, style and weight. The style is "Normal", "Italic" or
 * "Oblique" and the weight a name such as "Normal" or "Bold"; italic and oblique both give an italic
 * font, and every weight from "SemiBold" on a bold one.
 */
@XamlHelper
public final class Typeface {
  /**
   * Font.DIALOG is a logical family that Java always provides; it is used when no family is named.
   */
  private String fontFamily = Font.DIALOG;
  private String fontStyle = "Normal";
  private String fontWeight = "Normal";

  @XamlHelper
  public Typeface() {
  }

  @XamlHelper
  public final String getFontFamily() {
    return fontFamily;
  }

  @XamlHelper
  public final void setFontFamily(String value) {
    fontFamily = value;
  }

  @XamlHelper
  public final String getFontStyle() {
    return fontStyle;
  }

  @XamlHelper
  public final void setFontStyle(String value) {
    fontStyle = value;
  }

  @XamlHelper
  public final String getFontWeight() {
    return fontWeight;
  }

  @XamlHelper
  public final void setFontWeight(String value) {
    fontWeight = value;
  }

  /**
   * Creates the font of this typeface in the given size.
   */
  @Nonnull
  final Font createFont(double size) {
    int style = Font.PLAIN;
    // Style names are compared without case; any other or a null style gives an upright font.
    if ("Italic".equalsIgnoreCase(fontStyle) || "Oblique".equalsIgnoreCase(fontStyle)) {
      style |= Font.ITALIC;
    }
    if (isBold(fontWeight)) {
      style |= Font.BOLD;
    }
    String family = fontFamily != null ? fontFamily : Font.DIALOG;
    // The Font constructor takes only a whole size, so the font is made in size 1 and derived to
    // the real one: 10.5 stays 10.5 instead of becoming 10.
    return new Font(family, style, 1).deriveFont((float) size);
  }

  private static boolean isBold(String weight) {
    if (weight == null) {
      return false;
    }
    // Weights below "SemiBold", such as "Medium" or "Light", are not listed and give a plain font.
    switch (weight.toLowerCase()) {
      case "semibold":
      case "demibold":
      case "bold":
      case "extrabold":
      case "ultrabold":
      case "black":
      case "heavy":
      case "extrablack":
      case "ultrablack":
        return true;
      default:
        return false;
    }
  }
}
