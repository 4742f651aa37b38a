package jpdf.report.decoration;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.SwingConstants;

/**
 * Holds the look of a report title; only the font is checked for null at construction, the setters
 * accept any value.
 */
public class TitleOptions implements Cloneable
{
   /**
    * Null background by default; callers treat null as "no background colour".
    */
   private Color backgroundColor       = null;
   private Color foregroundColor       = Color.BLACK;
   private Font  font                  = null;
   private int   topInset              = 0;
   private int   bottomInset           = 0;
   /**
    * Kept to LEFT, CENTER or RIGHT by setHorizontalAlignment; the field default is overwritten by
    * the constructor.
    */
   private int   horizontalAlignment   = SwingConstants.LEFT;

   /**
    * Instantiate a new TitleOptions object with the specified
    * Default properties. The Title is left aligned.
    *
    * @param theFont The Font of the Title.
    * @param theTopInset The number of pixels to inset
    *                          the top of the Title (ie. the space above the label).
    * @param theBottomInset The number of pixels to inset the Bottom
    *                       of the Title (ie. the space below the label).
    * @exception IllegalArgumentException if the Font Object is null.
    */
   public TitleOptions(Font theFont, int theTopInset, int theBottomInset)
   {
      this(theFont, theTopInset, theBottomInset, false);
   }

   /**
    * Instantiate a new TitleOptions object with the specified
    * Default properties.
    *
    * @param theFont The Font of the Title.
    * @param theTopInset The number of pixels to inset
    *                    the Top (ie. the space above the label).
    * @param theBottomInset The number of pixels to inset the Bottom
    *                       of the Title (ie. the space below the label).
    * @param isCentered Set TRUE to center the title text;
    *                   otherwise, FALSE.
    * @exception IllegalArgumentException if the Font Object is null.
    * @see #setCentered(boolean)
    */
   public TitleOptions(Font theFont, int theTopInset,
                       int theBottomInset, boolean isCentered)
   {
      // Checked here because setFontSize and callers dereference the font without a null test;
      // setFont does not repeat this check.
      if (theFont == null)
      {
         throw new IllegalArgumentException("The Font cannot be NULL." );
      }

      this.font        = theFont;
      this.topInset    = theTopInset;
      this.bottomInset = theBottomInset;

      // Goes through the validating setter, so only LEFT or CENTER can result from this
      // constructor.
      setCentered(isCentered);
   }

   /**
    * Build the Insets for this object. The depth of
    * the Top Inset corresponds to the top border of
    * the Title text box, while the depth of the Bottom
    * Inset corresponds to the bottom border of the title
    * text box.
    *
    * @return The Insets for this object.
    */
   public Insets buildInsets()
   {
      return buildInsets(getTopInset(), getBottomInset() );
   }

   /**
    * Build The Insets for a Title Panel with the
    * specified Top and Bottom Insets.
    *
    * @param theTopInset The number of pixels in the 
    *                    Top Inset of the Title Panel 
    *                    (ie. the space above the label).
    * @param theBottomInset The number of pixels in the Bottom Inset of 
    *                       the Title (ie. the space below the label).
    * @return The Insets for a Title Panel with
    *         the specified Insets.
    */
   public static Insets buildInsets(int theTopInset, int theBottomInset)
   {
      // Left inset is one pixel and right is zero; top 4 and bottom 2 give Insets(4, 1, 2, 0).
      return new Insets(theTopInset, 1, theBottomInset, 0);
   }

   /**
    * Create a copy of this object.
    *
    * @return a copy of this object.
    */
   public Object clone() throws CloneNotSupportedException
   {
      // A shallow copy: the clone shares the same Color and Font objects, which is harmless
      // because both are immutable.
      return super.clone();
   }

   /**
    * Get the Background Color used to render the Title Panel.
    * This color is returned as the reference to the Color Object
    * of this object.
    *
    * @return The Background Color of the Header/Footer Title panel.
    */
   public Color getBackgroundColor()
   {
      return backgroundColor;
   }

   /**
    * Get the number of pixels in the Bottom Inset of the Title,
    * corresponding to the Title's text label.
    *
    * @return The number of pixels in the Bottom Inset of the Title.
    * @see #getTopInset()
    * @see #setBottomInset(int theInset)
    */
   public int getBottomInset()
   {
      return bottomInset;
   }

   /**
    * Get the Font used to render the Title label
    * This Font is returned as the reference to the Font Object
    * of this object.
    *
    * @return The Font of the Header/Footer Title.
    */
   public Font getFont()
   {
      return font;
   }

   /**
    * Get the Foreground Color used to render the Title label.
    * This Color is returned as the reference to the Color Object
    * of this object.
    *
    * @return The Foreground Color of the Header/Footer Title.
    */
   public Color getForegroundColor()
   {
      return foregroundColor;
   }

   /**
    * Return the Horizontal Alignment of the Header/Footer Title label.
    *
    * @return The Horizontal Alignment of the Header/Footer Title label.
    *         The value is one of: SwingConstants.LEFT,
    *         SwingConstants.CENTER, or SwingConstants.RIGHT.
    */
   public int getHorizontalAlignment()
   {
      return horizontalAlignment;
   }

   /**
    * Get the number of pixels in the Top Inset of the Title,
    * corresponding to the Title's text label.
    *
    * @return The number of pixels in the Top Inset of the Title.
    * @see #setTopInset(int theInset)
    * @see #getBottomInset()
    */
   public int getTopInset()
   {
      return topInset;
   }

   /**
    * Set the Background Color used to render the Title Panel.
    * This color is set to the specified Color Object.
    *
    * @param theColor The Background Color of the Header/Footer Title panel.
    */
   public void setBackgroundColor(Color theColor)
   {
      backgroundColor = theColor;
   }

   /**
    * Set the number of pixels to inset the Bottom
    * of the Title (ie. the space below the label).
    *
    * @param theInset The number of pixels to inset the Bottom
    * @see #setTopInset(int)
    */
   public void setBottomInset(int theInset)
   {
      this.bottomInset = theInset;
   }

   /**
    * Set the Title to be centered or left aligned.
    *
    * @param isCentered Set TRUE to center the title text;
    *                   otherwise, FALSE.
    */
   public void setCentered(boolean isCentered)
   {
      setHorizontalAlignment(isCentered ? SwingConstants.CENTER
                                        : SwingConstants.LEFT);
   }

   /**
    * Set the Font used to render the Title label
    * to the specified Font Object.
    *
    * @param theFont The Font of the Header/Footer Title.
    */
   public void setFont(Font theFont)
   {
      this.font = theFont;
   }

   /**
    * Set the Font Size of this object to that specified.
    *
    * @param theSize The Font Size of the Header/Footer Title.
    */
   public void setFontSize(int theSize)
   {
      // Throws NullPointerException if setFont was given null. The int is cast to float points;
      // deriveFont(float) keeps the style and family.
      font = font.deriveFont((float) theSize);
   }

   /**
    * Set the Foreground Color used to render the Title label
    * to the specified Color Object.
    *
    * @param theColor The Foreground Color of the Header/Footer Title.
    */
   public void setForegroundColor(Color theColor)
   {
      this.foregroundColor = theColor;
   }

   /**
    * Specifiy the Horizontal Alignment of the Header/Footer Title label.
    *
    * @param theHorizontalAlignment The Horizontal Alignment of the Header/Footer
    *        Title label. The value must be one of: SwingConstants.LEFT,
    *        SwingConstants.CENTER, or SwingConstants.RIGHT
    * @exception IllegalArgumentException if the horizontal alignment is not
    *                                     a valid Swing Constant.
    */
   public void setHorizontalAlignment(int theHorizontalAlignment)
   {
      // Rejects LEADING, TRAILING and any other Swing constant, even though labels accept them.
      if (theHorizontalAlignment != SwingConstants.LEFT   &&
          theHorizontalAlignment != SwingConstants.CENTER &&
          theHorizontalAlignment != SwingConstants.RIGHT)
      {
         throw new IllegalArgumentException("The Horizontal Alignment " +
                                            "must be one of: SwingConstants.LEFT, " +
                                            "SwingConstants.CENTER, " +
                                            "or SwingConstants.RIGHT");
      }
      this.horizontalAlignment = theHorizontalAlignment;
   }

   /**
    * Set the number of pixels to inset the Top of the Title,
    * corresponding to the Title's text label.
    *
    * @param theInset The number of pixels to inset the Top of the Title.
    * @see #setBottomInset(int)
    */
   public void setTopInset(int theInset)
   {
      this.topInset = theInset;
   }
}
