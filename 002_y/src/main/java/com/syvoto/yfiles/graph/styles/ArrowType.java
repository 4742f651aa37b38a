package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.utils.T;

/**
 * Represents the predefined shapes for arrows.
 */
@T(ā = false, Ă = true, ă = false)
public enum ArrowType {
    /**
     * Creates an arrow that is drawn closed.
     */
    @T(Ă = true, ā = false)
    DEFAULT (1),
    
    /**
     * Creates an arrow that is drawn open.
     */
    @T(Ă = true, ā = false)
    SIMPLE (2),
    
    /**
     * Creates an arrow that is short and close to the head.
     */
    @T(Ă = true, ā = false)
    SHORT (3),
    
    /**
     * Creates an arrow that is drawn diamond shaped.
     */
    @T(Ă = true, ā = false)
    DIAMOND (4),
    
    /**
     * An edge with this style does not produce any arrowheads.
     */
    @T(Ă = true, ā = false)
    NONE (5),
    
    /**
     * Creates an arrow that is drawn circle shaped.
     */
    @T(Ă = true, ā = false)
    CIRCLE (6),
    
    /**
     * Creates an arrow that is drawn cross shaped.
     */
    @T(Ă = true, ā = false)
    CROSS (7),
    
    /**
     * Creates an arrow that is drawn triangle shaped.
     */
    @T(Ă = true, ā = false)
    TRIANGLE (8);
    
    /**
     * Codes start at one, not zero, so they are not the same as ordinal values; for example NONE
     * has code 5 but ordinal 4.
     */
    private final int value;
    
    ArrowType(int value) {
        this.value = value;
    }
    
    public int ā() {
        return value;
    }
    
    /**
     * Looks up a constant by its integer code; any code outside one to eight throws
     * IllegalArgumentException.
     */
    public static final ArrowType ā(int value) {
        for (ArrowType e : ArrowType.values()) {
            if (value == e.value) {
                return e;
            }
        }
        throw new IllegalArgumentException("Enum has no value " + value);
    }
}
