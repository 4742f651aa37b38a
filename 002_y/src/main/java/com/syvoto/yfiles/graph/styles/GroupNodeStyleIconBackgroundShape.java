package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Each constant carries a fixed integer code from 0 to 6, and fromValue maps the code back to its
 * constant; the codes must stay unique for that lookup to work.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public enum GroupNodeStyleIconBackgroundShape {

    /**
     * No background shape.
     *  
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) NONE(0x00),
    /**
     * A thin outline circle background shape.
     *  
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) CIRCLE(0x01),
    /**
     * A solid color circle background shape.
     *  
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) CIRCLE_SOLID(0x02),
    /**
     * A thin outline square background shape.
     *  
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) SQUARE(0x03),
    /**
     * A solid color square background shape.
     *  
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) SQUARE_SOLID(0x04),
    /**
     * A round rectangle background shape.
     *  
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) ROUND_RECTANGLE(0x05),
    /**
     * A solid color round rectangle background shape.
     *  
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) ROUND_RECTANGLE_SOLID(0x06);

    private final int value;

    GroupNodeStyleIconBackgroundShape(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns the constant whose code matches; any other value, such as 7 or -1, throws an
     * IllegalArgumentException.
     */
    public static final GroupNodeStyleIconBackgroundShape fromValue(int value) {
        for(GroupNodeStyleIconBackgroundShape instance : values()) {
            if(value == instance.value) return instance;
        }
        throw new IllegalArgumentException("Enum has no value " + value);
    }
}
