package y.J.B;

import java.awt.Point;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;

import y.A.V;
import y.A.W;
import y.I.S;
import y.J.LA;
import y.J.LC;
import y.J.PA;
import y.J.U;
import y.J.gA;

/**
 * Drop listener that previews where a new item would go while dragging over the view, and places
 * it on drop. targetNode, targetItem and targetIndex carry the target from locate to the rest of
 * the gesture; reset clears them.
 */
public class L implements DropTargetListener {

  // the view managed by the receiver
  private U view;
  // graphics object representing the recevier target location
  private BoundedPainter.C_2 feedback;
  // graphics object used for positioning feedback
  private BoundedPainter.A_2 preview;
  // the node under the current drop location
  private I targetNode = null;
  // the cell/swimlane where a new element could be assigned
  private I.Q targetItem = null;
  // the index of a new assignment within targetItem
  private int targetIndex;

  // Width of swimlanes
  private double width;
  // Default height of the feedback rectangle
  private double defaultHeight;
  // Minimum width of new swimlanes.
  private double minWidth;
  // Insets for new swimlanes
  private S insets;
  // The depth is controlled by this threshold. Everything
  // above will be treated and added as if it were at this level.
  private int maxDepth;
  // If true then the cell swimlane is fittet to its parent swimlane
  // as if is was a newly created swimlane.
  private boolean fitToNode = false;
  // customizable strategy object that changes node placement
  private B_2 placer;

  /**
   * width starts equal to minWidth (10), the preview is 100 high, the insets are non-zero only in
   * their first component, and depth is unlimited until setMaxDepth is called.
   */
  public L(U view) {
    this.view = view;
    this.minWidth = 10.0d;
    this.width = minWidth;
    this.defaultHeight = 100.0d;
    this.insets = new S(10.0d, 0.0d, 0.0d, 0.0d);
    this.maxDepth = Integer.MAX_VALUE;
    this.placer = new B_2();
    feedback = new BoundedPainter.C_2();
  }

  /**
   * Returns the strategy object that places new cells
   * during the drag and drop gesture.
   */
  public B_2 getPlacer() {
    return placer;
  }

  /**
   * Sets a new strategy object.
   */
  public void setPlacer(B_2 placer) {
    this.placer = placer;
  }

  protected PA updatePreview(Rectangle2D bounds, S insets) {
    if (preview == null) {
      preview = new BoundedPainter.A_2();
    }
    preview.setBounds(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
    preview.setInsets(insets);
    return preview;
  }

  public void dragEnter(DropTargetDragEvent event) {
    Point loc = event.getLocation();
    double wx = view.Ą(loc.x);
    double wy = view.ă(loc.y);
    // The first preview sits at the pointer with the default width and height. dragOver refines it
    // once a node is hit.
    feedback.setDelegate(updatePreview(new Rectangle2D.Double(wx, wy, width, defaultHeight), insets));
    view.ć(feedback);
    view.Ċ();
  }

  public void dragOver(DropTargetDragEvent event) {
    // dragOver, drop and reset share this guard. Only dragEnter gives feedback a preview.
    if ( feedback.getDelegate() != null ) {
      Point loc = event.getLocation();
      double wx = view.Ą(loc.x);
      double wy = view.ă(loc.y);

      LC hit = B_2.ā(view, wx, wy);
      double px = wx;
      double py = wy;
      double w = width;
      double h = defaultHeight;
      S lInsets = this.insets;
      V node = nodeAt(hit);
      if ( node != null ) {
        gA graph = view.getGraph();
        final LA ownerOfNode = ownerOf(graph, node);
        if ( ownerOfNode instanceof I ) {
          targetNode = (I)ownerOfNode;

          this.locate(targetNode, wx, wy);

          // With fitToNode the preview takes the node's own width and insets instead of the
          // configured ones.
          if ( this.fitToNode ) {
            w = targetNode.getDefaultColumnWidth();
            lInsets = targetNode.getDefaultColumnInsets();
          }

          if ( this.targetItem instanceof I.C_2 ) {
            // use width & height on the next grid line
            List cells = this.targetItem.Ē();
            int tidx = targetIndex;
            // An index past the end stays on the last cell and shifts right by its width. With 3
            // cells and targetIndex 3, cell 2 is used and the preview starts at its right edge.
            if ( !cells.isEmpty() ) {
              if ( cells.size() <= tidx ) { // if stick to end
                tidx--; // select previous line
              }
              Rectangle2D grid = ( (I.K)cells.get(tidx) ).Č();
              double xOffs = cells.size() <= targetIndex ? grid.getWidth() : 0;
              px = grid.getX() + xOffs;
              py = grid.getY();
              h = grid.getHeight();
            }
          } else {
            // use width & height from targetItem
            I.K item = (I.K) this.targetItem;
            List cells = item.Ē();
            // An empty item fills its bounds minus its insets and widens the preview to that inner
            // width if it is larger. Width 120 with side insets of 5 and 5 gives tw 110, so a
            // width of 10 becomes 110.
            if (cells.isEmpty()) {
              Rectangle2D grid = item.Č();
              S inst = item.getInsets();
              if (inst != null)  {
                double tw = grid.getWidth() - inst.ă - inst.Ă;
                px = grid.getX() + inst.ă;
                py = grid.getY() + inst.Ą;
                h = grid.getHeight() - inst.Ą - inst.ā;
                if (tw > w)
                  w = tw;
              }
              else  {
                px = grid.getX();
                py = grid.getY();
                h = grid.getHeight();
                if (grid.getWidth() > w)
                  w = grid.getWidth();
              }
            } else {
              // This follows the same rule: before the child at targetIndex, or after the last
              // child when the index is past the end.
              boolean afterTarget = cells.size() > targetIndex ? true : false;
              int tidx = afterTarget ? targetIndex : targetIndex - 1;
              Rectangle2D grid = ( (I.K)cells.get(tidx) ).Č();
              double xOffs = afterTarget ? 0.0d : grid.getWidth();
              px = grid.getX() + xOffs;
              py = grid.getY();
              h = grid.getHeight();
            }
          }
        } else {
          this.targetNode = null;
        }

      }

      feedback.setDelegate(updatePreview(new Rectangle2D.Double(px, py, w, h), lInsets));
      view.Ċ();
    }
  }

  private V nodeAt(LC hit) {
    if ( hit.hasNodes() ) {
      return hit.firstNode();
    } else if ( hit.hasNodeLabels() ) {
      return hit.firstNodeLabel().getNode();
    }
    return null;
  }

  public void dropActionChanged(DropTargetDragEvent event) {}

  public void dragExit(DropTargetEvent event) {
    reset();
  }

  public void drop(DropTargetDropEvent event) {
    if ( feedback.getDelegate() != null ) {
      Point loc = event.getLocation();
      double wx = view.Ą(loc.x);
      double wy = view.ă(loc.y);
      // The target is recomputed from the drop point rather than taken from the last dragOver.
      LC hit = B_2.ā(view, wx, wy);
      V node = nodeAt(hit);
      if ( node != null ) {
        gA graph = view.getGraph();
        final LA ownerOfNode = ownerOf(graph, node);
        if ( ownerOfNode instanceof I ) {
          targetNode = (I)ownerOfNode;

          this.locate(targetNode, wx, wy);
          if ( targetItem != null ) {
            graph.Ğ();
            // The finally block pairs graph.č() with graph.Ğ(), so it runs even if placing fails.
            try {
              W undo = new W(node);
              graph.ā(undo.Ƙ());
              // The owner is read again after graph.ā. If it is now a different I, the item is
              // mapped through B_2.ā before placing.
              LA nodeOwner = ownerOf(graph, node);
              if ( nodeOwner == targetNode ) {
                placeItem(targetItem);
              } else if ( nodeOwner instanceof I ) {
                // assigned to another swimlane
                placeItem(B_2.ā(targetItem, (I)nodeOwner));
              }
            } finally {
              graph.č();
            }
          }
        }
      }
    }
    // Reset runs whether or not anything was placed, so no target survives into the next gesture.
    this.reset();
  }

  private void placeItem(I.Q item) {
    // This is read before placer.ā adds the container. The value -1 for a non-I.K item means the
    // width check below never widens.
    double originalItemWidth = -1;
    if ( item instanceof I.K ) {
      originalItemWidth = ((I.K)item).ė();
    }
    I.K container = placer.ā(item, targetIndex);
    // With fitToNode the container keeps whatever size the placer gives it.
    if ( !fitToNode ) {
      container.Ć(getMinWidth());
      S insets = getInsets();
      if(insets != null)
        container.ā(new S(insets.Ą, insets.ă, insets.ā, insets.Ă));

      // the new cell is the only child of the item
      if ( item.Đ() == 1 ) {
        S ins = item instanceof I.K ? ((I.K)item).getInsets() : null;
        double tw = width;
        double itw = ins != null ? ins.ă + ins.Ă : 0;
        // A sole child fills the item's inner width if that is larger. Width 200 with insets 10
        // and 10 gives itw 20; since 10 + 20 < 200, tw becomes 180.
        if ( this.width + itw < originalItemWidth ) {
          tw = originalItemWidth - itw;
        }
        placer.ā(container, tw, false);
        return;
      }
      double nt =  width;
      placer.ā(container, nt, false);
    }
  }

  private void reset() {
    if ( feedback.getDelegate() != null ) {
      feedback.setDelegate(null);
      view.Ċ(feedback);
      view.Ċ();
    }
    targetNode = null;
    targetItem = null;
    targetIndex = 0;
  }

  private void locate(I locator, double wx, double wy) {
    I.C_2 layout = locator.getTable();
    // When a cell is hit, the depth is counted, clamped to maxDepth, and the cell is then treated
    // either as a sibling slot or as a container.
    I.K cell = layout.ā(wx, wy);
    if ( cell != null ) {
      // determine how deep in the structure we are.
      I.Q item = cell.getParent();
      int type = 1;
      while ( item instanceof I.K ) {
        type++;
        item = ((I.K)item).getParent();
      }
      if ( type > maxDepth ) {
        // compute the ancestor cell that is at the maxDepth level
        for (int diff = type - maxDepth; diff > 0; diff--) {
          cell = (I.K)cell.getParent();
        }
        type = maxDepth;
      }
      Rectangle2D gb = cell.Č();

      S inst = cell.getInsets();
      if ( type == maxDepth || (inst != null && wy < gb.getY() + inst.Ą) ) {
        targetItem = cell.getParent();

        // In the header band or at maxDepth, the left half of the cell inserts before it and the
        // right half inserts after it.
        if ( wx < gb.getX() + gb.getWidth() / 2.0d ) {
          targetIndex = cell.Ě();
        } else {
          targetIndex = cell.Ě() + 1;
        }
      } else {
        targetItem = cell;
        if ( inst != null && wx < gb.getX() + inst.ă ) {
          targetIndex = 0;
        } else {
          targetIndex = cell.Đ();
        }
      }
    } else {
      layout = locator.getTable();
      targetItem = layout;
      targetIndex = 0;
      // With no cell hit, columns are walked left to right and the walk stops at the first
      // midpoint right of wx. Starting at 0 with widths 40 and 60, wx 50 passes midpoint 20, stops
      // before midpoint 70, and gives index 1.
      double px = locator.getX() + locator.Ģ();
      Iterator it = layout.Ē().iterator();
      while (it.hasNext()) {
        I.K col = (I.K)it.next();
        if ( wx < px + col.ė() / 2.0d ) {
          break;
        }
        targetIndex++;
        px += col.ė();
      }
    }
  }

  /**
   * Returns the default width of column layouts.
   */
  public double getWidth() {
    return width;
  }

  /**
   * Sets the default width of column layouts. The minimum
   * value thereby is getMinWidth.
   */
  public void setWidth(double width) {
    // The width is clamped so it never falls below minWidth.
    this.width = Math.max(width, getMinWidth());
  }

  /**
   * Returns the minimum width of column items.
   */
  public double getMinWidth() {
    return minWidth;
  }

  /**
   * Sets the minimum width of column items.
   * If the current width is smaler than the minimum width the
   * width is set to the minimum width as well.
   */
  public void setMinWidth(double minWidth) {
    this.minWidth = minWidth;
    // Raising minWidth pulls width up with it. Lowering it leaves width unchanged.
    if (minWidth > getWidth())
      setWidth(minWidth);
  }

  /**
   * Returns the insets for column items.
   */
  public S getInsets() {
    return insets;
  }

  /**
   * Sets the insets for column items.
   */
  public void setInsets(S insets) {
    this.insets = insets;
  }

  /**
   * Returns the maxDepth parameter.
   * @see #setMaxDepth
   */
  public int getMaxDepth() {
    return maxDepth;
  }

  /**
   * Sets the maxDepth parameter.
   * Drops deeper than maxDepth are treated as if they
   * occurred at the depth specified by maxDepth.
   * Values &lt;= 0 are ignored.
   */
  public void setMaxDepth(int maxDepth) {
    if ( maxDepth > 0 ) {
      this.maxDepth = maxDepth;
    }
  }

  public boolean isFitToNode() {
    return fitToNode;
  }

  public void setFitToNode(boolean value) {
    fitToNode = value;
  }

  /**
   * Returns the default height.
   */
  public double getDefaultHeight() {
    return defaultHeight;
  }

  /**
   * Sets the default height.
   */
  public void setDefaultHeight(double defaultHeight) {
    this.defaultHeight = defaultHeight;
  }

  private static LA ownerOf(gA graph, V node) {
    return B_2.ā(graph, node);
  }
}
