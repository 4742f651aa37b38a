package jpdf.attribute;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttribute;

/**
 * Class identifying whether a line should be printed below the
 * header.
 */
public class PageHeaderLine extends BooleanSyntax
     implements PrintRequestAttribute {


  /**
   * Class PageHeaderLine constant for a header-line
   */
  public static final PageHeaderLine TRUE = new PageHeaderLine( true );


  /**
   * Class PageHeaderLine constant for no header-line
   */
  public static final PageHeaderLine FALSE = new PageHeaderLine( false );


  /**
   * The serialVersionUID for this class.
   */
  private static final long serialVersionUID = 120L;


  /**
   * Construct either a header-line or no header-line.
   *
   * @param  isLinePrinted    {@code true} for a header-line, or
   *                          {@code false} for no header-line
   */
  private PageHeaderLine( boolean isLinePrinted ) {

    // The constructor is private, so TRUE and FALSE are the only instances; isToPrintLine depends
    // on this when it compares by identity.
    super( isLinePrinted );
  }


  /**
   * Get the printing attribute class which is to be used as the "category"
   * for this printing attribute value.
   * <p>
   * For class PageHeaderLine and any vendor-defined subclasses, the
   * category is class PageHeaderLine itself.
   *
   * @return  Printing attribute class (category), an instance of class
   *          {@link Class java.lang.Class}.
   */
  public final Class getCategory() {

    return PageHeaderLine.class;
  }


  /**
   * Get the printing attribute name.
   *
   * @return  Attribute name
   */
  public final String getName() {

    return "@page-header-line";
  }


  /**
   * Returns whether a line should be printed.
   * <p>
   * The default value is returned if the parameter is null
   * or a <code>PageHeaderLine</code> attribute does not exist.
   *
   * @param  theAttributeSet     The attributes of the print job
   * @return  {@code true} if a line should be printed below the
   *          header; {@code false} otherwise, or the default value if
   *          the parameter was null or no attribute exists
   */
  public static boolean isToPrintLine( AttributeSet theAttributeSet ) {

    // This defers to the BooleanSyntax default when the set is null or has no line attribute.
    return isToPrintLine( theAttributeSet, getDefaultValue() );
  }   // end method isToPrintLine( AttributeSet )


  /**
   * Returns whether a line should be printed below the header.
   *
   * @param  theAttributeSet     The attributes of the print job
   * @param  theDefault          The default value to use if not defined
   *                             in theAttributeSet
   * @return  {@code true} if a line should be printed below the
   *          header; {@code false} otherwise, or theDefault if the
   *          parameter was null or no attribute exists
   */
  public static boolean isToPrintLine( AttributeSet theAttributeSet,
                                       boolean theDefault ) {

    PageHeaderLine thePageLineAttribute = null;
    boolean isToPrint = theDefault;
    if ( theAttributeSet != null ) {
      thePageLineAttribute =
              (PageHeaderLine) theAttributeSet.get( PageHeaderLine.class );
      if ( thePageLineAttribute != null ) {
        // An identity comparison works only because the private constructor limits instances to
        // TRUE and FALSE.
        isToPrint = (thePageLineAttribute == TRUE);
      }
    }   // end if ( theAttributeSet != null )

    return isToPrint;
  }   // end method isToPrintLine( AttributeSet, boolean )



  // ---- PROTECTED METHOD (Inherited from BooleanSyntax) ----

  /**
   * Get singleton {@code false} instance of class PageHeaderLine.
   *
   * @return  Singleton instance.
   */
  protected BooleanSyntax getFalseInstance() {

    return FALSE;
  }



  // ---- PROTECTED METHOD (Inherited from BooleanSyntax) ----

  /**
   * Get singleton {@code true} instance of class PageHeaderLine.
   *
   * @return  Singleton instance.
   */
  protected BooleanSyntax getTrueInstance() {

    return TRUE;
  }

}   // end class PageHeaderLine
