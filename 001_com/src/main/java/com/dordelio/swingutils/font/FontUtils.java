package com.dordelio.swingutils.font;

import java.awt.Component;
import java.awt.Font;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Utility methods for manipulating {@link Font}'s.
 */
public class FontUtils {

	public static void makeFontPlain(Component component) {
		component.setFont(convertToPlainFont(component.getFont()));
	}

	public static Font convertToPlainFont(Font font) {
		// Keeps the family and size and sets only the style, so bold and italic are both dropped.
		return font.deriveFont(Font.PLAIN);
	}

	public static void makeFontBold(Component component) {
		component.setFont(convertToBoldFont(component.getFont()));
	}

	public static Font convertToBoldFont(Font font) {
		// The style replaces any existing one, so an italic font becomes bold but no longer
		// italic.
		return font.deriveFont(Font.BOLD);
	}

	public static void makeFontItalicized(Component component) {
		component.setFont(convertToItalicizedFont(component.getFont()));
	}

	public static Font convertToItalicizedFont(Font font) {
		// The style replaces any existing one, so a bold font becomes italic but no longer bold.
		return font.deriveFont(Font.ITALIC);
	}

	public static void changeFontSize(Component component, float sizeDelta) {
		component.setFont(adjustFontSize(component.getFont(), sizeDelta));
	}

	public static Font adjustFontSize(Font font, float sizeDelta) {
		// A negative delta shrinks the font. For example, a 12pt font with a delta of -2 becomes
		// 10pt, and nothing stops the size going to zero or below.
		return font.deriveFont(font.getSize2D() + sizeDelta);
	}

	/**
	 * Converts the given {@link Font} to an {@link AttributeSet}. Each style from the
	 * font is kept in the attribute set, with the exception of the style name.
	 */
	public static SimpleAttributeSet convertFontToAttributeSet(Font font) {
		SimpleAttributeSet attrSet = new SimpleAttributeSet();
		StyleConstants.setFontFamily(attrSet, font.getFamily());
		// getSize is the integer point size, so a fractional size such as 10.5 is lost here.
		StyleConstants.setFontSize(attrSet, font.getSize());
		StyleConstants.setBold(attrSet, font.isBold());
		StyleConstants.setItalic(attrSet, font.isItalic());
		return attrSet;
	}

	/**
	 * Convert the given {@link AttributeSet} to a {@link Font}. Note that the font
	 * does not retain the name of the {@link AttributeSet}.
	 */
	public static Font convertAttributeSetToFont(AttributeSet attrSet) {
		// The font is built plain first, and the style is derived from the bold and italic flags
		// below.
		Font font = new Font(StyleConstants.getFontFamily(attrSet), Font.PLAIN, StyleConstants.getFontSize(attrSet));
		boolean bold = StyleConstants.isBold(attrSet);
		boolean italic = StyleConstants.isItalic(attrSet);
		if (bold && italic)
			font = font.deriveFont(Font.BOLD | Font.ITALIC);
		else if (bold)
			font = font.deriveFont(Font.BOLD);
		else if (italic)
			font = font.deriveFont(Font.ITALIC);
		return font;
	}
}
