package com.syvoto.yfiles.graphml.extensions.shared;

import com.syvoto.yfiles.graphml.IValueSerializerContext;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.ValueSerializer;
import com.syvoto.yfiles.markup.platform.java.FontExtension;

import java.awt.Font;

/**
 * Converts between Font instances and their string representations.
 *
 */
public class FontValueSerializer extends ValueSerializer {

    /**
     * Determines whether the given value can be serialized.
     * @param value The value to convert.
     * @param context The context to use for the conversion.
     * @return true if to string conversion is possible
     */
    @Override
    public boolean canConvertToString(Object value, IValueSerializerContext context) {
        if (value instanceof Font) {
            Font f = (Font) value;
            FontExtension xamlFont = FontExtension.create(f, context.lookup(IWriteContext.class));
            // Only fonts whose extension has no extra attributes fit the short family;size;style
            // form.
            return xamlFont.getAttributes().isEmpty();
        }
        return false;
    }

    /**
     * Converts the given font into a string representation.
     * @param value The value to convert.
     * @param context The context to use for the conversion.
     * @return the converted value
     */
    @Override
    public String convertToString(Object value, IValueSerializerContext context) {
        Font font = (Font) value;
        String fontStyleString = context.getValueSerializerFor(FontExtension.FontStyle.class).
                convertToString(FontExtension.FontStyle.fromOrdinal(font.getStyle()), context);
        // Format is family;size;style, e.g. "Dialog;12;Bold".
        return font.getFamily() + ";" + font.getSize() + ";" + fontStyleString;
    }

    /**
     * Checks whether the given <code>value</code> can be converted to a Font object.
     * @param value the string representation of a Font instance
     * @param context the context for the conversion.
     * @return true if the conversion is supported
     */
    @Override
    public boolean canConvertFromString(String value, IValueSerializerContext context) {
        Font f;
        try {
            // Conversion succeeds only if parsing goes through; every exception is reported as
            // false.
            f = (Font) convertFromString(value, context);
        } catch (Exception e) {
            return false;
        }
        return f != null;
    }

    /**
     * Converts the given string representation of a font object back into a Font instance.
     * @param value the string representation of a Font instance
     * @param context the context for the conversion.
     * @return the converted value
     */
    @Override
    public Object convertFromString(String value, IValueSerializerContext context) {
        String font;
        int size;
        FontExtension.FontStyle style;

        String[] parts = value.split(";");
        // String.split never returns an empty array for a non-empty string, so this branch is
        // skipped only in edge cases such as a string made only of separators.
        if (0 != parts.length) {
            String name = parts[0];

            try {
                if (parts.length > 1) {
                    size = Integer.parseInt(parts[1]);
                } else {
                    // A missing or non-numeric size falls back to 12, e.g. "Arial" or "Arial;x"
                    // gives size 12.
                    size = 12;
                }
            } catch (NumberFormatException e) {
                size = 12;
            }

            // Plain is used when no style part is present.
            style = FontExtension.FontStyle.PLAIN;

            if (parts.length > 2) {
                FontExtension.FontStyle fontStyle = parseFontStyle(parts[2]);
                if (null == fontStyle) {
                    // Defer creation of enum to FontStyle implementation
                    fontStyle = (FontExtension.FontStyle)
                            context.getValueSerializerFor(FontExtension.FontStyle.class).
                                    convertFromString(parts[2], context);
                }
                style = fontStyle;
            }

            font = name;
        } else {
            throw new IllegalArgumentException("Cannot create a font from " + value);
        }

        return new Font(font, style.value, size);
    }


    /**
     * Parses a Font style from string
     *
     * @param styleName the style of the font
     * @return the matching font style, or <code>null</code> if the name is not one of the known style names
     */
    private static FontExtension.FontStyle parseFontStyle(String styleName) {
        // Matching is exact and case-sensitive.
        if ("Plain".equals(styleName)) {
            return FontExtension.FontStyle.PLAIN;
        }
        if ("Bold".equals(styleName)) {
            return FontExtension.FontStyle.BOLD;
        }
        if ("Italic".equals(styleName)) {
            return FontExtension.FontStyle.ITALIC;
        }
        if ("BoldItalic".equals(styleName)) {
            return FontExtension.FontStyle.BOLD_ITALIC;
        }

        return null;
    }
}
