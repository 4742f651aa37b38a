package com.drarator.aurora.util;

/**
 * Bit operations on int flag sets. Bits are numbered from 0, the lowest bit; see the FLAG_
 * constants of ElementProperty for the property flags.
 */
public class FlagHelpers
{
    private FlagHelpers() { }

    /**
     * @return whether the bit is set in the flags
     */
    public static boolean getFlag(int flags, int whichBit)
    {
        // Java uses only the low five bits of an int shift count, so whichBit 32 tests bit 0 and
        // 33 tests bit 1.
        return (flags & (1 << whichBit)) != 0;
    }

    /**
     * @return whether every bit set in the mask is also set in the flags
     */
    public static boolean getFlags(int flags, int mask)
    {
        // An empty mask always gives true.
        return (flags & mask) == mask;
    }

    /**
     * @return the flags with the bit set or cleared
     */
    public static int setFlag(int flags, int whichBit, boolean value)
    {
        // For example, flags 5 (binary 101) with bit 0 cleared gives 4.
        return value ? (flags | (1 << whichBit)) : (flags & ~(1 << whichBit));
    }

    /**
     * @return a flag set with only the given bit set
     */
    public static int setFlag(int whichBit)
    {
        return 1 << whichBit;
    }

    /**
     * @return a flag set with exactly the given bits set
     */
    public static int setFlags(int... whichBits)
    {
        int flags = 0;
        for (int whichBit : whichBits)
        {
            // Naming a bit twice sets it once.
            flags |= 1 << whichBit;
        }
        return flags;
    }
}
