/*
 * Collects snap items (UB) for a moving location, keeps those that agree with the result and
 * paints them through a painter the view draws. layoutItems runs each item on the proposed point
 * and takes the adjusted point if the shared state ends nonzero. It then prunes the list and
 * records the shift from the stored location. The painter draws each item at that location plus
 * the shift. updateView registers the painter with the view, and reset unregisters it and forgets
 * items and location. collectUnaffected separately gathers the graph nodes outside a given set and
 * outside the auto-bounds groups enclosing it.
 */
package y.J;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Base of the snapping helpers: lays out and paints a list of snap results ({@link UB}) near a
 * location in a view; results added here are appended on every layout.
 */
public class PortDecorator {
    private PA painter;
    private U view;
    /**
     * Items of the last layout; this is the empty list until layoutItems runs and again after
     * reset or ĉ().
     */
    private List items = Collections.EMPTY_LIST;
    private double threshold = 5.0d;
    /**
     * Shift from location to the point found by the last layout; the painter adds it to location.
     */
    private double offsetX;
    private double offsetY;
    /**
     * Items kept across layouts and appended to each new list; only clearItems and reset empty it.
     */
    private List extraItems = new ArrayList();
    private final List listeners = new ArrayList();
    private boolean enabled = true;
    private Color color = Color.LIGHT_GRAY;
    private y.I.O location = y.I.O.Ă;

    public PortDecorator(U view) {
        this.view = view;
        this.painter = new PA() {
            @Override
            public void paint(Graphics2D graphics2D) {
                boolean z = LA.ĵ;
                graphics2D.setColor(PortDecorator.this.color);
                // Nothing is drawn while disabled, but the color is still set on the graphics.
                if (PortDecorator.this.items != null && PortDecorator.this.enabled) {
                    y.I.O o = new y.I.O(PortDecorator.this.location.ā + PortDecorator.this.offsetX, PortDecorator.this.location.Ą + PortDecorator.this.offsetY);
                    int i = 0;
                    while (i < PortDecorator.this.items.size()) {
                        ((UB) PortDecorator.this.items.get(i)).ā(PortDecorator.this, o).paint(graphics2D);
                        i++;
                        if (z) {
                            return;
                        }
                    }
                }
            }

            @Override
            public Rectangle getBounds() {
                boolean z = LA.ĵ;
                // A width and height of -1 make the start rectangle empty, so the result stays
                // empty when no item contributes.
                Rectangle rectangle = new Rectangle(0, 0, -1, -1);
                Rectangle rectangle2 = rectangle;
                if (PortDecorator.this.items != null && PortDecorator.this.enabled) {
                    y.I.O o = new y.I.O(PortDecorator.this.location.ā + PortDecorator.this.offsetX, PortDecorator.this.location.Ą + PortDecorator.this.offsetY);
                    int i = 0;
                    while (i < PortDecorator.this.items.size()) {
                        Rectangle bounds = ((UB) PortDecorator.this.items.get(i)).ā(PortDecorator.this, o).getBounds();
                        if (z) {
                            return bounds;
                        }
                        y.I.Q.ā(bounds, rectangle2, rectangle2);
                        i++;
                        if (z) {
                            break;
                        }
                    }
                }
                return rectangle2;
            }
        };
    }

    public Color getColor() {
        return this.color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean z) {
        this.enabled = z;
    }

    public void addItem(UB ub) {
        this.extraItems.add(ub);
    }

    public void removeItem(UB ub) {
        this.extraItems.remove(ub);
    }

    public void clearItems() {
        this.extraItems.clear();
    }

    /**
     * Takes over the given list as the new item list and changes it in place: extra items are
     * appended and rejected ones are removed. The list must therefore be mutable, and the caller
     * should not rely on its old contents.
     */
    protected y.I.O layoutItems(List list, y.I.O o) {
        boolean z = LA.ĵ;
        // Read before the layout so the offsets are measured from the location the painter will
        // use.
        y.I.O location = getLocation();
        this.items = list;
        this.items.addAll(this.extraItems);
        if (this.items.size() > 0) {
            y.E.Z.ā(this.items, null);
            Point2D.Double point = new Point2D.Double(o.ā, o.Ą);
            byte state = 0;
            for (int i = 0; i < this.items.size(); i++) {
                // Each item receives the proposed point o, may move the shared point, and returns
                // the state passed on to the next item, starting from 0.
                state = ((UB) this.items.get(i)).ā(o, point, state);
                if (z) {
                    break;
                }
            }
            // A nonzero final state selects the moved point; with state 0 any moves are ignored
            // and o is kept.
            y.I.O o2 = state != 0 ? new y.I.O(point.x, point.y) : o;
            HashSet hashSet = new HashSet();
            // Walking from the end keeps removals from shifting entries still to visit, and the
            // last item with a given key survives. With keys A, B, A, the item at index 2 stays
            // and the one at index 0 goes.
            int size = this.items.size() - 1;
            // drop items that reject the final location or repeat an already seen key
            while (size >= 0) {
                UB ub = (UB) this.items.get(size);
                if (z) {
                    return o2;
                }
                if (!ub.ā(o, o2, state)) {
                    this.items.remove(size);
                } else if (ub.Ă() != null && !hashSet.add(ub.Ă())) {
                    this.items.remove(size);
                }
                size--;
                if (z) {
                    break;
                }
            }
            // Location (100, 50) and snapped point (104, 50) give offsets (4, 0).
            this.offsetX = o2.ā - location.ā;
            this.offsetY = o2.Ą - location.Ą;
            return o2;
        }
        // With no items, the offsets point to the unchanged proposed location.
        this.offsetX = o.ā - location.ā;
        this.offsetY = o.Ą - location.Ą;
        return o;
    }

    public U getView() {
        return this.view;
    }

    public PA getPainter() {
        return this.painter;
    }

    public void setView(U u) {
        this.view = u;
    }

    /**
     * Draws a line with a 10 pixel bar across each end and a 5 pixel arrowhead at each end
     * pointing outward.
     */
    static void drawArrow(Graphics2D graphics2D, double x1, double y1, double x2, double y2) {
        graphics2D.draw(new Line2D.Double(x1, y1, x2, y2));
        double dx;
        double dy;
        // Axis-parallel lines get an exact unit direction without a square root.
        if (x1 == x2) {
            dy = y1 > y2 ? -1.0d : 1.0d;
            dx = 0.0d;
        } else if (y1 == y2) {
            dx = x1 > x2 ? -1.0d : 1.0d;
            dy = 0.0d;
        } else {
            dx = x2 - x1;
            dy = y2 - y1;
            double length = Math.sqrt((dx * dx) + (dy * dy));
            if (length == 0.0d) {
                dx = 1.0d;
                dy = 0.0d;
            } else {
                dx /= length;
                dy /= length;
            }
        }
        // (d8, d9) is the direction scaled to 5, and (d10, d11) is that vector turned a quarter
        // turn. From (0, 0) to (20, 0), the start bar runs from (0, 5) to (0, -5) and the heads go
        // from (0, 0) to (5, 5) and (5, -5).
        double d8 = dx * 5.0d;
        double d9 = dy * 5.0d;
        double d10 = -d9;
        double d11 = d8;
        graphics2D.draw(new Line2D.Double(x1 + d10, y1 + d11, x1 - d10, y1 - d11));
        graphics2D.draw(new Line2D.Double(x1, y1, x1 + d10 + d8, y1 + d11 + d9));
        graphics2D.draw(new Line2D.Double(x1, y1, x1 - d10 + d8, y1 - d11 + d9));
        graphics2D.draw(new Line2D.Double(x2 + d10, y2 + d11, x2 - d10, y2 - d11));
        graphics2D.draw(new Line2D.Double(x2, y2, x2 + d10 - d8, y2 + d11 - d9));
        graphics2D.draw(new Line2D.Double(x2, y2, x2 - d10 - d8, y2 - d11 - d9));
    }

    protected boolean isRealizerVisible(LA la) {
        // Tests the realizer's bounding box against the view's visible rectangle, so a partly
        // visible realizer counts as visible.
        return this.view.getVisibleRect().intersects(la.getX(), la.getY(), la.getWidth(), la.getHeight());
    }

    protected boolean ā(y_2 realizer, y.I.O o, y.I.O o2) {
        // True when the segment from o to o2 crosses or lies inside the visible rectangle.
        return this.view.getVisibleRect().intersectsLine(o.ā, o.Ą, o2.ā, o2.Ą);
    }

    protected void collectUnaffected(Collection collection, Collection collection2) {
        boolean z = LA.ĵ;
        gA graph = this.view.getGraph();
        y.J.A.A_2 hierarchy = graph.getModelFactory();
        Set hashSet = new HashSet();
        if (hierarchy != null) {
            Iterator iterator = collection.iterator();
            while (iterator.hasNext()) {
                y.A.V v = (y.A.V) iterator.next();
                if (graph.Ċ(v)) {
                    // walk up the enclosing groups while they adjust their bounds automatically
                    y.A.V parent = hierarchy.ā(v);
                    // The walk stops at the top, at the first group without auto bounds, or at a
                    // group already added from an earlier node, so shared ancestors are walked
                    // once.
                    while (parent != null && isAutoBoundsEnabled(parent) && hashSet.add(parent)) {
                        parent = hierarchy.ā(parent);
                    }
                }
            }
        }
        // The given nodes are joined after the walk, so a given node met as a parent does not end
        // a walk early.
        hashSet.addAll(collection);
        y.A.F cursor = graph.Ď();
        while (cursor.ă()) {
            y.A.V node = cursor.ĉ();
            if (!hashSet.contains(node)) {
                collection2.add(node);
            }
            cursor.Ă();
            if (z) {
                return;
            }
        }
    }

    private boolean isAutoBoundsEnabled(y.A.V v) {
        gA graph = this.view.getGraph();
        // Without a graph, every group counts as having auto bounds.
        if (graph == null) {
            return true;
        }
        y.J.A.B_2 autoBoundsFeature = graph.Ģ(v).getAutoBoundsFeature();
        return autoBoundsFeature != null && autoBoundsFeature.isAutoBoundsEnabled();
    }

    public double getThreshold() {
        return this.threshold;
    }

    public void setThreshold(double d) {
        this.threshold = d;
    }

    public void reset() {
        clearItems();
        if (this.view != null) {
            // Unregisters the painter so the view stops drawing the items.
            this.view.Ċ(getPainter());
        }
        this.items = Collections.EMPTY_LIST;
        this.location = y.I.O.Ă;
    }

    /**
     * Starts a gesture: registers the painter of the laid-out items with the view. The painter is
     * removed first, so a repeated start does not paint the items twice.
     */
    public void updateView() {
        getView().Ċ(getPainter());
        getView().ć(getPainter());
    }

    public void ĉ() {
        // Forgets only the laid-out items; extra items, location and the painter's registration
        // stay.
        this.items = Collections.EMPTY_LIST;
    }

    public void clearListeners() {
        this.listeners.clear();
    }

    public void addListener(SB sb) {
        this.listeners.add(sb);
    }

    /**
     * Returns the live list, so changes made through it affect the registered listeners.
     */
    protected List getListeners() {
        return this.listeners;
    }

    public void setLocation(y.I.O o) {
        this.location = o;
    }

    public y.I.O getLocation() {
        return this.location;
    }

    List getItems() {
        return this.items;
    }
}
