package jpdf.gui.controller;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.attribute.WrapToFitPage;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

/**
 *  A <code>WrapToFitPagePanel</code> contains options for
 *  wrapping text to fit into a page.
 */
public class WrapToFitPagePanel extends AbstractImmediateUpdateCheckBoxPanel {

    /**
     *  Constructs the panel for the <code>WrapToFitPage</code> attribute.
     *
     *  @param isUpdatedImmediately  true to initialize this panel and all of
     *         its sub panels to always be immediately updated, false to initialize 
     *         otherwise
     */
     public WrapToFitPagePanel( boolean isUpdatedImmediately ) {
        // Fixed English title; the Locale-taking constructor is the one that reads the localized
        // title.
        this( "Wrap To Fit Page", isUpdatedImmediately, BorderLayout.CENTER );
    }

    /**
     *  Constructs the panel for the <code>WrapToFitPage</code> attribute
     *  with the specified <code>Locale</code>.
     *
     *  @param theLocale  the <code>Locale</code>
     *
     *  @param isUpdatedImmediately  true to initialize this panel and all of
     *         its sub panels to always be immediately updated, false to initialize 
     *         otherwise
     */
     public WrapToFitPagePanel( Locale theLocale, boolean isUpdatedImmediately ) {
        // The Locale argument is not passed on; the title comes from whatever locale the resource
        // lookup uses.
        this( ResourceAdministrator.getLocalizedString("wrapToFitPage"), isUpdatedImmediately, BorderLayout.CENTER);
    }

    /**
     *  Constructs the panel for the <code>WrapToFitPage</code> attribute
     *  with the specified title.
     *
     *  @param theName  the panel title
     *  @param isUpdatedImmediately  true to initialize this panel and all of
     *         its sub panels to always be immediately updated, false to initialize 
     *         otherwise
     */
    public WrapToFitPagePanel( String theName, boolean isUpdatedImmediately ) {
        this( theName, isUpdatedImmediately, BorderLayout.CENTER );
    }

    /**
     *  Constructs the panel for the <code>WrapToFitPage</code> attribute
     *  with the specified title and <code>BorderLayout</code> constraint.
     *
     *  @param theName                     the panel title
     *  @param theBorderLayoutConstraint   the <code>BorderLayout</code> constraints for
     *                                     the panel
     *  @param isUpdatedImmediately  true to initialize this panel and all of
     *         its sub panels to always be immediately updated, false to initialize 
     *         otherwise
     */
    public WrapToFitPagePanel( 
        String theName, 
        boolean isUpdatedImmediately,
        String theBorderLayoutConstraint ) {

        // The superclass receives the title before any child component is added, so
        // initializeContents runs on a constructed panel.
        super( theName );
        initializeContents( theName, isUpdatedImmediately, theBorderLayoutConstraint );

    }
    
    
    /* ------------------------------------------------------------------------
     * Implementation of AbstractPrintOptionsPanel Methods
     * ------------------------------------------------------------------------
     */

    /**
     *  Fills the fields in this print options panel with the
     *  print options stored in the specified <code>PrintInfoHolder</code>.
     *
     *  @param theInfoHolder  the <code>PrintInfoHolder</code> containing
     *                        the print options
     */
    public void initializePrintOptions( PrintInfoHolder theInfoHolder ) {

        PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
        WrapToFitPage theWrapAttribute = null;

        // Records the holder before reading attributes, so a later immediate update can write back
        // to the same holder.
        setPrintInfoHolder( theInfoHolder );

        theWrapAttribute = (WrapToFitPage)
            thePrintRequestAttributeSet.get( WrapToFitPage.class );

        // With no attribute in the set the check box keeps its current state, which starts as the
        // attribute default.
        if( theWrapAttribute != null )
            getControlCheckBox().setSelected( theWrapAttribute.equals(WrapToFitPage.TRUE) );

        // Runs after the check box is set, so nested containers start from the restored value.
        initializeUpdatableContainer(theInfoHolder);
        
    }
    
    
    /**
     *  Stores the values of the components in this
     *  print options panel to the print options collection of
     *  thespecified theInfoHolder <code>PrintInfoHolder</code>.
     *
     *  @param theInfoHolder  the <code>PrintInfoHolder</code>
     *
     *  @return               Always returns true (this panel must be visible
     *                        to contain attributes)
     */
    public boolean updatePrintOptions( PrintInfoHolder theInfoHolder ) {

        PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
        
        // Always writes TRUE or FALSE, replacing any earlier WrapToFitPage value, even when the
        // user changed nothing.
        thePrintRequestAttributeSet.add( ( getControlCheckBox().isSelected() )? 
            WrapToFitPage.TRUE : WrapToFitPage.FALSE );

        // Nested containers are updated after this panel's own attribute has been added.
        updateUpdatableContainer(theInfoHolder);
        
        return true;
        
    }


    /* ----------------------------------------------------------------
    * Private Methods
    * ----------------------------------------------------------------
    */
    private void initializeContents( 
        String theTitle, 
        boolean isUpdatedImmediately,
        String theBorderLayoutConstraint 
    ) {
          
        // Gaps of 7 pixels horizontally and vertically between border regions.
        setLayout( new BorderLayout(7, 7) );

        // The check box starts at the attribute default until initializePrintOptions finds a
        // stored value.
        add( 
            createControlCheckBox(
                theTitle,
                isUpdatedImmediately,
                WrapToFitPage.getDefaultValue() ), 
            theBorderLayoutConstraint );

    } 

}
