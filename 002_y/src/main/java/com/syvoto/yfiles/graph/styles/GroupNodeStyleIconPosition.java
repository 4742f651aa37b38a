package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.utils.Obfuscation;

/**
 * LEADING has code 0 and TRAILING has code 1; fromValue relies on these codes being unique.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public enum GroupNodeStyleIconPosition {

    /**
     * The icon is located adjacent to the <em>leading</em> edge of the tab.
     *  
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) LEADING(0x00),

    /**
     * The icon is located adjacent to the <em>trailing</em> edge of the tab.
     *  
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false) TRAILING(0x01);

    private final int value;

    GroupNodeStyleIconPosition(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Any code other than 0 or 1 throws an IllegalArgumentException.
     */
    public static final GroupNodeStyleIconPosition fromValue(int value) {
        for(GroupNodeStyleIconPosition instance : values()) {
            if(value == instance.value) return instance;
        }
        throw new IllegalArgumentException("Enum has no value " + value);
    }
}
