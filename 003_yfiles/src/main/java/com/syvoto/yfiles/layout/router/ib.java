package com.syvoto.yfiles.layout.router;

/**
 * The rectangular area of a routing channel: edges run through it along one axis between
 * {@link #g()} and {@link #i()}, at coordinates on the other axis between {@link #j()} and
 * {@link #l()}.
 */
class ib {
    /**
     * Whether the channel runs vertically, i.e. its extent {@link #g()}..{@link #i()} holds y
     * values and the coordinates {@link #j()}..{@link #l()} hold x values.
     */
    protected boolean d;

    private final double start;
    private final double end;
    private final double minCoord;
    private final double maxCoord;

    /**
     * Creates the channel area.
     *
     * @param start the lower end of the extent along the channel
     * @param end   the upper end of the extent along the channel
     * @param c     the smallest coordinate across the channel
     * @param l     the largest coordinate across the channel
     * @param f     whether the channel runs vertically
     */
    public ib(double start, double end, double c, double l, boolean f) {
        // The values are stored as given; callers must pass start <= end and c <= l for the lower
        // and upper getters to mean what they say.
        this.start = start;
        this.end = end;
        this.minCoord = c;
        this.maxCoord = l;
        // Only the orientation is protected and mutable; the four bounds are fixed at
        // construction.
        this.d = f;
    }

    /**
     * Returns the lower end of the extent along the channel.
     */
    public double g() {
        return start;
    }

    /**
     * Returns the upper end of the extent along the channel.
     */
    public double i() {
        return end;
    }

    /**
     * Returns the smallest coordinate across the channel.
     */
    public double j() {
        return minCoord;
    }

    /**
     * Returns the largest coordinate across the channel.
     */
    public double l() {
        return maxCoord;
    }
}
