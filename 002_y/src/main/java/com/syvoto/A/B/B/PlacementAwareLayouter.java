/*
 * Wraps a layout run so that edge labels' preferred placement descriptors carry rewritten
 * along-edge bits while the core runs, then puts them back. PlacementStage.Ă rewrites each
 * affected label, records how to undo each change in a map, runs the core through Ɓ and undoes the
 * changes in a finally block. The layouter installs a core-less PlacementStage as the stage of the
 * p layouter, and brackets the base class's ĉ and Ċ with calls involving L.ā.
 */
package com.syvoto.A.B.B;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import y.A.X;
import y.D.sA;
import y.G.J_2;
import y.G.Q.p;
import y.G.XA;
import y.G.mA;
import y.G.tA;
import y.G.y_2;
import y.J.SA;
import y.J.gA;

/**
 * Layouter that temporarily adjusts the preferred placement of edge labels
 * while the core layouter runs.
 */
public class PlacementAwareLayouter extends y.B.J implements G.A_2 {
  private final String configurationName = ċ();

  private static final class PlacementStage extends XA {
    static final byte FLAG_1 = 1;
    static final byte FLAG_2 = 2;

    PlacementStage() {
    }

    PlacementStage( y_2 core ) {
      super( core );
    }

    @Override
    public boolean ā( mA graph ) {
      return ƀ( graph );
    }

    @Override
    public void Ă( mA graph ) {
      // Insertion order makes restoring follow the order in which labels were changed.
      Map<J_2, Object> temp = new LinkedHashMap<J_2, Object>();
      applyPlacements( graph, temp );
      try {
        Ɓ( graph );
      } finally {
        restorePlacements( temp );
      }
    }

    void applyPlacements( mA graph, @NotNull Map<J_2, Object> saved ) {
      // Nothing is saved for a null graph or when graph.Ċ() is 0, so the restore step then has
      // nothing to do.
      if ( graph == null || graph.Ċ() == 0 ) {
        return;
      }
      for ( X it = graph.ą(); it.ă(); it.Ă() ) {
        J_2[] labels = graph.Ĉ( (Object) it.ċ() );
        if ( labels != null ) {
          for ( J_2 label : labels ) {
            y.G.A_2 placement = label.getPreferredPlacementDescriptor();
            int raw = placement.getPlacementAlongEdge() & 0xFF;
            int augmented = raw;
            // Bit 1 moves to 8 and bit 2 moves to 0x10; e.g. raw 3 becomes 3&~1|8 = 10, then
            // 10&~2|0x10 = 24. A value with neither bit set stays equal to raw and is skipped.
            if ( ( augmented & FLAG_1 ) != 0 ) {
              augmented = ( ( augmented & ~FLAG_1 ) | 8 );
            }
            if ( ( augmented & FLAG_2 ) != 0 ) {
              augmented = ( ( augmented & ~FLAG_2 ) | 0x10 );
            }
            if ( raw != augmented ) {
              // The copy is made only on tA or SA labels, and the original frozen object is saved
              // so restore can reattach it; frozen descriptors on other label types are neither
              // changed nor recorded.
              if ( placement.isFrozen() ) {
                // the shared descriptor is replaced by a copy that can be modified
                boolean restoreCorrect = false;
                if ( label instanceof tA ) {
                  ((tA) label).setDescriptor( new y.G.A_2( placement ) );
                  restoreCorrect = true;
                } else if ( label instanceof SA ) {
                  ((SA) label).setPreferredPlacementDescriptor( new y.G.A_2( placement ) );
                  restoreCorrect = true;
                }
                if ( restoreCorrect ) {
                  label.getPreferredPlacementDescriptor().ā( (byte) augmented );
                  saved.put( label, placement );
                }
              } else {
                placement.ā( (byte) augmented );
                // The unmasked raw value is saved as an Integer; restorePlacements casts it back
                // to byte, so e.g. 200 returns as the same bit pattern.
                saved.put( label, raw );
              }
            }
          }
        }
      }
    }

    /**
     * Integer entries are written back into the label's current descriptor, while descriptor
     * entries replace the label's copy with the saved original.
     */
    void restorePlacements( @NotNull Map<J_2, Object> temp ) {
      if ( !temp.isEmpty() ) {
        for ( Map.Entry<J_2, Object> entry : temp.entrySet() ) {
          J_2 label = entry.getKey();
          Object value = entry.getValue();
          if ( value instanceof Integer ) {
            label.getPreferredPlacementDescriptor().ā( (byte) ((Integer) value).intValue() );
          } else if ( value instanceof y.G.A_2 ) {
            y.G.A_2 placementDescriptor = (y.G.A_2) value;
            if ( label instanceof tA ) {
              ((tA) label).setDescriptor( placementDescriptor );
            } else if ( label instanceof SA ) {
              ((SA) label).setPreferredPlacementDescriptor( placementDescriptor );
            }
          }
        }
      }
    }
  }

  /**
   * The base class runs first, followed by the L.ā calls; Ċ below makes its L.ā call before the
   * base class, mirroring this order.
   */
  @Override
  protected void ĉ( gA graph, sA config ) {
    super.ĉ( graph, config );
    Ă( graph, L.ā );
    L.ā( graph );
  }

  @Override
  protected void Ċ( gA graph, sA config ) {
    ā( graph, L.ā );
    super.Ċ( graph, config );
  }

  /**
   * The stage is created without a core; createPlacementStage is the form that wraps a given one.
   */
  @Override
  protected void ă( p ol, sA config ) {
    super.ă( ol, config );
    ol.setStage( new PlacementStage() );
  }

  public static y_2 createPlacementStage( y_2 core ) {
    return new PlacementStage( core );
  }

  @Override
  protected void ā( final sA acceptor ) {
    ā( acceptor, Locale.getDefault() );
  }

  @Override
  public void ā( final sA acceptor, Locale locale ) {
    G.ā( acceptor, getClass().getName(), ċ(), getBaseClass().getName(), configurationName, locale );
  }

  Class<?> getBaseClass() {
    return y.B.J.class;
  }
}
