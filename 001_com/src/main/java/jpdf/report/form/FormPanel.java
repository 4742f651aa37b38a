package jpdf.report.form;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.io.File;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

import jpdf.report.border.SideStrokeBorder;
import jpdf.report.form.text.HtmlFormEditorPane;

/**
 * This class is a JPanel, not Double Buffered, used as the
 * body Component of a Report Form Page.
 *
 */
public class FormPanel extends JPanel
{
   /**
    * Instantiate this Class; set its' Layout
    * Manager, but do not set its' Border. Do not make
    * it Double Buffered.
    *
    * @param theLayout The Layout Manage for this Form Panel.
    */
   public FormPanel( LayoutManager theLayout)
   {
      this(theLayout, null, null);
   }

   /**
    * Instantiate this Class; set its' Layout
    * Manager and Border. Do not make it Double Buffered.
    *
    * @param theLayout The Layout Manage for this Page Format.
    * @param theBorder The Border of this Panel.
    */
   public FormPanel(LayoutManager theLayout, Border theBorder)
   {
      this(theLayout, theBorder, null);
   }

   /**
    * Instantiate this Class; set its' Layout
    * Manager and Background Color, and make it
    * <code>Opaque</code> if the Color is not NULL.
    * Do not make it Double Buffered.
    *
    * @param theLayout The Layout Manager for this Page Format.
    * @param theBackgroundColor the Form Background Color.
    */
   public FormPanel(LayoutManager theLayout, Color theBackgroundColor)
   {
      this(theLayout, null, theBackgroundColor);
   }

   /**
    * Instantiate this Class; set its' Layout
    * Manager and Border. If the Background Color
    * is not NULL, set this Form Panel <code>Opaque</code>.
    * Do not make it Double Buffered.
    *
    * @param theLayout The Layout Manager for this Page Format.
    * @param theBorder The Border of this Panel.
    * @param theBackgroundColor The Form Background Color.
    */
   public FormPanel( LayoutManager theLayout, Border theBorder, Color theBackgroundColor)
   {
      // Turn Double Buffering OFF!

      super(theLayout, false);

      if (theBorder != null) setBorder(theBorder);

      // Without a colour the panel stays transparent so the page behind it shows through.
      if (theBackgroundColor != null)
      {
         setOpaque(true);
         setBackground(theBackgroundColor);
      }
      else setOpaque(false);
   }

   /**
    * Build a Dashed Stroke for the specified Stroke Thickness,
    * Dash Length and Gap Length.
    *
    * @param theStrokeThickness The thickness of the Stroke.
    * @param theDashLength The Length of the dashed lines.
    * @param theGapLength The Length of the blank spaces between the dashed lines.
    * @return the Dashed Stroke.
    */
   public static BasicStroke buildDashedStroke(float theStrokeThickness,
                                               float theDashLength,
                                               float theGapLength)
   {
      return (new BasicStroke(theStrokeThickness,
                              BasicStroke.CAP_BUTT,
                              BasicStroke.JOIN_ROUND,
                              10.0f,
                              new float []{ theDashLength, theGapLength},
                              0.0f));
   }

   /**
    * Build an HTML EditorPane from the specified Html File Name.
    * Set the specified Default Font.
    *
    * @param theFileName The name of the Html File to display in the Form's
    *                    EditorPane. It must be the complete path
    *                    to the Html File.
    * @param theBorder A Border for the EditorPane.
    * @param theDefaultFont The Default Font to use with the HTML code.
    * @return an HTML EditorPane containing the contents of the
    *         specified Html File Name.
    */
   public static HtmlFormEditorPane buildHtmlEditorPane(String theFileName,
                                             Border theBorder,
                                             Font theDefaultFont)
   {
      HtmlFormEditorPane theEditorPane = null;
      File               theFile       = new File(theFileName);

      theEditorPane = HtmlFormEditorPane.createInstance(theFile, theDefaultFont);

      // A null border is passed through and clears any border the pane had.
      theEditorPane.setBorder(theBorder);

      return theEditorPane;
   }

   /**
    * Build an HTML EditorPane from the specified Html URL.
    * Set the specified Default Font.
    *
    * @param theHtmlUrl The URL pointing to the Html File to display
    *                   in the Form's EditorPane.
    * @param theBorder A Border for the EditorPane.
    * @param theDefaultFont The Default Font to use with the HTML code.
    * @return an HTML EditorPane containing the contents of the
    *         specified Html URL.
    */
   public static HtmlFormEditorPane buildHtmlEditorPane(URL theHtmlUrl,
                                             Border theBorder,
                                             Font theDefaultFont)
   {
      HtmlFormEditorPane theEditorPane = null;

      theEditorPane = HtmlFormEditorPane.createInstance(theHtmlUrl,  theDefaultFont);

      theEditorPane.setBorder(theBorder);

      return theEditorPane;
   }

   /**
    * Build and return a Table Panel with the specified
    * Column Widths and Row Heights Arrays and Total
    * Table Width.
    *
    * @param theColSizes The Array defining the Widths
    *                    of each Column. One of the Column
    *                    Widths must be zero; the first such
    *                    Column is expanded to fill the balance
    *                    of the Total Width parameter.
    * @param theRowSizes The Array defining the Height
    *                    of each Row.
    * @param theTotalWidth The Total Width of the
    *                      Table Panel.
    * @return the Table Panel.
    */
   public static TablePanel buildTablePanel(int[] theColSizes,
                                            int[] theRowSizes,
                                            int theTotalWidth)
   {
      TablePanel theTablePanel = null;
      String     theMsg        = null;
      int        theColSizesSum;
      boolean    isZeroFound   = false;

      // Only the first zero column is filled; any further zero columns stay at zero width.
      for (int ii = 0; ii < theColSizes.length; ii++)
      {
         if (theColSizes[ii] != 0) continue;

         // The sum includes the zero column, which adds nothing; widths 50, 0, 30 with total 200
         // make the middle column 120.
         theColSizesSum = TablePanel.computeTotal(theColSizes);

         // The zero column must end up at least one pixel wide, so an equal sum is rejected.
         if (theColSizesSum >= theTotalWidth)
         {
            theMsg = "The sum of the column widths must be "
                     + "less than the specified total Width.";

            throw new IllegalArgumentException(theMsg);
         }

         // This writes into the caller's array, which keeps the computed width afterwards.
         theColSizes[ii] = theTotalWidth - theColSizesSum;

         isZeroFound = true;

         break;
      }

      if (!isZeroFound)
      {
         theMsg = "One of the column widths must be zero.";
            
         throw new IllegalArgumentException(theMsg);
      }

      theTablePanel = new TablePanel(theColSizes, theRowSizes);

      return theTablePanel;
   }

   /**
    * Build and return a Panel containing
    * a left and right label, enclosed by the specified Border,
    * separated horizontally by the specified gap width.
    *
    * @param theLeftComponent The Component displayed as the
    *                         left label.
    * @param theRightComponent The Component displayed as the
    *                          right label.
    * @param theBorder The Border around the Form.
    * @param theGapBetween The horizontal space between the two labels.
    * @return A two-column labels Panel.
    */
   public static FormPanel buildTwoColumnDisplayPanel(JComponent theLeftComponent,
                                                      JComponent theRightComponent,
                                                      Border theBorder, int theGapBetween)
   {
      // A single row of two equal cells; the vertical gap of 5 has no effect with only one row.
      FormPanel thePanel = new FormPanel(new GridLayout(1, 2, theGapBetween, 5), theBorder);

      thePanel.add(theLeftComponent);
      thePanel.add(theRightComponent);

      return  thePanel;
   }

   /**
    * Build and return a Panel containing
    * a left and right label, enclosed by the specified Border,
    * separated horizontally by the specified gap width.
    *
    * @param theLeftComponent The Component displayed as the
    *                         left label.
    * @param theRightComponent The Component displayed as the
    *                          right label.
    * @param theBorder The Border around the Form.
    * @param theBackgroundColor the Form Background Color.
    * @param theGapBetween The horizontal space between the two labels.
    * @return A two-column labels Panel.
    */
   public static FormPanel buildTwoColumnDisplayPanel(JComponent theLeftComponent,
                                                      JComponent theRightComponent,
                                                      Border theBorder,
                                                      Color theBackgroundColor,
                                                      int theGapBetween)
   {
      FormPanel thePanel = new FormPanel(new GridLayout(1, 2, theGapBetween, 5), theBorder,
                                         theBackgroundColor);

      thePanel.add(theLeftComponent);
      thePanel.add(theRightComponent);
      
      return  thePanel;
   }

   /**
    * Build and return a Side Stroke Border with the specified
    * Stroke and Color.
    *
    * @param theBorderStroke The Stroke of the Border.
    * @param theBorderColor The Color of the Border.
    * @return a Side Stroke Border with the specified
    *         Stroke and Color.
    */
   public static Border buildUnderlineBorder(BasicStroke theBorderStroke, Color theBorderColor)
   {
      return (new SideStrokeBorder(theBorderStroke, theBorderColor));
   }
}
