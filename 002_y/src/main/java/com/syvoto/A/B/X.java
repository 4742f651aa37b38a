/*
 * Holds the layout animation settings through a singleton from M.ĩ(). Ą stores the defaults, and
 * createMorpher reads the current values each time it is called. ā installs such a morpher on an
 * editor under the LayoutMorpher key.
 */
package com.syvoto.A.B;

import com.syvoto.A.a.M;

import org.jetbrains.annotations.NotNull;

import y.J.LayoutMorpher;

/**
 * The layout settings of the graph editors: whether the result of a layout is shown as an
 * animation ({@link T#MORPH_LAYOUTS}) and how long the animation takes ({@link T#MORPH_DURATION},
 * in milliseconds).
 */
public class X {

  /**
   * The singleton of this class.
   *
   * @return the singleton of this class.
   */
  @NotNull
  public static X ă() {
    return M.ĩ().ā(X.class);
  }

  /**
   * Registers the defaults of the layout settings.
   */
  public void Ą() {
    T.getSettings().Ă(T.MORPH_LAYOUTS, true);
    // The defaults here match the fallbacks in createMorpher, so a missing setting behaves like
    // the registered default.
    T.getSettings().Ă(T.MORPH_DURATION, 500);
  }

  /**
   * Returns a morpher configured with the current layout settings.
   */
  @NotNull
  public LayoutMorpher createMorpher() {
    final LayoutMorpher morpher = new LayoutMorpher();
    // The settings are read when the morpher is built; later changes reach an editor only through
    // another call to ā.
    morpher.setAnimate(T.getSettings().ă(T.MORPH_LAYOUTS, true));
    // The stored number is turned into a long with longValue for setDuration.
    morpher.setDuration(T.getSettings().ă(T.MORPH_DURATION, 500).longValue());
    return morpher;
  }

  /**
   * Gives the given editor a morpher with the current layout settings, so that layouts run on its
   * graph are shown the configured way. A morpher set before is replaced.
   */
  public void ā(@NotNull final com.syvoto.A.B.J.GraphViewBase<?> editor) {
    // Stored on the editor under LayoutMorpher.class, so each call puts a new morpher in the place
    // of the one before.
    editor.ă(LayoutMorpher.class, createMorpher());
  }
}
