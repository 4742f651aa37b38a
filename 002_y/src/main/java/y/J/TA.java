package y.J;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A node realizer whose look and behaviour come from a named configuration. A configuration is a
 * map from handler interfaces (the nested interfaces of this class, as <code>Class</code> keys) to
 * handler instances; it is registered with the shared {@link P factory} (see
 * {@link #getFactory()}). A realizer asks the handlers of its configuration to paint it, to test
 * whether it contains a point, and so on; without a handler it behaves like a plain box.
 * <p>
 * Style properties are free key/value pairs that handlers can read; the user data is an object
 * that handlers keep for a node.
 * </p>
 */
public class TA extends LA {
  /**
   * All realizers share this one factory. Registering or removing a configuration affects every TA
   * that uses that name.
   */
  private static final P FACTORY = new P();

  private String configuration;
  private final Map styleProperties = new LinkedHashMap();
  private Object userData;

  /** Creates a realizer without configuration. */
  public TA() {
  }

  /** Creates a realizer with the given configuration. */
  public TA(final String configuration) {
    this.configuration = configuration;
  }

  /**
   * Creates a copy of <code>prototype</code>. When it is a TA, configuration and style properties
   * are taken over, and the user data is copied by the {@link E} handler of the configuration (or
   * shared when there is none).
   */
  public TA(final LA prototype) {
    super(prototype);
    if (prototype instanceof TA) {
      final TA other = (TA) prototype;
      configuration = other.configuration;
      styleProperties.putAll(other.styleProperties);
      // The handler is looked up through the configuration name just copied from the prototype.
      final E handler = (E) FACTORY.ā(configuration, E.class);
      // Without an E handler, the copy and the prototype share the same user data object.
      userData = handler != null ? handler.ā(other, other.userData, this) : other.userData;
    }
  }

  /** Returns the factory that holds the configurations. */
  public static P getFactory() {
    return FACTORY;
  }

  public LA createCopy(final LA prototype) {
    return new TA(prototype);
  }

  /** Returns the name of the configuration, or null. */
  public String getConfiguration() {
    return configuration;
  }

  /** Sets the name of the configuration. */
  public void setConfiguration(final String configuration) {
    this.configuration = configuration;
  }

  /** Returns the user data, or null. */
  public Object getUserData() {
    return userData;
  }

  /** Sets the user data. */
  public void setUserData(final Object userData) {
    this.userData = userData;
  }

  public Object getStyleProperty(final String key) {
    return styleProperties.get(key);
  }

  public void setStyleProperty(final String key, final Object value) {
    styleProperties.put(key, value);
  }

  public void removeStyleProperty(final String key) {
    styleProperties.remove(key);
  }

  /** Returns the style properties as a set of <code>Map.Entry</code> (key, value), in insertion order. */
  public Set getStyleProperties() {
    // The returned set is a read-only view. Later changes to the properties show through it.
    return Collections.unmodifiableSet(styleProperties.entrySet());
  }

  /** Returns the handler of the given kind of this realizer's configuration, or null. */
  private Object handler(final Class kind) {
    // The handler is looked up on every call and never cached. A configuration change takes effect
    // on the next paint or hit test.
    return FACTORY.ā(configuration, kind);
  }

  protected void paintNode(final Graphics2D g) {
    final L painter = (L) handler(L.class);
    if (painter != null) {
      painter.Ă(this, g);
    } else {
      super.paintSloppy(g);
    }
  }

  public void paintSloppy(final Graphics2D g) {
    final L painter = (L) handler(L.class);
    if (painter != null) {
      // With a handler, invisible realizers are not painted at all.
      if (isVisible()) {
        painter.ā(this, g);
      }
    } else {
      super.paintSloppy(g);
    }
  }

  public boolean contains(final double px, final double py) {
    final K test = (K) handler(K.class);
    return test != null ? test.ā(this, px, py) : super.contains(px, py);
  }

  public boolean findIntersection(final double x1, final double y1, final double x2, final double y2,
      final Point2D result) {
    final R test = (R) handler(R.class);
    return test != null ? test.ā(this, x1, y1, x2, y2, result) : super.findIntersection(x1, y1, x2, y2, result);
  }

  /**
   * Returns the size limits given by the {@link F} handler of the configuration; without one, those
   * of the plain realizer.
   */
  public y.J.F getSizeConstraintProvider() {
    final F limits = (F) handler(F.class);
    if (limits == null) {
      return super.getSizeConstraintProvider();
    }
    // The provider asks the handler on each call, so the limits reflect the node at the time they
    // are queried.
    return new y.J.F() {
      public y.I.K getMinimumSize() {
        return limits.ę(TA.this);
      }

      public y.I.K getMaximumSize() {
        return limits.Ę(TA.this);
      }
    };
  }

  public aB createNodeLabel() {
    final I factory = (I) handler(I.class);
    return factory != null ? factory.ā(this) : super.createNodeLabel();
  }

  /** Writes this realizer, its configuration and style properties, and (through the {@link E} handler) its user data. */
  public void write(final ObjectOutputStream out) throws IOException {
    super.write(out);
    out.writeObject(configuration);
    // The properties are written as a HashMap. After read, their order follows the HashMap and no
    // longer the original insertion order. writeObject needs every key and value to be
    // serializable.
    out.writeObject(new HashMap(styleProperties));
    final E handler = (E) handler(E.class);
    // This flag tells read whether user data follows. It is written even without a handler, so the
    // stream can be read back without knowing the configuration in advance.
    out.writeBoolean(handler != null);
    if (handler != null) {
      handler.ā(this, userData, out);
    }
  }

  /** Reads what {@link #write(ObjectOutputStream)} wrote. */
  public void read(final ObjectInputStream in) throws IOException, ClassNotFoundException {
    super.read(in);
    configuration = (String) in.readObject();
    // The map is cleared first, so properties set before the read do not survive it.
    styleProperties.clear();
    styleProperties.putAll((Map) in.readObject());
    // The configuration was read first, so the handler comes from the stream's configuration. When
    // the flag is false, the current user data is kept as it is.
    if (in.readBoolean()) {
      final E handler = (E) handler(E.class);
      if (handler == null) {
        throw new IOException("no user data handler for configuration " + configuration);
      }
      userData = handler.ā(this, in);
    }
  }

  /**
   * Paints a realizer.
   */
  public interface L {
    /** Paints the node with all details. */
    void Ă(LA node, Graphics2D graphics);

    /** Paints a fast, simplified picture of the node. */
    void ā(LA node, Graphics2D graphics);
  }

  /**
   * Tests whether a realizer contains a point.
   */
  public interface K {
    boolean ā(LA node, double x, double y);
  }

  /**
   * Finds where a line from inside to outside a realizer crosses its border.
   */
  public interface R {
    /**
     * Stores the crossing of the line <code>(sx, sy)-(tx, ty)</code> with the node's border in
     * <code>intersection</code>, and returns whether there is one.
     */
    boolean ā(LA node, double sx, double sy, double tx, double ty, Point2D intersection);
  }

  /**
   * Writes, reads and copies the user data of a realizer.
   */
  public interface E {
    void ā(LA node, Object userData, ObjectOutputStream stream) throws IOException;

    Object ā(LA node, ObjectInputStream stream) throws IOException;

    /** Returns the user data for <code>target</code>, a copy of <code>source</code>. */
    Object ā(LA source, Object userData, LA target);
  }

  /**
   * Creates the labels of a realizer.
   */
  public interface I {
    aB ā(LA node);
  }

  /**
   * Gives the minimum and maximum size of a realizer.
   */
  public interface F {
    y.I.K ę(LA node);

    y.I.K Ę(LA node);
  }

  /**
   * Provides the mouse input editor of a realizer at a point of a view.
   */
  public interface M {
    x ā(LA node, U view, double x, double y, LC hits);
  }

  /**
   * A kind of configuration handler; its members are given by the handlers registered under it.
   */
  public interface N {
  }

  /**
   * A kind of configuration handler; its members are given by the handlers registered under it.
   */
  public interface O {
  }

  /**
   * A kind of configuration handler; its members are given by the handlers registered under it.
   */
  public interface J {
  }

  /**
   * A kind of configuration handler; its members are given by the handlers registered under it.
   */
  public interface D_2 {
  }

  /**
   * Holds the configurations by name.
   */
  public static class P {
    private final Map configurations = new LinkedHashMap();

    /** Returns a new, empty configuration map to fill and register with {@link #Ă(String, Map)}. */
    public Map Ă() {
      // The returned map is not registered until it is passed to Ă(String, Map).
      return new HashMap();
    }

    /** Registers (or replaces) a configuration; the map is copied. */
    public void Ă(final String name, final Map handlers) {
      // The map is copied, so later changes to the caller's map have no effect. The handler
      // objects themselves are shared.
      configurations.put(name, new HashMap(handlers));
    }

    /** Removes a configuration; realizers that use its name behave like plain boxes until it is registered again. */
    public void Ă(final String name) {
      configurations.remove(name);
    }

    /** Returns the names of the registered configurations. */
    public Set ă() {
      return Collections.unmodifiableSet(configurations.keySet());
    }

    /** Returns the handler of the given kind of a configuration, or null. */
    public Object ā(final String name, final Class kind) {
      // A null name never matches, even if a configuration was registered under the null key.
      final Map handlers = name != null ? (Map) configurations.get(name) : null;
      return handlers != null ? handlers.get(kind) : null;
    }
  }
}
