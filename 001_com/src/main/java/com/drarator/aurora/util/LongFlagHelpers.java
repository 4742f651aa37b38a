package com.drarator.aurora.util;

/**
 * Bit operations on long flag sets, for sets of up to 64 flags. Bits are numbered from 0, the
 * lowest bit.
 */
public class LongFlagHelpers
{
    private LongFlagHelpers() { }

    /**
     * @return whether the bit is set in the flags
     */
    public static boolean getFlag(long flags, int whichBit)
    {
        // The 1L keeps the shift in 64 bits. An int 1 is shifted modulo 32 and reaches only bits 0
        // to 31.
        return (flags & (1L << whichBit)) != 0;
    }

    /**
     * @return the flags with the bit set or cleared
     */
    public static long setFlag(long flags, int whichBit, boolean value)
    {
        return value ? (flags | (1L << whichBit)) : (flags & ~(1L << whichBit));
    }
}
