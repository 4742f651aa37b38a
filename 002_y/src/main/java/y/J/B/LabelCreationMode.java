package y.J.B;

import java.util.Collection;

import y.A.V;
import y.A.W;
import y.I.O;
import y.J.LA;
import y.J.LC;
import y.J.U;
import y.J.aB;
import y.J.bA;
import y.J.gA;

/**
 * Handle mode that moves the labels of a node interactively.
 * Besides the node's existing labels it reacts to hot spots of the node
 * and moves the label belonging to the hit hot spot, creating one if needed.
 */
public class LabelCreationMode extends M
{
  private int labelIndex = -1;
  private I.L hitL;
  private I.K hitK;
  private boolean createLabels = true;
  private boolean reuseLabels = true;

  /**
   * Checks whether the given point hits a label or a hot spot of the
   * current node and remembers what was hit.
   * @return
   * <code>true</code> if a label or hot spot of this node corresponding to the hit point
   * has been found, <code>false</code> otherwise.
   */
  public boolean Ą( double dx, double dy )
  {
    // Old hit state is cleared first, so a failed test never leaves a stale label index or hot
    // spot behind for Ă to act on.
    labelIndex = -1;
    hitL = null;
    hitK = null;
    if( Ŕ == null || ŕ == null ) {
      clearState();
      return false;
    }
    final LC hit = B_2.ā( Ŕ, dx, dy, false );
    final V node = nodeAt( hit );
    if( node == null ) {
      clearState();
      return false;
    }
    final gA graph = Ŕ.getGraph();
    // The hit has to belong to the same realizer this mode is currently working on; a hit on some
    // other node is treated as a miss.
    if( graph == null || ā( graph, node ) != ŕ ) {
      clearState();
      return false;
    }
    // Existing labels are checked before hot spots, so a label covering a hot spot always wins.
    if( hit.hasNodeLabels() ) {
      final aB label = hit.firstNodeLabel();
      for( int i = 0, c = ŕ.labelCount(); i < c; ++i ) {
        if( ŕ.getLabel( i ) == label ) {
          labelIndex = i;
          return true;
        }
      }
    }
    // Hot spots of the first kind (I.L) are checked before the second kind (I.K); only one of hitL
    // and hitK is ever set.
    final I.L l = ŕ.getTable().Ă( dx, dy );
    if (l != null && isHit(l, dx, dy)) {
      hitL = l;
      return true;
    }
    I.K k = ŕ.getTable().ā(dx, dy);
    if (k != null && isHit(k, dx, dy)) {
      hitK = k;
      return true;
    }
    clearState();
    return false;
  }

  /**
   * Checks whether the given hot spot is hit at the given coordinates.
   */
  protected boolean isHit(I.K k, double dx, double dy)
  {
    return hitsCell( ŕ, k, dx, dy, this.isReuseLabels() );
  }

  protected boolean isHit(I.L l, double dx, double dy)
  {
    return hitsColumn( ŕ, l, dx, dy, this.isReuseLabels() );
  }

  protected aB findLabel(I.L l)
  {
    Collection labels = I.M.ā(l);
    if (labels.isEmpty()) {
      // With no label at the hot spot, one is created only if creating labels is enabled;
      // otherwise null is returned and nothing is moved.
      return this.isCreateLabels() ? createLabel(l) : null;
    } else {
      // When several labels share a hot spot, the first one from the collection is used.
      return (aB)labels.iterator().next();
    }
  }

  protected aB findLabel(I.K k)
  {
    Collection labels = I.N.ā(k);
    if (labels.isEmpty()) {
      return this.isCreateLabels() ? createLabel(k) : null;
    } else {
      return (aB)labels.iterator().next();
    }
  }

  protected aB createLabel(I.L l)
  {
    I model = I.Ă(l);
    aB label = model.createNodeLabel();
    // The new label is placed at the hot spot before it is added to the model.
    model.ā(label, l, true, 0.0);
    model.addLabel(label);
    return label;
  }

  protected aB createLabel(I.K k)
  {
    I model = I.ā(k);
    aB label = model.createNodeLabel();
    model.ā(label, k, true, 0.0);
    model.addLabel(label);
    return label;
  }

  public boolean isCreateLabels()
  {
    return createLabels;
  }

  public void setCreateLabels(boolean createLabels)
  {
    this.createLabels = createLabels;
  }

  public boolean isReuseLabels()
  {
    return reuseLabels;
  }

  public void setReuseLabels(boolean reuseLabels)
  {
    this.reuseLabels = reuseLabels;
  }

  public boolean ā( bA pm )
  {
    return isApplicable( pm );
  }

  private boolean isApplicable( bA pm )
  {
    return this.Ĉ( pm ) && this.Ą( pm.ă(), pm.ĉ() );
  }

  public void Ă( bA pm )
  {
    if( isApplicable( pm ) ) {
      final V node = ŕ.getNode();
      final gA graph = Ŕ.getGraph();
      // The hit test, selection change and move run inside one graph bracket, which the finally
      // block always closes, even if moving throws.
      graph.Ğ();
      try {
        // The node is selected first, which can replace its realizer; that is why the realizer is
        // looked up again afterwards.
        graph.ā( new W( node ).Ƙ() );
        final LA realizer = ā( graph, node );
        if( realizer == ŕ ) {
          if( labelIndex > -1 ) {
            moveLabel( Ŕ, ŕ.getLabel( labelIndex ) );
          } else if (hitL != null) {
            moveLabel( Ŕ, hitL);
          } else if (hitK != null) {
            moveLabel( Ŕ, hitK);
          }
        } else if( realizer instanceof I ) {
          if( labelIndex > -1 ) {
            moveLabel( Ŕ, realizer.getLabel( labelIndex ) );
          } else if (hitL != null) {
            moveLabel( Ŕ, B_2.ā(hitL, (I)realizer));
          } else if (hitK != null) {
            moveLabel( Ŕ, B_2.ā(hitK, (I)realizer));
          }
        }
      } finally {
        graph.č();
      }
    }
    // Runs whether or not the mode applied, so the mode always finishes after a press.
    đ();
  }

  void clearState()
  {
    super.clearState();
    hitL = null;
    hitK = null;
  }

  /**
   * Moves the label belonging to the given hot spot.
   * @param u the view holding the label.
   * @param label the hot spot whose label is moved.
   */
  private void moveLabel( U u, I.L label)
  {
    moveLabel(u, findLabel(label));
  }

  /**
   * Moves the label belonging to the given hot spot.
   * @param u the view holding the label.
   * @param label the hot spot whose label is moved.
   */
  private void moveLabel( U u, I.K label)
  {
    moveLabel(u, findLabel(label));
  }

  private static void moveLabel( final U u, final aB label)
  {
    if( label != null ) {
      // The move starts from the label's text box converted to world coordinates, using the point
      // taken from it.
      final O po = label.transformCTW( label.getTextBox() ).ǒ();
      u.ă( label, po.ā, po.Ą, null, true );
    }
  }
}
