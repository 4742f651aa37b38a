package y.J;

import java.util.Iterator;

/** Hit tester implementations.
 */
public class DC
{
    /** Hit tester that reports only the first hit category that is contained in the type mask.
     */
    public static class B_2 implements KB
    {
        /**
         * Set once in the constructor and never checked for null.
         */
        private U view;
        
        /** Creates a new hit tester.
         */
        public B_2( U view )
        {
            this.view = view;
        }
        
        /** Returns a list of hits at the given coordinates.
         * @param virtualX the virtual x coordinate of the query.
         * @param virtualY the virtual y coordinate of the query.
         * @param typeMask a mask that specifies what kind of hits to look for.
         * @param ascendingOrder whether or not the hits are sorted.
         * @return a list of hits at the given coordinates.
         */
        public LC ā( double virtualX, double virtualY, int typeMask, boolean ascendingOrder )
        {
            // -1 queries all categories in a fixed order
            if( typeMask == -1 )
            {
                // A mask of -1 queries every category 0 to 6. Categories 6 and 5 come in that
                // order, so the sequence is not ascending at the end.
                return new LC(
                    view, virtualX, virtualY,
                    ascendingOrder,
                    0, 1, 2, 3, 4, 6, 5 );
            }
            
            // otherwise the first matching mask bit determines the category
            if( ( typeMask & 4 ) != 0 )
                return new LC(
                    view, virtualX, virtualY,
                    ascendingOrder,
                    0 );
            // Bits are tested in the fixed priority 4, 8, 0x20, 2, 1, 0x10, 0x40. A mask with
            // several of these bits set yields only the category of the first bit that matches.
            // For example, 0x12 gives category 3, not 5.
            if( ( typeMask & 8 ) != 0 )
                return new LC(
                    view, virtualX, virtualY,
                    ascendingOrder,
                    1 );
            if( ( typeMask & 0x20 ) != 0 )
                return new LC(
                    view, virtualX, virtualY,
                    ascendingOrder,
                    2 );
               
            if( ( typeMask & 2 ) != 0 )
                return new LC(
                    view, virtualX, virtualY,
                    ascendingOrder,
                    3 );
            if( ( typeMask & 1 ) != 0 )
                return new LC(
                    view, virtualX, virtualY,
                    ascendingOrder,
                    4 );
            if( ( typeMask & 0x10 ) != 0 )
                return new LC(
                    view, virtualX, virtualY,
                    ascendingOrder,
                    5 );
            if( ( typeMask & 0x40 ) != 0 )
                return new LC(
                    view, virtualX, virtualY,
                    ascendingOrder,
                    6 );

            // This is reached for a mask of 0, or one with no bit among 0x7F, such as 0x80.
            // Negative masks other than -1 that contain a known bit do not get here.
            throw new IllegalArgumentException( "unknown types: " + typeMask );
        }
    }
    
    /** A hit tester that, for a sorted query hitting an unselected label first, prefers
     * a selected label or the label's node at the same point.
     */
    public static class A_2 implements KB
    {
        private U view;

        /**
         * Creates a new hit tester for hit queries.
         * @param view This view is used to delegate query operations.
         */
        public A_2(U view)
        {
            this.view = view;
        }

        /**
         * Returns a list of elements that hit the given coordinates.
         * @param x The x-coordinate of the hit query.
         * @param y The y-coordinate of the hit query.
         * @param types Determines which hits are to be considered.
         * @param sorted Determines whether the list of hits should be sorted.
         * @return A list of hit elements.
         */
        public LC ā(double x, double y, int types, boolean sorted) {
            // The lookup always runs first. The branches below only replace the result with a
            // single-element one, and never extend it.
            LC result = createHit( getView(), getGraph(), x, y, types, sorted );

            // elevate selected labels
            if(!sorted || (types & 0x10) == 0 || !result.hasNodeLabels() || result.firstNodeLabel().isSelected()) {
                // The result is returned as found when the query is unsorted, when bit 0x10 is
                // absent, when result.Ć() is false, or when the label from result.ę() is already
                // selected.
                return result;
            }
            else if( (types & 1) != 0 && (types & 0x40) != 0 ) {
                // With both bit 1 and bit 0x40 set, a selected other label at the point takes
                // precedence over the label's node.
                aB label = result.firstNodeLabel();
                LA realizer = label.getRealizer();
                if( realizer != null ) {
                    if( label.getLabelModel() instanceof lA ) {
                        fA otherLabel = lA.ā( realizer, label.getModelParameter() );
                        if( otherLabel != null && otherLabel.isSelected() && otherLabel.contains( x, y ) ) {
                            return createResult(otherLabel);
                        }
                        else if( realizer.getNode() != null && realizer.contains( x, y ) ) {
                            return createResult(realizer.getNode());
                        }
                    } else {
                        // Without an lA label model, there is no other label to look up, so only
                        // the node is tested.
                        if( realizer.getNode() != null && realizer.contains( x, y ) ) {
                            return createResult(realizer.getNode());
                        }
                    }
                }
                // Nothing at the point replaces the label, so the original hit list is kept.
                return result;
            }

            // At this point bit 0x40 is clear, so only the node can replace the label.
            if( (types & 1) != 0 ) {
                LA realizer = result.firstNodeLabel().getRealizer();
                if( realizer != null && realizer.getNode() != null && realizer.contains( x, y ) ) {
                    return createResult(realizer.getNode());
                }
                return result;
            }

            // At this point bit 1 is clear, so only a selected other label can replace the label.
            if( (types & 0x40) != 0 ) {
                aB label = result.firstNodeLabel();
                LA realizer = label.getRealizer();
                if( realizer != null && label.getLabelModel() instanceof lA ) {
                    fA otherLabel = lA.ā( realizer, label.getModelParameter() );
                    if( otherLabel != null && otherLabel.isSelected() && otherLabel.contains( x, y ) ) {
                        return createResult(otherLabel);
                    }
                }
            }
            return result;
        }

        /**
         * Creates the hit list for the query.
         * @param view the associated view.
         * @param graph the associated graph.
         * @param x the x coordinate of the hit.
         * @param y the y coordinate of the hit.
         * @param types the hit types to lookup.
         * @param sorted whether the hits are sorted.
         * @return the hit list.
         */
        protected LC createHit( U view, gA graph, double x, double y, int types, boolean sorted ) {
            Iterator it = createIterator( view, graph, types );
            return new LC( graph, it, x, y, sorted );
        }

        /**
         * Returns the view that is associated with this hit tester.
         */
        protected U getView() {
            return view;
        }

        /**
         * Returns the graph that is associated with this hit tester.
         */
        protected gA getGraph() {
            return getView().getGraph();
        }

        /**
         * Creates the iterator over the elements to query.
         * Unless the view's client property "Graph2DView.hitTestInvisibleElements" is set,
         * the elements are filtered by a visibility test.
         * @param view The view that provides the factory.
         * @param graph The graph to iterate over.
         * @param types Request type mask.
         * @return an iterator over the elements to query.
         */
        private static Iterator createIterator(U view, gA graph, int types) {
            nB factory;
            if (view.getRenderer() instanceof S) {
                S manager = (S) view.getRenderer();
                // Which of the manager's two item sets is queried depends on comparing Ŗ() against
                // ŋ(). The boundary case of equal values uses Ă().
                if (view.getZoom() >= view.getPaintDetailThreshold()) {
                    factory = manager.Ă();
                } else {
                    factory = manager.ā();
                }
            } else {
                // A view whose ś() is not an S gets a fresh VA factory on every call.
                factory = new VA();
            }

            // The property counts as set only when it is Boolean.TRUE. A missing or non-Boolean
            // value keeps the visibility filter.
            if (!Boolean.TRUE.equals(view.getClientProperty("Graph2DView.hitTestInvisibleElements"))) {
                // The same margin of 1 is passed for all four MC arguments.
                final int EPS = 1;
                return new y.E.y_2( factory.ā( graph, types ),
                    new MC( graph, EPS, EPS, EPS, EPS ));
            }
            return factory.ā( graph, types );
        }

        /**
         * Creates a LC for a graph element.
         * @param element the graph item.
         * @return Query result
         */
        private static LC createResult(y.A.V element) {
            // The result holds only this element, whatever the original hit list contained.
            LC result = new LC();
            result.addNode(element);
            return result;
        }

        /**
         * Creates a LC for a fA.
         * @param label the fA.
         * @return Query result
         */
        private static LC createResult(fA label) {
            LC result = new LC();
            result.ā(label);
            return result;
        }
    }

}
