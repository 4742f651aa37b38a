package jpdf.attribute;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

import javax.print.attribute.AttributeSet;

import jpdf.manage.PrintParameterHolder;

/**
 * Class identifying a page header that displays notes in a left,
 * centre and right cell, similar to an HTML table row.
 * <p>
 * Markers can be used in the notes to dynamically display different
 * attributes of a document when printing, such as the date and time.
 *
 * @see     PageNotesSyntax
 */
public class PageHeadNotes extends PageNotesSyntax
     implements PageHeaderAttribute {


  /**
   * The serialVersionUID for this class.
   */
  private static final long serialVersionUID = 120L;


  /**
   * Construct a PageHeadNotes instance to display text with the default
   * notes font and colour.
   *
   * @param  theLeftNote    The left text: similar to a left HTML table cell
   * @param  theCentreNote  The centre text: similar to a centre HTML table cell
   * @param  theRightNote   The right text: similar to a right HTML table cell
   * @see    PageNotesSyntax
   */
  public PageHeadNotes( String theLeftNote,
                        String theCentreNote,
                        String theRightNote ) {

    super( theLeftNote, theCentreNote, theRightNote );
  }


  /**
   * Construct a PageHeadNotes instance to display text with the default
   * notes font.
   *
   * @param  theLeftNote    The left text: similar to a left HTML table cell
   * @param  theCentreNote  The centre text: similar to a centre HTML table cell
   * @param  theRightNote   The right text: similar to a right HTML table cell
   * @param  theNotesColor  The colour of the notes
   * @see    PageNotesSyntax
   */
  public PageHeadNotes( String theLeftNote,
                        String theCentreNote,
                        String theRightNote,
                        Color theNotesColor ) {

    super( theLeftNote, theCentreNote, theRightNote, theNotesColor );
  }


  /**
   * Construct a PageHeadNotes instance to display black text in the
   * default notes font, derived to the specified font size.
   *
   * @param  theLeftNote    The left text: similar to a left HTML table cell
   * @param  theCentreNote  The centre text: similar to a centre HTML table cell
   * @param  theRightNote   The right text: similar to a right HTML table cell
   * @param  theFontSize    The font size of the notes
   * @see    PageNotesSyntax
   */
  public PageHeadNotes( String theLeftNote,
                        String theCentreNote,
                        String theRightNote,
                        float theFontSize ) {

    // The colour is fixed to black here because the superclass constructor taking a font also
    // takes a colour; the font is derived from the default notes font, so only its size changes.
    super( theLeftNote,
           theCentreNote,
           theRightNote,
           Color.black,
           getDefaultNoteFont().deriveFont( theFontSize ) );
  }


  /**
   * Construct a PageHeadNotes instance to display text in the default
   * notes font, derived to the specified font size.
   *
   * @param  theLeftNote    The left text: similar to a left HTML table cell
   * @param  theCentreNote  The centre text: similar to a centre HTML table cell
   * @param  theRightNote   The right text: similar to a right HTML table cell
   * @param  theNotesColor  The colour of the notes
   * @param  theFontSize    The font size of the notes
   * @see    PageNotesSyntax
   */
  public PageHeadNotes( String theLeftNote,
                        String theCentreNote,
                        String theRightNote,
                        Color theNotesColor,
                        float theFontSize ) {

    // The default notes font is derived to the given size, keeping its family and style; only the
    // size differs from the plain default.
    super( theLeftNote,
           theCentreNote,
           theRightNote,
           theNotesColor,
           getDefaultNoteFont().deriveFont( theFontSize ) );
  }


  /**
   * Construct a PageHeadNotes instance to display text.
   *
   * @param  theLeftNote      The left text: similar to a left HTML table cell
   * @param  theCentreNote    The centre text: similar to a centre HTML table cell
   * @param  theRightNote     The right text: similar to a right HTML table cell
   * @param  theNotesColor    The colour of the notes
   * @param  theNotesFont     The font type of the notes
   * @see    PageNotesSyntax
   */
  public PageHeadNotes( String theLeftNote,
                        String theCentreNote,
                        String theRightNote,
                        Color theNotesColor,
                        Font theNotesFont ) {

    super( theLeftNote, theCentreNote, theRightNote, theNotesColor, theNotesFont );
  }


  /**
   * Compare with the argument.
   *
   * @param  theObject    Object with which to compare.
   * @return  {@code true} if {@code theObject} is the same as
   *          this instance; {@code false} otherwise.
   */
  public boolean equals( Object theObject ) {

    // The type test makes a PageHeadNotes never equal to another PageNotesSyntax subclass holding
    // the same notes, even when the superclass would compare them as equal.
    if ( ! (theObject instanceof PageHeadNotes) ) return false;
    return super.equals( theObject );
  }   // end method equals( Object )


  /**
   * Get the printing attribute class which is to be used as the "category"
   * for this printing attribute value.
   * <p>
   * For class PageHeadNotes and any vendor-defined subclasses, the
   * category is interface PageHeaderAttribute.
   *
   * @return  Printing attribute class (category), an instance of class
   *          {@link Class java.lang.Class}.
   */
  public final Class getCategory() {

    // The category is the header interface, not this class, so an attribute set holds at most one
    // header of any header kind; adding this replaces a PageHeadTwin or PageHeadOddEven already
    // present.
    return PageHeaderAttribute.class;
  }


  /**
   * Get the formatted notes of the PageHeadNotes attribute in the
   * attribute set, with the markers replaced.
   *
   * @param  theAttributeSet     The attributes of the print job
   * @param  theParamHolder  The printing parameters of the print job
   * @return  The note cell array, or <code>null</code> if no
   *     PageHeadNotes attribute was defined.
   */
  public static String[] getFormattedNotes( AttributeSet theAttributeSet,
                                            PrintParameterHolder theParamHolder ) {

    // The lookup is keyed on the category PageHeaderAttribute, under which the set stores headers;
    // a header of another kind is not a PageHeadNotes and is treated as absent.
    Object theHeader = theAttributeSet.get( PageHeaderAttribute.class );
    PageHeadNotes theNotesAttribute =
            theHeader instanceof PageHeadNotes ? (PageHeadNotes) theHeader : null;
    String[] theFormattedNotes = null;
    // Null is returned, not an empty array, when no notes attribute is found; callers must check
    // for null before reading the cells.
    if ( theNotesAttribute != null ) {
      theFormattedNotes = theNotesAttribute.getFormattedNotes( theParamHolder );
    }
    return theFormattedNotes;
  }


  /**
   * Get the printing attribute name.
   *
   * @return  Attribute name
   */
  public final String getName() {

    return "@page-head-notes";
  }


  /**
   * Print the notes in the header.
   *
   * @param  the2DGraphics        The 2D graphic device.
   * @param  theAvailableWidth    The width on the page for the notes,
   *                              excluding left and right margins
   * @param  theXShift            The x_coordinate of the left margin
   * @param  theYShift            The y_coordinate of the top margin
   * @param  thePrintParamHolder  The parameter values of the document
   *                              being printed
   * @return  The printed height of the notes
   */
  public int print( Graphics2D the2DGraphics,
                    int theAvailableWidth,
                    int theXShift,
                    int theYShift,
                    PrintParameterHolder thePrintParamHolder ) {

    // The final false is passed to the shared superclass print; this class only fixes the flag and
    // adds no layout of its own.
    return print( the2DGraphics,
                  theAvailableWidth,
                  theXShift,
                  theYShift,
                  thePrintParamHolder,
                  false );
  }   // end method print( Graphics2D, int, int, int, PrintParameterHolder )

}   // end class PageHeadNotes
