/*
 * Keeps four view options in the settings store of T, with defaults set by registerDefaults, and
 * copies their current values onto a view in apply. The overload taking a module applies them to
 * that module's view. Each read passes the same fallback as the registered default, so apply also
 * works before registerDefaults has run.
 */
package com.syvoto.A.B;

import com.syvoto.A.Y.E;
import com.syvoto.A.a.M;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Global settings applied to views.
 *
 */
public class S_2 {

  @NonNls public static final String ARROW_CLIP = "arrowClip";
  @NonNls public static final String PAINT_NODES_OVER_EDGES = "paintNodesOverEdges";
  @NonNls public static final String DETAILS_THRESHOLD = "detailsThreshold";
  @NonNls public static final String FIT_CONTENT_ON_RESIZE = "fitContentOnResize";

  /**
   * The singleton of this class.
   *
   * @return the singleton of this class.
   */
  @NotNull
  public static S_2 getInstance() {
    return M.ĩ().ā(S_2.class);
  }

  public void registerDefaults() {
    final E settings = T.getSettings();
    settings.Ă(ARROW_CLIP, 0);
    settings.Ă(DETAILS_THRESHOLD, 0.3d);
    settings.Ă(PAINT_NODES_OVER_EDGES, false);
    settings.Ă(FIT_CONTENT_ON_RESIZE, false);
  }

  public void ā(@NotNull final com.syvoto.A.B.J.B_2<?> module) {
    apply(module.getView());
  }

  public void apply(@NotNull final y.J.U view) {
    final E settings = T.getSettings();
    ((y.J.ItemPainter)view.getRenderer()).ă(settings.ă(PAINT_NODES_OVER_EDGES, false));
    view.Č(settings.ă(DETAILS_THRESHOLD, 0.3d));
    view.setFitContentOnResize(settings.ă(FIT_CONTENT_ON_RESIZE, false));
    final int arrowClip = settings.ă(ARROW_CLIP, 0);
    // The arrow clip is one static value shared by all views. It is only reset when it differs
    // from the setting, and then every edge realizer of this view is marked dirty so it is redrawn
    // with the new clip.
    if (y.J.E.getClip() != arrowClip) {
      y.J.E.setClip(arrowClip);
      final y.A.X eCursor = view.getGraph().ą();
      while (eCursor.ă()) {
        view.getGraph().ę(eCursor.ċ()).setDirty();
        eCursor.Ă();
      }
    }
  }

}
