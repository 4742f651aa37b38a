/*
 * Models one shape's sheet. Repeated sections are kept in lists and the others in single fields,
 * and each is registered with the base under its section name along with a handler object. Lookups
 * by name translate plural names through ALIASES and send Width and Height to the XForm section.
 * The fill area, the outline path and the shadow transform are built lazily as computed values
 * that read the geometry rows and fill cells and are attached to those inputs. Visitors walk the
 * sections in a fixed order.
 */
package com.syvoto.B.D;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ShapeSection extends C_2 implements com.syvoto.B.B.K {
    static final String SHAPE_NAME = "Shape";
    // plural section names mapped to the names of their rows
    private final static Map ALIASES;

    private final List actions;
    private final List connections;
    private final List controls;
    private com.syvoto.B.B.e event;
    private com.syvoto.B.B.c fill;
    private com.syvoto.B.B.W foreign;
    private final List geometries;

    private com.syvoto.B.B.P line;

    private com.syvoto.B.B.N misc;

    private com.syvoto.B.B.L pageProps;

    private com.syvoto.B.B.Q protection;

    private final List scratches;
    private final List shapeSheets;
    private com.syvoto.B.B.a textXForm;
    private final List users;
    private com.syvoto.B.B.O xForm;
    private com.syvoto.B.B.R xForm1D;

    /**
     * Each cache stays null until its getter first needs it, or for areaCache until the shadow
     * builder does, and is then kept for the life of the section.
     */
    private com.syvoto.B.C.B_2 areaCache;
    private com.syvoto.B.C.B_2 pathCache;
    private com.syvoto.B.C.B_2 shadowCache;

    /**
     * Position of this sheet, fixed at construction and returned by getSheetIndex.
     */
    private final int index;

    static {
        final Map aliases = new HashMap();
        aliases.put("Actions", "Action");
        aliases.put("Connections", "Connection");
        aliases.put("Controls", "Control");
        ALIASES = aliases;
    }

    ShapeSection(final int index) {
        super(SHAPE_NAME);
        // Each list is passed to ā under its section name. The fields are final, so the instance
        // given here is the one the appender methods later fill.
        actions = new ArrayList();
        ā("Action", actions);
        connections = new ArrayList();
        ā("Connection", connections);
        controls = new ArrayList();
        ā("Control", controls);
        geometries = new ArrayList();
        ā("Geometry", geometries);
        scratches = new ArrayList();
        ā("Scratch", scratches);
        shapeSheets = new ArrayList();
        ā("ShapeSheet", shapeSheets);
        users = new ArrayList();
        ā("User", users);

        // One handler object per section name. The repeated kinds get index -1 here, whereas the
        // appender methods build theirs with the current list size.
        ā("Action", new P(-1));
        ā("Connection", new M(-1));
        ā("Control", new D_2(-1));
        ā("Event", new F());
        ā("Fill", new C_2.B_2());
        ā("Foreign", new K());
        ā("Geometry", new G(-1));
        ā("Line", new E());
        ā("Misc", new N());
        ā("PageProps", new O());
        ā("Protection", new H());
        ā("Scratch", new C_3(-1));
        ā("ShapeSheet", new ShapeSheetList(-1));
        ā("TextXForm", new I());
        ā("User", new C_2.L(-1));
        ā("XForm", new J());
        ā("XForm1D", new C_2.A_2());
        this.index = index;
        if (n.ă) {
            y.A.E.ĉ++;
        }
    }

    /**
     * Width and Height are resolved on the XForm section with index -1, ignoring idx, so an XForm
     * must already be set. Other names pass through ALIASES, so "Actions" becomes "Action". Names
     * not in the map pass unchanged.
     */
    public com.syvoto.B.B.Z ā(final String name, final int idx) {
        if ("Width".equals(name) || "Height".equals(name)) return Ĕ().Ă(name, -1);
        else return super.ā(
                (ALIASES.containsKey(name)) ? (String) ALIASES.get(name) : name, idx);
    }

    /**
     * Uses the same alias translation for lookups by uName. Width and Height get no special
     * handling here.
     */
    public com.syvoto.B.B.Z ā(final String name, final String uName) {
        return super.ā(
                (ALIASES.containsKey(name)) ? (String) ALIASES.get(name) : name, uName);
    }

    public int getSheetIndex() {
        return index;
    }

    /**
     * True only when the fill's ů() flag is set and the area is neither null (no geometry rows)
     * nor empty (every row skipped or cancelled out).
     */
    public boolean hasArea() {
        final Area area = getArea();
        return ğ().ů() && area != null && !area.isEmpty();
    }

    /**
     * Uses the same area test as hasArea, but gated on the fill's Ų() flag.
     */
    public boolean hasShadow() {
        final Area area = getArea();
        return ğ().Ų() && area != null && !area.isEmpty();
    }

    /**
     * Ğ() may create a line section as a side effect. getPath() is null when no geometry row
     * passed the ƞ()/ƚ() test.
     */
    public boolean hasPath() {
        return Ğ().Ł() && getPath() != null;
    }

    public Area getArea() {
        // Builds the computed value once. Every later call returns its current value through Ć().
        if (areaCache == null) areaCache = buildArea();
        return (Area) areaCache.Ć();
    }

    private com.syvoto.B.C.B_2 buildArea() {
        final com.syvoto.B.C.L area = new com.syvoto.B.C.L("Fill Area", ā()) {
            protected Object Đ() {
                // With zero geometry rows this gives null rather than an empty Area. hasArea
                // treats both the same way.
                if (ShapeSection.this.ę() == 0) return null;
                final Area result = new Area();
                for (int i = 0; i < ShapeSection.this.ę(); i ++) {
                    final com.syvoto.B.B.G geom = ShapeSection.this.Ć(i);
                    if (geom.ƞ() && geom.ƙ()) {
                        // exclusiveOr makes overlapping rows cancel. A small rectangle inside a
                        // larger one yields a frame with a hole, and the same shape added twice
                        // yields nothing.
                        result.exclusiveOr(new Area(geom.Ɵ()));
                    }
                }
                return result;
            }
        };
        // The value is attached to each row's path and to its NoFill and Ɲ() cells. Only rows
        // present at build time are attached this way, and every row must be a $A or the cast
        // fails.
        for (int i = 0; i < ę(); i ++) {
            final $A row = ($A) Ć(i);
            row.getPath().ā(area);
            row.getNoFill().ċ().ā(area);
            row.Ɲ().ċ().ā(area);
        }
        return area;
    }

    public Shape getPath() {
        if (pathCache == null) pathCache = buildPath();
        return (Shape) pathCache.Ć();
    }

    private com.syvoto.B.C.B_2 buildPath() {
        final com.syvoto.B.C.L path =
                new com.syvoto.B.C.L("Path", ā()) {
                    protected Object Đ() {
                        boolean created = false;
                        final GeneralPath p = new GeneralPath();
                        for (int i = 0; i < ShapeSection.this.ę(); i ++) {
                            final com.syvoto.B.B.G geom = ShapeSection.this.Ć(i);
                            if (geom.ƞ() && geom.ƚ()) {
                                created = true;
                                // Passing false starts each row as its own subpath instead of
                                // joining it to the previous end point.
                                p.append(geom.Ɵ(), false);
                            }
                        }
                        // Null here means no row qualified, which hasPath reads as no path.
                        return (created) ? p : null;
                    }
                };
        // Attached to the same inputs as the area, except that NoLine takes the place of NoFill.
        for (int i = 0; i < ę(); i ++) {
            final $A row = ($A) Ć(i);
            row.getPath().ā(path);
            row.getNoLine().ċ().ā(path);
            row.Ɲ().ċ().ā(path);
        }
        return path;
    }

    public AffineTransform getShadowTransform() {
        if (shadowCache == null) shadowCache = buildShadowTransform();
        return (AffineTransform) shadowCache.Ć();
    }

    private com.syvoto.B.C.B_2 buildShadowTransform() {
        // scale is read once, when the value is built, and captured by Đ. It is not re-read later,
        // and nothing is attached to its source.
        final double scale = ā().Ć();
        // ğ() creates a default fill section if none exists.
        final com.syvoto.B.B.c shadowFill = ğ();
        final com.syvoto.B.C.L transform =
                new com.syvoto.B.C.L("Fill Shadow", ā()) {
                    protected Object Đ() {
                        final double off = shadowFill.Ż().Ĉ();

                        final AffineTransform t = new AffineTransform();
                        // When Ÿ() is 2, the shadow is offset, sheared by the sine of the
                        // normalised Ž() angle, and squashed vertically by off times its cosine.
                        // The area is not read on this branch.
                        if (2 == shadowFill.Ÿ().ĉ()) {
                            t.translate(scale * shadowFill.Ŭ().Ĉ(), scale * shadowFill.Ŵ().Ĉ());
                            final double rot = GeometryUtil.normalizeAngle(shadowFill.Ž().Ĉ());
                            t.shear(StrictMath.sin(rot), 0d);
                            t.scale(1d, off * StrictMath.cos(rot));
                            return t;
                        }

                        // A factor of exactly 1 needs only the offset translation.
                        if (off == 1d) {
                            t.translate(scale * shadowFill.Ŭ().Ĉ(), scale * shadowFill.Ŵ().Ĉ());
                            return t;
                        }

                        // Otherwise the shadow is scaled by off, with the translation shifted by
                        // (off - 1) times the gap between the area's bounds and the XForm's
                        // ǀ()/ƿ() values. Example with scale 1, off 2, Ŭ() 1, bounds x 10 and ǀ()
                        // 4: dx = 1 × 6 = 6, so x maps to 2x + 7 and the left edge 10 lands at 27.
                        final Rectangle2D area = getArea().getBounds2D();
                        final double offAdj = off - 1d;
                        final com.syvoto.B.B.O xform = ShapeSection.this.Ĕ();
                        final double dx = offAdj * (area.getX() - xform.ǀ().Ĉ());
                        final double dy = offAdj * (area.getY() - xform.ƿ().Ĉ());
                        t.translate(
                                scale * (shadowFill.Ŭ().Ĉ() + dx),
                                scale * (shadowFill.Ŵ().Ĉ() + dy)
                                );
                        t.scale(off, off);
                        return t;
                    }
                };
        // Attached to all five fill cells Đ reads, and to the area cache because the last branch
        // reads its bounds. The area cache is built here first if getArea has not run yet.
        shadowFill.Ž().ċ().ā(transform);
        shadowFill.Ŭ().ċ().ā(transform);
        shadowFill.Ŵ().ċ().ā(transform);
        shadowFill.Ż().ċ().ā(transform);
        shadowFill.Ÿ().ċ().ā(transform);
        if (areaCache == null) areaCache = buildArea();
        areaCache.ā(transform);

        return transform;
    }

    public void ā(final com.syvoto.B.B.__ visitor) {
        // visitor.ā decides whether to descend. When it returns false, the children and the
        // closing Ă call are both skipped.
        if (visitor.ā(this)) {
            acceptChildren(visitor);
            visitor.Ă(this);
        }
    }

    /**
     * The order is fixed. Single sections are passed as their current field value, which is null
     * for a section never set or lazily created.
     */
    void acceptChildren(final com.syvoto.B.B.__ visitor) {
        ā(visitor, actions);
        ā(visitor, connections);
        ā(visitor, controls);
        ā(visitor, event);
        ā(visitor, fill);
        ā(visitor, foreign);
        ā(visitor, geometries);
        ā(visitor, line);
        ā(visitor, misc);
        ā(visitor, pageProps);
        ā(visitor, protection);
        ā(visitor, scratches);
        ā(visitor, shapeSheets);
        ā(visitor, textXForm);
        ā(visitor, users);
        ā(visitor, xForm);
        ā(visitor, xForm1D);
    }

    void ā(com.syvoto.B.B.D_2 action) {
        // The handler is built with the size before the add, which equals the new row's position
        // after it. Adding first would shift each index by one, and every list appender below
        // follows the same order.
        ā(action, new P(actions.size()));
        actions.add(action);
    }

    public com.syvoto.B.B.D_2 Ă(int idx) {
        return (com.syvoto.B.B.D_2) actions.get(idx);
    }

    public int ĕ() {
        return actions.size();
    }

    void ā(com.syvoto.B.B.X connection) {
        ā(connection, new M(connections.size()));
        connections.add(connection);
    }

    public com.syvoto.B.B.X ă(int idx) {
        return (com.syvoto.B.B.X) connections.get(idx);
    }

    public int Ĥ() {
        return connections.size();
    }

    void ā(com.syvoto.B.B.d control) {
        ā(control, new D_2(controls.size()));
        controls.add(control);
    }

    public com.syvoto.B.B.d Ą(int idx) {
        return (com.syvoto.B.B.d) controls.get(idx);
    }

    public int ĥ() {
        return controls.size();
    }

    void ā(com.syvoto.B.B.e newEvent) {
        // The field is overwritten, so a second event section replaces the first one here.
        ā(newEvent, new F());
        this.event = newEvent;
    }

    public com.syvoto.B.B.e ĝ() {
        return event;
    }

    void ā(com.syvoto.B.B.c newFill) {
        ā(newFill, new C_2.B_2());
        this.fill = newFill;
    }

    public com.syvoto.B.B.c ğ() {
        // Fill and line are the only single sections created on demand, through Ă with a default
        // handler, so reading them can add a section.
        if (fill == null) fill = (com.syvoto.B.B.c) Ă(new C_2.B_2());
        return fill;
    }

    /**
     * Geometry rows are what the area and path builders iterate, in the order they were appended.
     */
    void ā(com.syvoto.B.B.G geometry) {
        ā(geometry, new G(geometries.size()));
        geometries.add(geometry);
    }

    void ā(com.syvoto.B.B.W newForeign) {
        ā(newForeign, new K());
        this.foreign = newForeign;
    }

    public com.syvoto.B.B.W Ě() {
        return foreign;
    }

    /**
     * Valid indexes run from 0 to ę() - 1. Any other index throws IndexOutOfBoundsException from
     * the list.
     */
    public com.syvoto.B.B.G Ć(int idx) {
        return (com.syvoto.B.B.G) geometries.get(idx);
    }

    public int ę() {
        return geometries.size();
    }

    void ā(com.syvoto.B.B.P newLine) {
        ā(newLine, new E());
        this.line = newLine;
    }

    public com.syvoto.B.B.P Ğ() {
        if (line == null) line = (com.syvoto.B.B.P) Ă(new E());
        return line;
    }

    void ā(com.syvoto.B.B.N newMisc) {
        ā(newMisc, new N());
        this.misc = newMisc;
    }

    public com.syvoto.B.B.N Ę() {
        return misc;
    }

    void ā(com.syvoto.B.B.L newPageProps) {
        ā(newPageProps, new O());
        this.pageProps = newPageProps;
    }

    public com.syvoto.B.B.L ė() {
        return pageProps;
    }

    void ā(com.syvoto.B.B.Q newProtection) {
        ā(newProtection, new H());
        this.protection = newProtection;
    }

    public com.syvoto.B.B.Q Ģ() {
        return protection;
    }

    void ā(com.syvoto.B.B.E scratch) {
        ā(scratch, new C_3(scratches.size()));
        scratches.add(scratch);
    }

    public com.syvoto.B.B.E ą(int idx) {
        return (com.syvoto.B.B.E) scratches.get(idx);
    }

    public int ě() {
        return scratches.size();
    }

    void ā(final com.syvoto.B.B.K shapeSheet) {
        ā(shapeSheet, new ShapeSheetList(shapeSheets.size()));
        shapeSheets.add(shapeSheet);
    }

    public com.syvoto.B.B.K Ĉ(final int idx) {
        return (com.syvoto.B.B.K) shapeSheets.get(idx);
    }

    public int shapeSheetCount() {
        return shapeSheets.size();
    }

    void ā(com.syvoto.B.B.a newTextXForm) {
        ā(newTextXForm, new I());
        this.textXForm = newTextXForm;
    }

    public com.syvoto.B.B.a Ġ() {
        return textXForm;
    }

    void ā(com.syvoto.B.B.F user) {
        ā(user, new L(users.size()));
        users.add(user);
    }

    public com.syvoto.B.B.F ā(int idx) {
        return (com.syvoto.B.B.F) users.get(idx);
    }

    public int Ħ() {
        return users.size();
    }

    void ā(com.syvoto.B.B.O newXForm) {
        ā(newXForm, new J());
        this.xForm = newXForm;
    }

    /**
     * Returns null until an XForm is added. The Width/Height lookup and the scaling branch of the
     * shadow transform both read it.
     */
    public com.syvoto.B.B.O Ĕ() {
        return xForm;
    }

    void ā(com.syvoto.B.B.R newXForm1D) {
        ā(newXForm1D, new C_2.A_2());
        this.xForm1D = newXForm1D;
    }

    public com.syvoto.B.B.R ġ() {
        return xForm1D;
    }

    /**
     * Handler for nested shape sheets, identified by position within the parent's list.
     */
    static class ShapeSheetList extends y_2 {
        ShapeSheetList(int idx) {
            super(idx);
        }

        ShapeSheetList ā(int idx) {
            // Makes a handler of the same kind for another index.
            return new ShapeSheetList(idx);
        }

        public com.syvoto.B.B.K ā(com.syvoto.B.B.J element) {
            // Reads the nested sheet at this handler's index. The element must be a K.
            return ((com.syvoto.B.B.K) element).Ĉ(getIndex());
        }

        /**
         * The parent must be a b. The child is appended, so its index becomes the
         * previous count.
         */
        void ā(com.syvoto.B.B.J parent, com.syvoto.B.B.S child) {
            ((ShapeSection) parent).ā((com.syvoto.B.B.K) child);
        }
    }
}
