/*
 * Lays out a graph with a hierarchic layouter when the orientation option is NONE, and otherwise
 * with an orthogonal p layouter set to the chosen orientation. doLayout registers per-node and
 * per-edge data providers through prepareGraph, runs the stage chain G_2, ProcessOrOperatorStage,
 * OrientationSelectingStage and then the chosen layouter, and removes the providers in resetGraph
 * from a finally block. ProcessOrOperatorStage gives flagged operator nodes values taken from
 * their neighbours. OrientationSelectingStage may try two orientations and keep the one with the
 * better aspect ratio, and MinimumSizeGroupStage supplies stored label boxes as node sizes during
 * each run.
 */
package com.syvoto.A.B.B;

import java.awt.Rectangle;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import y.A.V;
import y.A.W;
import y.B.g;
import y.D.sA;
import y.E.P;
import y.E.Z;
import y.G.G_2;
import y.G.M_2;
import y.G.Q.A.S;
import y.G.Q.p;
import y.G.XA;
import y.G.kA;
import y.G.mA;
import y.G.nA;
import y.G.y_2;
import y.J.gA;

public class SbgnLayouter extends g {
  private static final String LAYOUTER_NAME = "SBGN_LAYOUTER";

  private static final String MIN_NODE_DISTANCE_KEY = "MIN_NODE_DISTANCE";
  private static final String MIN_FIRST_SEGMENT_LENGTH_KEY = "MIN_FIRST_SEGMENT_LENGTH";
  private static final String MIN_LAST_SEGMENT_LENGTH_KEY = "MIN_LAST_SEGMENT_LENGTH";

  private static final String ORIENTATION_MAIN_GRAPH_KEY = "ORIENTATION_MAIN_GRAPH";
  private static final String ORIENTATION_MAIN_GRAPH_TOP_TO_DOWN_KEY = "ORIENTATION_MAIN_GRAPH_TOP_TO_DOWN";
  private static final String ORIENTATION_MAIN_GRAPH_DOWN_TO_TOP_KEY = "ORIENTATION_MAIN_GRAPH_DOWN_TO_TOP";
  private static final String ORIENTATION_MAIN_GRAPH_LEFT_TO_RIGHT_KEY = "ORIENTATION_MAIN_GRAPH_LEFT_TO_RIGHT";
  private static final String ORIENTATION_MAIN_GRAPH_RIGHT_TO_LEFT_KEY = "ORIENTATION_MAIN_GRAPH_RIGHT_TO_LEFT";
  private static final String ORIENTATION_MAIN_GRAPH_NONE_KEY = "ORIENTATION_MAIN_GRAPH_NONE";

  private static final String FIX_CONTENT_OF_COMPLEXES_KEY = "FIX_CONTENT_OF_COMPLEXES";

  public SbgnLayouter() {
    super( LAYOUTER_NAME );
  }

  @Override
  protected sA createSpecification() {
    sA config = new sA( ċ() );
    // The orientation entries are compared with equals in doLayout and configureOrthogonal, so
    // these strings must stay identical to the constants.
    config.ā( ORIENTATION_MAIN_GRAPH_KEY, new String[]{
            ORIENTATION_MAIN_GRAPH_NONE_KEY,
            ORIENTATION_MAIN_GRAPH_TOP_TO_DOWN_KEY,
            ORIENTATION_MAIN_GRAPH_LEFT_TO_RIGHT_KEY,
            ORIENTATION_MAIN_GRAPH_DOWN_TO_TOP_KEY,
            ORIENTATION_MAIN_GRAPH_RIGHT_TO_LEFT_KEY
    }, 0 );
    config.ā( MIN_NODE_DISTANCE_KEY, 10, 0, 100 );
    config.ā( MIN_FIRST_SEGMENT_LENGTH_KEY, 10, 0, 100 );
    config.ā( MIN_LAST_SEGMENT_LENGTH_KEY, 15, 0, 100);
    config.ă(FIX_CONTENT_OF_COMPLEXES_KEY, false);
    return config;
  }

  @Override
  protected void doLayout() {
    sA config = ă();
    kA layouter;
    // NONE selects the hierarchic layouter and also turns on the two-orientation aspect selection;
    // any other choice uses the orthogonal layouter with a fixed orientation.
    boolean checkOrientations = ORIENTATION_MAIN_GRAPH_NONE_KEY.equals( config.đ( ORIENTATION_MAIN_GRAPH_KEY ) );
    if ( checkOrientations ) {
      y.G.G.A_2 hl = new y.G.G.A_2();
      configureHierarchic( hl, config );
      layouter = hl;
    } else {
      p ol = new p();
      configureOrthogonal( ol, config );
      layouter = ol;
    }
    gA graph = Č();
    prepareGraph( graph, config );
    try {
      OrientationSelectingStage stage = new OrientationSelectingStage( layouter );
      stage.setSelectBestAspect( checkOrientations );
      // From the outside in: G_2, then ProcessOrOperatorStage, then the orientation stage that
      // runs the layouter.
      ā( new G_2( new ProcessOrOperatorStage( stage ) ) );
    } finally {
      // Runs even when the layout throws, so the providers registered by prepareGraph don't stay
      // on the graph.
      resetGraph( graph, config );
    }
  }

  /**
   * Registers the data providers used by the layout stages on the graph.
   */
  protected void prepareGraph( final gA graph, final sA config) {
    // Edges for which N.ā holds get 1.0, and all other edges get 0.0.
    graph.ā( p.丄, new y.E.D_2(){
      @Override
      public double ă( Object eObj ) {
        return com.syvoto.A.X.N.ā( graph, (y.A.J) eObj ) ? 1.0d : 0.0d;
      }
    } );
    Ă( graph, L.ā );
    L.ā( graph );
    // The nested stages read both maps through these keys; the node loop below fills them in.
    y.A.K labelBoxes = y.E.g.ă();
    graph.ā( MinimumSizeGroupStage.NODE_SIZE_KEY, labelBoxes );
    y.A.K operatorFlags = y.E.g.ă();
    graph.ā( ProcessOrOperatorStage.PROCESS_OR_OPERATOR_NODE_KEY, operatorFlags );
    // A single M_2 instance is shared as the size policy of every qualifying group node whose
    // children have no edges.
    M_2 spacing = new M_2();
    spacing.setComponentSpacing( config.ě( MIN_NODE_DISTANCE_KEY ) );
    spacing.setStyle( (byte) 9 );

    y.J.A.A_2 hier = graph.getModelFactory();

    y.A.K sizePolicies = y.E.g.ă();
    graph.ā( y.G.S.C_2.ℕ, sizePolicies );
    for ( y.A.F nIt = graph.Ď(); nIt.ă(); nIt.Ă() ) {
      V node = nIt.ĉ();
      // Group handling applies only when both hier.Ę and N.ă hold; any other node can at most
      // receive an operator flag.
      if ( hier.Ę( node ) && com.syvoto.A.X.N.ă( graph, node ) ) {
        labelBoxes.ā( node, graph.Ģ( node ).getLabel().getBox() );
        boolean childIsFixed = false;
        // The first child with at least one edge decides the test; e.g. children with degrees 0,
        // 0, 2 stop the loop at the third child.
        for ( y.A.F childs = hier.ă( node ); childs.ă(); childs.Ă() ) {
          if ( childs.ĉ().degree() > 0 ) {
            childIsFixed = true;
            break;
          }
        }

        // Policy per group: children with edges give null; otherwise the FIX option selects C_2.₫,
        // and without it the shared spacing is used.
        if ( !childIsFixed ) {
          if ( config.Ę( SbgnLayouter.FIX_CONTENT_OF_COMPLEXES_KEY ) ) {
            sizePolicies.ā( node, y.G.S.C_2.₫ );
          } else {
            sizePolicies.ā( node, spacing );
          }
        } else {
          sizePolicies.ā( node, null );
        }
      } else if( com.syvoto.A.X.N.ā( graph, node ) || com.syvoto.A.X.N.Ă( graph, node ) ) {
        operatorFlags.ā( node, true );
      }
    }
  }

  protected void resetGraph( gA graph, sA config) {
    // Each key registered in prepareGraph is removed here, so a new provider added there needs a
    // matching removal.
    graph.ą( p.丄 );
    graph.ą( y.G.S.C_2.ℕ);
    graph.ą( MinimumSizeGroupStage.NODE_SIZE_KEY );
    graph.ą( ProcessOrOperatorStage.PROCESS_OR_OPERATOR_NODE_KEY );
    ā( graph, nA.ā );
  }

  /**
   * Configures the primary layouter restrictions for the hierarchical layout.
   */
  protected void configureHierarchic( y.G.G.A_2 hl, sA config ) {
    hl.ŋ( true );
    y.G.J.D_2 groupSettings = new y.G.J.D_2();
    groupSettings.setNodeLabelsPlaced(false);
    groupSettings.setEdgeLabelsPlaced(true);
    hl.Ĉ( groupSettings );

    // Values below 1 are raised to 1; e.g. 0 becomes 1, while 10 stays 10.
    hl.ė(  Math.max( 1, config.Ĕ( MIN_NODE_DISTANCE_KEY ) )  );

    hl.Ŋ( true );
    hl.ġ( 1.0 );

    hl.ʆ().ā( config.Ĕ( MIN_FIRST_SEGMENT_LENGTH_KEY ) );
    hl.ʆ().ă( config.Ĕ( MIN_LAST_SEGMENT_LENGTH_KEY ));

    hl.Ň( true );
  }

  /**
   * Configures the primary layouter restrictions for the orthogonal layout.
   */
  protected void configureOrthogonal( p ol, sA config ) {
    ol.setOrthogonal( true );
    ol.setEdgeGrouping( true );
    ol.setFromSketch( false );

    // Every path below sets Ē again, so this value is always overwritten: DOWN_TO_TOP gives 2,
    // LEFT_TO_RIGHT gives 1, RIGHT_TO_LEFT gives 3, and anything else, including TOP_TO_DOWN,
    // gives 0.
    ol.Ē( (byte) 1 );

    ol.ƪ( config.Ĕ( MIN_NODE_DISTANCE_KEY ) );
    ol.ƫ( config.Ĕ( MIN_NODE_DISTANCE_KEY ));

    ol.getEdgeSettings().setMinimumFirstSegmentLength( config.Ĕ( MIN_FIRST_SEGMENT_LENGTH_KEY ) );
    ol.getEdgeSettings().setMinimumLastSegmentLength( config.Ĕ( MIN_LAST_SEGMENT_LENGTH_KEY ) );
    ol.setOptimalLayering( true );

    Object orientationGraph = config.đ( ORIENTATION_MAIN_GRAPH_KEY );
    // All three paths set the same two S flags to true; only the Ē value differs between them.
    if ( ORIENTATION_MAIN_GRAPH_DOWN_TO_TOP_KEY.equals( orientationGraph ) ) {
      ol.Ē( (byte) 2 );
      S settings = (S) ol.getNodePlacer();
      settings.ċ(true);
      settings.ą(true);
      return;
    }
    if ( ORIENTATION_MAIN_GRAPH_LEFT_TO_RIGHT_KEY.equals( orientationGraph ) ) {
      ol.Ē( (byte) 1 );
      S settings = (S) ol.getNodePlacer();
      settings.ċ(true);
      settings.ą(true);
      return;
    }
    if ( ORIENTATION_MAIN_GRAPH_RIGHT_TO_LEFT_KEY.equals( orientationGraph ) ) {
      ol.Ē( (byte) 3 );
    } else {
      ol.Ē( (byte) 0 );
    }
    S settings = (S) ol.getNodePlacer();
    settings.ċ(true);
    settings.ą(true);
  }

  private static class MinimumSizeGroupStage extends XA {

    static final Object NODE_SIZE_KEY = "MinimumSizeGroupNodeStage.NODE_SIZE_DPKEY";

    MinimumSizeGroupStage( y_2 t ) {
      super( t );
    }

    @Override
    public boolean ā( mA graph ) {
      return ƀ( graph );
    }

    @Override
    public void Ă( final mA graph ) {
      final y.A.L nodeSizes = graph.Ă( NODE_SIZE_KEY );
      // Without a NODE_SIZE_KEY provider the core runs untouched.
      if ( nodeSizes == null ) {
        Ɓ( graph );
      } else {
        final y.A.L fallback = graph.Ă( y.G.S.D_2.Ą );
        // The wrapper returns the stored size for a node and falls back to the previously
        // registered provider, or to null if there was none; e.g. a group node given a label box
        // in prepareGraph returns that box, while a plain node gets the fallback value.
        graph.ā( y.G.S.D_2.Ą, new y.E.D_2() {
          @Override
          public Object Ą( Object node ) {
            y.I.K result = (y.I.K) nodeSizes.Ą( node );
            return (result == null) ? ((fallback == null) ? null : fallback.Ą( node )) : result;
          }
        } );
        Ɓ( graph );
        // Restores the key to its prior state: removed if it was absent before, otherwise set back
        // to the old provider.
        if ( fallback == null ) {
          graph.ą( y.G.S.D_2.Ą );
        } else {
          graph.ā( y.G.S.D_2.Ą, fallback );
        }
      }
    }
  }

  /**
   * Optionally runs the core layouter in two orientations and keeps the result whose
   * aspect ratio is closer to the target aspect ratio.
   */
  private static class OrientationSelectingStage implements y_2 {
    private final kA layouter;
    /**
     * Target width-to-height ratio used by the comparison in Ă.
     */
    private double aspectRatio = 2.0d;
    private boolean selectBestAspect;

    public OrientationSelectingStage( kA layouter ) {
      this.layouter = layouter;
    }

    public boolean isSelectBestAspect() {
      return selectBestAspect;
    }

    public void setSelectBestAspect( boolean selectBestAspect ) {
      this.selectBestAspect = selectBestAspect;
    }

    public double getAspectRatio() {
      return aspectRatio;
    }

    public void setAspectRatio( double aspectRatio ) {
      this.aspectRatio = aspectRatio;
    }

    @Override
    public boolean ā( mA graph ) {
      return layouter.ā( graph );
    }

    private static double computeAspectRatio( mA graph ) {
      Rectangle bb = graph.ĥ();
      return (double) bb.width / (double) bb.height;
    }

    @Override
    public void Ă( mA graph ) {
      // Each attempt works on its own y.G.g copy of the graph, and Į() is called only on the copy
      // whose result is kept.
      y.G.g orientation0 = new y.G.g( graph );
      if ( selectBestAspect ) {
        layouter.Ē( (byte) 0 );
        runLayout( layouter, orientation0 );
        double d0 = computeAspectRatio( orientation0 );
        layouter.Ē( (byte) 1 );
        y.G.g orientation1 = new y.G.g( graph );
        runLayout( layouter, orientation1 );
        double d1 = computeAspectRatio( orientation1 );
        // Each quotient is at least 1 and measures how far a ratio lies from the target; e.g. with
        // target 2.0, d0 = 1.0 gives q0 = 2.0 and d1 = 3.0 gives q1 = 1.5, so orientation1 wins. A
        // tie also keeps orientation1.
        double q0 = d0 > aspectRatio ? (d0 / aspectRatio) : (aspectRatio / d0);
        double q1 = d1 > aspectRatio ? (d1 / aspectRatio) : (aspectRatio / d1);
        if ( q0 < q1 ) {
          orientation0.Į();
        } else {
          orientation1.Į();
        }
      } else {
        runLayout( layouter, orientation0 );
        orientation0.Į();
      }
    }

    private void runLayout( y_2 core, mA graph ) {
      // The C_2 is run directly and then becomes the core of a MinimumSizeGroupStage, which
      // installs the stored node sizes before calling Ɓ.
      y.G.S.K settings = new y.G.S.K();
      settings.setConsiderLabels( true );
      y.G.S.C_2 remover = new y.G.S.C_2( core );
      remover.setCalculator( settings );
      remover.Ă( graph );

      MinimumSizeGroupStage stage = new MinimumSizeGroupStage( remover );
      stage.Ă( graph );
    }
  }

  private static class ProcessOrOperatorStage extends XA {

    static final Object PROCESS_OR_OPERATOR_NODE_KEY = "PROCESS_OR_OPERATOR_NODE_DPKEY";

    ProcessOrOperatorStage( y_2 t ) {
      super( t );
    }

    @Override
    public boolean ā( mA graph ) {
      return ƀ( graph );
    }

    @Override
    public void Ă( final mA graph ) {
      final y.A.L operatorNodes = graph.Ă( PROCESS_OR_OPERATOR_NODE_KEY );

      // The core runs unchanged when N.ă rejects the graph or when no operator flags were
      // registered.
      if ( !y.G.S.N.ă( graph ) || operatorNodes == null ) {
        Ɓ( graph );
        return;
      }
      final y.A.L originalData = graph.Ă( y.G.S.D_2.Ă );
      y.A.K chosen = y.E.g.ă();
      // combined, built from chosen and originalData, is both the source of neighbour values below
      // and the provider installed under D_2.Ă during the core run.
      P combined = new P( chosen, originalData );
      W candidates = new W();

      // operator nodes that already have a value leave the stage untouched
      boolean hasInvalidOperators = false;
      for (y.A.F nodes = graph.Ď(); nodes.ă(); nodes.Ă()) {
        V node = nodes.ĉ();
        if ( operatorNodes.Ă( node ) ) {
          if ( originalData.Ą( node ) == null ) {
            candidates.add( node );
          } else {
            hasInvalidOperators = true;
            break;
          }
        }
      }
      if ( hasInvalidOperators ) {
        Ɓ( graph );
        return;
      }

      // Counts the neighbours that are not operators; e.g. two plain neighbours plus one operator
      // neighbour give 2.
      final y.A.K counts = y.E.g.ă();
      for (y.A.F it = candidates.Ƙ(); it.ă(); it.Ă()) {
        V node = it.ĉ();
        int count = 0;
        for ( y.A.F nIt = node.neighbors(); nIt.ă(); nIt.Ă() ) {
          if ( ! operatorNodes.Ă( nIt.ĉ() ) ) {
             ++count;
           }
        }
        counts.ā( node, count );
      }

      // Candidates are ordered by these counts before assignment; the order matters because later
      // candidates read the values already chosen for visited ones.
      candidates.sort( new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
          int c1 = counts.ā(o1);
          int c2 = counts.ā(o2);
          return Z.ā(c2, c1);
        }
      } );

      Set visitedNodes = new HashSet();
      for (y.A.F it = candidates.Ƙ(); it.ă(); it.Ă()) {
        V node = it.ĉ();
        int maxCount = 0;
        Object max = null;
        Map countMap = new HashMap();

        for (y.A.F nIt = node.neighbors(); nIt.ă(); nIt.Ă()) {
          V n = nIt.ĉ();
          // Only plain neighbours and operators that were already processed are consulted;
          // unprocessed operators are ignored.
          if ( !operatorNodes.Ă( n ) || visitedNodes.contains( n ) ) {
            Object v = combined.Ą( n );
            // Any consulted neighbour without a value cancels the choice and leaves null for this
            // node.
            if ( v == null ) {
              max = null;
              break;
            } else {
               Integer countObj = (Integer) countMap.get( v );
               int count = 1;
               if ( countObj != null ) {
                 count = countObj.intValue() + 1;
               }
               countMap.put( v, Integer.valueOf( count ) );
               // The strict comparison keeps the first value to reach the highest count; e.g. X,
               // Y, X gives X, and X, Y also gives X.
               if ( count > maxCount ) {
                 maxCount = count;
                 max = v;
               }
            }
          }
        }
        // max stays null when no neighbour was consulted.
        chosen.ā( node, max );
        visitedNodes.add( node );
      }

      // combined is visible only during this core run; originalData is put back afterwards.
      graph.ā( y.G.S.D_2.Ă, combined );
      Ɓ( graph );
      graph.ā( y.G.S.D_2.Ă, originalData );
    }
  }
}
