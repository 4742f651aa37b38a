package com.drarator.aurora.util;

import java.io.Externalizable;

/**
 * A named value with flags, such as a property of a model element or an attribute of a message.
 * Bits of the flags are numbered from 0 (see FlagHelpers).
 */
public interface GenericProperty extends Externalizable
{
    public String getName();

    /**
     * T is chosen by the caller and is not checked against the stored value.
     */
    public <T> T getValue();

    public int getFlags();

    public boolean getFlag(int whichBit);
}
