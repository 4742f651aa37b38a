package y.J.B;

import java.awt.Cursor;
import java.awt.geom.Rectangle2D;

import y.A.V;
import y.I.S;
import y.J.DA;
import y.J.LA;
import y.J.LC;
import y.J.PA;
import y.J.U;
import y.J.bA;
import y.J.gA;
import y.J.tA;

/**
 * Abstract superclass for Mouse Editor Modes.
 */
abstract class M extends tA implements DA.C_2 {

  U Ŕ;
  I ŕ;

  public void ā(U view, DA mode, LA obj) {
    if (obj instanceof I) {
      this.Ŕ = view;
      this.ŕ = ((I)obj);
    } else {
      this.Ŕ = null;
      this.ŕ = null;
    }
  }

  public Cursor ă(bA e) {
    return null;
  }

  public void đ() {
    clearState();
    super.đ();
  }

  void clearState() {
    this.Ŕ = null;
    this.ŕ = null;
  }

  boolean isLeftButton(bA e) {
    return e.getButton() == 1;
  }

  boolean Ĉ(bA e) {
    return ( e.ć() == 501 && isLeftButton(e) );
  }

  boolean isPress(bA e) {
    return ( e.ć() == 500 && e.getClickCount() == 1 && isLeftButton(e) );
  }

  boolean isDoublePress(bA e) {
    return ( e.ć() == 500 && e.getClickCount() == 2 && isLeftButton(e) );
  }

  boolean hitsCell(I parent, I.K cell, double wx, double wy, boolean headerAllowed) {
    // When headerAllowed and cell.Đ() is zero, the hit area is the band from the cell's top down
    // to the top of the parent table's element 0; e.g. cell top 0 and element top 30 gives a band
    // 30 high, so y = 10 hits. If that element does not start below the cell's top, nothing hits.
    if ( headerAllowed && cell.Đ() == 0 ) {
      // the first cell defines the header height
      double y = parent.getTable().ā(0).Č().getY();
      Rectangle2D bounds = cell.Č();
      if ( y > bounds.getY() ) {
        bounds.setFrame(bounds.getX(), bounds.getY(), bounds.getWidth(), y -  bounds.getY());
        return bounds.contains(wx, wy);
      }
      return false;
    }
    S ins = cell.getInsets();
    // Otherwise the header is the top inset strip of height ins.Ą, so a zero inset means there is
    // no header to hit.
    if ( ins.Ą > 0 ) {
      Rectangle2D header = cell.Č();
      header.setFrame(header.getX(), header.getY(), header.getWidth(), ins.Ą);
      return header.contains(wx, wy);
    }
    return false;
  }

  boolean hitsColumn(I parent, I.L col, double wx, double wy, boolean headerAllowed) {
    // Same as hitsCell but horizontal: the band runs from the column's left edge to the left of
    // the table's element 0.
    if ( headerAllowed && col.Ă() == 0 ) {
      // the first cell defines the header width
      double x = parent.getTable().ą(0).Č().getX();
      Rectangle2D bounds = col.Č();
      if ( x > bounds.getX() ) {
        bounds.setFrame(bounds.getX(), bounds.getY(), x -  bounds.getX(), bounds.getHeight());
        return bounds.contains(wx, wy);
      }
      return false;
    }
    S ins = col.getInsets();
    // Here the header is the left inset strip of width ins.ă.
    if ( ins.ă > 0 ) {
      Rectangle2D header = col.Č();
      header.setFrame(header.getX(), header.getY(), ins.ă, header.getHeight());
      return header.contains(wx, wy);
    }
    return false;
  }

  V nodeAt(LC hit) {
    if ( hit.hasNodes() ) {
      return hit.firstNode();
    } else if ( hit.hasNodeLabels() ) {
      return hit.firstNodeLabel().getNode();
    }
    return null;
  }

  static LA ā(gA graph, V node) {
    return B_2.ā(graph, node);
  }

  static void install(U view, PA helper) {
    // remove the drawable first so it is registered only once
    view.Ċ(helper);
    view.ć(helper);
  }

}
