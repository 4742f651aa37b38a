package y.J;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * An edge realizer whose look and behaviour come from a named configuration, the edge counterpart
 * of {@link TA}. A configuration maps handler interfaces (the nested interfaces of this class, as
 * <code>Class</code> keys) to handler instances and is registered with the edge factory (see
 * {@link #getFactory()}). Without a handler the edge behaves like a plain polyline.
 */
public class $A extends y_2 {
  /**
   * One factory serves every $A, so a configuration registered there once applies to each edge
   * that names it.
   */
  private static final TA.P FACTORY = new TA.P();

  private String configuration;
  /**
   * A LinkedHashMap keeps insertion order, which getStyleProperties() promises to its callers.
   */
  private final Map styleProperties = new LinkedHashMap();
  private Object userData;

  /** Creates a realizer without configuration. */
  public $A() {
  }

  /** Creates a realizer with the given configuration. */
  public $A(final String configuration) {
    this.configuration = configuration;
  }

  /** Creates a copy of <code>prototype</code>; a $A passes on configuration, style properties and user data. */
  public $A(final y_2 prototype) {
    super(prototype);
    if (prototype instanceof $A) {
      final $A other = ($A) prototype;
      configuration = other.configuration;
      // The entries go into this realizer's own map, so later puts or removes on either realizer
      // do not affect the other; the values and the user data are the same objects in both.
      styleProperties.putAll(other.styleProperties);
      userData = other.userData;
    }
  }

  /** Returns the factory that holds the edge configurations. */
  public static TA.P getFactory() {
    return FACTORY;
  }

  public y_2 createCopy(final y_2 prototype) {
    return new $A(prototype);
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
    return Collections.unmodifiableSet(styleProperties.entrySet());
  }

  private Object handler(final Class kind) {
    // The handler is looked up on every call rather than kept in the realizer, so a change of the
    // configuration name takes effect on the next paint or hit test.
    return FACTORY.ā(configuration, kind);
  }

  protected void ă(final Graphics2D g) {
    final H painter = (H) handler(H.class);
    // A painter replaces the default painting completely; the return skips the line drawing below.
    if (painter != null) {
      painter.Ă(this, new W(bends()), getPath(), g, isSelected());
      return;
    }
    final Color color = getLineColor();
    // Without a line color nothing is drawn.
    if (color != null) {
      // The stroke is saved so later painting on the same Graphics2D keeps its stroke; a null line
      // type leaves the current stroke in use.
      final Stroke oldStroke = g.getStroke();
      g.setColor(color);
      if (getLineType() != null) {
        g.setStroke(getLineType());
      }
      g.draw(getPath());
      g.setStroke(oldStroke);
    }
  }

  public void paintSloppy(final Graphics2D g) {
    final H painter = (H) handler(H.class);
    if (painter != null) {
      // The visibility check is made here only for the handler; without a handler it is left to
      // the superclass.
      if (isVisible()) {
        painter.ā(this, new W(bends()), getPath(), g, isSelected());
      }
    } else {
      super.paintSloppy(g);
    }
  }

  public boolean contains(final double x, final double y) {
    final G test = (G) handler(G.class);
    // Only isHit decides containment; locate is not consulted here.
    return test != null ? test.isHit(this, new W(bends()), getPath(), x, y) : super.contains(x, y);
  }

  /** Adds the path to the buffer through the {@link K} handler of the configuration, if there is one. */
  public void registerObstacles(final PB buffer) {
    // Without a K handler the superclass registers the obstacles.
    final K handler = (K) handler(K.class);
    if (handler != null) {
      handler.ā(this, new W(bends()), getPath(), buffer);
    } else {
      super.registerObstacles(buffer);
    }
  }

  /**
   * Paints the path of an edge.
   */
  public interface H {
    /** Paints the path with all details. */
    void Ă(y_2 edge, W bends, GeneralPath path, Graphics2D gfx, boolean selected);

    /** Paints a fast, simplified picture of the path. */
    void ā(y_2 edge, W bends, GeneralPath path, Graphics2D gfx, boolean selected);
  }

  /**
   * Adds the path of an edge to an obstacle buffer.
   */
  public interface K {
    void ā(y_2 edge, W bends, GeneralPath path, PB buffer);
  }

  /**
   * Hit tests the path of an edge.
   */
  public interface G {
    /** Returns the index of the path segment at <code>(x, y)</code>, or -1. */
    int locate(y_2 edge, W bends, GeneralPath path, double x, double y);

    /** Returns whether the path is hit at <code>(x, y)</code>. */
    boolean isHit(y_2 edge, W bends, GeneralPath path, double x, double y);
  }

  /**
   * A kind of configuration handler; its members are given by the handlers registered under it.
   */
  public interface E {
  }
}
