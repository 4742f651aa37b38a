package y.J;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

/**
 * Painter that renders the graph elements with two levels of detail (LOD).
 * The primary items are painted by their full representation, the secondary
 * items are painted sloppily.
 * Only elements that intersect the clip are painted; this test can be changed by
 * overriding the <code>intersects</code> methods.
 */
public class D_2 implements S {
    private nB primaryItems;
    private nB secondaryItems;

    private Object userObject;

    /**
     * Creates a 2 LOD painter with no items.
     */
    public D_2() {
        // Both groups start as separate VA instances, so adding to one does not affect the other.
        this(new VA(), new VA());
    }

    /**
     * Creates an instance.
     * @param primaryItems the primary items.
     * @param secondaryItems the secondary items.
     */
    public D_2(final nB primaryItems, final nB secondaryItems) {
        // Unlike the setters, the constructor does not reject null. A null group fails only when
        // it is painted.
        this.primaryItems = primaryItems;
        this.secondaryItems = secondaryItems;
    }

    /**
     * Gets the set of items that constitutes the primary LOD group.
     *
     * @return the set of elements that is present in the primary LOD group.
     */
    public nB Ă() {
        return primaryItems;
    }

    /**
     * Sets the set of items that will appear in the primary LOD group.
     *
     * @param primaryItems a non-<code>null</code> object.
     */
    public void ā(nB primaryItems) {
        // Rejecting null here keeps paintWith from failing later on strategy.getItems().
        if( primaryItems == null) {
            throw new IllegalArgumentException("null");
        }
        this.primaryItems = primaryItems;
    }

    /**
     * Gets the set of items that constitutes the secondary LOD group.
     *
     * @return the set of elements that is present in the secondary LOD group.
     */
    public nB ā() {
        return secondaryItems;
    }

    /**
     * Sets the set of items that will appear in the secondary LOD group.
     *
     * @param secondaryItems a non-<code>null</code> object.
     */
    public void Ă(nB secondaryItems) {
        if( secondaryItems == null) {
            throw new IllegalArgumentException("null");
        }
        this.secondaryItems = secondaryItems;
    }

    /**
     * Paints the primary LOD group.
     * @see #paintWith
     */
    public void ā(final Graphics2D gfx, final gA graph) {
        paintWith(gfx, graph, new FullStrategy());
    }

    /**
     * Paints the secondary LOD group.
     * @see #paintWith
     */
    public void Ă(final Graphics2D gfx, final gA graph) {
        paintWith(gfx, graph, new SloppyStrategy());
    }

    /**
     * Paints a graph <code>graph</code> by using the graphics context
     * <code>gfx</code>.
     * @param graph    the graph that is rendered
     * @param gfx      the graphics object to be used for rendering.
     * @param strategy the strategy that is used
     */
    private void paintWith(final Graphics2D gfx, final gA graph, final PaintStrategy strategy) {
        // getClipBounds returns null when no clip is set. In that case the bounds from graph.ĥ()
        // are used, so the whole graph is tested.
        final Rectangle r = gfx.getClipBounds();
        final Rectangle clipBounds = r!=null ? r : graph.ĥ();
        final nB factory = strategy.getItems();

        // if no user object is present, paint without locking
        if(!hasUserObject()) {
            // The same mask, 3, is requested from the factory in both loops.
            for (Iterator it = factory.Ă(graph,3); it.hasNext()==true;) {
                Object item = it.next();
                // Items that are neither y.A.J nor y.A.V are skipped silently.
                if (item instanceof y.A.J) {
                    y_2 realizer = graph.ę((y.A.J) item);
                    if( intersects( realizer, clipBounds ) ) {
                        strategy.paintEdge( gfx, realizer );
                    }
                } else if (item instanceof y.A.V) {
                    LA realizer = graph.Ģ((y.A.V) item);
                    if( intersects( realizer, clipBounds ) ) {
                        strategy.paintNode( gfx, realizer );
                    }
                }
            }
            return;
        }

        // otherwise hold the lock of each element while it is tested and painted
        for (Iterator it = factory.Ă(graph,3); it.hasNext()==true;) {
            Object item = it.next();
            if (item instanceof y.A.J) {
                final y.A.J edge = (y.A.J) item;
                // The realizer is fetched before the lock is taken. Only the intersection test and
                // the paint run under it.
                y_2 realizer = graph.ę((y.A.J) item);
                // With a user object set, getLock returns that object for every element. All items
                // therefore share one monitor, which is taken and released per item rather than
                // across the whole loop.
                synchronized( getLock(edge) ) {
                    if( intersects( realizer, clipBounds ) ) {
                        strategy.paintEdge( gfx, realizer );
                    }
                }
            } else if (item instanceof y.A.V) {
                final y.A.V node = (y.A.V) item;
                LA realizer = graph.Ģ((y.A.V) item);
                synchronized( getLock(node) ) {
                    if( intersects( realizer, clipBounds ) ) {
                        strategy.paintNode( gfx, realizer );
                    }
                }
            }
        }
    }

    /**
     * Paints the specified edge.
     * By default, this implementation delegates to <tt>y_2.paint</tt>.
     *
     * @param gfx      the graphics object that is used for painting.
     * @param realizer the realizer to paint.
     * @see y.J.y_2#paint
     * @see #Ă()
     */
    protected void paintEdge(Graphics2D gfx, y_2 realizer) {
        realizer.paint(gfx);
    }

    /**
     * Paints the specified node.
     * By default, this implementation delegates to <tt>LA.paint</tt>.
     *
     * @param gfx      the graphics object that is used for painting.
     * @param realizer the realizer to paint.
     * @see y.J.LA#paint
     * @see #Ă()
     */
    protected void paintNode(Graphics2D gfx, LA realizer) {
        realizer.paint(gfx);
    }

    /**
     * Paints the specified edge in a sloppy way.
     * By default, this implementation delegates to <tt>y_2.paintSloppy</tt>.
     *
     * @param gfx the graphics object that is used for painting.
     * @param realizer the realizer to paint.
     * @see y.J.y_2#paintSloppy
     * @see #ā()
     */
    protected void paintEdgeSloppy(Graphics2D gfx, y_2 realizer) {
        realizer.paintSloppy(gfx);
    }

    /**
     * Paints the specified node in a sloppy way.
     * By default, this implementation delegates to <tt>LA.paintSloppy</tt>.
     *
     * @param gfx the graphics object that is used for painting.
     * @param realizer the realizer to paint.
     * @see y.J.LA#paintSloppy
     * @see #ā()
     */
    protected void paintNodeSloppy(Graphics2D gfx, LA realizer) {
        realizer.paintSloppy(gfx);
    }

    /**
     * Determines if a specified node intersects the <tt>clipBounds</tt>.
     * By default, this implementation delegates to <tt>LA.calcUnionRect</tt>
     * and evaluates <tt>Rectangle2D.intersects</tt> on the resulting rectangle.
     *
     * @param realizer the realizer to test.
     * @param clipBounds the clip area.
     * @return <code>true</code> if the specified <tt>realizer</tt> intersects the  <tt>clipBounds</tt>;
     *         <code>false</code> otherwise.
     */
    protected boolean intersects( LA realizer, Rectangle2D clipBounds ) {
        // The rectangle comes from Scratch.current() and may be reused across calls. Setting width and height
        // to -1 first keeps an earlier value from growing the union computed next.
        final Rectangle2D.Double rect = Scratch.current().rect2;
        rect.height = -1.0;
        rect.width = -1.0;
        realizer.calcUnionRect(rect);
        // If calcUnionRect leaves the size negative, the rectangle is empty and
        // Rectangle2D.intersects returns false, so the node is not painted.
        return rect.intersects(clipBounds.getX(), clipBounds.getY(), clipBounds.getWidth(), clipBounds.getHeight());
    }

    /**
     * Determines if a specified edge intersects the <tt>clipBounds</tt>.
     * By default, this implementation delegates to <tt>y_2.intersects (Rectangle2D)</tt>.
     *
     * @param realizer the realizer to test.
     * @param clipBounds the clip area.
     * @return <code>true</code> if the specified <tt>realizer</tt> intersects the  <tt>clipBounds</tt>;
     *         <code>false</code> otherwise.
     */
    protected boolean intersects( y_2 realizer, Rectangle2D clipBounds ) {
        // Unlike the node overload, this delegates the whole test to the realizer, without a union
        // rectangle.
        return realizer.intersects(clipBounds);
    }

    /**
     * Gets the user object that is used to lock the items during painting.
     * If this object is set, then the items are locked by <code>userObject</code>
     * rather than by the <code>y.A.J</code> or <code>y.A.V</code>.
     *
     * @return the user object
     * @see #setUserObject(Object)
     */
    public Object getUserObject() {
        return userObject;
    }

    /**
     * Sets the object that is used to lock the items during painting.
     *
     * @param userObject the user object that is used during painting for locking.
     */
    public void setUserObject(final Object userObject) {
        this.userObject = userObject;
    }

    /**
     * Determines whether an user object is present.
     */
    protected boolean hasUserObject() {
        // Goes through Ą() so that a subclass overriding the getter also changes whether paintWith
        // locks.
        return getUserObject()!=null;
    }

    /**
     * Gets the lock object to use during painting.
     * This implementation returns the user object if one is set, otherwise the edge itself.
     *
     * @see #getUserObject()
     */
    protected Object getLock(y.A.J edge) {
        final Object userObject = getUserObject();
        // A user object set while painting is in progress takes effect from the next item, because
        // it is read per call.
        return userObject == null ? edge : userObject;
    }

    /**
     * Gets the lock object to use during painting.
     * This implementation returns the user object if one is set, otherwise the node itself.
     *
     * @see #getUserObject()
     */
    protected Object getLock(y.A.V node) {
        final Object userObject = getUserObject();
        return userObject == null ? node : userObject;
    }

    // factors out common elements of paintWith implementation
    private interface PaintStrategy {
        nB getItems();
        void paintEdge(Graphics2D gfx, y_2 realizer);
        void paintNode(Graphics2D gfx, LA realizer);
    }

    /**
     * The sloppy strategy pairs the secondary group, ā(), with the sloppy paint methods.
     */
    private final class SloppyStrategy implements PaintStrategy {
        public nB getItems() {
            return D_2.this.ā();
        }

        public void paintEdge(Graphics2D gfx, y_2 realizer) {
            paintEdgeSloppy(gfx, realizer);
        }

        public void paintNode(Graphics2D gfx, LA realizer) {
            paintNodeSloppy(gfx, realizer);
        }
    }

    /**
     * The full strategy pairs the primary group, Ă(), with the full paint methods. Swapping the
     * getters here would swap the groups' level of detail.
     */
    private final class FullStrategy implements PaintStrategy {
        public nB getItems() {
            return D_2.this.Ă();
        }

        public void paintEdge(Graphics2D gfx, y_2 realizer) {
            D_2.this.paintEdge(gfx, realizer);
        }

        public void paintNode(Graphics2D gfx, LA realizer) {
            D_2.this.paintNode(gfx, realizer);
        }
    }

}
