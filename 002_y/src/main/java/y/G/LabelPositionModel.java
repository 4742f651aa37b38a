package y.G;

import y.A.b;
import y.I.K;
import y.I.M;
import y.I.N;
import y.I.O;

/**
 * The <code>LabelPositionModel</code> allows the placement of node labels
 * into different preset locations.
 * 
 */
public class LabelPositionModel implements k {
  public static final int NORTH = 1;
  public static final int NORTH_WEST = 1 << 1;
  public static final int NORTH_EAST = 1 << 2;
  public static final int EAST = 1 << 3;
  public static final int WEST = 1 << 4;
  public static final int SOUTH = 1 << 5;
  public static final int SOUTH_WEST = 1 << 6;
  public static final int SOUTH_EAST = 1 << 7;
  public static final int CENTER = 1 << 8;

  /**
   * Label position that positions the label just above the bottom edge of the
   * node's bounds, horizontally centered on the node.
   */
  public static final int INNER_SOUTH = 1 << 9;
  /**
   * Label position that positions the label just below the top edge of the
   * node's bounds, horizontally centered on the node.
   */
  public static final int INNER_NORTH = 1 << 10;
  /**
   * Label position that positions the label just beside the left edge of the
   * node's bounds, but centered on the node.
   */
  public static final int INNER_WEST = 1 << 11;
  /**
   * Label position that positions the label just beside the right edge of the
   * node's bounds, but centered on the node.
   */
  public static final int INNER_EAST = 1 << 12;
  public static final int INNER_NORTH_WEST = 1 << 13;
  public static final int INNER_NORTH_EAST = 1 << 14;
  public static final int INNER_SOUTH_WEST = 1 << 15;
  public static final int INNER_SOUTH_EAST = 1 << 16;

  public static final int NORTH_SOUTH = NORTH | SOUTH;
  public static final int INNER = INNER_NORTH | INNER_NORTH_EAST
      | INNER_NORTH_WEST
      | INNER_SOUTH
      | INNER_SOUTH_WEST
      | INNER_SOUTH_EAST
      | INNER_WEST
      | INNER_EAST
      | CENTER;

  public static final int ORTHOGONAL = NORTH | EAST | SOUTH | WEST;
  public static final int CORNERS = NORTH_WEST | NORTH_EAST | SOUTH_WEST
      | SOUTH_EAST;
  public static final int ALL = ORTHOGONAL | CORNERS;
  /**
   * Order here decides the order of candidates produced by getCandidates.
   */
  final static Integer POSITIONS[] = new Integer[] {
    new Integer(NORTH),
    new Integer(NORTH_WEST),
    new Integer(NORTH_EAST),
    new Integer(EAST),
    new Integer(WEST),
    new Integer(SOUTH),
    new Integer(SOUTH_WEST),
    new Integer(SOUTH_EAST),
    new Integer(CENTER),
    new Integer(INNER_SOUTH),
    new Integer(INNER_NORTH),
    new Integer(INNER_WEST),
    new Integer(INNER_EAST),
    new Integer(INNER_NORTH_WEST),
    new Integer(INNER_NORTH_EAST),
    new Integer(INNER_SOUTH_WEST),
    new Integer(INNER_SOUTH_EAST)
  };
  private static final Object CENTER_KEY = new Integer(CENTER);
  private static final Object NORTH_EAST_KEY = new Integer(NORTH_EAST);
  private static final Object NORTH_KEY = new Integer(NORTH);
  private static final Object EAST_KEY = new Integer(EAST);
  private double gap;
  private final int positions;

  /**
   * Creates a new instance that supports all inner positions including the
   * center and uses the default gap distance of 4.0.
   */
  public LabelPositionModel() {
    // INNER already contains CENTER, so the extra CENTER changes nothing.
    this(INNER | CENTER, 4.0);
  }

  /**
   * Creates a new instance that supports the specified positions. The gap
   * distance is set to 4.0.
   */
  public LabelPositionModel(final int positions) {
    this(positions, 4.0);
  }

  /**
   * Creates a new instance that supports the specified positions and gap
   * distance.
   */
  public LabelPositionModel(final int positions, final double gap) {
    this.gap = gap;
    this.positions = positions;
  }

  /**
   * Gets the positions that are supported by this instance.
   * 
   * @return the positions.
   */
  public int getPositions() {
    return positions;
  }

  /**
   * Gets the positions that are supported by this instance.
   */
  public int ă() {
    return getPositions();
  }

  /**
   * Gets the gap distance.
   * 
   * @return the gap distance.
   */
  public double getGap() {
    return gap;
  }

  /**
   * Gets the gap distance.
   */
  public double Ą() {
    return getGap();
  }

  /**
   * Sets the gap distance used to optimize the position of the candidates.
   * 
   * @param gap the gap.
   */
  public void setGap(final double gap) {
    this.gap = gap;
  }

  /**
   * Sets the gap distance used to optimize the position of the candidates.
   */
  public void ā(final double gap) {
    setGap(gap);
  }

  /**
   * Returns {@link #CENTER} by default (if supported).
   */
  public Object getDefaultModelParameter() {
    // Preference order is CENTER, NORTH_EAST, NORTH, EAST. If none of these is supported, CENTER
    // is returned anyway, even though isSupported would reject it.
    if ((positions & CENTER) != 0) {
      return CENTER_KEY;
    }
    if ((positions & NORTH_EAST) != 0) {
      return NORTH_EAST_KEY;
    }
    if ((positions & NORTH) != 0) {
      return NORTH_KEY;
    }
    if ((positions & EAST) != 0) {
      return EAST_KEY;
    }
    return CENTER_KEY;
  }

  public boolean isSupported(final Object parameter) {
    if (parameter instanceof Integer) {
      final int position = ((Integer) parameter).intValue();
      // Any overlap counts, so a combined mask such as NORTH_SOUTH is reported supported if either
      // bit is supported.
      return (positions & position) != 0;
    }
    return false;
  }
  /**
   * Whether the given model parameter is one of the supported positions.
   */
  public boolean ā(final Object parameter) {
    return isSupported(parameter);
  }


  public N getLabelBox(final K info,
                                final GA nl,
                                final Object parameter) {
    // Throws ClassCastException if the parameter is not an Integer.
    return getLabelBox(info, nl, ((Integer) parameter).intValue());
  }

  public b getCandidates(final x info,
                                      final GA nl) {
    final b candidates;
    candidates = new b();
    final M vistualBox = info.getBox();

    for (int i = 0; i < POSITIONS.length; i++) {
      final int position = POSITIONS[i].intValue();
      if ((positions & position) != 0) {
        boolean horiz = true;
        switch (position) {
          case NORTH:
          case SOUTH:
          case EAST:
          case WEST:
          case NORTH_EAST:
          case NORTH_WEST:
          case SOUTH_EAST:
          case SOUTH_WEST:
            // Outer positions yield candidates with the flag false, inner ones and CENTER with
            // true.
            horiz = false;
            break;
          case CENTER:
          case INNER_SOUTH:
          case INNER_NORTH:
          case INNER_EAST:
          case INNER_WEST:
          case INNER_NORTH_EAST:
          case INNER_NORTH_WEST:
          case INNER_SOUTH_EAST:
          case INNER_SOUTH_WEST:
          default:
            horiz = true;
            break;
        }

        final N labelBox = getLabelBox(vistualBox, nl, position);
        candidates.add(new OA(labelBox, POSITIONS[i], info, horiz));
      }
    }

    return candidates;
  }

  protected N getLabelBox(final K label,
                                   final GA nl,
                                   final int position) {
    // An unknown position leaves both coordinates NaN, giving a box at NaN.
    double x = Double.NaN;
    double y = Double.NaN;
    switch (position) {
      case NORTH:
        x = nl.getX() + (nl.getWidth() - label.ƿ())
            / 2.0;
        // Outer sides are offset by the gap from the node; for a node at y=10 with a 12 high label
        // and gap 4, y = 10 - 12 - 4 = -6.
        y = nl.getY() - label.ǀ() - getGap();
        break;
      case NORTH_WEST:
        x = nl.getX() - label.ƿ() - getGap();
        // Corner positions apply the gap horizontally only, so the label touches the node's top
        // edge line.
        y = nl.getY() - label.ǀ();
        break;
      case NORTH_EAST:
        x = nl.getX() + nl.getWidth() + getGap();
        y = nl.getY() - label.ǀ();
        break;
      case EAST:
        x = nl.getX() + nl.getWidth() + getGap();
        y = nl.getY() + (nl.getHeight() - label.ǀ()) / 2.0;
        break;
      case WEST:
        x = nl.getX() - label.ƿ() - getGap();
        y = nl.getY() + (nl.getHeight() - label.ǀ()) / 2.0;
        break;
      case SOUTH:
        x = nl.getX() + (nl.getWidth() - label.ƿ())
            / 2.0;
        y = nl.getY() + nl.getHeight() + getGap();
        break;
      case SOUTH_WEST:
        x = nl.getX() - label.ƿ() - getGap();
        y = nl.getY() + nl.getHeight();
        break;
      case SOUTH_EAST:
        x = nl.getX() + nl.getWidth() + getGap();
        y = nl.getY() + nl.getHeight();
        break;
      case CENTER:
        x = nl.getX() + (nl.getWidth() - label.ƿ()) / 2.0;
        y = nl.getY() + (nl.getHeight() - label.ǀ()) / 2.0;
        break;
      case INNER_SOUTH:
        x = nl.getX() + (nl.getWidth() - label.ƿ()) / 2.0;
        y = nl.getY() + (nl.getHeight() - label.ǀ()) - getGap();
        break;
      case INNER_NORTH:
        x = nl.getX() + (nl.getWidth() - label.ƿ()) / 2.0;
        y = nl.getY() + getGap();
        break;
      case INNER_EAST:
        x = nl.getX() + (nl.getWidth() - label.ƿ()) - getGap();
        y = nl.getY() + (nl.getHeight() - label.ǀ()) / 2.0;
        break;
      case INNER_WEST:
        x = nl.getX() + getGap();
        y = nl.getY() + (nl.getHeight() - label.ǀ()) / 2.0;
        break;
      case INNER_NORTH_EAST:
        x = nl.getX() + (nl.getWidth() - label.ƿ()) - getGap();
        y = nl.getY() + getGap();
        break;
      case INNER_NORTH_WEST:
        x = nl.getX() + getGap();
        y = nl.getY() + getGap();
        break;
      case INNER_SOUTH_EAST:
        x = nl.getX() + (nl.getWidth() - label.ƿ()) - getGap();
        y = nl.getY() + (nl.getHeight() - label.ǀ()) - getGap();
        break;
      case INNER_SOUTH_WEST:
        x = nl.getX() + getGap();
        y = nl.getY() + (nl.getHeight() - label.ǀ()) - getGap();
        break;
      default:
    }

    // The anchor is the bottom-left corner: y is the top plus the label height, e.g. -6 + 12 = 6.
    return new N(new O(x, y + label.ǀ()), label);
  }

  /**
   * Determines the model parameter for the given label box.
   * 
   * @return one of the possible label position constants, or the default
   *         model parameter if there are no candidates
   */
  public Object getModelParameter(final N box, final GA nl) {
    // Rejects the box before any candidates are generated.
    if (ZA.Ă(box)) {
      throw new IllegalArgumentException("Invalid label bounds: " + box);
    }
    final dA tl = new dA();
    tl.ă(box);
    final b all = getCandidates(tl, nl);
    if (all.isEmpty()) {
      return getDefaultModelParameter();
    } else {
      // Among all candidates of the supported positions, the one chosen by VA relative to the
      // box's position gives the returned parameter.
      return VA.ā(all, box.ǒ()).getParameter();
    }
  }
}
