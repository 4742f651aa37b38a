package B.A.B;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.net.URL;

import y.E.R;
import y.I.O;
import y.J.GC;
import y.J.U;
import y.J._A;
import y.J.wB;

/**
 * Background renderer that fills the background with a color and paints an
 * image according to one of several placement modes.
 */
public class Background implements _A{
  /**
   * Specifies that the image is stretched to fill the painted area.
   * The offset is not considered by this mode.
   */
  public static final byte MODE_ORIGIN = 0;

  /**
   * Specifies that the image is tiled and will fill the entire background. The
   * image will be tiled by slicing the background into cells which have the size
   * of the image. The cells are aligned to the offset.
   *
   * @see #getOffset
   * @see #setOffset
   */
  public static final byte MODE_TILE = 1;

  /**
   * Specifies a brick-like tiling. Similar to {@link #MODE_TILE}
   * but every other row is shifted by half the tile-width so reaching
   * a horizontal brick-like pattern.
   * The offset is not considered by this mode.
   */
  public static final byte MODE_BRICK = 2;

  /**
   * Specifies that the image to be centered in the background.
   * The image is not clipped. The outbounding instance
   * stays visible.
   * The offset is not considered by this mode.
   */
  public static final byte MODE_CENTER = 3;

  /**
   * Specifies that the image is positionned by an offset.
   * The image will be translated to the offset so if you want
   * it to be positioned at the origin you need to set
   * the offset(0,0).
   * This mode is the current default.
   *
   * A negative offset will translate the image away from the inner
   * background.
   */
  public static final byte MODE_OFFSET = 4;

  /**
   * Specifies the same behavior as {@link #MODE_OFFSET}
   * but ignores the transform and view of the render context,
   * so the image is positioned with respect to its original size.
   */
  public static final byte MODE_OFFSET_RAW = 5;

  /**
   * Specifies that the image will be scaled
   * for the maximum size that preserves its aspect ratio
   * and is centered in the background.
   * The offset is not considered by this mode.
   */
  public static final byte MODE_SCALE = 6;

  /**
   * Real image source.
   */
  private F source;

  private Color backgroundColor;

  private O offset;

  private byte mode;

  /**
   * Creates a new backgound with a default image source.
   * The default mode is {@link #MODE_OFFSET}.
   *
   * The default background color is set to Color.WHITE, so all
   * alpha information of the image will be painted on white.
   */
  public Background(){
    this(new F());
  }

  /**
   * Creates a new instance with an image source set to
   * url.
   *
   * @param url the image source
   */
  public Background(URL url){
    this(new F(url));
  }

  /**
   * Creates a new instance that uses the given image source.
   *
   * @param source the image source
   * @exception IllegalArgumentException for a null parameter.
   */
  public Background(F source){
    // The source is dereferenced on every paint, so null is refused here and in setSource.
    if(source == null){
      throw new IllegalArgumentException("null");
    }
    this.source = source;
    this.mode = MODE_OFFSET;
    this.backgroundColor = java.awt.Color.WHITE;
    this.offset = O.Ă;
  }

  /**
   * Sets a placement mode for the background. The mode must be
   * one of the following:
   * <ul>
   * <li>{@link #MODE_ORIGIN}</li>
   * <li>{@link #MODE_TILE}</li>
   * <li>{@link #MODE_BRICK}</li>
   * <li>{@link #MODE_CENTER}</li>
   * <li>{@link #MODE_OFFSET}</li>
   * <li>{@link #MODE_OFFSET_RAW}</li>
   * <li>{@link #MODE_SCALE}</li>
   * </ul>
   * The setting takes immenditley effect for any background
   * renderd in the future.
   *
   * @param mode one of the following values.
   * @exception IllegalArgumentException for unsupported modes.
   */
  public void setMode(byte mode){
    // Only the seven listed constants are stored. Anything else leaves the current mode unchanged.
    switch(mode){
    case MODE_ORIGIN:  case MODE_TILE:  case MODE_BRICK:  case MODE_CENTER:
    case MODE_OFFSET: case MODE_OFFSET_RAW: case MODE_SCALE:
      this.mode = mode;
      break;
    default:
      throw new IllegalArgumentException("Unsupported mode: " + mode);
    }
  }

  /**
   * Returns the current placement mode.
   * Initially the mode is set to MODE_OFFSET.
   *
   * @return the curent mode
   * @see #setMode(byte)
   */
  public byte getMode(){
    return mode;
  }

  public void setBackgroundColor(Color color){
    this.backgroundColor = color;
  }

  public Color getBackgroundColor() {
    return backgroundColor;
  }

  /**
   * Sets the offset of the {@link F} that is used when
   * {@link #MODE_OFFSET } or {@link #MODE_TILE} is set.
   * The offset defines the location of the backgound
   * image.
   *
   * @param offset  The offset itself
   * @exception IllegalArgumentException for a null offset.
   */
  public void setOffset(O offset){
    if(offset == null){
      throw new IllegalArgumentException("null");
    }
    this.offset = offset;
  }

  /**
   * Returns the offset of the {@link F} that will be used when
   * offset the mode is set.
   *
   * @return  The offset itself
   * @see #setOffset
   */
  public O getOffset(){
    return offset;
  }

  /**
   * Returns the URL that points to the source of the currently
   * managed image asset.
   *
   * @return the image source
   */
  public URL getUrl() {
    return source.getUrl();
  }

  /**
   * Sets the URL of the image that
   * gets painted as background.
   *
   * @param url the source for the image
   */
  public void setUrl(URL url){
    source.ą(url);
  }

  public F getSource() {
    return source;
  }

  /**
   * Sets the {@link F} instance that provides the image
   * asset for this background renderer.
   *
   * @param source the asset node
   * @exception IllegalArgumentException for a null parameter.
   */
  public void setSource(F source){
    if(source == null){
      throw new IllegalArgumentException("null");
    }
    this.source = source;
  }

  public void ā(Graphics2D gfx, int x, int y, int w, int h){
    java.awt.Color oldColor = gfx.getColor();
    AffineTransform oldTransform = gfx.getTransform();
    int clipx;
    int clipy;
    int clipw;
    int cliph;
    // use clip if setup othwise we'll fill out the entire widget
    Rectangle clip = gfx.getClipBounds();
    // A null clip means gfx is unclipped, so the fill covers only the given box. Otherwise the
    // fill covers the clip, even outside the box.
    if(clip != null){
      clipx = clip.x;
      clipy = clip.y;
      clipw = clip.width;
      cliph = clip.height;
    }else{
      clipx = x;
      clipy = y;
      clipw = w;
      cliph = h;
    }
    java.awt.Color color = getBackgroundColor();
    // A null colour skips the fill, so the area keeps whatever was painted before.
    if(color != null){
      gfx.setColor(color);
      gfx.fillRect(clipx, clipy, clipw, cliph);
    }
    // Draw the background images (does it have images?)
    F source = getSource();
    if (source.Ą()) {
      Placement pi = new Placement(source, x, y, w, h);
      // Take the transform and the view from the render context, if any.
      GC rc = wB.Ă(gfx);
      if(rc != null){
        pi.transform = rc.ă();
        pi.image = rc.getView();
      }
      // Paint the image according the specified mode.
      switch(getMode()){
      case MODE_ORIGIN:
        paintOrigin(gfx, pi);
        break;
      case MODE_TILE:
        paintTiled(gfx, pi);
        break;
      case MODE_BRICK:
        paintBrick(gfx, pi);
        break;
      case MODE_CENTER:
        paintCentered(gfx, pi);
        break;
      case MODE_OFFSET:
        paintOffset( gfx, pi );
        break;
      case MODE_OFFSET_RAW:
        // we need to reset this to get the image original size
        // and will position with respect to this image size !!!
        pi.transform = null;
        pi.image = null;
        paintOffset( gfx, pi );
        break;
      case MODE_SCALE:
        paintScaled( gfx, pi );
        break;
      default:
        // This is reachable only if mode holds a value setMode rejects. setMode and the
        // constructors never store one.
        R.ā((Object)
            ("Unknown background rendering mode: " + getMode()));
        break;
      }
    }
    // restore old GfxConfiguration.
    gfx.setTransform(oldTransform);
    gfx.setColor(oldColor);
  }

  /**
   * Renders the foreground image so it appears centered in its bouding box.
   * The image will not be clipped.
   *
   * @param gfx the graphics context for the pain session
   * @param pi the placement of the image that will be drawn
   */
  void paintCentered(Graphics2D gfx, Placement pi){
    if(!isPaintable(gfx, pi)){
      return;
    }
    // get the effective size of the image according to th document
    // width and height (not the instrict image size!!!)
    double w = pi.width;
    double h = pi.height;
    U image = pi.image;
    // Center the image in the painted area, or in the view if there is one.
    if (image == null) {
      int maxw = pi.w;
      int maxh = pi.h;
      // The image is not clipped. A source wider than the area gets a negative offset, for
      // instance width 300 in a 200 area starts 50 left of x.
      pi.draw(gfx, pi.x + (maxw-w)*0.5, pi.top + (maxh-h)*0.5, w, h);
    } else {
      int maxw = image.getWidth();
      int maxh = image.getHeight();
      pi.draw(gfx, (maxw-w)*0.5, (maxh-h)*0.5, w, h);
    }
  }

  /**
   * Renders the foreground image so it fills the painted area,
   * or the view if there is one.
   *
   * @param gfx the graphics context for the pain session
   * @param pi the placement of the image that will be drawn
   */
  void paintOrigin(Graphics2D gfx, Placement pi){
    // No size check here, unlike the other modes. A source without bounds is still stretched over
    // the whole area.
    applyTransform(gfx, pi);
    U image = pi.image;
    if (image == null) {
      int maxWidth = pi.w;
      int maxHeight = pi.h;
      pi.draw(gfx, pi.x, pi.top, maxWidth, maxHeight);
    } else {
      pi.draw(gfx, 0, 0, image.getWidth(), image.getHeight());
    }
  }

  /**
   * Scales the image to the maximum size that preserves its aspect ratio
   * and centers it.
   *
   * @param gfx the graphics context for the pain session
   * @param pi the placement of the image that will be drawn
   */
  void paintScaled(Graphics2D gfx, Placement pi){
    // Verify whether this symbols is paintable
    if(!isPaintable(gfx, pi)){
      return;
    }
    double swidth = pi.width;
    double sheight = pi.height;
    // We have no image at present. so we scale to the maximum size
    // of this widget
    U image = pi.image;
    if(image == null){
      int width = pi.w;
      int height = pi.h;
      // Example: a 200x100 area and a 50x50 source give min(4, 2) = 2, so a 100x100 image is drawn
      // 50 to the right and 0 down.
      double maxScale = Math.min((double)width/swidth, (double)height/sheight);
      double new_width = maxScale * pi.width;
      double new_height = maxScale * pi.height;
      double new_top = (height-new_height)*0.5;
      double new_x = pi.x + (width-new_width)*0.5;
      pi.draw(gfx, new_x, pi.top + new_top, new_width, new_height);
      return;
    }
    // there is an underlying image so lets fill it out
    int image_width = image.getWidth();
    int image_height = image.getHeight();
    double maxScale = Math.min((double)image_width/swidth, (double)image_height/sheight);
    double new_width = maxScale * pi.width;
    double new_height = maxScale * pi.height;
    double new_top = (image_height-new_height)*0.5;
    double new_x = (image_width-new_width)*0.5;
    pi.draw(gfx, new_x, new_top, new_width, new_height);
  }

  /**
   * Positions the image by applyin the user spezfied offset.
   *
   * @param gfx the graphics context for the pain session
   * @param pi the placement of the image that will be drawn
   */
  void paintOffset(Graphics2D gfx, Placement pi){
    // Verify whether this symbols is paintable
    if(!isPaintable(gfx, pi)){
      return;
    }
    double width = pi.width;
    double height = pi.height;
    O offset = getOffset();
    // The offset is used as given in the current coordinates. Negative values move the image up or
    // left of the origin.
    pi.draw(gfx, offset.ā, offset.Ą, width, height);
  }

  /**
   * Brick painting is based on tiled painting (see {@link #paintTiled}.
   * The only difference is that every other row is shifted
   * half a tiling width to the left and the offset is not used.
   *
   * @see #paintTiled
   * @param gfx Graphics context for the paint session
   * @param pi document to paint
   */
  void paintBrick(Graphics2D gfx, Placement pi){
    if(!isPaintable(gfx, pi)){
      return;
    }
    // get the effective size of the image according to th document
    // width and height (not the instrict image size!!!)
    int drawWidth = (int)Math.ceil(pi.width);
    int drawHeight = (int)Math.ceil(pi.height);
    int clipX;
    int clipY;
    int clipWidth;
    int clipHeight;
    Rectangle clip = gfx.getClipBounds();
    if(clip != null){
      clipX = clip.x;
      clipY = clip.y;
      clipWidth = clip.width;
      clipHeight = clip.height;
    }else{
      clipX = pi.x;
      clipY = pi.top;
      clipWidth = pi.w;
      clipHeight = pi.h;
    }
    int clipMaxX = clipX + clipWidth;
    int clipMaxY = clipY + clipHeight;
    // Now start to paint row by row and fill the enclosing rectangle
    // The second line is positionned half drawWidth to the left
    int minX = clipX;
    boolean isSubsequentRow = false;
    for(int row_y = clipY; row_y < clipMaxY; row_y += drawHeight){
      // odd rows are moved half a drawWidth to the left
      int x = minX;
      if(isSubsequentRow){
        // Integer division: a width of 5 shifts every second row by 2. Rows start at clipY, not at
        // an offset, so the pattern moves with the clip.
        x -= (drawWidth / 2);
      }
      for(; x < clipMaxX; x += drawWidth){
        pi.draw(gfx, x, row_y, drawWidth, drawHeight);
      }
      isSubsequentRow = !isSubsequentRow;
    }
  }

  /**
   * Renders an image into the paintable area and repeats the
   * image until the clip area (or, without a clip, the bounding box)
   * is filled completely. The tiles are aligned to the offset.
   *
   * @param gfx Graphics context for the paint session
   * @param pi document to paint
   */
  void paintTiled(Graphics2D gfx, Placement pi){
    if(!isPaintable(gfx, pi)){
      return;
    }
    // get the effective size of the image according to th document
    // width and height (not the instrict image size!!!)
    int drawWidth = (int)Math.ceil(pi.width);
    int drawHeight = (int)Math.ceil(pi.height);
    int clipX;
    int clipY;
    int clipWidth;
    int clipHeight;
    Rectangle clip = gfx.getClipBounds();
    if(clip != null){
      clipX = clip.x;
      clipY = clip.y;
      clipWidth = clip.width;
      clipHeight = clip.height;
    }else{
      clipX = pi.x;
      clipY = pi.top;
      clipWidth = pi.w;
      clipHeight = pi.h;
    }
    // ajust the first cell to paint so it matches
    // the offset.
    O offset = getOffset();
    // Math.rint rounds halves to the even integer, so an offset of 2.5 aligns the grid to 2 and
    // 3.5 aligns it to 4.
    int effectiveOffsetX = (int)Math.rint(offset.ā);
    int effectiveOffsetY = (int)Math.rint(offset.Ą);
    // Java's % keeps the sign of the left operand, so dx is negative when the clip starts before
    // the offset. The extra step back below then puts the first column at or left of clipX.
    // Example: offset 10, clipX 3, width 4 gives dx -3, minX 6 and then 2, which lines up with 10
    // and covers 3. For a positive dx it only adds one column outside the clip.
    int dx  = (- effectiveOffsetX + clipX) % drawWidth;
    int minX = clipX - dx;
    if(dx != 0) minX -= drawWidth;
    int dy = (- effectiveOffsetY + clipY) % drawHeight;
    int minY = clipY - dy;
    if(dy != 0) minY -= drawHeight;
    int clipMaxX = clipX + clipWidth;
    int clipMaxY = clipY + clipHeight;
    for(int y = minY; y < clipMaxY; y += drawHeight){
      for(int x = minX; x < clipMaxX; x += drawWidth){
        pi.draw(gfx, x, y, drawWidth, drawHeight);
      }
    }
  }

  private boolean isPaintable(Graphics2D gfx, Placement pi){
    // The negated comparisons also reject NaN sizes. A source with no bounds gets zero sizes from
    // Placement and ends here, so every mode except MODE_ORIGIN draws nothing for it.
    if(!(pi.width > 0) || !(pi.height > 0)){
      return false;
    }
    // This changes the graphics transform as a side effect. The caller ā restores it after
    // painting, and no transform is applied when nothing is drawn.
    applyTransform(gfx, pi);
    return true;
  }

  private void applyTransform(Graphics2D gfx, Placement pi){
    AffineTransform transform = pi.transform;
    if(transform == null){
      U image = pi.image;
      if(image != null){
        // Without a context transform, the view's root point and the factor Ŗ set up the
        // coordinate system. Example: a factor of 2 scales drawing by 0.5.
        Point2D root = image.ŏ();
        gfx.translate(root.getX(), root.getY());
        double scale = 1.0/image.getZoom();
        gfx.scale(scale, scale);
      }
    } else {
      // This replaces the whole transform of gfx rather than concatenating it, so any translation
      // already set on gfx is dropped.
      gfx.setTransform(transform);
    }
  }

  private final static class Placement{
    final F source;

    final double width;

    final double height;

    final int x;

    final int top;

    final int w;

    final int h;

    /**
     * Set after construction from the render context. MODE_OFFSET_RAW sets it back to null, so it
     * is not final.
     */
    U image;

    AffineTransform transform;

    Placement(F source, int x, int top, int w, int h){
      this.source = source;
      // A null bounds rectangle gives zero sizes, which the paint modes treat as nothing to draw.
      Rectangle2D symbol =  source.Ċ();
      if(symbol == null){
        width = 0;
        height = 0;
      }else{
        width = symbol.getWidth();
        height = symbol.getHeight();
      }
      this.x = x;
      this.top = top;
      this.w = w;
      this.h = h;
    }

    void draw(Graphics2D grx, double x, double y, double w, double h){
      source.ā(grx, x, y, w, h);
    }
  }
}
