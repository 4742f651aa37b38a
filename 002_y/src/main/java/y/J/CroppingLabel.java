package y.J;

import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Node label whose placement is managed by a y.G.k model chosen through the byte constants; the
 * "model" byte field is kept in step with the model object.
 */
public class CroppingLabel extends Y implements y.G.x {
  //constants for the specific label positions used by some models
  public final static byte CENTER = 100;
  public final static byte BOTTOM = 101;
  public final static byte TOP = 102;
  public final static byte TOP_LEFT = 117;
  public final static byte TOP_RIGHT = 118;
  public final static byte BOTTOM_LEFT = 119;
  public final static byte BOTTOM_RIGHT = 120;
  public final static byte LEFT = 115; //zentriert links
  public final static byte RIGHT = 116;// zentriert rechts
  public final static byte CENTER_X = 103;
  public final static byte NORTH_WEST = 104;
  public final static byte NORTH_EAST = 105;
  public final static byte SOUTH_EAST = 106;
  public final static byte SOUTH_WEST = 107;
  public final static byte NORTH = 108;
  public final static byte SOUTH = 109;
  public final static byte EAST = 110;
  public final static byte WEST = 111;
  //used for dynamic (edge based) labels
  public final static byte DYNAMIC = 112;
  public final static byte ANYWHERE = 114;
  public final static byte UNDEFINED = 113;
  //constants for the various label models
  public final static byte CORNERS = 0;
  public final static byte INTERNAL = 1;
  public final static byte SANDWICH = 2;
  public final static byte SIDES = 3;
  public final static byte FREE = 4;
  public final static byte EIGHT_POS = 5;
  public final static byte EDGE_OPPOSITE = 6;
  public final static byte NO_MODEL = 127;
  //constants for the preferred autosizing of labels
  public final static byte VALUE_1 = 1;
  public final static byte VALUE_3 = 3;
  public final static byte VALUE_2 = 2;
  private final static byte MAX_MODEL = EDGE_OPPOSITE;
  /**
   * Indexed by model constant, so row order must match CORNERS..EDGE_OPPOSITE (0..6); NO_MODEL
   * (127) has no row.
   */
  private final static byte[][] MODEL_POSITIONS//hook for positions per model
      = new byte[][]{{NORTH_WEST, NORTH_EAST, SOUTH_EAST, SOUTH_WEST}, //corner
                    {CENTER, TOP, BOTTOM, LEFT, RIGHT,
                    TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT}, //internal
                    {NORTH, SOUTH}, //sandwich
                    {NORTH, SOUTH, WEST, EAST}, //sides
                    {ANYWHERE}, //free
                    {NORTH, SOUTH, EAST, WEST, NORTH_WEST, NORTH_EAST,
                    SOUTH_WEST, SOUTH_EAST}, //8-pos
                    {DYNAMIC}  //edge Opposite (which is dynamic!)
    };


  /**
   * the realizer this label is bound to
   */
  LA realizer;
  /**
   * a reference to the model implementation that manages positioning
   */
  private y.G.k labelModel;
  //additional positioning information
  private Object modelParameter = new Integer(1);
  //labelDistance
  private double distance = 4;
  //the contentPainter
  private final static B contentPainter;
  private final static A factory;

  static {
    //init content painter
    Map m = new HashMap();
    // The same map m feeds both the content painter and the factory before m is rebound below.
    m.put(E.class, C.ĉ);
    m.put(I.class, C.ĉ);
    m.put(Y.G.class, new MaxSize());
    m.put(D.class, new N((byte) 0));
    contentPainter = new B(m, m, null);
    //init label factory
    factory = new A(m);
    //register custom label sizing scheme
    m = new HashMap();
    m.put(Y.G.class, new FixedSize());
    m.put(E.class, new H());
    // Registers the "CroppingLabel" configuration name that setConfiguration can refer to.
    factory.ā("CroppingLabel", m);
  }


  /**
   * Re-exposes the inherited policy setter; setOffsetDirty marks the size dirty too when the
   * policy is VALUE_1, VALUE_2 or VALUE_3.
   */
  public void setAutoSizePolicy(byte autoSizePolicy) {
    super.setAutoSizePolicy(autoSizePolicy);
  }

  public void setConfiguration(String configuration) {
    getFactory().ā(this, configuration);
  }

  public static A getFactory() {
    return factory;
  }

  public CroppingLabel(String text, byte model) {
    // 130816 is the lA mask that setLabelModelInternal maps back to INTERNAL; the default
    // parameter is taken before setModel so preservation logic has an lA parameter to test.
    this.labelModel = new y.G.LabelPositionModel(130816, this.distance);
    this.modelParameter = this.labelModel.ā();
    setModel(model);
    setText(text);
  }

  public CroppingLabel(String text) {
    this(text, INTERNAL);
  }

  void unregisterFromGraph() {
    if (getRealizer() != null && getRealizer().getNode() != null) {
      y.A.V node = getRealizer().getNode();
      y.A.E g = node.getGraph();
      if (g instanceof gA) {
        ((gA) g).ď(this);
      }
    }
  }

  public CroppingLabel() {
    this("");
  }

  public Object clone() {
    CroppingLabel label = new CroppingLabel();
    label.adoptValues(this);
    return label;
  }

  public void adoptValues(Y label) {
    // super.adoptValues takes over the source's model byte, so the kind of our own model is read
    // before.
    final byte ownModel = getModel();
    super.adoptValues(label);
    if (label instanceof CroppingLabel) {
      CroppingLabel l = (CroppingLabel) label;
      setDistance(l.getDistance());
      // Without a model of our own, or when the source has a custom model, the source's model
      // object is shared along with its parameter; otherwise the source's model kind is taken
      // on and the parameter is copied.
      if (getLabelModel() == null || l.getModel() == NO_MODEL) {
        setLabelModel(l.getLabelModel(), l.getModelParameter());
      } else {
        if (ownModel != l.getModel()) {
          setModel(l.getModel());
        }
        setModelParameter(l.getModelParameter());
      }
    }
  }

  public void setOffset(double ox, double oy) {
    super.setOffset(ox, oy);
    // Keeps the free model's parameter in step with a manual offset so later recalculation does
    // not move the label back.
    if (getLabelModel() instanceof y.G.D_2) {
      this.modelParameter = new y.G.D_2.A(ox, oy);
    }
  }

  public void setOffsetDirty() {
    if (getAutoSizePolicy() == VALUE_2 || getAutoSizePolicy() == VALUE_1 || getAutoSizePolicy() == VALUE_3)
      setSizeDirty();
    super.setOffsetDirty();
  }

  public void setSizeDirty() {
    super.setSizeDirty();
    if (this.realizer != null) realizer.ā(this);
  }

  B getContentPainter() {
    return contentPainter;
  }

  public void setText(String text) {
    String oldText = getText();
    // Null text throws here; equal text returns early so no "text" change event is posted.
    if (text.equals(oldText)) return;
    super.setText(text);
    gA g = this.getGraph2D();
    if (g != null) {
      g.ā(this, "text", oldText, this.getText());
    }
  }

  public void setDistance(double distance) {
    this.distance = distance;
    // The lA model holds its own copy of the distance, so it must be pushed there too.
    if (this.labelModel instanceof y.G.LabelPositionModel) {
      ((y.G.LabelPositionModel) this.labelModel).ā(this.distance);
    }
    this.setOffsetDirty();
  }

  public double getDistance() {
    return this.distance;
  }

  public y.G.k getLabelModel() {
    return this.labelModel;
  }

  public void setLabelModel(y.G.k labelModel) {
    setLabelModelInternal(labelModel);
    setOffsetDirty();
  }

  public void setLabelModel(y.G.k labelModel, Object modelParameter) {
    setLabelModelInternal(labelModel);
    setModelParameterInternal(modelParameter);
    setOffsetDirty();
  }

  /**
   * Derives the model byte from the model object; only exact classes match, so subclasses of lA, D
   * or pA yield NO_MODEL.
   */
  private void setLabelModelInternal(y.G.k labelModel) {
    this.labelModel = labelModel;
    if (this.labelModel == null) {
      this.model = NO_MODEL;
    } else if (this.labelModel.getClass() == y.G.LabelPositionModel.class) {
      // These masks are the same ones setModel passes to lA; any other mask maps to NO_MODEL.
      switch (((y.G.LabelPositionModel) this.labelModel).ă()) {
        case 198:
          this.model = CORNERS;
          break;
        case 33:
          this.model = SANDWICH;
          break;
        case 57:
          this.model = SIDES;
          break;
        case 255:
          this.model = EIGHT_POS;
          break;
        case 130816:
          this.model = INTERNAL;
          break;
        default:
          this.model = NO_MODEL;
      }
    } else if (this.labelModel.getClass() == y.G.D_2.class)
      this.model = FREE;
    else if (this.labelModel.getClass() == y.G.pA.class)
      this.model = EDGE_OPPOSITE;
    else
      this.model = NO_MODEL;
  }

  public Object getModelParameter() {
    return this.modelParameter;
  }

  public void setModelParameter(Object modelParameter) {
    setModelParameterInternal(modelParameter);
    setOffsetDirty();
  }

  private void setModelParameterInternal(Object modelParameter) {
    this.modelParameter = modelParameter;
    // Recomputes the cached position; getPosition casts the parameter to Integer for lA models, so
    // a non-Integer parameter there throws.
    this.position = getPosition();
  }

  public Object getBestModelParameterForBounds(y.I.N bounds) {
    Object result = null;
    if (this.labelModel != null) {
      LA rlz = getRealizer();
      if (rlz != null) {
        // Returns null when there is no model or no realizer.
        result = this.labelModel.ā(bounds, rlz);
      }
    }
    return result;
  }

  public void setModel(byte model) {
    // Out-of-range values are ignored except NO_MODEL, which also drops the model object.
    if (model < 0 || model > MAX_MODEL) {
      if (NO_MODEL == model) {
        this.model = NO_MODEL;
        this.labelModel = null;
      }
      return;
    }
    LA rlz = this.realizer;
    this.model = model;
    y.G.k oldModel = this.labelModel;
    switch (this.model) {
      case FREE:
        this.labelModel = new y.G.D_2();
        break;
      case EDGE_OPPOSITE:
        // Built with the current graph and node, which are null before bindRealizer.
        this.labelModel = new y.G.pA(getGraph2D(), getNode());
        break;
      case EIGHT_POS:
        this.labelModel = new y.G.LabelPositionModel(255, this.distance);
        break;
      case SANDWICH:
        this.labelModel = new y.G.LabelPositionModel(33, this.distance);
        break;
      case SIDES:
        this.labelModel = new y.G.LabelPositionModel(57, this.distance);
        break;
      case INTERNAL:
        this.labelModel = new y.G.LabelPositionModel(130816, this.distance);
        break;
      case CORNERS:
        this.labelModel = new y.G.LabelPositionModel(198, this.distance);
        break;
    }
    //try to preserve the model parameter if the new model accepts it
    if (oldModel instanceof y.G.LabelPositionModel && this.labelModel instanceof y.G.LabelPositionModel) {
      // If the new lA model accepts the old parameter it is kept, e.g. switching INTERNAL to
      // EIGHT_POS keeps nothing but CORNERS to EIGHT_POS keeps a corner; only a changed distance
      // then dirties the offset.
      if (((y.G.LabelPositionModel) this.labelModel).ā(this.modelParameter)) {
        if (this.distance != ((y.G.LabelPositionModel) oldModel).Ą())
          setOffsetDirty();
        return;
      }
    }
    //Otherwise reset param to default
    this.modelParameter = this.labelModel.ā();
    //special (dynamic) handling of the free label model
    if (this.labelModel instanceof y.G.D_2 && rlz != null) {
      // Switching to FREE keeps the label where it is drawn: the box is rebuilt from the current
      // offset in absolute coordinates and the closest free parameter is computed.
      double zoom = offset.getHeight();
      double dx = offset.getUpX();
      double dy = offset.getUpY();
      double ex = offset.getAnchorX() + zoom * dx;
      double ey = offset.getAnchorY() + zoom * dy;
      double h = this.labelScale;
      y.I.N labelBox
          = new y.I.N((ex - h * dx + this.realizer.getX()),
          ey - h * dy + this.realizer.getY(), orientation, h, dx, dy);
      this.modelParameter = this.labelModel.ā(labelBox, rlz);
    }
    this.position = getPosition();
    setOffsetDirty();
  }

  public boolean hasFreePositioning() {
    return this.model == FREE;
  }

  /**
   * Sets the position for lA based label models.
   * Positions the model does not support are reported on stderr.
   */
  public void setPosition(byte pos) {
    if (!(this.labelModel instanceof y.G.LabelPositionModel)) {
      return;
    }
    y.G.LabelPositionModel model = (y.G.LabelPositionModel) this.labelModel;
    int param = 0;
    // Unknown positions leave param 0, which the model check below is expected to reject.
    switch (pos) {
      case BOTTOM:
        param = 512;
        break;
      case TOP:
        param = 1024;
        break;
      case CENTER:
        param = 256;
        break;
      case NORTH_WEST:
        param = 2;
        break;
      case NORTH_EAST:
        param = 4;
        break;
      case SOUTH_EAST:
        param = 128;
        break;
      case SOUTH_WEST:
        param = 64;
        break;
      case LEFT:
        param = 2048;
        break;
      case RIGHT:
        param = 4096;
        break;
      case SOUTH:
        param = 32;
        break;
      case NORTH:
        param = 1;
        break;
      case EAST:
        param = 8;
        break;
      case WEST:
        param = 16;
        break;
      case TOP_LEFT:
        param = 8192;
        break;
      case TOP_RIGHT:
        param = 16384;
        break;
      case BOTTOM_LEFT:
        param = 32768;
        break;
      case BOTTOM_RIGHT:
        param = 65536;
        break;
    }
    Integer integer = new Integer(param);
    if (model.ā(integer)) {
      this.modelParameter = integer;
      this.setOffsetDirty();
    } else {
      // Invalid positions leave the parameter unchanged.
      System.err.println("NLabel::setPos: ERROR: pos " + pos + " not valid for model " + this.model);
    }
  }

  public byte getPosition() {
    byte pos = UNDEFINED;
    if (this.labelModel instanceof y.G.LabelPositionModel) {
      // For lA models the parameter is an Integer bit value; unmatched values give UNDEFINED.
      switch (((Integer) this.modelParameter).intValue()) {
        case 1024:
          pos = TOP;
          break;
        case 512:
          pos = BOTTOM;
          break;
        case 8192:
          pos = TOP_LEFT;
          break;
        case 16384:
          pos = TOP_RIGHT;
          break;
        case 32768:
          pos = BOTTOM_LEFT;
          break;
        case 65536:
          pos = BOTTOM_RIGHT;
          break;
        case 2048:
          pos = LEFT;
          break;
        case 4096:
          pos = RIGHT;
          break;
        case 256:
          pos = CENTER;
          break;
        case 2:
          pos = NORTH_WEST;
          break;
        case 4:
          pos = NORTH_EAST;
          break;
        case 64:
          pos = SOUTH_WEST;
          break;
        case 128:
          pos = SOUTH_EAST;
          break;
        case 1:
          pos = NORTH;
          break;
        case 32:
          pos = SOUTH;
          break;
        case 8:
          pos = EAST;
          break;
        case 16:
          pos = WEST;
          break;
      }
    }
    if (this.labelModel instanceof y.G.D_2) {
      pos = ANYWHERE;
    }
    if (this.labelModel instanceof y.G.pA) {
      pos = DYNAMIC;
    }
    return pos;
  }

  public void setFreeOffset(double dx, double dy) {
    if (this.model != FREE) {
      System.err.println("WARNING: cannot set label offset directly. Label is not freely positionable.");
      return;
    }
    ((y.G.D_2.A) this.modelParameter).ā(dx, dy);
    this.setOffsetDirty();
  }

  public static Map modelToStringMap() {
    Map map = new LinkedHashMap(11);
    map.put(new Byte(INTERNAL), "Internal");
    map.put(new Byte(CORNERS), "Corners");
    map.put(new Byte(SANDWICH), "Sandwich");
    map.put(new Byte(SIDES), "Sides");
    map.put(new Byte(FREE), "Free"); //set model will fill model
    map.put(new Byte(EIGHT_POS), "8-Pos"); //parameter automagically
    map.put(new Byte(EDGE_OPPOSITE), "Edge Opposite");
    return map;
  }

  public static Map positionToStringMap() {
    Map map = new LinkedHashMap(21);
    map.put(new Byte(CENTER), "Center");
    map.put(new Byte(BOTTOM), "Bottom");
    map.put(new Byte(TOP), "Top");
    map.put(new Byte(TOP_LEFT), "Topleft");
    map.put(new Byte(TOP_RIGHT), "Topright");
    map.put(new Byte(BOTTOM_LEFT), "Bottomleft");
    map.put(new Byte(BOTTOM_RIGHT), "Bottomright");
    map.put(new Byte(LEFT), "Left");
    map.put(new Byte(RIGHT), "Right");
    map.put(new Byte(CENTER_X), "Center X");
    map.put(new Byte(NORTH_WEST), "NorthWest");
    map.put(new Byte(NORTH_EAST), "NorthEast");
    map.put(new Byte(SOUTH_EAST), "SouthEast");
    map.put(new Byte(SOUTH_WEST), "SouthWest");
    map.put(new Byte(NORTH), "North");
    map.put(new Byte(SOUTH), "South");
    map.put(new Byte(EAST), "East");
    map.put(new Byte(WEST), "West");

    map.put(new Byte(UNDEFINED), "Undefined");
    map.put(new Byte(DYNAMIC), "Dynamic");
    map.put(new Byte(ANYWHERE), "Anywhere");
    return map;
  }

  public static byte[] getModelPositions(byte model) {
    // Throws ArrayIndexOutOfBounds for NO_MODEL or any byte outside 0..6.
    return MODEL_POSITIONS[model];
  }

  public static Vector availablePositions(Byte model) {
    Vector v = new Vector(10);
    // A null model yields just UNDEFINED.
    if (model != null) {
      byte[] h = getModelPositions(model.byteValue());
      for (int i = 0; i < h.length; i++) {
        v.add(new Byte(h[i]));
      }
      return v;
    }
    v.add(new Byte(UNDEFINED));
    return v;
  }

  /**
   * The edge opposite model always needs a recalculation of the offset.
   */
  public boolean isOffsetDirty() {
    if (this.model == EDGE_OPPOSITE)
      return true;
    else
      return super.isOffsetDirty();
  }

  /**
   * Requires a bound realizer and a label model; both are dereferenced without checks.
   */
  public void calculateOffset() {
    LA rlz = this.getRealizer();
    //the new label box
    y.I.N labelBox
        = this.getLabelModel().ā(
        new y.I.K(this.getWidth(), this.getHeight()),
        rlz,
        this.getModelParameter());
    //make the box relative to the realizer position
    labelBox.ą(-rlz.getX(), -rlz.getY());
    super.setOffset(labelBox);
  }

  public y.A.V getNode() {
    if (this.realizer != null)
      return this.realizer.getNode();
    return null;
  }

  public LA getRealizer() {
    return this.realizer;
  }

  public gA getGraph2D() {
    y.A.V node = getNode();
    if (node != null)
      return (gA) node.getGraph();
    else
      return null;
  }

  public void bindRealizer(LA realizer) {
    this.realizer = realizer;
    setOffsetDirty();
  }

  public y.I.N getOrientedBox() {
    // Inverse of calculateOffset: shifts the relative offset back by the realizer position.
    return this.getOffset().Č(this.realizer.getX(), this.realizer.getY());
  }

  public void repaint() {
    if (this.realizer == null || this.realizer.Č() == null) {
      return;
    }
    y.I.M box = getBox();
    this.realizer.Č().ā(box.ǁ(), box.ǂ(), box.ƿ(), box.ǀ());
  }

  public boolean intersects(double rectX, double rectY, double width, double height) {
    // Size first, since the offset computation uses the current width and height.
    if (isSizeDirty()) calculateSize();
    if (isOffsetDirty()) calculateOffset();
    y.I.N orientedBox = getOrientedBox();
    y.I.M r2d = new y.I.M(rectX, rectY, width, height);
    return y.I.N.ā(orientedBox, r2d, 0);
  }

  public void calcUnionRect(Rectangle2D rect) {
    if (isSizeDirty()) calculateSize();
    if (isOffsetDirty()) calculateOffset();
    y.I.M r2d;
    // A negative width marks an empty accumulator, so the box replaces it instead of being
    // unioned.
    if (rect.getWidth() < 0) {
      r2d = getBox();
      rect.setFrame(r2d.ʵ, r2d.ʷ, r2d.ʴ, r2d.ʳ);
    } else {
      y.I.M box = getBox();
      rect.setFrameFromDiagonal(
          Math.min(box.ʵ, rect.getX()),
          Math.min(box.ʷ, rect.getY()),
          Math.max(box.ʵ + box.ʴ, rect.getX() + rect.getWidth()),
          Math.max(box.ʷ + box.ʳ, rect.getY() + rect.getHeight()));
    }
  }

  /**
   * explicitly override the general version of Y#write()
   */
  public void write(ObjectOutputStream out) throws IOException {
    // Format version; read accepts 0, 1 and 2, and version 1 also carries an auto-size byte after
    // the distance.
    byte bIV = 2;
    out.writeByte(bIV);
    super.write(out);
    out.writeDouble(getDistance());
  }

  /**
   * explicitly override the general version of Y#read()
   */
  public void read(ObjectInputStream in) throws IOException, ClassNotFoundException {
    switch (in.readByte()) {
      case 0:
        super.read(in);
        break;
      case 1:
        super.read(in);
        setDistance(in.readDouble());
        setAutoSizePolicy(in.readByte());
        break;
      case 2:
        super.read(in);
        setDistance(in.readDouble());
        break;
      default:
        // Unknown versions abort rather than misreading the stream.
        throw new y.H.K();
    }
  }

  //================================================================================
  //  sizing classes
  //================================================================================
  static final class FixedSize implements Y.G {

    /**
     * Sizes the content to the realizer dimensions selected by the policy, ignoring the text
     * extent in those directions; with no realizer the measured size stays.
     */
    public void ā(Y label, FontRenderContext fontRenderContext) {
      if (label instanceof CroppingLabel) {
        CroppingLabel cl = (CroppingLabel) label;
        // Cleared before delegating so the delegate's calls do not re-enter sizing.
        cl.sizeDirty = false;
        H.đ.ā(label, fontRenderContext, cl.getAutoSizePolicy());
        double contentHeight = cl.contentHeight;
        double contentWidth = cl.contentWidth;
        switch (cl.getAutoSizePolicy()) {
          case 4:
            contentWidth = cl.contentWidth;
            contentHeight = cl.contentHeight;
            break;
          case VALUE_1:
            LA lr = cl.getRealizer();
            //the realizer may be null
            if (lr != null) {
              contentWidth = lr.getWidth();
              contentHeight = cl.contentHeight;
            }
            break;
          case VALUE_2:
            LA lr2 = cl.getRealizer();
            if (lr2 == null) break;
            contentHeight = lr2.getHeight();
            break;
          case VALUE_3:
            LA lr3 = cl.getRealizer();
            if (lr3 != null) {
              contentWidth = lr3.getWidth();
              contentHeight = lr3.getHeight();
            }
            break;

          default:
        }
        cl.setContentSize(contentWidth, contentHeight);
      }
    }

    public boolean ā(Y label, double mouseX, double mouseY) {
      return label.getContentBox().Ă(mouseX, mouseY, true);
    }
  }

  static final class MaxSize implements Y.G {
    /**
     * Like FixedSize, but grows the content to at least the realizer dimensions instead of
     * replacing them; e.g. text 30 wide on a 50 wide node gives 50, text 80 wide stays 80.
     */
    public void ā(Y label, FontRenderContext fontRenderContext) {
      if (label instanceof CroppingLabel) {
        CroppingLabel cl = (CroppingLabel) label;
        C.ĉ.ā(label, fontRenderContext);
        cl.sizeDirty = false;
        double contentHeight = cl.contentHeight;
        double contentWidth = cl.contentWidth;
        switch (cl.getAutoSizePolicy()) {
          case 4:
            contentWidth = cl.contentWidth;
            contentHeight = cl.contentHeight;
            break;
          case VALUE_1:
            LA lr = cl.getRealizer();
            // the realizer may be null
            if (lr == null) break;
            contentWidth = Math.max(contentWidth, lr.getWidth());
            break;
          case VALUE_2:
            LA lr2 = cl.getRealizer();
            if (lr2 == null) break;
            contentHeight = Math.max(contentHeight, lr2.getHeight());
            break;
          case VALUE_3:
            LA lr3 = cl.getRealizer();
            if (lr3 != null) {
              contentWidth = Math.max(contentWidth, lr3.getWidth());
              contentHeight = Math.max(contentHeight, lr3.getHeight());
            }
            break;

          default:

        }
        cl.setContentSize(contentWidth, contentHeight);
      }
    }

    public boolean ā(Y label, double mouseX, double mouseY) {
      return label.getContentBox().Ă(mouseX, mouseY, true);
    }
  }

  //================================================================================
  //  configuration classes
  //================================================================================

  /**
   * A factory of label configurations with default handlers: a configuration that names no
   * handler of a kind uses the default one. Labels get a configuration with {@link #ā(Y, String)}.
   */
  public static class A extends Y.A_2 {
    private final Map defaults;

    /** Creates a factory with the given default handlers (by kind); the map is copied. */
    public A(Map defaults) {
      this.defaults = new HashMap(defaults);
    }

    /** Gives the label the named configuration of this factory. */
    public void ā(Y label, String configuration) {
      label.bindConfiguration(this, configuration);
    }

    /** Returns the handler of the given kind of a configuration, or else the default one. */
    public Object ā(String name, Class kind) {
      Object handler = super.ā(name, kind);
      return handler != null ? handler : this.defaults.get(kind);
    }
  }

  /**
   * Paints labels with the painter found in its handler maps: the painter ({@link Y.E}) of the
   * first map, else of the second, else the given fallback, else {@link C#ĉ}.
   */
  static class B implements Y.E {
    private final Y.E painter;

    B(Map handlers, Map defaults, Y.E fallback) {
      Y.E found = handlers != null ? (Y.E) handlers.get(E.class) : null;
      if (found == null && defaults != null) {
        found = (Y.E) defaults.get(E.class);
      }
      if (found == null) {
        found = fallback;
      }
      this.painter = found != null ? found : C.ĉ;
    }

    public void ā(Y label, java.awt.Graphics2D g) {
      this.painter.ā(label, g);
    }

    public void ā(Y label, java.awt.Graphics2D g, double x, double y, double width, double height) {
      this.painter.ā(label, g, x, y, width, height);
    }

    public void Ă(Y label, java.awt.Graphics2D g, double x, double y, double width, double height) {
      this.painter.Ă(label, g, x, y, width, height);
    }

    public y.I.N ā(Y label) {
      return this.painter.ā(label);
    }

    public y.I.N Ă(Y label) {
      return this.painter.Ă(label);
    }
  }

  /** A kind of label handler that paints the content (icon and text) of a label into a box. */
  public interface I {
    void Ă(Y label, java.awt.Graphics2D g, double x, double y, double width, double height);
  }

  /** A kind of label handler that fits the text of a label into a width. */
  public interface D {
    /** Returns the text, shortened if it does not fit into the width. */
    String ā(Y label, String text, double width, FontRenderContext context);
  }

  /**
   * Fits text into a width by cutting it and marking the cut with "...": mode 0 cuts the end,
   * mode 1 the beginning, any other mode the middle.
   */
  public static class N implements D {
    private static final String MARK = "...";
    private final byte mode;

    public N(byte mode) {
      this.mode = mode;
    }

    public String ā(Y label, String text, double width, FontRenderContext context) {
      if (text == null || fits(label, text, width, context)) {
        return text;
      }
      // the longest cut text that fits, trying fewer and fewer kept characters
      for (int keep = text.length() - 1; keep > 0; keep--) {
        String cut = cut(text, keep);
        if (fits(label, cut, width, context)) {
          return cut;
        }
      }
      return fits(label, MARK, width, context) ? MARK : "";
    }

    private String cut(String text, int keep) {
      switch (this.mode) {
        case 0:
          return text.substring(0, keep) + MARK;
        case 1:
          return MARK + text.substring(text.length() - keep);
        default:
          int head = (keep + 1) / 2;
          return text.substring(0, head) + MARK + text.substring(text.length() - (keep - head));
      }
    }

    private static boolean fits(Y label, String text, double width, FontRenderContext context) {
      return label.getFont().getStringBounds(text, context).getWidth() <= width;
    }
  }

  /**
   * The plain handler of labels: it paints a label as a label without configuration does
   * (background, border, icon, text) and measures the size text and icon need.
   */
  public static class C implements Y.E, I {
    /** The shared instance. */
    public static final C ĉ = new C();

    public void ā(Y label, java.awt.Graphics2D g) {
      label.paintPlain(g);
    }

    public void ā(Y label, java.awt.Graphics2D g, double x, double y, double width, double height) {
      label.paintBoxPlain(g, x, y, width, height);
    }

    public void Ă(Y label, java.awt.Graphics2D g, double x, double y, double width, double height) {
      label.paintContent(g, x + label.getInsets().left, y + label.getInsets().top);
    }

    public y.I.N ā(Y label) {
      return label.getIconBox();
    }

    public y.I.N Ă(Y label) {
      return label.getTextBox();
    }

    /** Sets the content size of the label to the size its text and icon need. */
    public void ā(Y label, FontRenderContext context) {
      label.measure(context);
    }
  }

  /**
   * A painter that fits the text into the content of the label: the text is shortened with the
   * label's text fitter ({@link D}, cutting the end if it has none). It measures labels like
   * {@link C}.
   */
  public static class H extends C {
    /** The shared instance. */
    public static final H đ = new H();

    private static final D DEFAULT_FITTER = new N((byte) 0);

    public void Ă(Y label, java.awt.Graphics2D g, double x, double y, double width, double height) {
      D fitter = (D) label.handler(D.class);
      if (fitter == null) {
        fitter = DEFAULT_FITTER;
      }
      java.awt.Insets insets = label.getInsets();
      double iconWidth = label.getIcon() != null
          ? label.getIcon().getIconWidth() + label.getIconTextGap() : 0;
      double textWidth = Math.max(0, width - insets.left - insets.right - iconWidth);
      String text = fitter.ā(label, label.getText(), textWidth, g.getFontRenderContext());
      label.paintContent(g, x + insets.left, y + insets.top, text);
    }

    /**
     * Sets the content size of the label to the size its text and icon need; the size policy is
     * applied by the caller afterwards.
     */
    public void ā(Y label, FontRenderContext context, byte policy) {
      ā(label, context);
    }
  }
}
