/*
 * Keeps grid display settings under string keys in the store returned by getSettings() and pushes
 * them onto a view and its snapping. applyGrid(view) writes the stored spacing, type and color to
 * the view when the grid is shown. It then hands each JB element of the view to applyGrid(JB),
 * which takes three SnapManager objects from it and configures each through
 * applyGrid(SnapManager). Grid types are stored as names and turned into 1-based positions in
 * GRID_TYPES when applied, and writing settings is a separate call from applying them.
 */
package com.syvoto.A.B;

import com.syvoto.A.a.M;

import java.awt.Color;
import java.util.Iterator;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import y.J.JB;
import y.J.SnapManager;
import y.J.uA;
import y.J.vB;
import y.J.zB;

public class Grid {

  @NonNls
  private static final String LINES = "LINES";
  @NonNls
  private static final String POINTS = "POINTS";
  @NonNls
  private static final String CROSSES = "CROSSES";
  /**
   * The order here fixes the 1-based type numbers used by gridTypeIndex and setGridSettings: LINES
   * is 1, POINTS is 2, CROSSES is 3.
   */
  @NonNls
  private static final String[] GRID_TYPES =
          {LINES, POINTS, CROSSES};


  @NonNls
  public static final String SHOW_GRID = "showGrid";
  @NonNls
  public static final String SNAP_GRID = "snapGrid";
  @NonNls
  public static final String GRID_SPACING = "gridSpacing";
  @NonNls
  public static final String GRID_TYPE = "gridType";
  @NonNls
  public static final String GRID_COLOR = "gridColor";

  private static final double DEFAULT_SPACING = 10.0d;


  @NotNull
  public static String[] getGridTypes() {
    return GRID_TYPES;
  }

  @NotNull
  public static Grid getInstance() {
    return M.ĩ().ā(Grid.class);
  }

  public void resetGridType() {
    // POINTS matches the fallback applyGrid uses when no type is stored.
    com.syvoto.A.B.T.getSettings().Ă(GRID_TYPE, POINTS);
  }

  public void setShowGrid( final boolean showGrid ) {
    com.syvoto.A.B.T.getSettings().ā( SHOW_GRID, showGrid );
    com.syvoto.A.Y.A.D_2.ā().ă();
  }

  public void toggleShowGrid() {
    // An unset flag reads as false, so the first toggle turns the grid on.
    setShowGrid( !isShowGrid() );
  }

  public boolean isShowGrid() {
    return com.syvoto.A.B.T.getSettings().ă( SHOW_GRID, false );
  }

  /**
   * These overloads write no setting; they only reapply the stored settings to the given view.
   */
  public void setShowGrid( final @NotNull com.syvoto.A.B.J.GraphViewBase<?> _if ) {
    setShowGrid( _if.getView() );
  }

  public void setShowGrid( final @NotNull y.J.U view ) {
    applyGrid( view );
  }

  public void applyGrid( final y.J.U view ) {
    // Grid mode is switched off on every call, before the show flag is checked.
    view.setGridMode( false );
    if ( isShowGrid() ) {
      view.Ď( true );
      // The stored spacing must be an Integer, or the cast in getGridSpacing throws
      // ClassCastException; it reaches the view as a whole-number double.
      view.Ĉ((double) getGridSpacing().intValue());
      // A stored "CROSSES" becomes 3, and a name outside GRID_TYPES throws
      // IllegalArgumentException.
      view.ĉ(gridTypeIndex(com.syvoto.A.B.T.getSettings().ă(GRID_TYPE, POINTS)));
      view.Ă(getGridColor());
    } else {
      view.Ď( false );
    }
    // Only JB elements are configured; anything else the iterator yields is skipped.
    for (Iterator iterator = view.š(); iterator.hasNext(); ) {
      Object object = iterator.next();
      if (object instanceof JB) {
        applyGrid((JB) object);
      }
    }
  }

  private static Color getGridColor() {
    return (Color) com.syvoto.A.B.T.getSettings().ā(GRID_COLOR);
  }

  private static Integer getGridSpacing() {
    return (Integer) com.syvoto.A.B.T.getSettings().ā(GRID_SPACING);
  }

  public void applyGrid( final JB node ) {
    uA nodeData = (uA) node.Ŀ();
    SnapManager nodeSettings = nodeData.ž();
    // The first two parts allow snapping when the grid is shown or active; the third part is
    // handed only the active flag.
    nodeData.setSnappingEnabled(isShowGrid() || isGridActive());
    applyGrid(nodeSettings);

    vB edgeData = (vB) node.ģ();
    SnapManager edgeSettings = edgeData.ƾ();
    edgeData.setSnappingEnabled(isShowGrid() || isGridActive());
    applyGrid(edgeSettings);

    zB labelData = (zB) node.ĭ();
    SnapManager labelSettings = labelData.ǜ();
    I_2.Ĉ().ā(labelData, isGridActive());
    applyGrid(labelSettings);
  }

  public void applyGrid( final SnapManager settings ) {
    I_2.Ĉ().Ă(settings);
    // If the grid is shown and not active, the manager is enabled, custom snapping is on and every
    // flag is cleared. If it is not shown but active, the manager is disabled yet keeps custom
    // snapping and its flags. If it is neither, both are off.
    final boolean showGrid = isShowGrid();
    final boolean gridActive = isGridActive();
    settings.setEnabled(showGrid);
    settings.setCustomSnapping(showGrid || gridActive);
    if (showGrid && !gridActive) {
      clearGridFlags(settings);
    }

    // The snap distance is always 10.0, independent of the stored grid spacing.
    settings.setSnapDistance(DEFAULT_SPACING);
  }

  /**
   * Turns off each alignment and snapping option and zeroes the bend radius and line offset,
   * leaving the manager enabled.
   */
  private void clearGridFlags(SnapManager settings) {
    settings.setEnabled(true);
    settings.setNodeAlignment(false);
    settings.setBendAlignment(false);
    settings.setBendSnapping(false);
    settings.setMidSnaps(false);
    settings.setEdgeSnaps(false);
    settings.setFreeBendSnapping(false);
    settings.setExtraSnapping(false);
    settings.setSegmentSnapping(false);
    settings.setEndpointSnapping(false);
    settings.setBendSnapRadius(0.0);
    settings.setExtraOffset(-1.0);
    settings.setLineOffset(0.0);
  }

  private boolean isGridActive(){
    return I_2.Ĉ().Ć();
  }


  private static int gridTypeIndex( @NotNull @NonNls String type ) {
    for ( int i = 0; i < GRID_TYPES.length; i++ ) {
      String gridType = GRID_TYPES[i];
      if ( gridType.equals( type) ) {
        // Positions are 1-based, so "POINTS" at array index 1 yields 2; matching is
        // case-sensitive.
        return i + 1;
      }
    }
    throw new IllegalArgumentException( "invalid type " + type );
  }

  public static class GridTypeKey extends com.syvoto.A.A.C_2<Byte> {
    public GridTypeKey() {
      super( T.getYFilesModule(), "grid.type" );
    }
  }

  public static class GridTypeProvider implements com.syvoto.A.J.B_2 {
    @Override
    public Object[] ā() {
      // Returns the GRID_TYPES array itself, so choices appear in LINES, POINTS, CROSSES order.
      return getGridTypes();
    }
  }

  /**
   * Nothing here reapplies the written values to a view; an applyGrid overload does that.
   */
  public void setGridSettings(boolean showGrid, boolean snapToGrid, int spacing, int type, Color color) {
    com.syvoto.A.B.T.getSettings().ā(Grid.GRID_SPACING, spacing);
    // type is 1-based: 2 stores "POINTS", while 0 or anything above 3 throws
    // ArrayIndexOutOfBoundsException before the color and show flag are written.
    com.syvoto.A.B.T.getSettings().ā(Grid.GRID_TYPE, Grid.getGridTypes()[type - 1]);
    com.syvoto.A.B.T.getSettings().ā(Grid.GRID_COLOR, color);
    com.syvoto.A.B.T.getSettings().ā(Grid.SHOW_GRID, showGrid);

  }
}
