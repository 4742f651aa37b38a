package com.syvoto.yfiles.A.A;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import y.J.aB;

/**
 * Label model of choreographies. The participant labels are stacked in two bands, from the top
 * border down (position 0) and from the bottom border up (position 1); the name label sits at the
 * center of the node (position 2) or at the top center (position 3).
 */
class $A implements y.G.k {
  /**
   * Shared model of every label this class creates. placeOf recognizes labels by this model type.
   */
  private static final $A MODEL = new $A();

  /**
   * The place of a label: its position and, in a band, its index counted from the border.
   */
  static final class A_2 {
    private final byte position;
    private final int index;

    A_2(final byte position, final int index) {
      this.position = position;
      this.index = index;
    }

    byte getPosition() {
      return position;
    }

    int getIndex() {
      return index;
    }

    public boolean equals(final Object o) {
      return o instanceof A_2 && ((A_2) o).position == position && ((A_2) o).index == index;
    }

    public int hashCode() {
      // Consistent with equals: the same position and index always give the same hash.
      return position * 31 + index;
    }

    public String toString() {
      return "$A.A_2[" + position + ", " + index + "]";
    }
  }

  $A() {
  }

  /**
   * Returns the participant labels of the realizer in the band of the given position (0 top, 1
   * bottom), ordered from the border inwards.
   */
  static List ā(final y.J.LA realizer, final byte position) {
    final List labels = new ArrayList();
    for (int i = 0; i < realizer.labelCount(); i++) {
      final aB label = realizer.getLabel(i);
      final A_2 place = placeOf(label);
      // Labels of other models, or without an A_2 parameter, are left out.
      if (place != null && place.getPosition() == position) {
        labels.add(label);
      }
    }
    Collections.sort(labels, new Comparator() {
      public int compare(final Object o1, final Object o2) {
        // placeOf cannot return null here, since only labels that have a place were added above.
        return placeOf((aB) o1).getIndex() - placeOf((aB) o2).getIndex();
      }
    });
    return labels;
  }

  /**
   * Returns the name label of the realizer, or null if it has none.
   */
  static aB ā(final y.J.LA realizer) {
    for (int i = 0; i < realizer.labelCount(); i++) {
      final aB label = realizer.getLabel(i);
      final A_2 place = placeOf(label);
      // The first label at position 2 or 3 wins, and any further ones are ignored.
      if (place != null && (place.getPosition() == 2 || place.getPosition() == 3)) {
        return label;
      }
    }
    return null;
  }

  /**
   * Adds a name label at the given position (2 center, 3 top center) to the realizer.
   */
  static aB Ă(final y.J.LA realizer, final byte position) {
    final aB label = realizer.createNodeLabel();
    // The index stays 0 because name labels are not stacked; getLabelBox ignores the index at
    // positions 2 and 3.
    label.setLabelModel(MODEL, new A_2(position, 0));
    realizer.addLabel(label);
    return label;
  }

  /**
   * Adds a participant label to the band of the given position (0 top, 1 bottom) of the
   * realizer, innermost in the band.
   */
  static aB ă(final y.J.LA realizer, final byte position) {
    // The new index is the count already in the band. With labels 0 and 1 present, the new one
    // gets index 2 and sits next inwards.
    final int index = ā(realizer, position).size();
    final aB label = realizer.createNodeLabel();
    label.setLabelModel(MODEL, new A_2(position, index));
    realizer.addLabel(label);
    return label;
  }

  private static A_2 placeOf(final aB label) {
    if (label.getLabelModel() instanceof $A && label.getModelParameter() instanceof A_2) {
      return (A_2) label.getModelParameter();
    }
    return null;
  }

  public Object getDefaultModelParameter() {
    return new A_2((byte) 2, 0);
  }

  /**
   * The box of a label of the given size: horizontally centered; in a band it lies as many label
   * heights away from the border as its index says.
   */
  public y.I.N getLabelBox(final y.I.K labelSize, final y.G.GA node, final Object parameter) {
    // A missing or foreign parameter falls back to the center place.
    final A_2 place = parameter instanceof A_2 ? (A_2) parameter : (A_2) getDefaultModelParameter();
    final double width = labelSize.ʴ;
    final double height = labelSize.ʳ;
    // A label 40 wide on a node at x 10 that is 100 wide gets x = 10 + (100 - 40) * 0.5 = 40.
    final double x = node.getX() + (node.getWidth() - width) * 0.5;
    final double y;
    switch (place.getPosition()) {
      case 0:
        // With index 2 and a label height of 15, the label sits 30 below the top border.
        y = node.getY() + place.getIndex() * height;
        break;
      case 1:
        // Counted up from the bottom border: index 0 touches the bottom, and index 1 sits one
        // label height above it.
        y = node.getY() + node.getHeight() - (place.getIndex() + 1) * height;
        break;
      case 3:
        y = node.getY();
        break;
      // Position 2, and any position not handled above, is centered vertically.
      default:
        y = node.getY() + (node.getHeight() - height) * 0.5;
        break;
    }
    return new y.I.N(x, y, width, height);
  }

  /**
   * The only place of a label is the one its parameter names.
   */
  public y.A.b getCandidates(final y.G.x label, final y.G.GA node) {
    final y.A.b candidates = new y.A.b();
    final Object parameter = label.getModelParameter();
    // The box comes from the label's current size, so the single candidate always agrees with its
    // parameter.
    final y.I.N box = getLabelBox(label.getOrientedBox().ǎ(), node, parameter);
    candidates.add(new y.G.OA(box, parameter, label, true));
    return candidates;
  }

  /**
   * The place whose band the center of the box lies in: the upper third of the node gives the top
   * band, the lower third the bottom band, the rest the center.
   */
  public Object getModelParameter(final y.I.N box, final y.G.GA node) {
    final y.I.M bounds = box.ā();
    final double centerY = bounds.ǂ() + bounds.ǀ() * 0.5;
    // At least 1, so a box of zero height does not divide by zero.
    final double height = Math.max(bounds.ǀ(), 1);
    // The node is cut into thirds. For a node at y 0 that is 90 high, centers above y 30 go to the
    // top band and centers below y 60 to the bottom band.
    if (centerY < node.getY() + node.getHeight() / 3) {
      // The index is the distance from the top in label heights, rounded and kept at 0 or more. A
      // box at y 31 with height 15 gives round(2.07) = 2.
      return new A_2((byte) 0, (int) Math.max(0, Math.round((bounds.ǂ() - node.getY()) / height)));
    } else if (centerY > node.getY() + node.getHeight() * 2 / 3) {
      final double bottom = bounds.ǂ() + bounds.ǀ();
      return new A_2((byte) 1,
          (int) Math.max(0, Math.round((node.getY() + node.getHeight() - bottom) / height)));
    }
    // Position 3 is never derived from a box; the middle third always gives position 2.
    return new A_2((byte) 2, 0);
  }
}
