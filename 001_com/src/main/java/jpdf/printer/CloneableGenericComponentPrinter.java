/*
 * Prints a Swing component that can produce a copy of its own view, so the printed copy can be
 * resized and laid out without disturbing the one on screen. Construction either clones the
 * component, which configures and sizes the copy, or keeps the original and optionally configures
 * it in place. Configuration puts the component in a private host panel, makes that panel
 * displayable and lays it out against a real or a small off-screen graphics context. When the
 * attributes ask to fit the page width, the component is resized to the available width before the
 * superclass computes the page grid.
 */
package jpdf.printer;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.print.PageFormat;

import javax.print.attribute.AttributeSet;
import javax.swing.JComponent;
import javax.swing.JPanel;

import jpdf.ability.CloneableViewComponent;
import jpdf.manage.PrintManager;
import jpdf.printer.swing.PrintSwingUtility;

public class CloneableGenericComponentPrinter		extends GenericComponentPrinter {

  //    CONSTRUCTORS
  //------------------------------------------------------------------------------------------------

  public CloneableGenericComponentPrinter(JComponent theComponentToBePrinted) {
    // Cloning and print configuration are both on by default in the shorter constructors.
    this(theComponentToBePrinted, getTitleForComponent(theComponentToBePrinted),
         getDefaultPrintMode(), true, true);
  }

  public CloneableGenericComponentPrinter(JComponent theComponentToBePrinted,
                                          String theTitle) {
    this(theComponentToBePrinted, theTitle, getDefaultPrintMode(), true, true);
  }

  public CloneableGenericComponentPrinter(JComponent theComponentToBePrinted,
                                          String theTitle,
                                          int thePrintMode) {
    this(theComponentToBePrinted, theTitle, thePrintMode, true, true);
  }

  public CloneableGenericComponentPrinter(JComponent theComponentToBePrinted,
                                          String theTitle,
                                          boolean isToUseImage) {
    // A true image flag selects print mode 0 and false selects mode 1; cloning and configuration
    // stay on.
    this(theComponentToBePrinted, theTitle,
         (isToUseImage ? 0 : 1), 
         true, true);
  }

  public CloneableGenericComponentPrinter(JComponent theComponentToBePrinted,
                                          String theTitle,
                                          boolean isToUseImage,
                                          boolean isToClone,
                                          boolean isToConfigureForPrinting) {
    this(theComponentToBePrinted, theTitle,
         (isToUseImage ? 0 : 1), 
         isToClone, isToConfigureForPrinting);
  }

  public CloneableGenericComponentPrinter(JComponent theComponentToBePrinted,
                                          String theTitle,
                                          int thePrintMode,
                                          boolean isToClone,
                                          boolean isToConfigureForPrinting) {
    // The clone is built before the superclass constructor runs, so the superclass only ever sees
    // the copy when cloning is requested.
    super( (isToClone ? cloneGenericComponent(theComponentToBePrinted) : theComponentToBePrinted) , theTitle, thePrintMode, true);
    // A clone is already configured inside cloneGenericComponent, so configuration here runs only
    // for an uncloned original, and only if the caller asks for it.
    if(!isToClone && isToConfigureForPrinting) {
      configureForPrinting(theComponentToBePrinted);
    }
  }


  //    PUBLIC METHODS
  //------------------------------------------------------------------------------------------------

  public static JComponent cloneGenericComponent(JComponent theOriginalComponent) {
    JComponent theClone = null;
    String theMsg = null;

    // Components that cannot copy their own view are refused with IllegalArgumentException before
    // any work is done.
    if(!(theOriginalComponent instanceof CloneableViewComponent)) {
      theMsg = "The Cloneable Generic Component Printer can only be used to " +
               "print components which implement the CloneableViewComponent interface.";
      throw new IllegalArgumentException(theMsg);
    }

    try {
      theClone = ((CloneableViewComponent)theOriginalComponent).cloneView();
    }
    catch(Exception theEx) {
      // If cloneView fails, handleException is called and the failure is then rethrown with its
      // cause, so a null clone is never configured.
      PrintManager.handleException(theEx);
      throw new IllegalStateException("Unable to clone the component view for printing.", theEx);
    }
    configureForPrinting(theClone);
    // Sizing the clone to its preferred size gives it a concrete width and height before the first
    // page is measured.
    theClone.setSize(theClone.getPreferredSize());
    return theClone;
  }

  public static void configureForPrinting(JComponent theComponent) {
    CloneHostPanel theHostPanel = null;
    Frame[] theFrameList = null;
    // The graphics context is read before the component is moved into the host panel; it is null
    // while the component is not displayable.
    Graphics theGraphics = theComponent.getGraphics();

    // Adding the component to the host panel removes it from any previous parent, as Container.add
    // does.
    theHostPanel = new CloneHostPanel(theComponent);

    if(theGraphics == null) {
      // A 4 by 4 off-screen context stands in so layout and font measurement still have a
      // Graphics2D to use.
      theGraphics = buildPageCountGraphics();
    } 
    theComponent.setDoubleBuffered(false);
    PrintSwingUtility.configureForPrinting(theHostPanel, (Graphics2D)theGraphics);
  }

  @Override
  public boolean isBackgroundColorSupported() {
    // True only when the printed component, cloned or not, implements BackgroundColorSettable.
    return (TARGET_COMPONENT instanceof jpdf.ability.BackgroundColorSettable);
  }

  public static void sizeToAvailableWidth(JComponent theComponent,
                                          int theAvailableWidth) {
    final int UNLIMITED_HEIGHT = 9999;
    Container theParent = null;
    int theRequiredHeight = 0;

    // A height of 9999 lets layout place every child at the given width before the real height is
    // measured.
    theComponent.setSize(theAvailableWidth, UNLIMITED_HEIGHT);
    theComponent.doLayout();

    theRequiredHeight = priritec.gui.utility.UIUtility.computeRequiredHeight(theComponent);
    // A result above 9979 means the content hit the temporary limit, so the preferred height is
    // used instead. With width 500 and a required height of 1200, the preferred size becomes 500
    // by 1200.
    if(theRequiredHeight > UNLIMITED_HEIGHT - 20) {
      theRequiredHeight = theComponent.getPreferredSize().height;
    }
    theComponent.setPreferredSize(new Dimension(theAvailableWidth, theRequiredHeight));

    theParent = theComponent.getParent();
    // With a parent, the parent is revalidated so the new preferred size takes effect; a
    // parentless component is laid out directly.
    if(theParent != null) {
      theComponent.invalidate();
      theParent.validate();
    } else {
      theComponent.doLayout();
    }
  }


  //    OVERRIDEABLES/HOOKS
  //------------------------------------------------------------------------------------------------


  //
  //  Protected Overrideables/Hooks
  //

  @Override
  protected void computePageGridSize(PageFormat thePageFormat,
                                     AttributeSet theAttributeSet,
                                     Dimension PAGE_GRID_SIZE) {
    JComponent theTargetComponent = (JComponent)TARGET_COMPONENT;
    int theAvailableWidth = 0;

    // Resizing must happen before the superclass call, because the grid is derived from the
    // component's resulting size. For example, an available width of 468 sizes the component to
    // 467.
    if(jpdf.attribute.SizeToFitPageWidth.isToSizeToFitWidth(theAttributeSet)) {
      theAvailableWidth =
        jpdf.utility.PageDecorationUtility.computeAvailablePageWidth(thePageFormat,
                                           theAttributeSet, DECORATION_OPTIONS, 0);
      //  Decrement the maximum width by one to ensure that the content
      //  is within the printable area.
      theAvailableWidth--;
      sizeToAvailableWidth(theTargetComponent, theAvailableWidth);
    }
    super.computePageGridSize(thePageFormat, theAttributeSet, PAGE_GRID_SIZE);
  }

  @Override
  protected boolean isBorderSupported() { 
    return true; 
  }


  //    SUBCLASS METHODS
  //------------------------------------------------------------------------------------------------

  @Override
  protected Graphics2D prepareScalableGraphics(Graphics2D the2DGraphics) {
    // Fractional metrics keep text advances unrounded, so glyph widths stay proportional when the
    // graphics is scaled.
    the2DGraphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                                   RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    return the2DGraphics;
  }


  //    INNER CLASSES
  //------------------------------------------------------------------------------------------------

  /** Panel that hosts a component so that it can be laid out for printing. */
  private static class CloneHostPanel extends JPanel {

    public CloneHostPanel(JComponent theClone) {
      super(new FlowLayout(FlowLayout.LEFT, 0, 0));

      add(theClone);
      setDoubleBuffered(false);
      // addNotify makes the panel displayable without a window, so validate can lay out the hosted
      // component.
      addNotify();
      theClone.invalidate();
      validate();
    }

  }

}
