/*
 * Defines a series-parallel layout module: it builds an option set with defaults and turns the
 * chosen options into settings on a fresh `y.G.K.V` object for each run. `createSpecification`
 * declares every option under the string keys below, reading several defaults from a new `V` and
 * its edge settings. `doLayout` makes another `V`, copies the current option values into it
 * through the configuring method, and then passes it on. Both methods share nothing but these
 * string keys, so an option name must match in both places.
 */
package y.B;

import y.D.AA;
import y.D.LA;
import y.D.NA;
import y.D.aA;
import y.D.sA;
import y.G.C.A._A;

public class x extends g {
    /**
     * Each constant is both an option key or choice value and the string that the configuring
     * method compares against, so changing one string changes both the option and the branch that
     * matches it.
     */
    protected static final String SERIES_PARALLEL = "SERIES_PARALLEL";
    protected static final String GENERAL = "GENERAL";
    protected static final String ORIENTATION = "ORIENTATION";
    protected static final String RIGHT_TO_LEFT = "RIGHT_TO_LEFT";
    protected static final String BOTTOM_TO_TOP = "BOTTOM_TO_TOP";
    protected static final String LEFT_TO_RIGHT = "LEFT_TO_RIGHT";
    protected static final String TOP_TO_BOTTOM = "TOP_TO_BOTTOM";
    protected static final String VERTICAL_ALIGNMENT = "VERTICAL_ALIGNMENT";
    protected static final String ALIGNMENT_TOP = "ALIGNMENT_TOP";
    protected static final String ALIGNMENT_CENTER = "ALIGNMENT_CENTER";
    protected static final String ALIGNMENT_BOTTOM = "ALIGNMENT_BOTTOM";
    protected static final String FROM_SKETCH_MODE = "FROM_SKETCH_MODE";
    protected static final String ROUTING_STYLE_FOR_NON_SERIES_PARALLEL_EDGES = "ROUTING_STYLE_FOR_NON_SERIES_PARALLEL_EDGES";
    protected static final String ROUTE_ORGANIC = "ROUTE_ORGANIC";
    protected static final String ROUTE_ORTHOGONAL = "ROUTE_ORTHOGONAL";
    protected static final String ROUTE_STRAIGHTLINE = "ROUTE_STRAIGHTLINE";
    protected static final String MINIMUM_DISTANCES = "MINIMUM_DISTANCES";
    protected static final String NODE_TO_NODE_DISTANCE = "NODE_TO_NODE_DISTANCE";
    protected static final String NODE_TO_EDGE_DISTANCE = "NODE_TO_EDGE_DISTANCE";
    protected static final String EDGE_TO_EDGE_DISTANCE = "EDGE_TO_EDGE_DISTANCE";
    protected static final String LABELING = "LABELING";
    protected static final String CONSIDER_NODE_LABELS = "CONSIDER_NODE_LABELS";
    protected static final String INTEGRATED_EDGE_LABELING = "INTEGRATED_EDGE_LABELING";
    protected static final String EDGE_SETTINGS = "EDGE_SETTINGS";
    protected static final String PORT_STYLE = "PORT_STYLE";
    protected static final String CENTER_PORTS = "CENTER_PORTS";
    protected static final String DISTRIBUTED_PORTS = "DISTRIBUTED_PORTS";
    protected static final String MINIMUM_FIRST_SEGMENT_LENGTH = "MINIMUM_FIRST_SEGMENT_LENGTH";
    protected static final String MINIMUM_LAST_SEGMENT_LENGTH = "MINIMUM_LAST_SEGMENT_LENGTH";
    protected static final String MINIMUM_EDGE_LENGTH = "MINIMUM_EDGE_LENGTH";
    protected static final String ROUTING_STYLE = "ROUTING_STYLE";
    protected static final String ROUTING_STYLE_ORTHOGONAL = "ROUTING_STYLE_ORTHOGONAL";
    protected static final String ROUTING_STYLE_OCTILINEAR = "ROUTING_STYLE_OCTILINEAR";
    protected static final String ROUTING_STYLE_POLYLINE = "ROUTING_STYLE_POLYLINE";
    protected static final String PREFERRED_OCTILINEAR_SEGMENT_LENGTH = "PREFERRED_OCTILINEAR_SEGMENT_LENGTH";
    protected static final String POLYLINE_DISTANCE = "POLYLINE_DISTANCE";
    protected static final String MINIMUM_SLOPE = "MINIMUM_SLOPE";
    protected static final String ROUTE_IN_FLOW = "ROUTE_IN_FLOW";

    public x() {
        super(SERIES_PARALLEL);
    }

    protected sA createSpecification() {
        // The fresh `V` and its edge settings `f` supply the initial values for sketch mode,
        // segment lengths and routing values, while the distances and `MINIMUM_EDGE_LENGTH` use
        // the literal numbers given here.
        sA settings = new sA(ċ());
        y.G.K.V v = new y.G.K.V();
        y.G.K.F f = v.getEdgeSettings();

        settings.Ė(GENERAL);
        settings.ā(ORIENTATION, new Object[] { TOP_TO_BOTTOM, LEFT_TO_RIGHT, BOTTOM_TO_TOP, RIGHT_TO_LEFT }, 0);
        settings.ā(VERTICAL_ALIGNMENT, new String[] { ALIGNMENT_TOP, ALIGNMENT_CENTER, ALIGNMENT_BOTTOM }, 1);
        settings.ă(FROM_SKETCH_MODE, v.isFromSketch());

        settings.ā(ROUTING_STYLE_FOR_NON_SERIES_PARALLEL_EDGES,
                new String[] { ROUTE_ORGANIC, ROUTE_ORTHOGONAL, ROUTE_STRAIGHTLINE }, 0);

        // Each option is first created through `settings`, and the returned object is then added
        // to this group, which also carries the title under "OptionGroup.title".
        NA distances = new NA();
        distances.ā("OptionGroup.title", MINIMUM_DISTANCES);
        distances.č(settings.ā(NODE_TO_NODE_DISTANCE, 30.0d)).ā(y.D.j.Ƒ, new Double(0));
        distances.č(settings.ā(NODE_TO_EDGE_DISTANCE, 15.0d)).ā(y.D.j.Ƒ, new Double(0));
        distances.č(settings.ā(EDGE_TO_EDGE_DISTANCE, 15.0d)).ā(y.D.j.Ƒ, new Double(0));

        NA labeling = new NA();
        labeling.ā("OptionGroup.title", LABELING);
        labeling.č(settings.ă(CONSIDER_NODE_LABELS, true));
        labeling.č(settings.ă(INTEGRATED_EDGE_LABELING, true));

        settings.Ė(EDGE_SETTINGS);

        settings.ā(PORT_STYLE, new String[] { CENTER_PORTS, DISTRIBUTED_PORTS }, 0);

        settings.ā(MINIMUM_FIRST_SEGMENT_LENGTH, f.getMinimumFirstSegmentLength()).ā(y.D.j.Ƒ, new Double(0));
        settings.ā(MINIMUM_LAST_SEGMENT_LENGTH, f.getMinimumLastSegmentLength()).ā(y.D.j.Ƒ, new Double(0));
        settings.ā(MINIMUM_EDGE_LENGTH, 20.0).ā(y.D.j.Ƒ, new Double(0));

        // The routing-style choice and the three numeric options are kept in locals so the calls
        // below can pair them.
        aA routingStyle = settings.ā(ROUTING_STYLE,
                new String[] { ROUTING_STYLE_ORTHOGONAL, ROUTING_STYLE_OCTILINEAR, ROUTING_STYLE_POLYLINE }, 0);
        AA pref = settings.ā(PREFERRED_OCTILINEAR_SEGMENT_LENGTH, v.getOctilinearSegmentLength());
        AA polylineDistance = settings.ā(POLYLINE_DISTANCE, v.getPolylineDistance());
        AA minimumSlope = settings.ā(MINIMUM_SLOPE, v.getMinimumSlope(), 0.0, 5.0);
        settings.ă(ROUTE_IN_FLOW, true);

        // enable/disable settings
        LA logic = new LA(settings);
        // These pairings match the configuring method: the preferred segment length is read only
        // in the octilinear branch, and polyline distance and minimum slope only in the polyline
        // branch.
        logic.ā(routingStyle, ROUTING_STYLE_OCTILINEAR, pref);
        logic.ā(routingStyle, ROUTING_STYLE_POLYLINE, polylineDistance);
        logic.ā(routingStyle, ROUTING_STYLE_POLYLINE, minimumSlope);
        return settings;
    }

    protected void doLayout() {
        // A new `V` is made on every run, so no setting carries over from the previous run; it is
        // configured from `ă()` before `ā(v)` receives it.
        y.G.K.V v = new y.G.K.V();
        ā(v, ă());
        ā(v);
    }

    /**
     * Configures the given layouter from the given settings.
     */
    protected void ā( y.G.K.V v, sA settings ) {
        // This is set to true on every call, whatever the options say.
        v.setGeneralGraphs( true );

        // Because `equals` is called on the constant, a null or unknown value does not throw; it
        // falls through to byte 0, the same code as `TOP_TO_BOTTOM`.
        Object orientation = settings.đ( ORIENTATION );
        if ( LEFT_TO_RIGHT.equals( orientation ) ) {
            v.Ē( (byte) 1 );
        } else if ( BOTTOM_TO_TOP.equals( orientation ) ) {
            v.Ē( (byte) 2 );
        } else if ( RIGHT_TO_LEFT.equals( orientation ) ) {
            v.Ē( (byte) 3 );
        } else {
            v.Ē( (byte) 0 );
        }

        // For example, `ALIGNMENT_CENTER` gives 0.5, while `ALIGNMENT_BOTTOM`, null or any
        // unmatched value reaches 1.0.
        String alignment = settings.ē( VERTICAL_ALIGNMENT );
        if ( ALIGNMENT_TOP.equals( alignment ) ) {
            v.Ļ( 0.0d );
        } else if ( ALIGNMENT_CENTER.equals( alignment ) ) {
            v.Ļ( 0.5d );
        } else {
            v.Ļ( 1.0d );
        }

        // Each style reads only its own extra values. Octilinear passes byte 1 plus the preferred
        // segment length and leaves the polyline values in `v` untouched. Any value other than
        // orthogonal or octilinear, null included, takes the polyline branch.
        String routingStyle = settings.ē( ROUTING_STYLE );
        if ( ROUTING_STYLE_ORTHOGONAL.equals( routingStyle ) ) {
            v.Ħ( (byte) 0 );
        } else if ( ROUTING_STYLE_OCTILINEAR.equals( routingStyle ) ) {
            v.Ħ( (byte) 1 );
            v.ļ( settings.ě( PREFERRED_OCTILINEAR_SEGMENT_LENGTH ) );
        } else {
            v.Ħ( (byte) 2 );
            v.ĸ( settings.ě( POLYLINE_DISTANCE ));
            v.Ķ( settings.ě( MINIMUM_SLOPE ));
        }

      // The cast throws `ClassCastException` if the port assignment is of another type. The same
      // `r` receives both the `ROUTE_IN_FLOW` code here and the port-style code further down.
      final y.G.K.R r = (y.G.K.R) v.getPortAssignment();
      if (settings.Ę(ROUTE_IN_FLOW)) {
          r.Ă((byte)0);
        } else {
          r.Ă((byte)1);
        }

        v.setFromSketch( settings.Ę( FROM_SKETCH_MODE ) );

        // In each branch the key handed to `v` comes from the same router instance that was just
        // set. If no value matches, neither router nor key is set, and `v` keeps whatever it held.
        Object routingStyleNPE = settings.đ( ROUTING_STYLE_FOR_NON_SERIES_PARALLEL_EDGES );
        if ( ROUTE_ORGANIC.equals( routingStyleNPE ) ) {
            v.setOtherEdgesRouter( new y.G.C.C_2( ) );
            v.setOtherEdgesKey( y.G.C.C_2.ຟ );
        } else if ( ROUTE_ORTHOGONAL.equals( routingStyleNPE ) ) {
            // The orthogonal router has rerouting enabled and byte 2 set before it is handed to
            // `v`.
            _A tight = new _A( );
            tight.setReroutingEnabled( true );
            tight.ĵ( (byte) 2 );
            v.setOtherEdgesRouter( tight );
            v.setOtherEdgesKey( tight.getSelectedEdgesKey() );
        } else if ( ROUTE_STRAIGHTLINE.equals( routingStyleNPE ) ) {
            // The straight-line router takes byte 2, and the key passed to `v` here comes from
            // `getAffectedNodesKey`.
            y.G.C.a lpe = new y.G.C.a( );
            lpe.Ļ( (byte) 2 );
            v.setOtherEdgesRouter( lpe );
            v.setOtherEdgesKey( lpe.getAffectedNodesKey() );
        }

        // distances

        v.ĺ( settings.ě( NODE_TO_NODE_DISTANCE ) );
        v.ķ( settings.ě( NODE_TO_EDGE_DISTANCE ) );
        v.Ĺ( settings.ě( EDGE_TO_EDGE_DISTANCE ) );

        // routing settings
        Object portStyle = settings.đ( PORT_STYLE );
        // Any value other than `CENTER_PORTS`, null included, gives byte 1.
        if ( CENTER_PORTS.equals( portStyle ) ) {
          r.ā((byte)0);
        } else { // DISTRIBUTED_PORTS
          r.ā((byte)1);
        }
        // The edge settings are obtained from `v` itself, so the three lengths below change the
        // object `v` already holds.
        y.G.K.F f = v.getEdgeSettings();
        f.ā( settings.ě( MINIMUM_FIRST_SEGMENT_LENGTH ) );
        f.ă( settings.ě( MINIMUM_LAST_SEGMENT_LENGTH ) );
        f.Ă( settings.ě( MINIMUM_EDGE_LENGTH ) );

        // labeling...
        v.setConsiderNodeLabels( settings.Ę( CONSIDER_NODE_LABELS ) );
        v.setIntegratedEdgeLabeling( settings.Ę( INTEGRATED_EDGE_LABELING ) );
    }
}
