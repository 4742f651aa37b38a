package jpdf.printer.swing;

import java.awt.FontMetrics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

import jpdf.printer.text.PrintTextUtility;

/**
 * Utility to replace
 * {@link javax.swing.SwingUtilities#layoutCompoundLabel(javax.swing.JComponent, FontMetrics, String, Icon, int, int, int, int, Rectangle, Rectangle, Rectangle, int)
 * SwingUtilities.layoutCompoundLabel(...)}, measuring text widths through a
 * pluggable {@link StringSizer}.
 */
class LabelLayoutUtility implements SwingConstants {

	/**
	 * Computes the width of a given text string. Allows for plugin text measuring
	 * mechanism
	 */
	public interface StringSizer {
		/**
		 * Computes the width of the given string
		 * 
		 * @param theLabel
		 *            {@link JLabel}
		 * @param theFontMetrics
		 *            {@link FontMetrics}
		 * @param theString
		 *            {@link String}
		 * @return int
		 */
		public int computeStringWidth(JLabel theLabel, FontMetrics theFontMetrics, String theString);

	}// StringSizer

	/**
	 * The default sizer ignores the given FontMetrics and measures with the label's font through
	 * PrintTextUtility.
	 */
	private static class DefaultStringSizer implements StringSizer {
		/**
		 * {@inheritDoc}
		 */
		@Override
		public int computeStringWidth(JLabel theLabel, FontMetrics theFontMetrics, String theString) {
			return PrintTextUtility.computeStringWidth(theLabel.getFont(), theString);
		}// computeStringWidth

	}// DefaultStringSizer

	private static final StringSizer DEFAULT_STRING_SIZER = new DefaultStringSizer();

	/**
	 * See docs for
	 * {@link #layoutLabel(JLabel, FontMetrics, String, Icon, Rectangle, Rectangle, Rectangle, boolean, StringSizer)
	 * LabelLayoutUtility.layoutLabel(...)}.
	 * <p>
	 * Will call {@link #layoutLabel(JLabel, FontMetrics, String, Icon, Rectangle,
	 * Rectangle, Rectangle, boolean, StringSizer) layoutLabel(...)} using
	 * <code>true</code> for <code>isToClipText</code>.
	 */
	public static String layoutLabel(JLabel theLabel, FontMetrics theFontMetrics, String theText, Icon theIcon,
			Rectangle theViewR, Rectangle theIconR, Rectangle theTextR) {
		return (layoutLabel(theLabel, theFontMetrics, theText, theIcon, theViewR, theIconR, theTextR, true,
				DEFAULT_STRING_SIZER));
	}// layoutLabel

	/**
	 * See docs for
	 * {@link #layoutLabel(JLabel, FontMetrics, String, Icon, Rectangle, Rectangle, Rectangle, boolean, StringSizer)}
	 * .
	 * <p>
	 * Will call {@link #layoutLabel(JLabel, FontMetrics, String, Icon, Rectangle,
	 * Rectangle, Rectangle, boolean, StringSizer) layoutLabel(...)} using the
	 * supplied <code>isToClipText</code>.
	 */
	public static String layoutLabel(JLabel theLabel, FontMetrics theFontMetrics, String theText, Icon theIcon,
			Rectangle theViewR, Rectangle theIconR, Rectangle theTextR, boolean isToClipText) {
		return (layoutLabel(theLabel, theFontMetrics, theText, theIcon, theViewR, theIconR, theTextR, isToClipText,
				DEFAULT_STRING_SIZER));
	}// layoutLabel

	/**
	 * Lays out the text and icon of the given label within <code>theViewR</code>.
	 * 
	 * @param isToClipText
	 *            if the width available for <code>theText</code> within
	 *            <code>theViewR</code> is too small, then <code>theText</code>
	 *            will be clipped with a "..." appended to the end of it. If
	 *            <code>isToClipText</code> is <code>false</code>, this clipping
	 *            will not occur, and the text width is set to the available
	 *            width instead.
	 * @param theStringSizer
	 *            {@link StringSizer} used to measure the width of the text.
	 * @return the possibly clipped text
	 */
	public static String layoutLabel(JLabel theLabel, FontMetrics theFontMetrics, String theText, Icon theIcon,
			Rectangle theViewR, Rectangle theIconR, Rectangle theTextR, boolean isToClipText, StringSizer theStringSizer) {
		// LEADING and TRAILING are resolved against the label's orientation, so later code only
		// has to handle LEFT, RIGHT and CENTER.
		boolean isLeftToRight = theLabel.getComponentOrientation().isLeftToRight();
		int theHorizontalAlignment = theLabel.getHorizontalAlignment();
		int theVerticalAlignment = theLabel.getVerticalAlignment();
		int theHorizontalTextPosition = 0;
		int theVerticalTextPosition = 0;

		if (theHorizontalAlignment == LEADING) {
			theHorizontalAlignment = (isLeftToRight) ? LEFT : RIGHT;
		} else if (theHorizontalAlignment == TRAILING) {
			theHorizontalAlignment = (isLeftToRight) ? RIGHT : LEFT;
		}// else

		// Without an icon, text position and icon gap play no part, so a separate, simpler layout
		// is used.
		if (theIcon == null) {
			theText = layoutTextOnlyLabel(theLabel, theFontMetrics, theText, theVerticalAlignment,
					theHorizontalAlignment, theViewR, theIconR, theTextR, isToClipText, theStringSizer);
		} else {
			theHorizontalTextPosition = theLabel.getHorizontalTextPosition();
			theVerticalTextPosition = theLabel.getVerticalTextPosition();
			if (theHorizontalTextPosition == LEADING) {
				theHorizontalTextPosition = (isLeftToRight) ? LEFT : RIGHT;
			} else if (theHorizontalTextPosition == TRAILING) {
				theHorizontalTextPosition = (isLeftToRight) ? RIGHT : LEFT;
			}// else

			theText = layoutLabelWithIcon(theLabel, theFontMetrics, theText, theIcon, theVerticalAlignment,
					theHorizontalAlignment, theVerticalTextPosition, theHorizontalTextPosition, theViewR, theIconR,
					theTextR, theLabel.getIconTextGap(), isToClipText, theStringSizer);
		}// if
		return (theText);
	}// layoutLabel

	/**
	 * The ellipsis width is counted first, so the clipped text plus "..." fits. Per character
	 * widths come from the FontMetrics, not the sizer, so both must agree for the fit to hold. If
	 * no character overflows, the string is returned unchanged; if even the ellipsis exceeds the
	 * width, the result is only "...".
	 */
	private static String clipString(JLabel theLabel, FontMetrics theFontMetrics, String theString,
			int theAvailableWidth, StringSizer theStringSizer) {
		String theElipses = "...";
		int theWidth = theStringSizer.computeStringWidth(theLabel, theFontMetrics, theElipses);
		int theStringLength = theString.length();
		int ii = 0;
		for (; ii < theStringLength; ++ii) {
			theWidth += theFontMetrics.charWidth(theString.charAt(ii));
			if (theWidth > theAvailableWidth) {
				// Characters before index ii fit; the character that overflowed is dropped and the
				// ellipsis added. With an ellipsis of 9, characters of 6 and an available width of
				// 25, the third character gives 27, so two characters and "..." are kept.
				theString = theString.substring(0, ii) + theElipses;
				break;
			}// if
		}// for
		return (theString);
	}// clipString

	private static String layoutLabelWithIcon(JLabel theLabel, FontMetrics theFontMetrics, String theText, Icon theIcon,
			int theVerticalAlignment, int theHorizontalAlignment, int theVerticalTextPosition,
			int theHorizontalTextPosition, Rectangle theViewR, Rectangle theIconR, Rectangle theTextR,
			int theTextIconGap, boolean isToClipText, StringSizer theStringSizer) {

		// Null and empty text are treated the same: no gap and a zero size text rectangle, so the
		// icon alone sets the label bounds.
		boolean isTextEmpty = theText == null || theText.equals("");
		int theAvailTextWidth = 0;
		int theLabelR_x = 0;
		int theLabelR_width = 0;
		int theLabelR_y = 0;
		int theLabelR_height = 0;
		int theXShift = 0;
		int theYShift = 0;

		/*
		 * Update the icon's rect-angle
		 */
		theIconR.width = theIcon.getIconWidth();
		theIconR.height = theIcon.getIconHeight();

		if (isTextEmpty) {
			theTextIconGap = 0;
			theTextR.height = 0;
			theTextR.width = 0;
			theText = "";
		} else {
			/*
			 * updateTextRectangleSize(...) must be called before the next
			 * if-elseif-else block, since it may alter the string width, which then
			 * influences the position of theTextRect
			 */
			if (theHorizontalTextPosition == CENTER) {
				theAvailTextWidth = theViewR.width;
			} else {
				// When text sits beside the icon, the icon and the gap take width from the text.
				// With a view 100 wide, an icon 16 wide and a gap of 4, the text gets 80.
				theAvailTextWidth = theViewR.width - (theIconR.width + theTextIconGap);
			}// else

			theText = updateTextRectangleSize(theLabel, theFontMetrics, theText, theTextR, theAvailTextWidth,
					isToClipText, theStringSizer);
		}// else

		// Text placement here is relative to the icon at its current origin; the whole group is
		// shifted into the view afterwards.
		if (theHorizontalTextPosition == LEFT) {
			theTextR.x = -(theTextR.width + theTextIconGap);
		} else if (theHorizontalTextPosition == CENTER) {
			theTextR.x = (theIconR.width / 2) - (theTextR.width / 2);
		} else {
			theTextR.x = theIconR.width + theTextIconGap;
		}// else

		if (theVerticalTextPosition == TOP) {
			// For TOP and BOTTOM beside the icon the text is aligned with the icon's edge; only
			// when centered horizontally is it stacked above or below, separated by the gap.
			if (theHorizontalTextPosition != CENTER) {
				theTextR.y = 0;
			} else {
				theTextR.y = -(theTextR.height + theTextIconGap);
			}// else
		} else if (theVerticalTextPosition == CENTER) {
			theTextR.y = (theIconR.height / 2) - (theTextR.height / 2);
		} else {
			if (theHorizontalTextPosition != CENTER) {
				theTextR.y = theIconR.height - theTextR.height;
			} else {
				theTextR.y = theIconR.height + theTextIconGap;
			}// else
		}// else

		// The label rectangle is the union of the icon and text rectangles; alignment then moves
		// that union as a whole.
		theLabelR_x = Math.min(theIconR.x, theTextR.x);
		theLabelR_width = (Math.max((theIconR.x + theIconR.width), (theTextR.x + theTextR.width))) - theLabelR_x;
		theLabelR_y = Math.min(theIconR.y, theTextR.y);
		theLabelR_height = (Math.max((theIconR.y + theIconR.height), (theTextR.y + theTextR.height))) - theLabelR_y;

		if (theVerticalAlignment == TOP) {
			theYShift = theViewR.y - theLabelR_y;
		} else if (theVerticalAlignment == CENTER) {
			theYShift = (theViewR.y + (theViewR.height / 2)) - (theLabelR_y + (theLabelR_height / 2));
		} else {
			theYShift = (theViewR.y + theViewR.height) - (theLabelR_y + theLabelR_height);
		}// else

		if (theHorizontalAlignment == LEFT) {
			theXShift = theViewR.x - theLabelR_x;
		} else if (theHorizontalAlignment == RIGHT) {
			theXShift = (theViewR.x + theViewR.width) - (theLabelR_x + theLabelR_width);
		} else {
			// Centering uses integer halves, so an odd difference moves the group one pixel to the
			// left or up, the same as the vertical case.
			theXShift = (theViewR.x + (theViewR.width / 2)) - (theLabelR_x + (theLabelR_width / 2));
		}// else

		// The same shift is applied to text and icon, so their relative placement stays as
		// computed above.
		theTextR.x += theXShift;
		theTextR.y += theYShift;

		theIconR.x += theXShift;
		theIconR.y += theYShift;
		return (theText);
	}// layoutLabelWithIcon

	private static String layoutTextOnlyLabel(JLabel theLabel, FontMetrics theFontMetrics, String theText,
			int theVerticalAlignment, int theHorizontalAlignment, Rectangle theViewR, Rectangle theIconR,
			Rectangle theTextR, boolean isToClipText, StringSizer theStringSizer) {
		boolean isTextEmpty = theText == null || theText.equals("");
		int theAvailTextWidth = 0;

		if (isTextEmpty) {
			// Empty text returns at once and the rectangles are left unchanged.
			return ("");
		}// if

		theAvailTextWidth = theViewR.width;
		theText = updateTextRectangleSize(theLabel, theFontMetrics, theText, theTextR, theAvailTextWidth, isToClipText,
				theStringSizer);

		if (theHorizontalAlignment == LEFT) {
			theTextR.x = theViewR.x;
		} else if (theHorizontalAlignment == CENTER) {
			theTextR.x = theViewR.x + ((theViewR.width - theTextR.width) / 2);
		} else {
			theTextR.x = (theViewR.x + theViewR.width) - (theTextR.width);
		}// else

		if (theVerticalAlignment == TOP) {
			theTextR.y = theViewR.y;
		} else if (theVerticalAlignment == CENTER) {
			theTextR.y = theViewR.y + ((theViewR.height - theTextR.height) / 2);
		} else {
			theTextR.y = theViewR.y + theViewR.height - theTextR.height;
		}// else
		// With no icon, the icon rectangle is placed at the text origin so callers still get a
		// defined location.
		theIconR.x = theTextR.x;
		theIconR.y = theTextR.y;
		return (theText);
	}// layoutTextOnlyLabel

	private static String toString(Rectangle theR) {
		return ("[x=" + theR.x + ",y=" + theR.y + ",w=" + theR.width + ",h=" + theR.height + "]");
	}// toString

	private static String updateTextRectangleSize(JLabel theLabel, FontMetrics theFontMetrics, String theText,
			Rectangle theTextR, int theAvailableTextWidth, boolean isToClipText, StringSizer theStringSizer) {
		// When the label holds an HTML view, its preferred size is used and the text is never
		// clipped, only capped in width; plain text is measured and may be clipped.
		View theView = (View) theLabel.getClientProperty(BasicHTML.propertyKey);
		if (theView != null) {
			theTextR.width = (int) theView.getPreferredSpan(View.X_AXIS);
			theTextR.height = (int) theView.getPreferredSpan(View.Y_AXIS);

			if (theTextR.width > theAvailableTextWidth) {
				theTextR.width = theAvailableTextWidth;
			}// if
		} else {
			theTextR.width = theStringSizer.computeStringWidth(theLabel, theFontMetrics, theText);
			theTextR.height = theFontMetrics.getHeight();
			if (theTextR.width > theAvailableTextWidth) {
				if (isToClipText) {
					theText = clipString(theLabel, theFontMetrics, theText, theAvailableTextWidth, theStringSizer);
					// Measured again because the clipped string with its ellipsis is usually
					// narrower than the available width.
					theTextR.width = theStringSizer.computeStringWidth(theLabel, theFontMetrics, theText);
				} else {
					// Without clipping the text is kept whole, and its rectangle is narrowed to
					// the space available.
					theTextR.width = theAvailableTextWidth;
				}// else
			}// if
		}// else
		return (theText);
	}// updateTextRectangleSize

}// LabelLayoutUtility
