package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.view.input.DefaultStripeInputVisualizationHelper;
import com.syvoto.yfiles.view.input.HandleInputMode;
import com.syvoto.yfiles.view.input.LassoSelectionInputMode;
import com.syvoto.yfiles.view.input.MarqueeSelectionInputMode;
import com.syvoto.yfiles.view.input.OverviewInputMode;
import com.syvoto.yfiles.view.input.SnapLine;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;
import javax.swing.KeyStroke;

/**
 * Provides default resources for styling the graph view.
 */
@SuppressWarnings("deprecation")
@Deprecated
@com.syvoto.yfiles.utils.Internal
public final class DefaultResources {
  //Map from template keys (Z) to the default templates and values.
  private static Map<Object, Object> templateCache;

  //Provides access to the default values (taken from resources)
  private static final Map<String, String> resources = new HashMap<String, String>();

  /**
   * One parser shared by every call of parseKeyStrokes; each stroke entry is handed to it as a
   * single "stroke,display" string.
   */
  private static final KeyStrokeParser keyStrokeParser = new KeyStrokeParser();

  /**
   * Provides dynamically generated or predefined templates.
   */
  @Deprecated
  @com.syvoto.yfiles.utils.Internal
  public static final Map<Object, Object> templates() {
    // The map is built only while the field is still null. Later calls return the same HashMap
    // instance, so entries a caller adds or replaces are seen by every later caller.
    if (templateCache == null) {
      templateCache = new HashMap<Object, Object>();

      //add all handle visual templates
      {
        Z key;
        // Each handle key is stored with an E that keeps the key and picks shape and colors only
        // when a visual is requested. There are four variants of seven handle kinds, which makes
        // 28 keys, plus the generic key added at the end of this block.
        key = HandleInputMode.HANDLE_DRAWING_DEFAULT_KEY;
        templateCache.put(key, new E(key));
        key = HandleInputMode.HANDLE_DRAWING_MOVE_KEY;
        templateCache.put(key, new E(key));
        key = HandleInputMode.HANDLE_DRAWING_RESIZE_KEY;
        templateCache.put(key, new E(key));
        key = HandleInputMode.HANDLE_DRAWING_ROTATE_KEY;
        templateCache.put(key, new E(key));
        key = HandleInputMode.HANDLE_DRAWING_SHEAR_KEY;
        templateCache.put(key, new E(key));
        key = HandleInputMode.HANDLE_DRAWING_WARP_KEY;
        templateCache.put(key, new E(key));
        key = HandleInputMode.HANDLE_DRAWING_INVISIBLE_KEY;
        templateCache.put(key, new E(key));

        // In E, variant 2 swaps the default colors: white fill and black pen instead of black fill
        // and white pen.
        key = HandleInputMode.HANDLE_DRAWING_DEFAULT_VARIANT2_KEY;
        templateCache.put(key, new E(key));
        key = HandleInputMode.HANDLE_DRAWING_MOVE_VARIANT2_KEY;
        templateCache.put(key, new E(key));
        key = HandleInputMode.HANDLE_DRAWING_RESIZE_VARIANT2_KEY;
        templateCache.put(key, new E(key));
        key = HandleInputMode.HANDLE_DRAWING_ROTATE_VARIANT2_KEY;
        templateCache.put(key, new E(key));
        key = HandleInputMode.HANDLE_DRAWING_SHEAR_VARIANT2_KEY;
        templateCache.put(key, new E(key));
        key = HandleInputMode.HANDLE_DRAWING_WARP_VARIANT2_KEY;
        templateCache.put(key, new E(key));
        key = HandleInputMode.HANDLE_DRAWING_INVISIBLE_VARIANT2_KEY;
        templateCache.put(key, new E(key));

        // In E, variant 3 uses a dark gray fill with a light gray pen, and variant 4 below uses
        // light gray with dark gray.
        key = HandleInputMode.HANDLE_DRAWING_DEFAULT_VARIANT3_KEY;
        templateCache.put(key, new E(key));
        key = HandleInputMode.HANDLE_DRAWING_MOVE_VARIANT3_KEY;
        templateCache.put(key, new E(key));
        key = HandleInputMode.HANDLE_DRAWING_RESIZE_VARIANT3_KEY;
        templateCache.put(key, new E(key));
        key = HandleInputMode.HANDLE_DRAWING_ROTATE_VARIANT3_KEY;
        templateCache.put(key, new E(key));
        key = HandleInputMode.HANDLE_DRAWING_SHEAR_VARIANT3_KEY;
        templateCache.put(key, new E(key));
        key = HandleInputMode.HANDLE_DRAWING_WARP_VARIANT3_KEY;
        templateCache.put(key, new E(key));
        key = HandleInputMode.HANDLE_DRAWING_INVISIBLE_VARIANT3_KEY;
        templateCache.put(key, new E(key));

        key = HandleInputMode.HANDLE_DRAWING_DEFAULT_VARIANT4_KEY;
        templateCache.put(key, new E(key));
        key = HandleInputMode.HANDLE_DRAWING_MOVE_VARIANT4_KEY;
        templateCache.put(key, new E(key));
        key = HandleInputMode.HANDLE_DRAWING_RESIZE_VARIANT4_KEY;
        templateCache.put(key, new E(key));
        key = HandleInputMode.HANDLE_DRAWING_ROTATE_VARIANT4_KEY;
        templateCache.put(key, new E(key));
        key = HandleInputMode.HANDLE_DRAWING_SHEAR_VARIANT4_KEY;
        templateCache.put(key, new E(key));
        key = HandleInputMode.HANDLE_DRAWING_WARP_VARIANT4_KEY;
        templateCache.put(key, new E(key));
        key = HandleInputMode.HANDLE_DRAWING_INVISIBLE_VARIANT4_KEY;
        templateCache.put(key, new E(key));

        // A generic key built from the class and a name; E draws it exactly like the default
        // square handle.
        key = new Z(HandleInputMode.class, "Drawing");
        templateCache.put(key, new E(key));
      }

      //add all rectangle indicator templates
      {
        Z key;
        // Every key in this block goes through createDefaultTemplate, which needs a matching
        // branch. A key without one throws IllegalArgumentException, and the exception propagates
        // out of templates().
        key = MarqueeSelectionInputMode.MARQUEE_RECTANGLE_TEMPLATE_KEY;
        templateCache.put(key, createDefaultTemplate(key));

        key = OrientedRectangleIndicatorInstaller.HIGHLIGHT_TEMPLATE_KEY;
        templateCache.put(key, createDefaultTemplate(key));

        key = OrientedRectangleIndicatorInstaller.SELECTION_TEMPLATE_KEY;
        templateCache.put(key, createDefaultTemplate(key));

        key = OrientedRectangleIndicatorInstaller.FOCUS_TEMPLATE_KEY;
        templateCache.put(key, createDefaultTemplate(key));

        key = RectangleIndicatorInstaller.HIGHLIGHT_TEMPLATE_KEY;
        templateCache.put(key, createDefaultTemplate(key));

        key = RectangleIndicatorInstaller.SELECTION_TEMPLATE_KEY;
        templateCache.put(key, createDefaultTemplate(key));

        key = RectangleIndicatorInstaller.FOCUS_TEMPLATE_KEY;
        templateCache.put(key, createDefaultTemplate(key));

        // These two keys are built from plain strings. createDefaultTemplate recognizes them by
        // comparing the same literal with key.ā() rather than with equals, so both literals must
        // stay identical.
        key = new Z("LabelPositionHandler.CandidateTemplate");
        templateCache.put(key, createDefaultTemplate(key));

        key = new Z("LabelPositionHandler.HighlightTemplate");
        templateCache.put(key, createDefaultTemplate(key));

        key = OverviewInputMode.VIEWPORT_TEMPLATE_KEY;
        templateCache.put(key, createDefaultTemplate(key));
      }


      //add all snap line templates
      {
        Z key;

        // The pen is stored as a plain value. H and D_2 do not read it from this map: they look up
        // SNAP_LINE_PEN_KEY in the canvas component's client properties and fall back to black.
        key = SnapLine.SNAP_LINE_PEN_KEY;
        templateCache.put(key, Pen.getLightGray());

        key = SnapLine.SNAP_LINE_EQUAL_WIDTH_KEY;
        // D_2 keeps its key and uses it when painting to choose a horizontal or a vertical
        // measurement.
        templateCache.put(key, new D_2(key));

        key = SnapLine.SNAP_LINE_EQUAL_HEIGHT_KEY;
        templateCache.put(key, new D_2(key));

        key = SnapLine.SNAP_TO_GRID_KEY;
        // H needs no key, since the grid marker it draws is the same for every call.
        templateCache.put(key, new H());
      }

      //add all stripe templates
      {
        Z key;

        // The drop target key gets a B_2 corner or frame painter. The other three stripe keys get
        // the builder filled with a pen and a fill.
        key = DefaultStripeInputVisualizationHelper.DROP_TARGET_STRIPE_TEMPLATE_KEY;
        templateCache.put(key, createDefaultTemplate(key));

        key = DefaultStripeInputVisualizationHelper.RESIZE_STRIPE_TEMPLATE_KEY;
        templateCache.put(key, createDefaultTemplate(key));

        key = DefaultStripeInputVisualizationHelper.SELECTED_STRIPE_TEMPLATE_KEY;
        templateCache.put(key, createDefaultTemplate(key));

        key = DefaultStripeInputVisualizationHelper.DRAG_SOURCE_STRIPE_TEMPLATE_KEY;
        templateCache.put(key, createDefaultTemplate(key));
      }
      
      //add all bend templates
      {
        Z key =new Z("DefaultBendDrawing");
        I template = new I(key);
        templateCache.put(key,template);
      }

      //add all port candidate templates
      {
        Z key;
        key = DefaultPortCandidateDescriptor.CANDIDATE_DRAWING_VALID_FOCUSED_KEY;
        // F works out its valid and focused flags in its constructor, so an unrecognized key would
        // fail here, while the cache is being built.
        templateCache.put(key, new F(key));
        key = DefaultPortCandidateDescriptor.CANDIDATE_DRAWING_VALID_NON_FOCUSED_KEY;
        templateCache.put(key, new F(key));
        key = DefaultPortCandidateDescriptor.CANDIDATE_DRAWING_INVALID_FOCUSED_KEY;
        templateCache.put(key, new F(key));
        key = DefaultPortCandidateDescriptor.CANDIDATE_DRAWING_INVALID_NON_FOCUSED_KEY;
        templateCache.put(key, new F(key));
        key = new Z(DefaultPortCandidateDescriptor.class, "CandidateDrawing");
        templateCache.put(key, new F(key));
      }

      //add all lasso templates
      {
        Z key;

        key = LassoSelectionInputMode.LASSO_FILL_KEY;
        // Light blue with alpha 62 of 255. It is the same fill the marquee rectangle uses in
        // createDefaultTemplate.
        templateCache.put(key, new Color(0x99, 0xcc, 0xff, 62));
        key = LassoSelectionInputMode.LASSO_PEN_KEY;
        Pen lassoPen = new Pen(new Color(0x33, 0x99, 0xff, 0xff));
        lassoPen.setLineJoin(1);
        templateCache.put(key, lassoPen);

        key = LassoSelectionInputMode.FINISH_REGION_TEMPLATE_KEY;
        // The finish region itself uses the shared G, which draws nothing. Its highlight is a C_2
        // that draws a filled and outlined ellipse.
        templateCache.put(key, G.INSTANCE);
        key = LassoSelectionInputMode.FINISH_REGION_HIGHLIGHT_TEMPLATE_KEY;
        templateCache.put(key, new C_2());
      }
    }
    return templateCache;
  }

  /**
   * Returns a string from the defaults bundle for the given key.
   * @param key the key
   * @return the text for the given key
   */
  @Deprecated
  @com.syvoto.yfiles.utils.Internal
  public static final String getResource( final String key ) {
    // Falls back in three steps: the key's own entry, then the "Unavailable" entry, then the key
    // followed by " (Unavailable)". With no entry for "Foo" and no "Unavailable" entry, the result
    // is "Foo (Unavailable)", so the method never returns null.
    ensureResources();
    String resource = resources.get(key);
    if (resource == null) {
      resource = resources.get("Unavailable");
      if (resource == null) {
        resource = key + " (Unavailable)";
      }
    }
    return resource;
  }

  /**
   * Returns a formatted string from the defaults bundle for the
   * given key.
   * @param key the key
   * @param replacements the replacements
   * @return the text for the given key
   */
  static final String formatResource(final String key, final Object[] replacements) {
    // Uses the same three-step fallback as getResource, so a missing key still yields text that
    // can be formatted.
    ensureResources();
    String resource = resources.get(key);
    if (resource == null) {
      resource = resources.get("Unavailable");
      if (resource == null) {
        resource = key + " (Unavailable)";
      }
    }
    // The text goes through KA.ā with the default locale only when there is at least one
    // replacement. A null or empty array returns the looked-up text unchanged, with any
    // placeholders left as written.
    if (replacements != null && replacements.length > 0) {
      resource = com.syvoto.yfiles.utils.KA.ā(Locale.getDefault(), resource, replacements);
    }
    return resource;
  }

  /**
   * Returns the key strokes defined in the resources for the given parameter name.
   * The strokes are read from the resource key <code>locParameterName + "Key"</code>, the display
   * strings from <code>locParameterName + "KeyDisplayString"</code>.
   * @param locParameterName the resource key
   * @return the key strokes, or <code>null</code> if there are none
   */
  @Deprecated
  @Nullable
  @com.syvoto.yfiles.utils.Internal
  public static final List<KeyStroke> getKeyStrokes( final String locParameterName ) {
    // The two resource keys differ only in their suffix. For example, "Copy" reads "CopyKey" for
    // the strokes and "CopyKeyDisplayString" for their display texts.
    final String paramName = locParameterName + "Key";
    final String displayName = locParameterName + "KeyDisplayString";
    return parseKeyStrokes(paramName, displayName);
  }

  @Nullable
  private static List<KeyStroke> parseKeyStrokes( final String paramName, final String displayName ) {
    // Returns null rather than an empty list in two cases: KA.Ă holds for the stroke string, or
    // none of its entries yields a KeyStroke.
    ensureResources();
    final String paramString = resources.get(paramName);
    if (com.syvoto.yfiles.utils.KA.Ă(paramString)) {
      return null;
    }
    String displayParamString = resources.get(displayName);

    //if no display parameter is defined create one.
    if (com.syvoto.yfiles.utils.KA.Ă(displayParamString)) {
      // A missing display entry is replaced so that the pairing loop below still has a display
      // array to index.
      displayParamString = "";
    }

    Object key;
    final List<KeyStroke> strokes = new ArrayList<KeyStroke>();
    // Both strings are passed to KA.ā with ';', and the two resulting arrays are paired by index
    // in the loop.
    final String[] parameters = com.syvoto.yfiles.utils.KA.ā(paramString, ';');
    final String[] displays = com.syvoto.yfiles.utils.KA.ā(displayParamString, ';');
    for (int i = 0; i < parameters.length; i++) {
      String parameter = parameters[i];
      // When there are fewer display entries than strokes, the last display entry is reused. For
      // example, with three strokes and one display entry, min(0, i) is 0 for i = 0, 1 and 2, so
      // all three strokes get the first display text.
      String display = displays[Math.min(displays.length - 1, i)];
      try {
        // Stroke and display text are joined with a comma. An UnsupportedOperationException skips
        // only this entry, and any result that is not a KeyStroke is dropped just below.
        key = keyStrokeParser.parse(parameter + "," + display);
      } catch (UnsupportedOperationException e) {
        continue;
      }
      final KeyStroke keyStroke = key instanceof KeyStroke ? (KeyStroke) key : null;
      if (keyStroke != null) {
        strokes.add(keyStroke);
      }
    }
    return strokes.size() > 0 ? strokes : null;
  }

  /**
   * Two keys return a B_2 painter directly. Every other recognized key calls builder.ā twice,
   * first with a frozen Pen and then with a Color, and the builder is returned. Any unrecognized
   * key throws IllegalArgumentException.
   */
  private static HB createDefaultTemplate(final Z key) {
    // Alpha 0, so filling with this color leaves the area under the outline unchanged.
    final Color transparent = new Color(0, 0, 0, 0);
    U builder = new U();

    if (OrientedRectangleIndicatorInstaller.HIGHLIGHT_TEMPLATE_KEY.equals(key)) {
      final Pen pen = Pen.getBlack().cloneCurrentValue();
      pen.setThickness(4);
      pen.freeze();
      builder.ā(pen);
      builder.ā(new Color(196, 196, 196, 64));
    } else if (OrientedRectangleIndicatorInstaller.SELECTION_TEMPLATE_KEY.equals(key)) {
      final Pen pen = Pen.getLightGray().cloneCurrentValue();
      pen.setThickness(3);
      pen.freeze();
      builder.ā(pen);
      builder.ā(transparent);
    } else if (OrientedRectangleIndicatorInstaller.FOCUS_TEMPLATE_KEY.equals(key)) {
      final Pen pen = Pen.getBlack().cloneCurrentValue();
      pen.setThickness(4);
      pen.setDashStyle(DashStyle.getDash());
      pen.freeze();
      builder.ā(pen);
      builder.ā(transparent);
    } else if (RectangleIndicatorInstaller.HIGHLIGHT_TEMPLATE_KEY.equals(key)) {
      // A new B_2 is created on each call. B_2 keeps pen and fill in fields that its painting
      // overwrites, so each key gets its own instance.
      return new B_2();
    } else if (RectangleIndicatorInstaller.SELECTION_TEMPLATE_KEY.equals(key)) {
      // A_2.PAINT is the 2x2 checker texture, so this 4-wide outline alternates black and white
      // pixels instead of using one color.
      Pen pen = new Pen(A_2.PAINT, 4);
      pen.freeze();
      builder.ā(pen);
      builder.ā(transparent);
    } else if (RectangleIndicatorInstaller.FOCUS_TEMPLATE_KEY.equals(key)) {
      final Pen pen = Pen.getBlack().cloneCurrentValue();
      pen.setThickness(1);
      pen.setDashStyle(DashStyle.getDash());
      pen.freeze();
      builder.ā(pen);
      builder.ā(transparent);
    } else if (MarqueeSelectionInputMode.MARQUEE_RECTANGLE_TEMPLATE_KEY.equals(key)) {
      Pen pen = new Pen(new Color(0x33, 0x99, 0xff, 0xff));
      pen.freeze();
      builder.ā(pen);
      builder.ā(new Color(0x99, 0xcc, 0xff, 62));
    } else if (OverviewInputMode.VIEWPORT_TEMPLATE_KEY.equals(key)) {
      // The viewport outline is a faint blue at alpha 64, and the fill is a dark gray at alpha 30,
      // so the overview stays readable underneath.
      Pen pen = new Pen(new Color(160, 160, 255, 64), 1.0);
      pen.freeze();
      builder.ā(pen);
      builder.ā(new Color(30, 30, 30, 30));
    } else if ("LabelPositionHandler.CandidateTemplate".equals(key.ā())) {
      final Pen pen = Pen.getLightGray().cloneCurrentValue();
      pen.setThickness(4);
      pen.freeze();
      builder.ā(pen);
      builder.ā(transparent);
    } else if ("LabelPositionHandler.HighlightTemplate".equals(key.ā())) {
      final Pen pen = Pen.getBlack().cloneCurrentValue();
      pen.setThickness(4);
      pen.freeze();
      builder.ā(pen);
      builder.ā(transparent);
    } else if (DefaultStripeInputVisualizationHelper.DROP_TARGET_STRIPE_TEMPLATE_KEY.equals(key)) {
      return new B_2();
    } else if (DefaultStripeInputVisualizationHelper.RESIZE_STRIPE_TEMPLATE_KEY.equals(key) ||
            DefaultStripeInputVisualizationHelper.DRAG_SOURCE_STRIPE_TEMPLATE_KEY.equals(key)) {
      // Resize and drag source stripes share this look: a black pen 2 wide over a gray fill at
      // alpha 128, which is about half transparent.
      Pen pen = new Pen(Color.BLACK, 2.0);
      pen.freeze();
      builder.ā(pen);
      builder.ā(new Color(128, 128, 128, 128));
    } else if (DefaultStripeInputVisualizationHelper.SELECTED_STRIPE_TEMPLATE_KEY.equals(key)) {
      Pen pen = new Pen(A_2.PAINT, 4);
      pen.freeze();
      builder.ā(pen);
      builder.ā(transparent);
    } else {
      throw new IllegalArgumentException("Unknown visual template");
    }
    return builder;
  }

  static void ensureResources() {
    // Runs at the start of every getResource, formatResource and parseKeyStrokes call and passes
    // the shared map to the bundle's addDefaults.
    CanvasResourceBundle.INSTANCE.addDefaults(resources);
  }

  /**
   * Paints the lasso finish region highlight. The ellipse fills the bounds with light blue at
   * alpha 153 and is outlined by a blue pen 2 wide. Paint and stroke are restored in the finally
   * block.
   */
  private static class C_2 extends com.syvoto.yfiles.view.H {
    final static Color FILL_COLOR = new Color(0x99, 0xcc, 0xff, 153);
    final static Pen PEN = new Pen(new Color(0x33, 0x99, 0xff, 0xff), 2);
    /**
     * A single ellipse object shared by all instances; each paint call resizes it to the current
     * bounds before filling and drawing.
     */
    static final RectangularShape ELLIPSE = new Ellipse2D.Double();

    public void ā(final IRenderContext context, final Graphics2D g, final RectD bounds, final Object state) {
      Paint oldPaint = g.getPaint();
      Stroke oldStroke = g.getStroke();

      try {
        ELLIPSE.setFrame(bounds.x, bounds.y, bounds.width, bounds.height);

        g.setPaint(FILL_COLOR);
        g.fill(ELLIPSE);
        PEN.commit(g);
        g.draw(ELLIPSE);
      } finally {
        g.setPaint(oldPaint);
        g.setStroke(oldStroke);
      }
    }
  }

  /**
   * Paints nothing, so one shared INSTANCE serves every use.
   */
  private static class G extends com.syvoto.yfiles.view.H {
    public static final G INSTANCE = new G();

    public void ā(final IRenderContext context, final Graphics2D g, final RectD bounds, final Object state) {
      //paints nothing
    }
  }

  /**
   * Checkered raster paint used for selection visualizations.
   */
  private static class A_2 {
    static public final Paint PAINT;

    static {
      // A 2x2 image with black at (0,0) and (1,1) and white on the other diagonal. The
      // TexturePaint anchored on a 2x2 rectangle at the origin repeats it as a checkerboard in
      // user space.
      BufferedImage im = com.syvoto.yfiles.utils.NA.ā(2, 2, false);
      im.setRGB(0, 0, Color.BLACK.getRGB());
      im.setRGB(0, 1, Color.WHITE.getRGB());
      im.setRGB(1, 0, Color.WHITE.getRGB());
      im.setRGB(1, 1, Color.BLACK.getRGB());
      PAINT = new TexturePaint(im, new Rectangle(2, 2));
    }

  }

  /**
   * A rendering helper for the candidate drawings for port candidates.
   */
  private static class F implements HB {
    /**
     * Set once by the constructor; together with the focused flag they choose one of the four
     * prebuilt images.
     */
    private boolean valid;
    private boolean focused;
 
    // indexed by [valid][focused]
    private static final Image[][] IMAGES = new Image[2][2];

    static {
      // Indexes are 0 for false and 1 for true. All four images are drawn once when the class is
      // initialized: focused ones are 10x10 and unfocused ones 8x8.
      IMAGES[0][0] = createImage(false, false);
      IMAGES[1][0] = createImage(true, false);
      IMAGES[0][1] = createImage(false, true);
      IMAGES[1][1] = createImage(true, true);
    }

    public F( final Z key ) {
      if (key.equals(DefaultPortCandidateDescriptor.CANDIDATE_DRAWING_VALID_FOCUSED_KEY)) {
        valid = true;
        focused = true;
      }else if (key.equals(DefaultPortCandidateDescriptor.CANDIDATE_DRAWING_VALID_NON_FOCUSED_KEY)) {
        valid = true;
        focused = false;
      }else if (key.equals(DefaultPortCandidateDescriptor.CANDIDATE_DRAWING_INVALID_FOCUSED_KEY)) {
        valid = false;
        focused = true;
      }else if (key.equals(DefaultPortCandidateDescriptor.CANDIDATE_DRAWING_INVALID_NON_FOCUSED_KEY)) {
        valid = false;
        focused = false;
      }else if (key.equals(new Z( DefaultPortCandidateDescriptor.class, "CandidateDrawing"))) {
        valid = true;
        focused = true;
      }else {
        throw new IllegalArgumentException("Unknown candidate template");
      }
    }

    /**
     * Creates a new F.A_2 on every call, but the image is shared, so nothing is redrawn. bounds
     * and state are not used here.
     */
    public IVisual ā( final IRenderContext context, final RectD bounds, final Object state) {
      return new A_2(valid, focused);
    }

    /**
     * The old visual is ignored; a new one is always returned.
     */
    public IVisual ā( final IRenderContext context, final IVisual oldVisual, final RectD bounds, final Object state ) {
       return ā(context, bounds, state);
    }

    /**
     * Fills a white square, draws four black corner brackets, then fills a green square for a
     * valid candidate or a red one for an invalid one. For the 10x10 image, each bracket arm runs
     * from 0.5 to 2.5 along an edge, and the colored square spans 2 to 8. Coordinates ending in .5
     * place the lines on pixel centers.
     */
    static Image createImage( final boolean valid, final boolean focused ) {
      if (focused) {
        BufferedImage image = com.syvoto.yfiles.utils.NA.ā(10, 10, true);
        Graphics2D g = (Graphics2D) image.getGraphics();
        try {
          g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

          //clear background
          g.setPaint(Color.WHITE);
          g.fill(new Rectangle2D.Double(0, 0, 10, 10));

          Path2D.Double path = new Path2D.Double();
          path.moveTo(+0.5, 2.5);
          path.lineTo(+0.5, +0.5);
          path.lineTo(2.5, 0.5);
          path.moveTo(7.0, 0.5);
          path.lineTo(+9.5, +0.5);
          path.lineTo(+9.5, 2.5);
          path.moveTo(0.5, 7.0);
          path.lineTo(0.5, +9.5);
          path.lineTo(2.5, +9.5);
          path.moveTo(7.0, 9.5);
          path.lineTo(9.5, 9.5);
          path.lineTo(9.5, 7.0);
          Pen.getBlack().commit(g);
          g.draw(path);

          if (valid) {
            g.setPaint(Color.GREEN);
          } else {
            g.setPaint(Color.RED);
          }

          //draw a rect around origin
          g.fill(new Rectangle2D.Double(2, 2, 6, 6));
        } finally {
          g.dispose();
        }
        return image;
      } else {
        // The unfocused variant has the same layout scaled to 8x8, with arms at the inner ends 5.0
        // and 7.5 and a colored square that spans 2 to 6.
        BufferedImage image = com.syvoto.yfiles.utils.NA.ā(8, 8, true);
        Graphics2D g = (Graphics2D) image.getGraphics();
        try {
          g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

          //clear background
          g.setPaint(Color.WHITE);
          g.fill(new Rectangle2D.Double(0, 0, 8, 8));

          Path2D.Double path = new Path2D.Double();
          path.moveTo(+0.5, 2.5);
          path.lineTo(+0.5, +0.5);
          path.lineTo(2.5, 0.5);
          path.moveTo(5.0, 0.5);
          path.lineTo(+7.5, +0.5);
          path.lineTo(+7.5, 2.5);
          path.moveTo(0.5, 5.0);
          path.lineTo(0.5, +7.5);
          path.lineTo(2.5, +7.5);
          path.moveTo(5.0, 7.5);
          path.lineTo(7.5, 7.5);
          path.lineTo(7.5, 5.0);
          Pen.getBlack().commit(g);
          g.draw(path);

          if (valid) {
            g.setPaint(Color.GREEN);
          } else {
            g.setPaint(Color.RED);
          }

          //draw a rect around origin
          g.fill(new Rectangle2D.Double(2, 2, 4, 4));
        } finally {
          g.dispose();
        }
        return image;
      }
    }

    /**
     * A visual of an item which contains a simple image.
     */
    static class A_2 implements IVisual {
      //the image to draw
      Image image;

      @SuppressWarnings("deprecation")
      public A_2( boolean valid, boolean focused) {
        // Picks the shared prebuilt image; nothing is copied or drawn at this point.
        image = F.IMAGES[valid ? 1 : 0][focused ? 1:0];
      }

      /**
       * Paints the image centered at the origin.
       */
      public void paint( IRenderContext context, final Graphics2D g ) {
        // Shifts by half the image size so that the image center lands on the current origin of g.
        // For a 10x10 image the shift is (-5, -5).
        final AffineTransform transform = AffineTransform.getTranslateInstance(-image.getWidth(null)/2d, -image.getHeight(null)/2d);
        g.drawImage(image, transform, null);
      }
    }
  }

  /**
   * A default visual template for bends.
   */
  private static class I implements HB {

    /**
     * Checked on every request; only "DefaultBendDrawing" is accepted.
     */
    final Z key;

    public I( final Z key ) {
      this.key = key;
    }

    /**
     * Needs both the "DefaultBendDrawing" key and a state that is a com.syvoto.yfiles.graph.Y.
     * Anything else throws IllegalArgumentException.
     */
    public IVisual ā( final IRenderContext context, final RectD bounds, final Object state) {
      if( "DefaultBendDrawing".equals(key.ā()) ) {
        if( state instanceof com.syvoto.yfiles.graph.Y ) {
          return createVisual(bounds, (com.syvoto.yfiles.graph.Y)state);
        } else {
          throw new IllegalArgumentException("Unknown bend template");
        }
      }

        throw new IllegalArgumentException("Unknown bend template");
    }

    /**
     * Reuses an existing BendVisual by giving it the new bounds and state. Any other old visual is
     * replaced with a new one, under the same key and state checks as creation.
     */
    public IVisual ā( final IRenderContext context, final IVisual oldVisual, final RectD bounds, final Object state ) {
      if( "DefaultBendDrawing".equals(key.ā()) ) {
          if( state instanceof com.syvoto.yfiles.graph.Y ) {
            if (oldVisual instanceof BendVisual ) {
              ((BendVisual)oldVisual).initialize(bounds, (com.syvoto.yfiles.graph.Y) state);
              return oldVisual;
            } else {
              return createVisual(bounds, (com.syvoto.yfiles.graph.Y) state);
            }
          } else {
            throw new IllegalArgumentException("Unknown bend template");
          }
      }
      throw new IllegalArgumentException("Unknown bend template");
    }

    private IVisual createVisual( final RectD bounds, final com.syvoto.yfiles.graph.Y bend) {
      BendVisual visual = new BendVisual();
      visual.initialize(bounds, bend);
      return visual;
    }

    /**
     * Creates a diamond shape at the specified location.
     */
    private static Path2D.Double createBendShape( final PointD loc ) {
      // Builds a diamond whose corners lie 3 units from the center. With loc.ڊ() = 10 and loc.ڈ()
      // = 20, the corners are (7,20), (10,23), (13,20) and (10,17).
      int bendSize = 3;
      double dx = loc.ڊ();
      double dy = loc.ڈ();
      final Path2D.Double path = new Path2D.Double();
      path.moveTo(dx - bendSize, dy);
      path.lineTo(dx, dy + bendSize);
      path.lineTo(dx + bendSize, dy);
      path.lineTo(dx, dy - bendSize);
      path.closePath();
      return path;
    }

    /**
     * An inner class, so each instance holds its enclosing I. Both fields are set only through
     * initialize, and paint reads only bounds.
     */
    class BendVisual implements IVisual {
      RectD bounds;
      com.syvoto.yfiles.graph.Y bend;

      public void paint( final IRenderContext context, final Graphics2D g ) {
       final Paint paint = g.getPaint();
        final Stroke stroke = g.getStroke();
        // The diamond is centered on the top-left corner of bounds, so the size of bounds does not
        // affect it.
        final Path2D.Double shape = createBendShape(bounds.getTopLeft());
        try {
          g.setPaint(Color.WHITE);
          g.fill(shape);
          Pen.getBlack().commit(g);
          g.draw(shape);
        } finally {
          g.setPaint(paint);
          g.setStroke(stroke);
        }
      }

      void initialize(final RectD bounds, final com.syvoto.yfiles.graph.Y bend) {
        this.bounds = bounds;
        this.bend = bend;
      }
    }
  }

  /**
   * A default grid visual template for snapping.
   */
  private static class H extends com.syvoto.yfiles.view.H {
    private static final double SPACING = 10d;
    /**
     * Built once from the origin and twice the spacing (20), then shared by every paint call.
     */
    private static final Shape GRID_SHAPE = com.syvoto.yfiles.view.input.__.Ă(new PointD(0, 0), SPACING * 2);

    public void ā( final IRenderContext context, final Graphics2D g, final RectD bounds, final Object state) {
      // The pen comes from the canvas component's client property, not from the template map. A
      // null value falls back to black, and a value of another type fails the Pen cast.
      final Pen pen = (Pen) context.getCanvasComponent().getClientProperty(SnapLine.SNAP_LINE_PEN_KEY);

      Pen pen2 = null;
      if (pen == null) {
        pen2 = Pen.getBlack();
      } else {
        pen2 = pen;
      }

      final AffineTransform transform = g.getTransform();
      final Paint paint = g.getPaint();
      try {

        pen2.commit(g);

        final double x = bounds.ڊ();
        final double y = bounds.ڈ();
        // w and h are half of bounds.ڛ() and bounds.ڜ(), so the 3x3 loop places the shape at the
        // corners, the edge midpoints and the center. With bounds.ڊ() = 0 and bounds.ڛ() = 40, the
        // x offsets are 0, 20 and 40.
        final double w = bounds.ڛ()/2.0;
        final double h = bounds.ڜ()/2.0;
        for (int xIndex = 0; xIndex < 3; xIndex++) {
          for (int yIndex = 0; yIndex < 3; yIndex++) {
            // The saved transform is restored before each translate. Without that, the nine
            // offsets would add up instead of each being measured from the same start.
            g.setTransform(transform);
            g.translate(x + (xIndex * w), y + (yIndex * h));
            g.draw(GRID_SHAPE);
          }
        }
      } finally {
        g.setPaint(paint);
        g.setTransform(transform);
      }
    }


  }

  /**
   * A default visual template for alignment.
   */
  private static class D_2 extends com.syvoto.yfiles.view.H {

    final Z key;

    public D_2( final Z key ) {
      this.key = key;
    }

    public void ā( final IRenderContext context, final Graphics2D g, final RectD bounds, final Object state) {
      final double SPACING = 10;
      Shape path = null;

      // The measurement line runs along the top edge at -10 for equal widths and along the left
      // edge at -10 for equal heights, and its length is taken from bounds.ڛ() or bounds.ڜ()
      // respectively.
      if( SnapLine.SNAP_LINE_EQUAL_WIDTH_KEY.equals(key) ) {
        path = com.syvoto.yfiles.view.input.__.ā(new PointD(0 , -SPACING), new PointD(bounds.ڛ() , -SPACING), SPACING);
      } else if( SnapLine.SNAP_LINE_EQUAL_HEIGHT_KEY.equals(key) ) {
        path = com.syvoto.yfiles.view.input.__.ā(new PointD(-SPACING, 0), new PointD(-SPACING, bounds.ڜ()), SPACING);
      }

      // Same pen lookup as in H: a client property of the canvas component, with black as the
      // fallback.
      final Pen pen = (Pen) context.getCanvasComponent().getClientProperty(SnapLine.SNAP_LINE_PEN_KEY);

      Pen pen2 = null;
      if (pen == null) {
        pen2 = Pen.getBlack();
      } else {
        pen2 = pen;
      }

      final AffineTransform transform = g.getTransform();
      final Paint paint = g.getPaint();
      try {
        // Translating to the bounds origin lets the path above use coordinates relative to bounds.
        g.translate(bounds.ڊ(), bounds.ڈ());
        pen2.commit(g);
        g.draw(path);
      } finally {
        g.setPaint(paint);
        g.setTransform(transform);
      }
    }
  }

  /**
   * A default visual template for indicating states on stripes.
   */
  private static final class B_2 extends com.syvoto.yfiles.view.H {

    /**
     * The size limits are compared strictly, so a stripe exactly 200 or exactly 10 wide still gets
     * corner marks.
     */
    private static final int MAX_SIZE = 200;

    private static final int MIN_SIZE = 10;

    private static final double LINE_WIDTH = 1D;

    /**
     * Both fields are overwritten while painting and read by drawShape, so they act as arguments
     * to drawShape, not as configuration.
     */
    private Pen pen;

    private Paint fillPaint;

    /**
     * Algorithm:
     * <ol>
     * <li>If the stripe is larger than MAX_SIZE or smaller than MIN_SIZE in either dimension, paint the entire frame. </li>
     * <li>Otherwise only paint the stripe corners. </li>
     * </ol>
     */
    public void ā( final IRenderContext context, final Graphics2D g, final RectD bounds, final Object state) {
      final double w = bounds.ڛ();
      final double h = bounds.ڜ();

      // For example, 50x30 gets corner marks only, while 250x30 or 5x100 gets the full frame.
      if (w > MAX_SIZE || h > MAX_SIZE || w < MIN_SIZE || h < MIN_SIZE) {
        // paint everything
        drawFrame(context, g, bounds.ڊ(), bounds.ڈ(), w, h);
        return;
      }

      drawCorners(context, g, bounds.ڊ(), bounds.ڈ(), w, h);
    }

    /**
     * Draws, at each corner, three nested L-shaped lines: black at offset -1, white at 0 and black
     * at +1, each running 10 units along both edges. fillPaint is not set here. It stays null
     * until the first drawFrame on this instance, and after that it holds the transparent color
     * from drawFrame.
     */
    private void drawCorners( final IRenderContext context, final Graphics2D g, final double x, final double y, final double w, final double h ) {
      final AffineTransform transform = g.getTransform();
      try {
        g.translate(x, y);

        // outer arc
        Path2D.Double arc = new Path2D.Double();
        arc.moveTo(10, -1);
        arc.lineTo(-1, -1);
        arc.lineTo(-1, 10);

        arc.moveTo(-1, h - 10);
        arc.lineTo(-1, h + 1);
        arc.lineTo(10, h + 1);

        arc.moveTo(w - 10, h + 1);
        arc.lineTo(w + 1, h + 1);
        arc.lineTo(w + 1, h - 10);

        arc.moveTo(w + 1, 10);
        arc.lineTo(w + 1, -1);
        arc.lineTo(w - 10, -1);
        // The pen field is replaced before each drawShape call because drawShape reads the fields
        // rather than taking a pen as an argument.
        pen = Pen.getBlack().cloneCurrentValue();
        pen.setThickness(LINE_WIDTH);
        drawShape(context, g, arc);

        // middle arc
        arc = new Path2D.Double();
        arc.moveTo(10, 0);
        arc.lineTo(0, 0);
        arc.lineTo(0, 10);

        arc.moveTo(0, h - 10);
        arc.lineTo(0, h);
        arc.lineTo(10, h);

        arc.moveTo(w - 10, h);
        arc.lineTo(w, h);
        arc.lineTo(w, h - 10);

        arc.moveTo(w, 10);
        arc.lineTo(w, 0);
        arc.lineTo(w - 10, 0);
        pen = Pen.getWhite().cloneCurrentValue();
        pen.setThickness(LINE_WIDTH);
        drawShape(context, g, arc);

        // inner arc
        arc = new Path2D.Double();
        arc.moveTo(10, 1);
        arc.lineTo(1, 1);
        arc.lineTo(1, 10);

        arc.moveTo(1, h - 10);
        arc.lineTo(1, h - 1);
        arc.lineTo(10, h - 1);

        arc.moveTo(w - 10, h - 1);
        arc.lineTo(w - 1, h - 1);
        arc.lineTo(w - 1, h - 10);

        arc.moveTo(w - 1, 10);
        arc.lineTo(w - 1, 1);
        arc.lineTo(w - 10, 1);
        pen = Pen.getBlack().cloneCurrentValue();
        pen.setThickness(LINE_WIDTH);
        drawShape(context, g, arc);
      } finally {
        g.setTransform(transform);
      }
    }

    /**
     * Draws three rectangles: one 1 unit outside the bounds, one on the bounds and one 1 unit
     * inside. For w = 300 and h = 40, they are (-1,-1,302,42), (0,0,300,40) and (1,1,298,38).
     */
    private void drawFrame( final IRenderContext context, final Graphics2D g, final double x, final double y, final double w, final double h ) {
      final AffineTransform transform = g.getTransform();

      try {
        g.translate(x, y);

        // outer rectangle
        final Rectangle2D.Double rectangle = new Rectangle2D.Double(-1, -1, w + LINE_WIDTH * 2, h + LINE_WIDTH * 2);
        // Assigned before the first drawShape call, so the frame, and any later corner painting on
        // this instance, fill with a fully transparent color.
        fillPaint = new Color(0, 0, 0, 0);
        pen = Pen.getBlack().cloneCurrentValue();
        pen.setThickness(LINE_WIDTH);
        drawShape(context, g, rectangle);

        // middle rectangle
        final Rectangle2D.Double rectangle2 = new Rectangle2D.Double(0, 0, w, h);

        pen = Pen.getWhite().cloneCurrentValue();
        pen.setThickness(LINE_WIDTH);
        drawShape(context, g, rectangle2);

        // inner rectangle
        final Rectangle2D.Double rectangle3 = new Rectangle2D.Double(LINE_WIDTH, LINE_WIDTH, w - LINE_WIDTH * 2, h - LINE_WIDTH * 2);

        pen = Pen.getBlack().cloneCurrentValue();
        pen.setThickness(LINE_WIDTH);
        drawShape(context, g, rectangle3);
      } finally {
        g.setTransform(transform);
      }
    }

    /**
     * Fills with fillPaint and strokes with pen, but only when each is non-null, then restores the
     * caller's paint and stroke.
     */
    private void drawShape( final IRenderContext context, final Graphics2D g, final Shape shape ) {
      final Paint paint = g.getPaint();
      final Stroke stroke = g.getStroke();

      try {
        if (fillPaint != null) {
          g.setPaint(fillPaint);
          g.fill(shape);
        }
        if (pen != null) {
          pen.commit(g);
          g.draw(shape);
        }
      } finally {
        //restore paint and stroke
        g.setPaint(paint);
        g.setStroke(stroke);
      }
    }
  }

  /**
   * A default visual template for handles, rendered according to the key.
   */
  private static class E implements HB {
    /**
     * Set in the constructor and compared on every request to pick shape and colors.
     */
    private Z key;

    public E( final Z key ) {
      this.key = key;
    }

    /**
     * Compares the key with each of the 29 known handle keys in turn. The four invisible keys
     * return an empty VisualGroup. Every other branch creates a new HandleVisual, which is then
     * positioned.
     */
    public IVisual ā( final IRenderContext context, final RectD bounds, final Object state) {
      HandleVisual handleVisual = null;

      if (key.equals(HandleInputMode.HANDLE_DRAWING_DEFAULT_KEY)) {
        handleVisual = square(Color.BLACK, Pen.getWhite());
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_MOVE_KEY)) {
        handleVisual = circle(Color.BLACK, Pen.getWhite());
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_RESIZE_KEY)) {
        handleVisual = rectangle(Color.BLACK, Pen.getWhite());
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_ROTATE_KEY)) {
        handleVisual = ring(Color.BLACK, Pen.getWhite());
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_SHEAR_KEY)) {
        handleVisual = nestedSquares(Color.BLACK, Pen.getWhite());
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_WARP_KEY)) {
        handleVisual = warp(Color.BLACK, Pen.getWhite());
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_INVISIBLE_KEY)) {
        return new VisualGroup();
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_DEFAULT_VARIANT2_KEY)) {
        handleVisual = square(Color.WHITE, Pen.getBlack());
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_MOVE_VARIANT2_KEY)) {
        handleVisual = circle(Color.WHITE, Pen.getBlack());
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_RESIZE_VARIANT2_KEY)) {
        handleVisual = rectangle(Color.WHITE, Pen.getBlack());
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_ROTATE_VARIANT2_KEY)) {
        handleVisual = ring(Color.WHITE, Pen.getBlack());
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_SHEAR_VARIANT2_KEY)) {
        handleVisual = nestedSquares(Color.WHITE, Pen.getBlack());
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_WARP_VARIANT2_KEY)) {
        handleVisual = warp(Color.WHITE, Pen.getBlack());
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_INVISIBLE_VARIANT2_KEY)) {
        return new VisualGroup();
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_DEFAULT_VARIANT3_KEY)) {
        handleVisual = square(Color.DARK_GRAY, Pen.getLightGray());
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_MOVE_VARIANT3_KEY)) {
        handleVisual = circle(Color.DARK_GRAY, Pen.getLightGray());
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_RESIZE_VARIANT3_KEY)) {
        handleVisual = rectangle(Color.DARK_GRAY, Pen.getLightGray());
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_ROTATE_VARIANT3_KEY)) {
        handleVisual = ring(Color.DARK_GRAY, Pen.getLightGray());
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_SHEAR_VARIANT3_KEY)) {
        handleVisual = nestedSquares(Color.DARK_GRAY, Pen.getLightGray());
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_WARP_VARIANT3_KEY)) {
        handleVisual = warp(Color.DARK_GRAY, Pen.getLightGray());
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_INVISIBLE_VARIANT3_KEY)) {
        return new VisualGroup();
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_DEFAULT_VARIANT4_KEY)) {
        handleVisual = square(Color.LIGHT_GRAY, Pen.getDarkGray());
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_MOVE_VARIANT4_KEY)) {
        handleVisual = circle(Color.LIGHT_GRAY, Pen.getDarkGray());
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_RESIZE_VARIANT4_KEY)) {
        handleVisual = rectangle(Color.LIGHT_GRAY, Pen.getDarkGray());
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_ROTATE_VARIANT4_KEY)) {
        handleVisual = ring(Color.LIGHT_GRAY, Pen.getDarkGray());
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_SHEAR_VARIANT4_KEY)) {
        handleVisual = nestedSquares(Color.LIGHT_GRAY, Pen.getDarkGray());
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_WARP_VARIANT4_KEY)) {
        handleVisual = warp(Color.LIGHT_GRAY, Pen.getDarkGray());
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_INVISIBLE_VARIANT4_KEY)) {
        return new VisualGroup();
      } else if( key.equals( new Z( HandleInputMode.class, "Drawing" ) ) ) {
        handleVisual = square(Color.BLACK, Pen.getWhite());
      }

      // All handle shapes are defined around (0,0), for example the square from -3 to 3, so they
      // end up centered on the top-left corner of bounds.
      handleVisual.setPosition(bounds.getTopLeft());
      return handleVisual;
    }

    public IVisual ā( final IRenderContext context, final IVisual old, final RectD bounds, final Object state ) {
      // The old visual is ignored and a new one is built each time.
      return ā(context, bounds, state);
    }

    private static HandleVisual square( final Color color, final Pen pen ) {
      // A 6x6 square centered on the origin.
      final HandleVisual handle = new HandleVisual(new Rectangle2D.Double(-3, -3, 6, 6));
      handle.Ć(pen);
      handle.ą(color);
      return handle;
    }

    /**
     * Places a three-point group at each corner of the -3 to 3 square and takes the Path2D that
     * builder.Ą returns. It then adds a 7x7 outer square and a 3x3 inner square, both centered on
     * the origin.
     */
    private static HandleVisual warp( final Color color, final Pen pen ) {
      final com.syvoto.yfiles.geometry.S builder = new com.syvoto.yfiles.geometry.S();
      builder.ė(-3, 1);
      builder.Ė(-3, -3);
      builder.Ė(-1, -3);

      builder.ė(3, -1);
      builder.Ė(3, -3);
      builder.Ė(1, -3);

      builder.ė(-3, 1);
      builder.Ė(-3, 3);
      builder.Ė(-1, 3);

      builder.ė(3, 1);
      builder.Ė(3, 3);
      builder.Ė(1, 3);

      final Path2D path = builder.Ą(new com.syvoto.yfiles.geometry.K());

      final Rectangle2D.Double rectangle = new Rectangle2D.Double(-3.5, -3.5, 7, 7);
      final Rectangle2D.Double rectangle1 = new Rectangle2D.Double(-1.5, -1.5, 3, 3);
      final Shape[] shapes = {path, rectangle, rectangle1};
      final HandleVisual handle = new HandleVisual(Arrays.asList(shapes));
      handle.ą(color);
      handle.Ć(pen);
      return handle;
    }

    /**
     * A 6x6 square with a 2x2 square inside it, both centered on the origin.
     */
    private static HandleVisual nestedSquares( final Color color, final Pen pen ) {
      final Shape[] shapes = {new Rectangle2D.Double(-3, -3, 6, 6), new Rectangle2D.Double(-1, -1, 2,
              2)};
      final HandleVisual handle = new HandleVisual(Arrays.asList(shapes));
      handle.ą(color);
      handle.Ć(pen);
      return handle;
    }

    /**
     * Two concentric circles, 7 and 3 across, centered on the origin.
     */
    private static HandleVisual ring( final Color color, final Pen pen ) {
      final Shape[] shapes = {new Ellipse2D.Double(-3.5, -3.5, 7, 7), new Ellipse2D.Double(-1.5, -1.5,
              3, 3)};
      final HandleVisual handle = new HandleVisual(Arrays.asList(shapes));
      handle.ą(color);
      handle.Ć(pen);
      return handle;
    }

    /**
     * A single circle 7 across, centered on the origin.
     */
    private static HandleVisual circle( final Color color, final Pen pen ) {
      final HandleVisual handle = new HandleVisual(new Ellipse2D.Double(-3.5, -3.5, 7, 7));
      handle.ą(color);
      handle.Ć(pen);
      return handle;
    }

    private static HandleVisual rectangle( final Color color, final Pen pen ) {
      // Same 6x6 geometry as square, so resize handles differ from default handles only in the
      // colors passed in.
      final HandleVisual handle = new HandleVisual(new Rectangle2D.Double(-3, -3, 6, 6));
      handle.ą(color);
      handle.Ć(pen);
      return handle;
    }

    /**
     * Holds one or more shapes and draws each through the inherited paintShape, after shifting g
     * to the handle position. The caller's transform is restored in the finally block.
     */
    private static class HandleVisual extends ShapeVisual {
      private List<Shape> shapes;
      //the top left position of the handle when rendering
      private PointD position = PointD.ORIGIN;

      public PointD getPosition() {
        return position;
      }

      public void setPosition( final PointD position ) {
        this.position = position;
      }

      /**
       * Stores the given list itself, so the lists from Arrays.asList stay fixed in size.
       */
      private HandleVisual( final List<Shape> shapes ) {
        this.shapes = shapes;
      }

      private HandleVisual( final Shape shape ) {
        this.shapes = new ArrayList<Shape>();
        this.shapes.add(shape);
      }

      @Override
      public void paint( final IRenderContext context, final Graphics2D g ) {
        final AffineTransform transform = g.getTransform();
        try {
          // Shifting by the position makes the origin-centered shapes land centered on that point.
          g.translate(getPosition().ڊ(), getPosition().ڈ());
          for (final Shape shape : shapes) {
            paintShape(context, g, shape);
          }
        } finally {
          g.setTransform(transform);
        }
      }
    }
  }
}
