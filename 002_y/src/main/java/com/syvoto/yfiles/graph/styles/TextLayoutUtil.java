/*
 * Breaks strings into lines that fit a width, shortens lines with an ellipsis when they overflow a
 * width or height, measures the result, and places line items inside a shape. In wrapText and
 * measureText each input string goes through addLine, which expands tabs and then keeps the line,
 * trims it, or hands it to wrapWords for break-iterator wrapping. After that, trimToHeight drops
 * lines below the height limit and ellipsizes the last line it keeps. All widths come from Font
 * string bounds under one of two shared FontRenderContexts, chosen by the fractional-metrics flag.
 * Separately, layoutInShape builds a per-y horizontal range from the shape, and layoutItems uses
 * it to have the layout object wrap, place and space each item from top to bottom.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.S;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.A.G;
import com.syvoto.yfiles.utils.w;
import com.syvoto.yfiles.view.TextTrimming;
import com.syvoto.yfiles.view.TextWrapping;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Utility class for text layout, measure.
 */
final class TextLayoutUtil {
  private static final double EPSILON = 1.00e-5;
  /**
   * Slack for measureText, so a total height that only exceeds maxHeight by rounding noise does
   * not trigger trimming.
   */
  private static final double TOLERANCE = 1e-3;
  /**
   * endsWithEllipsis compares against this character, so text that already ends in an ellipsis is
   * not given a second one.
   */
  private static final char ELLIPSIS_CHAR = '\u2026';
  private static final String ELLIPSIS = Character.toString(ELLIPSIS_CHAR);
  /**
   * addLine expands every tab to these four spaces before any measuring, so widths and wrap points
   * are computed on the expanded text.
   */
  private static final String TAB_REPLACEMENT = "    ";

  /**
   * Both contexts use an identity transform and no antialiasing; they differ only in fractional
   * metrics, and getRenderContext hands out these same two instances.
   */
  private static final FontRenderContext PLAIN_CONTEXT = new FontRenderContext(
      new AffineTransform(), false, false);
  private static final FontRenderContext FRACTIONAL_CONTEXT = new FontRenderContext(
      new AffineTransform(), false, true);

  private TextLayoutUtil() {
    //not intended to be instantiated
  }

  /**
   *
   * lays out the text lines within given size and shape
   *
   * @param layout implementation that can handle line breaks and positioning
   * @param items the items to arrange
   * @param size the maximum size for the text
   * @param shape the shape to arrange the text within
   * @param <TLineType> the type of the line
   */
  static <TLineType> void layoutInShape(@Nonnull final AA<TLineType> layout,
                                        @Nonnull final TLineType[] items,
                                        @Nonnull final SizeD size,
                                        @Nonnull final S shape) {
    // Although the parameter is annotated non-null, a null or empty array still returns before the
    // layout object or the shape is consulted.
    if (items == null || items.length == 0) {
      return;
    }
    final w<RectD> bounds = new w<>(shape.ଞ());
    final double left = bounds.ą.x;
    // Each limit is the smaller of the requested size and the value read from the bounds, e.g.
    // size width 100 with a bounds value of 80 gives width 80.
    final double width = Math.min(size.width, bounds.ą.ڵ());
    final double height = Math.min(size.height, bounds.ą.ڲ());

    // For a given y, this yields the free horizontal interval at that height, or null when y lies
    // below the clamped height or the shape leaves no room there.
    final DA rangeProvider = new DA() {
      public G<Double, Double> ā(final double y) {
        if (y > height) {
          return null;
        }
        final double leftBound = leftBoundary(shape, left, y, bounds.ą.width);
        final double rightBound = rightBoundary(shape, left, y, bounds.ą.width);
        // An infinite probe result turns leftBound into +infinity and rightBound into -infinity,
        // so a y the shape does not reach ends up here as null.
        if (leftBound > width || leftBound > rightBound) {
          return null;
        }
        return new G<>(Math.max(0, leftBound), Math.min(rightBound, width));
      }
    };

    // When the layout reports a fixed line height, the whole pass is run a second time with the
    // same sizes and range provider.
    layoutItems(layout, items, new SizeD(width, height), rangeProvider);
    if (layout.isFixedLineHeight()) {
      layoutItems(layout, items, new SizeD(width, height), rangeProvider);
    }
  }

  /**
   * lays out the text lines within given size, using the rangeProvider for line start and line end,
   * both are relative to 0,0
   *
   * @param layout implementation that can handle line breaks and positioning
   * @param items the items to arrange
   * @param size the size for the text
   * @param rangeProvider DA instance that provides the x-range for each line by y coordinate
   * @param <TLineType> the type of the line
   */
  static <TLineType> void layoutItems(@Nonnull final AA<TLineType> layout,
                                      @Nonnull final TLineType[] items,
                                      @Nonnull final SizeD size,
                                      @Nonnull final DA rangeProvider) {
    double y = 0;
    double maxHeight = size.height;

    // Caches the range found at the bottom of the previous part so the next part, which starts at
    // that y, reuses it; it also carries over into the next item after a full placement.
    G<Double, Double> lastRange = null;
    for (int itemIndex = 0; itemIndex < items.length; itemIndex++) {

      if (y > maxHeight) {
        break;
      }
      final TLineType line = items[itemIndex];
      // Lookahead so that placing this item's last part can check whether the next item would
      // still fit below it.
      final TLineType nextLine = itemIndex + 1 < items.length ? items[itemIndex + 1] : null;

      final double lineHeight = layout.measureHeight(line);

      // offset counts the units of this item already placed and remaining the units still to
      // place, both in the units of layout.measureLength.
      int offset = 0;
      int remaining = layout.measureLength(line);
      while (true) {

        G<Double, Double> range = lastRange != null ? lastRange : rangeProvider.ā(y);

        if (range != null) {
          final double nextY = y + lineHeight;
          // The range is also taken at the bottom edge of the line; if that is null, the line
          // would leave the shape, so the method returns and all later items are dropped.
          lastRange = rangeProvider.ā(nextY);
          if (lastRange == null) {
            return;
          }
          // The usable span is the intersection of the top and bottom ranges, so the line fits
          // over its whole height; e.g. [10,90] and [20,80] give left 20 and width 60.
          final double left = Math.max(range.getFirst(), lastRange.getFirst());
          final double remainingWidth = Math.min(range.getSecond(), lastRange.getSecond()) - left;
          // A span of at most 1e-5 counts as no room, and control falls through to addSpace below.
          if (remainingWidth > 1.00e-5) {
            final L part = layout.wrapLine(line, offset, remainingWidth, nextLine);
            final double plPartHeight = part.ā();
            // Capping by remaining keeps offset from running past the item's measured length.
            final int planned = Math.min(remaining, part.Ă());
            final boolean tooHigh;
            // tooHigh flags an overflow of maxHeight by what comes next. If units remain, that is
            // another line of this item; otherwise it is the next item's height. The last item is
            // never flagged.
            if (remaining > planned) {
              tooHigh = nextY + plPartHeight + lineHeight > maxHeight;
            } else if(nextLine != null) {
              tooHigh = nextY + plPartHeight + layout.measureHeight(nextLine) > maxHeight;
            } else {
              tooHigh = false;
            }
            // A part is placed when it covers at least one unit or is flagged. An empty, unflagged
            // part falls through to addSpace, which moves y and retries with a fresh range.
            if (planned > 0 || tooHigh) {
              y = layout.placeLine(part, left, y, remainingWidth, lineHeight, tooHigh);
              offset += planned;
              remaining -= planned;
              if (remaining > 0) {
                continue;
              }
              // the whole line has been placed, proceed with the next item
              break;
            }
          }
        }

        // Reached only when there is no usable span or nothing was placed. The cached range is
        // cleared because y has changed, and an item with no length left stops here.
        y = layout.addSpace(line, y);
        lastRange = null;
        if (y > maxHeight || remaining <= 0) {
          break;
        }
      }
    }
  }

  private static double leftBoundary(@Nonnull final S shape, final double x, final double y, final double width) {
    final double t = shape.Ą(new PointD(x - 1, y), new PointD(x + width + 1, y), 0);
    // The factor t is mapped onto the probe segment from x-1 to x+width+1; e.g. x 0, width 100, t
    // 0.5 gives 50. An infinite t yields +infinity, meaning no left edge.
    return Double.isInfinite(t) ? Double.POSITIVE_INFINITY : x - 1 + (width + 2) * t;
  }

  private static double rightBoundary(@Nonnull final S shape, final double x, final double y, final double width) {
    final double t = shape.Ą(new PointD(x + width + 1, y), new PointD(x - 1, y), 0);
    // The probe runs right to left, so 1 - t measures from the left end again; e.g. x 0, width
    // 100, t 0.25 gives -1 + 102 * 0.75 = 75.5.
    return Double.isInfinite(t) ? Double.NEGATIVE_INFINITY : x - 1 + (width + 2) * (1 - t);
  }

  /**
   * Each string is wrapped to maxWidth. Unless trimming is NONE, the lines are then cut to
   * maxHeight, with an ellipsis on the last kept line.
   */
  static ArrayList<TextLine> wrapText(final String[] texts, final Font font, final boolean fractionalMetrics, final TextWrapping wrapping, final TextTrimming trimming, final double maxWidth, final double maxHeight) {
    final FontRenderContext context = getRenderContext(fractionalMetrics);
    final ArrayList<TextLine> lines = wrapLines(texts, font, context, wrapping, trimming, maxWidth, maxHeight);
    if (trimming != TextTrimming.NONE) {
      trimToHeight(lines, font, context, maxWidth, maxHeight, trimming);
    }
    return lines;
  }

  private static ArrayList<TextLine> wrapLines(final String[] texts, final Font font, final FontRenderContext context, final TextWrapping wrapping, final TextTrimming trimming, final double maxWidth, final double maxHeight) {
    // Each input string starts at least one new line, because addLine handles every string
    // separately.
    final ArrayList<TextLine> lines = new ArrayList<>(5);
    for (String text : texts) {
      addLine(lines, text, maxWidth, font, context, wrapping, trimming);
    }
    return lines;
  }

  /**
   * Width is the widest line and height is the sum of ascent plus descent. Lines of height 12 with
   * maxHeight 30 give 36, so they are trimmed to two and 30 is reported exactly.
   */
  static SizeD measureText(final String[] texts, final Font font, final boolean fractionalMetrics, final TextWrapping wrapping, final TextTrimming trimming, final double maxWidth, final double maxHeight) {
    final FontRenderContext context = getRenderContext(fractionalMetrics);
    final List<TextLine> lines = wrapLines(texts, font, context, wrapping, trimming, maxWidth, maxHeight);

    double width = 0;
    double height = 0;
    for (final TextLine line : lines) {
      if (line.width > width) {
        width = line.width;
      }
      height += line.ascent + line.descent;
    }
    if (height > maxHeight + TOLERANCE && trimming != TextTrimming.NONE) {
      trimToHeight(lines, font, context, maxWidth, maxHeight, trimming);
      height = maxHeight;
      // Width is recomputed after trimming because the ellipsis changes the width of the last kept
      // line.
      width = 0;
      for (final TextLine line : lines) {
        if (line.width > width) {
          width = line.width;
        }
      }
    }

    return new SizeD(width, height);
  }

  /**
   * Keeps the longest run of lines whose cumulative height fits; e.g. heights 12, 12, 12 with
   * maxHeight 30 keep two. If even the first line is too tall, every line is removed and nothing
   * gets an ellipsis.
   */
  static void trimToHeight(final List<TextLine> lines, final Font font, final FontRenderContext context, final double maxWidth, final double maxHeight, final TextTrimming trimming) {
    int index = 0;
    double height = 0;
    for (final TextLine line : lines) {
      height += line.height();
      if (height > maxHeight) {
        break;
      }
      ++index;
    }
    if (index == lines.size()) {
      return;
    }
    lines.subList(index, lines.size()).clear();
    if (lines.isEmpty()) {
      return;
    }
    final TextLine lastLine = lines.get(lines.size() - 1);
    if (trimming != TextTrimming.NONE) {
      trimLine(lastLine, font, context, maxWidth, trimming);
    }
  }

  static void trimLine(final TextLine line, final Font font, final FontRenderContext context, final double maxWidth, final TextTrimming trimming) {
    final double ellipsisWidth = ellipsisWidth(font, context);
    // If the whole text plus an ellipsis fits strictly below maxWidth, the ellipsis is simply
    // appended; e.g. 80 + 10 < 100. Otherwise the text is shortened.
    if (line.width + ellipsisWidth < maxWidth && !endsWithEllipsis(line.text)) {
      line.text = line.text + ELLIPSIS;
      line.width = stringWidth(line.text, font, context);
    } else {
      trimLine(line, font, context, maxWidth, ellipsisWidth, trimming);
    }
  }

  private static void trimLine(@Nonnull final TextLine line, final Font font, final FontRenderContext context, final double maxWidth, final double ellipsisWidth, final TextTrimming trimming) {
    // WORD_ELLIPSIS cuts at word boundaries, and every other mode cuts one character at a time.
    if (trimming == TextTrimming.WORD_ELLIPSIS) {
      trimWordEllipsis(line, font, context, maxWidth, ellipsisWidth);
    } else {
      trimCharacters(line, line.text.toCharArray(), font, context, maxWidth, ellipsisWidth);
    }
  }

  private static void trimWordEllipsis(@Nonnull final TextLine line, final Font font, final FontRenderContext context, final double maxWidth, final double ellipsisWidth) {
    final char[] chars = line.text.toCharArray();
    final BreakIterator breakIterator = BreakIterator.getWordInstance();
    breakIterator.setText(line.text);
    // Walks word boundaries backwards from the end and keeps the longest prefix that still fits
    // with an ellipsis. Boundary 0 ends the loop, so a single long word falls back to character
    // trimming.
    int index = breakIterator.last();
    while (index > 0) {
      if (charsWidth(chars, 0, index, font, context) + ellipsisWidth <= maxWidth) {
        if (!endsWithEllipsis(chars, index - 1)) {
          line.text = new String(chars, 0, index) + ELLIPSIS;
          line.width = stringWidth(line.text, font, context);
        }
        return;
      }
      index = breakIterator.previous();
    }
    trimCharacters(line, chars, font, context, maxWidth, ellipsisWidth);
  }

  private static void trimCharacters(@Nonnull final TextLine line, @Nonnull final char[] chars, final Font font, final FontRenderContext context, final double maxWidth, final double ellipsisWidth) {
    // Drops one character at a time from the end, remeasuring each time. If not even one character
    // fits with the ellipsis, the line is left unchanged.
    int length = chars.length;
    while (length > 0) {
      if (charsWidth(chars, 0, length, font, context) + ellipsisWidth <= maxWidth) {
        if (!endsWithEllipsis(chars, length - 1)) {
          line.text = new String(chars, 0, length) + ELLIPSIS;
          line.width = stringWidth(line.text, font, context);
        }
        return;
      }
      --length;
    }
  }

  /**
   * Characters at or below 0x20 at the end are skipped, and only the last other character is
   * checked; empty or all-blank text gives false.
   */
  private static boolean endsWithEllipsis(final String str) {
    int length = str.length();
    while (length-- > 0) {
      final char c = str.charAt(length);
      if (c > 0x20) {
        return c == ELLIPSIS_CHAR;
      }
    }
    return false;
  }

  /**
   * Same check, limited to chars[0..length).
   */
  private static boolean endsWithEllipsis(final char[] chars, final int length) {
    int l = length;
    while (l-- > 0) {
      final char c = chars[l];
      if (c > 0x20) {
        return c == ELLIPSIS_CHAR;
      }
    }
    return false;
  }

  static void addLine(@Nonnull final Collection<TextLine> lines, final String text, final double wrappingWidth, final Font font, final FontRenderContext context, final TextWrapping wrapping, final TextTrimming trimming) {
    // If the line fits, it becomes one line. With NO_WRAP it stays one line, ellipsized only in
    // the two ellipsis modes. Any other wrapping goes to wrapWords.
    final String line = text.replaceAll("\t", TAB_REPLACEMENT);
    if (stringWidth(line, font, context) > wrappingWidth) {
      if (wrapping == TextWrapping.NO_WRAP) {
        final TextLine tl = new TextLine(line, font, context);
        final double ellipsisWidth = ellipsisWidth(font, context);
        switch (trimming) {
          case WORD_ELLIPSIS:
          case CHARACTER_ELLIPSIS:
            trimLine(tl, font, context, wrappingWidth, ellipsisWidth, trimming);
            break;
          default:
            break;
        }
        lines.add(tl);
        return;
      }
      wrapWords(lines, line, font, context, wrappingWidth, wrapping, false);
    } else {
      lines.add(new TextLine(line, font, context));
    }
  }

  /**
   * Returns the index in the original text just past what was consumed. With partial set, it stops
   * after emitting the first line. A negative width emits nothing and returns 0.
   */
  static int wrapWords(@Nonnull final Collection<TextLine> lines, final String text, final Font font, final FontRenderContext context, final double wrappingWidth, final TextWrapping wrapping, final boolean partial) {
    if (wrappingWidth < 0) {
      return 0;
    }

    // trim leading whitespace
    int start = 0;
    // Leading spaces are skipped, and start is added back to every returned index so it refers to
    // the untrimmed text.
    while (text.length() > start && Character.isSpaceChar(text.charAt(start))) {
      ++start;
    }
    final String s;
    if (start == 0) {
      s = text;
    } else {
      s = text.substring(start);
    }
    final char[] charArray = s.toCharArray();

    final BreakIterator b = BreakIterator.getLineInstance();
    b.setText(s);
    // lastRealStart opens the line being built, lastSorDEnd ends the longest break-delimited run
    // from it that still fits, and end is the last break processed.
    int lastRealStart = b.first();
    int lastSorDEnd = lastRealStart;
    int end = lastRealStart;
    int currentEnd = b.next();
    while (currentEnd != BreakIterator.DONE) {
      final double currentLength = charsWidth(charArray, lastRealStart, currentEnd, font, context);
      // When the run up to the next break no longer fits, the fitting part becomes a line. With
      // width 50 and segments "aaa " and "bbb " of 30 each, "aaa " is emitted and "bbb " starts
      // the next line.
      if (currentLength > wrappingWidth) {
        if (lastSorDEnd > lastRealStart) {
          lines.add(new TextLine(s.substring(lastRealStart, lastSorDEnd), font, context));
          if (partial) {
            return start + lastSorDEnd;
          }
          lastRealStart = lastSorDEnd;
          lastSorDEnd = charsWidth(charArray, lastRealStart, currentEnd, font, context) <= wrappingWidth ? currentEnd : lastSorDEnd;
        }
        // Only WRAP also splits a segment wider than the width on its own. Each time the prefix
        // through character i overflows, the text before i is emitted and i starts the next piece.
        if (wrapping == TextWrapping.WRAP) {
          while (currentEnd - lastRealStart > 1 && charsWidth(charArray, lastRealStart, currentEnd, font, context) > wrappingWidth) {
            for (int i = lastRealStart; i < currentEnd; i++) {
              if (charsWidth(charArray, lastRealStart, i + 1, font, context) > wrappingWidth) {
                final String substring = s.substring(lastRealStart, i);
                lines.add(new TextLine(substring, font, context));
                if (partial) {
                  return start + i;
                }
                lastRealStart = i;
              }
            }
          }
        }
      } else {
        lastSorDEnd = currentEnd;
      }
      end = currentEnd;
      currentEnd = b.next();
    }

    // Whatever follows the last emitted line becomes the final line, including any trailing
    // whitespace the line break iterator attached to it.
    if (end > lastRealStart) {
      lines.add(new TextLine(s.substring(lastRealStart, end), font, context));
    }
    return start + end;
  }

  private static double ellipsisWidth(final Font font, final FontRenderContext context) {
    // The ellipsis is measured by its visual bounds, while text widths use Font string bounds.
    return new TextLayout(ELLIPSIS, font, context).getBounds().getWidth();
  }

  static double stringWidth(final String text, final Font font, final FontRenderContext context) {
    return font.getStringBounds(text, context).getWidth();
  }

  private static double charsWidth(final char[] chars, final int beginIndex, final int limit, final Font font, final FontRenderContext context) {
    return font.getStringBounds(chars, beginIndex, limit, context).getWidth();
  }

  static FontRenderContext getRenderContext(final boolean fractionalMetrics) {
    return fractionalMetrics ? FRACTIONAL_CONTEXT : PLAIN_CONTEXT;
  }

  static final class TextLine {
    String text;
    double offset;
    double leading;
    double trailing;
    double width;
    float ascent;
    float descent;

    TextLine(final String text, final Font font, final FontRenderContext context) {
      this(text, font, context, 0, 0);
    }

    TextLine(final String text, final Font font, final FontRenderContext context, final double offset, final double leading) {
      this.text = text;
      this.offset = offset;
      this.leading = leading;
      this.width = font.getStringBounds(this.text, context).getWidth();
      // TextLayout throws on an empty string, so an empty line is measured as a single space to
      // keep a nonzero ascent and descent.
      final TextLayout layout = new TextLayout("".equals(text) ? " " : text, font, context);
      this.ascent = layout.getAscent();
      this.descent = layout.getDescent();
    }

    /**
     * Leading is not included; trimToHeight relies on this height.
     */
    public double height() {
      return ascent + descent;
    }
  }
}
