package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.C_2;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.utils.GA;
import com.syvoto.yfiles.utils.IListEnumerable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated form of {@link GraphSnapContext}, as the snap handlers of nodes query it: grid
 * snapping, the snap lines of the fixed nodes and the additional snap lines, and the fixed nodes of
 * equal size.
 */
public class eA extends GraphSnapContext {
  /**
   * Gets to which parts of the grid items snap; the same as {@link #getGridSnapType()}.
   */
  @Nonnull
  public final yA Ċ() {
    // The library bits are mapped onto the yA flags one by one, which needs each yA flag to have
    // the same bit value as in the library type. Only ĳ, Ĵ and Ĳ carry over.
    int bits = getGridSnapType().ordinal();
    yA result = yA.ĵ;
    for (yA flag : new yA[] {yA.ĳ, yA.Ĵ, yA.Ĳ}) {
      if ((bits & flag.ordinal()) != 0) {
        result = result.or(flag);
      }
    }
    return result;
  }

  /**
   * Gets the grid constraints for nodes, or null if there are none; the provider of
   * {@link #getNodeGridConstraintProvider()}, which is asked in the input mode context of the canvas.
   */
  @Nullable
  public final PA<INode> đ() {
    final IGridConstraintProvider<INode> provider = getNodeGridConstraintProvider();
    if (provider == null) {
      return null;
    }
    // A new adapter is created on each call; it stays tied to the provider found at this moment.
    return new PA<INode>() {
      @Override
      public boolean ā(@Nonnull l context, @Nonnull INode item, @Nonnull C_2 location, @Nonnull L xSnapPolicy, @Nonnull L ySnapPolicy) {
        // The provider gets the input mode context from context.ط(), not context itself, and each
        // L is matched to SnapPolicy by constant name.
        return provider.snapToGrid(context.ط().getInputModeContext(), item, location,
            SnapPolicy.valueOf(xSnapPolicy.name()), SnapPolicy.valueOf(ySnapPolicy.name()));
      }
    };
  }

  /**
   * Gets the snap lines of the fixed nodes with the given orientation and snap types within
   * <code>bounds</code>.
   */
  @Nonnull
  public final GA<SnapLine> Ă(@Nonnull QD orientation, @Nonnull iA snapTypes, @Nonnull RectD bounds) {
    // The snap types are passed on by bit value through fromOrdinal, the orientation by name.
    return GA.ā(getFixedNodeSnapLines(SnapLineOrientation.valueOf(orientation.name()),
        SnapLineSnapTypes.fromOrdinal(snapTypes.ordinal()), bounds));
  }

  /**
   * Gets the additional snap lines with the given orientation and snap types within
   * <code>bounds</code>.
   */
  @Nonnull
  @SuppressWarnings("unchecked")
  public final GA<SnapLine> Ą(@Nonnull QD orientation, @Nonnull iA snapTypes, @Nonnull RectD bounds) {
    // The cast only retypes the elements; they are not checked here, so a wrong element fails only
    // when it is used.
    return GA.ā((Iterable<SnapLine>) getAdditionalSnapLines(SnapLineOrientation.valueOf(orientation.name()),
        SnapLineSnapTypes.fromOrdinal(snapTypes.ordinal()), bounds));
  }

  /**
   * Gets the bounds of the fixed nodes whose width lies between <code>minimum</code> and
   * <code>maximum</code>, the closest to <code>size</code> first.
   */
  @Nonnull
  public final IListEnumerable<RectD> Ă(double size, double maximum, double minimum) {
    // Maximum comes before minimum in the argument order, in this overload and in the height one.
    return findSameWidthEntries(size, maximum, minimum);
  }

  /**
   * Gets the bounds of the fixed nodes whose height lies between <code>minimum</code> and
   * <code>maximum</code>, the closest to <code>size</code> first.
   */
  @Nonnull
  public final IListEnumerable<RectD> ā(double size, double maximum, double minimum) {
    return findSameHeightEntries(size, maximum, minimum);
  }
}
