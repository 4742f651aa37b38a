package com.drarator.aurora.ui.plugins.plot.component;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

public class FillPatternPaintProvider {
  // A couple of gray values to choose the pattern color from, depending on the background. 
  private static final Color DARK_GRAY = new Color(130, 130, 130);
  private static final Color LIGHT_GRAY = new Color(200, 200, 200);
  /**
   * The tile size range is 6 to 18, so TILE_SIZE_RANGE is 12.
   */
  public static final int TILE_SIZE_MIN = 6;
  public static final int TILE_SIZE_MAX = 18;
  private static final int PATTERN_SIZE = 4;
  private static final int HALF_PATTERN_SIZE = PATTERN_SIZE / 2;
  static final int TILE_SIZE_RANGE = TILE_SIZE_MAX - TILE_SIZE_MIN;

  /**
   * Get the pattern painter for the given pattern.
   * 
   * @param pattern the fill pattern type to use
   * @param tileEdgeLength the tile size
   * @param bgColor the background color on which to draw the pattern
   * @return the pattern painter
   */
  public static I_PatternPainter getPatternPainter(FillPattern.Pattern pattern, int tileEdgeLength, Color bgColor) {
    return getPatternPainter(pattern, tileEdgeLength, bgColor, false);
  }
  
  /**
   * Get the pattern painter for the given pattern.
   * 
   * @param pattern the fill pattern type to use
   * @param tileEdgeLength the tile size
   * @param bgColor the background color on which to draw the pattern
   * @param shouldDesaturatePattern if true, choose the pattern color and then desaturate it somewhat
   * @return the pattern painter
   */
  public static I_PatternPainter getPatternPainter(FillPattern.Pattern pattern, int tileEdgeLength, Color bgColor, boolean shouldDesaturatePattern) {

    Color patternColor = determinePatternColor(bgColor, shouldDesaturatePattern);

    I_PatternPainter patternPainter;

    switch (pattern) {
    case CIRCLE:
      patternPainter = new CirclePainter(tileEdgeLength, bgColor, patternColor);
      break;
    case CROSS:
      patternPainter = new CrossPainter(tileEdgeLength, bgColor, patternColor);
      break;
    case FORWARD_DIAGONAL_LINE:
      patternPainter = new ForwardDiagonalLinePainter(tileEdgeLength, bgColor, patternColor);
      break;
    case REVERSE_DIAGONAL_LINE:
      patternPainter = new ReverseDiagonalLinePainter(tileEdgeLength, bgColor, patternColor);
      break;
    case VERTICAL_LINE:
      patternPainter = new VerticalLinePainter(tileEdgeLength, bgColor, patternColor);
      break;
    case CROSS_HATCH:
      patternPainter = new CrossHatchPainter(tileEdgeLength, bgColor, patternColor);
      break;
    default:
      // Not reachable with the current enum values; a new Pattern constant without a case here
      // yields null.
      patternPainter = null;
      break;
    }

    return patternPainter;
  }

  /**
   * Determine whether a dark or light gray color should be used for the pattern.
   * 
   * @param bgColor that is the background color to draw on.
   * @param shouldDesaturatePattern if true, desaturate the chosen color somewhat
   * @return the color to use for the pattern.
   */
  private static Color determinePatternColor(Color bgColor, boolean shouldDesaturatePattern) {
    // Without a background color the dark gray is used.
    if (bgColor == null) {
      return DARK_GRAY; // default "safe" case.
    }
    Color c0 = LIGHT_GRAY;
    Color c1 = DARK_GRAY;
    int sumC0Diff = getTotalRgbDifference(bgColor, c0);
    int sumC1Diff = getTotalRgbDifference(bgColor, c1);
   
    // Chooses the gray farther from the background. White 255,255,255 gives 165 for the light gray
    // and 375 for the dark gray, so dark gray is chosen; ties go to dark gray.
    Color baseColor = (sumC0Diff > sumC1Diff) ? c0 : c1;
    
    return shouldDesaturatePattern ? PlotElement.desaturate(baseColor) : baseColor;
  }

  /**
   * Figure the delta between the pattern rgb values and a given background color rgb values by summing the differences
   * and forming a single total.
   * @param bgColor the background color to compare against.
   * @param patternColor the pattern color to compare.
   * @return the sum of the differences between the rgb values of the pattern color and the background.
   */
  private static int getTotalRgbDifference(Color bgColor, Color patternColor) {
    int redDiff = Math.abs(bgColor.getRed() - patternColor.getRed());
    int greenDiff = Math.abs(bgColor.getGreen() - patternColor.getGreen());
    int blueDiff = Math.abs(bgColor.getBlue() - patternColor.getBlue());
    return redDiff + greenDiff + blueDiff;
  }

  /**
   * Interface for individual pattern painters.
   */
  public static interface I_PatternPainter {
    public void drawPattern(Graphics2D tileGraphics);

    public int getTileEdgeLength();
  }

  /**
   * Abstract internal class encapsulating the common background pattern drawing functionality.
   */
  private static abstract class A_PatternPainter implements I_PatternPainter {
    protected int _tileEdgeLength;
    private final Color _bgColor;
    protected Color _patternColor;

    private A_PatternPainter(int tileEdgeLength, Color bgColor, Color patternColor) {
      _tileEdgeLength = tileEdgeLength;
      _bgColor = bgColor;
      _patternColor = patternColor;
    }

    @Override
    public void drawPattern(Graphics2D tileGraphics) {
      drawBackground(tileGraphics);
      doDrawPattern(tileGraphics);
    }

    @Override
    public int getTileEdgeLength() {
      return _tileEdgeLength;
    }

    private void drawBackground(Graphics2D tileGraphics) {
      tileGraphics.setColor(_bgColor);
      tileGraphics.fillRect(0, 0, _tileEdgeLength, _tileEdgeLength);
    }

    protected abstract void doDrawPattern(Graphics2D tileGraphics);
  }

  /**
   * Internal class providing circle pattern drawing behavior
   */
  private static class CirclePainter extends A_PatternPainter {
    private CirclePainter(int tileEdgeLength, Color bgColor, Color patternColor) {
      super(tileEdgeLength, bgColor, patternColor);
    }

    @Override
    protected void doDrawPattern(Graphics2D tileGraphics) {
      tileGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      tileGraphics.setColor(_patternColor);
      // Centers the 4 pixel shape in the tile; for an edge length of 10 it starts at 3. Odd
      // differences round down, so the shape sits one pixel toward the top left.
      int topLeftX = (_tileEdgeLength - PATTERN_SIZE) / 2;
      int topLeftY = topLeftX;
      tileGraphics.fillOval(topLeftX, topLeftY, PATTERN_SIZE, PATTERN_SIZE);
    }
  }

  /**
   * Internal class providing cross pattern drawing behavior
   */
  private static class CrossPainter extends A_PatternPainter {
    private CrossPainter(int tileEdgeLength, Color bgColor, Color patternColor) {
      super(tileEdgeLength, bgColor, patternColor);
    }

    @Override
    protected void doDrawPattern(Graphics2D tileGraphics) {
      tileGraphics.setColor(_patternColor);
      int topLeftX = (_tileEdgeLength - PATTERN_SIZE) / 2;
      int topLeftY = topLeftX;
      tileGraphics.drawLine(topLeftX + HALF_PATTERN_SIZE, topLeftY, topLeftX + HALF_PATTERN_SIZE, topLeftY + PATTERN_SIZE);
      tileGraphics.drawLine(topLeftX, topLeftY + HALF_PATTERN_SIZE, topLeftX + PATTERN_SIZE, topLeftY + HALF_PATTERN_SIZE);
    }
  }

  /**
   * Internal class providing forward diagonal line pattern drawing behavior
   */
  private static class ForwardDiagonalLinePainter extends A_PatternPainter {
    private ForwardDiagonalLinePainter(int tileEdgeLength, Color bgColor, Color patternColor) {
      super(tileEdgeLength, bgColor, patternColor);
    }

    @Override
    protected void doDrawPattern(Graphics2D tileGraphics) {
      tileGraphics.setColor(_patternColor);
      int halfTileEdge = _tileEdgeLength / 2;
      // Two half diagonals placed in opposite corners join up across neighbouring tiles into
      // continuous lines.
      tileGraphics.drawLine(0, halfTileEdge, halfTileEdge, 0);
      tileGraphics.drawLine(halfTileEdge, _tileEdgeLength, _tileEdgeLength, halfTileEdge);
    }
  }

  /**
   * Internal class providing reverse diagonal line pattern drawing behavior
   */
  private static class ReverseDiagonalLinePainter extends A_PatternPainter {
    private ReverseDiagonalLinePainter(int tileEdgeLength, Color bgColor, Color patternColor) {
      super(tileEdgeLength, bgColor, patternColor);
    }

    @Override
    protected void doDrawPattern(Graphics2D tileGraphics) {
      tileGraphics.setColor(_patternColor);
      int halfTileEdge = _tileEdgeLength / 2;
      // Mirror of the forward diagonal, so adjacent tiles join into lines running the other way.
      tileGraphics.drawLine(0, halfTileEdge, halfTileEdge, _tileEdgeLength);
      tileGraphics.drawLine(halfTileEdge, 0, _tileEdgeLength, halfTileEdge);
    }
  }

  /**
   * Internal class providing vertical line pattern drawing behavior
   */
  private static class VerticalLinePainter extends A_PatternPainter {
    private VerticalLinePainter(int tileEdgeLength, Color bgColor, Color patternColor) {
      super(tileEdgeLength, bgColor, patternColor);
    }

    @Override
    protected void doDrawPattern(Graphics2D tileGraphics) {
      tileGraphics.setColor(_patternColor);
      int halfTileEdge = _tileEdgeLength / 2;
      tileGraphics.drawLine(halfTileEdge, 0, halfTileEdge, _tileEdgeLength);
    }
  }

  /**
   * Internal class providing cross hatch pattern drawing behavior
   */
  private static class CrossHatchPainter extends A_PatternPainter {
    private final ForwardDiagonalLinePainter _fdlPainter;
    private final ReverseDiagonalLinePainter _rdlPainter;

    private CrossHatchPainter(int tileEdgeLength, Color bgColor, Color patternColor) {
      super(tileEdgeLength, bgColor, patternColor);
      // Sub-painters are only used for their line drawing; the shared background is drawn once by
      // this painter.
      _fdlPainter = new ForwardDiagonalLinePainter(tileEdgeLength, bgColor, patternColor);
      _rdlPainter = new ReverseDiagonalLinePainter(tileEdgeLength, bgColor, patternColor);
    }

    @Override
    protected void doDrawPattern(Graphics2D tileGraphics) {
      // Both sets of lines are drawn onto the same tile to form the hatch.
      _fdlPainter.doDrawPattern(tileGraphics);
      _rdlPainter.doDrawPattern(tileGraphics);
    }
  }
}
