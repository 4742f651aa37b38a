/*
 * Lays out a string label as positioned TextLayoutUtil.TextLine entries collected in one shared
 * list that getLines returns. wrapLine breaks the next line off the remaining text, and placeLine
 * then trims it, aligns it within the given width and stores it with its final position; addSpace
 * stores space lines directly. All measurements share the font and render context fixed at
 * construction.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.view.TextAlignment;
import com.syvoto.yfiles.view.TextTrimming;
import com.syvoto.yfiles.view.TextWrapping;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.util.ArrayList;

class StringLabelMeasurer implements AA<String> {
  /**
   * Gets the lines that were added by the measurer.
   * @return the lines
   */
  public ArrayList<TextLayoutUtil.TextLine> getLines() {
    return _lines;
  }

  private final double originX;
  private final double originY;

  private final Font font;
  private final TextAlignment alignment;
  private final TextTrimming trimming;
  private final TextWrapping wrapping;
  private final FontRenderContext renderContext;

  private final ArrayList<TextLayoutUtil.TextLine> _lines = new ArrayList<TextLayoutUtil.TextLine>(5);
  /**
   * Filled by TextLayoutUtil.wrapWords; wrapLine uses only the first entry it removes from here.
   */
  private final ArrayList<TextLayoutUtil.TextLine> spareLines = new ArrayList<TextLayoutUtil.TextLine>(1);

  public StringLabelMeasurer(double originX, double originY, Font font, boolean antialiasing, TextAlignment alignment, TextTrimming trimming, TextWrapping wrapping) {
    this.originX = originX;
    this.originY = originY;

    this.font = font;
    this.alignment = alignment;
    this.trimming = trimming;
    this.wrapping = wrapping;
    this.renderContext = TextLayoutUtil.getRenderContext(antialiasing);
  }

  @Override
  public int measureLength(String node) {
    return node.length();
  }

  @Override
  public double addSpace(String spaceCharacter, double x) {
    // A space becomes its own line at x, and the returned position is x advanced by the space's
    // measured width.
    final TextLayoutUtil.TextLine line = new TextLayoutUtil.TextLine(" ", font, renderContext, 0, x);
    _lines.add(line);
    return x + line.width;
  }

  @Override
  public double measureHeight(String text) {
    // Empty text is measured as a single space so that an empty line still gets the font's ascent
    // plus descent as its height.
    final TextLayout textLayout = new TextLayout(text.length() > 0 ? text : " ", font, renderContext);
    return textLayout.getAscent() + textLayout.getDescent();
  }

  static class LineWrap extends L {
    private final TextLayoutUtil.TextLine line;
    private final boolean hasMore;

    public LineWrap(int wrapPosition, double elementOffset, TextLayoutUtil.TextLine line, boolean hasMore) {
      super(wrapPosition, elementOffset);
      this.line = line;
      this.hasMore = hasMore;
    }
  }

  @Override
  public L wrapLine(String node, int positionInNode, double elementOffset, String prependedString) {
    final String text = node.substring(positionInNode);
    final int wrapLength = TextLayoutUtil.wrapWords(spareLines, text, font, renderContext, elementOffset, wrapping, true);
    final TextLayoutUtil.TextLine line = spareLines.isEmpty() ? new TextLayoutUtil.TextLine("", font, renderContext) : spareLines.remove(0);
    // The line has more text after it when the wrap stops short of the remaining text or when a
    // prepended string is present; trimLine trims only such lines.
    final boolean hasMore = prependedString != null || wrapLength < text.length();
    return new LineWrap(wrapLength, 0, line, hasMore);
  }

  @Override
  public double placeLine(L line, double offsetX, double offsetY, double width, double height, boolean isLastLine) {
    trimLine(line, width, isLastLine);
    TextLayoutUtil.TextLine lineCore = ((LineWrap) line).line;
    double x = originX + offsetX;
    // With width 100 and a line width of 60, RIGHT shifts the line by 40 and CENTER by 20.
    switch (alignment) {
      case RIGHT:
        x += (width - lineCore.width);
        break;
      case CENTER:
        x += (width - lineCore.width) * 0.5d;
        break;
      case LEFT:
      default:
        break;
    }
    lineCore.offset = x;
    lineCore.leading = originY + offsetY;
    _lines.add(lineCore);
    // The returned value is where the next line starts, this line's height below the given offset.
    return offsetY + lineCore.height();
  }

  private void trimLine(L line, double availableWidth, boolean isLastLine) {
    final LineWrap lineWrap = ((LineWrap) line);
    final TextLayoutUtil.TextLine lineCore = lineWrap.line;
    boolean trimmed = false;
    final String value = lineCore.text;
    int i = value.length();
    // Trailing space characters are dropped, and the width is measured again only if the text
    // actually changed.
    while (i > 0 && Character.isSpaceChar(value.charAt(i - 1))) {
      i--;
      trimmed = true;
    }
    if (trimmed) {
        lineCore.text = value.substring(0, i);
    }
    // Only the last visible line that hides further text is cut to the available width, and only
    // when a trimming mode other than NONE is set.
    if (isLastLine && lineWrap.hasMore && trimming != TextTrimming.NONE) {
      TextLayoutUtil.trimLine(lineCore, font, renderContext, availableWidth, trimming);
      trimmed = true;
    }
    if (trimmed) {
      lineCore.width = TextLayoutUtil.stringWidth(lineCore.text, font, renderContext);
    }
  }

  @Override
  public boolean isFixedLineHeight() {
    return false;
  }
}
