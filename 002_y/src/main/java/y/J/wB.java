package y.J;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Rendering hints that tell painters of graph elements what to draw, and helpers that read them
 * from a graphics context. A hint that is not set leaves everything on.
 */
public final class wB {
  private wB() {
  }

  /** A rendering hint key with a name that accepts the values given to it. */
  private static final class Key extends RenderingHints.Key {
    /**
     * The counter is shared by all keys of this class, so each key gets a distinct id.
     */
    private static int counter;
    private final String name;
    private final Class valueType;

    Key(final String name, final Class valueType) {
      // RenderingHints.Key rejects a second key of the same class with the same id, so every key
      // needs a new one from nextId.
      super(nextId());
      this.name = name;
      this.valueType = valueType;
    }

    /**
     * This is synchronized so that two threads creating keys never get the same id.
     */
    private static synchronized int nextId() {
      return counter++;
    }

    public boolean isCompatibleValue(final Object value) {
      // isInstance lets subclasses of the value type pass, and null passes as well.
      return value == null || valueType.isInstance(value);
    }

    public String toString() {
      return name;
    }
  }

  /** A named value of a rendering hint. */
  private static final class Value {
    /**
     * Value does not override equals, so values match only by identity with these constants.
     */
    private final String name;

    Value(final String name) {
      this.name = name;
    }

    public String toString() {
      return name;
    }
  }

  /** Key of the rendering context ({@link GC}) of the current rendering. */
  public static final RenderingHints.Key ę = new Key("RenderContext", GC.class);

  /** Key telling when the text of nodes is painted. */
  public static final RenderingHints.Key Đ = new Key("NodeTextPainting", Value.class);
  /** Value of {@link #Đ}: the text is painted in the pass after the nodes. */
  public static final Object Ė = new Value("NodeTextPainting.after");
  /** Value of {@link #Đ}: the text is not painted together with the node. */
  public static final Object Č = new Value("NodeTextPainting.off");

  /** Key telling when the ports of nodes are painted. */
  public static final RenderingHints.Key Ĝ = new Key("PortPainting", Value.class);
  /** Value of {@link #Ĝ}: the ports are painted in the pass after the nodes. */
  public static final Object ď = new Value("PortPainting.after");
  /** Value of {@link #Ĝ}: the ports are not painted together with the node. */
  public static final Object ċ = new Value("PortPainting.off");

  /** Key telling whether gradients and other rich fills are painted. */
  public static final RenderingHints.Key Ć = new Key("GradientPainting", Value.class);
  /** Value of {@link #Ć}: rich fills are painted. */
  public static final Object Ċ = new Value("GradientPainting.on");
  /** Value of {@link #Ć}: only plain colors are painted. */
  public static final Object ă = new Value("GradientPainting.off");

  /** Key telling whether selected elements are drawn above all others. */
  public static final RenderingHints.Key č = new Key("SelectionOnTop", Value.class);
  /** Value of {@link #č}: selected elements are drawn above all others. */
  public static final Object ĉ = new Value("SelectionOnTop.on");

  /** Key telling whether the selection state of elements is painted. */
  public static final RenderingHints.Key SELECTION_PAINTING = new Key("SelectionPainting", Value.class);
  /** Value of {@link #SELECTION_PAINTING}: elements are painted as if unselected. */
  public static final Object SELECTION_PAINTING_OFF = new Value("SelectionPainting.off");

  /** Key telling whether shadows are painted. */
  public static final RenderingHints.Key SHADOW_PAINTING = new Key("ShadowPainting", Value.class);
  /** Value of {@link #SHADOW_PAINTING}: no shadows are painted. */
  public static final Object SHADOW_PAINTING_OFF = new Value("ShadowPainting.off");

  /** Returns the rendering context set on the graphics, or null. */
  public static GC Ă(final Graphics2D g) {
    final Object context = g.getRenderingHint(ę);
    // A missing hint, or one of another type, gives null.
    return context instanceof GC ? (GC) context : null;
  }

  /** Returns whether the selection state of elements is to be painted. */
  public static boolean ą(final Graphics2D g) {
    // equals is called on the constant, so a hint that is not set (null) gives true. Painting
    // stays on by default.
    return !SELECTION_PAINTING_OFF.equals(g.getRenderingHint(SELECTION_PAINTING));
  }

  /** Returns whether shadows are to be painted. */
  public static boolean ă(final Graphics2D g) {
    return !SHADOW_PAINTING_OFF.equals(g.getRenderingHint(SHADOW_PAINTING));
  }

  /** Returns whether gradients and other rich fills are to be painted. */
  public static boolean Ą(final Graphics2D g) {
    // ă here is the field with the GradientPainting.off value, not the method ă(Graphics2D).
    return !ă.equals(g.getRenderingHint(Ć));
  }
}
