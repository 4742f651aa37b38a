/*
 * Holds ten cells: pin, size, local pin, angle, flips and resize mode. From seven of them it
 * derives an AffineTransform that maps local coordinates onto the scaled pin. A handler per cell
 * name reads or replaces the cell on the section that ē().ā(owner) yields, and each setter binds a
 * fresh handler to the new cell. ǂ builds the derived value on its first call and afterwards
 * returns what that object computes, so all seven inputs must be assigned before then.
 */
package com.syvoto.B.D;

import java.awt.geom.AffineTransform;

class XForm
        extends DA
        implements com.syvoto.B.B.O
{

    static final String NAME = "XForm";


    /**
     * Each cell slot is null until its setter runs. Width, height and resize mode are stored and
     * visited but play no part in the transform.
     */
    private com.syvoto.B.B.H pinX;
    private com.syvoto.B.B.H pinY;
    private com.syvoto.B.B.H width;
    private com.syvoto.B.B.H height;
    private com.syvoto.B.B.H locPinY;
    private com.syvoto.B.B.H locPinX;
    private com.syvoto.B.B.H angle;
    private com.syvoto.B.B.H flipX;
    private com.syvoto.B.B.H flipY;
    private com.syvoto.B.B.H resizeMode;

    /**
     * Created once by ǂ through ǅ and kept for later calls; it is null before the first call.
     */
    private com.syvoto.B.C.B_2 transform;


    XForm()
    {
        super(NAME);

        // Register all cell handlers.
        Ă("PinX", new PinXHandler());
        Ă("PinY", new PinYHandler());
        Ă("Width", new WidthHandler());
        Ă("Height", new HeightHandler());
        Ă("LocPinY", new LocPinYHandler());
        Ă("LocPinX", new LocPinXHandler());
        Ă("Angle", new AngleHandler());
        Ă("FlipX", new FlipXHandler());
        Ă("FlipY", new FlipYHandler());
        Ă("ResizeMode", new ResizeModeHandler());
    }


    public AffineTransform ǂ()
    {
        // The first call wires the derived value to the cells, so locPinX, locPinY, pinX, pinY,
        // flipX, flipY and angle must all be non-null by then, because ǅ dereferences each one.
        if (transform == null) {
            transform = ǅ();
        }
        // Ć yields the object computed by Đ, cast back to AffineTransform.
        return (AffineTransform) transform.Ć();
    }


    /**
     * Builds the derived transform once and subscribes it to the seven cells it reads, so a change
     * in any of them can reach it; width, height and resize mode are not among its inputs.
     */
    private com.syvoto.B.C.B_2 ǅ()
    {
        // The scale from ā().Ć() multiplies pins and local pins but not the angle, which
        // AffineTransform.rotate takes in radians as read.
        final com.syvoto.B.C.L transform =
                new com.syvoto.B.C.L("XForm Transform", ā())
                {
                    protected Object Đ() {
                        final double scale = XForm.this.ā().Ć();

                        final AffineTransform result = new AffineTransform();

                        final double lx = scale * XForm.this.ǀ().Ĉ();
                        final double ly = scale * XForm.this.ƿ().Ĉ();
                        final double pa = XForm.this.Ƽ().Ĉ();

                        // Moves the local pin onto the pin. With scale 1, PinX 5, PinY 3, LocPinX
                        // 2 and LocPinY 1, the offset is (3, 2), so local point (2, 1) lands on
                        // (5, 3).
                        result.translate(scale * XForm.this.ƻ().Ĉ() - lx,
                                scale * XForm.this.ƺ().Ĉ() - ly);

                        // AffineTransform concatenates, so later steps act first on a point:
                        // flips, then rotation, then translation. Rotation and both flips keep
                        // (lx, ly) fixed, so the local pin still lands on the pin. A zero angle
                        // skips rotate entirely.
                        if (pa != 0.0) {
                            result.rotate(pa, lx, ly);
                        }

                        // Mirrors across the line x = lx. With lx 2, local x 5 becomes -1 before
                        // rotation and translation.
                        if (XForm.this.ƹ().đ()) {
                            result.translate(lx, ly);
                            result.scale(-1.0, 1.0);
                            result.translate(-lx, -ly);
                        }

                        // Mirrors across y = ly in the same way.
                        if (XForm.this.ǃ().đ()) {
                            result.translate(lx, ly);
                            result.scale(1.0, -1.0);
                            result.translate(-lx, -ly);
                        }

                        return result;
                    }
                };
        ǀ().ċ().ā(transform);
        ƿ().ċ().ā(transform);
        ƻ().ċ().ā(transform);
        ƺ().ċ().ā(transform);
        ƹ().ċ().ā(transform);
        ǃ().ċ().ā(transform);
        Ƽ().ċ().ā(transform);
        return transform;
    }


    @Override
    com.syvoto.B.D.C_2.J
    ē() {

        // Narrows ē() to C_2.J so the handlers can call the XForm getters without a cast.
        return (com.syvoto.B.D.C_2.J) super.ē();
    }


    public void ā(com.syvoto.B.B.__ visitor)
    {
        // Cells are offered only if the visitor accepts the section, and the closing Ă(this)
        // follows them.
        if (visitor.ā(this)) {
            Ĕ(visitor);
            visitor.Ă(this);
        }
    }


    void Ĕ(com.syvoto.B.B.__ visitor)
    {
        // Visit order follows registration order, with LocPinY before LocPinX.
        ā(visitor, pinX);
        ā(visitor, pinY);
        ā(visitor, width);
        ā(visitor, height);
        ā(visitor, locPinY);
        ā(visitor, locPinX);
        ā(visitor, angle);
        ā(visitor, flipX);
        ā(visitor, flipY);
        ā(visitor, resizeMode);
    }


    @Override
    public com.syvoto.B.B.H
    ĸ() {
        // Answers ĸ with the PinX cell.
        return ƻ();
    }


    void Ŝ(final com.syvoto.B.B.H cell) {

        // Binds a fresh PinXHandler to the cell before storing it. Every setter below repeats
        // these two steps with its own handler.
        Ă(cell, new PinXHandler());
        pinX = cell;
    }


    public com.syvoto.B.B.H
    ƻ() {

        return pinX;
    }


    void š(final com.syvoto.B.B.H cell) {

        Ă(cell, new PinYHandler());
        pinY = cell;
    }


    public com.syvoto.B.B.H
    ƺ() {

        return pinY;
    }


    void Š(final com.syvoto.B.B.H cell) {

        Ă(cell, new WidthHandler());
        width = cell;
    }


    public com.syvoto.B.B.H
    ƽ() {

        return width;
    }


    void ś(final com.syvoto.B.B.H cell) {

        Ă(cell, new HeightHandler());
        height = cell;
    }


    public com.syvoto.B.B.H
    ƾ() {

        return height;
    }


    void ţ(final com.syvoto.B.B.H cell) {

        Ă(cell, new LocPinYHandler());
        locPinY = cell;
    }


    public com.syvoto.B.B.H
    ƿ() {

        return locPinY;
    }


    void Ş(final com.syvoto.B.B.H cell) {

        Ă(cell, new LocPinXHandler());
        locPinX = cell;
    }


    public com.syvoto.B.B.H
    ǀ() {

        return locPinX;
    }


    void ş(final com.syvoto.B.B.H cell) {

        Ă(cell, new AngleHandler());
        angle = cell;
    }


    public com.syvoto.B.B.H
    Ƽ() {

        return angle;
    }


    void ŝ(final com.syvoto.B.B.H cell) {

        Ă(cell, new FlipXHandler());
        flipX = cell;
    }


    public com.syvoto.B.B.H
    ƹ() {

        return flipX;
    }


    void Ţ(final com.syvoto.B.B.H cell) {

        Ă(cell, new FlipYHandler());
        flipY = cell;
    }


    public com.syvoto.B.B.H
    ǃ() {

        return flipY;
    }


    void Ś(final com.syvoto.B.B.H cell) {

        Ă(cell, new ResizeModeHandler());
        resizeMode = cell;
    }


    public com.syvoto.B.B.H
    ǁ() {

        return resizeMode;
    }

    /**
     * Sub-element handler-classes.
     * One for each sub-element.
     * Sets the element value for the current element instance.
     */

    class PinXHandler
            extends Y
    {

  public com.syvoto.B.B.H
        ā(final com.syvoto.B.B.J owner)
        {

            // Reads PinX from the section that ē().ā(owner) yields, which need not be this
            // enclosing XForm.
            return com.syvoto.B.D.XForm.this.ē().ā(owner).ƻ();
        }


        /**
         * Routes through Ŝ so the replacement cell also gets a handler. The resolved section must
         * be an XForm and the value an H, or the casts fail.
         */
        @Override
  void
        ā(final com.syvoto.B.B.J owner,
                final com.syvoto.B.B.S value)
        {

            ((XForm) com.syvoto.B.D.XForm.this.ē().ā(owner)).Ŝ(
                    (com.syvoto.B.B.H) value);
        }
    }


    class PinYHandler
            extends Y
    {

  public com.syvoto.B.B.H
        ā(final com.syvoto.B.B.J owner)
        {

            return com.syvoto.B.D.XForm.this.ē().ā(owner).ƺ();
        }


        @Override
  void
        ā(final com.syvoto.B.B.J owner,
                final com.syvoto.B.B.S value)
        {

            ((XForm) com.syvoto.B.D.XForm.this.ē().ā(owner)).š(
                    (com.syvoto.B.B.H) value);
        }
    }


    class WidthHandler
            extends Y
    {

  public com.syvoto.B.B.H
        ā(final com.syvoto.B.B.J owner)
        {

            // Width is stored for other readers, and the transform built in ǅ does not subscribe
            // to it.
            return com.syvoto.B.D.XForm.this.ē().ā(owner).ƽ();
        }


        @Override
  void
        ā(final com.syvoto.B.B.J owner,
                final com.syvoto.B.B.S value)
        {

            ((XForm) com.syvoto.B.D.XForm.this.ē().ā(owner)).Š(
                    (com.syvoto.B.B.H) value);
        }
    }


    class HeightHandler
            extends Y
    {

  public com.syvoto.B.B.H
        ā(final com.syvoto.B.B.J owner)
        {

            return com.syvoto.B.D.XForm.this.ē().ā(owner).ƾ();
        }


        @Override
  void
        ā(final com.syvoto.B.B.J owner,
                final com.syvoto.B.B.S value)
        {

            ((XForm) com.syvoto.B.D.XForm.this.ē().ā(owner)).ś(
                    (com.syvoto.B.B.H) value);
        }
    }


    class LocPinYHandler
            extends Y
    {

  public com.syvoto.B.B.H
        ā(final com.syvoto.B.B.J owner)
        {

            return com.syvoto.B.D.XForm.this.ē().ā(owner).ƿ();
        }


        @Override
  void
        ā(final com.syvoto.B.B.J owner,
                final com.syvoto.B.B.S value)
        {

            ((XForm) com.syvoto.B.D.XForm.this.ē().ā(owner)).ţ(
                    (com.syvoto.B.B.H) value);
        }
    }


    class LocPinXHandler
            extends Y
    {

  public com.syvoto.B.B.H
        ā(final com.syvoto.B.B.J owner)
        {

            return com.syvoto.B.D.XForm.this.ē().ā(owner).ǀ();
        }


        @Override
  void
        ā(final com.syvoto.B.B.J owner,
                final com.syvoto.B.B.S value)
        {

            ((XForm) com.syvoto.B.D.XForm.this.ē().ā(owner)).Ş(
                    (com.syvoto.B.B.H) value);
        }
    }


    class AngleHandler
            extends Y
    {

  public com.syvoto.B.B.H
        ā(final com.syvoto.B.B.J owner)
        {

            // The angle reaches rotate as read, without the scale applied to pins.
            return com.syvoto.B.D.XForm.this.ē().ā(owner).Ƽ();
        }


        @Override
  void
        ā(final com.syvoto.B.B.J owner,
                final com.syvoto.B.B.S value)
        {

            ((XForm) com.syvoto.B.D.XForm.this.ē().ā(owner)).ş(
                    (com.syvoto.B.B.H) value);
        }
    }


    class FlipXHandler
            extends Y
    {

  public com.syvoto.B.B.H
        ā(final com.syvoto.B.B.J owner)
        {

            // Đ reads this cell through đ() as the decision to mirror horizontally.
            return com.syvoto.B.D.XForm.this.ē().ā(owner).ƹ();
        }


        @Override
  void
        ā(final com.syvoto.B.B.J owner,
                final com.syvoto.B.B.S value)
        {

            ((XForm) com.syvoto.B.D.XForm.this.ē().ā(owner)).ŝ(
                    (com.syvoto.B.B.H) value);
        }
    }


    class FlipYHandler
            extends Y
    {

  public com.syvoto.B.B.H
        ā(final com.syvoto.B.B.J owner)
        {

            return com.syvoto.B.D.XForm.this.ē().ā(owner).ǃ();
        }


        @Override
  void
        ā(final com.syvoto.B.B.J owner,
                final com.syvoto.B.B.S value)
        {

            ((XForm) com.syvoto.B.D.XForm.this.ē().ā(owner)).Ţ(
                    (com.syvoto.B.B.H) value);
        }
    }


    class ResizeModeHandler
            extends Y
    {

  public com.syvoto.B.B.H
        ā(final com.syvoto.B.B.J owner)
        {

            // Resize mode is carried and visited but never read by the transform.
            return com.syvoto.B.D.XForm.this.ē().ā(owner).ǁ();
        }


        @Override
  void
        ā(final com.syvoto.B.B.J owner,
                final com.syvoto.B.B.S value)
        {

            ((XForm) com.syvoto.B.D.XForm.this.ē().ā(owner)).Ś(
                    (com.syvoto.B.B.H) value);
        }
    }
}
