package com.syvoto.A.B.F;

import com.syvoto.A.I_2;
import com.syvoto.A.a.C_2;
import com.syvoto.A.X.U;

import java.awt.Color;
import java.awt.Insets;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import y.J.Y;

/**
 * Base of the providers of the label property pages. A page is a node of the configuration tree
 * ({@link #ā(String, I_2)}) that subclasses fill with entries ({@link #ā(U, I_2)}); the entries
 * that all kinds of labels share are added by the helpers of this class, each one entry.
 *
 * @param <L> the type of the labels
 */
public abstract class D_2<L extends Y> implements com.syvoto.A.G.G.A_2 {

  /**
   * Creates the page of the given name; the parameter <code>baseName</code> names the resources
   * of its texts.
   *
   * @throws IllegalStateException if the parameter <code>baseName</code> is missing
   */
  @NotNull
  public com.syvoto.A.X.X ā(@NonNls @NotNull String name, @NotNull Map<String, Object> parameters) {
    // The parameters must hold "baseName" as a String; another type fails this cast with
    // ClassCastException.
    final String baseName = (String) parameters.get("baseName");
    if (baseName == null) {
      // Thrown before any lookup, so no page is created without resources.
      throw new IllegalStateException("No basename found");
    }
    // The same implementor is passed to both steps, so the page and all its entries take their
    // texts from one resource set.
    final I_2 implementor = com.syvoto.A.M.D_2.ā().Ă(baseName);
    // The page is created empty first and filled afterwards; subclasses implement the two steps
    // separately.
    final U page = ā(name, implementor);
    ā(page, implementor);
    return page;
  }

  /**
   * Creates the empty page of the given name.
   */
  abstract U ā(String name, I_2 implementor);

  /**
   * Adds the entries of the page.
   */
  protected abstract void ā(U layer, I_2 implementor);

  /** Adds the entry "visible": whether the label is shown. */
  protected void ă(@NotNull U layer, @NotNull I_2 implementor, @NotNull W.A_2<L> lookup) {
    // Each helper builds an anonymous W whose Ă reads the value from a label and whose ā writes it
    // back; the Class argument names the same type as the first type parameter.
    add(layer, implementor, new W<Boolean, L>("visible", Boolean.class, lookup) {
      protected Boolean Ă(@NotNull L label) {
        return label.isVisible();
      }

      void ā(@NotNull L label, @NotNull Boolean value) {
        // The value is declared not null, so unboxing it here cannot throw.
        label.setVisible(value);
      }
    });
  }

  /** Adds the entry "family": the name of the font. */
  protected void ā(@NotNull U layer, @NotNull I_2 implementor, @NotNull W.A_2<L> lookup) {
    add(layer, implementor, new W<String, L>("family", String.class, lookup) {
      protected String Ă(@NotNull L label) {
        return label.getFontName();
      }

      void ā(@NotNull L label, @NotNull String value) {
        label.setFontName(value);
      }
    });
  }

  /** Adds the entry "fontSize": the size of the font. */
  protected void Ĉ(@NotNull U layer, @NotNull I_2 implementor, @NotNull W.A_2<L> lookup) {
    add(layer, implementor, new W<Integer, L>("fontSize", Integer.class, lookup) {
      protected Integer Ă(@NotNull L label) {
        return label.getFontSize();
      }

      void ā(@NotNull L label, @NotNull Integer value) {
        label.setFontSize(value);
      }
    });
  }

  /** Adds the entry "fontStyle": the style bits of the font, as {@link java.awt.Font} has them. */
  protected void Ċ(@NotNull U layer, @NotNull I_2 implementor, @NotNull W.A_2<L> lookup) {
    // The bits combine as in java.awt.Font: PLAIN is 0, BOLD 1, ITALIC 2, so bold italic is 3.
    add(layer, implementor, new W<Integer, L>("fontStyle", Integer.class, lookup) {
      protected Integer Ă(@NotNull L label) {
        return label.getFontStyle();
      }

      void ā(@NotNull L label, @NotNull Integer value) {
        label.setFontStyle(value);
      }
    });
  }

  /** Adds the entry "textColor". */
  protected void ą(@NotNull U layer, @NotNull I_2 implementor, @NotNull W.A_2<L> lookup) {
    add(layer, implementor, new W<Color, L>("textColor", Color.class, lookup) {
      protected Color Ă(@NotNull L label) {
        return label.getTextColor();
      }

      void ā(@NotNull L label, @NotNull Color value) {
        label.setTextColor(value);
      }
    });
  }

  /** Adds the entry "backgroundColor". */
  protected void Ą(@NotNull U layer, @NotNull I_2 implementor, @NotNull W.A_2<L> lookup) {
    add(layer, implementor, new W<Color, L>("backgroundColor", Color.class, lookup) {
      protected Color Ă(@NotNull L label) {
        return label.getBackgroundColor();
      }

      void ā(@NotNull L label, @NotNull Color value) {
        label.setBackgroundColor(value);
      }
    });
  }

  /** Adds the entry "lineColor": the color of the frame of the label. */
  protected void Ă(@NotNull U layer, @NotNull I_2 implementor, @NotNull W.A_2<L> lookup) {
    add(layer, implementor, new W<Color, L>("lineColor", Color.class, lookup) {
      protected Color Ă(@NotNull L label) {
        return label.getLineColor();
      }

      void ā(@NotNull L label, @NotNull Color value) {
        label.setLineColor(value);
      }
    });
  }

  /** Adds the entry "alignment": the alignment of the lines of the text. */
  protected void ĉ(@NotNull U layer, @NotNull I_2 implementor, @NotNull W.A_2<L> lookup) {
    // Byte, not Integer, because the alignment is read and written as a byte.
    add(layer, implementor, new W<Byte, L>("alignment", Byte.class, lookup) {
      protected Byte Ă(@NotNull L label) {
        return label.getAlignment();
      }

      void ā(@NotNull L label, @NotNull Byte value) {
        label.setAlignment(value);
      }
    });
  }

  /** Adds the entry "rotationAngle", in degrees. */
  protected void ć(@NotNull U layer, @NotNull I_2 implementor, @NotNull W.A_2<L> lookup) {
    add(layer, implementor, new W<Double, L>("rotationAngle", Double.class, lookup) {
      protected Double Ă(@NotNull L label) {
        return label.getRotationAngle();
      }

      void ā(@NotNull L label, @NotNull Double value) {
        label.setRotationAngle(value);
      }
    });
  }

  /** Adds the entry "underlinedText". */
  protected void Ć(@NotNull U layer, @NotNull I_2 implementor, @NotNull W.A_2<L> lookup) {
    add(layer, implementor, new W<Boolean, L>("underlinedText", Boolean.class, lookup) {
      protected Boolean Ă(@NotNull L label) {
        return label.isUnderlinedTextEnabled();
      }

      void ā(@NotNull L label, @NotNull Boolean value) {
        label.setUnderlinedTextEnabled(value);
      }
    });
  }

  /** Adds the entry "insets": the space between the frame and the content of the label. */
  protected void ċ(@NotNull U layer, @NotNull I_2 implementor, @NotNull W.A_2<L> lookup) {
    add(layer, implementor, new W<Insets, L>("insets", Insets.class, lookup) {
      protected Insets Ă(@NotNull L label) {
        return label.getInsets();
      }

      void ā(@NotNull L label, @NotNull Insets value) {
        label.setInsets(value);
      }
    });
  }

  /**
   * Adds the entry "labelIcon", which carries only the resources; its editor is provided for the
   * entry by name.
   */
  protected void Ă(@NotNull U layer, @NotNull I_2 implementor) {
    // Unlike the other entries, no W is given: the entry holds only the resources of the
    // implementor.
    layer.Ă(new U("labelIcon", C_2.ā(implementor)));
  }

  private static void add(@NotNull U layer, @NotNull I_2 implementor, @NotNull W<?, ?> property) {
    // The entry takes its name from the property, so the string passed to each W is also the entry
    // name.
    layer.Ă(new U(property.Ą(), C_2.ā(implementor, property)));
  }
}
