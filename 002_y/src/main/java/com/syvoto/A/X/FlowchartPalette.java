/*
 * Registers a painter set for each flowchart shape style when the class loads, builds
 * preconfigured node and edge prototypes for those styles, and assembles them into a palette tree.
 * The static block fills the registry and the factory before any shape is created. createShape
 * gives every node the same colours, size and label model, and ā turns each prototype into a child
 * entry whose id comes from the optional name prefix. Shadow and orientation are kept as style
 * properties on the node, read and written through the static helpers here.
 */
package com.syvoto.A.X;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import y.J.AA;
import y.J.LA;
import y.J.TA;
import y.J.UA;
import y.J.aB;
import y.J.fB;
import y.J.y_2;

public class FlowchartPalette implements com.syvoto.A.G.G.A_2 {
  /**
   * Style property key shared by the shadow-aware painter wrappers and by isShadow and setShadow.
   */
  private static final String SHADOW_PAINTING = "y.view.ShadowNodePainter.SHADOW_PAINTING"; 
  /**
   * Matches a single space; addNode and addEdge delete every match when they build ids.
   */
  private static final Pattern SPACE_PATTERN = Pattern.compile(" ");

  /**
   * Insertion order is kept; every configuration passed to register lands here, and isRegistered
   * only tests membership.
   */
  private static final Set<String> REGISTERED_CONFIGURATIONS = new LinkedHashSet<String>();

  public static final String DEFAULT_CONNECTION = "com.syvoto.flowchart.defaultConnection";
  public static final String NO_CONNECTION = "com.syvoto.flowchart.noConnection";
  public static final String YES_CONNECTION = "com.syvoto.flowchart.yesConnection";

  static {
    // Runs once at class load, so isRegistered and the factory know these styles before
    // createShape is first called; every style that a factory method below creates appears here.
    register("com.syvoto.flowchart.process", new D.A.A.A.T());
    register("com.syvoto.flowchart.directData", new D.A.A.A.S());
    register("com.syvoto.flowchart.dataBase", new D.A.A.A.K());
    register("com.syvoto.flowchart.decision", new D.A.A.A.b());
    register("com.syvoto.flowchart.document", new D.A.A.A.W());
    register("com.syvoto.flowchart.data", new D.A.A.A.Z());
    register("com.syvoto.flowchart.start1", new D.A.A.A.H());
    register("com.syvoto.flowchart.start2", new D.A.A.A.I());
    register("com.syvoto.flowchart.predefinedProcess", new D.A.A.A.N());
    register("com.syvoto.flowchart.storedData", new D.A.A.A.C_2());
    register("com.syvoto.flowchart.internalStorage", new D.A.A.A.A_2());
    register("com.syvoto.flowchart.sequentialData", new D.A.A.A.Y());
    register("com.syvoto.flowchart.manualInput", new D.A.A.A.V());
    register("com.syvoto.flowchart.card", new D.A.A.A.U());
    register("com.syvoto.flowchart.paperType", new D.A.A.A.L());
    register("com.syvoto.flowchart.cloud", new D.A.A.A.M());
    register("com.syvoto.flowchart.delay", new D.A.A.A.B_2());
    register("com.syvoto.flowchart.display", new D.A.A.A.J());
    register("com.syvoto.flowchart.manualOperation", new D.A.A.A.X());
    register("com.syvoto.flowchart.preparation", new D.A.A.A.c());
    register("com.syvoto.flowchart.loopLimit", new D.A.A.A.a());
    // loopLimitEnd reuses the loop-limit painter class, built with false instead of the
    // no-argument form.
    register("com.syvoto.flowchart.loopLimitEnd", new D.A.A.A.a(false));
    register("com.syvoto.flowchart.terminator", new D.A.A.A.F());
    register("com.syvoto.flowchart.onPageReference", new D.A.A.A.P());
    register("com.syvoto.flowchart.offPageReference", new D.A.A.A.__());
    // Annotation is the only style registered with an extra object, which is stored under TA.O.
    register("com.syvoto.flowchart.annotation", new D.A.A.A.E(), new D.A.A.A.Q());
    register("com.syvoto.flowchart.userMessage", new D.A.A.A.O(true));
    register("com.syvoto.flowchart.networkMessage", new D.A.A.A.O(false));
  }

  /**
   * Takes the factory's map, puts a shadow-aware wrapper around the painter under TA.L and the
   * bare painter under TA.K, then stores the map under the configuration name. Registering one
   * name twice leaves it in the set only once.
   */
  private static void register(final String configuration, final TA.L painter) {
    REGISTERED_CONFIGURATIONS.add(configuration);

    final TA.P factory = TA.getFactory();
    final Map map = factory.Ă();
    map.put(TA.L.class, new fB(painter) {
      public void Ă(LA node, Graphics2D graphics) {
        // Boolean.TRUE.equals treats a missing or non-Boolean property as no shadow, and then the
        // painter draws directly; only an explicit true goes through the inherited fB painting
        // first.
        if (Boolean.TRUE.equals(((TA) node).getStyleProperty(SHADOW_PAINTING))) {
          super.Ă(node, graphics);
          if (X.ĕ == 0) return;
        }
        painter.Ă(node, graphics);
      }
    });
    map.put(TA.K.class, painter);
    factory.Ă(configuration, map);
  }

  /**
   * Same steps as the two-argument register, plus the extra object under TA.O before the map is
   * stored.
   */
  private static void register(final String configuration, final TA.L painter, final TA.O extra) {
    REGISTERED_CONFIGURATIONS.add(configuration);

    final TA.P factory = TA.getFactory();
    final Map map = factory.Ă();
    map.put(TA.L.class, new fB(painter) {
      public void Ă(LA node, Graphics2D graphics) {
        if (Boolean.TRUE.equals(((TA) node).getStyleProperty(SHADOW_PAINTING))) {
          super.Ă(node, graphics);
          if (X.ĕ == 0) return;
        }
        painter.Ă(node, graphics);
      }
    });
    map.put(TA.K.class, painter);
    map.put(TA.O.class, extra);
    factory.Ă(configuration, map);
  }

  /**
   * Every palette node starts from this: configuration set first, two fill colours, an 80 by 40
   * size, and a fresh UA label model placed at the parameter from ā(0). Callers that need another
   * size override it afterwards.
   */
  private static TA createShape(String configuration) {
    TA shape = new TA();
    shape.setConfiguration(configuration);
    shape.setFillColor2(new Color(183, 201, 227));
    shape.setFillColor(new Color(232, 238, 247));
    shape.setSize(80.0, 40.0);
    aB label = shape.getLabel();
    UA labelModel = new UA();
    label.setLabelModel(labelModel, labelModel.ā(0));
    return shape;
  }

  public static LA directData() {    return createShape("com.syvoto.flowchart.directData");  }

  /**
   * Overrides the default width: 60 by 40 instead of 80 by 40.
   */
  public static LA dataBase() {
    TA shape = createShape("com.syvoto.flowchart.dataBase");
    shape.setSize(60.0, 40.0);
    return shape;
  }

  public static LA process() {
    return createShape("com.syvoto.flowchart.process");
  }

  public static LA decision() {
    return createShape("com.syvoto.flowchart.decision");
  }

  public static LA document() {
    return createShape("com.syvoto.flowchart.document");
  }

  public static LA data() {
    return createShape("com.syvoto.flowchart.data");
  }

  public static LA start1() {
    return createShape("com.syvoto.flowchart.start1");
  }

  public static LA start2() {
    return createShape("com.syvoto.flowchart.start2");
  }

  public static LA predefinedProcess() {
    return createShape("com.syvoto.flowchart.predefinedProcess");
  }

  public static LA storedData() {
    return createShape("com.syvoto.flowchart.storedData");
  }

  public static LA internalStorage() {
    return createShape("com.syvoto.flowchart.internalStorage");
  }

  public static LA sequentialData() {
    return createShape("com.syvoto.flowchart.sequentialData");
  }

  public static LA manualInput() {
    return createShape("com.syvoto.flowchart.manualInput");
  }

  public static LA card() {
    return createShape("com.syvoto.flowchart.card");
  }

  public static LA paperType() {
    return createShape("com.syvoto.flowchart.paperType");
  }

  /**
   * Taller than the default: 80 by 50 instead of 80 by 40.
   */
  public static LA cloud() {
    final TA result = createShape("com.syvoto.flowchart.cloud");
    result.setSize(80.0, 50.0);
    return result;
  }

  public static LA delay() {
    return createShape("com.syvoto.flowchart.delay");
  }

  public static LA display() {
    return createShape("com.syvoto.flowchart.display");
  }

  public static LA manualOperation() {
    return createShape("com.syvoto.flowchart.manualOperation");
  }

  public static LA preparation() {
    return createShape("com.syvoto.flowchart.preparation");
  }

  public static LA loopLimit() {
    return createShape("com.syvoto.flowchart.loopLimit");
  }

  public static LA loopLimitEnd() {
    return createShape("com.syvoto.flowchart.loopLimitEnd");
  }

  public static LA terminator() {
    return createShape("com.syvoto.flowchart.terminator");
  }

  public static LA onPageReference() {
    return createShape("com.syvoto.flowchart.onPageReference");
  }

  public static LA offPageReference() {
    return createShape("com.syvoto.flowchart.offPageReference");
  }

  /**
   * The orientation byte is stored boxed under the orientation style key, where getOrientation
   * reads it back for FlowchartPropertyProvider.
   */
  public static LA annotation(byte orientation) {
    final TA annotation = createShape("com.syvoto.flowchart.annotation");
    annotation.setStyleProperty("com.syvoto.flowchart.style.orientation", new Byte(orientation));
    return annotation;
  }

  public static LA userMessage() {
    return createShape("com.syvoto.flowchart.userMessage");
  }

  public static LA networkMessage() {
    return createShape("com.syvoto.flowchart.networkMessage");
  }

  /**
   * Edge prototype with smoothed bends, the ĭ target arrow and label model 2 at position 15;
   * noEdge and yesEdge repeat these steps and only add the label text.
   */
  public static y_2 defaultEdge() {
    final AA edge = new AA();
    edge.setSmoothedBends(true);
    edge.setTargetArrow(y.J.E.ĭ);
    edge.getLabel().setModel((byte) 2);
    edge.getLabel().setPosition((byte) 15);
    return edge;
  }

  public static y_2 noEdge() {
    AA edge = new AA();
    edge.setSmoothedBends(true);
    edge.setTargetArrow(y.J.E.ĭ);
    edge.setLabelText("No");
    edge.getLabel().setModel((byte) 2);
    edge.getLabel().setPosition((byte) 15);
    return edge;
  }

  public static y_2 yesEdge() {
    AA edge = new AA();
    edge.setSmoothedBends(true);
    edge.setTargetArrow(y.J.E.ĭ);
    edge.setLabelText("Yes");
    edge.getLabel().setModel((byte) 2);
    edge.getLabel().setPosition((byte) 15);
    return edge;
  }

  /**
   * Exact, case-sensitive lookup in the set filled by the static block; null returns false.
   */
  public static boolean isRegistered(String style) {
    return REGISTERED_CONFIGURATIONS.contains(style);
  }

  /**
   * A missing or non-Boolean property counts as false.
   */
  public static boolean isShadow(TA node) {
    Object value = node.getStyleProperty(SHADOW_PAINTING);
    return (value instanceof Boolean) && ((Boolean)value).booleanValue();
  }
  
  /**
   * The flag is boxed, so isShadow and the paint wrappers see Boolean.TRUE when it is set.
   */
  public static void setShadow(TA node, boolean shadow) {
    node.setStyleProperty(SHADOW_PAINTING, shadow);
  }

  /**
   * Falls back to 4 when the property is absent or not a Byte; a node from annotation() carries
   * the byte it was given, which is 0 in the palette.
   */
  public static Byte getOrientation(TA node) {
    Object value = node.getStyleProperty("com.syvoto.flowchart.style.orientation");
    return (value instanceof Byte) ? (Byte)value : Byte.valueOf((byte) 4);
  }
  
  public static void setOrientation(TA node, Byte orientation) {
    node.setStyleProperty("com.syvoto.flowchart.style.orientation", orientation); 
  }

  /**
   * Builds the palette tree: a root named dataId with one child per node style in a fixed order,
   * each wrapping a freshly created prototype, so every call yields new node instances.
   */
  public
  @NotNull
  X ā(@NonNls @NotNull String dataId, @NotNull Map<String, Object> parameters) {

    // For namePrefix "flow" every child id starts with "flow."; a missing or empty value leaves
    // ids unprefixed.
    String prefix = namePrefixOf((String) parameters.get("namePrefix"));

    final U result = new U(dataId);
//Stencils
    addNode(result, prefix, "com.syvoto.flowchart.start1", start1());
    addNode(result, prefix, "com.syvoto.flowchart.start2", start2());
    addNode(result, prefix, "com.syvoto.flowchart.terminator", terminator());
    addNode(result, prefix, "com.syvoto.flowchart.process", process());
    addNode(result, prefix, "com.syvoto.flowchart.predefinedProcess", predefinedProcess());
    addNode(result, prefix, "com.syvoto.flowchart.decision", decision());
    addNode(result, prefix, "com.syvoto.flowchart.loopLimit", loopLimit());
    addNode(result, prefix, "com.syvoto.flowchart.loopLimitEnd", loopLimitEnd());
    addNode(result, prefix, "com.syvoto.flowchart.document", document());
    addNode(result, prefix, "com.syvoto.flowchart.data", data());
    addNode(result, prefix, "com.syvoto.flowchart.directData", directData());
    addNode(result, prefix, "com.syvoto.flowchart.storedData", storedData());
    addNode(result, prefix, "com.syvoto.flowchart.sequentialData", sequentialData());
    addNode(result, prefix, "com.syvoto.flowchart.dataBase", dataBase());
    addNode(result, prefix, "com.syvoto.flowchart.internalStorage", internalStorage());
    addNode(result, prefix, "com.syvoto.flowchart.manualInput", manualInput());
    addNode(result, prefix, "com.syvoto.flowchart.card", card());
    addNode(result, prefix, "com.syvoto.flowchart.paperType", paperType());
    addNode(result, prefix, "com.syvoto.flowchart.cloud", cloud());
    addNode(result, prefix, "com.syvoto.flowchart.delay", delay());
    addNode(result, prefix, "com.syvoto.flowchart.display", display());
    addNode(result, prefix, "com.syvoto.flowchart.manualOperation", manualOperation());
    addNode(result, prefix, "com.syvoto.flowchart.preparation", preparation());
    addNode(result, prefix, "com.syvoto.flowchart.onPageReference", onPageReference());
    addNode(result, prefix, "com.syvoto.flowchart.offPageReference", offPageReference());
    addNode(result, prefix, "com.syvoto.flowchart.userMessage", userMessage());
    addNode(result, prefix, "com.syvoto.flowchart.networkMessage", networkMessage());
    // The palette annotation is created with orientation 0, which FlowchartPropertyProvider shows
    // as its auto option.
    addNode(result, prefix, "com.syvoto.flowchart.annotation", annotation((byte) 0));
    
    return result;
  }


  /**
   * Child id is the prefix plus the local name with spaces removed, so with prefix "flow." the
   * process entry gets "flow.com.syvoto.flowchart.process". The prototype is wrapped in a D_2
   * template before it is attached to root.
   */
  private static void addNode(final @NotNull X root, final @NotNull String prefix, @NotNull final CharSequence localName, final @NotNull LA prototype) {
    String nodeId = prefix + SPACE_PATTERN.matcher(localName).replaceAll("");
    com.syvoto.A.B.M.D_2 template = new com.syvoto.A.B.M.D_2(prototype);
    root.Ă(new U(nodeId, template));
  }

  /**
   * Mirrors addNode for edge prototypes, wrapping them in com.syvoto.A.B.M.E instead of D_2.
   */
  private static void addEdge(final @NotNull X root, final @NotNull String prefix, @NotNull final CharSequence type, final @NotNull y_2 prototype) {
    String edgeId = prefix + SPACE_PATTERN.matcher(type).replaceAll("");
    com.syvoto.A.B.M.E template = new com.syvoto.A.B.M.E(prototype);
    root.Ă(new U(edgeId, template));
  }

  /**
   * Appends a dot to a non-empty name, so "flow" gives "flow." and null or "" gives "".
   */
  private static String namePrefixOf(final String name) {
    return name != null && name.length() > 0 ? name + '.' : "";
  }
}
