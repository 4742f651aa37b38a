package com.syvoto.yfiles.markup.platform.java;

import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.wA;
import com.syvoto.yfiles.graphml.L;
import com.syvoto.yfiles.graphml.gA;
import com.syvoto.yfiles.utils.HA;
import com.syvoto.yfiles.utils.T;

import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * <code>TexturePaintExtension</code> is a platform specific extension to represent a AWT <code>TexturePaint</code>
 * instance inside GraphML.
 */
@Deprecated
@gA
@HA
@T(ă = true, Ă = true, ā = false)
public class TexturePaintExtension extends L {
  /**
   * Image and anchor rectangle are null until set. provideValue needs both; TexturePaint rejects a
   * null image.
   */
  private BufferedImage image;
  private RectD anchorRect;

  /**
   * Initializes a new instance.
   */
  public TexturePaintExtension() {
  }

  /**
   * Initializes a new instance from a given {@link TexturePaint}.
   */
  public TexturePaintExtension( TexturePaint paint ) {
    // The image is stored as the paint returns it, not copied.
    image = paint.getImage();
    Rectangle2D anchor = paint.getAnchorRect();
    // The anchor rectangle is stored as position and size, e.g. x=2, y=3, width=10, height=5.
    anchorRect = new RectD(anchor.getX(), anchor.getY(), anchor.getWidth(), anchor.getHeight());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object provideValue( wA context ) {
    // The rectangle is read back by the accessors ڊ, ڈ, ڛ and ڜ, in the same order as the RectD
    // constructor's arguments.
    return new TexturePaint(image, new Rectangle2D.Double(anchorRect.ڊ(), anchorRect.ڈ(), anchorRect.ڛ(), anchorRect.ڜ()));
  }

  /**
   * Gets the buffered image to use for texture.
   */
  public BufferedImage getImage() {
    return image;
  }

  /**
   * Sets the buffered image to use for texture.
   */
  public void setImage( BufferedImage image ) {
    this.image = image;
  }

  /**
   * Gets the rectangular area used to anchor and tile the buffered image.
   */
  public RectD getAnchorRect() {
    return anchorRect;
  }

  /**
   * Sets the rectangular area used to anchor and tile the buffered image.
   */
  public void setAnchorRect( RectD anchorRect ) {
    this.anchorRect = anchorRect;
  }
}
