/*
 * Counts nested requests for antialiased drawing on a Graphics2D and stores the count in that
 * Graphics2D as a custom rendering hint, so no separate state per graphics object is needed. raise
 * adds one and switches shape and text antialiasing on once the count is positive. lower subtracts
 * one and switches both off once the count is zero or below. Pairing each raise with a lower
 * restores the count. The public scratch arrays, point and transform are static and shared by
 * every caller.
 */
package y.J;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public final class AntialiasLevels {
    /**
     * Shared static scratch objects; whatever one user writes into them can be overwritten by the
     * next.
     */
    public static float[] tempFloats2 = new float[2];
    public static float[] tempFloats6 = new float[6];
    public static double[] tempDoubles2 = new double[2];
    public static Point2D tempPoint = new Point2D.Double();
    public static AffineTransform tempTransform = new AffineTransform();
    public static final double EPSILON = 1.0E-6d;
    private static final RenderingHints.Key LEVEL_KEY = new LevelKey();
    private static final int LEVEL_OFFSET = 8;
    /**
     * Index i holds the level i - LEVEL_OFFSET, so level v is found at index v + 8.
     */
    private static final LevelKey.Level[] LEVELS = new LevelKey.Level[16];

    static {
        // shared instances for the levels -8 to 7
        for (int i = 0; i < LEVELS.length; i++) {
            LEVELS[i] = new LevelKey.Level(i - LEVEL_OFFSET);
        }
    }

    private AntialiasLevels() {
    }

    // The nesting level is kept as a rendering hint; antialiasing is on while it is positive.
    public static void raise(Graphics2D graphics2D) {
        LevelKey.Level level = (LevelKey.Level) graphics2D.getRenderingHint(LEVEL_KEY);
        if (level == null) {
            // A missing hint counts as level 0, so the first raise stores level 1 (index 9).
            level = LEVELS[LEVEL_OFFSET + 1];
            graphics2D.setRenderingHint(LEVEL_KEY, level);
        } else {
            int i = level.value + LEVEL_OFFSET + 1;
            // Levels outside -8..7 are not cached and get a fresh Level; raising from 7 gives
            // index 16, which fails the bound and creates Level(8).
            if (-1 < i && i < LEVELS.length) {
                level = LEVELS[i];
            } else {
                level = new LevelKey.Level(level.value + 1);
            }
            graphics2D.setRenderingHint(LEVEL_KEY, level);
        }
        // This only switches antialiasing on. Raise, raise, lower leaves level 1, and antialiasing
        // stays on.
        if (level.value > 0) {
            graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            graphics2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
    }

    public static void lower(Graphics2D graphics2D) {
        LevelKey.Level level = (LevelKey.Level) graphics2D.getRenderingHint(LEVEL_KEY);
        if (level == null) {
            // A missing hint counts as 0, so lower on a fresh Graphics2D stores -1 (index 7).
            level = LEVELS[LEVEL_OFFSET - 1];
            graphics2D.setRenderingHint(LEVEL_KEY, level);
        } else {
            int i = level.value + LEVEL_OFFSET - 1;
            if (-1 < i && i < LEVELS.length) {
                level = LEVELS[i];
            } else {
                level = new LevelKey.Level(level.value - 1);
            }
            graphics2D.setRenderingHint(LEVEL_KEY, level);
        }
        // This only switches antialiasing off; a lower that leaves the count positive keeps it on.
        if (level.value <= 0) {
            graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            graphics2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        }
    }

    public static ThreadLocal threadLocal() {
        return Scratch.instance;
    }

    static final class LevelKey extends RenderingHints.Key {
        LevelKey() {
            super(443556);
        }

        /**
         * Only Level objects are accepted as values for this key.
         */
        public final boolean isCompatibleValue(Object o) {
            return o instanceof Level;
        }

        static final class Level {
            final int value;

            Level(int value) {
                this.value = value;
            }
        }
    }
}
