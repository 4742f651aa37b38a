package jpdf.attribute;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.text.EditorKit;

import jpdf.manage.PrintManager;
import jpdf.manage.PrintParameterHolder;
import jpdf.printer.EditorPanePrinter;
import jpdf.printer.text.html.PrintHtmlEditorKit;

import priritec.system.constant.SystemConstant;

/**
 * Abstract class for creating PageHtml-based classes.
 *
 * @see     PageComponentSyntax
 */
public abstract class PageHtmlSyntax extends PageComponentSyntax {

  /**
   * The serialVersionUID for this class.
   */
  private static final long serialVersionUID = 120L;


  /**
   * The HTML string to use for a document
   */
  protected final String HTML_STRING;


  /**
   * The factor to enlarge/reduce the text by.
   */
  final float SCALE_FACTOR;



  /**
   * Construct a PageHtmlSyntax instance for printing Html.  This
   * class has the capability of putting 'place-holder' markers in the
   * HTML mark-up that will be replaced with actual values when
   * printing.
   *
   * @param  theHtmlString   The HTML string
   * @throws  IllegalArgumentException  If the HTML string is null.
   */
  public PageHtmlSyntax( String theHtmlString ) {
    this( theHtmlString, 1.0f );
  }


  /**
   * Construct a PageHtmlSyntax instance for printing Html.  This
   * class has the capability of putting 'place-holder' markers in the
   * HTML mark-up that will be replaced with actual values when
   * printing.
   *
   * @param  theHtmlString   The HTML string
   * @param  theScaleFactor  The amount to scale the HTML by, i.e. a
   *     value of 2.0 will double size the HTML
   * @throws  IllegalArgumentException  If the HTML string is null, or the
   *     scale factor is less than 0.2 or greater than 2.0.
   */
  public PageHtmlSyntax( String theHtmlString, float theScaleFactor ) {

    // The HTML is checked for null while building the component, before the scale check, so a null
    // string with a bad scale reports the null string.
    super( buildHtmlComponent( theHtmlString ) );

    // The allowed range is 0.2 to 2.0 inclusive.
    if ( (theScaleFactor < 0.2f) || (theScaleFactor > 2.0f) ) {
      String theMsg = "The Scale Factor must be between 0.2 and 2.0.";
      throw new IllegalArgumentException( theMsg );
    }

    HTML_STRING  = theHtmlString;
    SCALE_FACTOR = theScaleFactor;
  }   // end constructor( String, float )


  // ---- PUBLIC METHOD (Inherited from PageComponentSyntax) ----

  /**
   * Get the required height of the HTML component, given the width allowance.
   *
   * @param  theAvailableWidth    The width on the page for the component,
   *                              excluding left and right margins
   * @param  thePrintParamHolder  The parameter values for the document
   *                              being printed
   * @return  The scaled height of the component
   */
  public int getRequiredHeight( int theAvailableWidth,
                                PrintParameterHolder thePrintParamHolder ) {

    // Size the HTML Component to the given width
    JEditorPane theEditorPane = (JEditorPane) TARGET_COMPONENT;
    EditorKit theEditorKit = theEditorPane.getUI().getEditorKit( theEditorPane );

    int theHeight = 0;
    // Layout runs at the unscaled width; for example, a width of 400 at scale 2.0 lays out at 200,
    // and a layout height of 100 becomes 200.
    theAvailableWidth = (int) (theAvailableWidth / SCALE_FACTOR);  // Width before scaling
    ((PrintHtmlEditorKit) theEditorKit).setAvailablePageWidth( theAvailableWidth );
    theHeight = sizeComponentToWidth( theEditorPane, theAvailableWidth );
    theHeight = (int) (theHeight * SCALE_FACTOR);    // Height after scaling

    // Validate the editor pane
    TARGET_COMPONENT.validate();

    // Add 1 to the height to allow for rounding errors when scaling,
    // and resize the component to that height
    theHeight++;
    // The component keeps the unscaled width set during sizing but takes the scaled height plus 1.
    TARGET_COMPONENT.setSize( TARGET_COMPONENT.getWidth(), theHeight );

    return theHeight;
  }   // end method getRequiredHeight( int, PrintParameterHolder )


  /**
   * Get the scaling factor used to shrink or expand.
   *
   * @return  The scaling factor, or 1 if no scaling is used
   */
  public float getScaleFactor() {

    return SCALE_FACTOR;
  }


  /**
   * Print the HTML, first scaling according to the scale factor
   * if specified.
   *
   * @param  the2DGraphics       The 2D Graphic object
   * @param  theAvailableWidth   The available width of the HTML being printed
   * @param  theXShift           The x_coordinate to start printing
   * @param  theYShift           The y_coordinate to start printing
   * @param  thePrintParamHolder The parameter values of the document
   *                             being printed
   * @return  The printed height
   */
  public int print( Graphics2D the2DGraphics,
                    int theAvailableWidth,
                    int theXShift,
                    int theYShift,
                    PrintParameterHolder thePrintParamHolder ) {

    // If no scaling, just invoke the parent's print method
    AffineTransform theOriginalTransform = the2DGraphics.getTransform();
    int theHeight = 0;
    // An exact float comparison works because 1.0f is stored exactly; the one-argument constructor
    // passes exactly that value.
    if ( SCALE_FACTOR == 1.0 ) {
      return super.print( the2DGraphics,
                          theAvailableWidth,
                          theXShift,
                          theYShift,
                          thePrintParamHolder );
    }

    // Scale the graphics according to the scalar
    theOriginalTransform = the2DGraphics.getTransform();
    // The shifts are divided by the scale so that, once the graphics are scaled, the content lands
    // at the original device position; for example, x 100 at scale 2.0 becomes 50.
    theXShift = (int) (theXShift / SCALE_FACTOR);
    theYShift = (int) (theYShift / SCALE_FACTOR);
    the2DGraphics.scale( SCALE_FACTOR, SCALE_FACTOR );

    // The available width is passed unscaled, unlike the scaled shifts.
    theHeight =
            super.print( the2DGraphics, theAvailableWidth, theXShift, theYShift, thePrintParamHolder );

    // Restore the original transform
    the2DGraphics.setTransform( theOriginalTransform );

    return theHeight;
  }   // end method print( Graphics2D, int, int, int, PrintParameterHolder )


  // ---- PROTECTED METHOD (Inherited from PageComponentSyntax) ----

  /**
   * Replace all markers (such as date/time or page number markers)
   * within the target component.
   *
   * @param  thePrintParamHolder    The printing parameter values of the document
   *                                being printed
   */
  protected void replaceMarkers( PrintParameterHolder thePrintParamHolder ) {

    JEditorPane theEditorPane = (JEditorPane) TARGET_COMPONENT;
    // The live text is replaced with the marker-substituted HTML; restoreMarkers must follow so
    // the stored HTML_STRING template is shown again.
    theEditorPane.setText( thePrintParamHolder.replaceMarkers( HTML_STRING ) );
  }


  // ---- PROTECTED METHOD (Inherited from PageComponentSyntax) ----

  /**
   * Restore the target component to the original HTML string,
   * with the markers in place as before
   * {@link #replaceMarkers replaceMarkers} was invoked.
   */
  protected void restoreMarkers() {

    JEditorPane theEditorPane = (JEditorPane) TARGET_COMPONENT;
    theEditorPane.setText( HTML_STRING );
  }



  // ---- PRIVATE METHOD ----

  /**
   * Build the HTML Component.
   *
   * @param  theHtmlString    The HTML string with which to build the component
   * @return  The HTML component
   * @throws  IllegalArgumentException  If the HTML string is null.
   */
  private static JComponent buildHtmlComponent( String theHtmlString ) {

    JEditorPane theEditorPane = null;
    JPanel theParentPanel = null;

    if ( theHtmlString == null ) {
      throw new IllegalArgumentException( "The HTML string must be specified." );
    }

    // Create and configure the editor pane for printing
    theEditorPane = new JEditorPane( "text/html", theHtmlString );
    theEditorPane.setMargin( new Insets( 0, 0, 0, 0 ) );
    EditorPanePrinter.configureForPrinting( theEditorPane, false );

    // Disable double-buffering
    theEditorPane.setDoubleBuffered( false );
    // addNotify is called without a visible window so that layout and modelToView can work on the
    // pane.
    theEditorPane.addNotify();

    // On a 1.4 VM, give the editor pane a parent panel
    if ( SystemConstant.RUNNING_VM_1_4 ) {
      // The panel is only a parent for the pane; the method still returns the pane itself.
      theParentPanel = new JPanel();
      theParentPanel.add( theEditorPane );
    }   // end if

    return theEditorPane;
  }   // end method buildHtmlComponent( String )


  // ---- METHOD OVERRIDE (Inherited from PageComponentSyntax) ----

  /**
   * Clip the Graphics2D to the actual height, divided by the scale
   * factor.  A width of 9999 is used so that the clip does not
   * restrict the width.
   *
   * @param the2DGraphics  The graphics object
   * @param theHeight      The y_coordinate to clip down to
   */
  void clipToHeight( Graphics2D the2DGraphics, int theHeight ) {

    // Clipping to the height needs to be scaled
    the2DGraphics.clipRect( 0, 0, 9999, (int) ((theHeight / SCALE_FACTOR) + 0.9f) );
  }   // end method clipToHeight( Graphics2D, int )


  /**
   * Size the text component to the given width and set its height
   * to the larger of the preferred height and the bottom of the
   * last character.
   *
   * @param  theTextComponent      The text component for printing
   * @param  theWidth              The width to size the component to
   * @return  The component's height.
   */
  private static int sizeComponentToWidth( JEditorPane theTextComponent,
                                           int theWidth ) {

    // Prepare the text component
    Rectangle theRectangle = null;
    Dimension thePreferredSize = null;
    int theDocLength = theTextComponent.getDocument().getLength();
    int theBottom = 0;

    // If the document length is zero, return zero
    if ( theDocLength == 0 ) {
      // An empty document is sized to 0 height and skips modelToView, which would otherwise be
      // asked for position -1.
      theTextComponent.setSize( theWidth, 0 );
      return 0;
    }

    // Set the width, with a provisional height
    theTextComponent.setSize( theWidth, 111 );

    // Get the location of the last character
    try {
      theRectangle = theTextComponent.modelToView( theDocLength - 1 );
    }
    catch ( Exception theEx ) {
      // When the lookup fails, sizing falls back to the preferred height instead of stopping.
      PrintManager.handleException( theEx );
    }

    // Use the bottom of the last character, if found
    if ( theRectangle != null ) {
      theBottom = theRectangle.y + theRectangle.height;
    }
    else {
      theBottom = 0;
    }
    thePreferredSize = theTextComponent.getPreferredSize();
    if ( thePreferredSize.height > theBottom ) {
      theBottom = thePreferredSize.height;
    }

    // Set the height using the larger of the preferred size and the
    // bottom of the last character.
    theTextComponent.setSize( theWidth, theBottom );

    return theBottom;
  }   // end method sizeComponentToWidth( JEditorPane, int )

}   // end class PageHtmlSyntax
