/*
 * Converts AWT fonts to and from semicolon-separated text made of family, point size and style.
 * Writing is accepted only when a FontExtension built from the font reports no extra attributes.
 * The style part is handed to whatever FontStyle serializer the context supplies. Reading fills
 * missing or unparsable parts with defaults. canConvertFromString simply attempts a full parse and
 * reports whether it succeeded.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.markup.platform.java.FontExtension;

import java.awt.Font;

/**
 * Serializes instances of {@link java.awt.Font} to/from a string representation of the form
 * <code>family;size;style</code>.
 * This implementation is restricted to simple {@link java.awt.Font} instances that only store
 * font name, font face and size. This implementation will not handle
 * {@link java.awt.font.TextAttribute}s.
 */
class FontValueSerializer extends ValueSerializer
{

  @Override
  public boolean canConvertToString(Object value, IValueSerializerContext context) {
    // A font qualifies only when FontExtension finds no extra attributes, since the three-part
    // text has no room to carry them.
    if( value instanceof Font) {
      Font font = (Font)value;
      FontExtension ext = FontExtension.create(font, context.lookup(IWriteContext.class));
      return ext.getAttributes().isEmpty();
    }
    else {
      return false;
    }
  }

  @Override
  public String convertToString(Object value, IValueSerializerContext context) {
    Font font = (Font)value;

    // Font.getStyle returns the AWT style bits, which fromOrdinal maps to a FontStyle; its text
    // comes from the context's FontStyle serializer so writing and reading agree on the spelling.
    String style = context.getValueSerializerFor(FontExtension.FontStyle.class).convertToString(FontExtension.FontStyle.fromOrdinal(font.getStyle()), context);

    // Example: a Dialog font of size 14 becomes "Dialog;14;" followed by the style text.
    return font.getFamily() + ';' + font.getSize() + ';' + style;

  }

  @Override
  public Object convertFromString(String s, IValueSerializerContext context) {
    try
    {
      String[] split = s.split(";");
      // String.split drops trailing empty parts, so an input made only of semicolons yields no
      // parts and is rejected here.
      if (split.length == 0){
        throw new IllegalArgumentException("Cannot create a font from " + s);
      }
      String fontname = split[0];
      // Size defaults to 12 when it is absent or not an integer, so "Arial;big" gives a 12 point
      // Arial.
      int fontsize = 12;
      if (split.length > 1){
        try{
          fontsize = Integer.parseInt(split[1]);
        }
        catch (NumberFormatException e){
          //ignore because we will work with the default value
        }
      }
      FontExtension.FontStyle fontstyle = FontExtension.FontStyle.PLAIN;
      if (split.length > 2){
        // The four fixed names are tried first; any other text goes to the context's FontStyle
        // serializer, and a failure there ends in the outer catch.
        FontExtension.FontStyle explicitStyle = parseFontStyle(split[2]);
        if (explicitStyle == null) {
          explicitStyle = (FontExtension.FontStyle)context.getValueSerializerFor(FontExtension.FontStyle.class).convertFromString(split[2], context);
        }
        fontstyle = explicitStyle;
      }
      return new Font(fontname, fontstyle.value, fontsize);
    }

    catch (Exception e){
      // rethrow lets any checked exception from the delegated serializer leave this method
      // unchanged, although none is declared.
      throw rethrow(e);
    }
  }

  @Override
  public boolean canConvertFromString(String s, IValueSerializerContext context) {
    Font font;
    try{
      // Parsing is the only test, so any input that convertFromString accepts with defaults, such
      // as a bare family name, counts as convertible.
      font = (Font)convertFromString(s, context);
    }
    catch (Exception e){
      return false;
    }
    return font != null;
  }

  private static FontExtension.FontStyle parseFontStyle(String s) throws Exception {
    try{
      if ("Plain".equals(s)) return FontExtension.FontStyle.PLAIN;
    }
    catch (IllegalArgumentException e){
      throw e;
    }
    try{
      if ("Bold".equals(s)) return FontExtension.FontStyle.BOLD;
    }
    catch (IllegalArgumentException e){
      throw e;
    }
    try{
      if ("Italic".equals(s)) return FontExtension.FontStyle.ITALIC;
    }
    catch (IllegalArgumentException e){
      throw e;
    }
    try{
      if ("BoldItalic".equals(s)) return FontExtension.FontStyle.BOLD_ITALIC;
    }
    catch (IllegalArgumentException e){
      throw e;
    }

    // Any other text, including differently cased names such as "bold", yields null so the caller
    // falls back to the context serializer.
    return (FontExtension.FontStyle)null;
  }

  // rethrows the given exception unchanged without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
