/*
 * Stores an image and an anchor rectangle for a java.awt.TexturePaint and rebuilds the paint from
 * them. The constructor taking a paint converts the paint's Rectangle2D anchor into a RectD.
 * provideValue converts the anchor back into a Rectangle2D.Double and pairs it with the image.
 */
package com.syvoto.yfiles.markup.platform.java;

import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 Provides access to a {@link TexturePaint} for XAML.
 **/
@Internal
@XamlHelper
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
@Deprecated
public class TexturePaintExtension extends MarkupExtension {
  private BufferedImage image;
  /**
   * Sets where one copy of the image is placed; TexturePaint scales the image to this rectangle
   * and repeats it across the plane from there.
   */
  private RectD anchorRect;

  /**
   Creates a new instance of TexturePaintExtension
   */
  public TexturePaintExtension() {
  }

  /**
   Creates a new instance of TexturePaintExtension
   */
  public TexturePaintExtension(TexturePaint paint) {
    image = paint.getImage();
    Rectangle2D anchor = paint.getAnchorRect();
    anchorRect = new RectD(anchor.getX(), anchor.getY(), anchor.getWidth(), anchor.getHeight());
  }

  @Override
  public Object provideValue(ILookup serviceProvider) {
    return new TexturePaint(image, new Rectangle2D.Double(anchorRect.getX(), anchorRect.getY(), anchorRect.getWidth(), anchorRect.getHeight()));
  }

  public BufferedImage getImage() {
    return image;
  }

  public void setImage(BufferedImage image) {
    this.image = image;
  }

  public RectD getAnchorRect() {
    return anchorRect;
  }

  public void setAnchorRect(RectD anchorRect) {
    this.anchorRect = anchorRect;
  }
}
