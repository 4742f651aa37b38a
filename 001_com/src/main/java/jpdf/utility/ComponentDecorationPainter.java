package jpdf.utility;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JComponent;

import jpdf.attribute.AlignmentFactorHorizontal;
import jpdf.attribute.FitToPagesSelected;
import jpdf.attribute.FloatSyntax;
import jpdf.attribute.OffsetLeft;
import jpdf.attribute.ScaleFactorMax;
import jpdf.attribute.ScaleFactorMin;
import jpdf.manage.PrintParameterHolder;
import jpdf.printer.CloneableGenericComponentPrinter;

/**
 * <p>A component decoration painter that takes a {@link JComponent} and renders it on-demand,
 * using the component's preferred size (via {@link java.awt.Component#getPreferredSize()}) as
 * the size of the decoration.</p>
 *
 * <p>The horizontal alignment ({@link AlignmentFactorHorizontal}) and the left offset
 * ({@link OffsetLeft}) attributes are applied when printing. When the decoration is not sized to
 * fit the available width, the {@link FitToPagesSelected}, {@link ScaleFactorMin} and
 * {@link ScaleFactorMax} attributes determine the scale factor used.</p>
 *
 * @see FitToPagesSelected
 * @see AlignmentFactorHorizontal
 * @see OffsetLeft
 */
public class ComponentDecorationPainter extends CloneableGenericComponentPrinter
  implements PageDecorationPainter {

  /**
   * Shared by every painter built with the two-argument constructor, so it is one empty set for
   * all of them; code that adds attributes to it changes them all.
   */
  private final static PrintRequestAttributeSet ATTRIBUTE_SET =
    ComponentDecorationPainter.buildAttributeSet();

  /**
   * Always starts at the origin and is sized to the preferred size taken at construction; a later
   * change to the component's preferred size is not picked up.
   */
  private final Rectangle CLIP_RECTANGLE;

  /**
   * Captured once in the constructor; both the required height and the fit-to-width scale ratio
   * are based on this snapshot.
   */
  private final Dimension PREFERRED_SIZE;

  /**
   * The decoration is always painted as a single page: one column by one row.
   */
  private final Dimension PAGE_GRID_SIZE = new Dimension(1, 1);

  private final boolean SIZE_TO_FIT_WIDTH;

  private int leftIndent = 0;

  private int topMargin = 0;

  private int bottomMargin = 0;

  /**
   * Constructs a <code>ComponentDecorationPainter</code> instance for the specified
   * {@link JComponent} using the default (empty) {@link PrintRequestAttributeSet}.
   *
   * @param theComponent a <code>JComponent</code> to be printed.
   *
   * @param isToSizeToFitWidth if {@code true} then the decoration's rendering will be sized to
   * fit into whatever width is passed to the {@code print} method. If {@code false} then the
   * scale options will be used to determine the scaling that will be used.
   */
  public ComponentDecorationPainter(JComponent theComponent,
    boolean isToSizeToFitWidth) {
    // Every painter built this way shares the same static empty set, so no alignment, offset or
    // fit attributes apply unless they are added to it.
    this(theComponent, ComponentDecorationPainter.ATTRIBUTE_SET, isToSizeToFitWidth);
  }

  /**
   * Constructs a <code>ComponentDecorationPainter</code> instance for the specified
   * {@link JComponent} using the specified {@link PrintRequestAttributeSet}.
   *
   * @param theComponent a <code>JComponent</code> to be printed.
   *
   * @param theAttributeSet a <code>PrintRequestAttributeSet</code> that specifies the options that
   * affect this decoration.
   *
   * @param isToSizeToFitWidth if {@code true} then the decoration's rendering will be sized to
   * fit into whatever width is passed to the {@code print} method. If {@code false} then the
   * scale options will be used to determine the scaling that will be used.
   */
  public ComponentDecorationPainter(JComponent theComponent,
    PrintRequestAttributeSet theAttributeSet, boolean isToSizeToFitWidth) {
    // The fixed job name and page count of 1 reflect that a decoration is a single strip drawn
    // within the host page.
    super(theComponent, "Page Decoration", 1, false, true);

    // The preferred size must be read before the clip rectangle is built from it.
    PREFERRED_SIZE = theComponent.getPreferredSize();
    CLIP_RECTANGLE = new Rectangle(0, 0, PREFERRED_SIZE.width, PREFERRED_SIZE.height);
    SIZE_TO_FIT_WIDTH = isToSizeToFitWidth;
    setAttributeSet(theAttributeSet);

    /*
     * Page decorations such as page numbers are not printed for the decoration itself.
     */
    setToPrintPageDecorations(false);
  }

  /**
   * Returns how much margin space this decorator reserves at the bottom of the area
   * that is available to this decorator's {@link #print(java.awt.Graphics2D, int, int, int,
   * jpdf.manage.PrintParameterHolder)} method.
   *
   * @return the margin spacing in PostScript points.
   */
  public int getBottomMargin() {
    // The bottom margin is only counted in the returned height; print() never offsets anything by
    // it.
    return bottomMargin;
  }

  /**
   * Returns how much left indent this decorator will use for rendering.
   *
   * @return the left indent in PostScript points.
   */
  public int getLeftIndent() {
    return leftIndent;
  }

  /**
   * <p>Gets the height of the area required by this object to print itself.</p>
   *
   * <p>The area required is the preferred height of the {@link JComponent} that this decorator
   * prints in addition to any top and bottom margin space set via {@link #setTopMargin(int)} or
   * {@link #setBottomMargin(int)}, respectively. The required height does not depend on the
   * passed in available width nor on the scale factor used when rendering.</p>
   *
   * @param theAvailableWidth the horizontal span available measured in PostScript points.
   *
   * @param theParamHolder a <code>PrintParameterHolder</code> instance with print settings.
   *
   * @return the amount of space in PostScript points that this object needs to print itself.
   */
  @Override
  public int getRequiredHeight(int theAvailableWidth, PrintParameterHolder theParamHolder) {
    // Take into account the top and bottom margins
    return PREFERRED_SIZE.height + getTopMargin() + getBottomMargin();
  }

  /**
   * Returns how much top margin space this decorator reserves at the top of the area
   * that is available to this decorator's {@link #print(java.awt.Graphics2D, int, int, int,
   * jpdf.manage.PrintParameterHolder)} method.
   *
   * @return the margin spacing
   */
  public int getTopMargin() {
    return topMargin;
  }

  /**
   * <p>Prints the contents of the {@link JComponent} that this decorator prints.</p>
   *
   * <p>The horizontal alignment ({@link AlignmentFactorHorizontal}) is applied when the
   * component is narrower than the available width, followed by the {@link OffsetLeft} offset,
   * the left indent and the top margin.</p>
   *
   * <p>If this object was instantiated with {@code isToSizeToFitWidth} set to {@code true}, the
   * component is sized to the available width. Otherwise, when {@link FitToPagesSelected} is
   * selected, the scale factor is the ratio of the available width to the component's preferred
   * width, limited by the {@link ScaleFactorMin} and {@link ScaleFactorMax} attributes; when it
   * is not selected, no scaling is applied.</p>
   *
   * @param theGraphics a {@link Graphics2D} instance to paint into.
   *
   * @param theAvailableWidth the horizontal span available measured in PostScript points.
   *
   * @param theXShift the horizontal shift in PostScript points.
   *
   * @param theYShift the vertical shift in PostScript points.
   *
   * @param theParamHolder a <code>PrintParameterHolder</code> instance with print settings.
   *
   * @return the amount of space in PostScript points that this object required to print itself.
   */
  @Override
  public int print(Graphics2D theGraphics, int theAvailableWidth, int theXShift, int theYShift,
    PrintParameterHolder theParamHolder) {
    // save our original transform
    AffineTransform theOriginalTransform = theGraphics.getTransform();

    // easier type to deal with
    AttributeSet theAttributeSet = getAttributeSet();

    JComponent theTargetComponent = (JComponent) TARGET_COMPONENT;
    // The vertical factor stays 0 because the height needed is exactly the preferred height, so
    // there is never slack to distribute vertically.
    float theHorizontalAlignmentFactor = 0.0f, theVerticalAlignmentFactor = 0.0f;
    float theScaleFactor = 1.0f;

    // A factor of 0 keeps left alignment; with a factor of 0.5 and 100 spare points the component
    // moves right by 50.
    theHorizontalAlignmentFactor = AlignmentFactorHorizontal.getAlignmentFactor(theAttributeSet);

    // Both conditions are needed before a horizontal shift can be performed.
    if (theHorizontalAlignmentFactor > 0.0f && PREFERRED_SIZE.width < theAvailableWidth) {
      // shift over needs to be performed
        theXShift += (int)((theAvailableWidth - PREFERRED_SIZE.width) * theHorizontalAlignmentFactor);
    }

    // Apply horizontal shift based on attribute setting if it was specified
    theXShift += (int) (
      OffsetLeft.getOffset(
        theAttributeSet, 25400, 0.0f
      ) * 72.0f + 0.5f
    );

    // Horizontal shift for the left indent
    theXShift += getLeftIndent();

    // Vertical shift to account for top margin
    theYShift += getTopMargin();

    // Perform the translation to correct for margins
    theGraphics.translate(theXShift, theYShift);

    // The two modes are exclusive: sizing to the width leaves the scale factor at 1, and the scale
    // attributes are used only when not sizing to the width.
    if (SIZE_TO_FIT_WIDTH) {

      /*
       * Size the component to the available width instead of using the scale attributes.
       */
      sizeToAvailableWidth(theTargetComponent, theAvailableWidth);
    } else {
      // Only the returned factor is used; the component's own size is not changed on this path.
      theScaleFactor = computeScaleFactor(theTargetComponent, theAttributeSet, theAvailableWidth);
    }

    /* Paint the component */
    paintComponent(
      theGraphics, CLIP_RECTANGLE, PREFERRED_SIZE.width, PREFERRED_SIZE.height,
      theScaleFactor, PAGE_GRID_SIZE,
      0, 0, theHorizontalAlignmentFactor, theVerticalAlignmentFactor, false
    );

    // Restore the graphics to its original state
    theGraphics.setTransform(theOriginalTransform);

    /*
     * The height required is the preferred height along with the top and bottom margin.
     */
    return getRequiredHeight(theAvailableWidth, theParamHolder);
  }

  /**
   * Tells this decorator painter how much margin space to reserve at the bottom of the area
   * that is available to this decorator's {@link #print(java.awt.Graphics2D, int, int, int,
   * jpdf.manage.PrintParameterHolder)} method.
   *
   * @param theHeight the margin spacing in PostScript points.
   */
  public void setBottomMargin(int theHeight) {
    bottomMargin = theHeight;
  }

  /**
   * Sets how much to indent this decorator's rendering from the left, in PostScript points.
   *
   * @param theIndent the indent amount in PostScript points.
   */
  public void setLeftIndent(int theIndent) {
    leftIndent = theIndent;
  }

  /**
   * Tells this decorator painter how much margin space to reserve at the top of the area
   * that is available to this decorator's {@link #print(java.awt.Graphics2D, int, int, int,
   * jpdf.manage.PrintParameterHolder)} method.
   *
   * @param theHeight the margin spacing in PostScript points.
   */
  public void setTopMargin(int theHeight) {
    topMargin = theHeight;
  }

  /**
   * Builds the {@link PrintRequestAttributeSet} that is used by the constructor that does not
   * take an attribute set.
   *
   * @return an empty {@link PrintRequestAttributeSet}.
   */
  private static PrintRequestAttributeSet buildAttributeSet() {
    // The set is new and empty; buildAttributeSet adds no attributes to it.
    PrintRequestAttributeSet theAttributeSet = null;

    theAttributeSet = new HashPrintRequestAttributeSet();
    return theAttributeSet;
  }

  /**
   * Computes the scale factor: 1 unless fitting is selected, in which case the available width
   * over the preferred width, limited by the minimum and maximum scale factor attributes.
   */
  private float computeScaleFactor(JComponent theTargetComponent, AttributeSet theAttributeSet,
    int theAvailableWidth) {
    FloatSyntax theScaleFactorAttribute = null;
    float theScaleFactor = 1.0f;
    // These defaults are used when the attribute set has no minimum or maximum scale attribute.
    float theMinimumScaleFactor = 0.01f, theMaximumScaleFactor = 99.0f;

    // When fitting is not selected, the component is printed at its natural size even if it is
    // wider than the available width.
    if (!FitToPagesSelected.isFitSelected(theAttributeSet)) {
      return theScaleFactor;
    }
    // Float division: a width of 300 over a preferred width of 400 gives 0.75. A preferred width
    // of 0 yields Infinity, which the maximum then limits.
    theScaleFactor = (float) theAvailableWidth / PREFERRED_SIZE.width;

    theScaleFactorAttribute = (ScaleFactorMin) theAttributeSet.get(ScaleFactorMin.class);
    if (theScaleFactorAttribute != null) {
      theMinimumScaleFactor = theScaleFactorAttribute.getValue();
    }

    theScaleFactorAttribute = (ScaleFactorMax) theAttributeSet.get(ScaleFactorMax.class);
    if (theScaleFactorAttribute != null) {
      theMaximumScaleFactor = theScaleFactorAttribute.getValue();
    }

    // Applied after the ratio: a ratio of 0.005 becomes 0.01 with the default minimum, and a ratio
    // of 150 becomes 99 with the default maximum.
    if (theScaleFactor < theMinimumScaleFactor) {
      theScaleFactor = theMinimumScaleFactor;
    } else if (theScaleFactor > theMaximumScaleFactor) {
      theScaleFactor = theMaximumScaleFactor;
    }

    return theScaleFactor;
  }
}
