package y.J;

import java.util.Collection;

/**
 * A handler that provides some default logic for displaying a tooltip relevant
 * for the current mouse position.
 */
public class ToolTipHandler extends hB {
  /**
   * By default only node and edge tips are on. hitMask derives from these flags, giving 0x03 here.
   */
  private boolean nodeTipsEnabled = true;
  private boolean labelTipsEnabled = false;
  private boolean edgeTipsEnabled = true;
  private boolean sectionTipsEnabled = false;
  private boolean groupTipsEnabled = false;

  /**
   * Collects the first hit of each kind in an {@link LC}.
   * 
   * @param x The x coordinate of the current mouse position in world
   *           coordinates.
   * @param y The y coordinate of the current mouse position in world
   *           coordinates.
   * @return A collection of at most one each of {@link y.A.V nodes}, {@link y.A.J edges},
   * {@link aB labels}, {@link SA sections} and {@link fA groups} that intersect the given point.
   */
  protected LC collectHits(double x, double y) {
    final LC hits = Ď.ā(x, y, hitMask(), false);
    // Only indices 2 to 6 are used. Each flag keeps just the first hit of its kind, in the order
    // the hits are returned.
    final boolean[] hit = new boolean[7];

    LC candidates = new LC();
    for (y.A.I it = hits.allItems(); it.ă(); it.Ă()) {
      final Object obj = it.Ą();

      // do the collection if there's still a need for this object type
      if (!hit[4] && (obj instanceof y.A.V)) {
        candidates.addNode((y.A.V) obj);
        hit[4] = true;
      } else if (!hit[3] && (obj instanceof y.A.J)) {
        candidates.addEdge((y.A.J) obj);
        hit[3] = true;
      } else if (!hit[5] && (obj instanceof aB)) {
        candidates.ā((aB) obj);
        hit[5] = true;
      } else if (!hit[2] && (obj instanceof SA)) {
        candidates.addEdgeLabel((SA) obj);
        hit[2] = true;
      } else if (!hit[6] && (obj instanceof fA)) {
        candidates.ā((fA) obj);
        hit[6] = true;
      }
    }
    setLastHits(candidates);
    return candidates;
  }

  /**
   * Sets the tooltip to the first non-empty tip found at the given position.
   */
  public void updateToolTip(double x, double y) {
    String s = null;

    final LC hits = collectHits(x, y);

    // The enabled checks are repeated here because the accessors are overridable and collectHits
    // may be overridden too.
    for (y.A.I it = hits.allItems(); it.ă(); it.Ă()) {
      final Object obj = it.Ą();
      if (isNodeTipsEnabled() && (obj instanceof y.A.V)) {
        s = nodeTip((y.A.V) obj);
      } else if (isEdgeTipsEnabled() && (obj instanceof y.A.J)) {
        s = edgeTip((y.A.J) obj);
      } else if (isLabelTipsEnabled() && (obj instanceof aB)) {
        s = labelTip((aB) obj);
      } else if (isSectionTipsEnabled() && (obj instanceof SA)) {
        s = sectionTip((SA) obj);
      } else if (isGroupTipsEnabled() && (obj instanceof fA)) {
        s = groupTip((fA) obj);
      }
      // A null tip, which includes an empty text mapped by nonEmpty, makes the search go on to the
      // next candidate.
      if (s != null) {
        break;
      }
    }

    // s is still null when no candidate has text, and null is passed on as the tooltip.
    Ď.setToolTipText(s);
  }

  /**
   * Obtains the node tip for the given node. Returns the text of the first node
   * label.
   */
  protected String nodeTip(y.A.V node) {
    final LA labels = ē().Ģ(node);
    // A node with no labels yields null, so the search moves to the next hit.
    return (labels.labelCount() > 0) ? nonEmpty(labels.getLabel(0).getText()) : null;
  }

  /**
   * Obtains the edge tip for the given edge. Returns the text of the first edge
   * label.
   */
  protected String edgeTip(y.A.J edge) {
    final y_2 labels = ē().ę(edge);
    return (labels.labelCount() > 0) ? nonEmpty(labels.getLabel(0).getText()) : null;
  }

  /**
   * Obtains the label tip for the given label. Returns the text of the label.
   */
  protected String labelTip(aB label) {
    return nonEmpty(label.getText());
  }

  /**
   * Obtains the section tip for the given section. Returns the text of the
   * section.
   */
  protected String sectionTip(SA section) {
    return nonEmpty(section.getText());
  }

  /**
   * Obtains the group tip for the given group. Returns the text of the first
   * label of the group.
   */
  protected String groupTip(fA group) {
    final Collection labels = lA.ā(group);
    if (labels.size() > 0) {
      final aB firstLabel = (aB) labels.iterator().next();
      // The first element of the label collection can be null, and that is treated as no tip.
      return (firstLabel != null) ? nonEmpty(firstLabel.getText()) : null;
    }
    return null;
  }
  
  private static String nonEmpty(String str) {
    // Maps "" to null, so empty texts count the same as missing ones. null stays null.
    if (str != null && str.length() < 1) { 
      return null;
    }
    return str;
  }

  /**
   * Checks whether or not section tooltips are enabled.
   */
  public boolean isSectionTipsEnabled() {
    return sectionTipsEnabled;
  }

  /**
   * Indicates whether or not to display tooltips for section.
   */
  public void setSectionTipsEnabled(boolean b) {
    this.sectionTipsEnabled = b;
  }

  /**
   * Checks whether or not edge tooltips are enabled.
   */
  public boolean isEdgeTipsEnabled() {
    return edgeTipsEnabled;
  }

  /**
   * Sets whether or not edge tooltips are enabled.
   */
  public void setEdgeTipsEnabled(boolean b) {
    this.edgeTipsEnabled = b;
  }

  /**
   * Checks whether or not label tooltips are enabled.
   */
  public boolean isLabelTipsEnabled() {
    return labelTipsEnabled;
  }

  /**
   * Sets whether or not label tooltips are enabled.
   */
  public void setLabelTipsEnabled(boolean b) {
    this.labelTipsEnabled = b;
  }

  /**
   * Checks whether or not node tooltips are enabled.
   */
  public boolean isNodeTipsEnabled() {
    return nodeTipsEnabled;
  }

  /**
   * Sets whether or not node tooltips are enabled.
   */
  public void setNodeTipsEnabled(boolean b) {
    this.nodeTipsEnabled = b;
  }

  /**
   * Checks whether or not group tooltips are enabled.
   */
  public boolean isGroupTipsEnabled() {
    return groupTipsEnabled;
  }

  /**
   * Sets whether or not group tooltips are enabled.
   */
  public void setGroupTipsEnabled(boolean b) {
    this.groupTipsEnabled = b;
  }

  // bit mask of the hit types to look for
  private int hitMask() {
    int mask = 0;
    if (isNodeTipsEnabled()) {
      mask |= 1;
    }
    if (isLabelTipsEnabled()) {
      mask |= 0x10;
    }
    if (isEdgeTipsEnabled()) {
      mask |= 2;
    }
    if (isSectionTipsEnabled()) {
      mask |= 0x20;
    }
    if (isGroupTipsEnabled()) {
      mask |= 0x40;
    }
    return mask;
  }
}
