package priritec.gui.plaf;

import com.sun.java.swing.plaf.windows.WindowsComboBoxUI;
import com.sun.java.swing.plaf.windows.WindowsTreeUI;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicTreeUI;

import priritec.gui.component.button.AbstractArrowButton;
import priritec.gui.component.popup.AbstractComboPopupPanel;
import priritec.system.constant.SystemConstant;

/**
 * Extends the <code>PlafPainter</code> class to provide Windows specific
 * look and feel information to the JPDF Report library.
 * <br><br>
 * @see PlafPainter
 */
public class WindowsPlafPainter extends PlafPainter {

   // -----------------------------------------------------------------------
   // INNER CLASS: PlafComboBoxUI
   // -----------------------------------------------------------------------  
   /**
    * This class is necessary because combo UI is not directly specified in
    * the same manner as the other components.
    */
   private static class PlafComboBoxUI extends WindowsComboBoxUI {
      
      /**
       * Creates a new combo UI class.
       */
      private PlafComboBoxUI() {
         // Installing on a throwaway combo box sets up the UI state that createArrowButton relies
         // on, so this single shared instance can build buttons without a real combo.
         installUI(new JComboBox());
      }
      
      /**
       * Builds the arrow button used by the Windows combo box.
       * @return the button component to use
       */
      protected JButton buildButton() {
         // Exposes the protected createArrowButton so the painter can get a fresh look-and-feel
         // button each time.
         return createArrowButton();
      }
   }
   
   // -----------------------------------------------------------------------
   // INNER CLASS: PrintWindowsTreeUI
   // ----------------------------------------------------------------------- 
   /**
    * Provides a tree UI for windows that will work when printed. This class
    * draws dashed lines where the solid/dotted lines are supposed to be drawn
    * when not printing.
    */
   public static class PrintWindowsTreeUI extends WindowsTreeUI {
      
      /**
       * Dash pattern {1, 1} with phase 0 gives alternating one-pixel dashes and gaps, drawn as
       * plain vector strokes so they survive printing.
       */
      private final BasicStroke DASH_STROKE = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] {1, 1}, 0);
      
      /**
       * The create UI.
       * @param theComponent the component
       * @return ui
       */
      public static ComponentUI createUI(JComponent theComponent) {
         return new PrintWindowsTreeUI(); 
      }      
      
      /**
       * Paints a dotted horizontal line.  Overridden here to paint a dash line
       * instead.
       * @param theGraphics current painting object              
       * @param theY vertical position to paint           
       * @param theX1 left x position to begin paintng        
       * @param theX2 right   x position to end painting                    
       */
      protected void drawDashedHorizontalLine(Graphics theGraphics, int theY, int theX1, int theX2) {
         Graphics2D the2DGraphics = (Graphics2D) theGraphics;
         Stroke theOriginalStroke = the2DGraphics.getStroke();
         // The stroke is swapped only for this one line and the original is put back right after,
         // so later painting on the shared Graphics keeps its own stroke.
         the2DGraphics.setStroke(DASH_STROKE);
         the2DGraphics.drawLine(theX1, theY, theX2, theY);
         the2DGraphics.setStroke(theOriginalStroke);         
      }
      
      /**
       * Paints a dotted vertical line.  Overridden here to paint a dash line
       * instead.
       * @param theGraphics current painting object              
       * @param theX horizontal position to paint           
       * @param theY1 top y position to begin painting        
       * @param theY2 bottom    y position to end painting
       */
      protected void drawDashedVerticalLine(Graphics theGraphics, int theX, int theY1, int theY2) {
         Graphics2D the2DGraphics = (Graphics2D) theGraphics;
         Stroke theOriginalStroke = the2DGraphics.getStroke();
         // Same save, set and restore order as the horizontal line; the cast assumes a Graphics2D
         // context.
         the2DGraphics.setStroke(DASH_STROKE);
         the2DGraphics.drawLine(theX, theY1, theX, theY2);
         the2DGraphics.setStroke(theOriginalStroke);  
      }
   }
   
   // ---------------------------------------------------------
   // MEMBERS
   // ---------------------------------------------------------
   private static final PlafComboBoxUI COMBO_BOX_UI = new PlafComboBoxUI();
   private static final int MINIMUM_ARROW_HEIGHT = 2;
   private static final boolean WINDOWS_LOOK_AND_FEEL;
   
   static {
      // The look and feel is detected once, at class load, from the label UI class name, so
      // switching look and feel later does not update this flag.
      String theLabelUiClassName = new JLabel().getUI().getClass().getName();
      WINDOWS_LOOK_AND_FEEL = theLabelUiClassName.indexOf("Windows") >= 0;
   }
   
   // ---------------------------------------------------------
   // CONSTRUCTOR
   // ---------------------------------------------------------  
   protected WindowsPlafPainter() {
   }
   
   // ---------------------------------------------------------
   // PUBLIC METHODS
   // --------------------------------------------------------- 
   
   /**
    * Returns a combo popup button specific to the Plaf supported by this
    * class and the current Plaf Version.
    * @return button      
    */
   @Override
   public JButton buildComboPopupButton() {
      return COMBO_BOX_UI.buildButton();
   }

   /**
    * Sets the border drawn for the arrow button when it is armed.
    * @param theArrowButton to customize
    */
   @Override
   public void customizeComponent(AbstractArrowButton theArrowButton) {
      // The armed border is drawn when the button is pressed.
      Border theArmedBorder = BorderFactory.createLineBorder(CONTROL_SHADOW_COLOR);
      // The armed border uses the shadow color as a one-pixel line border.
      theArrowButton.setArmedBorder(theArmedBorder);
      
   }
   
   /**
    * Hides the divider and makes the selected value component opaque.
    * @param thePopupPanel to customize
    */
   @Override
   public void customizeComponent(AbstractComboPopupPanel thePopupPanel) {

      // The first component of the selected value panel paints its own background.
      ((JComponent) thePopupPanel.getSelectedValuePanel().getComponent(0)).setOpaque(true);

      // The divider is hidden completely.
      thePopupPanel.getDivider().setVisible(false);      
   }
   
   /**
    * @return name of the Windows L&F
    */
   @Override
   public String getName() {
      return "Windows";
   }

   /**
    * @return true if the Windows L&F is being used and the combo
    *         box uses its new XP style
    */
   public static boolean isUsingXpStyle() {

      String theClassName = null;

      // The combo button class is only checked when the Windows look and feel was found at load
      // time.
      if (!WINDOWS_LOOK_AND_FEEL) {
         return false;
      }

      // Each call builds a new arrow button just to read its class name; the style counts as XP
      // only when that name contains "XP".
      theClassName = COMBO_BOX_UI.buildButton().getClass().getName();

      if (theClassName.indexOf("XP") >= 0) {
         return true;
      } else {
         return false;
      }

   }

   /**
    * Paints the appropriate down arrow and centers it within the button. 
    * @param theGraphics graphics context             
    * @param theButton to whose center the arrow is drawn
    */      
   @Override
   public void paintButtonDownArrow(Graphics theGraphics, AbstractButton theButton) {

      int theButtonWidth  = theButton.getWidth();
      int theButtonHeight = theButton.getHeight();
      int theArrowHeight = computeArrowHeight(theButtonWidth, theButtonHeight);

      int theArrowX = 0;
      int theArrowY = 0;

      // The square arrow box is centred on both axes; for a 20x16 button with height 4, the offset
      // is (8, 6).
      theArrowX = (theButtonWidth - theArrowHeight) / 2;
      theArrowY = (theButtonHeight - theArrowHeight) / 2;

      // Every translate is undone after drawing so the caller's Graphics origin is left unchanged.
      theGraphics.translate(theArrowX, theArrowY);
      drawButtonDownArrow(theGraphics, theButton, theArrowHeight);
      theGraphics.translate(-theArrowX, -theArrowY);

   }
   
   /**
    * Paints the appropriate small down arrow at the requested location.
    * @param theGraphics graphics context             
    * @param theButton to whose center the arrow is drawn
    * @param theArrowHeight is the height that the arrow will be when drawn
    * @param theArrowX is the x location where the arrow starts to be drawn
    * @param theArrowY is the y location where the arrow starts to be drawn    
    */      
   @Override
   public void paintButtonDownArrow(Graphics theGraphics, AbstractButton theButton, int theArrowHeight, int theArrowX, int theArrowY) {

      // Check if it should be computed.
      if (theArrowHeight < MINIMUM_ARROW_HEIGHT) {
         theArrowHeight = computeArrowHeight(theButton.getWidth(), theButton.getHeight());
      }

      theGraphics.translate(theArrowX, theArrowY);
      drawButtonDownArrow(theGraphics, theButton, theArrowHeight);
      theGraphics.translate(-theArrowX, -theArrowY);

   }
   
   /**
    * Paints the appropriate left arrow and centers it within the button. 
    * @param theGraphics graphics context             
    * @param theButton to whose center the arrow is drawn
    */   
   @Override
   public void paintButtonLeftArrow(Graphics theGraphics, AbstractButton theButton) {
     
      int theButtonWidth  = theButton.getWidth();
      int theButtonHeight = theButton.getHeight();
      int theArrowHeight = computeArrowHeight(theButtonWidth, theButtonHeight);

      int theArrowX = 0;
      int theArrowY = 0;     
      
      // Left arrows start at the button's horizontal middle and one pixel above the vertical
      // middle, rather than centring the arrow box.
      theArrowX = theButtonWidth / 2;
      theArrowY = (theButtonHeight / 2) - 1;

      theGraphics.translate(theArrowX, theArrowY);
      drawButtonLeftArrow(theGraphics, theButton, theArrowHeight);
      theGraphics.translate(-theArrowX, -theArrowY);
      
   }
   
   /**
    * Paints the appropriate right arrow and centers it within the button. 
    * @param theGraphics graphics context             
    * @param theButton to whose center the arrow is drawn
    */   
   @Override
   public void paintButtonRightArrow(Graphics theGraphics, AbstractButton theButton) {
     
      int theButtonWidth  = theButton.getWidth();
      int theButtonHeight = theButton.getHeight();      
      int theArrowHeight = computeArrowHeight(theButtonWidth, theButtonHeight);

      int theArrowX = 0;
      int theArrowY = 0;     
      
      // The right arrow is centred horizontally by its height but anchored one pixel above the
      // vertical middle.
      theArrowX = (theButtonWidth - theArrowHeight) / 2;
      theArrowY = (theButtonHeight / 2) - 1;

      theGraphics.translate(theArrowX, theArrowY);
      drawButtonRightArrow(theGraphics, theButton, theArrowHeight);
      theGraphics.translate(-theArrowX, -theArrowY);
      
   }
   
   /**
    * Paints the appropriate up arrow and centers it within the button. 
    * @param theGraphics graphics context             
    * @param theButton to whose center the arrow is drawn
    */   
   @Override
   public void paintButtonUpArrow(Graphics theGraphics, AbstractButton theButton) {
     
      int theButtonWidth  = theButton.getWidth();
      int theButtonHeight = theButton.getHeight(); 
      int theArrowHeight = computeArrowHeight(theButtonWidth, theButtonHeight);

      int theArrowX = 0;
      int theArrowY = 0;     
      
      theArrowX = (theButtonWidth - theArrowHeight) / 2;
      // The up arrow starts at the vertical middle with no one-pixel lift, unlike the left and
      // right arrows.
      theArrowY = (theButtonHeight / 2);

      theGraphics.translate(theArrowX, theArrowY);
      drawButtonUpArrow(theGraphics, theButton, theArrowHeight);
      theGraphics.translate(-theArrowX, -theArrowY);
      
   }   

   /**
    * Paints a focus rectangle with pixels left over around the edges. 
    * @param theGraphics graphics context             
    * @param theArrowButton the button on which the focus rectangle is painted
    */      
   @Override
   public void paintFocusRectangle(Graphics theGraphics, AbstractArrowButton theArrowButton) {
      // left over: top / left         = 2
      // left over: bottom / right     = 3
      paintFocusRectangle(theGraphics, theArrowButton, 2, 2, 3, 3);
   }

   /**
    * @see PlafPainter for a description of parameters.
    */      
   @Override
   public void paintFocusRectangle(Graphics theGraphics, JComponent theComponent, int theTopOffset, int theLeftOffset, int theBottomOffset, int theRightOffset) {
      theGraphics.setColor(FOCUS_COLOR);
      // Width and height are the component size minus both offsets; an arrow button 20 wide with
      // offsets 2 and 3 gets a 15-pixel-wide rectangle.
      BasicGraphicsUtils.drawDashedRect(theGraphics, theLeftOffset, theTopOffset, theComponent.getWidth() - (theLeftOffset + theRightOffset), theComponent.getHeight() - (theTopOffset + theBottomOffset));
   }
   
   /**
    * Makes any desired adjustments to the JTree before it is printed such as
    * replacing the plain Windows tree UI with one that draws dashed lines.
    * @param theTree to prepare
    */
   @Override
   public void prepareToPrint(JTree theTree) {
      
      // The vital information
      BasicTreeUI theOriginalTreeUi = (BasicTreeUI) theTree.getUI();
      BasicTreeUI theNewTreeUi = theOriginalTreeUi;
      int theRowHeight = 0;

      // Check the UI to see if we must install a custom one
      if (!SystemConstant.RUNNING_VM_1_4 && theOriginalTreeUi.getClass() == WindowsTreeUI.class) {
         PrintWindowsTreeUI theTreeUi = new PrintWindowsTreeUI();
         
         // Must preserve the row height across the UI change.
         theRowHeight = theTree.getRowHeight();

         // Installing a new UI resets the row height, which is why it is read beforehand and
         // written back afterwards; setting it before setUI would be lost.
         theTree.setUI(theTreeUi);

         theTree.setRowHeight(theRowHeight);                  
      }
      
   }
   
   // ---------------------------------------------------------
   // PRIVATE METHODS
   // ---------------------------------------------------------
   /**
    * Computes the arrow height. 
    * @param theAvailableWidth in the parent button           
    * @param theAvailableHeight in the parent button
    * @return arrow height       
    */      
   private int computeArrowHeight(int theAvailableWidth, int theAvailableHeight) {
      int theArrowHeight = 0;
      
      // Four pixels are taken off the smaller side for the border and a third of the rest is used;
      // for a 16x20 button, (16 - 4) / 3 = 4. Integer division rounds down.
      theArrowHeight = (Math.min(theAvailableWidth, theAvailableHeight) - 4) / 3;
      // Small or empty buttons give 0 or negative values, so the height never drops below
      // MINIMUM_ARROW_HEIGHT.
      if (theArrowHeight < MINIMUM_ARROW_HEIGHT) {
         theArrowHeight = MINIMUM_ARROW_HEIGHT;
      }
      
      return theArrowHeight;
   }

   /**
    * Handles the disabled, etc. states for a down arrow
    * button. 
    * @param theGraphics graphics context             
    * @param theButton to whose center the arrow is drawn
    * @param theArrowHeight is the height that the arrow will be when drawn      
    */      
   private void drawButtonDownArrow(Graphics theGraphics, AbstractButton theButton, int theArrowHeight) {
      
      // Clicking the button makes it look selected.
      if ( theButton.getModel().isArmed() ) {
         theGraphics.translate(1, 1);
      }
      
      if ( theButton.isEnabled() ) {
         ArrowDrawer.drawDownTriangle(theGraphics, CONTROL_DARK_SHADOW_COLOR, theArrowHeight);
      }
      else {
         // The inner translate pair returns to the pressed or unpressed origin before the shadow
         // copy is drawn.
         theGraphics.translate(1, 1);
         ArrowDrawer.drawDownTriangle(theGraphics, CONTROL_LIGHT_HIGHLIGHT_COLOR, theArrowHeight);
         theGraphics.translate(-1,-1);   
         ArrowDrawer.drawDownTriangle(theGraphics, CONTROL_SHADOW_COLOR, theArrowHeight);
      }

      // Undo the pressed offset.
      if ( theButton.getModel().isArmed() ) {
         theGraphics.translate(-1,-1);
      }
      
   }
   
   /**
    * Handles the disabled, etc. states for a left arrow
    * button. 
    * @param theGraphics graphics context             
    * @param theButton to whose center the arrow is drawn
    * @param theArrowHeight is the height that the arrow will be when drawn      
    */        
   private void drawButtonLeftArrow(Graphics theGraphics, AbstractButton theButton, int theArrowHeight) {
      
      // Clicking the button makes it look selected.
      if ( theButton.getModel().isArmed() ) {
         theGraphics.translate(1, 1);
      }
      
      if ( theButton.isEnabled() ) {
         ArrowDrawer.drawLeftTriangle(theGraphics, CONTROL_DARK_SHADOW_COLOR, theArrowHeight);
      }
      else {
         theGraphics.translate(1, 1);
         ArrowDrawer.drawLeftTriangle(theGraphics, CONTROL_LIGHT_HIGHLIGHT_COLOR, theArrowHeight);
         theGraphics.translate(-1,-1);   
         ArrowDrawer.drawLeftTriangle(theGraphics, CONTROL_SHADOW_COLOR, theArrowHeight);
      }

      // Undo the pressed offset.
      if ( theButton.getModel().isArmed() ) {
         theGraphics.translate(-1,-1);
      }
      
   }
   
   /**
    * Handles the disabled, etc. states for a right arrow
    * button. 
    * @param theGraphics graphics context             
    * @param theButton to whose center the arrow is drawn
    * @param theArrowHeight is the height that the arrow will be when drawn      
    */       
   private void drawButtonRightArrow(Graphics theGraphics, AbstractButton theButton, int theArrowHeight) {
      
      // Clicking the button makes it look selected.
      if ( theButton.getModel().isArmed() ) {
         theGraphics.translate(1, 1);
      }
      
      if ( theButton.isEnabled() ) {
         ArrowDrawer.drawRightTriangle(theGraphics, CONTROL_DARK_SHADOW_COLOR, theArrowHeight);
      }
      else {
         theGraphics.translate(1, 1);
         ArrowDrawer.drawRightTriangle(theGraphics, CONTROL_LIGHT_HIGHLIGHT_COLOR, theArrowHeight);
         theGraphics.translate(-1,-1);   
         ArrowDrawer.drawRightTriangle(theGraphics, CONTROL_SHADOW_COLOR, theArrowHeight);
      }

      // Undo the pressed offset.
      if ( theButton.getModel().isArmed() ) {
         theGraphics.translate(-1,-1);
      }     
      
   } 
   
   /**
    * Handles the disabled, etc. states for an up arrow
    * button. 
    * @param theGraphics graphics context             
    * @param theButton to whose center the arrow is drawn
    * @param theArrowHeight is the height that the arrow will be when drawn      
    */       
   private void drawButtonUpArrow(Graphics theGraphics, AbstractButton theButton, int theArrowHeight) {
      
      // Clicking the button makes it look selected.
      if ( theButton.getModel().isArmed() ) {
         theGraphics.translate(1, 1);
      }
      
      if ( theButton.isEnabled() ) {
         ArrowDrawer.drawUpTriangle(theGraphics, CONTROL_DARK_SHADOW_COLOR, theArrowHeight);
      }
      else {
         theGraphics.translate(1, 1);
         ArrowDrawer.drawUpTriangle(theGraphics, CONTROL_LIGHT_HIGHLIGHT_COLOR, theArrowHeight);
         theGraphics.translate(-1,-1);   
         ArrowDrawer.drawUpTriangle(theGraphics, CONTROL_SHADOW_COLOR, theArrowHeight);
      }

      // Undo the pressed offset.
      if ( theButton.getModel().isArmed() ) {
         theGraphics.translate(-1,-1);
      }     
      
   } 


}
