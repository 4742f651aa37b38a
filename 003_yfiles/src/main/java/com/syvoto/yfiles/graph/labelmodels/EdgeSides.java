package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.FlagsEnum;
import com.syvoto.yfiles.utils.Obfuscation;

@GraphML(name = "EdgeSides")
@Obfuscation(applyToMembers = false, exclude = true, stripAfterObfuscation = false)
public final class EdgeSides extends FlagsEnum<EdgeSides> {
    /**
     * Specifies that a label can be placed above an edge.
     * @see #BELOW_EDGE
     * @see #LEFT_OF_EDGE
     * @see #RIGHT_OF_EDGE
     * @see #ON_EDGE
     */
    @GraphML(name = "AboveEdge")
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public static final EdgeSides ABOVE_EDGE;

    /**
     * Specifies that a label can be placed below an edge.
     * @see #ABOVE_EDGE
     * @see #LEFT_OF_EDGE
     * @see #RIGHT_OF_EDGE
     * @see #ON_EDGE
     */
    @GraphML(name = "BelowEdge")
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public static final EdgeSides BELOW_EDGE;

    /**
     * Specifies that a label can be placed on the left side of the direction of the edge.
     * @see #RIGHT_OF_EDGE
     * @see #ON_EDGE
     */
    @GraphML(name = "LeftOfEdge")
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public static final EdgeSides LEFT_OF_EDGE;

    /**
     * Specifies that a label can be placed on the right side of the direction of the edge.
     * @see #LEFT_OF_EDGE
     * @see #ON_EDGE
     */
    @GraphML(name = "RightOfEdge")
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public static final EdgeSides RIGHT_OF_EDGE;

    /**
     * Specifies that a label can be placed on the edge.
     * @see #RIGHT_OF_EDGE
     * @see #LEFT_OF_EDGE
     */
    @GraphML(name = "OnEdge")
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public static final EdgeSides ON_EDGE;

    static {
        // The ordinals are distinct powers of two so that sides can be combined with or. For
        // example, 1 | 2 | 4 = 7.
        ON_EDGE = new EdgeSides(1, "ON_EDGE");
        LEFT_OF_EDGE = new EdgeSides(2, "LEFT_OF_EDGE");
        RIGHT_OF_EDGE = new EdgeSides(4, "RIGHT_OF_EDGE");
        ABOVE_EDGE = new EdgeSides(8, "ABOVE_EDGE");
        BELOW_EDGE = new EdgeSides(16, "BELOW_EDGE");
    }

    /**
     * This array is the iteration order for getItems and for the name lookup in fromName.
     */
    private static final EdgeSides[] allSides = new EdgeSides[]{EdgeSides.ON_EDGE, EdgeSides.LEFT_OF_EDGE, EdgeSides.RIGHT_OF_EDGE, EdgeSides.ABOVE_EDGE, EdgeSides.BELOW_EDGE};

    /**   
     * Returns an array of all flag values contained in this enum type.
     * @return 
     * An array of all flag values contained in this enum type.
     * 
     */
    @Override
    protected final EdgeSides[] getItems(){
        return allSides;
    }

    private EdgeSides(int ordinal, String name){
        super(ordinal, name);
    }

    @Override
    protected final EdgeSides fromOrdinalImpl(int ordinal){
        return EdgeSides.fromOrdinal(ordinal);
    }

    /**
     * Ordinals outside the five singles, such as combinations like 7, get a new unnamed instance
     * on every call. Compare those instances with equals, not ==.
     */
    public static final EdgeSides fromOrdinal(int ordinal){
        switch(ordinal){
            case 1:
                return EdgeSides.ON_EDGE;
            case 2:
                return EdgeSides.LEFT_OF_EDGE;
            case 4:
                return EdgeSides.RIGHT_OF_EDGE;
            case 8:
                return EdgeSides.ABOVE_EDGE;
            case 16:
                return EdgeSides.BELOW_EDGE;
            default:
                return new EdgeSides(ordinal, null);
        }
    }

    /**
     * Matching is case-insensitive against toString of the single values. The method returns null
     * when nothing matches.
     */
    public static final EdgeSides fromName(String name){
        EdgeSides[] items = EdgeSides.allSides;
        String[] flags = EdgeSegmentLabelModel.getFlags();
        int length = items.length;
        int i = 0;
        for(;i < length;){
            EdgeSides item = items[i];
            if(item.toString().compareToIgnoreCase(name) == 0){
                return item;
            }
            i++;
            if(flags == null){
                break;
            }
        }
        return null;
    }

    /**
     * Combines the flags of this value and <code>other</code>.
     */
    public EdgeSides ć(EdgeSides other) {
        return or(other);
    }

    /**
     * This is the bit value of the flag, identical to its ordinal.
     */
    public int value() {
        return ordinal();
    }
}
