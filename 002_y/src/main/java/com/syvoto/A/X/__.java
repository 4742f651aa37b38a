package com.syvoto.A.X;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import y.J.LA;
import y.J.R;
import y.J.y_2;

/**
 * Base of the palette factories: builds palette sections of node and edge templates whose ids are
 * made of an optional prefix and the local name of the template.
 */
public abstract class __ implements com.syvoto.A.G.G.A_2 {
  /**
   * Compiled once and shared by both template methods. It matches only plain spaces, so tabs and
   * other whitespace stay in the id.
   */
  private static final Pattern SPACE_PATTERN = Pattern.compile(" ");

  /**
   * Returns the id prefix for the given name prefix: empty for a missing or empty name, otherwise
   * the name followed by a dot.
   */
  @NotNull
  protected static String ą(@Nullable final String namePrefix) {
    // A null or empty name yields "" so ids never start with a dot. For example "flow" gives
    // "flow." and the id "flow.Task".
    return namePrefix != null && namePrefix.length() > 0 ? namePrefix + '.' : "";
  }

  /**
   * Adds a node template for the given realizer to the given section. The id of the template is the
   * prefix followed by the local name without spaces.
   */
  protected static void ā(@NotNull final X root, @NotNull final String prefix,
      @NotNull final CharSequence localName, @NotNull final LA prototype) {
    // For example, prefix "flow." and local name "Start Event" give "flow.StartEvent". Names that
    // differ only in spaces get the same id.
    final String nodeId = prefix + SPACE_PATTERN.matcher(localName).replaceAll("");
    root.Ă(new U(nodeId, new com.syvoto.A.B.M.D_2(prototype)));
  }

  /**
   * Adds an edge template for the given realizer to the given section. The id of the template is the
   * prefix followed by the local name without spaces.
   */
  protected static void ā(@NotNull final X root, @NotNull final String prefix,
      @NotNull final CharSequence localName, @NotNull final y_2 prototype) {
    // Same id rule as for nodes, so a node template and an edge template with equal names get
    // equal ids.
    final String edgeId = prefix + SPACE_PATTERN.matcher(localName).replaceAll("");
    root.Ă(new U(edgeId, new com.syvoto.A.B.M.E(prototype)));
  }

  /**
   * Access to the realizers that delegating realizers show.
   */
  protected static final class e {
    private e() {
    }

    /**
     * Returns the realizer that is shown for the given one: follows the delegates of delegating
     * realizers down to the innermost one. Returns <code>null</code> if a delegate is missing.
     */
    @Nullable
    public static LA ĉ(@Nullable LA realizer) {
      // A null delegate ends the loop because null is no instance of R, and that null is returned.
      while (realizer instanceof R) {
        realizer = ((R) realizer).getRealizerDelegate();
      }
      return realizer;
    }
  }
}
