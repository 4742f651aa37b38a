package jpdf.report.form;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * This Class is a Panel containing two horizontal Lines.
 * Use it as a separator on a Form.
 *
 */
public class DoubleDividerPanel extends FormPanel
{
   /**
    * Strokes are fixed at construction; only the line colours can change later.
    */
   private final BasicStroke STROKE_1;
   private final BasicStroke STROKE_2;
   private final int         GAP_WIDTH;
   private final int         MARGIN_WIDTH;

   private Color firstLineColor = Color.BLACK;
   private Color secondLineColor = Color.BLACK;

   /**
    * Instantiate this Class with 1 pixel wide Lines,
    * 2 Pixels separating them and no margin.
    */
   public DoubleDividerPanel()
   {
      // Defaults are one-pixel first and second lines, a 2-pixel gap and no margin.
      this(1, 1, 2, 0);
   }
 
   /**
    * Instantiate this Class with the specified widths and
    * separation between horizontal Lines, and the specified
    * left and right margin. The Panel's Layout Manager is a FlowLayout.
    */
   public DoubleDividerPanel(float firstLineThickness,
                             float secondLineThickness,
                             int   widthBetweenLines,
                             int   theMarginWidth)
   {
      // The FlowLayout only matters if children are added; the lines are painted directly.
      super(new FlowLayout());

      STROKE_1     = new BasicStroke( firstLineThickness, 
                                     BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
      STROKE_2     = new BasicStroke( secondLineThickness, 
                                     BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);

      this.GAP_WIDTH    = widthBetweenLines;
      this.MARGIN_WIDTH = theMarginWidth;
   }

   /**
    * Get the Color of the Divider's First Line.
    *
    * @return The Color of the Divider's First Line.
    */
   public Color getFirstLineColor()
   {
      return firstLineColor;
   }

   /**
    * Get the Color of the Divider's Second Line.
    *
    * @return The Color of the Divider's Second Line.
    */
   public Color getSecondLineColor()
   {
      return secondLineColor;
   }

   /**
    * Paint the two horizontal lines onto this Object.
    *
    * @param theGraphics  the <code>Graphics</code> object to paint with
    */
   public void paint(Graphics theGraphics)
   {
      Graphics2D the2DGraphics = (Graphics2D) theGraphics;
      // Lines span the width less a margin on each side; width 100 and margin 5 draw from x=5 to
      // x=95. A margin over half the width gives a negative span and the line runs backwards.
      int theWidth = getWidth() - (2 * MARGIN_WIDTH);
      // The first line sits at y=1 regardless of stroke thickness, so a thick first stroke is
      // clipped at the top edge.
      int theYLocation = 1;

      // Painted first so the lines land on top of the panel's background, border and children.
      super.paint(theGraphics);

      the2DGraphics.setColor(getFirstLineColor());
      the2DGraphics.setStroke(STROKE_1);
      the2DGraphics.drawLine(MARGIN_WIDTH, theYLocation, MARGIN_WIDTH + theWidth, theYLocation);
        
      // The gap is measured centre to centre; thick strokes larger than the gap overlap.
      theYLocation += GAP_WIDTH;
        
      the2DGraphics.setColor(getSecondLineColor());
      the2DGraphics.setStroke(STROKE_2);
      the2DGraphics.drawLine(MARGIN_WIDTH, theYLocation, MARGIN_WIDTH + theWidth, theYLocation);
   
   }

   /**
    * Set the first line's Color to the specified
    * Color Object.
    *
    * @param theColor The first line's Color.
    */
   public void setFirstLineColor(Color theColor)
   {
      firstLineColor = theColor;
   }

   /**
    * Set the Second line's Color to the specified
    * Color Object.
    *
    * @param theColor The second line's Color.
    */
   public void setSecondLineColor(Color theColor)
   {
      secondLineColor = theColor;
   }
}
