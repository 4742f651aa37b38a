package jpdf.gui.controller;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.attribute.UseBackgroundColor;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

/**
 *  A <code>UseBackgroundColorPanel</code> contains options for
 *  printing with the background color.
 */
public class UseBackgroundColorPanel extends AbstractImmediateUpdateCheckBoxPanel {
    
    /**
     *  Constructs a <code>UseBackgroundColor</code> print option panel
     *  to be updated immediately when isUpdatedImmediately is true.
     *
     *  @param isUpdatedImmediately field isUpdatedImmediately is set to this boolean
     *
     */
    public UseBackgroundColorPanel( boolean isUpdatedImmediately ) {
        // Fixed English title; the Locale-taking constructor is the one that reads the localized
        // title.
        this( "Use Background Color", isUpdatedImmediately, BorderLayout.CENTER );
    }

    /**
     *  Constructs a <code>UseBackgroundColor</code> print option panel
     *  with the specified <code>Locale</code> and field isUpdatedImmediately.
     *  to be updated immediately when isUpdatedImmediately is true.
     *
     *  @param theLocale    the <code>Locale</code>
     *
     *  @param isUpdatedImmediately field isUpdatedImmediately is set to this boolean
     *
     */
     public UseBackgroundColorPanel( Locale theLocale, boolean isUpdatedImmediately ) {
        // The Locale argument is not passed on; the title comes from whatever locale the resource
        // lookup uses.
        this( ResourceAdministrator.getLocalizedString("useBackgroundColor"), isUpdatedImmediately, BorderLayout.CENTER);
    }

    /**
     *  Constructs a <code>UseBackgroundColor</code> print option panel
     *  with the specified title and field isUpdatedImmediately.
     *  to be updated immediately when isUpdatedImmediately is true.
     *
     *  @param theName      the panel title
     *
     *  @param isUpdatedImmediately field isUpdatedImmediately is set to this boolean
     *
     */
    public UseBackgroundColorPanel( String theName, boolean isUpdatedImmediately ) {
        this( theName, isUpdatedImmediately, BorderLayout.CENTER );
    }

   
    /**
     *  Constructs the Background Color panel with the
     *  specified title and <code>BorderLayout</code> constraint
     *  and isUpdatedImmediately value..
     *
     *  @param theName               the panel title
     *  @param theBorderLayoutConstraint   the <code>BorderLayout</code> constraints for
     *                               the panel
     *  @param isUpdatedImmediately  true to initialize this panel and all of
     *         its sub panels to always be immediately updated, false to initialize
     *         otherwise
     */
    public UseBackgroundColorPanel( String 
theName, boolean isUpdatedImmediately, String theBorderLayoutConstraint ) {

        // The superclass receives the title before any child component is added, so
        // initializeContents runs on a constructed panel.
        super(theName);
        initializeContents( theName, isUpdatedImmediately, theBorderLayoutConstraint );

    }
    
    
    /* ------------------------------------------------------------------------
     * Implementation of AbstractPrintOptionsPanel Methods
     * ------------------------------------------------------------------------
     */

    /**
     *  Fills the print options panel fields with defaults
     *  or values obtained from the specified theInfoHolder  <code>PrintInfoHolder</code>
     *
     *  @param theInfoHolder  the <code>PrintInfoHolder</code> 
     *                        containing the print options
     */
    public void initializePrintOptions( PrintInfoHolder theInfoHolder ) {

        PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
        UseBackgroundColor theBackgroundAttribute = null;

        // Records the holder before reading attributes, so a later immediate update can write back
        // to the same holder.
        setPrintInfoHolder( theInfoHolder );

        theBackgroundAttribute = (UseBackgroundColor)
            thePrintRequestAttributeSet.get( UseBackgroundColor.class );

        // With no attribute in the set the check box keeps its current state, which starts as the
        // attribute default.
        if( theBackgroundAttribute != null )
            getControlCheckBox()
                .setSelected( theBackgroundAttribute.equals(UseBackgroundColor.TRUE) );

        // Runs after the check box is set, so nested containers start from the restored value.
        initializeUpdatableContainer(theInfoHolder);
        
    }
    
    
    /**
     *  Stores the values of the components in this
     *  print options panel to the print options collection of the
     *  specified <code>PrintInfoHolder</code>.
     *
     *  @param theInfoHolder  the <code>PrintInfoHolder</code>
     *
     *  @return               Always returns true (this panel must be visible
     *                        to contain attributes)
     */
    public boolean updatePrintOptions( PrintInfoHolder theInfoHolder ) {

        PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
        
        // Always writes TRUE or FALSE, replacing any earlier UseBackgroundColor value, even when
        // the user changed nothing.
        thePrintRequestAttributeSet.add( ( getControlCheckBox().isSelected() )? 
            UseBackgroundColor.TRUE : UseBackgroundColor.FALSE );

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
                UseBackgroundColor.getDefaultValue() ), 
            theBorderLayoutConstraint 
        );

    } 

}
