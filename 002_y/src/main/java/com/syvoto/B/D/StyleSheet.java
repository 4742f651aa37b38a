/*
 * Holds the single sections a style can carry: event, fill, line, misc, page properties and
 * protection. Each is registered with the base under its section name along with a handler object.
 * Fill and line are created on demand by their getters, and the rest stay null until set. Visitors
 * see the sections in a fixed order between the opening ā and closing Ă calls.
 */
package com.syvoto.B.D;

class StyleSheet extends C_2 implements com.syvoto.B.B.B_2 {
    static final String NAME = "StyleSheet";

    private com.syvoto.B.B.e event;
    private com.syvoto.B.B.c fill;

    private com.syvoto.B.B.P line;

    private com.syvoto.B.B.N misc;

    private com.syvoto.B.B.L pageProps;

    private com.syvoto.B.B.Q protection;

    StyleSheet() {
        super(NAME);
        ā("Event", new F());
        ā("Fill", new C_2.B_2());
        ā("Line", new E());
        ā("Misc", new N());
        ā("PageProps", new O());
        ā("Protection", new H());
    }
    
    public void ā(final com.syvoto.B.B.__ visitor) {
        // When visitor.ā returns false, the sections and the closing Ă call are all skipped.
        if (visitor.ā(this)) {
            acceptChildren(visitor);
            visitor.Ă(this);
        }
    }

    void acceptChildren(final com.syvoto.B.B.__ visitor) {
        ā(visitor, event);
        ā(visitor, fill);
        ā(visitor, line);
        ā(visitor, misc);
        ā(visitor, pageProps);
        ā(visitor, protection);
    }

    void ā(com.syvoto.B.B.e newEvent) {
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
        // Creates a default fill through Ă on the first call if none was set, so reading can add a
        // section.
        if (fill == null) fill = (com.syvoto.B.B.c) Ă(new C_2.B_2());
        return fill;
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

    /**
     * Returns null until a misc section is added. Event, page properties and protection behave the
     * same way.
     */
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

}
