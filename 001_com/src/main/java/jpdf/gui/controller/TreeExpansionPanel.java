package jpdf.gui.controller;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import jpdf.attribute.TreeExpansion;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

import priritec.gui.component.spinner.NumericSpinner;
import priritec.gui.layout.RowLayout;

/**
 *  A <code>TreeExpansionPanel</code> allows a user to
 *  specify whether a tree node should be expanded to
 *  a certain level prior to printing.
 */
public class TreeExpansionPanel extends AbstractRadioButtonPanel {
  
    /**
     * Button positions in the list; they must match the order used by
     * createExpansionRadioButtonList and by the content grid.
     */
    private static final int CURRENT_INDEX = 0;
    private static final int LEVEL_INDEX   = 1;
    private static final int TOTAL_INDEX   = 2;

    private PrintInfoHolder printInfoHolder = null;
    private NumericSpinner levelSpinner                 = null;


    /**
     * A <code>EnableLevelSpinnerActionListener</code>
     * enables the level spinner only while the
     * "To Level" button is selected.
     */
    private class EnableLevelSpinnerActionListener implements ActionListener {

        public void actionPerformed( ActionEvent theEvent ) {

            JRadioButton theRadioButton = (JRadioButton)( theEvent.getSource() );

            // The spinner is enabled only while the level button is chosen; choosing either other
            // button disables it.
            getLevelSpinner().setEnabled( theRadioButton == getButtonList()[LEVEL_INDEX] );

        }
    }


    /**
     * Constructs a <code>TreeExpansionPanel</code>
     */
    public TreeExpansionPanel( boolean isUpdatedImmediately ) {
        // A null Locale makes the buttons use fixed English labels.
        this( null, "Tree Expansion", isUpdatedImmediately );
    }

    /**
     * Constructs a <code>TreeExpansionPanel</code>
     * with the specified <code>Locale</code>
     *
     * @param theLocale  the <code>Locale</code>
     */
    public TreeExpansionPanel( Locale theLocale, boolean isUpdatedImmediately ) {
        this( theLocale, ResourceAdministrator.getLocalizedString( "treeExpansion" ), isUpdatedImmediately );
    }
    
    /**
     * Constructs a <code>TreeExpansionPanel</code>
     * with the specified title
     *
     * @param theName  the panel title
     */
    public TreeExpansionPanel( String theName, boolean isUpdatedImmediately ) {
        this( null, theName, isUpdatedImmediately );
    }

    /**
     * Constructs a <code>TreeExpansionPanel</code>
     * with the specified <code>Locale</code> and title
     *
     * @param theLocale  the <code>Locale</code>
     * @param theName    the panel title
     */
    public TreeExpansionPanel( Locale theLocale, String theName, boolean isUpdatedImmediately ) {
        
        super( theName );
    
        // The content panel is built first because it fills the button list and the level spinner
        // that the other methods use.
        initializeBorderLayoutContents( 
            createContentPanel( theLocale, isUpdatedImmediately ), 
            theName 
        );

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
        TreeExpansion theTreeExpansionAttribute = null;
        JRadioButton[] theRadioButtonArray = null;
        NumericSpinner theLevelSpinner = getLevelSpinner();
        int theButtonIndex = 0;
        int theExpansionType = 0;

        setPrintInfoHolder( theInfoHolder );

        theTreeExpansionAttribute = (TreeExpansion)
            thePrintRequestAttributeSet.get( TreeExpansion.class );

        // With no stored attribute the panel keeps its defaults, Current selected and spinner
        // disabled, and nested containers are not initialized.
        if( theTreeExpansionAttribute == null )
            return;

        theRadioButtonArray = getButtonList();
        theExpansionType    = theTreeExpansionAttribute.getType();

        // type 1 expands to a level, type 2 expands totally
        if( theExpansionType == 1 ) {

            // Calling setSelected does not fire the action listener, so the spinner must be
            // enabled here by hand.
            theRadioButtonArray[LEVEL_INDEX].setSelected(true);
            theLevelSpinner.setEnabled( true );

        } else if( theExpansionType == 2 ) {

            theRadioButtonArray[TOTAL_INDEX].setSelected(true);
            theLevelSpinner.setEnabled( false );

        } else {

            // Type 0 or any unknown type selects Current, as updatePrintOptions stores it as 0.
            theRadioButtonArray[CURRENT_INDEX].setSelected(true);
            theLevelSpinner.setEnabled( false );

        }

        // The level is restored even when the level button is not chosen, so the spinner keeps the
        // last level.
        theLevelSpinner.setValue( new Integer( theTreeExpansionAttribute.getLevel() ) );

        initializeUpdatableContainer( theInfoHolder );
        
    }

    /**
     * Stores the values of the fields in this print options panel into
     * the <code>PrintInfoHolder</code>.
     *
     * @param theInfoHolder  the <code>PrintInfoHolder</code>
     * @return       always true
     */
    public boolean updatePrintOptions( PrintInfoHolder theInfoHolder ) {

        PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
        TreeExpansion theTreeExpansionAttribute = null;
        boolean isToAddAttribute    = true;
        int theSelectedButtonIndex  = getSelectedButtonIndex();
        int theExpansionLevel       = 0;
        int theExpansionType        = 0;

        // The spinner value is read whatever button is chosen, so Current and Total also store a
        // level.
        theExpansionLevel = ((Integer)getLevelSpinner().getValue()).intValue();

        // Any button other than Level and Total gives type 0.
        if( theSelectedButtonIndex == LEVEL_INDEX ) {

            theExpansionType = 1;

        } else if( theSelectedButtonIndex == TOTAL_INDEX ) {

            theExpansionType = 2;

        }

        theTreeExpansionAttribute = (TreeExpansion)
            thePrintRequestAttributeSet.get( TreeExpansion.class );

        // A new attribute is added only when type or level differs from the stored one, so an
        // unchanged value keeps the existing instance.
        if( theTreeExpansionAttribute != null ) {

            isToAddAttribute = 
               theTreeExpansionAttribute.getType() != theExpansionType
            || theTreeExpansionAttribute.getLevel() != theExpansionLevel;


        }

        if( isToAddAttribute )
            thePrintRequestAttributeSet.add( new TreeExpansion( theExpansionType, theExpansionLevel ) );

        updateUpdatableContainer(theInfoHolder);
        
        return true;
    }
    
    /* ------------------------------------------------------------------------
     * Override of AbstractRadioButtonPanel Methods
     * ------------------------------------------------------------------------
     */

    /**
     * Gets the <code>PrintInfoHolder</code> containing the 
     * print options edited by this panel.
     *
     * @return  the <code>PrintInfoHolder</code>
     */
    protected PrintInfoHolder getPrintInfoHolder() {
        return printInfoHolder;
    }


    /* ------------------------------------------------------------------------
     * Private Methods
     * ------------------------------------------------------------------------
     */
    private JPanel createContentPanel( 
        Locale theLocale, 
        boolean isUpdatedImmediately
    ) {
        
        JRadioButton[] theRadioButtonList = createExpansionRadioButtonList( 
            theLocale, 
            isUpdatedImmediately
        );
        // One grid row per button: Current, the level row, then Total.
        JPanel theContentPanel = new JPanel( new GridLayout( theRadioButtonList.length, 1, 0, 0 ) );
        // The level button and its spinner share one row.
        JPanel theLevelPanel   = new JPanel( new RowLayout(2) );

        theLevelPanel.add( theRadioButtonList[ LEVEL_INDEX ] );
        theLevelPanel.add( createLevelSpinner( isUpdatedImmediately ) );
        
        theContentPanel.add( theRadioButtonList[ CURRENT_INDEX ] );
        theContentPanel.add( theLevelPanel );
        theContentPanel.add( theRadioButtonList[ TOTAL_INDEX ] );
        
        // The list must be stored before any getButtonList call, including the one made by the
        // spinner listener.
        setButtonList( theRadioButtonList );

        return theContentPanel;

    }

    private NumericSpinner createLevelSpinner( boolean isUpdatedImmediately ) {

      // Starts at 1 and ranges from 1 to 999 in steps of 1.
      levelSpinner = 
        createNumericSpinner( 1, 1, 999, 1, isUpdatedImmediately, new Dimension( 45, 25 ) );

      // Disabled at first because Current is the button selected initially.
      levelSpinner.setEnabled( false );

      return levelSpinner;

    }

    private JRadioButton[] createExpansionRadioButtonList(
        Locale theLocale,
        boolean isUpdatedImmediately
    ) {

        JRadioButton[] theRadioButtonList = new JRadioButton[3];
        ActionListener theActionListener = null;
        ButtonGroup theButtonGroup = getButtonGroup();
        String theLocalString = null;
        int i = 0;

        if( theLocale == null ) {

            theRadioButtonList[ CURRENT_INDEX ] = new JRadioButton( "Current" );
            theRadioButtonList[ LEVEL_INDEX ]   = new JRadioButton( "To Level:" );
            theRadioButtonList[ TOTAL_INDEX ]   = new JRadioButton( "Total" );

        } else {

            theLocalString = ResourceAdministrator.getLocalizedString( "current" );

            theRadioButtonList[ CURRENT_INDEX ] = new JRadioButton( theLocalString );
            // A colon is appended so the label reads as a lead-in to the spinner.
            theLocalString = ResourceAdministrator.getLocalizedString( "toLevel" ) + ":";
            theRadioButtonList[ LEVEL_INDEX ]   = new JRadioButton( theLocalString );
            theLocalString = ResourceAdministrator.getLocalizedString( "total" );
            theRadioButtonList[ TOTAL_INDEX ]   = new JRadioButton( theLocalString );

        }

        // One listener is shared by all three buttons; it tells them apart by event source.
        theActionListener = new EnableLevelSpinnerActionListener();

        for( i = 0; i < theRadioButtonList.length; i++ ) {

            theRadioButtonList[i].addActionListener( theActionListener );
            theButtonGroup.add( theRadioButtonList[i] );

        }

        // The immediate-update listener is added after the spinner listener, so it fires second
        // under the usual Swing listener order.
        if( isUpdatedImmediately ) {

            theActionListener = new ImmediateUpdateActionListener();

            for( i = 0; i < theRadioButtonList.length; i++ )
                theRadioButtonList[i].addActionListener( theActionListener );

        }

        // Setting Current inside the group clears the other buttons and fires no action event.
        theRadioButtonList[ CURRENT_INDEX ].setSelected( true );
    
        return theRadioButtonList;

    }

    /**
     * Gets the spinner for the expansion level
     *
     * @return  the expansion level spinner
     */
    private NumericSpinner getLevelSpinner() {
        return levelSpinner;
    }

    /**
     * Sets the <code>PrintInfoHolder</code> used to update this panel.
     *
     * @param theInfoHolder  the <code>PrintInfoHolder</code>
     */
    private void setPrintInfoHolder( PrintInfoHolder theInfoHolder ) {
        printInfoHolder = theInfoHolder;
    }

}
