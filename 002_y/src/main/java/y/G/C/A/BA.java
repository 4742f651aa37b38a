package y.G.C.A;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings the router uses for one edge: minimum lengths and distances, the routing style,
 * policy and monotonic restriction, the curve settings and the penalties.
 * <p>
 * Routing style: 0 orthogonal, 1 octilinear, 2 curved. Routing policy: 0 always, 1 path as
 * needed, 2 segments as needed. Monotonic restriction: 0 none, 1 vertical, 2 horizontal, 3 both.
 * Curve connection style: 0 keep the port, 1 organic.
 */
public class BA {
  private static final double DEFAULT_MINIMUM_FIRST_SEGMENT_LENGTH = 5.0;
  private static final double DEFAULT_MINIMUM_LAST_SEGMENT_LENGTH = 10.0;
  private static final double DEFAULT_MINIMUM_EDGE_TO_EDGE_DISTANCE = 3;
  private static final double DEFAULT_MINIMUM_NODE_CORNER_DISTANCE = 3;

  private double minimumFirstSegmentLength = DEFAULT_MINIMUM_FIRST_SEGMENT_LENGTH;
  private double minimumLastSegmentLength = DEFAULT_MINIMUM_LAST_SEGMENT_LENGTH;
  private double minimumEdgeToEdgeDistance = DEFAULT_MINIMUM_EDGE_TO_EDGE_DISTANCE;
  private double minimumNodeCornerDistance = DEFAULT_MINIMUM_NODE_CORNER_DISTANCE;
  private byte monotonicPathRestriction = 0;
  private byte routingStyle = 0;
  private byte routingPolicy = 0;
  private boolean controlPointCreationEnabled;
  private boolean curveShortcutsAllowed;
  private double curveUTurnSymmetry = 0;
  private byte sourceCurveConnectionStyle = 0;
  private byte targetCurveConnectionStyle = 0;
  private double preferredOctilinearSegmentLength = 30.0;
  private double maximumOctilinearSegmentRatio = 0.3;
  private S penaltySettings = new S();
  private boolean directGroupContentEdgeRoutingEnabled;
  private List intermediateRoutingPoints;

  public BA() {
  }

  /**
   * The minimum length of the first segment.
   */
  public double Ċ() {
    return minimumFirstSegmentLength;
  }

  /**
   * Negative values are replaced by the default 5.
   */
  public void ā(double value) {
    // For example, ā(-1) stores 5.0, while 0 is kept as a valid length.
    minimumFirstSegmentLength = value < 0 ? DEFAULT_MINIMUM_FIRST_SEGMENT_LENGTH : value;
  }

  /**
   * The minimum length of the last segment.
   */
  public double ă() {
    return minimumLastSegmentLength;
  }

  /**
   * Negative values are replaced by the default 10.
   */
  public void ć(double value) {
    // ć(-2) stores 10.0; zero is kept.
    minimumLastSegmentLength = value < 0 ? DEFAULT_MINIMUM_LAST_SEGMENT_LENGTH : value;
  }

  /**
   * The minimum distance between two edges.
   */
  public double Ă() {
    return minimumEdgeToEdgeDistance;
  }

  /**
   * Negative values are replaced by the default 3.
   */
  public void ă(double value) {
    minimumEdgeToEdgeDistance = value < 0 ? DEFAULT_MINIMUM_EDGE_TO_EDGE_DISTANCE : value;
  }

  /**
   * The minimum distance between an edge and a node corner.
   */
  public double ā() {
    return minimumNodeCornerDistance;
  }

  /**
   * Negative values are replaced by the default 3.
   */
  public void Ă(double value) {
    minimumNodeCornerDistance = value < 0 ? DEFAULT_MINIMUM_NODE_CORNER_DISTANCE : value;
  }

  /**
   * The monotonic path restriction: 0 none, 1 vertical, 2 horizontal, 3 both.
   */
  public byte Ē() {
    return monotonicPathRestriction;
  }

  public void Ă(byte value) {
    // The argument is a byte, so a number must be cast, as in Ă((byte) 3); an int literal selects
    // Ă(double) and sets the node corner distance instead.
    if (value < 0 || value > 3) {
      throw new IllegalArgumentException("Unknown monotonic path restriction: " + value);
    }
    monotonicPathRestriction = value;
  }

  /**
   * The routing style: 0 orthogonal, 1 octilinear, 2 curved.
   */
  public byte Ď() {
    return routingStyle;
  }

  /**
   * ă(1) with an int calls ă(double) and sets the edge distance; choosing octilinear needs
   * ă((byte) 1).
   */
  public void ă(byte value) {
    if (value < 0 || value > 2) {
      throw new IllegalArgumentException("Unknown routing style: " + value);
    }
    routingStyle = value;
  }

  /**
   * The routing policy: 0 always, 1 path as needed, 2 segments as needed.
   */
  public byte ĉ() {
    return routingPolicy;
  }

  public void Ą(byte value) {
    // Likewise, Ą(2) sets the curve U-turn symmetry through Ą(double); the policy needs Ą((byte)
    // 2).
    if (value < 0 || value > 2) {
      throw new IllegalArgumentException("Unknown routing policy: " + value);
    }
    routingPolicy = value;
  }

  /**
   * Whether control points are created for curved edges.
   */
  public boolean đ() {
    return controlPointCreationEnabled;
  }

  public void ā(boolean value) {
    controlPointCreationEnabled = value;
  }

  /**
   * Whether curves may take shortcuts.
   */
  public boolean Ć() {
    return curveShortcutsAllowed;
  }

  public void ă(boolean value) {
    curveShortcutsAllowed = value;
  }

  /**
   * The symmetry of U-turns of curved edges.
   */
  public double ď() {
    return curveUTurnSymmetry;
  }

  public void Ą(double value) {
    curveUTurnSymmetry = value;
  }

  /**
   * The connection style of a curve at the source: 0 keep the port, 1 organic.
   */
  public byte ċ() {
    return sourceCurveConnectionStyle;
  }

  public void ā(byte value) {
    // ā(1) resolves to ā(double) and changes the first segment length; the source style needs
    // ā((byte) 1).
    if (value < 0 || value > 1) {
      throw new IllegalArgumentException("Unknown curve connection style: " + value);
    }
    sourceCurveConnectionStyle = value;
  }

  /**
   * The connection style of a curve at the target: 0 keep the port, 1 organic.
   */
  public byte Ą() {
    return targetCurveConnectionStyle;
  }

  public void ą(byte value) {
    // ą(1) resolves to ą(double) and sets the octilinear segment ratio; pass (byte) 1 for the
    // target style.
    if (value < 0 || value > 1) {
      throw new IllegalArgumentException("Unknown curve connection style: " + value);
    }
    targetCurveConnectionStyle = value;
  }

  /**
   * The preferred length of the octilinear segments.
   */
  public double Ĉ() {
    return preferredOctilinearSegmentLength;
  }

  public void Ć(double value) {
    preferredOctilinearSegmentLength = value;
  }

  /**
   * The maximum ratio of an octilinear segment to the segments beside it.
   */
  public double č() {
    return maximumOctilinearSegmentRatio;
  }

  public void ą(double value) {
    maximumOctilinearSegmentRatio = value;
  }

  /**
   * The penalties of this edge; changes made to the returned instance affect this descriptor.
   */
  public S ą() {
    // Returned without copying; it is never null, because the field starts with an instance and
    // ā(S) refuses null.
    return penaltySettings;
  }

  /**
   * Null is rejected, so {@link #ą()} never returns null.
   */
  public void ā(S value) {
    if (value == null) {
      throw new IllegalArgumentException("penaltySettings must not be null");
    }
    penaltySettings = value;
  }

  /**
   * Whether edges from a group node to its content are routed directly.
   */
  public boolean ć() {
    return directGroupContentEdgeRoutingEnabled;
  }

  public void Ă(boolean value) {
    directGroupContentEdgeRoutingEnabled = value;
  }

  /**
   * The points the edge should run through, or null.
   */
  public List Č() {
    return intermediateRoutingPoints;
  }

  public void ā(List value) {
    // The list is stored as given, so later changes the caller makes to it show up here; null
    // clears the points.
    intermediateRoutingPoints = value;
  }

  /**
   * Returns a new descriptor with the same settings; the penalties and the intermediate points
   * are copied too.
   */
  public BA Đ() {
    // new BA() sets the defaults first, and every field is then overwritten; a field added to the
    // class but not here keeps its default in the copy.
    BA copy = new BA();
    copy.minimumFirstSegmentLength = minimumFirstSegmentLength;
    copy.minimumLastSegmentLength = minimumLastSegmentLength;
    copy.minimumEdgeToEdgeDistance = minimumEdgeToEdgeDistance;
    copy.minimumNodeCornerDistance = minimumNodeCornerDistance;
    copy.monotonicPathRestriction = monotonicPathRestriction;
    copy.routingStyle = routingStyle;
    copy.routingPolicy = routingPolicy;
    copy.controlPointCreationEnabled = controlPointCreationEnabled;
    copy.curveShortcutsAllowed = curveShortcutsAllowed;
    copy.curveUTurnSymmetry = curveUTurnSymmetry;
    copy.sourceCurveConnectionStyle = sourceCurveConnectionStyle;
    copy.targetCurveConnectionStyle = targetCurveConnectionStyle;
    copy.preferredOctilinearSegmentLength = preferredOctilinearSegmentLength;
    copy.maximumOctilinearSegmentRatio = maximumOctilinearSegmentRatio;
    // penaltySettings is never null, so this call needs no check.
    copy.penaltySettings = penaltySettings.createCopy();
    copy.directGroupContentEdgeRoutingEnabled = directGroupContentEdgeRoutingEnabled;
    // The list is copied, but the points in it are shared; null stays null.
    copy.intermediateRoutingPoints = intermediateRoutingPoints != null ? new ArrayList(intermediateRoutingPoints) : null;
    return copy;
  }
}
