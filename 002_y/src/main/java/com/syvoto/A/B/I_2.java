/*
 * Reads the snapping flags afresh on every call, with no cached state, and pushes them into the
 * graph library's objects. Snap-line flags go to a SnapManager, the grid flag goes to an edge
 * creation mode's helper, and grid mode goes to an editor's view plus every JB mode that view
 * lists. Calling the apply methods again after a setting changes brings those objects up to date.
 */
package com.syvoto.A.B;

import com.syvoto.A.a.M;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import y.J.JB;
import y.J.SnapManager;
import y.J.zB;

/**
 * The snapping settings of the graph editors: snap lines while moving items, and snapping to the
 * grid ({@link Grid#SNAP_GRID}).
 */
public class I_2 {
  /**
   * Key of the snap-line flag; it reads as true when unset, while the grid flag reads as false
   * when unset.
   */
  @NonNls public static final String SNAP_LINES = "snapLines";

  /**
   * The singleton of this class.
   *
   * @return the singleton of this class.
   */
  @NotNull
  public static I_2 Ĉ() {
    return M.ĩ().ā(I_2.class);
  }

  /**
   * Returns whether moved items snap to the grid.
   */
  public boolean Ć() {
    return T.getSettings().ă(Grid.SNAP_GRID, false);
  }

  /**
   * Returns whether snap lines are used while moving items.
   */
  public boolean isSnapLines() {
    return T.getSettings().ă(SNAP_LINES, true);
  }

  /**
   * Applies the snap line settings to the given snapping helper: the alignment to other nodes and
   * bends and the lines for equal gaps and centers between nodes follow {@link #SNAP_LINES}.
   */
  public void Ă(@NotNull final SnapManager settings) {
    // One flag drives all four snap kinds, so they cannot be switched separately here.
    final boolean snapLines = isSnapLines();
    settings.setNodeAlignment(snapLines);
    settings.setBendAlignment(snapLines);
    settings.setMidSnaps(snapLines);
    settings.setEdgeSnaps(snapLines);
  }

  /**
   * Lets the snapping helper of the given edge creation mode snap to the grid or not.
   */
  public void ā(@NotNull final zB mode, final boolean gridActive) {
    // gridActive is passed straight through; the stored grid setting is not read here.
    mode.ǜ().setCustomSnapping(gridActive);
  }

  /**
   * Applies the grid snapping setting to the view of the given editor and to the snapping helpers
   * of its edit modes.
   */
  public void ā(@NotNull final com.syvoto.A.B.J.B_2<?> editor) {
    final y.J.U view = editor.getView();
    view.setGridMode(Ć());
    // Only modes that are JB instances get the grid applied; all other modes the view lists are
    // skipped.
    for (java.util.Iterator iterator = view.š(); iterator.hasNext(); ) {
      final Object mode = iterator.next();
      if (mode instanceof JB) {
        Grid.getInstance().applyGrid((JB) mode);
      }
    }
  }
}
