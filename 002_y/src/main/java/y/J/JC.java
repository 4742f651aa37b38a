/*
 * Supports snapping while one or more nodes are resized by dragging a handle. The setup ā stores
 * the drag's start point. It files the widths and heights of the visible nodes that
 * collectUnaffected puts into allNodes (the reference nodes) into two ordered collections of
 * SnapEntry, and it builds edge guides from those same nodes. The snapping ā turns the pointer's
 * offset from the start point into each resized node's new box, using factors chosen by the
 * handle. It then proposes snaps to an equal width or height and to nearby guides, and hands every
 * candidate to layoutItems. The setup ā must run before the snapping ā, and reset discards
 * everything the setup built.
 */
package y.J;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * State lives only from the setup ā until reset, and the snapping ā dereferences every field
 * without null checks.
 */
public class JC extends PortDecorator {

    private Collection nodes;
    /**
     * Start rectangle of each resized node, looked up with Ą and cast to Rectangle2D.Double, so
     * every value must be of that class; nodes without an entry are skipped.
     */
    private y.A.L nodeRects;
    /**
     * SnapEntry objects for the widths of the reference nodes, each holding the nodes addEntry
     * filed under that width; yEntries does the same for heights.
     */
    private y.E.e xEntries;
    private y.E.e yEntries;
    /**
     * SB guides from addBoxGuides, eight for each visible reference node.
     */
    private List guides;

    public JC() {
        this( null );
    }

    public JC(U graphManager_) {
        super( graphManager_ );
    }

    /**
     * After this call the snapping ā needs a fresh setup ā first, because it reads
     * xEntries.getSize() before anything else.
     */
    public void reset() {
        super.reset();
        nodes = null;
        xEntries = null;
        yEntries = null;
        nodeRects = null;
        guides = null;
    }

    /**
     * Sets up the state for one drag: startPoint becomes the location that the snapping ā measures
     * pointer offsets from, and nodes and nodeRects are kept as the boxes being resized.
     */
    public void ā(y.I.O startPoint, Collection nodes, y.A.L nodeRects) {
        boolean abort = LA.ĵ;
        setLocation( startPoint );

        U graphManager = getView();

        updateView();
        this.nodes = nodes;
        this.nodeRects = nodeRects;

        yEntries = new y.E.e();
        xEntries = new y.E.e();
        HashSet nodeSet = new HashSet( nodes );
        // The capacity is the graph's node count minus the distinct resized nodes, because the
        // HashSet drops duplicates before they are counted.
        ArrayList allNodes = new ArrayList( graphManager.getGraph().Ĝ() - nodeSet.size() );
        collectUnaffected( nodes, allNodes );
        for (Iterator it = allNodes.iterator(); it.hasNext();) {
            y.A.V node = (y.A.V) it.next();
            LA box = graphManager.getGraph().Ģ( node );
            // Hidden nodes supply no sizes, and addNodeGuides applies the same check, so they
            // supply no guides either.
            if (isRealizerVisible( box )) {
                addEntry( node, box.getWidth(), xEntries );
                addEntry( node, box.getHeight(), yEntries );
            }
            if (abort)
                break;
        }

        this.guides = collectLines( allNodes );
    }

    /**
     * Builds a new list on each call, so guides from an earlier setup are never mixed in; each
     * node adds either zero or eight guides.
     */
    protected List collectLines(Collection nodes) {
        boolean abort = LA.ĵ;
        ArrayList lines = new ArrayList();
        for (Iterator it = nodes.iterator(); it.hasNext();) {
            y.A.V node = (y.A.V) it.next();
            addNodeGuides( node, lines );
            if (abort)
                break;
        }
        return lines;
    }

    protected void addNodeGuides(y.A.V node, Collection lines) {
        // Takes the node's current box from the graph rather than from nodeRects, so reference
        // nodes contribute their live geometry.
        LA nodeBox = getView().getGraph().Ģ( node );
        if (isRealizerVisible( nodeBox )) {
            addBoxGuides( nodeBox, lines );
        }
    }

    /**
     * Adds two orientation 0 guides at the centre x (top and bottom) and two orientation 1 guides
     * at the centre y (left and right) for each edge. Each edge appears twice: once with the type
     * of its own side, without a span, and once with the opposite side's type plus the box's
     * extent as start and end. For a box at x 10, y 20, 40 wide and 30 high, the top at y 20 gets
     * type 1 and a spanned type 2 from 10 to 50. A moved box can therefore line up with this edge
     * or butt against it.
     */
    protected void addBoxGuides(LA nodeBox, Collection lines) {
        double x = nodeBox.getCenterX();
        double y = nodeBox.getY();
        lines.add( new SB( (byte) 0, (byte) 1, new y.I.O( x, y ), null, 1.0 ) );
        // y now holds the bottom edge, and the spanned type 1 guide below reuses it.
        y += nodeBox.getHeight();
        lines.add( new SB( (byte) 0, (byte) 2, new y.I.O( x, y ), null, 1.0 ) );

        double w = nodeBox.getWidth();
        double left = nodeBox.getX();
        double right = left + w;
        lines.add( new SB( (byte) 0, (byte) 2, new y.I.O( x, nodeBox.getY() ), left, right, null, 1.0 ) );
        lines.add( new SB( (byte) 0, (byte) 1, new y.I.O( x, y ), left, right, null, 1.0 ) );

        // Switches to the centre y; the spanned left and right guides carry the box's
        // top-to-bottom extent.
        y = nodeBox.getCenterY();
        lines.add( new SB( (byte) 1, (byte) 4, new y.I.O( left, y ), null, 1.0 ) );
        lines.add( new SB( (byte) 1, (byte) 8, new y.I.O( left + nodeBox.getWidth(), y ), null, 1.0 ) );

        lines.add( new SB( (byte) 1, (byte) 8, new y.I.O( left, y ), nodeBox.getY(), nodeBox.getY() + nodeBox.getHeight(), null, 1.0 ) );
        lines.add( new SB( (byte) 1, (byte) 4, new y.I.O( left + nodeBox.getWidth(), y ), nodeBox.getY(), nodeBox.getY() + nodeBox.getHeight(), null, 1.0 ) );

    }

    /**
     * Files node under size in entries. When the lookup Ą returns null, the code compares size
     * with the first cell and either reuses it or inserts in front of it. When the lookup returns
     * a cell, the new size belongs after that cell, and the code compares size with the cell that
     * follows it. In both branches an existing SnapEntry of exactly equal size gets the node
     * appended; otherwise the new SnapEntry is inserted at that spot.
     */
    private void addEntry(y.A.V node, double size, y.E.e entries) {
        boolean abort = LA.ĵ;
        SnapEntry sloppySet = new SnapEntry( size );
        y.E.e.A_2 entryIt = entries.Ą( sloppySet );
        if (entryIt == null) {
            if (entries.getSize() == 0) {
                // empty heap: the new entry is the only one
                entries.ă( sloppySet );
                if (!abort) {
                    sloppySet.nodes.add( node );
                    return;
                }
            }
            // check if the size equals the current minimum
            SnapEntry min = (SnapEntry) entries.getFirst().getElement();
            if (min.size == size) {
                sloppySet = min;
                if (abort)
                    entries.ā( entries.getFirst(), sloppySet );

            } else {
                entries.ā( entries.getFirst(), sloppySet );
            }
            sloppySet.nodes.add( node );
            if (abort)
                return;
        } else {
            if (entryIt.getNext() != null && ((SnapEntry) entryIt.getNext().getElement()).size == size) {
                // an entry with the same size exists => reuse it
                sloppySet = (SnapEntry) entryIt.getNext().getElement();
                if (abort)
                    entries.Ă( entryIt, sloppySet );
            } else {
                // Inserted right after the cell the lookup returned, because the neighbouring cell
                // holds a different size.
                entries.Ă( entryIt, sloppySet );
            }
            sloppySet.nodes.add( node );
            if (abort)
                return;
        }
    }

    /**
     * Handle numbers follow from the factors below: 0, 1 and 2 move the top edge, 3, 4 and 5 the
     * bottom edge, 0, 3 and 6 the left edge, and 2, 5 and 7 the right edge. With centered set, the
     * opposite side moves the other way. The result is whatever layoutItems makes of the
     * candidates for point.
     */
    public y.I.O ā(y.I.O point, byte direction, boolean ignoreCorners, boolean centered) {
        boolean abort = LA.ĵ;
        // the unmoved point serves as reference
        y.I.O markedPoint = getLocation();

        ĉ();

        // The same visibility check gates the guides, so an empty width table leaves nothing to
        // snap to and the point is returned unchanged.
        if (xEntries.getSize() == 0) {
            return point;
        }

        // corner handles are not snapped in this mode
        if (ignoreCorners && (direction == 0 || direction == 2 || direction == 3 || direction == 5)) {
            return point;
        }

        // Offset from the drag start; every box below is the node's start rectangle plus this
        // offset, not its live box.
        double smallX = (point.ā - markedPoint.ā);
        double smallY = (point.Ą - markedPoint.Ą);

        // factors for width/height change, position shift and movement of the right/bottom border
        double scaleHorziontal = 0;
        double scaleVertical = 0;
        double transformX = 0;
        double transformY = 0;
        double snapRight = 0;
        double snapBottom = 0;

        // Example for case 6 (left handle), not centered, dragged 10 to the right: deltaX is 10
        // and deltaW is -10, so a box at x 0 and 50 wide becomes x 10 and 40 wide, and its right
        // edge stays at 50, hence snapRight 0. With centered, deltaW is -20 and snapRight is -1,
        // which gives x 10, width 30 and a right edge at 40.
        switch (direction) {
            case 0:
                scaleVertical = -1;
                scaleHorziontal = -1;
                transformX = 1;
                transformY = 1;
                snapRight = centered ? -1 : 0;
                snapBottom = centered ? -1 : 0;
                break;
            case 1:
                scaleVertical = -1;
                scaleHorziontal = 0;
                transformX = 0;
                transformY = 1;
                snapRight = 0;
                snapBottom = centered ? -1 : 0;
                break;
            case 2:
                scaleVertical = -1;
                scaleHorziontal = 1;
                transformX = centered ? -1 : 0;
                transformY = 1;
                snapRight = 1;
                snapBottom = centered ? -1 : 0;
                break;
            case 3:
                scaleVertical = 1;
                scaleHorziontal = -1;
                transformX = 1;
                transformY = centered ? -1 : 0;
                snapRight = centered ? -1 : 0;
                snapBottom = 1;
                break;
            case 4:
                scaleVertical = 1;
                scaleHorziontal = 0;
                transformX = 0;
                transformY = centered ? -1 : 0;
                snapRight = 0;
                snapBottom = 1;
                break;
            case 5:
                scaleVertical = 1;
                scaleHorziontal = 1;
                transformX = centered ? -1 : 0;
                transformY = centered ? -1 : 0;
                snapRight = 1;
                snapBottom = 1;
                break;
            case 6:
                scaleVertical = 0;
                scaleHorziontal = -1;
                transformX = 1;
                transformY = 0;
                snapRight = centered ? -1 : 0;
                snapBottom = 0;
                break;
            case 7:
                scaleVertical = 0;
                scaleHorziontal = 1;
                transformX = centered ? -1 : 0;
                transformY = 0;
                snapRight = 1;
                snapBottom = 0;
                break;
        }
        // Both sides move in centered mode, so the size changes twice as fast as the pointer,
        // while the edge factors stay at plus or minus 1.
        if (centered) {
            scaleHorziontal *= 2;
            scaleVertical *= 2;
        }
        double deltaW = smallX * scaleHorziontal;
        double deltaH = smallY * scaleVertical;
        double deltaX = transformX * smallX;
        double deltaY = transformY * smallY;

        List snaps = new ArrayList( 5 );
        // Threshold in view units: a threshold of 10 at zoom 2 gives 5.
        double epsilon = getThreshold() / getView().getZoom();
        for (Iterator it = nodes.iterator(); it.hasNext();) {
            y.A.V node = (y.A.V) it.next();
            Rectangle2D.Double nodeBox = (Rectangle2D.Double) nodeRects.Ą( node );
            if (nodeBox == null) {
                continue;
            }

            double nodeX = nodeBox.getX() + deltaX;
            double nodeW = nodeBox.width + deltaW;
            double nodeRight = nodeX + nodeW;

            double nodeY = nodeBox.getY() + deltaY;
            double nodeH = nodeBox.height + deltaH;
            double nodeBottom = nodeY + nodeH;

            // When the new width is within epsilon of the limit in ʴ (or beyond it), the
            // horizontal factors are zeroed so no width or left or right guide snap is offered;
            // the height and ʳ work the same way. These variables are declared outside the loop,
            // so the zeros remain for the nodes that follow.
            F constraintProvider = getView().getGraph().Ģ( node ).getSizeConstraintProvider();
            if (constraintProvider != null) {
                y.I.K minSize = constraintProvider.getMinimumSize();
                if (minSize != null) {
                    if (nodeW - epsilon < minSize.ʴ)// node can't get smaller than min
                    {
                        snapRight = transformX = scaleHorziontal = 0;
                    }
                    if (nodeH - epsilon < minSize.ʳ)// node can't get smaller than min
                    {
                        snapBottom = transformY = scaleVertical = 0;
                    }
                }
                y.I.K maxSize = constraintProvider.getMaximumSize();
                if (maxSize != null) {
                    if (nodeW + epsilon > maxSize.ʴ)// node can't get bigger than max
                    {
                        snapRight = transformX = scaleHorziontal = 0;
                    }
                    if (nodeH + epsilon > maxSize.ʳ)// node can't get bigger than max
                    {
                        snapBottom = transformY = scaleVertical = 0;
                    }
                }
            }

            if (scaleHorziontal != 0) {
                // Passing 1/scaleHorziontal turns a width difference into pointer movement: in
                // centered mode scaleHorziontal is 2, so a width 4 short of a match needs the
                // pointer to move 2.
                UB horizontalSnap = createSnap( node, 1D / scaleHorziontal, nodeW, xEntries, point.ā, true );
                if (horizontalSnap.getWeight() > 0) {
                    snaps.add( horizontalSnap );
                }
            }

            if (scaleVertical != 0) {
                UB verticalSnap = createSnap( node, 1D / scaleVertical, nodeH, yEntries, point.Ą, false );
                if (verticalSnap.getWeight() > 0) {
                    snaps.add( verticalSnap );
                }
            }

            // Orientation 1 guides are compared by x with the box's left edge (type 4, which needs
            // transformX) or its right edge (type 8, which needs snapRight), and only when the
            // guide's start-to-end range overlaps the box's top-to-bottom range. Orientation 0
            // guides work the same way by y, using the top (type 1) and bottom (type 2) against
            // the left-to-right range.
            for (Iterator it2 = guides.iterator(); it2.hasNext();) {
                SB guide = (SB) it2.next();
                if (guide.getOrientation() == 1) {
                    if (guide.getType() == 4) {
                        if (transformX != 0 && guide.getStart() < nodeBottom && guide.getEnd() > nodeY) {
                            double delta = guide.getPosition().ā - nodeX;
                            if (Math.abs( delta ) < epsilon) {
                                // The weight epsilon - |delta| grows as the edge nears the guide.
                                // If the left edge lies 3 left of the guide and transformX is 1,
                                // the snapped x is point.ā + 3.
                                snaps.add( UB.ā( epsilon - Math.abs( delta ), guide, true, point.ā + delta * transformX ) );
                            }
                        }
                    } else if (guide.getType() == 8 && snapRight != 0) {
                        if (guide.getStart() < nodeBottom && guide.getEnd() > nodeY) {
                            double delta = guide.getPosition().ā - nodeRight;
                            if (Math.abs( delta ) < epsilon) {
                                // For a centered left handle snapRight is -1, so moving the right
                                // edge 3 to the right needs the pointer 3 to the left.
                                snaps.add( UB.ā( epsilon - Math.abs( delta ), guide, true, point.ā + delta * snapRight ) );
                            }
                        }
                    }
                } else {
                    if (guide.getType() == 1) {
                        if (transformY != 0 && guide.getStart() < nodeRight && guide.getEnd() > nodeX) {
                            double delta = guide.getPosition().Ą - nodeY;
                            if (Math.abs( delta ) < epsilon) {
                                snaps.add( UB.ā( epsilon - Math.abs( delta ), guide, false, point.Ą + delta * transformY ) );
                            }
                        }
                    } else if (guide.getType() == 2 && snapBottom != 0) {
                        if (guide.getStart() < nodeRight && guide.getEnd() > nodeX) {
                            double delta = guide.getPosition().Ą - nodeBottom;
                            if (Math.abs( delta ) < epsilon) {
                                snaps.add( UB.ā( epsilon - Math.abs( delta ), guide, false, point.Ą + delta * snapBottom ) );
                            }
                        }
                    }
                }

                if (abort)
                    break;
            }
            if (abort)
                break;
        }

        // Candidates from all resized nodes are pooled; the unsnapped point is passed along with
        // them.
        return layoutItems( snaps, point );
    }

    /**
     * Chooses between the lookup's cell (match) and the cell after it (or the first cell when
     * match is null), taking whichever size lies within epsilon of size and is closer; a tie goes
     * to match. When neither lies within epsilon, UB.ć is returned. The target coordinate is
     * translate plus the size difference times scale.
     */
    private UB createSnap(final y.A.V contextNode, double scale, double size, y.E.e entries, double translate, final boolean horizontalSnap) {
        double epsilon = getThreshold() / getView().getZoom();
        y.E.e.A_2 match = entries.Ą( new SnapEntry( size ) );
        y.E.e.A_2 minimum = match != null ? match.getNext() : entries.getFirst();
        double matchDist = match != null ? ((SnapEntry) match.getElement()).size - size : Double.POSITIVE_INFINITY;
        double minDist = minimum != null ? ((SnapEntry) minimum.getElement()).size - size : Double.POSITIVE_INFINITY;

        final double snapValue;
        final SnapEntry winningEntry;

        // Example with epsilon 5 and size 98, where match holds 90 and the next cell 100:
        // matchDist -8 is too far, so minDist 2 wins, and with scale 1 snapValue is 2.
        if (Math.abs( matchDist ) < epsilon) {
            if (Math.abs( minDist ) < Math.abs( matchDist )) {
                snapValue = minDist * scale;
                winningEntry = (SnapEntry) minimum.getElement();
            } else {
                snapValue = matchDist * scale;
                winningEntry = (SnapEntry) match.getElement();
            }
        } else if (Math.abs( minDist ) < epsilon) {
            snapValue = minDist * scale;
            winningEntry = (SnapEntry) minimum.getElement();
        } else {
            return UB.ć;
        }


        // The weight is 1/(1+|snapValue|), which is 1/3 for a snapValue of 2 and 1 for an exact
        // fit. The painter draws an arrow along the measured side of every node with the winning
        // size and of contextNode.
        return UB.ā( snapValue != 0 ? 1D / (1D + Math.abs( snapValue )) : 1D, new PA() {
            public void paint(Graphics2D gfx) {
                boolean abort = LA.ĵ;
                gA graph = JC.this.getView().getGraph();
                gfx.setColor( JC.this.getColor() );

                for (Iterator it = winningEntry.nodes.iterator(); it.hasNext();) {
                    y.A.V node = (y.A.V) it.next();
                    paintSnapLine( gfx, graph, node, horizontalSnap );
                    if (abort)
                        return;
                    if (abort)
                        break;
                }
                paintSnapLine( gfx, graph, contextNode, horizontalSnap );
            }

            public Rectangle getBounds() {
                boolean abort = LA.ĵ;
                gA graph = JC.this.getView().getGraph();
                // Starts with width and height -1, and y.I.Q.ā merges each node's snap-line bounds
                // into it, with bounds also serving as the target.
                Rectangle2D bounds = new Rectangle2D.Double( 0, 0, -1, -1 );
                for (Iterator it = winningEntry.nodes.iterator(); it.hasNext();) {
                    y.A.V node = (y.A.V) it.next();
                    y.I.Q.ā( bounds, snapLineBounds( graph, node, horizontalSnap ), bounds );
                    if (abort)
                        break;
                    if (abort)
                        break;
                }
                y.I.Q.ā( bounds, snapLineBounds( graph, contextNode, horizontalSnap ), bounds );
                return bounds.getBounds();
            }
        }, horizontalSnap, snapValue + translate
        );
    }

    /**
     * Covers a strip from 15 outside the top or left edge to 10 inside it, along the width or
     * height, which contains the arrow that paintSnapLine draws 5 outside that edge.
     */
    private Rectangle2D snapLineBounds(gA graph, y.A.V node, boolean horizontalSnap) {
        LA box = graph.Ģ( node );
        if (horizontalSnap) {
            return new Line2D.Double( box.getX(), box.getY() - 15, box.getX() + box.getWidth(), box.getY() + 10 ).getBounds2D();
        } else {
            return new Line2D.Double( box.getX() - 15, box.getY(), box.getX() + 10, box.getY() + box.getHeight() ).getBounds2D();
        }
    }

    private void paintSnapLine(Graphics2D g, gA graph, y.A.V node, boolean horizontalSnap) {
        LA box = graph.Ģ( node );
        if (horizontalSnap) {
            drawArrow( g, box.getX(), box.getY() - 5, box.getX() + box.getWidth(), box.getY() - 5 );
        } else {
            drawArrow( g, box.getX() - 5, box.getY(), box.getX() - 5, box.getY() + box.getHeight() );
        }
    }


    /**
     * Holds one size and the nodes filed under it; compareTo looks only at size, through y.E.Z.ā,
     * so the entry's place in entries depends on the size alone.
     */
    private static final class SnapEntry implements Comparable {
        final double size;
        final ArrayList nodes = new ArrayList();

        SnapEntry(double size) {
            this.size = size;
        }

        public int compareTo(Object o) {
            SnapEntry sapEntry = (SnapEntry) o;
            return y.E.Z.ā( size, sapEntry.size );
        }

        public String toString() {
            return "Entry{" + "nodes=" + nodes + ", size=" + size + '}';
        }
    }

}
