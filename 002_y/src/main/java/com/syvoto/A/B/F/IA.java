/*
 * Defines the key and the three values of the gradient painting setting. It reads the stored value
 * with GRADIENTS_ALWAYS as fallback and turns it into one rendering hint of a view. Callers change
 * the setting through the application settings and then call ā on each view to make it take
 * effect.
 */
package com.syvoto.A.B.F;

import com.syvoto.A.B.T;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import y.J.U;
import y.J.wB;

/**
 * The gradient painting setting: whether gradients and other rich fills are painted in the views
 * only, in the views and in print, or not at all (plain colors only).
 */
public final class IA {
  /** Key of the application setting. */
  @NonNls
  public static final String GRADIENT_PAINTING = "gradientPainting";

  /** Setting value: only plain colors are painted. */
  public static final int GRADIENTS_OFF = 0;
  /** Setting value: rich fills are painted in the views, but not in print. */
  public static final int GRADIENTS_ON_SCREEN = 1;
  /** Setting value: rich fills are painted in the views and in print. */
  public static final int GRADIENTS_ALWAYS = 2;

  private IA() {
  }

  /**
   * Returns the current setting, {@link #GRADIENTS_ALWAYS} if none is stored.
   */
  public static int ā() {
    return T.getSettings().ă(GRADIENT_PAINTING, Integer.valueOf(GRADIENTS_ALWAYS)).intValue();
  }

  /**
   * Applies the current setting to the rendering hints of the given view and repaints it.
   */
  public static void ā(@NotNull final U view) {
    // Only GRADIENTS_OFF selects wB.ă; GRADIENTS_ON_SCREEN and GRADIENTS_ALWAYS both select wB.Ċ,
    // so this hint alone does not tell the two apart.
    view.getHints().put(wB.Ć, ā() == GRADIENTS_OFF ? wB.ă : wB.Ċ);
    view.Ċ();
  }
}
