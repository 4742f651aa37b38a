/*
 * Singleton, obtained through ą, that registers GRADIENTS_ALWAYS as the default of the gradient
 * painting setting and passes an editor's view to IA, which reads the setting and applies it.
 */
package com.syvoto.A.B.F;

import com.syvoto.A.B.T;
import com.syvoto.A.a.M;

import org.jetbrains.annotations.NotNull;

/**
 * Applies the fill painting setting ({@link IA#GRADIENT_PAINTING}) to the views of the graph
 * editors.
 */
public class I {

  /**
   * The singleton of this class.
   *
   * @return the singleton of this class.
   */
  @NotNull
  public static I ą() {
    return M.ĩ().ā(I.class);
  }

  /**
   * Registers the default of the fill painting setting.
   */
  public void Ă() {
    T.getSettings().Ă(IA.GRADIENT_PAINTING, Integer.valueOf(IA.GRADIENTS_ALWAYS));
  }

  /**
   * Applies the fill painting setting to the view of the given editor.
   */
  public void ā(@NotNull final com.syvoto.A.B.J.B_2<?> editor) {
    IA.ā(editor.getView());
  }
}
