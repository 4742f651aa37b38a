/*
 * Defines the options of the hierarchic layout and turns them into settings of a new layouter at
 * every run, with a backup of the edge-directedness data around it. The option handler is built
 * once, by createSpecification, and read again at each run through ă(); ĉ and Ċ bracket the layout
 * so that a subclass can change graph data for that run only.
 */
package y.B;

import java.util.MissingResourceException;

import y.D.YA;
import y.D.sA;
import y.G.Q.p;
import y.J.gA;

/**
 * Layout module that arranges the graph in layers with the hierarchic layouter ({@link p}). A run
 * prepares the graph ({@link #ĉ(gA, sA)}), configures the layouter from the options
 * ({@link #ă(p, sA)}), lays the graph out and then restores the graph ({@link #Ċ(gA, sA)}), also
 * when the layout fails. Subclasses add to these steps.
 */
public class J extends g {
  protected static final String ORIENTATION = "ORIENTATION";
  protected static final String TOP_TO_BOTTOM = "TOP_TO_BOTTOM";
  protected static final String LEFT_TO_RIGHT = "LEFT_TO_RIGHT";
  protected static final String BOTTOM_TO_TOP = "BOTTOM_TO_TOP";
  protected static final String RIGHT_TO_LEFT = "RIGHT_TO_LEFT";
  protected static final String NODE_TO_NODE_DISTANCE = "NODE_TO_NODE_DISTANCE";
  protected static final String MINIMUM_LAYER_DISTANCE = "MINIMUM_LAYER_DISTANCE";
  protected static final String ORTHOGONAL_ROUTING = "ORTHOGONAL_ROUTING";
  protected static final String USE_DRAWING_AS_SKETCH = "USE_DRAWING_AS_SKETCH";

  public J() {
    super("HIERARCHIC");
  }

  protected sA createSpecification() {
    final sA settings = new sA(ċ());
    // The orientation item starts at index 0, TOP_TO_BOTTOM; its values are the same strings that
    // ă(p, sA) compares against.
    settings.ā(ORIENTATION,
        new String[] {TOP_TO_BOTTOM, LEFT_TO_RIGHT, BOTTOM_TO_TOP, RIGHT_TO_LEFT}, 0);
    // Both distance items take a default and the bounds 0 and 500: 30 between nodes, 20 between
    // layers.
    settings.ā(NODE_TO_NODE_DISTANCE, 30.0, 0.0, 500.0);
    settings.ā(MINIMUM_LAYER_DISTANCE, 20.0, 0.0, 500.0);
    settings.ă(ORTHOGONAL_ROUTING, false);
    settings.ă(USE_DRAWING_AS_SKETCH, false);
    // Both calls work on this same handler: the sections are settled first, then the texts are
    // attached.
    __.ā(settings);
    ā(settings);
    return settings;
  }

  /**
   * Gives the option handler the texts of its options: those of the resource bundle named like
   * the class of this module, if there is one; otherwise the option keys stand for themselves.
   */
  protected void ā(final sA settings) {
    final YA texts = new YA();
    try {
      // The bundle name comes from the runtime class, so a subclass looks for a bundle named after
      // itself, not after J.
      texts.Ć(getClass().getName());
    } catch (MissingResourceException e) {
      return;
    }
    settings.setResources(texts);
  }

  protected void doLayout() {
    final sA settings = ă();
    final gA graph = Č();
    // Preparation runs outside the try: if it throws, Ċ is not called, so nothing is restored that
    // was never backed up.
    ĉ(graph, settings);
    try {
      // A new layouter for every run, so no setting of an earlier run carries over.
      final p layouter = new p();
      ă(layouter, settings);
      ā(layouter);
    } finally {
      Ċ(graph, settings);
    }
  }

  /**
   * Prepares the graph for a run. The data provider of the edge directedness ({@link p#丄}) is
   * remembered, so that a subclass may register its own for the run; {@link #Ċ(gA, sA)} puts the
   * remembered one back.
   */
  protected void ĉ(final gA graph, final sA settings) {
    // An override must call this; without the backup, Ċ finds nothing stored and removes the key
    // from the graph.
    Ă(graph, p.丄);
  }

  /** Restores the graph after a run: the edge directedness of the graph is put back. */
  protected void Ċ(final gA graph, final sA settings) {
    ā(graph, p.丄);
  }

  /**
   * Configures the layouter from the options: the orientation, the distances between nodes and
   * between layers, the routing style and whether the current drawing is the sketch.
   */
  protected void ă(final p layouter, final sA settings) {
    final Object orientation = settings.đ(ORIENTATION);
    if (LEFT_TO_RIGHT.equals(orientation)) {
      layouter.Ē((byte) 1);
    } else if (BOTTOM_TO_TOP.equals(orientation)) {
      layouter.Ē((byte) 2);
    } else if (RIGHT_TO_LEFT.equals(orientation)) {
      layouter.Ē((byte) 3);
    } else {
      // Any value not matched above, TOP_TO_BOTTOM included, gives 0.
      layouter.Ē((byte) 0);
    }
    layouter.ƪ(settings.ě(NODE_TO_NODE_DISTANCE));
    layouter.ƫ(settings.ě(MINIMUM_LAYER_DISTANCE));
    layouter.setOrthogonal(settings.Ę(ORTHOGONAL_ROUTING));
    layouter.setFromSketch(settings.Ę(USE_DRAWING_AS_SKETCH));
  }
}
