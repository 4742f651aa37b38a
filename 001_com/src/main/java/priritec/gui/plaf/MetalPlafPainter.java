/*
 * Supplies Metal-style painting and setup for custom widgets: arrow buttons, combo popup panels,
 * uneditable spinners, focus rectangles, and tree icons used when printing. Arrow painters choose
 * black or the shadow color by enabled state, size the arrow from the button with
 * computeArrowHeight, and hand drawing to ArrowDrawer. Focus rectangles all go through the
 * offset-based paintFocusRectangle overload. The hand-drawn icons and borders share the primary
 * control colors captured here, plus the CONTROL_*, FOCUS colors not declared in this class.
 * prepareToPrint swaps stock Metal tree icons for the nested icon classes unless the Ocean theme
 * is detected.
 */
package priritec.gui.plaf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.plaf.metal.MetalIconFactory;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import jpdf.wrap.ReplaceIconsTreeCellRendererWrapper;

import priritec.gui.component.button.AbstractArrowButton;
import priritec.gui.component.popup.AbstractComboPopupPanel;
import priritec.gui.component.spinner.UneditableSpinner;

public class MetalPlafPainter
    extends PlafPainter {

  /**
   * Two-pixel etched frame. When enabled, a dark rectangle at the origin and a highlight rectangle
   * offset by one pixel are both sized width-2 by height-2, so together they reach the last row
   * and column. When disabled, only a single shadow rectangle is drawn.
   */
  public static class StandardBorder
      extends AbstractBorder {

    /**
     * Returned directly by getBorderInsets, so every caller of this border receives this same
     * Insets instance, with 2 pixels on each side.
     */
    private final Insets INSETS = new Insets(2, 2, 2, 2);

    @Override
    public void paintBorder(Component theComponent, Graphics theGraphics, int theX, int theY, int theWidth,
        int theHeight) {
      int theWidthLess2 = theWidth - 2;
      int theHeightLess2 = theHeight - 2;
      // Draws in local coordinates from the border origin; the matching negative translate at the
      // end leaves the Graphics as it was for later painting.
      theGraphics.translate(theX, theY);
      if (theComponent.isEnabled()) {
        theGraphics.setColor(CONTROL_DARK_SHADOW_COLOR);
        theGraphics.drawRect(0, 0, theWidthLess2, theHeightLess2);
        theGraphics.setColor(CONTROL_HIGHLIGHT_COLOR);
        theGraphics.drawRect(1, 1, theWidthLess2, theHeightLess2);
        theGraphics.setColor(CONTROL_COLOR);
        // These two short segments repaint the bottom-left and top-right corners, where the ends
        // of the dark and highlight outlines meet. For example, at 20x10 they run from (0,9) to
        // (1,8) and from (19,0) to (18,1).
        theGraphics.drawLine(0, theHeight - 1, 1, theHeightLess2);
        theGraphics.drawLine(theWidth - 1, 0, theWidthLess2, 1);
      } else {
        theGraphics.setColor(CONTROL_SHADOW_COLOR);
        theGraphics.drawRect(0, 0, theWidthLess2, theHeightLess2);
      }
      theGraphics.translate(-theX, -theY);
    }

    @Override
    public Insets getBorderInsets(Component theComponent) {
      return INSETS;
    }
  }

  /**
   * 18x18 node handle: a shaded circle with a black centre and a two-pixel-wide stub. The stub
   * points right when collapsed and down when expanded. The two subclasses below only fix the
   * flag.
   */
  private static class TreeNodeControlIcon
      implements Icon {

    private final boolean COLLAPSED;

    protected TreeNodeControlIcon(boolean isCollapsed) {
      COLLAPSED = isCollapsed;
    }

    @Override
    public void paintIcon(Component theComponent, Graphics theGraphics, int theX, int theY) {
      theGraphics.translate(theX, theY);
      paintTreeControlIcon(theGraphics, COLLAPSED);
      theGraphics.translate(-theX, -theY);
    }

    @Override
    public int getIconWidth() {
      return 18;
    }

    @Override
    public int getIconHeight() {
      return 18;
    }

    /**
     * Order matters because later strokes overwrite earlier ones. First come the fill and outline,
     * then a dark arc over the upper left and a highlight arc over the lower right, then the inner
     * ring and the black 2x2 centre, and finally the stub.
     */
    private void paintTreeControlIcon(Graphics theGraphics, boolean isCollapsed) {
      theGraphics.setColor(PRIMARY_CONTROL_SHADOW_COLOR);
      theGraphics.fillOval(4, 5, 7, 7);
      theGraphics.setColor(PRIMARY_CONTROL_INFO_COLOR);
      theGraphics.drawOval(4, 5, 7, 7);
      theGraphics.setColor(PRIMARY_CONTROL_DARK_SHADOW_COLOR);
      theGraphics.drawArc(5, 6, 5, 5, 80, 110);
      theGraphics.setColor(PRIMARY_CONTROL_HIGHLIGHT_COLOR);
      theGraphics.drawArc(5, 6, 5, 5, 260, 90);
      theGraphics.setColor(PRIMARY_CONTROL_COLOR);
      theGraphics.drawOval(6, 7, 3, 3);
      theGraphics.setColor(Color.BLACK);
      theGraphics.drawLine(7, 8, 8, 8);
      theGraphics.drawLine(7, 9, 8, 9);
      // The circle spans x 4..11 and y 5..12. The collapsed stub therefore starts at its right
      // edge (x 11..15), and the expanded stub starts at its bottom edge (y 12..16).
      if (isCollapsed) {
        theGraphics.drawLine(11, 8, 15, 8);
        theGraphics.drawLine(11, 9, 15, 9);
      } else {
        theGraphics.drawLine(7, 12, 7, 16);
        theGraphics.drawLine(8, 12, 8, 16);
      }
    }
  }

  private static class TreeNodeExpandedIcon
      extends TreeNodeControlIcon {

    public TreeNodeExpandedIcon() {
      super(false);
    }
  }

  private static class TreeNodeCollapsedIcon
      extends TreeNodeControlIcon {

    public TreeNodeCollapsedIcon() {
      super(true);
    }
  }

  /**
   * 16x18 folder drawn with a raised tab at the upper right and a filled body.
   */
  private static class TreeFolderIcon
      implements Icon {

    @Override
    public void paintIcon(Component theComponent, Graphics theGraphics, int theX, int theY) {
      // Shifts the drawing up one pixel. The same decremented value is used to undo the
      // translation, so the net offset still cancels.
      theY--;
      theGraphics.translate(theX, theY);
      paintFolder(theGraphics);
      theGraphics.translate(-theX, -theY);
    }

    @Override
    public int getIconWidth() {
      return 16;
    }

    @Override
    public int getIconHeight() {
      return 18;
    }

    /**
     * The drawing stays within x 0..15 and y 3..15, and the translation in paintIcon moves it up
     * one row.
     */
    private void paintFolder(Graphics theGraphics) {
      theGraphics.setColor(PRIMARY_CONTROL_DARK_SHADOW_COLOR);
      theGraphics.drawLine(10, 3, 15, 3);
      theGraphics.drawLine(9, 4, 15, 4);
      theGraphics.setColor(PRIMARY_CONTROL_SHADOW_COLOR);
      theGraphics.drawLine(9, 5, 15, 5);
      theGraphics.setColor(PRIMARY_CONTROL_COLOR);
      theGraphics.fillRect(2, 7, 13, 8);
      theGraphics.setColor(PRIMARY_CONTROL_INFO_COLOR);
      theGraphics.drawLine(0, 5, 0, 15);
      theGraphics.drawLine(0, 5, 9, 5);
      theGraphics.drawLine(9, 6, 15, 6);
      theGraphics.drawLine(15, 4, 15, 15);
      theGraphics.drawLine(0, 15, 15, 15);
      theGraphics.setColor(PRIMARY_CONTROL_HIGHLIGHT_COLOR);
      theGraphics.drawLine(1, 6, 1, 14);
      theGraphics.drawLine(1, 6, 8, 6);
      theGraphics.drawLine(9, 7, 14, 7);
    }
  }

  /**
   * 16x20 page with a folded corner. The drawing covers y 0..15 and is moved down 2 pixels, so it
   * sits in rows 2..17 of the icon.
   */
  private static class TreeLeafIcon
      implements Icon {

    @Override
    public void paintIcon(Component theComponent, Graphics theGraphics, int theX, int theY) {
      theY += 2;
      theGraphics.translate(theX, theY);
      paintLeaf(theGraphics);
      theGraphics.translate(-theX, -theY);
    }

    @Override
    public int getIconWidth() {
      return 16;
    }

    @Override
    public int getIconHeight() {
      return 20;
    }

    /**
     * The white fill goes first so that the outline and inner edge lines drawn afterwards stay
     * visible on top of it.
     */
    private void paintLeaf(Graphics theGraphics) {
      theGraphics.setColor(Color.WHITE);
      theGraphics.fillRect(4, 2, 9, 12);
      theGraphics.setColor(PRIMARY_CONTROL_INFO_COLOR);
      theGraphics.drawLine(2, 0, 2, 15);
      theGraphics.drawLine(2, 0, 11, 0);
      theGraphics.drawLine(2, 15, 14, 15);
      theGraphics.drawLine(14, 6, 14, 15);
      theGraphics.drawLine(11, 0, 9, 3);
      theGraphics.drawLine(9, 3, 14, 6);
      theGraphics.setColor(PRIMARY_CONTROL_INFO_COLOR);
      theGraphics.drawLine(12, 0, 12, 1);
      theGraphics.drawLine(13, 2, 13, 3);
      theGraphics.drawLine(14, 4, 14, 5);
      theGraphics.setColor(PRIMARY_CONTROL_COLOR);
      theGraphics.drawLine(3, 1, 3, 14);
      theGraphics.drawLine(3, 1, 9, 1);
      theGraphics.drawLine(3, 14, 13, 14);
      theGraphics.drawLine(13, 6, 13, 14);
      theGraphics.drawLine(8, 3, 13, 6);
    }
  }

  /**
   * Read once, when the class is initialized; being final, these fields keep those values even if
   * the Metal theme is changed afterwards.
   */
  public final static Color PRIMARY_CONTROL_SHADOW_COLOR = MetalLookAndFeel.getPrimaryControlShadow();
  public final static Color PRIMARY_CONTROL_INFO_COLOR = MetalLookAndFeel.getPrimaryControlInfo();
  public final static Color PRIMARY_CONTROL_DARK_SHADOW_COLOR = MetalLookAndFeel.getPrimaryControlDarkShadow();
  public final static Color PRIMARY_CONTROL_HIGHLIGHT_COLOR = MetalLookAndFeel.getPrimaryControlHighlight();
  public final static Color PRIMARY_CONTROL_COLOR = MetalLookAndFeel.getPrimaryControl();

  /**
   * A single border instance is set on every popup panel customized here.
   */
  private final static Border STANDARD_BORDER = new StandardBorder();

  /**
   * Lower clamp applied by computeArrowHeight and paintButtonUpArrow. The explicit-height
   * down-arrow overload also treats smaller values as a request to compute the height.
   */
  private final static int MINIMUM_ARROW_HEIGHT = 2;

  /**
   ************************************************************************
   * Constructor.
   *
   ************************************************************************/
  protected MetalPlafPainter() {
    super();
  }

  /**
   ************************************************************************
   * Customizes the given AbstractComboPopupPanel object.
   * <p>
   * @param thePopupPanel the AbstractComboPopupPanel object to customize.
   *
   ************************************************************************/
  @Override
  public void customizeComponent(AbstractComboPopupPanel thePopupPanel) {
    // Throws ClassCastException if the popup button is not an AbstractArrowButton. Clearing both
    // button borders leaves the panel's StandardBorder as the only frame.
    AbstractArrowButton thePopupButton = (AbstractArrowButton)thePopupPanel.getPopupButton();
    thePopupButton.setArmedBorder(null);
    thePopupButton.setUnarmedBorder(null);

    thePopupPanel.setBorder(STANDARD_BORDER);
  }

  /**
   ************************************************************************
   * Customizes the given UneditableSpinner object.
   * <p>
   * @param theUneditableSpinner the UneditableSpinner object to customize.
   *
   ************************************************************************/
  @Override
  public void customizeComponent(UneditableSpinner theUneditableSpinner) {
    // Throws ClassCastException if the spinner's editor is not a JSpinner.DefaultEditor.
    JSpinner.DefaultEditor theEditor = (JSpinner.DefaultEditor)theUneditableSpinner.getEditor();
    JTextField theTextField = theEditor.getTextField();
    Dimension theTextFieldSize = theTextField.getPreferredSize();

    // Centered flow layout with gaps reduced to 2x3.
    theEditor.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 3));

    // Shorter and less wide.
    theTextFieldSize.height -= 4;
    // For example, a preferred size of 40x20 becomes 36x16. Once set, that size is what the field
    // reports as preferred, instead of being recomputed from its text.
    theTextFieldSize.width -= 4;
    theTextField.setPreferredSize(theTextFieldSize);
  }

  /**
   ************************************************************************
   * Gets a string that contains the name of the implementer.
   * <p>
   * @return A string that contains the name of the implementer.
   *
   ************************************************************************/
  @Override
  public String getName() {
    // Always reports this name, whichever Metal theme is active; isUsingOceanTheme detects the
    // theme separately.
    return "Steel";
  }

  /**
   * Detects the theme by checking whether the class name of the InternalFrame.closeIcon installed
   * in UIManager contains "Ocean". A missing icon counts as not Ocean, and the answer reflects the
   * defaults at the moment of the call.
   */
  public static boolean isUsingOceanTheme() {
    Icon theIcon = UIManager.getIcon("InternalFrame.closeIcon");
    boolean isOcean;
    if (theIcon == null) {
      isOcean = false;
    } else {
      isOcean = (theIcon.getClass().getName().indexOf("Ocean") >= 0);
    }
    return isOcean;
  }

  @Override
  public void paintButtonDownArrow(Graphics theGraphics, AbstractButton theButton) {
    Color theColor = theButton.isEnabled() ? Color.BLACK : CONTROL_SHADOW_COLOR;
    int theArrowHeight = computeArrowHeight(theButton.getWidth(), theButton.getHeight());
    ArrowDrawer.drawBasicDownArrow(theGraphics, theButton, theColor, theArrowHeight);
  }

  @Override
  public void paintButtonDownArrow(Graphics theGraphics, AbstractButton theButton, int theArrowHeight, int theArrowX,
      int theArrowY) {
    Color theColor = theButton.isEnabled() ? Color.BLACK : CONTROL_SHADOW_COLOR;
    // A height below 2, such as 0 or a negative value, means that the caller wants the height
    // derived from the button size. The given x and y are still used as they are.
    if (theArrowHeight < MINIMUM_ARROW_HEIGHT) {
      theArrowHeight = computeArrowHeight(theButton.getWidth(), theButton.getHeight());
    }
    ArrowDrawer.drawBasicDownArrow(theGraphics, theColor, theArrowHeight, theArrowX, theArrowY);
  }

  @Override
  public void paintButtonLeftArrow(Graphics theGraphics, AbstractButton theButton) {
    Color theColor = theButton.isEnabled() ? Color.BLACK : CONTROL_SHADOW_COLOR;
    int theArrowHeight = computeArrowHeight(theButton.getWidth(), theButton.getHeight());
    ArrowDrawer.drawBasicLeftArrow(theGraphics, theButton, theColor, theArrowHeight);
  }

  @Override
  public void paintButtonRightArrow(Graphics theGraphics, AbstractButton theButton) {
    Color theColor = theButton.isEnabled() ? Color.BLACK : CONTROL_SHADOW_COLOR;
    int theArrowHeight = computeArrowHeight(theButton.getWidth(), theButton.getHeight());
    ArrowDrawer.drawBasicRightArrow(theGraphics, theButton, theColor, theArrowHeight);
  }

  @Override
  public void paintButtonUpArrow(Graphics theGraphics, AbstractButton theButton) {
    Color theColor = theButton.isEnabled() ? Color.BLACK : CONTROL_SHADOW_COLOR;
    int theArrowHeight = 0;

    // Subtracts 4 from each dimension before dividing by 3, with integer division. For a 20x14
    // button that gives min(16/3, 10/3) = min(5, 3) = 3. For a 6x6 button, 2/3 = 0 is raised to 2.
    theArrowHeight = Math.min((theButton.getHeight() - 4) / 3, (theButton.getWidth() - 4) / 3);
    if (theArrowHeight < MINIMUM_ARROW_HEIGHT) {
      theArrowHeight = MINIMUM_ARROW_HEIGHT;
    }

    ArrowDrawer.drawBasicUpArrow(theGraphics, theButton, theColor, theArrowHeight);
  }

  @Override
  public void paintComboButtonArrow(Graphics theGraphics, AbstractButton theButton) {
    Color theColor = theButton.isEnabled() ? Color.BLACK : CONTROL_SHADOW_COLOR;
    // The combo arrow always uses a fixed height of 5, whatever the button size.
    ArrowDrawer.drawBasicDownArrow(theGraphics, theButton, theColor, 5);
  }

  @Override
  public void paintFocusRectangle(Graphics theGraphics, AbstractArrowButton theArrowButton) {
    // Offsets are 3 top, 2 left, 4 bottom and 4 right, measured inside the button's own bounds.
    paintFocusRectangle(theGraphics, theArrowButton, 3, 2, 4, 4);
  }

  @Override
  public void paintFocusRectangle(Graphics theGraphics, AbstractComboPopupPanel thePopupPanel) {
    // Throws ClassCastException if the popup button is not an AbstractArrowButton. The rectangle
    // is computed from the button's size, so the graphics must first be moved to the button's
    // position within the panel.
    AbstractArrowButton thePopupButton = (AbstractArrowButton)thePopupPanel.getPopupButton();

    // To simplify the drawing lets change the coordinate system to the
    // location of the popup button. We use the form :
    // translate(+x) ... translate(-x)
    int theButtonX = thePopupButton.getX();
    int theButtoY = thePopupButton.getY();
    theGraphics.translate(theButtonX, theButtoY);

    paintFocusRectangle(theGraphics, thePopupButton, 2, 0, 3, 3);

    // Restore the coordinate system to its initial state
    // translation.
    theGraphics.translate(-theButtonX, -theButtoY);
  }

  @Override
  public void paintFocusRectangle(Graphics theGraphics, JComponent theComponent, int theTopOffset, int theLeftOffset,
      int theBottomOffset, int theRightOffset) {
    theGraphics.setColor(FOCUS_COLOR);
    // Uses the component's full size minus the offsets. For example, 30x20 with top 3, left 2,
    // bottom 4 and right 4 gives drawRect(2, 3, 24, 13). drawRect covers width+1 pixels, so the
    // right edge lands on x 26 and the bottom edge on y 16.
    theGraphics.drawRect(theLeftOffset, theTopOffset, theComponent.getWidth() - (theLeftOffset + theRightOffset),
        theComponent.getHeight() - (theTopOffset + theBottomOffset));
  }

  /**
   ************************************************************************
   * Paints the focus rectangle associated to the given UneditableSpinner
   * object.
   * <p>
   * @param theGraphics the graphics to be used for the painting.
   * @param theSpinner the UneditableSpinner object whose the focus
   *          rectangle to paint.
   *
   ************************************************************************/
  @Override
  public void paintFocusRectangle(Graphics theGraphics, UneditableSpinner theSpinner) {
    JComponent theEditor = theSpinner.getEditor();

    // The right offset is the spinner width minus the editor width, so the right edge lands at x
    // equal to the editor width. For example, a 60-wide spinner with a 45-wide editor gives
    // drawRect(3, 3, 42, height - 7), which ends at x 45.
    paintFocusRectangle(theGraphics, theSpinner, 3, 3, 4, theSpinner.getWidth() - theEditor.getWidth());
  }

  /**
   ************************************************************************
   * Does nothing for the METAL Look and Feel.
   * <p>
   * @param theGraphics the graphics to be used for the painting.
   * @param thePopupPanel the AbstractComboPopupPanel object to be
   *          painted.
   *
   ************************************************************************/
  @Override
  public void prepareToPaint(Graphics theGraphics, AbstractComboPopupPanel thePopupPanel) {

  }

  /**
   ************************************************************************
   * Does nothing for the METAL Look and Feel.
   * <p>
   * @param theGraphics the graphics to be used for the painting.
   * @param theSpinner the UneditableSpinner object to be painted.
   *
   ************************************************************************/
  @Override
  public void prepareToPaint(Graphics theGraphics, UneditableSpinner theSpinner) {

  }

  /**
   ************************************************************************
   * Prepares the specified JTree instance for drawing under the METAL
   * Look and Feel. It replaces the current provided tree icons with
   * finer grain versions.
   * <p>
   * @param theTree The JTree instance to prepare for printing.
   *
   ************************************************************************/
  @Override
  public void prepareToPrint(JTree theTree) {
    DefaultTreeCellRenderer theDefaultCellRenderer = null;
    TreeCellRenderer theCellRenderer = theTree.getCellRenderer();
    // Throws ClassCastException if the tree's UI is not a BasicTreeUI.
    BasicTreeUI theTreeUi = (BasicTreeUI)theTree.getUI();
    Icon theFolderIcon = null;
    Icon theOpenIcon = null;
    Icon theClosedIcon = null;
    Icon theLeafIcon = null;
    Icon theTreeIcon = null;
    boolean isToReplaceRenderer = false;

    // With the Ocean theme, neither the tree UI icons nor the tree
    // renderer are replaced.
    if (isUsingOceanTheme()) {
      return;
    }

    theTreeIcon = theTreeUi.getExpandedIcon();
    // Compares the exact class rather than using instanceof, so only the stock Metal icon is
    // replaced; subclasses and custom icons are kept. A second call finds TreeNodeExpandedIcon
    // here and leaves it alone.
    if ((theTreeIcon != null) && (theTreeIcon.getClass() == MetalIconFactory.TreeControlIcon.class)) {
      theTreeUi.setExpandedIcon(new TreeNodeExpandedIcon());
    }

    theTreeIcon = theTreeUi.getCollapsedIcon();
    if ((theTreeIcon != null) && (theTreeIcon.getClass() == MetalIconFactory.TreeControlIcon.class)) {
      theTreeUi.setCollapsedIcon(new TreeNodeCollapsedIcon());
    }

    // The tree renderer may not be a default one.
    if (theCellRenderer instanceof DefaultTreeCellRenderer) {
      theDefaultCellRenderer = (DefaultTreeCellRenderer)theCellRenderer;

      // Use only one instance of the folder icon.
      theFolderIcon = new TreeFolderIcon();

      // Instantiate the replacement icons only if necessary.
      theTreeIcon = theDefaultCellRenderer.getLeafIcon();
      // Any icon not matched here stays null when it is passed to the wrapper.
      if ((theTreeIcon != null) && (theTreeIcon.getClass() == MetalIconFactory.TreeLeafIcon.class)) {
        theLeafIcon = new TreeLeafIcon();
        isToReplaceRenderer = true;
      }

      theTreeIcon = theDefaultCellRenderer.getOpenIcon();
      if ((theTreeIcon != null) && (theTreeIcon.getClass() == MetalIconFactory.TreeFolderIcon.class)) {
        // The open and closed icons share the one TreeFolderIcon created above.
        theOpenIcon = theFolderIcon;
        isToReplaceRenderer = true;
      }

      theTreeIcon = theDefaultCellRenderer.getClosedIcon();
      if ((theTreeIcon != null) && (theTreeIcon.getClass() == MetalIconFactory.TreeFolderIcon.class)) {
        theClosedIcon = theFolderIcon;
        isToReplaceRenderer = true;
      }

      // Check if anything has been changed. If at least one of the icons has
      // to be replaced, wrap the renderer.
      if (isToReplaceRenderer) {
        // The original renderer is wrapped, not modified, and the wrapper is only installed when
        // at least one renderer icon matched.
        theTree.setCellRenderer(new ReplaceIconsTreeCellRendererWrapper(theDefaultCellRenderer, theLeafIcon, theOpenIcon,
            theClosedIcon));
      }
    }
  }

  /**
   * Takes a third of the smaller dimension after subtracting 4, truncated, and raises it to at
   * least MINIMUM_ARROW_HEIGHT. For example, 16x22 gives (16-4)/3 = 4, while 8x8 gives 4/3 = 1,
   * which becomes 2.
   */
  protected int computeArrowHeight(int theAvailableWidth, int theAvailableHeight) {
    int theArrowHeight = 0;

    theArrowHeight = (Math.min(theAvailableWidth, theAvailableHeight) - 4) / 3;
    if (theArrowHeight < MINIMUM_ARROW_HEIGHT) {
      theArrowHeight = MINIMUM_ARROW_HEIGHT;
    }

    return theArrowHeight;
  }
}
