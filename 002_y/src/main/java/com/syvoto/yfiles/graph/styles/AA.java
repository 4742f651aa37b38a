package com.syvoto.yfiles.graph.styles;

/**
 * The callbacks with which {@link TextLayoutUtil#layoutInShape} and
 * {@link TextLayoutUtil#layoutItems} put lines (for example lines of text) into rows whose width
 * depends on the height at which they are placed. A line may be wrapped into several parts, each
 * taking some units (for example characters) of the line.
 * @param <TLineType> the type of the lines
 */
interface AA<TLineType> {
  /**
   * Gets the number of units of the given line.
   */
  int measureLength(TLineType node);

  /**
   * Adds an empty row for the given line at <code>x</code>, because nothing of the line could be
   * placed there.
   * @return the coordinate where the next row starts
   */
  double addSpace(TLineType spaceCharacter, double x);

  /**
   * Gets the height of a row of the given line.
   */
  double measureHeight(TLineType text);

  /**
   * Plans the part of the line that starts at unit <code>positionInNode</code> and fits into the
   * given width.
   * @param prependedString the line after this one, or <code>null</code>
   */
  L wrapLine(TLineType node, int positionInNode, double elementOffset, TLineType prependedString);

  /**
   * Places a planned part in the row at <code>(offsetX, offsetY)</code>.
   * @param isLastLine whether no further row fits below this one
   * @return the coordinate where the next row starts
   */
  double placeLine(L line, double offsetX, double offsetY, double width, double height, boolean isLastLine);

  /**
   * Tells whether the lines are laid out a second time after the first pass.
   */
  boolean isFixedLineHeight();
}
