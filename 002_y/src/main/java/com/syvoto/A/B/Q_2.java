/*
 * Sets up the editor settings once per class loading. A static flag read and written under the
 * class lock makes later calls return at once. The first call registers the S_2 defaults, stores
 * the grid and dialog defaults in the settings from T.getSettings(), and adds a listener that
 * pushes changes to whatever editor is active when they happen.
 */
package com.syvoto.A.B;

import com.syvoto.A.Y.E;

import java.awt.Color;

/**
 * Installs the editor settings of the graph module: the defaults of the view and grid settings,
 * and a listener that applies changed settings to the active editor.
 */
public final class Q_2 {

  /**
   * Read and written only inside the synchronized ā, so the class lock guards it.
   */
  private static boolean installed;

  private Q_2() {
  }

  /**
   * Registers the defaults and the settings listener. Later calls do nothing, so the listener is
   * never added twice.
   */
  public static synchronized void ā() {
    if (installed) {
      return;
    }
    // Set before any registration, so a registration that throws is not retried by later calls.
    installed = true;
    S_2.getInstance().registerDefaults();
    final E settings = T.getSettings();
    // Grid reads the spacing as an Integer and the color as a Color, so both need a default.
    settings.Ă(Grid.SHOW_GRID, false);
    settings.Ă(Grid.SNAP_GRID, false);
    settings.Ă(Grid.GRID_SPACING, 10);
    // Index 1 of getGridTypes() becomes the default, so that array must hold at least two entries.
    settings.Ă(Grid.GRID_TYPE, Grid.getGridTypes()[1]);
    settings.Ă(Grid.GRID_COLOR, Color.LIGHT_GRAY);
    settings.Ă(T.SHOW_MODULES_DIALOGS, true);
    com.syvoto.A.Y.A.D_2.ā().Ă(new com.syvoto.A.Y.A.D_2.A_2() {
      public void ĭ() {
        // Looked up when settings change, not at install time, so the listener follows editor
        // switches; editors that are not com.syvoto.A.T.B.D_2 are left alone.
        final com.syvoto.A.T.B.B_2 editor = com.syvoto.A.T.J.Ą().getActive();
        if (editor instanceof com.syvoto.A.T.B.D_2) {
          ((com.syvoto.A.T.B.D_2) editor).ĳ();
        }
      }
    });
  }
}
