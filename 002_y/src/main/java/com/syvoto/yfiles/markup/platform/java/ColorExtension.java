package com.syvoto.yfiles.markup.platform.java;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;

import java.awt.Color;

/**
 * Provides a {@link Color} for XAML from its red, green, blue and alpha components (0 to 255;
 * alpha 255 is opaque). By default the color is opaque black.
 */
@XamlHelper
public class ColorExtension extends MarkupExtension {
  private int red;
  private int green;
  private int blue;
  /**
   * Alpha starts at 255, so markup that sets only red, green and blue yields an opaque color.
   */
  private int alpha = 255;

  @XamlHelper
  public ColorExtension() {
  }

  public int getRed() {
    return red;
  }

  public void setRed(int red) {
    this.red = red;
  }

  public int getGreen() {
    return green;
  }

  public void setGreen(int green) {
    this.green = green;
  }

  public int getBlue() {
    return blue;
  }

  public void setBlue(int blue) {
    this.blue = blue;
  }

  public int getAlpha() {
    return alpha;
  }

  public void setAlpha(int alpha) {
    this.alpha = alpha;
  }

  /**
   * Gives the color; a component outside 0 to 255 throws an IllegalArgumentException.
   */
  @Override
  public Object provideValue(ILookup serviceProvider) {
    // Each call builds a new Color from the current components; changing a component later does
    // not alter colors already handed out.
    return new Color(red, green, blue, alpha);
  }
}
