/*
 * Builds a property node for a bend's two coordinates, with children "bend.x" and "bend.y" under
 * the given name. ā resolves an implementor from the "baseName" entry of props, and each child
 * wraps a BendProperty. A BendProperty hands out a getter and a setter that find the QB bend in a
 * lookup only when a value is read or written. The horizontal flag picks the axis: true uses the x
 * coordinate and false uses the y coordinate.
 */
package com.syvoto.A.B.F;

import com.syvoto.A.I_2;

import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import y.J.QB;

public class BendCoordinatesFactory implements com.syvoto.A.G.G.A_2 {

  @NotNull
  public com.syvoto.A.X.X ā(@NonNls @NotNull String name, @NotNull Map<String, Object> props) {
    // A missing "baseName" entry is an error rather than a default: it throws
    // IllegalStateException before any node is built.
    String baseName = (String) props.get("baseName");
    if (baseName == null) {
      throw new IllegalStateException("No basename found");
    }
    final I_2 implementor = com.syvoto.A.M.D_2.ā().Ă(baseName);
    com.syvoto.A.X.U result = new com.syvoto.A.X.U(name, com.syvoto.A.a.C_2.ā(implementor));

    // The x child is added before the y child, so "bend.x" comes first among the children.
    addBendAxis(result, implementor, true);
    addBendAxis(result, implementor, false);

    return result;
  }

  private static void addBendAxis(com.syvoto.A.X.U result, I_2 implementor, boolean axis) {
    String prefix = axis ? "bend.x" : "bend.y";
    result.Ă(new com.syvoto.A.X.U(prefix, com.syvoto.A.a.C_2.ā(implementor, new BendProperty(prefix, axis))));
  }

  /**
   * The property class for a coordinate of a {@link QB}.
   */
  private static final class BendProperty extends com.syvoto.A.J.R<Double> {
    private final boolean horizontal;

    BendProperty(final @NonNls @NotNull String name, boolean horizontal) {
      super(name, Double.class);
      this.horizontal = horizontal;
    }

    @NotNull
    public com.syvoto.A.J.E.A_2<Double> ā() {
      return new BendGetter(horizontal);
    }

    @Nullable
    @Override
    public com.syvoto.A.J.E.B_2<Double> ă() {
      return new BendSetter(horizontal);
    }
  }

  /**
   * Holds the axis flag shared by getter and setter; findBend throws instead of returning null
   * when the lookup holds no QB.
   */
  private abstract static class BendAccessor {
    final boolean horizontal;

    BendAccessor(boolean horizontal) {
      this.horizontal = horizontal;
    }

    @NotNull
    QB findBend(@NotNull com.syvoto.A.a.O lookup) {
      final QB bend = lookup.ā(QB.class);
      if (bend == null) {
        throw new IllegalStateException("No Bend found in lookup");
      }
      return bend;
    }
  }

  /**
   * Reads the coordinate for the {@link BendProperty} property.
   */
  private static final class BendGetter extends BendAccessor implements com.syvoto.A.J.E.A_2<Double> {
    BendGetter(boolean horizontal) {
      super(horizontal);
    }

    public Double ā(@NotNull com.syvoto.A.a.O lookup) throws com.syvoto.A.J.T {
      return horizontal ? findBend(lookup).getX() : findBend(lookup).getY();
    }
  }

  /**
   * Writes the coordinate for the {@link BendProperty} property.
   */
  private static final class BendSetter extends BendAccessor implements com.syvoto.A.J.E.B_2<Double> {
    BendSetter(boolean horizontal) {
      super(horizontal);
    }

    public void ā(@NotNull com.syvoto.A.a.O lookup, @Nullable Double value) {
      // A null value is ignored and leaves the bend unchanged.
      if (value != null) {
        final QB bend = findBend(lookup);
        if (horizontal) {
          // The other coordinate is read back from the bend, so only the chosen axis moves.
          bend.setLocation(value, bend.getY());
        } else {
          bend.setLocation(bend.getX(), value);
        }
      }
    }
  }
}
