/*
 * Maps the five predefined DashStyle singletons to the names Solid, DashDot, DashDotDot, Dot and
 * Dash and back. Matching is by reference identity, so an equal but distinct DashStyle instance is
 * not recognized. Callers must check canConvertToString before writing, since convertToString
 * throws for any other object, while reading accepts every non-null string.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.view.DashStyle;

/**
 * Converts the predefined {@link DashStyle} instances to and from their names.
 */
@Deprecated
@Internal
@XamlHelper
public final class DashStyleValueSerializer extends ValueSerializer
{
    @Override
    public boolean canConvertToString(Object value, IValueSerializerContext context)
    {
        // The value must be a non-null DashStyle, because the cast and the isFrozen call run
        // before any identity check. An unfrozen style is rejected at this point.
        if (!((DashStyle)value).isFrozen()) {
            return false;
        }

        if (value == DashStyle.getSolid()) {
            return true;
        }
        if (value == DashStyle.getDashDot()) {
            return true;
        }
        if (value == DashStyle.getDashDotDot()) {
            return true;
        }
        if (value == DashStyle.getDot()) {
            return true;
        }
        if (value == DashStyle.getDash()) {
            return true;
        }
        return false;
    }

    @Override
    public String convertToString(Object value, IValueSerializerContext context)
    {
        if (value == DashStyle.getSolid()) {
            return "Solid";
        }
        if (value == DashStyle.getDashDot()) {
            return "DashDot";
        }
        if (value == DashStyle.getDashDotDot()) {
            return "DashDotDot";
        }
        if (value == DashStyle.getDot()) {
            return "Dot";
        }
        if (value == DashStyle.getDash()) {
            return "Dash";
        }
        // Reached for any object that is not one of the five singletons. canConvertToString
        // returns false for all of these, so callers that check it first never get here.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean canConvertFromString(String source, IValueSerializerContext context)
    {
        // Always true, matching convertFromString, which never rejects a non-null name.
        return true;
    }

    /**
     * Converts a string, that is typically read from GraphML, to an instance.
     * Unknown names fall back to the solid style.
     */
    @Override
    public Object convertFromString(String source, IValueSerializerContext context)
    {
        switch (source) {
            case "Solid":
                return DashStyle.getSolid();
            case "DashDot":
                return DashStyle.getDashDot();
            case "DashDotDot":
                return DashStyle.getDashDotDot();
            case "Dot":
                return DashStyle.getDot();
            case "Dash":
                return DashStyle.getDash();
            default:
                return DashStyle.getSolid();
        }
    }
}
