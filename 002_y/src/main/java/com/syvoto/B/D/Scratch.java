/*
 * Holds six cells, X, Y, A, B, C and D, and lets a parser and visitors reach them by name. The
 * constructor registers one handler per cell name. Each handler resolves an owner J to its section
 * through ē().ā(owner) and reads or replaces the matching cell there. Each setter also binds a
 * fresh handler to the new cell before storing it. Visiting offers the cells in the fixed order X,
 * Y, A, B, C, D, and only after the visitor accepts the section.
 */
package com.syvoto.B.D;

class Scratch
        extends DA
        implements com.syvoto.B.B.E
{

    static final String NAME = "Scratch";


    /**
     * Cell slots start null and are filled only through the package-private setters below, which
     * visitors and ĸ then read.
     */
    private com.syvoto.B.B.H x;
    private com.syvoto.B.B.H y;
    private com.syvoto.B.B.H a;
    private com.syvoto.B.B.H b;
    private com.syvoto.B.B.H c;
    private com.syvoto.B.B.H d;


    Scratch()
    {
        super(NAME);

        // Register all cell handlers.
        Ă("X", new XHandler());
        Ă("Y", new YHandler());
        Ă("A", new AHandler());
        Ă("B", new BHandler());
        Ă("C", new CHandler());
        Ă("D", new DHandler());
    }


    @Override
    com.syvoto.B.D.C_2.C_3
    ē() {

        // Narrows the inherited ē() result to C_3 so the handlers can call the cell getters on it
        // without casting. It fails with ClassCastException if the inherited value is another
        // type.
        return (com.syvoto.B.D.C_2.C_3) super.ē();
    }


    public void ā(com.syvoto.B.B.__ visitor)
    {
        // ĉ and the closing Ă(this) run only when the visitor accepts the section through ā(this).
        if (visitor.ā(this)) {
            ĉ(visitor);
            visitor.Ă(this);
        }
    }


    void ĉ(com.syvoto.B.B.__ visitor)
    {
        // Each call receives the current slot, which may still be null if its setter has not run.
        ā(visitor, x);
        ā(visitor, y);
        ā(visitor, a);
        ā(visitor, b);
        ā(visitor, c);
        ā(visitor, d);
    }


    @Override
    public com.syvoto.B.B.H
    ĸ() {
        // Answers ĸ with the X cell.
        return Ŧ();
    }


    void ĥ(final com.syvoto.B.B.H cell) {

        // Binds a fresh XHandler to the cell before storing it. Every setter below repeats these
        // two steps with its own handler.
        Ă(cell, new XHandler());
        x = cell;
    }


    public com.syvoto.B.B.H
    Ŧ() {

        return x;
    }


    void ģ(final com.syvoto.B.B.H cell) {

        Ă(cell, new YHandler());
        y = cell;
    }


    public com.syvoto.B.B.H
    Ť() {

        return y;
    }


    void Ĥ(final com.syvoto.B.B.H cell) {

        Ă(cell, new AHandler());
        a = cell;
    }


    public com.syvoto.B.B.H
    Ũ() {

        return a;
    }


    void Ģ(final com.syvoto.B.B.H cell) {

        Ă(cell, new BHandler());
        b = cell;
    }


    public com.syvoto.B.B.H
    ť() {

        return b;
    }


    void ġ(final com.syvoto.B.B.H cell) {

        Ă(cell, new CHandler());
        c = cell;
    }


    public com.syvoto.B.B.H
    ţ() {

        return c;
    }


    void Ġ(final com.syvoto.B.B.H cell) {

        Ă(cell, new DHandler());
        d = cell;
    }


    public com.syvoto.B.B.H
    ŧ() {

        return d;
    }

    /**
     * Sub-element handler-classes.
     * One for each sub-element.
     * Sets the element value for the current element instance.
     */

    class XHandler
            extends Y
    {

  /**
   * Reads X from the section that ē().ā(owner) yields for owner, which need not be this enclosing
   * instance.
   */
  public com.syvoto.B.B.H
        ā(final com.syvoto.B.B.J owner)
        {
            return com.syvoto.B.D.Scratch.this.ē().ā(owner).Ŧ();
        }


        /**
         * Writes through ĥ so the new cell is bound to a handler as well. The owner's section must
         * be a Scratch and the value an H, or the casts fail.
         */
        @Override
  void
        ā(final com.syvoto.B.B.J owner,
                final com.syvoto.B.B.S value)
        {
            ((Scratch) com.syvoto.B.D.Scratch.this.ē().ā(owner)).ĥ(
                    (com.syvoto.B.B.H) value);
        }
    }


    class YHandler
            extends Y
    {

  public com.syvoto.B.B.H
        ā(final com.syvoto.B.B.J owner)
        {

            return com.syvoto.B.D.Scratch.this.ē().ā(owner).Ť();
        }


        @Override
  void
        ā(final com.syvoto.B.B.J owner,
                final com.syvoto.B.B.S value)
        {

            ((Scratch) com.syvoto.B.D.Scratch.this.ē().ā(owner)).ģ(
                    (com.syvoto.B.B.H) value);
        }
    }


    class AHandler
            extends Y
    {

  public com.syvoto.B.B.H
        ā(final com.syvoto.B.B.J owner)
        {

            return com.syvoto.B.D.Scratch.this.ē().ā(owner).Ũ();
        }


        @Override
  void
        ā(final com.syvoto.B.B.J owner,
                final com.syvoto.B.B.S value)
        {

            ((Scratch) com.syvoto.B.D.Scratch.this.ē().ā(owner)).Ĥ(
                    (com.syvoto.B.B.H) value);
        }
    }


    class BHandler
            extends Y
    {

  public com.syvoto.B.B.H
        ā(final com.syvoto.B.B.J owner)
        {

            return com.syvoto.B.D.Scratch.this.ē().ā(owner).ť();
        }


        @Override
  void
        ā(final com.syvoto.B.B.J owner,
                final com.syvoto.B.B.S value)
        {

            ((Scratch) com.syvoto.B.D.Scratch.this.ē().ā(owner)).Ģ(
                    (com.syvoto.B.B.H) value);
        }
    }


    class CHandler
            extends Y
    {

  public com.syvoto.B.B.H
        ā(final com.syvoto.B.B.J owner)
        {

            return com.syvoto.B.D.Scratch.this.ē().ā(owner).ţ();
        }


        @Override
  void
        ā(final com.syvoto.B.B.J owner,
                final com.syvoto.B.B.S value)
        {

            ((Scratch) com.syvoto.B.D.Scratch.this.ē().ā(owner)).ġ(
                    (com.syvoto.B.B.H) value);
        }
    }


    class DHandler
            extends Y
    {

  public com.syvoto.B.B.H
        ā(final com.syvoto.B.B.J owner)
        {

            return com.syvoto.B.D.Scratch.this.ē().ā(owner).ŧ();
        }


        @Override
  void
        ā(final com.syvoto.B.B.J owner,
                final com.syvoto.B.B.S value)
        {

            ((Scratch) com.syvoto.B.D.Scratch.this.ē().ā(owner)).Ġ(
                    (com.syvoto.B.B.H) value);
        }
    }
}
