/*
 * Builds a palette of integer editors for SBGN style properties. A root item groups five child
 * items; each child pairs a filter with a StyleIntegerProperty bound to one style key, a default
 * and a minimum, plus a constraint model. Filters test the configuration string of each element,
 * read from a TA after unwrapping one R layer, using N's name checks. Values are read through
 * N.getStyleIntAtLeast and written through N.setStyleInt, and a null new value is ignored.
 */
package com.syvoto.A.X;

import com.syvoto.A.I_2;

import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import y.E.G;
import y.J.LA;
import y.J.TA;

/**
 * {@link com.syvoto.A.G.G.A_2} that creates palette items for the SBGN style properties.
 */
public class SbgnStyleFactory implements com.syvoto.A.G.G.A_2 {
  @Override
  @NotNull
  public X ā(@NonNls @NotNull String paletteFactoryName, @NotNull Map<String, Object> parameters) {
    // A missing baseName raises IllegalStateException; an empty string is accepted.
    String name = (String) parameters.get("baseName");
    if (name == null) {
      throw new IllegalStateException("No basename found");
    }

    // Which names these accept is decided by N.isMultimerType and N.isRadiusStyle; the XY
    // predicate accepts a name matching either key.
    final ShapeNamePredicate shapeNamePredicate = new ShapeNamePredicate();
    final NameMatchPredicate styleNamePredicate = new NameMatchPredicate("com.syvoto.sbgn.style.radius");
    final NameMatchPredicate styleXYPredicate = new NameMatchPredicate("com.syvoto.sbgn.style.radiusX", "com.syvoto.sbgn.style.radiusY");

    // Constraint models: 1 to 999 with a numeric editor for multimerCount, at least 1 for
    // multimerOffset, and at least 0 for the radius entries.
    final com.syvoto.A.J.G integerModel = new com.syvoto.A.J.G();
    integerModel.ā("minValue", Integer.valueOf(1));
    integerModel.ā("maxValue", Integer.valueOf(999));
    integerModel.ā("DefaultEditorFactory.numericEditorStyle", Boolean.TRUE);

    final com.syvoto.A.J.G positiveModel = new com.syvoto.A.J.G();
    positiveModel.ā("minValue", Integer.valueOf(1));

    final com.syvoto.A.J.G nonNegativeModel = new com.syvoto.A.J.G();
    nonNegativeModel.ā("minValue", Integer.valueOf(0));

    // The single nf built from baseName is shared by the root item and all five children.
    final I_2 nf = com.syvoto.A.M.D_2.ā().Ă(name);
    // The root filter accepts an element when any of the three predicates matches, so the group
    // applies wherever at least one child can.
    U result = new U(
        paletteFactoryName,
        com.syvoto.A.a.C_2.ā(
            nf,
            new ElementFilter(new AnyOfPredicate(shapeNamePredicate, styleNamePredicate, styleXYPredicate))
        ));

    // Defaults and minimums passed to N.getStyleIntAtLeast: count 1 and 1, offset 6 and 0, radius
    // 12 and 0, radiusX and radiusY 15 and 0.
    result.Ă(new U(
            "sbgn.multimerCount",
            com.syvoto.A.a.C_2.ā(nf,
                new ElementFilter(shapeNamePredicate),
                new StyleIntegerProperty(
                    "sbgn.multimerCount",
                    "com.syvoto.sbgn.style.mcount",
                    1, 1
                ),
                integerModel
            )
        )
    );
    result.Ă(new U(
            "sbgn.multimerOffset",
            com.syvoto.A.a.C_2.ā(nf,
                new ElementFilter(shapeNamePredicate),
                new StyleIntegerProperty(
                    "sbgn.multimerOffset",
                    "com.syvoto.sbgn.style.moffset",
                    6, 0
                ),
                positiveModel)
        )
    );
    result.Ă(new U(
            "sbgn.radius",
            com.syvoto.A.a.C_2.ā(nf,
                new ElementFilter(styleNamePredicate),
                new StyleIntegerProperty(
                    "sbgn.radius",
                    "com.syvoto.sbgn.style.radius",
                    12, 0
                ),
                nonNegativeModel)
        )
    );
    result.Ă(new U(
            "sbgn.radiusX",
            com.syvoto.A.a.C_2.ā(nf,
                new ElementFilter(styleXYPredicate),
                new StyleIntegerProperty(
                    "sbgn.radiusX",
                    "com.syvoto.sbgn.style.radiusX",
                    15, 0
                ),
                nonNegativeModel)
        )
    );
    result.Ă(new U(
            "sbgn.radiusY",
            com.syvoto.A.a.C_2.ā(nf,
                new ElementFilter(styleXYPredicate),
                new StyleIntegerProperty(
                    "sbgn.radiusY",
                    "com.syvoto.sbgn.style.radiusY",
                    15, 0
                ),
                nonNegativeModel)
        )
    );
    return result;
  }

  /**
   * Unwraps a single R layer only; a null input returns null.
   */
  static LA realizerOf(LA r) {
    return r instanceof y.J.R ? ((y.J.R) r).getRealizerDelegate() : r;
  }

  //
  // helper predicates
  //

  private static class ShapeNamePredicate implements G {
    public boolean ā(Object arg) {
      return N.isMultimerType((String) arg);
    }
  }

  private static class NameMatchPredicate implements G {
    final String[] names;

    NameMatchPredicate(String... names) {
      this.names = names;
    }

    /**
     * A null names array or no matching name gives false.
     */
    public boolean ā(Object arg) {
      if (names != null) {
        String shapeName = (String) arg;
        for (String expectedName : names) {
          if (N.isRadiusStyle(shapeName, expectedName)) {
            return true;
          }
        }
      }
      return false;
    }
  }

  private static class AnyOfPredicate implements G {
    private final G[] predicates;

    AnyOfPredicate(G... predicates) {
      this.predicates = predicates;
    }

    /**
     * Stops at the first predicate that returns true; an empty or null predicate array gives
     * false.
     */
    public boolean ā(Object arg) {
      if (predicates != null) {
        for (G predicate : predicates) {
          if (predicate.ā(arg)) {
            return true;
          }
        }
      }
      return false;
    }

  }

  private static final class ElementFilter implements com.syvoto.A.J.D_2 {
    @NotNull
    final G predicate;

    ElementFilter(@NotNull G predicate) {
      this.predicate = predicate;
    }

    /**
     * Every element in the input must match; an empty input is accepted. An element that is not a
     * TA gives a null configuration, which is passed to the predicate as is.
     */
    public boolean ā(@NotNull com.syvoto.A.J.M input) {
      for (com.syvoto.A.a.O elementToIntialize : input.ā()) {
        String configuration = configurationOf(elementToIntialize.ā(LA.class));
        if (!predicate.ā(configuration)) {
          return false;
        }
      }
      return true;
    }

    @Nullable
    static String configurationOf(@Nullable LA r) {
      r = realizerOf(r);
      return r instanceof TA ? ((TA) r).getConfiguration() : null;
    }
  }

  /**
   * The property is declared with int.class. Both the reader and the writer need an LA in the
   * context lookup and throw IllegalStateException without one.
   */
  private static abstract class IntegerProperty extends com.syvoto.A.J.R<Integer> {
     IntegerProperty(@NonNls @NotNull String name) {
      super(name, int.class);
    }

    @NotNull
    @Override
    public com.syvoto.A.J.E.A_2<Integer> ā() {
      return new com.syvoto.A.J.E.A_2<Integer>() {
        public Integer ā(@NotNull com.syvoto.A.a.O context) {
          LA r = context.ā(LA.class);
          if (r == null) {
            throw new IllegalStateException("No NodeRealizer found in lookup");
          }
          return readValue(r);
        }
      };
    }

    @Override
    public com.syvoto.A.J.E.B_2<Integer> ă() {
      return new com.syvoto.A.J.E.B_2<Integer>() {
        public void ā(@NotNull com.syvoto.A.a.O context, @Nullable Integer newValue) {
          LA r = context.ā(LA.class);
          if (r == null) {
            throw new IllegalStateException("No NodeRealizer found in lookup");
          }
          // A null value writes nothing, so the stored style keeps its old value.
          if (newValue != null) {
            writeValue(r, newValue);
          }
        }
      };
    }

    abstract int readValue(@NotNull LA r);

    abstract void writeValue(@NotNull LA r, int value);
  }

  private static final class StyleIntegerProperty extends IntegerProperty {
    @NotNull
    final String styleKey;
    final int defaultValue;
    final int minimum;

     /**
      * The first argument is the property name shown in the palette; the second, logicalName, is
      * the style key read and written through N.
      */
     StyleIntegerProperty(@NonNls @NotNull String key, @NonNls @NotNull String logicalName, int defaultValue, int minimum) {
      super(key);
      this.styleKey = logicalName;
      this.defaultValue = defaultValue;
      this.minimum = minimum;
    }

    int readValue(@NotNull LA r) {
      return N.getStyleIntAtLeast(realizerOf(r), styleKey, defaultValue, minimum);
    }

    void writeValue(@NotNull LA r, int value) {
      N.setStyleInt(realizerOf(r), styleKey, value);
    }
  }
}
