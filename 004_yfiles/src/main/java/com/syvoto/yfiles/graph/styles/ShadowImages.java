package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.utils.ImageSupport;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisual;
import com.syvoto.yfiles.view.VisualGroup;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Map;

/**
 * Stores and renders BufferedImages for the parts of a shadow that are used to shade a rectangle or rectangle-like shape.
 * 
 * To render a shadow for an arbitrary rectangle, this class contains the images that are required for the 9-patch method.
 * It also contains additional images for small and flat rectangles (one or both dimensions small).
 */
class ShadowImages {
  /**
   * The color for the shadow images.
   */
  final static Color SHADOW_COLOR = new Color(0, 0, 0, 92);
  
  /**
   * The offset for the shadow images. This specifies the lower right offset of the corresponding shape relative to the shadow rectangle.
   */
  final static int SHADOW_OFFSET = 3;

  /**
   * The padding constant for the shadow images.
   */
  final static int SHADOW_PADDING = SHADOW_OFFSET;
  
  /**
   * The blur size for the shadow images.
   */
  final static int BLUR_SIZE = 9;

  /**
   * The sigma parameter (standard deviation) for the shadow images.
   */
  final static int BLUR_SIGMA = BLUR_SIZE / 4;

  /**
   * The corner radius the shadow images are rendered with.
   */
  private int size;

  private Image topLeftImage;
  private Image topEdgeImage;
  private Image topRightImage;
  private Image leftEdgeImage;
  private Image rightEdgeImage;
  private Image bottomLeftImage;
  private Image bottomEdgeImage;
  private Image centerImage;
  private Image bottomRightImage;

  // combinations for flat rectangles
  private Image leftColumnImage;
  private Image centerColumnImage;
  private Image rightColumnImage;
  private Image topRowImage;
  private Image centerRowImage;
  private Image bottomRowImage;

  private Image fullImage;

  /**
   * Creates all possible images that are needed for the shadow.
   * @param size The corner radius of the shadow images.
   */
  public ShadowImages(int size) {
    this.size = size;
    createImages();
  }

  public int getSize() {
    return size;
  }

  /**
   * Only the field changes. The images keep the radius they were created with, while matchesSize
   * compares against the new value.
   */
  public void setSize(int size) {
    this.size = size;
  }

  /**
   * Returns whether the given size rounds to the size of these images.
   */
  public boolean matchesSize(double size) {
    // Math.round rounds halves up, so 3.5 matches 4.
    return getSize() == (int) Math.round(size);
  }

  private void createImages() {
    // This tile size must match imageWidth 32 and blurWidth 16 in buildVisual. The full image is
    // 96x96 with the shape filled at (16, 16), 64x64, so every corner tile holds 16 pixels of blur
    // margin and 16 of the shape.
    int blurred = 32;

    BufferedImage full = createBlurredImage(blurred * 3, blurred * 3);

    topLeftImage = full.getSubimage(0, 0, blurred, blurred);
    topRightImage = full.getSubimage(2 * blurred, 0, blurred, blurred);
    topEdgeImage = full.getSubimage(blurred, 0, blurred, blurred);
    leftEdgeImage = full.getSubimage(0, blurred, blurred, blurred);
    rightEdgeImage = full.getSubimage(2 * blurred, blurred, blurred, blurred);
    bottomLeftImage = full.getSubimage(0, 2 * blurred, blurred, blurred);
    bottomEdgeImage = full.getSubimage(blurred, 2 * blurred, blurred, blurred);
    centerImage = full.getSubimage(blurred, blurred, blurred, blurred);
    bottomRightImage = full.getSubimage(2 * blurred, 2 * blurred, blurred, blurred);

    // This image is 64 wide and 96 high, cut into three 64x32 rows. It is used when the layout
    // width is at most 32.
    BufferedImage hflattened = createBlurredImage(blurred * 2, blurred * 3);
    topRowImage = hflattened.getSubimage(0, 0, blurred * 2, blurred);
    centerRowImage = hflattened.getSubimage(0, blurred, blurred * 2, blurred);
    bottomRowImage = hflattened.getSubimage(0, 2 * blurred, blurred * 2, blurred);

    // This image is 96 wide and 64 high, cut into three 32x64 columns. It is used when the layout
    // height is at most 32.
    BufferedImage vflattened = createBlurredImage(blurred * 3, blurred * 2);
    leftColumnImage = vflattened.getSubimage(0, 0, blurred, blurred * 2);
    centerColumnImage = vflattened.getSubimage(blurred, 0, blurred, blurred * 2);
    rightColumnImage = vflattened.getSubimage(2 * blurred, 0, blurred, blurred * 2);

    fullImage = createBlurredImage(blurred * 2, blurred * 2);
  }

  private BufferedImage createBlurredImage(int width, int height) {
    BufferedImage image = ImageSupport.createBufferedImage(width, height, true);
    Graphics2D graphics = (Graphics2D) image.getGraphics();
    try {
      graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      graphics.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

      graphics.setColor(SHADOW_COLOR);
      // The 16-pixel inset on each side leaves room for the blur, and the arc diameter is twice
      // the corner radius. All images are at least 64 pixels, so the filled size stays positive.
      graphics.fillRoundRect(16, 16, width - 32, height - 32, size * 2, size * 2);
    } finally {
      graphics.dispose();
    }
    // The blur runs after the graphics is disposed. BLUR_SIGMA is integer division, 9 / 4 = 2.
    ImageSupport.gaussianBlur(image, BLUR_SIGMA, BLUR_SIZE);
    return image;
  }

  /**
   * Creates the shadow visual for a rectangle of the given size.
   * 
   * @param layoutWidth The width of the rectangle
   * @param layoutHeight The height of the rectangle
   * @return A visual that renders the shadow images via the 9-Patch Rendering method
   */
  public IVisual createVisual(double layoutWidth, double layoutHeight) {
    return buildVisual(new VisualGroup(), layoutWidth, layoutHeight);
  }

  /**
   * Appends the shadow visuals for a rectangle of the given size to the given group.
   * 
   * @param group The group to append this visual to
   * @param layoutWidth The width of the rectangle
   * @param layoutHeight The height of the rectangle
   * @return The group that was passed-in
   */
  private IVisual buildVisual(VisualGroup group, double layoutWidth, double layoutHeight) {
    boolean b = ShapeNodeStyle.z;
    // A zero width or height returns the empty group.
    if (layoutWidth == 0 || layoutHeight == 0) {
      return group;
    }
    final int imageWidth = 32;
    final int blurWidth = (imageWidth / 2);

    // With both sides at most 32, the 64-pixel full image is scaled by the layout factor. A 16x16
    // layout gives scale 0.5 and translation 3 - 8 = -5, so the shadow spans -5 to 27: the shifted
    // layout plus 8 pixels of blur on each side.
    if (layoutWidth <= imageWidth) {
      if (layoutHeight <= imageWidth) { // both small: render the full shadow image with scaling
        double xFactor = layoutWidth / imageWidth;
        double yFactor = layoutHeight / imageWidth;
        // width and height are used 2x here, once for layout and once for natural graphics size
        AffineTransform transform = new AffineTransform(
            2 * imageWidth * xFactor / 64.0, 0, 0, 2 * imageWidth * yFactor / 64.0, SHADOW_OFFSET - blurWidth * xFactor, SHADOW_OFFSET - blurWidth * yFactor);
        group.add(new BilinearImageVisual(fullImage, transform));
        if (!b) {
          return group;
        }
      }

      // only small width: render horizontally flat shadow with scaling
      double xFactor = layoutWidth / imageWidth;
      // width and height are used 2x here, once for layout and once for natural graphics size
      AffineTransform transform = new AffineTransform(
          2 * imageWidth * xFactor / 64.0, 0, 0, 1, SHADOW_OFFSET - blurWidth * xFactor, SHADOW_OFFSET - blurWidth);
      group.add(new BilinearImageVisual(topRowImage, transform));

      // The center row is stretched by (h - 32) / 32 to fill the gap between the top and bottom
      // rows. Height 96 gives 2, so the tile spans offset + 16 to offset + 80, where the bottom
      // row starts.
      transform = new AffineTransform(
          2 * imageWidth * xFactor / 64.0, 0, 0, ((layoutHeight - imageWidth) / imageWidth), SHADOW_OFFSET - blurWidth * xFactor, SHADOW_OFFSET + blurWidth);
      group.add(new BilinearImageVisual(centerRowImage, transform));

      transform = new AffineTransform(
          2 * imageWidth * xFactor / 64.0, 0, 0, 1, SHADOW_OFFSET - blurWidth * xFactor, SHADOW_OFFSET + layoutHeight - blurWidth);
      group.add(new BilinearImageVisual(bottomRowImage, transform));

      if (!b) {
        return group;
      }
    }

    if (layoutHeight <= imageWidth) { // only small height: render verticaly flat shadow with scaling
      double yFactor = layoutHeight / imageWidth;

      // width and height are used 2x here, once for layout and once for natural graphics size
      AffineTransform transform = new AffineTransform(
          1, 0, 0, 2 * imageWidth * yFactor / 64.0, SHADOW_OFFSET - blurWidth, SHADOW_OFFSET - blurWidth * yFactor);
      group.add(new BilinearImageVisual(leftColumnImage, transform));

      transform = new AffineTransform(
          (layoutWidth - imageWidth) / imageWidth, 0, 0, 2 * imageWidth * yFactor / 64.0, SHADOW_OFFSET + blurWidth, SHADOW_OFFSET - blurWidth * yFactor);
      group.add(new BilinearImageVisual(centerColumnImage, transform));

      transform = new AffineTransform(
          1, 0, 0, 2 * imageWidth * yFactor / 64.0, SHADOW_OFFSET + layoutWidth - blurWidth, SHADOW_OFFSET - blurWidth * yFactor);
      group.add(new BilinearImageVisual(rightColumnImage, transform));

      if (!b) {
        return group;
      }
    }

    // no special case -> render the standard 9 patches
    // 1. the corners (no scaling)
    AffineTransform transform = new AffineTransform(
        1.0f, 0.0f, 0.0f, 1.0f, SHADOW_OFFSET - blurWidth, SHADOW_OFFSET - blurWidth); // no scale, translate to top left
    group.add(new BilinearImageVisual(topLeftImage, transform));

    transform = new AffineTransform(
        1, 0, 0, 1, SHADOW_OFFSET + layoutWidth - blurWidth, SHADOW_OFFSET - blurWidth); // no scale, translate to top right
    group.add(new BilinearImageVisual(topRightImage, transform));

    transform = new AffineTransform(
        1, 0, 0, 1, SHADOW_OFFSET - blurWidth, SHADOW_OFFSET + layoutHeight - blurWidth); // no scale, translate to bottom left
    group.add(new BilinearImageVisual(bottomLeftImage, transform));

    transform = new AffineTransform(
        1, 0, 0, 1, SHADOW_OFFSET + layoutWidth - blurWidth, SHADOW_OFFSET + layoutHeight - blurWidth); // no scale, translate to bottom right
    group.add(new BilinearImageVisual(bottomRightImage, transform));

    // 2. the top and bottom edge
    double widthToScale = layoutWidth - imageWidth;
    if (widthToScale > 0) {
      double xFactor = widthToScale / imageWidth;
      transform = new AffineTransform(xFactor, 0, 0, 1.0, SHADOW_OFFSET + blurWidth, SHADOW_OFFSET - blurWidth);
      group.add(new BilinearImageVisual(topEdgeImage, transform));
      transform = new AffineTransform(xFactor, 0, 0, 1.0, SHADOW_OFFSET + blurWidth, SHADOW_OFFSET + layoutHeight - blurWidth);
      group.add(new BilinearImageVisual(bottomEdgeImage, transform));
    }

    // 3. the left and right edge
    double heightToScale = layoutHeight - imageWidth;
    if (heightToScale > 0) {
      double yFactor = heightToScale / imageWidth;
      transform = new AffineTransform(1.0, 0.0, 0.0, yFactor, SHADOW_OFFSET - blurWidth, SHADOW_OFFSET + blurWidth);
      group.add(new BilinearImageVisual(leftEdgeImage, transform));
      transform = new AffineTransform(1.0, 0.0, 0.0, yFactor, SHADOW_OFFSET + layoutWidth - blurWidth, SHADOW_OFFSET + blurWidth);
      group.add(new BilinearImageVisual(rightEdgeImage, transform));
    }

    // 4. the inner part
    if (widthToScale > 0 && heightToScale > 0) {
      transform = new AffineTransform(widthToScale / imageWidth, 0.0, 0.0, heightToScale / imageWidth, SHADOW_OFFSET + blurWidth, SHADOW_OFFSET + blurWidth);
      group.add(new BilinearImageVisual(centerImage, transform));
    }

    return group;
  }

  /**
   * Renders a cached image with the bilinear interpolation hint.
   */
  private static class BilinearImageVisual implements IVisual {

    private final Image image;
    private final AffineTransform transform;

    private BilinearImageVisual(Image image, AffineTransform transform) {
      this.image = image;
      this.transform = transform;
    }

    @Override
    public void paint(IRenderContext context, Graphics2D graphics) {
      boolean b = ShapeNodeStyle.z;
      final RenderingHints.Key interpolationKey = RenderingHints.KEY_INTERPOLATION;
      // save the old value
      final Object oldHint = graphics.getRenderingHint(interpolationKey);
      try {
        // set bilinear interpolation
        graphics.setRenderingHint(interpolationKey, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

        // draw the image with its transform
        graphics.drawImage(image, transform, null);
      } finally {
        // A missing hint is restored by removing the key from a copy of all hints and setting that
        // copy.
        if (oldHint == null) {
          RenderingHints renderingHints = new RenderingHints((Map) graphics.getRenderingHints());
          renderingHints.remove(interpolationKey);
          graphics.setRenderingHints(renderingHints);
          if (b) {
            graphics.setRenderingHint(interpolationKey, oldHint);
          }
        } else {
          // reset the old value
          graphics.setRenderingHint(interpolationKey, oldHint);
        }
      }
    }
  }

}
