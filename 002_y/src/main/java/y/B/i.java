/*
 * Maps the settings of a component layouter (the M_2 dispatcher) to an editable option set and
 * back, then runs it. createSpecification reads defaults from a fresh dispatcher and splits its
 * style byte into a style choice plus two flags. doLayout rebuilds the byte from the chosen
 * options, sets bounds, spacing and grid, and runs the layout. Node-type hints are registered
 * before the run and removed afterwards, even if the run throws.
 */
package y.B;

import y.D.AA;
import y.D.LA;
import y.D.aA;
import y.D.sA;
import y.G.M_2;
import y.J.gA;

public class i extends g
{
  /**
   * Serves both as the name passed to the superclass and, with the keys below, as the option names
   * read back in configureLayouter and configureNodeTypes.
   */
  protected static final String COMPONENT_LAYOUTER = "COMPONENTLAYOUTER";
  protected static final String STYLE = "STYLE";
  /**
   * The fifteen style names are declared in the same order as the STYLES array, so a style's array
   * index is its style code.
   */
  protected static final String STYLE_NONE = "STYLE_NONE";
  protected static final String STYLE_ROWS = "STYLE_ROWS";
  protected static final String STYLE_SINGLE_ROW = "STYLE_SINGLE_ROW";
  protected static final String STYLE_SINGLE_COLUMN = "STYLE_SINGLE_COLUMN";
  protected static final String STYLE_PACKED_RECTANGLE = "STYLE_PACKED_RECTANGLE";
  protected static final String STYLE_PACKED_COMPACT_RECTANGLE = "STYLE_PACKED_COMPACT_RECTANGLE";
  protected static final String STYLE_PACKED_CIRCLE = "STYLE_PACKED_CIRCLE";
  protected static final String STYLE_PACKED_COMPACT_CIRCLE = "STYLE_PACKED_COMPACT_CIRCLE";
  protected static final String STYLE_MULTI_ROWS = "STYLE_MULTI_ROWS";
  protected static final String STYLE_MULTI_ROWS_COMPACT = "STYLE_MULTI_ROWS_COMPACT";
  protected static final String STYLE_MULTI_ROWS_HEIGHT_CONSTRAINED = "STYLE_MULTI_ROWS_HEIGHT_CONSTRAINED";
  protected static final String STYLE_MULTI_ROWS_HEIGHT_CONSTRAINED_COMPACT = "STYLE_MULTI_ROWS_HEIGHT_CONSTRAINED_COMPACT";
  protected static final String STYLE_MULTI_ROWS_WIDTH_CONSTRAINED = "STYLE_MULTI_ROWS_WIDTH_CONSTRAINED";
  protected static final String STYLE_MULTI_ROWS_WIDTH_CONSTRAINED_COMPACT = "STYLE_MULTI_ROWS_WIDTH_CONSTRAINED_COMPACT";
  protected static final String STYLE_MULTI_ROWS_TYPE_SEPARATED = "STYLE_MULTI_ROWS_TYPE_SEPARATED";
  protected static final String NO_OVERLAP = "NO_OVERLAP";
  protected static final String FROM_SKETCH = "FROM_SKETCH";
  protected static final String USE_SCREEN_RATIO = "USE_SCREEN_RATIO";
  protected static final String ASPECT_RATIO = "ASPECT_RATIO";
  protected static final String COMPONENT_SPACING = "COMPONENT_SPACING";
  protected static final String GRID_ENABLED = "GRID_ENABLED";
  protected static final String GRID_SPACING = "GRID_SPACING";
  protected static final String NODE_TYPES = "NODE_TYPES";
  protected static final String NONE = "NONE";
  protected static final String DEFINED_BY_COLOR = "DEFINED_BY_COLOR";
  protected static final String DEFINED_BY_LABEL = "DEFINED_BY_LABEL";
  
  public i()
  {
    super("COMPONENTLAYOUTER");
  }
  
  protected sA createSpecification() {
    sA sA = new sA(ċ());
    LA lA = new LA(sA);
    M_2 v = new M_2();
    String[] STYLES = { "STYLE_NONE", "STYLE_ROWS", "STYLE_SINGLE_ROW", "STYLE_SINGLE_COLUMN", "STYLE_PACKED_RECTANGLE", "STYLE_PACKED_COMPACT_RECTANGLE", "STYLE_PACKED_CIRCLE", "STYLE_PACKED_COMPACT_CIRCLE", "STYLE_MULTI_ROWS", "STYLE_MULTI_ROWS_COMPACT", "STYLE_MULTI_ROWS_HEIGHT_CONSTRAINED", "STYLE_MULTI_ROWS_HEIGHT_CONSTRAINED_COMPACT", "STYLE_MULTI_ROWS_WIDTH_CONSTRAINED", "STYLE_MULTI_ROWS_WIDTH_CONSTRAINED_COMPACT", "STYLE_MULTI_ROWS_TYPE_SEPARATED" };
    
    // The low five bits hold the style code and are used directly as the default index into
    // STYLES, so index 4, STYLE_PACKED_RECTANGLE, is code 4.
    byte styleFlags = (byte)(v.getStyle() & 0x1F);
    aA decLayouterStyle = sA.ā("STYLE", STYLES, styleFlags);
    


    // Bit 64 (0x40) and bit 0x20 are the flags that configureLayouter ORs back in.
    boolean noOverlap = (v.getStyle() & 64) != 0;
    sA.ă("NO_OVERLAP", noOverlap);
    boolean fromSketch = (v.getStyle() & 0x20) != 0;
    sA.ă("FROM_SKETCH", fromSketch);
    

    AA decUseScreenRatio = sA.ă("USE_SCREEN_RATIO", true);
    y.I.K minPartSize = v.getPreferredSize();
    // The default ratio is the quotient of the two preferred-size fields.
    AA decMinAspectRatio = sA.ā("ASPECT_RATIO", minPartSize.ʴ / minPartSize.ʳ);
    // Double.MIN_VALUE is the smallest positive double; configureLayouter divides 1 by this ratio.
    decMinAspectRatio.ā(y.D.j.Ƒ, new Double(Double.MIN_VALUE));
    sA.ā("COMPONENT_SPACING", v.getComponentSpacing(), 0.0D, 400.0D);
    

    AA decGridEnabled = sA.ă("GRID_ENABLED", v.getGridSpacing() > 0.0D);
    // When the dispatcher has no grid, 20 is offered as the spacing to use once the grid is
    // switched on.
    AA decGridSpacing = sA.ā("GRID_SPACING", v.getGridSpacing() > 0.0D ? v.getGridSpacing() : 20.0D);
    // Ties the aspect-ratio item to the false value of the screen-ratio item, and the grid spacing
    // to the true value of the grid flag.
    lA.ā(decUseScreenRatio, Boolean.FALSE, decMinAspectRatio);
    lA.ā(decGridEnabled, Boolean.TRUE, decGridSpacing);
    String[] NODE_TYPE_VALUES = { "NONE", "DEFINED_BY_COLOR", "DEFINED_BY_LABEL" };
    
    aA decNodeTypes = sA.ā("NODE_TYPES", NODE_TYPE_VALUES, 0);
    // Node types are tied only to the four listed styles.
    lA.ā(lA.ā(decLayouterStyle, new Object[] { "STYLE_ROWS", "STYLE_SINGLE_ROW", "STYLE_SINGLE_COLUMN", "STYLE_MULTI_ROWS_TYPE_SEPARATED" }), decNodeTypes);
    
    return __.ā(sA);
  }
  
  protected void doLayout()
  {
    M_2 v = new M_2();
    // The option set read here was built by createSpecification, so every key used below exists.
    sA sA = ă();
    
    // The dispatcher and the hints must be configured before the run.
    configureLayouter(v, sA);
    configureNodeTypes(Č(), sA);
    try {
      ā(v);
    } finally {
      restoreNodeTypes(Č(), sA);
    }
  }
  
  protected void configureLayouter(M_2 dispatcher, sA sA) {
    dispatcher.setArrangeComponents(true);
    // Rebuilds the byte: for example STYLE_PACKED_RECTANGLE (4) with NO_OVERLAP gives 4 | 64 = 68.
    byte style = (byte)sA.Ē("STYLE");
    if (sA.Ę("NO_OVERLAP")) {
      style = (byte)(style | 0x40);
    }
    if (sA.Ę("FROM_SKETCH")) {
      style = (byte)(style | 0x20);
    }
    dispatcher.setStyle(style);
    
    y.J.U view = ą();
    double screenWidth;
    double screenHeight;
    if ((!sA.Ę("USE_SCREEN_RATIO")) || (view == null) || j.Ĉ) {
      // Without a usable view the bounds are derived from the configured aspect ratio
      double minAspectRatio = sA.ě("ASPECT_RATIO");
      // With a ratio of 2 this gives a 800 by 200 box; the product of the two sides is always
      // 160000.
      screenHeight = 1.0D / minAspectRatio * 400.0D;
      screenWidth = minAspectRatio * 400.0D;
    } else {
      // Clamping to at least 1 keeps a collapsed or negative-sized view from giving zero bounds.
      screenWidth = Math.max(1.0D, Math.abs(view.getWidth()));
      screenHeight = Math.max(1.0D, Math.abs(view.getHeight()));
    }
    dispatcher.Ď(screenWidth, screenHeight);
    dispatcher.setComponentSpacing(sA.ě("COMPONENT_SPACING"));
    // A spacing of 0 turns grid snapping off, matching the default in Ē, where a
    // grid is enabled only when the dispatcher's spacing is positive.
    dispatcher.setGridSpacing(sA.Ę("GRID_ENABLED") ? sA.ě("GRID_SPACING") : 0.0D);
  }
  


  protected void configureNodeTypes(gA hints, sA sA)
  {
    // Any value other than NONE installs a type map; DEFINED_BY_COLOR passes true and
    // DEFINED_BY_LABEL false to the filler.
    String nodeTypes = sA.ē("NODE_TYPES");
    if (!"NONE".equals(nodeTypes)) {
      // Called before the new map is registered under the key.
      Ă(hints, y.G.y_2.Ą);
      y.A.K type = y.E.g.ă();
      hints.ā(y.G.y_2.Ą, type);
      __.ā(hints, type, "DEFINED_BY_COLOR".equals(nodeTypes));
    }
  }
  
  protected void restoreNodeTypes(gA hints, sA sA) {
    // Uses the same test as configureNodeTypes on the same option set, so removal happens exactly
    // when a map was installed.
    if (!"NONE".equals(sA.ē("NODE_TYPES"))) {
      ā(hints, y.G.y_2.Ą);
    }
  }
}
